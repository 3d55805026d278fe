/*
 * Builds an invite screen from the device's contacts: phone-book and SIM entries are read into one
 * list, sorted by an initial letter, and shown with tap-to-toggle selection. The contactsList
 * field is shared by the adapter, the item-click handler and the invite button, so selection state
 * lives on the Person objects themselves. Pressing the invite button asks the server for an invite
 * link, then opens the SMS composer addressed to every selected number, with the link in the
 * message body.
 */
package com.calrirex.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.calrirex.R;
import com.calrirex.adapter.PersonContactAdapter;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Net;
import com.calrirex.bean.Person;
import com.calrirex.view.Indexlistview.IndexableListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pinyin4android.PinyinUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class InviteFragment extends AppFragment implements View.OnClickListener {

	private IndexableListView lvContact;
	private Button btnInvite;
	
	/**
	 * Filled from the "position" fragment argument in onCreateView before resetPage runs.
	 */
	private int position = 0;
	
	/**
	 * Readers depend on this column order: index 0 is the display name and index 1 is the number.
	 * The SIM query reuses the same projection.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER,
        	Photo.PHOTO_ID, Phone.CONTACT_ID };
	private ArrayList<Person> contactsList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
		View v = inflater.inflate(R.layout.fragment_contact, null);
		
		lvContact = (IndexableListView) v.findViewById(R.id.lvMemChat);
		btnInvite = (Button) v.findViewById(R.id.btnInvite);
		
		contactsList = new ArrayList<Person>();
		// Each source removes duplicates only within itself through its own HashSet. A contact
		// found in both the phone book and the SIM is added twice.
		contactsList.addAll(getPhoneContacts());
		contactsList.addAll(getSIMContacts());

		// Sorts only by the initial computed in chineseToSpell. "#" (0x23) sorts before "A", so
		// names without a letter or Chinese initial come first. Collections.sort is stable, but
		// the order within one letter follows HashSet iteration, which has no defined order.
		Collections.sort(contactsList, new Comparator<Person>() {
			@Override
			public int compare(Person lhs, Person rhs) {
				return lhs.getFirstAlphabet().compareToIgnoreCase(rhs.getFirstAlphabet());
			}
		});

		// Hidden until at least one contact is selected. postMemberInvite relies on this to
		// receive a non-empty selection.
		btnInvite.setVisibility(View.GONE);
		
		// 设置lvContact适配器
		final PersonContactAdapter adapter = new PersonContactAdapter(getActivity(), contactsList);
		lvContact.setAdapter(adapter);
		lvContact.setFastScrollEnabled(true);
		
		//添加选中项点击事件
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// index is used as a direct index into contactsList. This depends on the adapter
				// showing the list in the same sorted order with no header rows.
				Person p = contactsList.get(index);
				p.setSelected(!p.isSelected());
				contactsList.set(index, p);
				
				// Redraws the rows so the toggled selection state becomes visible.
				adapter.notifyDataSetChanged();
				
				// 确定邀请好友人数
				int invitePeople = 0;
				// The count is recomputed from scratch on every tap rather than tracked
				// incrementally.
				for (Person ptmp : contactsList) {
					if (ptmp.isSelected()) {
						invitePeople++;
					}
				}

				// 显示邀请好友人数
				if (invitePeople > 0) {
					// The current count is formatted into the invite_add_member template. For
					// example, three selected contacts puts 3 into the template's placeholder.
					String text = String.format(getActivity().getResources()
							.getString(R.string.invite_add_member), invitePeople);
					btnInvite.setText(text);
					btnInvite.setVisibility(View.VISIBLE);
				} else {
					btnInvite.setVisibility(View.GONE);
				}
			}
		});
		
		btnInvite.setOnClickListener(this);

		
		// Requires arguments to be set on the fragment. Without them, getArguments() returns null
		// and this line throws.
		position = getArguments().getInt("position");
		
		resetPage();

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same class name, so analytics records how
		// long the page is visible.
		MobclickAgent.onPageStart(getClass().getName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	public void postMemberInvite(final int position, ArrayList<Person> contactsList) {
		
    	// Returns before showing the loading indicator, so nothing is shown or sent when netCheck
    	// fails.
    	if (!netCheck()) {
    		return ;
    	}

		showLoading();

		int num = 0;
		StringBuffer toNumbers = new StringBuffer();
		for (Person p : contactsList) {
			if (p.isSelected()) {
				num++;
				toNumbers.append(p.getPhone() + ";");
			}
		}
		// Numbers are joined with ";" and the trailing separator is removed. Two selected numbers
		// A and B become "smsto:A;B". With no selection the buffer is empty and deleteCharAt(-1)
		// throws.
		Uri smsToUri = Uri.parse("smsto:" + toNumbers.deleteCharAt(toNumbers.length() - 1).toString());
		final Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		
		// The host activity must be a SearchMemberActivity. Any other host causes a
		// ClassCastException here.
		SearchMemberActivity sma = (SearchMemberActivity)getActivity();
		
		HashMap<String, String> contdata = new HashMap<String, String>();
		contdata.put("method", "decorate/member/getKey");
		contdata.put("token", getToken());
		contdata.put("pid", "" + sma.getPid());
		contdata.put("num", "" + num);
		// A typeid of 0 requests group id "2" with the fixed name "家庭组". Any other typeid requests
		// group id "3" with the activity's own name.
		if (sma.getTypeid() == 0) {
			contdata.put("groupId", "2");//建立家庭组
			contdata.put("name", "家庭组");
		} else {
			contdata.put("groupId", "3");
			contdata.put("name", sma.getName());
		}
		
		Net.post("https://www.decor-app.example/index.php", new RequestParams(contdata), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismiss();
				
				try {
					// JSON parse errors, missing keys and a detached activity all land in the
					// catch block below and show the generic server message.
					JSONObject objectResult = new JSONObject(new String(responseBody));
					if (objectResult.getInt("retcode") == 0) {
						// The formatted invite template (filled with getShowName()) is followed by
						// the returned link. The result becomes the SMS body of the intent built
						// before the request.
						String fullUrl = objectResult.getString("fullUrl");
						String text = String.format(getActivity().getString(R.string.invtiemsg_template), getShowName()) + fullUrl;
						intent.putExtra("sms_body", text);  
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), objectResult.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					showMsgForServer();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Clears the loading indicator on failure as well, so it never stays on screen
				// after a request ends.
				dismiss();
				showMsgForServer();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnInvite:
			postMemberInvite(0, contactsList);
			break;
		}
	}

	@Override
	public void resetPage() {
		if (position == 0) {
			
		}
	}
	
	/**
	 * 得到手机通讯录联系人信息
	 **/
	private Set<Person> getPhoneContacts() {
		ContentResolver resolver = getActivity().getContentResolver();
		// 去重
		Set<Person> contacts = new HashSet<Person>();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		// A null cursor yields an empty set. Rows with an empty number are skipped, so every
		// Person returned has a phone number.
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(1);
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				String contactName = phoneCursor.getString(0);
				Person acontact = new Person();
				acontact.setPhone(phoneNumber);
				acontact.setName(contactName);
				acontact.setSelected(false);
				acontact.setFirstAlphabet(chineseToSpell(getActivity(), contactName));
				contacts.add(acontact);
			}
			phoneCursor.close();
		}

		return contacts;
	}
	/**
	 * 取字符串首字的大写字母或拼音，其他字符返回#
	 */
	public static String chineseToSpell(Context context, String chineseStr) {
		// Only the first UTF-16 char is examined. "alice" gives "A", a null or empty name gives
		// "#", and "1abc" gives "#".
		String firstAlphabetStr = "";
		if (TextUtils.isEmpty(chineseStr)) {
			firstAlphabetStr = "#";
		} else {
			firstAlphabetStr = chineseStr.substring(0, 1).toUpperCase();
			if (firstAlphabetStr.charAt(0) < 'A' || firstAlphabetStr.charAt(0) > 'Z') {
				if (isChinese(firstAlphabetStr)) {
					// Only a character in the range checked by isChinese reaches PinyinUtil. Its
					// uppercased result becomes the sort key as returned.
					firstAlphabetStr = PinyinUtil.toPinyin(context, firstAlphabetStr).toUpperCase();
				} else {
					firstAlphabetStr = "#";
				}
			}
		}
		return firstAlphabetStr;
	}
	/**
	 * 判断是否是汉字
	 * */
	public static boolean isChinese(String str) {
		// Covers the CJK Unified Ideographs block U+4E00–U+9FA5. Because find() is used, any
		// matching character anywhere in str returns true.
		String regex = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}
	/**
	 * 得到手机SIM卡联系人信息
	 **/
	private Set<Person> getSIMContacts() {
		ContentResolver resolver = getActivity().getContentResolver();
		// 去重
		Set<Person> contacts = new HashSet<Person>();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(1);
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				String contactName = phoneCursor.getString(0);
				Person acontact = new Person();
				acontact.setPhone(phoneNumber);
				acontact.setName(contactName);
				acontact.setSelected(false);
				acontact.setFirstAlphabet(chineseToSpell(getActivity(), contactName));
				contacts.add(acontact);
			}
			phoneCursor.close();
		}

		return contacts;
	}
}

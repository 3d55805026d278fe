/*
 * Shows the signed-in user's profile as a four-row list and turns each row action into a child
 * screen: an album picker, a name editor, a password editor or an authentication screen. The rows
 * reach this class as Handler message codes 0 to 3. Each child is started with request code 200,
 * and onActivityResult tells the replies apart by result code. A new name is written into row 1,
 * and an image path is uploaded through postModficationAvatar, which on success saves the image
 * locally and points row 0 at that copy. The back button and the back key both return result 201
 * with page TAB4.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.ModficationPersonInfoAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Response;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/*
 * 个人信息界面
 */
public class ModficationPersonInfoActivity extends AppActivity implements
		View.OnClickListener {
	private ImageView mBack;
	private TextView mTitle;
	private ListView mList;
	/**
	 * Shared by the handler, toLast and toNext; each path builds a fresh Intent into it before
	 * using it.
	 */
	private Intent intent;
	/**
	 * Row order comes from the values array in init: row 0 is the avatar and row 1 the display
	 * name.
	 */
	private ModficationPersonInfoAdapter mAdapter;
	// 处理适配器发来的消息
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what selects the action: 0 opens the album, 1 the name editor, 2 the password
			// editor and 3 authentication.
			switch (msg.what) {
			case 0:
				intent = new Intent(ModficationPersonInfoActivity.this, AlbumActivity.class);
				intent.putExtra("clazz", AlbumActivity.class);
				intent.putExtra("obj", true);
				// Every child screen is started with request code 200, so onActivityResult
				// tells the replies apart by result code instead.
				startActivityForResult(intent, 200);
				break;
			case 1:
				// Passes the current name from row 1 so the editor opens with it; the password
				// editor at case 2 gets an empty string.
				toNext(Action.USER_MODFICATION_NAME, mAdapter.getItem(1).getValue());
				break;
			case 2:
				toNext(Action.USER_MODFICATION_PWD, "");
				break;
			case 3:
				intent = new Intent(ModficationPersonInfoActivity.this, AuthenticationActivity.class);
				intent.putExtra("page", Page.MODFICATION_PERSON_INFO); 
				intent.putExtra("clazz", ModficationPersonInfoActivity.class);
				startActivityForResult(intent, 200);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 指定使用哪个layout文件
		setContentView(R.layout.activity_normal_list);
		// 初始化所有组件
		init();
	}

	// 初始化所有组件
	private void init() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mList = (ListView) findViewById(R.id.lv_result);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.modfication_person_info);
		mBack.setOnClickListener(this);
		// The position of each value fixes the row indices used elsewhere: getItem(0) is updated
		// after an avatar upload and getItem(1) after a name change, while rows 2 and 3 start
		// empty.
		String[] values = { AppApplication.IMG_MY_HEADER, getUserInfo().getShowname(),"", "" };
		mAdapter = new ModficationPersonInfoAdapter(ModficationPersonInfoActivity.this, handler, values);
		mList.setAdapter(mAdapter);
	}

	// 按键响应监听
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			toLast();
			break;
		default:
			break;
		}
	}

	// 用户返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			toLast();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 回到上一界面
	private void toLast() {
		intent = new Intent(ModficationPersonInfoActivity.this, MainActivity.class);
		intent.putExtra("page", Page.TAB4);
		// Result code 201 with page TAB4 goes back to the caller.
		setResult(201, intent);
		finish();
	}

	// 跳转到修改界面
	private void toNext(Action action, String obj) {
		intent = new Intent(ModficationPersonInfoActivity.this, ModficationInfoActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("obj", obj);
		startActivityForResult(intent, 200);
	}

	// 请求回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode. 201 carries the new name in "obj" and 211 carries an image
		// path in "obj". Both read data, so those replies must include an Intent.
		switch (resultCode) {
		case 201:
			mAdapter.getItem(1).setValue(data.getStringExtra("obj"));
			break;
		case 211:
			String uriStr = data.getStringExtra("obj");
			try {
				// The image is hex-encoded into a Bean tagged with the avatar action. The raw path
				// is passed along so the success handler can copy the file. If encoding throws,
				// only a stack trace is printed and nothing is uploaded.
				postModficationAvatar(new Bean(FileUtils.img2Hex(uriStr),Action.USER_MODFICATION_AVATAR), uriStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		// Runs for every result code, including ignored ones, so a row value changed by case 201
		// is redrawn.
		mAdapter.notifyDataSetChanged();
	}
	
	// 提交数据到服务器
	public void postModficationAvatar(Bean bean, final String source) {
		// With no network it returns before showing the loader, so no dismiss is needed.
		if (!netCheck())
			return;
		showLoading();
		Net.post(setParam("user/manager/setAvatar", getCTime(), getToken(), gson.toJson(bean)),
		new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				dismiss();
				showMsgForServer();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					Response obj = gson.fromJson(Utils.byteToString(bytes), new TypeToken<Response>() {}.getType());
					// A retcode of "0" means success. Any other code goes to requestCheck, then
					// requestLogOut, and otherwise to a generic error.
					if (obj.getRetcode().equals("0")) {
						showMsg(getString(R.string.save_success));
						// The icon name is the decimal hashCode of the source path, so the same
						// path always maps to the same name. If the hashCode is 12345, the name is
						// "12345".
						AppApplication.icon = ""+source.hashCode();
						// Stored in SharedPreferences under "icon" so the name is still there
						// after the app restarts.
						sp.edit().putString("icon", AppApplication.icon).commit();
						AppApplication.initMyHeader();
						// 保存图片到SDCard
						String topath=new StringBuffer().append(AppApplication.DEFAULT_USER_IMG_PATH).append(AppApplication.icon).toString();
						FileUtils.imgToDisk(source,topath, 1);
						mAdapter.getItem(0).setValue(topath);
						mAdapter.notifyDataSetChanged();
					} else {
						if (requestCheck(obj.getRetcode())) {
							showMsg(obj.getMsg());
						} else {
							if (requestLogOut(obj.getRetcode())) {
								logout();
							}else{
								showMsg(getString(R.string.server_error));
							}
						}
					}
				} catch (Exception e) {
					// Any failure while parsing the reply or saving the image shows the server
					// message, and the dismiss after the catch still runs.
					showMsgForServer();
				}
				dismiss();
			}
		});
	}
}

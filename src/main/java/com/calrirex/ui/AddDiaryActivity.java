/*
 * Collects the details of a new diary, saves it to the local database and then opens the diary
 * editor. The user types the title and community; house type, style, budget and area are each
 * picked in a SelectorFragment dialog. That dialog's onTransfer callback stores the chosen key and
 * shows its label. The top-right button, which the keyboard action on the community field also
 * fires, gathers the labels, checks the required fields, saves the Diary, reads it back and opens
 * DiaryEditActivity. If there is no stored user with a positive uid, onCreate sends the user to
 * the login screen.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppFragmentActivity;
import com.calrirex.base.Page;
import com.calrirex.db.DbHelper;
import com.calrirex.db.Diary;
import com.calrirex.db.UserInfo;

import java.sql.SQLException;

/**
 * 日记本
 * 
 */
public class AddDiaryActivity extends AppFragmentActivity implements
		View.OnClickListener, SelectorFragment.OnTransferSelectorValue {

	private ImageView mBack;
	private TextView mTitle,mHouseType, mStyle, mBudget, mArea,mNext;
	private EditText mDiaryTitle,mCommunity;
	/**
	 * style, budget, area and housetype hold the keys from the selectors, while the matching
	 * *Value fields hold the displayed labels.
	 */
	private String style, budget, area, title,community,housetype;
	private String styleValue, budgetValue, areaValue,housetypeValue;
	private Intent intent;
	private DbHelper db;
	private Diary diary;
	private SelectorFragment fragment;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddiary);
		mBack = (ImageView) findViewById(R.id.topBarBack);
		mTitle = (TextView) findViewById(R.id.topBarText);
		mHouseType = (TextView) findViewById(R.id.diary_housetype);
		mStyle = (TextView) findViewById(R.id.diary_style);
		mBudget = (TextView) findViewById(R.id.diary_budget);
		mArea = (TextView) findViewById(R.id.diary_area);
		mNext = (TextView) findViewById(R.id.topBarRight);
		mDiaryTitle = (EditText) findViewById(R.id.diary_title);
		mCommunity = (EditText) findViewById(R.id.diary_community);
		
		

		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(getString(R.string.ubil));
		mBack.setBackgroundResource(R.drawable.back_press);
		mBack.setOnClickListener(this);
		mHouseType.setOnClickListener(this);
		mStyle.setOnClickListener(this);
		mBudget.setOnClickListener(this);
		mArea.setOnClickListener(this);
		mNext.setOnClickListener(this);
		db = new DbHelper(this);
		try {
			UserInfo uiInfo = db.getUserInfo();
			// A missing user or a uid of 0 or less counts as not logged in. The empty branch lets
			// a valid user stay on this screen.
			if (uiInfo != null && uiInfo.getUid() > 0) {
			}else{
				Intent intent = new Intent(AddDiaryActivity.this,LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}catch (Exception e) {
			// If reading the user throws, the message is only printed and the screen stays open
			// without the login redirect.
			String msg = e != null ? (e.getLocalizedMessage() != null ? e
					.getLocalizedMessage() : "error") : "error";
			System.out.println(msg);
		}
		
		mCommunity.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, Next and Go on the keyboard act like tapping the top-right button, so the
				// form can be sent from the last text box.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_GO) {
					mNext.performClick();
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBarBack: // 返回
			finish();
			break;
		case R.id.topBarRight:
			getValue();
			// The check covers the four selector keys and the two typed fields; the label fields
			// that getValue fills are not checked.
			if (!isEmpty(title) && !isEmpty(housetype) && !isEmpty(style)
					&& !isEmpty(budget) && !isEmpty(community) && !isEmpty(area)){
				try {
					// Each selector is passed as its label followed by its key, for example
					// housetypeValue then housetype, together with the current user's name and
					// uid.
					Diary added = new Diary(title, housetypeValue,housetype, styleValue,
							style, budgetValue, budget, community, areaValue, area,
							getUserName(),getUserInfo().getUid(),-1);
					// The logged-in user made it; the sync screen's share names them.
					added.setShowname(getUserInfo().getShowname());
					db.update_diarys(added);
					// The diary is looked up again by title and user name instead of passing
					// added, so the editor receives the copy held in the database.
					diary=db.getDiary(title,getUserName());
					intent = new Intent(AddDiaryActivity.this,
							DiaryEditActivity.class);
					intent.putExtra("diary", diary);
					intent.putExtra("page", Page.ADDDIARY);
					startActivity(intent);
					finish();
				} catch (SQLException e) {
					e.printStackTrace();
					showMsg(getString(R.string.databaseaddpostfail));
				}
			} else {
				showMsg(getString(R.string.please_complete_about_information));
			}
			break;
		case R.id.diary_housetype:
			// Each picker opens a new SelectorFragment. init, called after show, gives it this
			// activity as the onTransfer listener and the type that onTransfer later switches on.
			fragment = new SelectorFragment();
			fragment.show(getSupportFragmentManager(), "selector");
			fragment.init(this, SelectorFragment.SelectorType.HOURSETYPE);
			break;
		case R.id.diary_style:
			fragment = new SelectorFragment();
			fragment.show(getSupportFragmentManager(), "selector");
			fragment.init(this, SelectorFragment.SelectorType.STYLE);
			break;

		case R.id.diary_budget:
			fragment = new SelectorFragment();
			fragment.show(getSupportFragmentManager(), "selector");
			fragment.init(this, SelectorFragment.SelectorType.BUDGET);
			break;

		case R.id.diary_area:
			fragment = new SelectorFragment();
			fragment.show(getSupportFragmentManager(), "selector");
			fragment.init(this, SelectorFragment.SelectorType.AREA);
			break;
		}
	}


	/**
	 * Copies a widget's text only when it is non-empty, so an empty widget leaves its field at the
	 * earlier value, or null if it was never set. For the pickers this reads the label text that
	 * onTransfer wrote.
	 */
	private void getValue() {
		if (!isEmpty(mDiaryTitle.getText().toString()))
			title = getValueEditText(mDiaryTitle);
		if (!isEmpty(mStyle.getText().toString()))
			styleValue = mStyle.getText().toString();
		if (!isEmpty(mHouseType.getText().toString()))
			housetypeValue = mHouseType.getText().toString();
		if (!isEmpty(mBudget.getText().toString()))
			budgetValue = mBudget.getText().toString();
		if (!isEmpty(mCommunity.getText().toString()))
			community = getValueEditText(mCommunity);
		if (!isEmpty(mArea.getText().toString()))
			areaValue = mArea.getText().toString();
		
	}

	@Override
	public void onTransfer(String key, String value, SelectorFragment.SelectorType type) {
		switch (type) {
			case HOURSETYPE:
				housetype = key;
				mHouseType.setText(value);
				break;
			case STYLE:
				style = key;
				mStyle.setText(value);
				break;
			case BUDGET:
				budget = key;
				mBudget.setText(value);
				break;
			case AREA:
				area = key;
				mArea.setText(value);
				break;
	
				default:
					break;
		}

	}

}

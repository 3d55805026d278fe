/*
 * Adds or edits a text card stored in the local database for the diary whose id comes in the
 * intent. It returns result 101 when something was saved or deleted and 0 when not. In add mode a
 * done button opens the date picker, and the pick itself creates the card. In update mode a popup
 * menu offers delete and change date, and back saves the edited text. onDateSet does the only add
 * and the date change, guarded by isFirst so it saves once.
 */
package com.calrirex.ui;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.adapter.MoreAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.db.Card;

import java.sql.SQLException;
import java.util.Calendar;

/**
 * 新增、编辑文字卡片
 */
public class AddTextActivity extends AppActivity implements
		OnDateSetListener, OnClickListener {

	private ImageView mBack, mMore;
	private TextView mDel;
	private EditText mText;
	private ListView mMoreList;
	private Intent intent;
	private Action action;
	private Card card;
	/**
	 * Diary id from the "id" extra, 0 if missing; stored on cards created here.
	 */
	private int mDiaryId;
	private View more;
	private MoreAdapter moreAdapter;
	private PopupWindow pop;
	private DatePickerDialog datePickerDialog;
	/**
	 * Picked date in seconds, as stored on the card.
	 */
	private long date;
	/**
	 * Cleared by the first onDateSet so that later calls do nothing.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_text);

		mBack = (ImageView) findViewById(R.id.back_iv);
		mMore = (ImageView) findViewById(R.id.right_img);
		mDel = (TextView) findViewById(R.id.right_tv);
		mText = (EditText) findViewById(R.id.edittext);

		intent = getIntent();
		mDiaryId = intent.getIntExtra("id", 0);
		action = (Action) intent.getSerializableExtra("action");
		card = (Card) intent.getSerializableExtra("obj");
		// Update mode needs both the action and a card; without a card neither the text nor the
		// menu is set up.
		if ((action == Action.TEXT_UPDATE) && card != null) {
			mText.setText(card.getText());
			setCursorInLast(mText, card.getText());
			mMore.setVisibility(View.VISIBLE);
			mMore.setBackgroundResource(R.drawable.button_card_edit_more);
			initMore();
		} else if (action == Action.TEXT_ADD) {
			mDel.setVisibility(View.VISIBLE);
			mDel.setText(getString(R.string.done));
		}
		mBack.setVisibility(View.VISIBLE);

		mBack.setOnClickListener(this);
		mDel.setOnClickListener(this);
		mMore.setOnClickListener(this);
		Calendar c = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(this, this,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 初始化更多
	 */
	private void initMore() {
		more = View.inflate(this, R.layout.pop_edit_card, null);
		mMoreList = (ListView) more.findViewById(R.id.note_edit_card_lv);
		// Menu rows come from the string array in order: row 0 deletes and row 1 changes the date,
		// as handled below.
		moreAdapter = new MoreAdapter(this, getResources().getStringArray(
				R.array.addTextActivityMore));
		mMoreList.setAdapter(moreAdapter);
		mMoreList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					try {
						// Result 101 is set only when the database reports at least one row
						// removed; otherwise the screen stays open.
						if (db.delCard(card) > 0) {
							intent = new Intent(AddTextActivity.this,
									DiaryEditActivity.class);
							setResult(101, intent);
							finish();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					datePickerDialog.show();
					break;
				}
			}
		});
	}

	/**
	 * 显示更多
	 */
	private void showMore() {
		// 获取控件坐标
		int[] location = new int[2];
		mText.getLocationOnScreen(location);
		// The popup is half the screen wide and focusable, placed at the right edge level with the
		// top of the text field on screen.
		pop = new PopupWindow(more, AppApplication.getScreenWidth(this) / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		if (pop.isShowing()) {
			pop.dismiss();
		}
		pop.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		pop.setBackgroundDrawable(new PaintDrawable());
		pop.showAtLocation(mText, Gravity.TOP | Gravity.RIGHT, 0, location[1]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			toBack();
			break;
		case R.id.right_tv:
			String text = getValueEditText(mText);
			// Empty text does nothing; otherwise the save happens once a date is picked.
			if (TextUtils.isEmpty(text))
				break;
			datePickerDialog.show();
			break;
		case R.id.right_img:
			showMore();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// In update mode, back saves through toBack; in other modes the default back finishes with
		// the default canceled result.
		if ((action == Action.TEXT_UPDATE) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			toBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 返回上一页
	 */
	private void toBack() {
		try {
			String val = getValueEditText(mText);
			// Empty text, backing out of an add, or an update launched without a card returns
			// result 0 without saving.
			if (isEmpty(val) || (action == Action.TEXT_ADD) || card == null) {
				intent = new Intent(AddTextActivity.this,
						DiaryEditActivity.class);
				setResult(0, intent);
				finish();
			} else if (action == Action.TEXT_UPDATE) {
				card.setText(mText.getText().toString());
				db.update_card(card);
				intent = new Intent(AddTextActivity.this,
						DiaryEditActivity.class);
				setResult(101, intent);
				finish();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			showMsg(getString(R.string.errorUnknown));
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		if (isFirst) {
			isFirst = false;
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);
			// Calendar keeps the current time of day with the picked date, and the result is
			// truncated to whole seconds.
			date = c.getTimeInMillis() / 1000;
			
			try {
				switch (action) {
				case TEXT_ADD:
					// The new card carries the picked date, the current text and the diary id from
					// the intent.
					card = new Card(null, null, null, date, getValueEditText(mText),
							1, mDiaryId);
					db.update_card_assign(card);
					break;
				case TEXT_UPDATE:
					card.setCreateTime(date);
					db.update_card(card);
					break;
				}
				intent = new Intent(AddTextActivity.this,
						DiaryEditActivity.class);
				setResult(101, intent);
				finish();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}

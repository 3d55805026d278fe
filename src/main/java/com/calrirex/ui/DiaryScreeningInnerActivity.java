/*
 * Shows the option list for one diary filter and returns the user's pick to the caller. The filter
 * type and current pick arrive in the "value" map. keys turns the matching app map into
 * "key#label" strings for the adapter. The handler given to the adapter writes the adapter's value
 * back into that same map and finishes with RESULT_OK.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.adapter.ScreeningDataListAdapter;
import com.calrirex.base.AppActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DiaryScreeningInnerActivity extends AppActivity implements
		View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	ListView mListView;

	ScreeningDataListAdapter adapter;
	HashMap<String, String> value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_screening_main_inside);

		mBack = (ImageView) findViewById(R.id.iActionBarBack);
		mTitle = (TextView) findViewById(R.id.iActionBarTitle);
		mListView = (ListView) findViewById(R.id.lvDiaryClassify);
		//get the intent vaule we set in parent activity
		value = (HashMap<String, String>) getIntent().getSerializableExtra("value");
		//get and return the data we need st one time
		ArrayList<String> content = keys(value.get("SELECT_TYPE"));
		//SELECTED_VALUE holds the currently selected entry
		adapter = new ScreeningDataListAdapter(this,content, mhandler,value.get("SELECTED_VALUE"));
		// The adapter receives mhandler, and a message on that handler is what closes this screen
		// with a result.
		mListView.setAdapter(adapter);
		
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);

		mTitle.setText(R.string.textFFFFFF);
	}
	
	/**
	 * Created during activity construction, so it binds to the main thread's looper. Any message
	 * ends the screen, and the message content is ignored. The result is read from
	 * adapter.getValue(), which the caller splits at '#' into code and label.
	 */
	Handler mhandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent=new Intent();
			value.put("SELECTED_VALUE", adapter.getValue());
			intent.putExtra("value", value);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered. Either branch finishes without setResult, so the
		// caller keeps its old pick.
		switch (v.getId()) {
		case R.id.iActionBarBack:
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * 按选择类型生成 "key#value" 形式的列表
	 */
	public ArrayList<String> keys(String SELECT_TYPE) {
		HashMap<String, String> map = new HashMap<String, String>();
		ArrayList<String> values = new ArrayList<String>();
		// A type other than the four listed leaves the map empty, so the list shown is empty.
		switch (SELECT_TYPE) {
		case "HOURSETYPE":
			map = app.getMapApartment();
			break;
		case "STYLE":
			map = app.getMapStyle();
			break;
		case "BUDGET":
			map = app.getMapBudget();
			break;
		case "AREA":
			map = app.getMapAcreage();
			break;
		default:
			break;
		}
		// HashMap iteration order is unspecified, so entries are not sorted by key. An entry with
		// key "2" and value "x" becomes "2#x".
		for (String key : map.keySet()) {
			values.add(key + "#" + map.get(key));
		}
		return values;
	}
}

/*
 * Lets the user set four diary filters and then opens SearchDiaryListActivity with the chosen
 * codes. Each filter row opens DiaryScreeningInnerActivity with the filter's current code.
 * onActivityResult uses the request code to decide which code field and label to update. All four
 * code fields start at "0" and are sent on confirm whether or not the user changed them.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppActivity;

import java.util.HashMap;

public class DiaryScreeningActivity extends AppActivity implements
		View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private TextView mSubmit;
	
	ListView mListView;

	private TextView tvValue1, tvValue2, tvValue3, tvValue4;

	/**
	 * Filter codes sent when the user confirms. "0" is what goes out for any filter the user never
	 * picked. Each code is also handed back to the picker as SELECTED_VALUE so it can mark the
	 * current entry.
	 */
	String houseType = "0", style = "0", budget = "0", area = "0";
	/**
	 * One map is reused for every picker launch. Both keys are overwritten on each row click, so
	 * it only ever holds the latest filter type and code.
	 */
	HashMap<String, String> selection = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_screening_main);

		mBack = (ImageView) findViewById(R.id.iActionBarBack);
		mTitle = (TextView) findViewById(R.id.iActionBarTitle);
		mSubmit = (TextView) findViewById(R.id.iActionBarConfirm);
		
		mListView = (ListView) findViewById(R.id.lvDiaryClassify);
		
		tvValue1 = (TextView) findViewById(R.id.tvDiaryScreeningValue1);
		tvValue2 = (TextView) findViewById(R.id.tvDiaryScreeningValue2);
		tvValue3 = (TextView) findViewById(R.id.tvDiaryScreeningValue3);
		tvValue4 = (TextView) findViewById(R.id.tvDiaryScreeningValue4);
		
		findViewById(R.id.rlDiaryScreening1).setOnClickListener(this);
		findViewById(R.id.rlDiaryScreening2).setOnClickListener(this);
		findViewById(R.id.rlDiaryScreening3).setOnClickListener(this);
		findViewById(R.id.rlDiaryScreening4).setOnClickListener(this);
		
		mSubmit.setText(R.string.textConfirm);
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mSubmit.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);

		mTitle.setText(R.string.diary_screening);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iActionBarBack:
			finish();
			break;
		// Puts all four codes on the intent under their own keys. Because finish is not called,
		// this screen stays on the back stack behind the results list.
		case R.id.iActionBarConfirm:
			intent = new Intent(this,SearchDiaryListActivity.class);
			intent.putExtra("HOURSETYPE",houseType);
			intent.putExtra("STYLE",style);
			intent.putExtra("BUDGET",budget);
			intent.putExtra("AREA",area);
			startActivity(intent);
			break;
		// Each row sends its filter type and current code. Each row also uses its own request
		// code, so onActivityResult can tell which field the reply belongs to.
		case R.id.rlDiaryScreening1:
			selection.put("SELECT_TYPE", "HOURSETYPE");
			selection.put("SELECTED_VALUE", houseType);
			intent = new Intent(this, DiaryScreeningInnerActivity.class);
			intent.putExtra("value",selection);
			startActivityForResult(intent, 17);
			break;
		case R.id.rlDiaryScreening2:
			selection.put("SELECT_TYPE", "STYLE");
			selection.put("SELECTED_VALUE", style);
			intent = new Intent(this, DiaryScreeningInnerActivity.class);
			intent.putExtra("value",selection);
			startActivityForResult(intent, 34);
			break;
		case R.id.rlDiaryScreening3:
			selection.put("SELECT_TYPE", "BUDGET");
			selection.put("SELECTED_VALUE", budget);
			intent = new Intent(this, DiaryScreeningInnerActivity.class);
			intent.putExtra("value",selection);
			startActivityForResult(intent, 51);
			break;
		case R.id.rlDiaryScreening4:
			selection.put("SELECT_TYPE", "AREA");
			selection.put("SELECTED_VALUE", area);
			intent = new Intent(this, DiaryScreeningInnerActivity.class);
			intent.putExtra("value",selection);
			startActivityForResult(intent, 68);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the picker closes through its back arrow, it finishes without setting a result, so
		// the caller gets RESULT_CANCELED and all fields stay as they were.
		if (resultCode == RESULT_OK) {
			HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("value");
			// The returned value is expected in "code#label" form. The part before '#' becomes the
			// filter code and the part after it is shown in the row. For example, "5#text"
			// arriving for request 34 sets style to "5" and shows "text" in tvValue2.
			String[] house_array = map.get("SELECTED_VALUE").split("#");
			switch (requestCode) {
			case 17:
				houseType = house_array[0];
				tvValue1.setText(house_array[1]);
				break;
			case 34:
				style = house_array[0];
				tvValue2.setText(house_array[1]);
				break;
			case 51:
				budget = house_array[0];
				tvValue3.setText(house_array[1]);
				break;
			case 68:
				area = house_array[0];
				tvValue4.setText(house_array[1]);
				break;
			// A request code other than the four used in onClick changes nothing.
			default:
				break;
			}
		}
	}
}

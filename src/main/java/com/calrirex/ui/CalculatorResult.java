/*
 * Shows the result of a building-material calculation and lets the user save it as a record.
 * onCreate turns the calWhat extra into an id. A switch on that id picks one display method, which
 * inflates either a count layout or a count-and-price layout and fills it from the resutl1 (int)
 * and resutl2 (float) extras with a unit suffix. A second switch on the same id sets the material
 * name, and the text shown in tv_result1 is kept in numFlag. Tapping the middle title saves a Good
 * built from money, numFlag and name through the inherited db, then finishes.
 */
package com.calrirex.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppActivity;
import com.calrirex.bean.Good;
import com.umeng.analytics.MobclickAgent;

/**
 * 计算器计算结果
 * 
 */
public class CalculatorResult extends AppActivity implements OnClickListener {

	/**
	 * Holds the result id matching the calculator that started it; it picks both the layout and
	 * the material name.
	 */
	int id;//用来判断计算的是哪一项
	/**
	 * Material name written into the saved record; it stays null if the id matches no case.
	 */
	String name;
	int type;
	int num;
	/**
	 * Price from the resutl2 extra; it is -1 when the extra is absent, and onClick reads that as a
	 * count-only result.
	 */
	float money;
	/**
	 * Text of tv_result1 as shown on screen, unit included, e.g. "12块"; this string, not num, goes
	 * into the saved record.
	 */
	String numFlag;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName()); // 统计页面
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Calculator.next maps the calWhat extra (1 when absent) to the id that the switches below
		// compare against the button ids.
		id = Calculator.next(getIntent().getIntExtra("calWhat", 1));
		type = 1;
		num = getIntent().getIntExtra("resutl1", -1);
		money = getIntent().getFloatExtra("resutl2", -1);
		
		// 判断计算数量还是价格，显示相应的布局
		switch (id) {
		case R.id.btn_bemoney_diZhuan:
			displayDiZhuanNum();			
			break;
		case R.id.btn_moneyIT_diZhuan:
			displayDiZhuanPrice();	
			break;
		case R.id.btn_bemoney_qiangzhuan:	
			displayQiangzhuanNum();
			break;
		case R.id.btn_moneyIT_qiangzhuan:
			displayQiangZhuanPrice();
			break;
		case R.id.btn_bemoney_diBan:
			displayDiBan();
			break;
		case R.id.btn_moneyIT_diBan:
			displayDiBanPrice();
			break;
		case R.id.btn_bemoney_bizi:
			displayBiZiNum();
			break;
		case R.id.btn_moneyIT_bizi:
			displayBiZiPrice();
			break;
		case R.id.btn_bemoney_tuLiao:
			displayTuLiaoNum();
			break;
		case R.id.btn_moneyIT_tuLiao:
			displayTuLiaoPrice();
			break;
		case R.id.btn_bemoney_chuangLian:
			displayChuangLianNum();
			break;
		case R.id.btn_moneyIT_chuangLian:
			displayChuangLianPrice();
			break;
		default:
			break;
		}

		//判断建材的名称，显示相应的名称
		switch (id) {
		case R.id.btn_bemoney_diZhuan:
		case R.id.btn_moneyIT_diZhuan:
			name = "地砖";
			break;
		case R.id.btn_bemoney_qiangzhuan:
		case R.id.btn_moneyIT_qiangzhuan:
			name = "墙砖";
			break;
		case R.id.btn_bemoney_diBan:
		case R.id.btn_moneyIT_diBan:
			name = "地板";
			break;
		case R.id.btn_bemoney_bizi:
		case R.id.btn_moneyIT_bizi:
			name = "壁纸";
			break;
		case R.id.btn_bemoney_tuLiao:
		case R.id.btn_moneyIT_tuLiao:
			name = "涂料";
			break;
		case R.id.btn_bemoney_chuangLian:
		case R.id.btn_moneyIT_chuangLian:
			name = "窗帘";
			break;
		default:
			break;
		}

		
		//设置标题
		TextView mTitle = (TextView) findViewById(R.id.tv_title_mid);
		mTitle.setVisibility(View.VISIBLE);
		// "记录" (record) marks the middle title as the save action that onClick handles.
		mTitle.setText("记录");//设置标题
		mTitle.setOnClickListener(this);
		final TextView tv = (TextView) findViewById(R.id.tv_result1);
		// This runs after the display method has written the field, so it holds the formatted
		// count: resutl1 = 12 with tile units gives "12块".
		numFlag = tv.getText().toString().trim();
		findViewById(R.id.tv_back).setVisibility(View.VISIBLE);//设置返回按钮可见
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_title_mid).setOnClickListener(this);
		
	}

	/**
	 * 计算地砖数量
	 */
	private void displayDiZhuanNum() {
		// The count layout is filled only through tv1_rgt and tv_result1; the price layout adds a
		// second row.
		setContentView(R.layout.activity_calculatoriresult_bemoney);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算地砖数量");//设置标题
		final TextView view = (TextView) findViewById(R.id.tv1_rgt);
		view.setText("计算出地砖的数量为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		// With no resutl1 extra this shows "-1块", because -1 is the default.
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "块");
	}
	/**
	 * 计算窗帘数量
	 */
	private void displayChuangLianNum() {
		setContentView(R.layout.activity_calculatoriresult_bemoney);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算窗帘数量");//设置标题
		final TextView view = (TextView) findViewById(R.id.tv1_rgt);
		view.setText("计算出窗帘的数量为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		// Curtain quantities use 米 (meters) instead of a piece count.
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "米");
	}
	/**
	 * 计算地板数量
	 */
	private void displayDiBan() {
		setContentView(R.layout.activity_calculatoriresult_bemoney);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算地板数量");//设置标题
		final TextView view = (TextView) findViewById(R.id.tv1_rgt);
		view.setText("计算出地板的数量为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "块");
	}
	/**
	 * 计算壁纸数量
	 */
	private void displayBiZiNum() {
		setContentView(R.layout.activity_calculatoriresult_bemoney);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算壁纸数量");//设置标题
		final TextView view = (TextView) findViewById(R.id.tv1_rgt);
		view.setText("计算出壁纸的数量为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		// Wallpaper is counted in 卷 (rolls).
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "卷");
	}
	/**
	 * 计算涂料数量
	 */
	private void displayTuLiaoNum() {
		setContentView(R.layout.activity_calculatoriresult_bemoney);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算涂料数量");//设置标题
		final TextView view = (TextView) findViewById(R.id.tv1_rgt);
		view.setText("计算出涂料的数量为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		// Paint is counted in 升 (liters).
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "升");
	}
	
	/**
	 * 计算墙砖数量
	 */
	public void displayQiangzhuanNum() {
		setContentView(R.layout.activity_calculatoriresult_bemoney);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算墙砖数量");//设置标题
		final TextView view = (TextView) findViewById(R.id.tv1_rgt);
		view.setText("计算出墙砖的数量为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "块");
	}

	/**
	 * 计算地砖价格
	 */
	private void displayDiZhuanPrice() {
		// The price layout adds tv2_rgt and tv_result2 for the cost row under the count row.
		setContentView(R.layout.activity_calculatoriresult_moneyit);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算地砖价格");//设置标题
		final TextView view = (TextView) findViewById(R.id.tv1_rgt);
		view.setText("计算出地砖的数量为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "块");
		final TextView result2 = (TextView) findViewById(R.id.tv_result2);
		// Concatenating a float always prints a decimal, so 150f shows as "150.0元" and a missing
		// extra as "-1.0元".
		result2.setText(getIntent().getFloatExtra("resutl2",-1) + "元");		
		
	}
	/**
	 * 计算地板价格
	 */
	private void displayDiBanPrice() {
		setContentView(R.layout.activity_calculatoriresult_moneyit);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算地板价格");//设置标题
		final TextView view1 = (TextView) findViewById(R.id.tv1_rgt);
		view1.setText("计算出地板的数量为");
		final TextView view2 = (TextView) findViewById(R.id.tv2_rgt);
		view2.setText("计算出地板的价格为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "块");
		final TextView result2 = (TextView) findViewById(R.id.tv_result2);
		result2.setText(getIntent().getFloatExtra("resutl2",-1) + "元");		
		
	}
	/**
	 * 计算壁纸价格
	 */
	private void displayBiZiPrice() {
		setContentView(R.layout.activity_calculatoriresult_moneyit);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算壁纸价格");//设置标题
		final TextView view1 = (TextView) findViewById(R.id.tv1_rgt);
		view1.setText("计算出壁纸的数量为");
		final TextView view2 = (TextView) findViewById(R.id.tv2_rgt);
		view2.setText("计算出壁纸的价格为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "卷");
		final TextView result2 = (TextView) findViewById(R.id.tv_result2);
		result2.setText(getIntent().getFloatExtra("resutl2",-1) + "元");		
		
	}
	/**
	 * 计算涂料价格
	 */
	private void displayTuLiaoPrice() {
		setContentView(R.layout.activity_calculatoriresult_moneyit);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算涂料价格");//设置标题
		final TextView view1 = (TextView) findViewById(R.id.tv1_rgt);
		view1.setText("计算出涂料的数量为");
		final TextView view2 = (TextView) findViewById(R.id.tv2_rgt);
		view2.setText("计算出涂料的价格为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "升");
		final TextView result2 = (TextView) findViewById(R.id.tv_result2);
		result2.setText(getIntent().getFloatExtra("resutl2",-1) + "元");		
		
	}
	/**
	 * 计算窗帘的价格
	 */
	private void displayChuangLianPrice() {
		setContentView(R.layout.activity_calculatoriresult_moneyit);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算窗帘价格");//设置标题
		final TextView view1 = (TextView) findViewById(R.id.tv1_rgt);
		view1.setText("计算出窗帘的数量为");
		final TextView view2 = (TextView) findViewById(R.id.tv2_rgt);
		view2.setText("计算出窗帘的价格为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "米");
		final TextView result2 = (TextView) findViewById(R.id.tv_result2);
		result2.setText(getIntent().getFloatExtra("resutl2",-1) + "元");		
		
	}
	/**
	 * 计算墙砖的价格
	 */
	private void displayQiangZhuanPrice() {
		setContentView(R.layout.activity_calculatoriresult_moneyit);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("计算墙砖价格");//设置标题
		final TextView view = (TextView) findViewById(R.id.tv1_rgt);
		view.setText("计算出墙砖的数量为");
		final TextView view2 = (TextView) findViewById(R.id.tv2_rgt);
		view2.setText("计算出墙砖的价格为");
		final TextView result1 = (TextView) findViewById(R.id.tv_result1);
		result1.setText(getIntent().getIntExtra("resutl1",-1) + "块");
		final TextView result2 = (TextView) findViewById(R.id.tv_result2);
		result2.setText(getIntent().getFloatExtra("resutl2",-1) + "元");		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the page-view analytics that onPause ends, keyed by the same class name.
		MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_title_mid:
			try {
				// The float is compared exactly with -1, the intent default. Any other price saves
				// a type-2 record with the amount; otherwise a type-1 count record is saved.
				if (money != -1) {
					db.updateGood(new Good(2, money, numFlag, name));
				} else {
					db.updateGood(new Good(1, numFlag, name));
				}
				showMsg(getString(R.string.write_diary_success));
			} catch (Exception e) {
				// Appending "" turns a null message into the text "null", so showMsg never gets a
				// null string.
				showMsg(e.getLocalizedMessage() + "");
			} finally {				
				// -1 is Activity.RESULT_OK. The finally block sends it and closes the screen
				// whether the save succeeded or threw.
				setResult(-1);
				finish();
			}
			break;
		}
		
	}

}

/*
 * Runs one of twelve renovation calculators, chosen by the "calWhat" int extra. onCreate maps that
 * extra through next to a calculator id, stores it in id, and sets the matching layout and title.
 * Pressing the right-hand button sends onClick to the cal method for that id. That method reads
 * the screen's EditText fields, computes a whole count and, for the price variants, count times a
 * unit price, then starts CalculatorResult for a result with those numbers and id. When that
 * screen returns RESULT_OK this activity finishes too; the back button just finishes it, and
 * onResume and onPause report page start and end to MobclickAgent.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppActivity;
import com.calrirex.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as its own click listener for the back and right buttons; all twelve calculators share this
 * one class and are told apart only by the id field.
 */
public class Calculator extends AppActivity implements View.OnClickListener{
	/**
	 * Holds the R.id value that next returned in onCreate, not an index; onClick and every cal
	 * method read it, and each cal method forwards it as the "calWhat" extra.
	 */
	int id;

	/** Per calculator: the tab view that opens it, its id here, the id its result screen switches on. */
	static final int[][] IDS = {
		{R.id.imgTile, R.id.calDiZhanNum, R.id.btn_bemoney_diZhuan},
		{R.id.imgArea, R.id.calDiZhanPrice, R.id.btn_moneyIT_diZhuan},
		{R.id.imgWood, R.id.calDiBanNum, R.id.btn_bemoney_diBan},
		{R.id.btnArea, R.id.calDiBanPrice, R.id.btn_moneyIT_diBan},
		{R.id.imgWall, R.id.calQiangZhuanNum, R.id.btn_bemoney_qiangzhuan},
		{R.id.wall2, R.id.calQiangZhuanPrice, R.id.btn_moneyIT_qiangzhuan},
		{R.id.imgCeiling, R.id.calBiZiNum, R.id.btn_bemoney_bizi},
		{R.id.ceiling2, R.id.calBiZiPrice, R.id.btn_moneyIT_bizi},
		{R.id.imgCai, R.id.calTuLiaoNum, R.id.btn_bemoney_tuLiao},
		{R.id.btnBrands, R.id.calTuLiaoPrice, R.id.btn_moneyIT_tuLiao},
		{R.id.imgSanitary, R.id.calChuangLianNum, R.id.btn_bemoney_chuangLian},
		{R.id.sanitary2, R.id.calChuangLianPrice, R.id.btn_moneyIT_chuangLian}};

	/** The id that follows the given one in its row of IDS; an id not there is returned as it is. */
	static int next(int id) {
		// Only columns 0 and 1 are tested, so row[i + 1] never leaves the row. A tab id from
		// column 0 yields the calculator id, while a calculator id from column 1 yields the
		// result-screen id, which matches no case in onCreate. Rows are scanned in order and the
		// first match wins.
		for (int[] row : IDS)
			for (int i = 0; i < 2; i++)
				if (row[i] == id)
					return row[i + 1];
		return id;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    // RESULT_OK from any request, including code 17 used by every cal method, closes this
	    // screen as well; any other result code leaves the inputs on screen for another
	    // calculation.
	    if (RESULT_OK == resultCode) {
	        finish();
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declared null and reused: first for the title inside the switch, then for the right
		// button after it.
		TextView mTitle = null;
		// Callers pass the id of the tab view that chose the calculator; next turns it into the
		// calculator id the switches use. The fallback 1 matches no case in the switch.
		id = next(this.getIntent().getIntExtra("calWhat", 1));
		
		// Each case loads a layout and then fills its title. The calDiBan cases reuse
		// cal_common_layout and cal_common_layout2, the layouts of the calDiZhan cases, and only
		// relabel fields, so the same field ids are read by both pairs of cal methods.
		switch (id) {
		case R.id.calDiZhanNum:
			setContentView(R.layout.cal_common_layout);
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算地砖数量");
			break;
		case R.id.calDiZhanPrice:
			setContentView(R.layout.cal_common_layout2);
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算地砖价格");
			break;
		case R.id.calDiBanNum:
			// setContentView has to run before these lookups, since findViewById searches only the
			// layout it loaded.
			setContentView(R.layout.cal_common_layout);
			((TextView) findViewById(R.id.nameTv1)).setText("地板长度");
			((TextView) findViewById(R.id.nameTv2)).setText("地板宽度");
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算地板数量");
			break;
		case R.id.calDiBanPrice:
			// Besides the two dimension labels, nameTv5 is relabelled as the per-board price, the
			// field calDiBanPrice reads as its fifth input.
			setContentView(R.layout.cal_common_layout2);
			((TextView) findViewById(R.id.nameTv1)).setText("地板长度");
			((TextView) findViewById(R.id.nameTv2)).setText("地板宽度");
			((TextView) findViewById(R.id.nameTv5)).setText("每块地板的单价");
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算地板价格");
			break;
		case R.id.calQiangZhuanNum:
			setContentView(R.layout.cal_common_layout4);
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算墙砖数量");
			break;
		case R.id.calQiangZhuanPrice:
			setContentView(R.layout.cal_common_layout5);
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算墙砖价格");
			break;
		case R.id.calBiZiNum:
			setContentView(R.layout.cal_common_layout7);
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算壁纸数量");
			break;
		case R.id.calBiZiPrice:
			setContentView(R.layout.cal_common_layout8);
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算壁纸价格");
			break;
		case R.id.calTuLiaoNum:
			setContentView(R.layout.cal_common_layout9);
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算涂料数量");
			break;
		case R.id.calTuLiaoPrice:
			setContentView(R.layout.cal_common_layout10);
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算涂料价格");
			break;
		case R.id.calChuangLianNum:
			setContentView(R.layout.cal_common_layout3);
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算窗帘数量");
			break;
		case R.id.calChuangLianPrice:
			setContentView(R.layout.cal_common_layout6);
			mTitle = (TextView) findViewById(R.id.mTitle);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("计算窗帘价格");
			break;
		default:
			break;
		}
		
    	// Runs after the switch whatever the id, so every layout used above must contain rightBtn
    	// and btnBack; the right button is labelled 确定 and, like back, sends its clicks to
    	// onClick.
    	mTitle = (TextView) findViewById(R.id.rightBtn);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("确定");
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.rightBtn).setOnClickListener(this);
	}
	
    @Override
    public void onResume() {
		super.onResume();
		// Uses the same class-name key as onPageEnd in onPause, so the two calls bracket each
		// period this screen is in the foreground.
		MobclickAgent.onPageStart(this.getClass().getName()); 
    }

    @Override
    public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName()); 
	}
	
	@Override
	public void onClick(View v) {
		// Only btnBack and rightBtn are given this listener in onCreate, so other views never
		// reach this switch.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.rightBtn:
			// This dispatches on the calculator chosen in onCreate, not on the clicked view. Each
			// method silently does nothing when a required field is empty, and so does a field that
			// is not a number, such as a lone "." or "-".
			try {
				switch (id) {
				case R.id.calDiZhanNum:
					calDiZhanNum();
					break;
				case R.id.calDiZhanPrice:
					calDiZhanPrice();
					break;
				case R.id.calDiBanNum:
					calDiBan();
					break;
				case R.id.calDiBanPrice:
					calDiBanPrice();
					break;
				case R.id.calQiangZhuanNum:
					calQiangZhuanNum();
					break;
				case R.id.calQiangZhuanPrice:
					calQiangZhuanPrice();
					break;
				case R.id.calBiZiNum:
					calBiZiNum();
					break;
				case R.id.calBiZiPrice:
					calBiZiPrice();
					break;
				case R.id.calTuLiaoNum:
					calTuLiaoNum();
					break;
				case R.id.calTuLiaoPrice:
					calTuLiaoPrice();
					break;
				case R.id.calChuangLianNum:
					calChuangLianNum();
					break;
				case R.id.calChuangLianPrice:
					calChuangLianPrice();
					break;
				default:
					break;
				}
			} catch (NumberFormatException e) {
			}
			break;

		default:
			break;
		}
		
	}
	
	private void calDiZhanNum(){
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//瓷砖长度
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//瓷砖宽度
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//需要贴角的面积
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//每包的平方数
		
		// This check only rejects empty text. Text that is not a number still reaches
		// Float.parseFloat, whose NumberFormatException onClick catches.
		if (!TextUtils.isEmpty(et1) 
				&& !TextUtils.isEmpty(et2)
				&& !TextUtils.isEmpty(et3)
				&& !TextUtils.isEmpty(et4)) {
    		// Float.parseFloat also accepts text such as "NaN", "Infinity" or "1e3", which passes
    		// the empty check and flows into the formula.
    		Float f1 = Float.parseFloat(et1);
    		Float f2 = Float.parseFloat(et2);
    		Float f3 = Float.parseFloat(et3);
    		Float f4 = Float.parseFloat(et4);
			
			// The first two inputs are multiplied and divided by the product of the last two, each
			// scaled by 0.001, then 5% is added and the quotient rounded up; the 0.001 literals
			// are doubles, so this runs in double. Example: 4 and 5 give 20, 600 and 600 give
			// 0.36, and 20 / 0.36 = 55.56, times 1.05 = 58.33, rounded up to 59.
			int result = (int) Math.ceil((f1 * f2 / ((f3*0.001* f4*0.001)) * 1.05));
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			// Every cal method sends its count under "resutl1", the price variants add "resutl2",
			// and all add "calWhat" carrying id; a renamed key has to match on the receiving side.
			intent.putExtra("resutl1", result);
			intent.putExtra("calWhat", id);
			// Request code 17 is shared by all cal methods, and onActivityResult does not look at
			// it.
			startActivityForResult(intent, 17);
		}
	}
	
	/**
	 * Reads the same four fields as calDiZhanNum plus a fifth, the per-tile price, and needs all
	 * five non-empty before parsing.
	 */
	private void calDiZhanPrice(){
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//瓷砖长度
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//瓷砖宽度
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//需要贴角的面积
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//每包的平方数
		String et5 = ((EditText) findViewById(R.id.nameEt5)).getText().toString().trim();//每块地砖的单价
		
		if (!TextUtils.isEmpty(et1) 
				&& !TextUtils.isEmpty(et2)
				&& !TextUtils.isEmpty(et3)
				&& !TextUtils.isEmpty(et4)
				&& !TextUtils.isEmpty(et5)) {
    		Float f1 = Float.parseFloat(et1);
    		Float f2 = Float.parseFloat(et2);
    		Float f3 = Float.parseFloat(et3);
    		Float f4 = Float.parseFloat(et4);
    		Float f5 = Float.parseFloat(et5);
			
			// Same count as calDiZhanNum; the fifth input is used only for the price.
			int result = (int) Math.ceil((f1 * f2 / ((f3*0.001* f4*0.001)) * 1.05));
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", result);
			// An int times a Float unboxes to float, so "resutl2" is a float extra while "resutl1"
			// is an int; a count of 59 at unit price 3.5 gives 206.5.
			intent.putExtra("resutl2", result*f5);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
	
	private void calDiBan(){
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//地板长度
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//地板宽度
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//需要铺房间的面积
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//每包的平方数
		
		if (!TextUtils.isEmpty(et1) 
				&& !TextUtils.isEmpty(et2)
				&& !TextUtils.isEmpty(et3)
				&& !TextUtils.isEmpty(et4)) {
    		Float f1 = Float.parseFloat(et1);
    		Float f2 = Float.parseFloat(et2);
    		Float f3 = Float.parseFloat(et3);
    		Float f4 = Float.parseFloat(et4);

			// Identical formula to calDiZhanNum, including the 5% and the 0.001 scaling; only the
			// labels set in onCreate differ.
			int result = (int) Math.ceil((f1 * f2 / ((f3*0.001* f4*0.001)) * 1.05));
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", result);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
	
	/**
	 * Same count as calDiBan, plus the per-board price from the fifth field relabelled in
	 * onCreate.
	 */
	private void calDiBanPrice(){
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//地板长度
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//地板宽度
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//需要铺房间的面积
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//每包的平方数
		String et5 = ((EditText) findViewById(R.id.nameEt5)).getText().toString().trim();//每块地板的单价
		
		if (!TextUtils.isEmpty(et1) 
				&& !TextUtils.isEmpty(et2)
				&& !TextUtils.isEmpty(et3)
				&& !TextUtils.isEmpty(et4)
				&& !TextUtils.isEmpty(et5)) {
    		Float f1 = Float.parseFloat(et1);
    		Float f2 = Float.parseFloat(et2);
    		Float f3 = Float.parseFloat(et3);
    		Float f4 = Float.parseFloat(et4);
    		Float f5 = Float.parseFloat(et5);
			
			int result = (int) Math.ceil((f1 * f2 / ((f3*0.001* f4*0.001)) * 1.05));
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", result);
			intent.putExtra("resutl2", result*f5);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
	
	private void calTuLiaoNum(){
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//墙高
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//墙长
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//墙的数量
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//A
		String et5 = ((EditText) findViewById(R.id.nameEt5)).getText().toString().trim();//B
		String et6 = ((EditText) findViewById(R.id.nameEt6)).getText().toString().trim();//C
		String et7 = ((EditText) findViewById(R.id.nameEt7)).getText().toString().trim();//D
		String et8 = ((EditText) findViewById(R.id.nameEt8)).getText().toString().trim();//E
		String et9 = ((EditText) findViewById(R.id.nameEt9)).getText().toString().trim();//F
		String et10 = ((EditText) findViewById(R.id.nameEt10)).getText().toString().trim();//每桶涂料可涂抹的平方数
		
		// Parsing runs only when Utils.checkEdit accepts all ten strings.
		if (Utils.checkEdit(et1,et2,et3,et4,et5,et6,et7,et8,et9,et10)) {
    		Float wallHeight = Float.parseFloat(et1);
    		Float wallLength = Float.parseFloat(et2);
    		Float wallNum = Float.parseFloat(et3);
    		Float A = Float.parseFloat(et4);
    		Float B = Float.parseFloat(et5);
    		Float C = Float.parseFloat(et6);
    		Float D = Float.parseFloat(et7);
    		Float E = Float.parseFloat(et8);
    		Float F = Float.parseFloat(et9);
    		Float eachBucketPaint = Float.parseFloat(et10);
			
			// The wall area is height × length × walls. Two products of three inputs (the doors'
			// and the windows' areas) are then subtracted. Example: height 2.5, length 4 and 2
			// walls give 20. Subtracting 1×1×2 and 0 leaves 18, and dividing by 10 per bucket
			// gives 1.8.
			float result = ((wallHeight * wallLength * wallNum) - A * B * C - D * E * F) / eachBucketPaint;
			// If the deductions exceed the wall area the quotient is negative; -0.5 rounds up to 0
			// and the increment then yields 1. With a positive area, a zero per-bucket value makes
			// the quotient Infinity, which the int cast clamps to Integer.MAX_VALUE and the
			// increment then wraps to Integer.MIN_VALUE.
			int resultTemp = (int) Math.ceil(result);
			// One extra bucket is always added after rounding up. In the example 1.8 becomes 2 and
			// then 3.
			resultTemp++;
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", resultTemp);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
	
	/**
	 * Same ten inputs and bucket count as calTuLiaoNum, plus an eleventh field, the price per
	 * bucket.
	 */
	private void calTuLiaoPrice(){
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//墙高
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//墙长
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//墙的数量
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//A
		String et5 = ((EditText) findViewById(R.id.nameEt5)).getText().toString().trim();//B
		String et6 = ((EditText) findViewById(R.id.nameEt6)).getText().toString().trim();//C
		String et7 = ((EditText) findViewById(R.id.nameEt7)).getText().toString().trim();//D
		String et8 = ((EditText) findViewById(R.id.nameEt8)).getText().toString().trim();//E
		String et9 = ((EditText) findViewById(R.id.nameEt9)).getText().toString().trim();//F
		String et10 = ((EditText) findViewById(R.id.nameEt10)).getText().toString().trim();//每桶涂料可涂抹的平方数
		String et11 = ((EditText) findViewById(R.id.nameEt11)).getText().toString().trim();//每桶涂料的价格
		
		if (Utils.checkEdit(et1,et2,et3,et4,et5,et6,et7,et8,et9,et10,et11)) {
    		Float wallHeight = Float.parseFloat(et1);
    		Float wallLength = Float.parseFloat(et2);
    		Float wallNum = Float.parseFloat(et3);
    		Float A = Float.parseFloat(et4);
    		Float B = Float.parseFloat(et5);
    		Float C = Float.parseFloat(et6);
    		Float D = Float.parseFloat(et7);
    		Float E = Float.parseFloat(et8);
    		Float F = Float.parseFloat(et9);
    		Float eachBucketPaint = Float.parseFloat(et10);
    		Float everyBucketPrice = Float.parseFloat(et11);
			
			// Same bucket count as calTuLiaoNum, extra bucket included.
			float result = ((wallHeight * wallLength * wallNum) - A * B * C - D * E * F) / eachBucketPaint;
			int resultTemp = (int) Math.ceil(result);
			resultTemp++;
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", resultTemp);
			// The price is taken on the count after the extra bucket, so 3 buckets at 120 give
			// 360.0.
			intent.putExtra("resutl2", resultTemp*everyBucketPrice);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
	
	private void calBiZiNum(){
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//墙高
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//墙长
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//墙的数量
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//每捆壁纸可铺的墙面积
		
		if (!TextUtils.isEmpty(et1) 
				&& !TextUtils.isEmpty(et2)
				&& !TextUtils.isEmpty(et3)
				&& !TextUtils.isEmpty(et4)) {
    		Float f1 = Float.parseFloat(et1);
    		Float f2 = Float.parseFloat(et2);
    		Float f3 = Float.parseFloat(et3);
    		Float f4 = Float.parseFloat(et4);
			
			// Adds wall height × walls × 2 and wall length × walls × 2, divides by the area one
			// roll covers and rounds up, with no added margin, all in float. Example: 2.5 and 4
			// with one wall give 5 + 8 = 13, and at 5 per roll that is 2.6, rounded up to 3.
			int result = (int) Math.ceil((f1 * f3 * 2 + f2 * f3 * 2) / f4);
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", result);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
	
	/**
	 * Same four inputs and roll count as calBiZiNum, plus the price per roll in the fifth field.
	 */
	private void calBiZiPrice(){
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//墙高
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//墙长
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//墙的数量
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//每捆壁纸可铺的墙面积
		String et5 = ((EditText) findViewById(R.id.nameEt5)).getText().toString().trim();//每捆壁纸的价格
		
		if (!TextUtils.isEmpty(et1) 
				&& !TextUtils.isEmpty(et2)
				&& !TextUtils.isEmpty(et3)
				&& !TextUtils.isEmpty(et4)
				&& !TextUtils.isEmpty(et5)) {
    		Float f1 = Float.parseFloat(et1);
    		Float f2 = Float.parseFloat(et2);
    		Float f3 = Float.parseFloat(et3);
    		Float f4 = Float.parseFloat(et4);
    		Float f5 = Float.parseFloat(et5);
			
			int result = (int) Math.ceil((f1 * f3 * 2 + f2 * f3 * 2) / f4);
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", result);
			// Price is the rounded-up roll count times the fifth input, for example 3 × 80 =
			// 240.0.
			intent.putExtra("resutl2", result*f5);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
	
	private void calChuangLianNum(){
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//窗帘数量
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//单面窗帘长度
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//窗帘布的宽度
		
		if (!TextUtils.isEmpty(et1) 
				&& !TextUtils.isEmpty(et2)
				&& !TextUtils.isEmpty(et3)) {
    		Float f1 = Float.parseFloat(et1);
    		Float f2 = Float.parseFloat(et2);
    		Float f3 = Float.parseFloat(et3);
			
			// 0.3 is added to the second input before doubling, then the sum is divided by the
			// third input and multiplied by the first, left to right in double. Example: 1.5 + 0.3
			// = 1.8, × 2 = 3.6, / 1.4 = 2.57, × 2 = 5.14, rounded up to 6.
			int result =(int) Math.ceil((f2 + 0.3)*2/f3*f1);
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", result);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
	
	/**
	 * Same three inputs and count as calChuangLianNum, plus the per-metre price in the fourth
	 * field.
	 */
	private void calChuangLianPrice(){
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//窗帘数量
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//单面窗帘长度
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//窗帘布的宽度
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//窗帘布每米的价格
		
		if (!TextUtils.isEmpty(et1) 
				&& !TextUtils.isEmpty(et2)
				&& !TextUtils.isEmpty(et3)
				&& !TextUtils.isEmpty(et4)) {
    		Float f1 = Float.parseFloat(et1);
    		Float f2 = Float.parseFloat(et2);
    		Float f3 = Float.parseFloat(et3);
    		Float f4 = Float.parseFloat(et4);
			
			int result =(int) Math.ceil((f2 + 0.3)*2/f3*f1);
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", result);
			// Price is the rounded-up count times the fourth input, for example 6 × 25 = 150.0.
			intent.putExtra("resutl2", result*f4);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
	
	private void calQiangZhuanNum(){
		// A 6% margin applied after the count is rounded up; calQiangZhuanPrice keeps its own
		// copy, so changing one alone makes the count and price screens disagree.
		float Offset = 1.06f;//偏移量
		
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//墙高
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//墙长
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//墙的数量
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//A
		String et5 = ((EditText) findViewById(R.id.nameEt5)).getText().toString().trim();//B
		String et6 = ((EditText) findViewById(R.id.nameEt6)).getText().toString().trim();//C
		String et7 = ((EditText) findViewById(R.id.nameEt7)).getText().toString().trim();//D
		String et8 = ((EditText) findViewById(R.id.nameEt8)).getText().toString().trim();//E
		String et9 = ((EditText) findViewById(R.id.nameEt9)).getText().toString().trim();//F
		String et10 = ((EditText) findViewById(R.id.nameEt10)).getText().toString().trim();//需贴墙砖块的长度
		String et11 = ((EditText) findViewById(R.id.nameEt11)).getText().toString().trim();//需贴墙砖块的宽度
		
		// Parsing runs only when Utils.checkEdit accepts all eleven strings.
		if (Utils.checkEdit(et1,et2,et3,et4,et5,et6,et7,et8,et9,et10,et11)) {
    		Float wallHeight = Float.parseFloat(et1);
    		Float wallLength = Float.parseFloat(et2);
    		Float wallNum = Float.parseFloat(et3);
    		Float A = Float.parseFloat(et4);
    		Float B = Float.parseFloat(et5);
    		Float C = Float.parseFloat(et6);
    		Float D = Float.parseFloat(et7);
    		Float E = Float.parseFloat(et8);
    		Float F = Float.parseFloat(et9);
    		Float needTileLength = Float.parseFloat(et10);
    		Float needTileWidth = Float.parseFloat(et11);
			
			// The net wall area, height × length × walls minus the two three-factor products, is
			// divided by one tile's length × width with each scaled by 0.001f, all in float.
			// Example: 2.5 × 4 × 2 = 20 with no deductions, and 300 × 300 tiles give 0.09, so
			// about 222.2 tiles.
			float  tempNum = ((wallHeight * wallLength * wallNum) - A * B * C - D * E * F) / (needTileLength * needTileWidth * 0.001f * 0.001f);
			// The count is rounded up first, then multiplied by Offset, and the outer cast
			// truncates, so the margin is rounded down: 222.2 becomes 223, times 1.06 is 236.38,
			// kept as 236.
			int result = (int) ((int)Math.ceil(tempNum) * Offset);
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", result);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
	
	/**
	 * Same eleven inputs as calQiangZhuanNum plus a twelfth, the price per tile.
	 */
	private void calQiangZhuanPrice(){
		float Offset = 1.06f;//偏移量
		
		String et1 = ((EditText) findViewById(R.id.nameEt1)).getText().toString().trim();//墙高
		String et2 = ((EditText) findViewById(R.id.nameEt2)).getText().toString().trim();//墙长
		String et3 = ((EditText) findViewById(R.id.nameEt3)).getText().toString().trim();//墙的数量
		String et4 = ((EditText) findViewById(R.id.nameEt4)).getText().toString().trim();//A
		String et5 = ((EditText) findViewById(R.id.nameEt5)).getText().toString().trim();//B
		String et6 = ((EditText) findViewById(R.id.nameEt6)).getText().toString().trim();//C
		String et7 = ((EditText) findViewById(R.id.nameEt7)).getText().toString().trim();//D
		String et8 = ((EditText) findViewById(R.id.nameEt8)).getText().toString().trim();//E
		String et9 = ((EditText) findViewById(R.id.nameEt9)).getText().toString().trim();//F
		String et10 = ((EditText) findViewById(R.id.nameEt10)).getText().toString().trim();//需贴墙砖块的长度
		String et11 = ((EditText) findViewById(R.id.nameEt11)).getText().toString().trim();//需贴墙砖块的宽度
		String et12 = ((EditText) findViewById(R.id.nameEt12)).getText().toString().trim();//每片墙砖的价格
		
		if (Utils.checkEdit(et1,et2,et3,et4,et5,et6,et7,et8,et9,et10,et11,et12)) {
    		Float wallHeight = Float.parseFloat(et1);
    		Float wallLength = Float.parseFloat(et2);
    		Float wallNum = Float.parseFloat(et3);
    		Float A = Float.parseFloat(et4);
    		Float B = Float.parseFloat(et5);
    		Float C = Float.parseFloat(et6);
    		Float D = Float.parseFloat(et7);
    		Float E = Float.parseFloat(et8);
    		Float F = Float.parseFloat(et9);
    		Float needTileLength = Float.parseFloat(et10);
    		Float needTileWidth = Float.parseFloat(et11);
    		Float eachTilePrice = Float.parseFloat(et12);
			
			float  tempNum = ((wallHeight * wallLength * wallNum) - A * B * C - D * E * F) / (needTileLength * needTileWidth * 0.001f * 0.001f);
			// Same count as calQiangZhuanNum, margin and truncation included.
			int result = (int) ((int)Math.ceil(tempNum) * Offset);
			Intent intent = new Intent(Calculator.this,CalculatorResult.class);
			intent.putExtra("resutl1", result);
			// Price uses the count after the margin, so 236 tiles at 2.5 give 590.0.
			intent.putExtra("resutl2", result*eachTilePrice);
			intent.putExtra("calWhat", id);
			startActivityForResult(intent, 17);
		}
	}
}

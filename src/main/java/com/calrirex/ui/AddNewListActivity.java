/*
 * Form for adding, editing or viewing one item of the list named by the pid extra. When the action
 * extra is actionRead, every field is disabled and save is hidden. When listState is
 * listStateEdit, the form is filled from the listDetail extra. Saving requires a title and a
 * price; postInfo then posts the fields as a JSON Bean to the create or update path. On a retcode
 * of 0, an add simply closes the screen. An update writes the new values into the Detail and
 * returns it, with its list position, as RESULT_OK.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Detail;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 清单添加
 * 
 */
public class AddNewListActivity extends AppActivity implements View.OnClickListener {
	final int CODE_GET_PLACE = 273, CODE_GET_TYPE = 274;
	private ImageView mBack;
	private TextView mTitle, mSave;
	// 1.标题，2.单价，3.数量，4.品牌，5.规格，6. 备注
	EditText et1, et2, et3, et4, et5, et6, etPlace;
	RadioButton rbRuan, rbYing;
	/**
	 * placeId is filled only from an edited item; the place actually sent is whatever text etPlace
	 * holds.
	 */
	String placeId = "", typeId = "";
	String pid, listState;
	String mode = null;
	String listing_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_list);
		mBack = (ImageView) findViewById(R.id.topBarBack);
		mTitle = (TextView) findViewById(R.id.topBarText);
		mSave = (TextView) findViewById(R.id.topBarRight);

		// 1.标题，2.单价，3.数量，4.品牌，5.规格，6. 备注
		et1 = (EditText) findViewById(R.id.diary_title);
		et2 = (EditText) findViewById(R.id.diary_community);
		et3 = (EditText) findViewById(R.id.diary_budget);
		et4 = (EditText) findViewById(R.id.diary_area);
		et5 = (EditText) findViewById(R.id.et5);
		et6 = (EditText) findViewById(R.id.et6);

		etPlace = (EditText) findViewById(R.id.et7);

		rbRuan = (RadioButton) findViewById(R.id.rb1);
		rbYing = (RadioButton) findViewById(R.id.rb2);
		pid=getIntent().getStringExtra("pid");
		listState=getIntent().getStringExtra("listState");
		mode=getIntent().getStringExtra("action");

		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);

		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		
		// Read mode only disables the widgets. The edit fill below still runs, so a read-only view
		// of an existing item shows its values.
		if(mode!=null&&mode.equals("actionRead")){
			mTitle.setText(R.string.list_detail);
			mSave.setVisibility(View.INVISIBLE);

			et1.setEnabled(false);
			et2.setEnabled(false);
			et3.setEnabled(false);
			et4.setEnabled(false);
			et5.setEnabled(false);
			et6.setEnabled(false);
			etPlace.setEnabled(false);
			rbRuan.setEnabled(false);
			rbYing.setEnabled(false);
		}else{
			mTitle.setText(R.string.add_new);
			mSave.setVisibility(View.VISIBLE);
		}
		
		mSave.setText(R.string.save);
		
		if(listState!=null&&listState.equals("listStateEdit")){
			Detail detail=(Detail) getIntent().getSerializableExtra("listDetail");
			this.listing_id = detail.getListing_id();
			et1.setText(detail.getTitle());
			et2.setText(detail.getPrice());
			et3.setText(detail.getNum());
			et4.setText(detail.getBrand());
			et5.setText(detail.getSpec());
			et6.setText(detail.getRemark());
			this.placeId = detail.getPlace_id();
			etPlace.setText(placeId);
			// Type 1 checks rbRuan and any other type checks rbYing. Saving maps rbRuan to 1 and
			// everything else to 2, so an item of type 3 is sent back as 2.
			if(detail.getType_id().equals("1")){
				rbRuan.setChecked(true);
			}else{
				rbYing.setChecked(true);
			}
			this.typeId=detail.getType_id();
		}else{
			rbRuan.setChecked(true);
		}

	}

	void checkDataFull() {
		// 1.标题，2.单价，3.数量，4.品牌，5.规格，6. 备注
		String s1 = et1.getText().toString();
		String s2 = et2.getText().toString();
		String s3 = et3.getText().toString();
		String s4 = et4.getText().toString();
		String s5 = et5.getText().toString();
		// Only etPlace's text is checked for null; a null becomes an empty string.
		String s6 = etPlace.getText() == null ? "" : etPlace.getText()
				.toString();
		String s7 = rbRuan.isChecked() ? "1" : "2";
		String s8 = et6.getText().toString();

		// Only title and price are required; quantity, brand, spec, remark and place may be sent
		// as empty strings.
		if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)){
			showMsg(getString(R.string.formisnotnull));
		} else {
			if(listState!=null&&listState.equals("listStateEdit")){
				// An edit sends the existing listing_id to the update path; an add uses the
				// constructor without it.
				postInfo("decorate/postlisting/update",new Bean(listing_id,pid, s1, s2, s3, s4,
						s5, s6, s7, s8,Action.LIST_UPDATE), Action.LIST_UPDATE);
			}else{
				postInfo("decorate/postlisting/create",new Bean(pid, s1, s2, s3, s4,
						s5, s6, s7, s8,Action.LIST_ADD), Action.LIST_ADD);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			}
			return;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBarBack: // 返回
			finish();
			break;
		case R.id.topBarRight: // 保存
			checkDataFull();
			break;
		}
	}
	public void postInfo(String actionMethod ,final Bean bean,final Action action){
		// When netCheck fails, nothing is posted and no loading indicator appears.
		if(netCheck()){
			showLoading();
			// The bean is serialized with gson and wrapped by setParam together with the method
			// path, the current time and the token.
			Net.post(setParam(actionMethod, getCTime(), getToken(), gson.toJson(bean)), new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dismiss();
					showMsgForServer();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("return:"+Utils.byteToString(responseBody));
					Response obj;
					try{
						// Any exception from parsing or from the branches below, such as a missing
						// retcode, falls to the catch and shows the server error message.
						obj = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<Response>(){}.getType());
						if(obj.getRetcode().equals("0")){
							switch (action) {
							case LIST_ADD:
								showMsg(getString(R.string.post_submit_success));
								finish();
								break;
							case LIST_UPDATE:
								showMsg(getString(R.string.edit_succeed));
								// The update starts from the Detail passed in listDetail and
								// overwrites it with the form text and the bean's type. It is
								// returned with the caller's position, or 0 when none was passed.
								Detail detail=(Detail) getIntent().getSerializableExtra("listDetail");
								detail.setTitle(et1.getText().toString());
								detail.setPrice(et2.getText().toString());
								detail.setNum( et3.getText().toString());
								detail.setBrand( et4.getText().toString());
								detail.setSpec(et5.getText().toString());
								detail.setRemark( et6.getText().toString());
								detail.setPlace_id(etPlace.getText().toString());
								detail.setType_id(bean.getType_id());
								// The name follows the same rule as the radio buttons: 1 gives 软装
								// and anything else gives 硬装.
								detail.setType1_name(bean.getType_id().equals("1")?"软装":"硬装");
								Intent intent=new Intent();
								intent.putExtra("Detail", detail);
								intent.putExtra("position", getIntent().getIntExtra("position", 0));
								setResult(RESULT_OK, intent);
								finish();
								break;
							default:
								break;
							}
						}else{
							// For non-zero codes, requestCheck shows the server's own message,
							// requestLogOut logs the user out, and any other code gets a generic
							// failure text.
							if(requestCheck(obj.getRetcode())){
								showMsg(obj.getMsg());
							}else if(requestLogOut(obj.getRetcode())){
								logout();
							}else{
								showMsg(getString(R.string.requestdatafail));
							}
						}
					}catch (Exception e) {
						showMsgForServer();
					}
					// Runs after every branch, including after finish in the success cases and
					// after the catch, so the loading indicator closes whichever branch ran.
					dismiss();	
				}
			});
		}
	}
}

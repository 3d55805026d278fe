/*
 * Lets the user pick a project type from a two-level slide-expandable list and returns it to the
 * caller. onCreate binds the header views and builds the adapter over the shared types list, the
 * "typeId" extra and mHandler. It then calls getListType to fill that list from the server. The
 * adapter reports a pick through mHandler, which returns the chosen child ListType under
 * "listType" and finishes.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.ActionSlideExpandableTypeAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.bean.ListType;
import com.calrirex.bean.ResponseURL2;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;

import org.apache.http.Header;

public class BuyTypeActivity extends AppActivity implements View.OnClickListener{
	
	private ImageView mBack;
	private TextView mTitle,mSave;
	ArrayList<ListType> types;
	ActionSlideExpandableTypeAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buytype);

		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.top_title);
		mSave = (TextView)findViewById(R.id.save);
		mBack.setOnClickListener(this);
		
		mBack.setVisibility(View.VISIBLE);
		mSave.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.project_type);

		ActionSlideExpandableListView list = (ActionSlideExpandableListView)findViewById(R.id.list);

		types = new ArrayList<ListType>();
		// types is shared with the adapter, so getListType clears and refills this same instance
		// and then notifies the adapter.
		adapter = new ActionSlideExpandableTypeAdapter(this, types,getIntent().getStringExtra("typeId"), mHandler);
		list.setAdapter(adapter);

		getListType();
	}

	// arg1 is the group position, arg2 the child position of the picked type
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Field initializers run before onCreate, so this handler already exists when it is
			// handed to the adapter. It is bound to the looper of the creating thread.
			super.handleMessage(msg);

			Intent intent = new Intent();
			intent.putExtra("listType", types.get(msg.arg1).getChild().get(msg.arg2));
			setResult(RESULT_OK, intent);
			finish();

		}
	};

	private void getListType() {
		if(netCheck()) {
			showLoading();
			Net.post("https://www.decorapp.example/index.php", setParam("decorate/postlisting/type", getCTime(),getToken(),""), new AsyncHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dismiss();
					showMsgForServer();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("login=>"+Utils.byteToString(responseBody));

					System.out.println("123");

					try{

						// The reply is read as ResponseURL2, using its retcode and type list. "0"
						// refills the list, requestCheck codes show the server msg, and
						// requestLogOut codes log out. Other codes show the anomaly text, and
						// exceptions show the server error.
						ResponseURL2 res = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<ResponseURL2>() {}.getType());

						if(res.getRetcode().equals("0")) {

							types.clear();
							types.addAll(res.getType());

							adapter.notifyDataSetChanged();

						} else if (requestCheck(res.getRetcode())) {
							showMsg(res.getMsg());
						} else if(requestLogOut(res.getRetcode())) {

							logout();
						} else {
							showMsg(getString(R.string.anomaly));
						}


					} catch(Exception e) {
						showMsgForServer();
					}
					// Runs after both the handled path and the exception path, closing the dialog
					// opened before the request.
					dismiss();
				}

			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		}
	}



}

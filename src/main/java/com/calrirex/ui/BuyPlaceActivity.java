/*
 * Lets the user pick a place from a two-level slide-expandable list and returns it to the caller.
 * onCreate binds the header views and builds the adapter over the shared places list, the
 * "placeId" extra and mHandler. It then loads the places with getListPlace. The adapter reports a
 * pick through mHandler, which returns the chosen child Place under "listPlace" and finishes.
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
import com.calrirex.adapter.ActionSlideExpandableAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.bean.Place;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;

import org.apache.http.Header;

public class BuyPlaceActivity extends AppActivity implements View.OnClickListener{
	
	private ImageView mBack;
	private TextView mTitle,mSave;
	ArrayList<Place> places;
	ActionSlideExpandableAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyplace);
		
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.top_title);
		mSave = (TextView)findViewById(R.id.save);
		
		mBack.setOnClickListener(this);
		
		mBack.setVisibility(View.VISIBLE);
		mSave.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.project_position);
			ActionSlideExpandableListView list = (ActionSlideExpandableListView)findViewById(R.id.list);

	        places = new ArrayList<Place>();
	        // places is passed to the adapter by reference, so the load must refill this same list
	        // rather than replace it. mHandler is already set here because field initializers run
	        // before onCreate.
	        adapter = new ActionSlideExpandableAdapter(this, places,getIntent().getStringExtra("placeId"), mHandler);

	        list.setAdapter(adapter);
	        
	        getListPlace();
	}
	
	// arg1 is the group position, arg2 the child position of the picked place
	Handler mHandler = new Handler(){
		// The no-argument Handler is bound to the looper of the thread that created the Activity.
		// arg1 and arg2 must both be valid indexes, or get throws.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Intent intent = new Intent();
			intent.putExtra("listPlace", places.get(msg.arg1).getChild().get(msg.arg2));
			setResult(RESULT_OK, intent);
			finish();
			
		}
	};
	
	private void getListPlace() {
		if(netCheck()) {
			showLoading();
			// The loading dialog is shown only when the network check passes, and both callbacks
			// end with dismiss.
			Net.post("https://www.decorapp.example/index.php", setParam("decorate/postlisting/place", getCTime(),getToken(),""), new AsyncHttpResponseHandler(){
				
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

						Response res = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<Response>() {}.getType());
						
						// Retcode "0" refills the shared list and notifies the adapter.
						// requestCheck codes show the server's msg, requestLogOut codes log the
						// user out, and any other code shows the generic anomaly text. A parse
						// failure or a null retcode falls into the catch.
						if(res.getRetcode().equals("0")) {
							
							places.clear();
							places.addAll(res.getPlace());
							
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
					// Runs after both the handled path and the exception path, so the dialog
					// always closes after a reply.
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

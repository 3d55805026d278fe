/*
 * Shows a slideshow of ad items loaded from the server. onCreate posts "show/kv/getKv" once. On
 * retcode "0" the callback sizes the ViewFlow, attaches an adapter, a circle indicator and an
 * auto-advance timer. Other retcodes show the server message, log out, or show a generic server
 * error.
 */
package com.calrirex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.AdListAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.calrirex.view.viewflowlists.CircleFlowIndicator;
import com.calrirex.view.viewflowlists.ViewFlow;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class TestViewFlowActivity extends AppActivity implements View.OnClickListener {
	ViewFlow viewFlow;
	/**
	 * Created on the main thread when the activity is built, then handed to AdListAdapter.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_three);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		postAd();
	}

	@Override
	public void onClick(View v) {

	}

	private void postAd() {
		// Offline, no request is made and the ViewFlow stays empty.
		if (netCheck()) {
			Net.post(setParam("show/kv/getKv",getCTime(), "", ""),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int status, Header[] headers,
								byte[] bt, Throwable error) {
							showMsgForServer();
						}

						@Override
						public void onSuccess(int status, Header[] headers,
								byte[] bt) {
							try {
								// Dumps the raw response body to standard output before parsing.
								System.out.println(""+ Utils.byteToString(bt));
								
								Response o = gson.fromJson(Utils.byteToString(bt),new TypeToken<Response>() {}.getType());
								if (o.getRetcode().equals("0")) {
									viewFlow = (ViewFlow) findViewById(R.id.viewflow);
									FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewFlow.getLayoutParams();
									// Integer math multiplies before dividing, e.g. a default
									// height of 301 gives 602 / 3 = 200.
									params.height = 2 * AppApplication.DEFAULT_COVER_HEIGHT / 3;
									viewFlow.setLayoutParams(params);
									// Order matters here: the adapter goes in first, then the
									// indicator and time span, and setSelection(0) comes before
									// startAutoFlowTimer so the show starts on the first item.
									AdListAdapter f = new AdListAdapter(TestViewFlowActivity.this,o.getKvListInfo(),handler);
									viewFlow.setAdapter(f);
									viewFlow.setmSideBuffer(5);
									CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
									viewFlow.setFlowIndicator(indic);
									viewFlow.setTimeSpan(4500);
									viewFlow.setSelection(0);
									viewFlow.startAutoFlowTimer();
								} else if (requestCheck(o.getRetcode())) {
									showMsg(o.getMsg());
								} else if (requestLogOut(o.getRetcode())) {
									logout();
								} else {
									showMsg(getString(R.string.lose_server));
								}
							} catch (Exception e) {
								showMsgForServer();
							}
						}
					});
		}
	}
}

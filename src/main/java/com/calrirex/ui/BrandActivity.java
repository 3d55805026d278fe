/*
 * Shows a pull-to-refresh list of brands for the category id passed in the launching intent. init
 * wires the views and listeners, reads that id and sends the first request. postRequest builds the
 * query through getParam, parses the JSON reply and installs a new BrandAdapter. A swipe calls
 * onRefresh, which repeats the same request. The back button returns a cancelled result that names
 * MainActivity's first tab.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.BrandAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.ResponseURL2;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class BrandActivity extends AppActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,AdapterView.OnItemClickListener {
	private SwipeRefreshLayout mSwipe;
	private ListView mList;
	private BrandAdapter mAdapter;

	private ImageView mBack;
	private TextView mTitle;

	private Intent intent;

	/**
	 * Category id, read once in init and appended by getParam to every brand request.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproject);

		init();
	}

	private void init() {
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.top_title);
		mList = (ListView) findViewById(R.id.list);
		mSwipe = (SwipeRefreshLayout) findViewById(R.id.swipe);

		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		
		mBack.setOnClickListener(this);
		mList.setOnItemClickListener(this);
		mSwipe.setOnRefreshListener(this);
		mSwipe.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		intent = getIntent();
		// A missing "id" extra yields 0, which produces the query /api/getBrandList?catid=0.
		id = intent.getIntExtra("id", 0);
		

		postRequest();
	}

	@Override
	public void onClick(View v) {
		// Only the back image is given this listener, so every click here leaves the screen. The
		// result intent carries page = Page.TAB1 together with RESULT_CANCELED.
		intent = new Intent(BrandActivity.this, MainActivity.class);
		intent.putExtra("page", Page.TAB1);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	private String getParam() {
		return new StringBuffer().append("/api/getBrandList")
				.append("?catid=").append(id)
				.toString();

	}

	/**
	 * Does nothing when netCheck fails. Otherwise the spinner is turned on here and turned off on
	 * every success and failure path below.
	 */
	private void postRequest() {
		if (netCheck()) {
			mSwipe.setRefreshing(true);
			Net.getURL2(getParam(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					try {
						String res = Utils.byteToString(responseBody);

						ResponseURL2 res2 = gson.fromJson(res,
								new TypeToken<ResponseURL2>() {
								}.getType());

						// Status "0" means success. A null brand list then leaves the current
						// adapter and rows as they were. Any other status, or a parse or
						// null-field exception, shows the server error message.
						if (res2.getStatus().equals("0")) {
							if (res2.getBrands() != null) {
								// Each refresh builds a new adapter rather than updating the
								// existing one.
								mAdapter = new BrandAdapter(
										BrandActivity.this, res2.getBrands());
								mList.setAdapter(mAdapter);
							}

						} else {
							showMsgForServer();
						}
					} catch (Exception ex) {
						showMsgForServer();
					}
					mSwipe.setRefreshing(false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					mSwipe.setRefreshing(false);
					showMsgForServer();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		postRequest();
	}

}

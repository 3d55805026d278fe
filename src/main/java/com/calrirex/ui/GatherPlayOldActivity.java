/*
 * Shows a web page, chosen by the intent's page_id, in a WebView that is created in code and added
 * to the wbMain1 container, under a fixed details title. The top back button just finishes the
 * activity. The share button opens ShareSingleActivity without extras. onDestroy releases the
 * WebView, which stays attached to its container.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppActivity;

/**
 * 专辑详情页
 * 
 */

public class GatherPlayOldActivity extends AppActivity implements View.OnClickListener {

	private WebView wvShow;
	private ImageView mBack, mShow;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gatherplay_layout);
		mBack = (ImageView) findViewById(R.id.topBack);
		mShow = (ImageView) findViewById(R.id.topMore);
		mTitle = (TextView) findViewById(R.id.topTitle);
		// The WebView uses the application context and fills the wbMain1 container.
		wvShow=new WebView(getApplicationContext());
		LinearLayout mll=(LinearLayout)findViewById(R.id.wbMain1);
		mll.addView(wvShow,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		
		// This listener is replaced by the anonymous one set below, so back-button clicks finish
		// the activity without setting a result.
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mShow.setImageResource(R.drawable.top_share);
		mShow.setVisibility(View.VISIBLE);
		// The title is the fixed details string here; the txtTxt extra is not used.
		mTitle.setText(R.string.details);

		// If the page_id extra is missing, string concatenation puts the text "null" into the URL.
		final String url="https://www.app-host.example/index.php?method=design/dpage/view&page_id="
				+ getIntent().getStringExtra("page_id");
		wvShow.loadUrl(url);
		WebSettings webSettings = wvShow.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		// LOAD_NO_CACHE makes every load fetch the page from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvShow.setWebViewClient(new PageWebViewClient());
		
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GatherPlayOldActivity.this.finish();
			}
		});
		
		mShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No extras are put on this intent, so the share screen gets no URL or text from
				// here.
				Intent intent = new Intent(GatherPlayOldActivity.this,
						ShareSingleActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is reloaded, its cache cleared, its child views removed and then destroyed,
		// while it stays in the layout.
		wvShow.reload();
		wvShow.clearCache(true);
		wvShow.removeAllViews();
		wvShow.destroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, SetActivity.class);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	private class PageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link opens in this same WebView; returning true tells the WebView the
			// navigation has been handled.
			view.loadUrl(url);

			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates to the default, so the back key follows the standard activity behaviour.
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows a web page, chosen by the intent's page_id, in a WebView that is created in code and added
 * to the wbMain1 container. The title comes from the txtTxt extra. The share button passes the
 * page URL together with the text, picture, nickname, company and mobile extras to
 * ShareSingleActivity. Both the top back button and the hardware back key call cleanAll to tear
 * down the WebView and then end the whole process; onDestroy calls cleanAll as well.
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

public class GatherPlayActivity extends AppActivity implements View.OnClickListener {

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
		// The WebView is built with the application context and not the activity, then added so it
		// fills the container.
		wvShow=new WebView(getApplicationContext());
		LinearLayout mll=(LinearLayout)findViewById(R.id.wbMain1);
		mll.addView(wvShow,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		
		// This listener is replaced by the anonymous one set further down, so a back-button click
		// never reaches onClick(View).
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mShow.setImageResource(R.drawable.top_share);
		mShow.setVisibility(View.VISIBLE);
		// page_id is appended as-is; if the extra is missing, string concatenation adds the text
		// "null".
		final String url="https://www.app-host.example/index.php?method=design/dpage/view&page_id="
				+ getIntent().getStringExtra("page_id");
		final String txt=getIntent().getStringExtra("txtTxt");
		final String picUrl=getIntent().getStringExtra("bgImgUrl");
		final String actor=getIntent().getStringExtra("nickname");
		final String company=getIntent().getStringExtra("company");
		final String phone=getIntent().getStringExtra("mobile");
		mTitle.setText(txt);
		
		wvShow.loadUrl(url);
		WebSettings webSettings = wvShow.getSettings();
		// Clearing the cache and using LOAD_NO_CACHE makes the page load from the network each
		// time.
		wvShow.clearCache(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvShow.setWebViewClient(new PageWebViewClient());
		
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("back1");
				// The WebView is torn down before the process is killed, so it is released ahead
				// of the exit.
				cleanAll();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				System.out.println("back");
			}
		});
		
			mShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GatherPlayActivity.this,
						ShareSingleActivity.class);
				// The share screen gets the same URL that was loaded here, plus the intent extras
				// read above.
				intent.putExtra("url", url);
				intent.putExtra("content", txt);
				intent.putExtra("pic", picUrl);
				intent.putExtra("actor", actor);
				intent.putExtra("company",company );
				intent.putExtra("mobile", phone);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		System.out.println("ondestory");
		super.onDestroy();
		cleanAll();
	}
	/**
	 * Detaches the WebView by removing every child of its parent LinearLayout, then clears its
	 * cache and destroys it.
	 */
	public void cleanAll(){
		wvShow.reload();
		((LinearLayout) wvShow.getParent()).removeAllViews();
		wvShow.clearCache(true);
		wvShow.removeAllViews();
		wvShow.destroy();
		System.out.println("clean webview ok");
	}

	@Override
	public void onClick(View v) {
		// Returns RESULT_CANCELED to the caller with a SetActivity intent and closes this screen.
		Intent intent = new Intent(this, SetActivity.class);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	private class PageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);

			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key triggers cleanup and exit; every other key falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cleanAll();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}
}

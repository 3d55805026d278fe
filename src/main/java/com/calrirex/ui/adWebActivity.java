/*
 * Shows a web page in a WebView that is built in code and added to llWebPage. The title comes from
 * the "name" extra and the URL from the extra keyed "show/kv/getKv". The share label passes the
 * "img" extra, that URL and the name to showShareNoImage. onDestroy tears the WebView down through
 * cleanAll. The layout ids come from ShareSDK's onekeyshare R class.
 */
package com.calrirex.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.R;

import com.calrirex.base.AppActivity;

public class adWebActivity extends AppActivity implements View.OnClickListener{
	
	private ImageView mBack;
	private TextView mTitle,mShow;
	private WebView wvShow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adwebpage);
		
		mBack = (ImageView)findViewById(R.id.ivBack);
		mTitle = (TextView)findViewById(R.id.tvTitle);
		mShow = (TextView)findViewById(R.id.tvShow);
		
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mShow.setVisibility(View.VISIBLE);
		mTitle.setText(this.getIntent().getStringExtra("name"));
		mShow.setText(R.string.share);
		// Building the view in code lets cleanAll detach it from its parent before destroying it.
		wvShow = new WebView(this);
		LinearLayout mll = (LinearLayout)findViewById(R.id.llWebPage);
		mll.addView(wvShow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		WebSettings wSet = wvShow.getSettings();					
		// JavaScript and script-opened windows are on, and local file access is off.
		wSet.setJavaScriptEnabled(true);
		wSet.setJavaScriptCanOpenWindowsAutomatically(true);
		wSet.setAllowFileAccess(false);
		// Clears the cache before the first load, so the page is fetched fresh.
		wvShow.clearCache(true);	
		
		wvShow.setWebViewClient(new webViewClient ());
		wvShow.loadUrl(this.getIntent().getStringExtra("show/kv/getKv"));
		mShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showShareNoImage(getIntent().getStringExtra("img"),getIntent().getStringExtra("show/kv/getKv"),getIntent().getStringExtra("name"));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		   cleanAll();
	}
	
	/**
	 * Detaches the view from its parent, clears it, then destroys it; wvShow cannot be used after
	 * this, so it runs only from onDestroy.
	 */
	public void cleanAll() {
		wvShow.reload();
		((LinearLayout) wvShow.getParent()).removeAllViews();
		wvShow.clearCache(true);
	    wvShow.removeAllViews();
	    wvShow.destroy();
	    
	    System.out.println("clean webview ok");
	}

	@Override
	public void onClick(View view) {
		this.finish();
	}
	
	// keeps every followed link inside this WebView
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading tells the WebView this URL was handled here.
			view.loadUrl(url);
			return true;
		}
	}

}

package com.calrirex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.R;
import com.calrirex.base.AppActivity;

public class FindBuildingMaterialsDetailsActivity extends AppActivity {
	private WebView webView;
	private int id;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.calrirex.R.layout.activity_show_web);
		webView = (WebView) findViewById(R.id.webview);
		id = getIntent().getIntExtra("id", 90);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsMethod(), "androidJs");
		webView.setWebChromeClient(new android.webkit.WebChromeClient() {
		});
		String url = "http://www.homebuild.example/zjch5/brand.html?catid="
				+ id + "&platform=android";
		webView.loadUrl(url);
	}
	public class JsMethod{
		@JavascriptInterface
		public void onBack() {
			Log.e("aaaaaaaaaa", "bbbbbbbbbbbbbbbbbbbbbbbbbb");
			FindBuildingMaterialsDetailsActivity.this.finish();
		}
	}
	@Override
	public void onBackPressed() {
		webView.loadUrl("javascript:sysback()");
	}
	
	

}

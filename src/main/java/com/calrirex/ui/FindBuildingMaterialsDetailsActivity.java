package com.calrirex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calrirex.R;
import com.calrirex.base.AppActivity;

public class FindBuildingMaterialsDetailsActivity extends AppActivity {
	private WebView webView;
	private int id;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_web);
		webView = (WebView) findViewById(R.id.webview);
		// 90 is used when the caller sends no id; the id is passed to the page as catid.
		id = getIntent().getIntExtra("id", 90);
		webView.getSettings().setJavaScriptEnabled(true);
		// The page reaches onBack through the name "androidJs"; only methods marked
		// @JavascriptInterface are visible to it.
		webView.addJavascriptInterface(new JsMethod(), "androidJs");
		webView.setWebChromeClient(new WebChromeClient() {
		});
		String url = "https://www.homebuild.example/zjch5/brand.html?catid="
				+ id + "&platform=android";
		webView.loadUrl(url);
	}
	public class JsMethod{
		@JavascriptInterface
		public void onBack() {
			Log.e("aaaaaaaaaa", "bbbbbbbbbbbbbbbbbbbbbbbbbb");
			// Called from the page's script after its own back handling is done.
			FindBuildingMaterialsDetailsActivity.this.finish();
		}
	}
	/**
	 * The page's sysback() goes back within it and calls androidJs.onBack() when done. Before the
	 * page has loaded, or on a page without it (a failed load), back closes the screen itself.
	 */
	@Override
	public void onBackPressed() {
		if (webView.getProgress() < 100) {
			finish();
		} else {
			webView.loadUrl("javascript:if(typeof sysback=='function'){sysback()}else{androidJs.onBack()}");
		}
	}
	
	

}

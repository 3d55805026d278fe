/*
 * Shows a top bar with a back arrow and a title, then loads the about page into a WebView with
 * JavaScript enabled. Tapping the back arrow ends the screen with RESULT_CANCELED.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppActivity;

public class AboutActivity extends AppActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle,mAboutString;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mBack = (ImageView) findViewById(R.id.topBarBack);
        mTitle = (TextView) findViewById(R.id.topBarText);
        mAboutString = (TextView) findViewById(R.id.about_string);
        
        mBack.setOnClickListener(this);
        mBack.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        
        mTitle.setText(R.string.aboutTitleString);
        WebView wView = (WebView) findViewById(R.id.wView);
        
        // JavaScript is enabled before loadUrl so the setting is already in place when the page
        // first loads.
        wView.getSettings().setJavaScriptEnabled(true);
        wView.loadUrl("https://www.homediary.example/about.html");
    }
    
	@Override
	public void onClick(View v) {
		// Only mBack is registered with this listener, so every click here is a back tap, and the
		// caller receives RESULT_CANCELED.
		Intent intent = new Intent(AboutActivity.this,SetActivity.class);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

}

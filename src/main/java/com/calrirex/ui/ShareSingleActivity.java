/*
 * Opens the ShareSDK one-key share panel for a single item described by intent extras, and
 * finishes when the panel closes. url and content default to empty strings; the share text names
 * the actor and adds company and mobile only when they are not empty.
 */
package com.calrirex.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calrirex.R;
import com.calrirex.base.AppActivity;

public class ShareSingleActivity extends AppActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content view is ever set, so the screen shows only the share panel.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		String url = getIntent().getStringExtra("url");
		String content = getIntent().getStringExtra("content");
		String pic = getIntent().getStringExtra("pic");
		String actor = getIntent().getStringExtra("actor");
		String company = getIntent().getStringExtra("company");
		String mobile = getIntent().getStringExtra("mobile");
		
		if (url == null) {
			url = "";
		}
		if (content == null) {
			content = "";
		}

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(content);
		oks.setTitleUrl(url);
		oks.setSiteUrl(url);

		oks.setUrl(url);
		// text是分享文本
		oks.setText("设计师:" + actor + "\n" + (TextUtils.isEmpty(company) ? "" : ("装修公司:" + company)) + "\n"
				+ (TextUtils.isEmpty(mobile) ? "" : ("电话:" + mobile)));

		oks.setImageUrl(pic);
		oks.setSite( getString(R.string.app_name) );
		// 分享界面关闭时结束本页面
		oks.setIFuck(new OnekeyShare.IFuck() {
			@Override
			public void close() {
				finish();	
			}
		});

		oks.show(this);
	}

}

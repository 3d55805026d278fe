/*
 * Hosts five tabs as fragments inside R.id.body and switches between them by attaching the chosen
 * one and detaching the one shown before. fragments maps each tag to its fragment class, and
 * fragmentStack records the shown fragments, whose top is the one detachFragment removes next. The
 * first tab comes from the "page" extra, or TAB1 if there is none, unless the activity is being
 * recreated. Clicking TAB4 needs a token and otherwise opens LoginActivity, and a result code of
 * 300 is passed to the fragment registered as IRestartPageListener.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

import cn.sharesdk.framework.ShareSDK;

import com.calrirex.R;
import com.calrirex.base.AppFragmentActivity;
import com.calrirex.base.Page;

import java.util.HashMap;
import java.util.Stack;

public class MainActivity extends AppFragmentActivity implements
		OnClickListener {

	private RadioButton mTab1;
	private RadioButton mTab2;
	private RadioButton mTab3;
	private RadioButton mTab4;
	private RadioButton mTabDesign;

	/**
	 * The keys double as fragment tags for findFragmentByTag, so showTab and the restore loop must
	 * use exactly these strings.
	 */
	private HashMap<String, Class<?>> fragments = new HashMap<String, Class<?>>();

	/**
	 * Grows by one on every showTab; only its last element is read.
	 */
	private Stack<Fragment> fragmentStack = new Stack<Fragment>();

	private Page page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pager);

		ShareSDK.initSDK(this);

		mTab1 = (RadioButton) findViewById(R.id.tab1);
		mTab2 = (RadioButton) findViewById(R.id.tab2);
		mTab3 = (RadioButton) findViewById(R.id.tab3);
		mTab4 = (RadioButton) findViewById(R.id.tab4);
		mTabDesign = (RadioButton) findViewById(R.id.tab5);

		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mTab3.setOnClickListener(this);
		mTab4.setOnClickListener(this);
		mTabDesign.setOnClickListener(this);

		// 初始化要显示的Fragment
		fragments.put("TAB1", TabOne.class);
		fragments.put("TAB2", TabCalculator.class);
		fragments.put("TAB3", TabThree.class);
		fragments.put("TAB4", TabFour.class);
		fragments.put("TABDESIGN", TabDesign.class);

		postVersionUpdate();
		
		// 前一个页面传值
		page = (Page) getIntent().getSerializableExtra("page");

		if (savedInstanceState != null) {
			// Recreated: the fragment manager has brought the tabs back, and the one it left
			// attached is the one shown, so the stack starts from it.
			for (String tag : fragments.keySet()) {
				Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
				if (restored != null && !restored.isDetached()) {
					fragmentStack.add(restored);
				}
			}
		} else if (page == null) {
			showTab("TAB1", mTab1);
		} else {
			switch (page) {
			case TAB1:
				showTab("TAB1", mTab1);
				break;
			case TAB2:
				showTab("TAB2", mTab2);
				break;
			case TAB3:
				showTab("TAB3", mTab3);
				break;
			case TAB4:
				showTab("TAB4", mTab4);
				break;
			case TAB_DEGIGN:
				showTab("TABDESIGN", mTabDesign);
				break;
			default:
				showTab("TAB1", mTab1);
				break;
			}
		}
	}

	/**
	 * Creates the fragment on the first visit and re-attaches it on later ones, so each tab keeps
	 * a single instance.
	 */
	private void showTab(String tag, View tab) {
		// 得到fragment的管理类
		FragmentManager fm = getSupportFragmentManager();
		// 开启一个事务
		FragmentTransaction ft = fm.beginTransaction();
		// 按tag查找已添加的fragment
		Fragment fragment = fm.findFragmentByTag(tag);

		// 是否第一次加载
		if (fragment == null) {
			// 生成一个新的fragment并加入栈顶
			fragment = Fragment.instantiate(this, fragments.get(tag)
					.getName());
			ft.add(R.id.body, fragment, tag);
		} else {
			// attach fragment
			ft.attach(fragment);
		}

		// The detach is committed before ft, so it runs first. Clicking the tab already shown
		// therefore detaches that fragment and then re-attaches it, and it ends up visible.
		detachFragment();
		fragmentStack.add(fragment);
		ft.commit();
	}

	/**
	 * Does nothing on the first call, when the stack is empty. The detach uses the previous
	 * fragment's own manager in a separate transaction.
	 */
	private void detachFragment() {
		if (fragmentStack.isEmpty() == false) {
			Fragment preFragment = fragmentStack.lastElement();
			FragmentTransaction ft = preFragment.getFragmentManager()
					.beginTransaction();
			// 讲当前fragment从栈顶detach掉
			ft.detach(preFragment);
			ft.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			showTab("TAB1", mTab1);
			break;
		case R.id.tab2:
			to(Page.TAB2, "TAB2", mTab2);
			break;
		case R.id.tab3:
			showTab("TAB3", mTab3);
			break;
		case R.id.tab4:
			to(Page.TAB4, "TAB4", mTab4);
			break;
		case R.id.tab5:
			to(Page.TAB_DEGIGN, "TABDESIGN", mTabDesign);
			break;
		}
	}

	private void to(Page page, String tab, View view) {
		// TAB2 and TABDESIGN open without a login; every other tab passed here needs a non-empty
		// token.
		if (tab.equals("TABDESIGN") || tab.equals("TAB2")) {
			showTab(tab, view);
		} else {
			if (TextUtils.isEmpty(getToken())) {
				Intent intent = new Intent(this, LoginActivity.class);
				// Passes the extras LoginActivity reads as "clazz" and "page"; the tab is not
				// switched in this case.
				intent.putExtra("clazz", MainActivity.class);
				intent.putExtra("page", page);
				startActivity(intent);
			} else {
				showTab(tab, view);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, whatever the request code; 300 asks the listener to
		// restart its page.
		switch (resultCode) {
		case 300:
			listener.onRestartPage();
			break;

		default:
			break;
		}
	}

	public interface IRestartPageListener {
		public void onRestartPage();
	}

	private IRestartPageListener listener;

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Each implementing fragment attached replaces the previous one, so the listener is the
		// most recent such fragment.
		if (fragment instanceof IRestartPageListener) {
			listener = (IRestartPageListener) fragment;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sends the task to the background instead of finishing, so the tabs and their state
			// remain.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

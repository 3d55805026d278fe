/*
 * Shows one designer's profile and works for the "uid" extra: a header view with avatar, name,
 * city, company, job and a phone icon sits above a grid of Gather items. postRequest runs on
 * create and on every pull-to-refresh. With network it posts a getUserInfo request, and
 * dealListData fills the header and grid, then rewrites the db rows kept for that uid. Without
 * network, loadLocalData rebuilds the same view from those rows. The phone number travels as the
 * phone icon's tag, which the call button and item clicks read back.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.DesignProductAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.bean.Designer;
import com.calrirex.bean.Gather;
import com.calrirex.bean.ResponseURL2;
import com.calrirex.util.Utils;
import com.calrirex.view.CircleImageView;
import com.calrirex.view.HeaderGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class DesignerHomeActivity extends AppActivity implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	ImageView ivPhone, mBack;
	TextView mTitle, tvDesignName, tvCity, tvCompany, tvJob, tvCmpUrl;
	HeaderGridView gvProduct;
	String uid;
	/**
	 * The adapter holds this same list instance, so it is emptied and refilled in place and never
	 * reassigned; a new list would leave the grid showing stale items.
	 */
	ArrayList<Gather> gs;
	DesignProductAdapter dpAdapter;
	CircleImageView civPerson;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desginer_home);
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(8, this);
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		gvProduct = (HeaderGridView) findViewById(R.id.gvproduct);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(getString(R.string.designer_home));
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.activity_desginer_info, null);
		civPerson = (CircleImageView) headView.findViewById(R.id.civimg);
		tvDesignName = (TextView) headView.findViewById(R.id.tvdesignername);
		tvCity = (TextView) headView.findViewById(R.id.tvdesignercity);
		tvCompany = (TextView) headView.findViewById(R.id.tvdesignercompany);
		tvJob = (TextView) headView.findViewById(R.id.tvdesignerjob);
		tvCmpUrl = (TextView) headView.findViewById(R.id.tvcompanyURL);

		ivPhone = (ImageView) headView.findViewById(R.id.ivphone);

		gvProduct.addHeaderView(headView);
		gvProduct.setColumnWidth(1);

		gs = new ArrayList<Gather>();
		dpAdapter = new DesignProductAdapter(this, gs);
		gvProduct.setAdapter(dpAdapter);
		// The uid keys the request body and every db read and write, so all of them use whatever
		// this extra holds, null included.
		uid = getIntent().getStringExtra("uid");
		ivPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag stays null until dealListData or loadLocalData sets it, so taps before a
				// profile loads do nothing.
				if (v.getTag() != null) {
					String phoneNum = v.getTag().toString();
					// Only the trimmed number is tested, but the untrimmed one is dialed; "  "
					// shows the toast, while " 123 " dials with its spaces kept.
					if (!TextUtils.isEmpty(phoneNum.trim())) {
						// ACTION_CALL places the call directly instead of opening the dialer.
						Intent intent = new Intent("android.intent.action.CALL", 
								  Uri.parse("tel:" + phoneNum));
						startActivity(intent);
					} else {
						Toast.makeText(DesignerHomeActivity.this, "号码为空",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		gvProduct.setOnItemClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		postRequest();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The code treats positions 0 and 1 as the header row, so position 2 maps to gs index 0
		// and position 5 to index 3.
		if ((position - 2) >= 0) {
			// The extras come from the header as currently shown, so the next screen gets whatever
			// profile was last loaded, online or cached.
			Intent intent = new Intent("com.calrirex.task.subactivity");
			intent.putExtra("mobile",
					ivPhone.getTag() == null ? "" : ivPhone.getTag().toString());
			intent.putExtra("page_id", gs.get(position - 2).getPage_id());
			intent.putExtra("txtTxt", gs.get(position - 2).getPage_title());
			intent.putExtra("bgImgUrl", gs.get(position - 2).getPage_thumb());
			intent.putExtra("nickname", tvDesignName.getText().toString());
			intent.putExtra("company", tvCompany.getText().toString());
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Every branch of postRequest turns the refresh indicator off again.
		postRequest();
	}

	/**
	 * Gson turns the public field name into the JSON key, so renaming uid changes the request
	 * body.
	 */
	class UserInfoReq {
		public UserInfoReq(String uid) {
			this.uid = uid;
		}

		public String uid;
	}

	/**
	 * Called only for retcode "0". A null user info or page list throws here, and onSuccess's
	 * catch reports it as a server failure.
	 */
	public void dealListData(ResponseURL2 ru) {
		Designer d = ru.getUserInfo();
		// 设计师图
		loader.displayImage(d.getAvatar(), civPerson, options);
		// 设计师信息
		tvDesignName.setText(d.getNickname());
		ivPhone.setTag(d.getMobile());
		tvCity.setText(d.getCity());
		tvCompany.setText(d.getCompany());
		tvJob.setText(d.getActor());

		// The uid this screen was opened with is stored on the Designer, so loadLocalData's
		// get_Designer(uid) finds the row saved here.
		d.setUid(uid);
		// Clearing before addAll makes a refresh replace the grid instead of appending to it.
		gs.clear();
		gs.addAll(ru.getPagesList());
		dpAdapter.notifyDataSetChanged();
		// 存入本地库
		try {
			// Old rows are deleted and then rewritten for this uid. A failure partway is only
			// printed, so the cache can end up partial while the screen already shows fresh data.
			db.del_designer(uid);
			db.update_Designer(d);
			db.del_gather(uid);
			for (Gather g : ru.getPagesList()) {
				db.update_Gather(g);
			}
		} catch (Exception e) {
			System.out.println("error:" + e.getLocalizedMessage());
		}
	}

	/**
	 * When no designer is cached or the read fails, the view is left as it was, so a first offline
	 * visit shows an empty header and grid.
	 */
	public void loadLocalData() {
		Designer d = null;
		try {
			d = db.get_Designer(uid);

		} catch (Exception e) {
			System.out.println("error:" + e.getLocalizedMessage());
		}
		if (d != null) {
			// 设计师图
			loader.displayImage(d.getAvatar(), civPerson, options);
			// 设计师信息
			tvDesignName.setText(d.getNickname());
			ivPhone.setTag(d.getMobile());
			tvCity.setText(d.getCity());
			tvCompany.setText(d.getCompany());
			tvJob.setText(d.getActor());
			gs.clear();
			try {
				// If this read fails, the header is still filled but the grid stays empty.
				gs.addAll(db.get_Gathers(uid));
			} catch (Exception e) {
				System.out.println("error:" + e.getLocalizedMessage());
			}
			dpAdapter.notifyDataSetChanged();
		}
	}

	/** 设计师信息及作品列表，无网络时读本地库 */
	private void postRequest() {
		// No request is pending offline, so the indicator is stopped at once.
		if (!netCheck()) {
			mSwipeRefreshLayout.setRefreshing(false);
			loadLocalData();
		} else {
			HashMap<String, String> ps = new HashMap<String, String>();
			ps.put("method", "design/template/getUserInfo");
			ps.put("token", getToken());
			// The uid goes to the server as a JSON object {"uid": ...} built from UserInfoReq.
			ps.put("reqdata", gson.toJson(new UserInfoReq(uid)));
			Net.post(new RequestParams(ps), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// Both callbacks stop the indicator first, so it never stays spinning after a
					// reply.
					mSwipeRefreshLayout.setRefreshing(false);
					showMsgForServer();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					mSwipeRefreshLayout.setRefreshing(false);
					try {
						final String res = Utils.byteToString(responseBody);
						ResponseURL2 p2 = gson.fromJson(res,
								new TypeToken<ResponseURL2>() {
								}.getType());
						// "0" means success. Otherwise requestCheck is tried before requestLogOut,
						// so a code that matches both shows the message and does not log out.
						if (p2.getRetcode().equals("0")) {
							dealListData(p2);
						} else if (requestCheck(p2.getRetcode())) {
							showMsg(p2.getMsg());
						} else if (requestLogOut(p2.getRetcode())) {
							logout();
						} else {
							showMsg(getString(R.string.string_request_exception));
						}
					} catch (Exception e) {
						showMsgForServer();
					}
				}
			});
		}
	}
}

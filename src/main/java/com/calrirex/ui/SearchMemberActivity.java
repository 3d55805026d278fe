/*
 * Shows a tabbed pager for inviting members to a diary entry and sends the member-add request.
 * init reads the launch intent: "diary" supplies pid, "id" picks the mode, and any mode other than
 * 0 also takes name and groupId from the intent. The tab adapter is given this activity, whose
 * getters expose the mode, name and pid. A group chosen through onItemClick, or a message to the
 * handler in mode 0, leads to postMemberAdd, which posts the current pid, groupId and name and
 * reports the server's answer.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.TabInviteAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Response;
import com.calrirex.db.Diary;
import com.calrirex.util.Utils;
import com.calrirex.view.TabPageIndicator;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SearchMemberActivity extends AppActivity implements View.OnClickListener, GroupFragment.OnGroupItemClickListener {
	private ImageView mBack;// 返回
	private TextView mTitle;// 标题
	private TextView mInvite;// 添加成员
	private TabPageIndicator mIndicator;// 标题栏
	private ViewPager mViewPager;
	private TabInviteAdapter mAdapter;// 适配器
	private Intent intent;
	private int typeid;// 0代表直接邀请 1代表组邀请
	private String name;
	private int uid;// 邀请人id
	private int pid;// 妆记id
	private Diary diary;
	/**
	 * Stays 2 in mode 0 unless onItemClick replaces it; in other modes it becomes -1 when the
	 * intent lacks "groupId".
	 */
	private int groupId = 2;// 当前组的标识

	public int getTypeid() {
		return typeid;
	}

	public String getName() {
		return name;
	}

	public int getPid() {
		return pid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		init();
	}

	private void init() {
		mBack = (ImageView) findViewById(R.id.iv_left);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mInvite = (TextView) findViewById(R.id.tv_common);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mInvite.setOnClickListener(this);

		intent = getIntent();
		// A missing "id" gives -1, which takes the group branch below like any other non-zero
		// value.
		typeid = intent.getIntExtra("id", -1);
		// The intent must carry a Diary under "diary"; without it the next line dereferences null
		// and creation fails.
		diary = (Diary) intent.getSerializableExtra("diary");
		pid = diary.getPid();
		if (typeid == 0) {
			mTitle.setText(R.string.invite_title1);
		} else {
			name = intent.getStringExtra("name");
			groupId = intent.getIntExtra("groupId", -1);
			mTitle.setText(R.string.invite_title2);
		}

		mAdapter = new TabInviteAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message is handled the same way; only typeid decides the action.
			if (typeid == 1) {
				showGroup();
			} else {
				postMemberAdd();
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// Result code 0 is returned with an otherwise empty intent before closing; clicks on
			// other views fall through without effect.
			intent = new Intent(SearchMemberActivity.this, MemberManagerActivity.class);
			setResult(0, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(int key, String value) {
		// The chosen group replaces the one from the intent, so the request sends this group's key
		// and name.
		groupId = key;
		name = value;
		postMemberAdd();
	}

	/**
	 * 添加成员
	 */
	public void postMemberAdd() {
		// When offline, nothing is sent and no loading dialog appears.
		if (netCheck()) {
			showLoading();
			Net.post(setParam("decorate/member/add", getCTime(), getToken(), gson.toJson(new Bean(Integer.toString(pid), Integer.toString(uid), Integer.toString(groupId), name, Integer.toString(getUserInfo().getUid()), Action.MEMBER_INVITE))), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dismiss();
					showMsgForServer();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						Response obj = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<Response>() {
						}.getType());
						// Retcode "0" is success; other codes are checked in order: one passing
						// requestCheck shows the server's message, one passing requestLogOut signs
						// out, and anything else shows a generic failure.
						if (obj.getRetcode().equals("0")) {
							showMsg(getString(R.string.homepart2_successful));
						} else if (requestCheck(obj.getRetcode())) {
							showMsg(obj.getMsg());
						} else if (requestLogOut(obj.getRetcode())) {
							logout();
						} else {
							showMsg(getString(R.string.homepart2_lost));
						}
					} catch (Exception e) {
						showMsgForServer();
					}
					dismiss();
				}
			});
		}
	}
}

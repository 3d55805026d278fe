/*
 * Shows one topic. The list carries a header with its cover and description. Below it each stage
 * adds a type 0 title row and a type 1 image and description row, followed by its nodes as type 2
 * rows. When online, the topic is fetched from the server, and the local database copy is replaced
 * stage by stage. When offline, the same rows are rebuilt from that database. onCreate adds the
 * header, then reads the topic id from the intent, then requests, because the request needs tid.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.TopicDetailsAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Response;
import com.calrirex.bean.TopicInfo;
import com.calrirex.bean.TopicListBean;
import com.calrirex.bean.TopicNodes;
import com.calrirex.bean.TopicStages;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 话题详情
 */
public class TopicDetailsActivity extends AppActivity implements View.OnClickListener {

	/**
	 * Shared by initIntentData and onClick; each overwrites it.
	 */
	private Intent intent;
	private ImageView mBack;
	private TextView mTitle;
	private Page mPage;
	private TopicListBean mBean;
	private ListView mList;
	private TopicDetailsAdapter mAdapter;
	private ImageView mCover;
	private TextView mDes;
	private Class clazz;
	private int tid;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsHeader;
	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_details);
		options = AppApplication.getOptions(1,this);
		optionsHeader = AppApplication.getOptions(6,this);
		loader = AppApplication.getImageLoader();
		
		mBack = (ImageView) findViewById(R.id.ivBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mList = (ListView) findViewById(R.id.lvList);

		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mAdapter = new TopicDetailsAdapter(this);
		// initHeader adds the header before setAdapter, the order older ListView versions require.
		initHeader();
		initIntentData();
		postRequest();
	}

	private void initHeader() {
		View header = View.inflate(this, R.layout.view_topic_header, null);
		mCover = (ImageView) header.findViewById(R.id.ivCover);
		mDes = (TextView) header.findViewById(R.id.tvDes);
		mList.addHeaderView(header);
		mList.setAdapter(mAdapter);
	}

	private void initIntentData() {
		intent = getIntent();
		clazz = (Class) intent.getSerializableExtra("clazz");
		mPage = (Page) intent.getSerializableExtra("page");
		mBean = (TopicListBean) intent.getSerializableExtra("obj");
		// A TopicListBean under "obj" is required; without it mBean is null and this line throws.
		tid = mBean.getTid();

	}

	/**
	 * Fills the header and rows from a server topic and rewrites its database copy; e.g. 2 stages
	 * with 3 and 1 nodes give 2 + 2 + 3 + 1 = 8 rows.
	 */
	private void dealData(Response obj) {
		TopicInfo ti = obj.getTopicInfo();
		loader.displayImage(ti.getFullcover(), mCover,optionsHeader);
		mTitle.setText(ti.getTitle());
		mDes.setText(ti.getDescription());
		
		// 保存话题详情至数据库
		// 清除话题,再更新
		try {
			// Each database step has its own try, so a failed delete or write is only logged and
			// the list is still filled.
			db.delTopicStages(tid);
		} catch (Exception e1) {
			System.out.println(getClass()+" error:"+e1.getLocalizedMessage());
		}
		
		for (TopicStages stages : ti.getStages()) {
			try {
				db.update_TopicStages(stages);
			} catch (Exception e) {
				System.out.println(getClass()+" error:"+e.getLocalizedMessage());
			}
			TopicNodes node = new TopicNodes();
			node.setSid(stages.getSid());
			node.setTid(stages.getTid());
			node.setTitle(stages.getTitle());
			node.setType(0);
			mAdapter.add(node);

			TopicNodes node1 = new TopicNodes();
			node1.setSid(stages.getSid());
			node1.setTid(stages.getTid());
			node1.setImage(stages.getImage());
			node1.setDescription(stages.getDescription());
			node1.setIndex(stages.getIndex());
			node1.setFullimage(stages.getFullimage());
			node1.setType(1);
			mAdapter.add(node1);

			// 保存话题阶段至数据库
			try {
				// Old nodes for this stage are cleared by tid and sid before the new ones are
				// written.
				db.delTopNode(stages.getTid(), stages.getSid());
			} catch (Exception e1) {
				System.out.println(getClass()+" error:"+e1.getLocalizedMessage());
			}
			
			for (TopicNodes n : stages.getNodes()) {
				try {
					db.update_TopNode(n);
				} catch (Exception e) {
					System.out.println(getClass()+" error:"+e.getLocalizedMessage());
				}
				
				// Type 2 is set after update_TopNode has written the node.
				n.setType(2);
				mAdapter.add(n);
			}
		}
		
		try {
			// The topic row itself is replaced last, after all stages and nodes.
			db.delTopicInfo(tid);
			db.update_TopicInfo(ti);
		} catch (Exception e) {
			System.out.println(getClass()+" error:"+e.getLocalizedMessage());
		}
	}

	/**
	 * Nothing is shown if no cached topic is found; otherwise rows are built in the same order as
	 * dealData.
	 */
	private void loadLocalData() {
		TopicInfo ti = null;
		try {
			ti = db.getTopicInfo(tid);
		} catch (Exception e) {
			System.out.println(getClass()+" error:"+e.getLocalizedMessage());
		}
		if (ti != null) {
			loader.displayImage(ti.getFullcover(), mCover,optionsHeader);
			mTitle.setText(ti.getTitle());
			mDes.setText(ti.getDescription());

			try {
				// Stages and, below, nodes come from their own tables, since the cached TopicInfo
				// is loaded without them.
				ti.setStages((ArrayList<TopicStages>) db.getTopicStages(tid));
			} catch (Exception e) {
				System.out.println(getClass()+" error:"+e.getLocalizedMessage());
			}
			
			for (TopicStages stages : ti.getStages()) {
				TopicNodes node = new TopicNodes();
				node.setSid(stages.getSid());
				node.setTid(stages.getTid());
				node.setTitle(stages.getTitle());
				node.setType(0);
				mAdapter.add(node);

				TopicNodes node1 = new TopicNodes();
				node1.setSid(stages.getSid());
				node1.setTid(stages.getTid());
				node1.setImage(stages.getImage());
				node1.setDescription(stages.getDescription());
				node1.setIndex(stages.getIndex());
				node1.setFullimage(stages.getFullimage());
				node1.setType(1);
				mAdapter.add(node1);

				try {
					stages.setNodes((ArrayList<TopicNodes>) db.getTopicNodes(stages.getTid(), stages.getSid()));
				} catch (Exception e1) {
					System.out.println(getClass()+" error:"+e1.getLocalizedMessage());
				}
				
				for (TopicNodes n : stages.getNodes()) {
					n.setType(2);
					mAdapter.add(n);
				}
			}
		}
	}

	private void postRequest() {
		if (!netCheck()) {
			loadLocalData();
		} else {
			showLoading();
			// The body carries the token and a JSON Bean of tid and TOPIC_INFO; the cache is not
			// read on this path.
			Net.post(setParam("show/topic/getTopicInfo", getCTime(), getToken(),gson.toJson(new Bean(tid, Action.TOPIC_INFO))), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int status, Header[] headers, byte[] bt,Throwable error) {
					dismiss();
					showMsgForServer();
				}

				@Override
				public void onSuccess(int status, Header[] headers, byte[] bt) {
					try {
						String res = Utils.byteToString(bt);
						Response o = gson.fromJson(res,new TypeToken<Response>() {}.getType());
						if (o.getRetcode().equals("0")) {
							dealData(o);
						} else if (requestCheck(o.getRetcode())) {
							showMsg(o.getMsg());
						} else if (requestLogOut(o.getRetcode())) {
							logout();
						} else {
							showMsg(getString(R.string.lose_server));
						}
					} catch (Exception e) {
						showMsgForServer();
					}
					// Runs after every branch, including a caught exception, so the loading dialog
					// always closes.
					dismiss();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Back returns RESULT_CANCELED with TAB1 as the page to show.
		intent = new Intent(this, MainActivity.class);
		intent.putExtra("page", Page.TAB1);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

}

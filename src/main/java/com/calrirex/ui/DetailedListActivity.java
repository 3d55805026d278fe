/*
 * Lists the Detail items for the "pid" extra, in a mode given by the "action" extra, which is
 * passed to the adapter and the edit screen. getList fetches up to 10 items on create and appends
 * them. The adapter sends edit (18) and delete (17) messages through mHandler, with the row index
 * in arg1. An edit that returns RESULT_OK clears the list and fetches it again. A delete asks for
 * confirmation, posts a request and removes the row locally on success. Both requests do nothing
 * without network.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.DetailedListAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Detail;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class DetailedListActivity extends AppActivity implements
		View.OnClickListener {
	/**
	 * Sent as a string in each list request; nothing in this class changes it, so every getList
	 * asks for page 1.
	 */
	int page = 1;
	final int count = 10;
	// 列表
	private ExpandableStickyListHeadersListView mListView;
	// 数据集合
	ArrayList<Detail> details;
	private ImageView mBack;
	private TextView mTitle, mSave;
	DetailedListAdapter adapter;
	String mode;
	private String pid;

	/**
	 * what 18 opens the edit screen and what 17 asks to delete; arg1 is the index into details,
	 * and other codes are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// 编辑
			case 18:
				Intent intent = new Intent(DetailedListActivity.this,
						AddNewListActivity.class);
				intent.putExtra("listState", "listStateEdit");
				intent.putExtra("listDetail", details.get(message.arg1));
				intent.putExtra("position", message.arg1);
				intent.putExtra("action", mode);
				// Request code 18 is the only one onActivityResult reloads for.
				startActivityForResult(intent, 18);
				break;
			// 删除
			case 17:
				showDialogListRemove(message.arg1,
						details.get(message.arg1).getListing_id());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request 18 reloads; a cancelled edit leaves the list untouched.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 18:
				// getList appends, so without this clear a reload would double the rows, for
				// example 10 becoming 20.
				details.clear();
				getList();
				break;
			default:
				break;
			}
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailed_list);

		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mSave = (TextView) findViewById(R.id.tv_save);
		mBack.setOnClickListener(this);
		pid = getIntent().getStringExtra("pid");
		mode = getIntent().getStringExtra("action");
		mListView = (ExpandableStickyListHeadersListView) findViewById(R.id.listview);
		mListView.setEmptyView(findViewById(R.id.rl_emp));
		details = new ArrayList<Detail>();
		adapter = new DetailedListAdapter(DetailedListActivity.this, mHandler,
				details, mode);
		mListView.setAdapter(adapter);
		mBack.setVisibility(View.VISIBLE);
		mSave.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.gg_list);
		getList();
	}

	// 删除提示框
	private void showDialogListRemove(final int position,final String listingId) {
		// Not cancelable, so the back key cannot dismiss it; the user must pick yes or no.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_list)).setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// 点击“是”按钮，删除该清单项
						removeListItem(position, listingId);
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// 点击“否”按钮，取消对话框
						dialog.cancel();
					};
				});
		builder.create().show();
	}

	/** 删除清单项 */
	private void removeListItem(final int position,final  String listId) {
		// Offline, nothing happens and no message is shown.
		if (netCheck()) {
			showLoading();
			RequestParams p = setParam("decorate/postlisting/delete",
					getCTime(), getToken(), gson.toJson(new Bean(listId,
							Action.DIARY_GOOD_LIST_REMOVE)));
			Net.post("https://api.decor-service.example/index.php", p,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dismiss();
							showMsgForServer();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out
									.println("login=>" + Utils.byteToString(responseBody));
							System.out.println("123");
							try {
								Response p2 = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<Response>() {
										}.getType());
								if (p2.getRetcode().equals("0")) {
									// Removes the index captured when the dialog opened; only the
									// success reply changes the list.
									details.remove(position);
									adapter.notifyDataSetChanged();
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
							// Dismissed after handling, including after the catch, so the loading
							// indicator covers the list update.
							dismiss();
						}
					});
		}
	}

	/** 获取清单列表 */
	private void getList() {
		if (netCheck()) {
			showLoading();
			RequestParams p = setParam(
					"decorate/postlisting/postlisting", getCTime(), getToken(),
					gson.toJson(new Bean(pid, "10", page + "",
							Action.DIARY_GOOD_LIST)));
			Net.post("https://api.decor-service.example/index.php", p,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dismiss();
							showMsgForServer();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out
									.println("login=>" + Utils.byteToString(responseBody));
							System.out.println("123");
							try {
								Response p2 = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<Response>() {
										}.getType());
								if (p2.getRetcode().equals("0")) {
									// Appends to what is already there, which is why the edit
									// reload clears details first.
									details.addAll(p2.getPostListings());
									// The adapter receives the same list instance it already
									// holds, now with the new rows.
									adapter.setData(details);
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
							dismiss();
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back image registers this listener, so this is the only case handled.
		case R.id.iv_back:
			finish();
			break;
		}
	}
}

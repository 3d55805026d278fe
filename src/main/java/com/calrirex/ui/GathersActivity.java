/*
 * Shows the signed-in user's own pages in a pull-to-refresh list. Pages of 20 are fetched from the
 * server and mirrored into the local database under the owner tag "owner_mine", which is also
 * where the first page comes from when offline. Refresh gestures and every resume go through
 * postRequest; its callbacks replace or append to the shared list gs that the adapter draws, and
 * set the refresh mode from the length of each page. The adapter sends row actions back through
 * mHandler, which leads to a delete confirmation, fetching a page to open the editor, opening a
 * page view or sharing a page. The header's add button fetches template "0" and opens the editor
 * with its config.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calrirex.R;
import com.calrirex.adapter.GatherAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.bean.Gather;
import com.calrirex.bean.Templete;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GathersActivity extends AppActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private ImageView mAdd;
	private PullToRefreshListView mList;
	/**
	 * One-based page index; pull-down and every return to the screen reset it to 1, pull-up
	 * advances it and a pull-up that loads nothing takes it back, so every request replaces or
	 * appends according to this value.
	 */
	int page = 1;
	/**
	 * Sent as count in each list request, and also the length below which a returned page is
	 * treated as the last one.
	 */
	int size = 20;

	GatherAdapter adapter;
	/**
	 * gs is handed to GatherAdapter in onCreate, so every change to it is followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	ArrayList<Gather> gs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.listview_head_activity_layout);
		mBack = (ImageView) findViewById(R.id.v0_head_back);
		mTitle = (TextView) findViewById(R.id.v0_head_title);
		mAdd = (ImageView) findViewById(R.id.v0_head_right_img);
		mAdd.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.v0_gather);
		mList = (PullToRefreshListView) findViewById(R.id.v0_listview_head_list);
		gs = new ArrayList<Gather>();
		// The adapter gets mHandler so that row buttons can post messages 17 to 20 back to this
		// activity.
		adapter = new GatherAdapter(this, gs, mHandler);
		// Both gestures share postRequest. Its response handlers read the field page when they
		// run, not the value that was sent with the request.
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				postRequest();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				postRequest();
			}
		});
		mList.setAdapter(adapter);
		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen and loads the list again from its first page.
		page = 1;
		postRequest();
	}

	/**
	 * Offline fallback: only page 1 is served from the local cache, and pull-up is switched off
	 * because the cache has no later pages; an offline pull-up loads nothing and is taken back.
	 */
	private void loadLocalData() {
		if (page == 1) {
			try {
				gs.clear();
				// Reads rows cached by onSuccess under the same owner tag. If the read fails, the
				// list stays empty because it was cleared first.
				gs.addAll(db.get_Gathers_by_owner("owner_mine"));
			} catch (Exception e) {
				System.out.println("error:" + e.getLocalizedMessage());
			}
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			adapter.notifyDataSetChanged();
			// The gesture started the refresh indicator, and no network callback will stop it on
			// this path, so message 21 ends it here.
			mHandler.sendEmptyMessageDelayed(21, 20);
		} else {
			page--;
			mHandler.sendEmptyMessageDelayed(21, 20);
		}
	}

	/**
	 * Loads page number page of size rows. When offline it falls back to loadLocalData. When
	 * online it posts method design/template/myPageList with the token and a PageListReq whose
	 * count and page are strings, for example count "20" and page "2" after the first pull-up.
	 */
	private void postRequest() {
		if (!netCheck()) {
			loadLocalData();
			return;
		}
		HashMap<String, String> inputMap = new HashMap<String, String>();
		inputMap.put("method", "design/template/myPageList");
		inputMap.put("token", getToken());
		inputMap.put("reqdata", gson.toJson(new PageListReq(size, page)));
		Net.post(new RequestParams(inputMap), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Pull-up is turned back on after a failure so the user can retry loading more
				// pages; a failed pull-up is taken back, so the retry asks for the same page.
				if (page > 1)
					page--;
				mList.onRefreshComplete();
				mList.setMode(PullToRefreshBase.Mode.BOTH);
				showMsgForServer();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				// The indicator is stopped before parsing, so it also ends when the body is not
				// valid JSON.
				mList.onRefreshComplete();
				String res = Utils.byteToString(data);
				// add_time is shown to day precision, in the device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					JSONObject objResult = new JSONObject(res);
					// retcode "0" means success. Any other code is tried against requestCheck,
					// then requestLogOut, and otherwise produces the generic error tip.
					String retcode = objResult.get("retcode").toString();
					if (retcode.equals("0")) {
						if (page == 1) {
							try {
								// On a first-page success the cached owner_mine rows are dropped
								// and the list is cleared, so the cache is rebuilt from this
								// response and the pages that follow it.
								db.del_gather_by_owner("owner_mine");
							} catch (Exception e) {
								System.out.println("error:"
										+ e.getLocalizedMessage());
							}
							gs.clear();
						}
						JSONArray jarr = objResult.getJSONArray("pagesList");
						// A missing key makes get throw JSONException. That leaves the loop with
						// the earlier rows already added and stored, and shows the server message.
						for (int i = 0; i < jarr.length(); i++) {
							Gather ga = new Gather();
							JSONObject objSon = jarr.getJSONObject(i);
							ga.setPage_house_mode(objSon.get("page_house_mode")
									.toString());
							ga.setPage_id(objSon.get("page_id").toString());
							ga.setUid(objSon.get("uid").toString());
							ga.setPage_title(objSon.get("page_title")
									.toString());
							ga.setPage_thumb(objSon.get("page_thumb")
									.toString());
							ga.setLike_count(objSon.get("like_count")
									.toString());
							ga.setView_count(objSon.get("view_count")
									.toString());
							// add_time is in seconds
							String date = sdf.format(new Date(Long
									.parseLong(objSon.get("add_time")
											.toString()) * 1000));
							ga.setAdd_time(date);
							// The owner tag ties these rows to the cache read in loadLocalData and
							// to the delete above.
							ga.setOwner("owner_mine");
							gs.add(ga);
							try {
								// Each row is written through to the local database. A database
								// error is only printed, and the row stays in the list.
								db.update_Gather(ga);
							} catch (Exception e) {
								System.out.println("error:"
										+ e.getLocalizedMessage());
							}
						}
						// A page shorter than size (20) is taken to be the last page, so pull-up
						// is disabled; a full page of 20 turns it on again, and the next request
						// may come back empty.
						if (jarr.length() < size) {
							mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							mList.setMode(PullToRefreshBase.Mode.BOTH);
						}
						adapter.notifyDataSetChanged();
					} else {
						// A rejected pull-up is taken back, as in onFailure, so the next pull asks
						// for the same page again.
						if (page > 1)
							page--;
						// When requestCheck returns true, nothing more is done here.
						if (requestCheck(retcode)) {

						} else if (requestLogOut(retcode)) {
							logout();
						} else {
							showMsg(getString(R.string.error_tip));
						}
					}
				} catch (JSONException e) {
					showMsgForServer();
				}
			}
		});
	}

	/**
	 * Deletes page pageid on the server. Offline it returns without a message. On retcode 0 it
	 * removes gs[posIndex], using the list as it stands when the response arrives; posIndex comes
	 * from arg1 of message 17.
	 */
	private void deleteByInfo(String pageid, final int posIndex) {
		if (!netCheck())
			return;
		// showLoading is matched by dismiss at the start of both callbacks.
		showLoading();
		HashMap<String, String> inputMap = new HashMap<String, String>();
		inputMap.put("method", "design/template/deleteMyPage");
		inputMap.put("token", getToken());
		// Templete is used here only to carry page_id in the reqdata JSON.
		Templete tmp = new Templete();
		tmp.setPage_id(pageid);
		inputMap.put("reqdata", gson.toJson(tmp));
		Net.post(new RequestParams(inputMap), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dismiss();
				showMsgForServer();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				dismiss();
				String res = Utils.byteToString(data);
				try {
					JSONObject objResult = new JSONObject(res);
					String retcode = objResult.get("retcode").toString();
					if (retcode.equals("0")) {
						gs.remove(posIndex);
						adapter.notifyDataSetChanged();
					} else {
						if (requestCheck(retcode)) {

						} else if (requestLogOut(retcode)) {
							logout();
						} else {
							showMsg(getString(R.string.error_tip));
						}
					}
				} catch (JSONException e) {
					showMsgForServer();
				}
			}
		});
	}

	/**
	 * Fetches a saved page and opens EditGatherActivity with its page_config entries, each turned
	 * into a string map by Utils.JsonToMap, plus page_music and page_id extras.
	 */
	private void getPageInfo(String pageid, int index) {
		if (!netCheck())
			return;
		showLoading();
		HashMap<String, String> inputMap = new HashMap<String, String>();
		inputMap.put("method", "design/template/getPageInfo");
		inputMap.put("token", getToken());
		Templete tmp = new Templete();
		tmp.setPage_id(pageid);
		inputMap.put("reqdata", gson.toJson(tmp));
		Net.post(new RequestParams(inputMap), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dismiss();
				showMsgForServer();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				dismiss();
				String res = Utils.byteToString(data);
				try {
					JSONObject obj = new JSONObject(res);
					String retcode = obj.get("retcode").toString();
					if (retcode.equals("0")) {
						JSONArray objArr = obj.getJSONObject("info")
								.getJSONArray("page_config");
						ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < objArr.length(); i++) {
							JSONObject objConfig = objArr.getJSONObject(i);
							temps.add(Utils.JsonToMap(objConfig));
						}
						Intent intent = new Intent(GathersActivity.this,
								EditGatherActivity.class);
						// An ArrayList of HashMap is Serializable, so it travels through the
						// Serializable putExtra overload.
						intent.putExtra("TemplateConfigs", temps);
						intent.putExtra("page_music", obj.getJSONObject("info")
								.get("page_music").toString());
						intent.putExtra("page_id", obj.getJSONObject("info")
								.get("page_id").toString());
						intent.putExtra("page_id", obj.getJSONObject("info")
								.get("page_id").toString());
						startActivity(intent);
					} else {
						if (requestCheck(retcode)) {

						} else if (requestLogOut(retcode)) {
							logout();
						} else {
							showMsg(getString(R.string.error_tip));
						}
					}
				} catch (JSONException e) {
					showMsgForServer();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back and add header buttons are registered with this listener, in onCreate.
		switch (v.getId()) {
		case R.id.v0_head_back:
			finish();
			break;
		case R.id.v0_head_right_img:
			// The add button asks for template "0" and opens the editor with that template's
			// config.
			getTemplateInfo("0");
			break;
		}
	}

	/**
	 * Posts getTemplateInfo with a TemplateInfoReq such as template_id "0". On retcode 0 it opens
	 * EditGatherActivity with a one-element list holding the flattened config object, and unlike
	 * getPageInfo it sends no page_id or page_music extras.
	 */
	private void getTemplateInfo(String tempid) {
		if (!netCheck())
			return;
		showLoading();
		HashMap<String, String> inputMap = new HashMap<String, String>();
		inputMap.put("method", "design/template/getTemplateInfo");
		inputMap.put("token", getToken());
		inputMap.put("reqdata", gson.toJson(new TemplateInfoReq(tempid)));
		Net.post(new RequestParams(inputMap), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dismiss();
				showMsgForServer();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				dismiss();
				String res = Utils.byteToString(data);
				try {
					JSONObject obj = new JSONObject(res);
					String retcode = obj.get("retcode").toString();
					if (retcode.equals("0")) {
						JSONObject objConfig = obj.getJSONObject("config");
						ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
						temps.add(Utils.JsonToMap(objConfig));

						Intent intent = new Intent(GathersActivity.this,
								EditGatherActivity.class);
						intent.putExtra("TemplateConfigs", temps);
						startActivity(intent);
					} else {
						if (requestCheck(retcode)) {

						} else if (requestLogOut(retcode)) {
							logout();
						} else {
							showMsg(getString(R.string.error_tip));
						}
					}
				} catch (JSONException e) {
					showMsgForServer();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Request body for getTemplateInfo. Gson takes the JSON key from the field name.
	 */
	class TemplateInfoReq {
		String template_id;

		public TemplateInfoReq(String id) {
			template_id = id;
		}
	}

	/**
	 * Request body for myPageList. Both numbers are sent as strings: count 20 and page 3 become
	 * "20" and "3".
	 */
	class PageListReq {
		public String count;
		public String page;

		public PageListReq(int count, int page) {
			this.count = count + "";
			this.page = page + "";
		}
	}

	// 17: confirm delete, 18: edit page, 19: open page, 20: share page, 21: stop refreshing
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// obj carries the page id and arg1 the row position. Both are copied into finals so
			// the confirm button can use them later.
			case 17:
				final String page_id = msg.obj.toString();
				final int pos = msg.arg1;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GathersActivity.this);
				// With setCancelable(false) the back key does not close the dialog; only Confirm
				// or Cancel does.
				builder.setMessage(getString(R.string.v0_gather_delete_tip_3))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										deleteByInfo(page_id, pos);
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								});
				final AlertDialog alert = builder.create();
				alert.show();
				break;
			// Uses the same obj/arg1 layout as 17. It fetches the page and opens the editor.
			case 18:
				getPageInfo(msg.obj.toString(), msg.arg1);
				break;
			// Opens the page view through an implicit action intent. It passes fields from the
			// message bundle plus the current user's show name, getAuerbachCompany and
			// getAuerbachTel.
			case 19:
				Bundle b = msg.getData();
				Intent intent = new Intent(
						"com.calrirex.task.subactivity");
				intent.putExtra("page_id", b.getString("page_id"));
				intent.putExtra("txtTxt", b.getString("page_title"));
				intent.putExtra("bgImgUrl", b.getString("bgImgUrl"));
				intent.putExtra("nickname", getUserInfo().getShowname());
				intent.putExtra("company", getUserInfo().getAuerbachCompany());
				intent.putExtra("mobile", getUserInfo().getAuerbachTel());
				startActivity(intent);
				break;
			// The share text is the designer label with the show name, plus a second line with the
			// company label only when the company is not empty. The view address ends with the
			// bundle's page id.
			case 20:
				Bundle bun = msg.getData();
				String url = "https://www.app-host.example/index.php?method=design/dpage/view&page_id="
						+ bun.getString("page_id");
				getUserInfo().getNickname();
				String picUrl = bun.getString("bgImgUrl");
				String title = bun.getString("page_title");
				String company = getUserInfo().getAuerbachCompany();
				showShare(
						picUrl,
						title,
						"设计师:"
								+ getUserInfo().getShowname()
								+ "\n"
								+ (TextUtils.isEmpty(company) ? "" : "装修公司:"
										+ company), url);
				break;
			// Posted by loadLocalData to end the pull animation when no network request runs.
			case 21:
				mList.onRefreshComplete();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}

/*
 * Shows a paged list of design pages from the server, ten per page, and uses a local database copy
 * when the network check fails. The initial load and swipe refresh go through resetPage, which
 * sets page back to 1, while the list's load-more increments page first. postRequest then fetches
 * that page: a page-1 result replaces both the list and the cached table, and later pages append
 * to them. A load-more that fails, returns a non-zero retcode or runs offline takes the page
 * number back. Row events arrive through handler as message codes with the row index in arg1. An
 * add icon, shown only to actor 4, fetches a template config and opens the editor.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.adapter.DesignListAdapter;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Net;
import com.calrirex.bean.PagesListItem;
import com.calrirex.util.Utils;
import com.calrirex.view.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for swipe refresh, clicks, touches, item clicks and XListView paging;
 * onItemClick and onRefreshPage do nothing.
 */
public class TabDesign extends AppFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * page is 1-based and is sent as the request's page. size is sent as count and also decides
     * when the last page has been reached.
     */
    int page = 1, size = 10;
    private XListView mList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTitle;
    DesignListAdapter adapter;
    /**
     * Shared by the adapter and handler. handler reads entries by the index in msg.arg1, so that
     * index must fall inside dls when the message is handled.
     */
    ArrayList<PagesListItem> dls;
    RelativeLayout rlHead;
    ImageView ivAdd;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.tab_home_design, container, false);
        init(v);
        return v;
    }

    private void init(final View v) {
        rlHead = (RelativeLayout) v.findViewById(R.id.head);
        ivAdd = (ImageView) v.findViewById(R.id.iv_add);
        int actor = getUserInfo().getActor();
        // Only actor 4 gets the add icon resized to 20dp with 5dp margins and made visible. For
        // other actors it keeps the visibility from the layout, though its click listener is set
        // either way.
        if (actor == 4) {
            ivAdd.setVisibility(View.VISIBLE);
            ivAdd.setBackgroundResource(R.drawable.zj_desired);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivAdd.getLayoutParams();
            int px = Utils.dpToPx(getResources(), 20);
            params.height = px;
            params.width = px;
            px = Utils.dpToPx(getResources(), 5);
            params.setMargins(px, px, px, px);
            ivAdd.setLayoutParams(params);
        }
        ivAdd.setOnClickListener(this);

        mList = (XListView) v.findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        mTitle = (TextView) v.findViewById(R.id.title);
        mList.setOnItemClickListener(this);

        // Pull-to-refresh comes from SwipeRefreshLayout, so only XListView's load-more is enabled.
        mList.setPullRefreshEnable(false);
        mList.setPullLoadEnable(true);
        mList.setXListViewListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.tab_Design));
        dls = new ArrayList<PagesListItem>();
        adapter = new DesignListAdapter(getActivity(), dls, handler);
        mList.setAdapter(adapter);
        // onTouch always returns false, so the list still receives every touch and scrolls
        // normally while the header is shown or hidden.
        mList.setOnTouchListener(this);
        resetPage();
    }

    public void resetPage() {
        reset();
        post();
    }

    /**
     * Stopping load-more here ends any footer loading state left from an earlier load-more before
     * page 1 is fetched again.
     */
    private void reset() {
        page = 1;
        mList.stopLoadMore();
    }

    private void post() {
        postRequest();
    }

    @Override
    public void onRefreshPage() {

    }

    @Override
    public void onRefresh() {
        resetPage();
    }

    /**
     * The page count goes up before the request is sent, and it is taken back if the request
     * fails or loads nothing.
     */
    @Override
    public void onLoadMore() {
        page++;//对应页面
        post();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Message what 1 opens the page viewer through the implicit action string, but only when
     * netCheck() passes; it carries the page's id, title, thumbnail, nickname, company and mobile.
     * Message what 2 opens DesignerHomeActivity for the row's uid. Any other what value is
     * ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (netCheck()) {
                        // The system resolves the action string, so an activity declaring this
                        // action must exist or startActivity throws.
                        Intent intentOne = new Intent("com.calrirex.task.subactivity");
                        intentOne.putExtra("page_id", dls.get(msg.arg1).getPage_id());
                        intentOne.putExtra("txtTxt", dls.get(msg.arg1).getPage_title());
                        intentOne.putExtra("bgImgUrl", dls.get(msg.arg1).getPage_thumb());
                        intentOne.putExtra("nickname", dls.get(msg.arg1).getNickname());
                        intentOne.putExtra("company", dls.get(msg.arg1).getCompany());
                        intentOne.putExtra("mobile", dls.get(msg.arg1).getMobile());

                        startActivity(intentOne);
                    }
                    break;
                case 2:
                    Intent intent = new Intent(getActivity(), DesignerHomeActivity.class);
                    String uid = dls.get(msg.arg1).getUid();
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * -1 marks that no move has been seen yet in the current gesture; it is set on the first
     * ACTION_MOVE and reset on ACTION_UP.
     */
    float mDownPos = -1;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:


                break;
            case MotionEvent.ACTION_UP:
                mDownPos = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownPos == -1) {// 首次移动时记下起始位置
                    mDownPos = motionEvent.getRawY();
                }
                System.out.println("getRawY:" + motionEvent.getRawY() + " mDownPos:" + mDownPos);
                if (motionEvent.getRawY() - mDownPos < 0) {// 上滑的话，就隐藏掉
                    System.out.println("move 1");
                    rlHead.setVisibility(View.GONE);
                    break;
                } else if (motionEvent.getRawY() - mDownPos > 100) {// 下滑的话，就显示出来
                    System.out.println("move 2");
                    rlHead.setVisibility(View.VISIBLE);
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add:
                // Requests template "0" and, on success, opens the editor with its config.
                getTemplateInfo("0");
                break;
        }
    }

    /**
     * The offline cache only replaces the list on page 1. On later pages nothing is reloaded, so a
     * load-more without network is taken back and its footer stopped.
     */
    public void loadLocalData() {
        if (page == 1) {
            try {
                dls.clear();
                dls.addAll(db.getDesignList());
            } catch (Exception e) {
                System.out.println("error:" + e.getLocalizedMessage());
            }
            adapter.notifyDataSetChanged();
            mList.loadOver();
            mList.stopLoadMore();
        } else {
            page--;
            mList.stopLoadMore();
        }
    }

    /**
     * Without network, the refresh spinner is stopped and the cache path handles the page.
     * Otherwise page and size are posted, and every reply stops the spinner.
     */
    private void postRequest() {
        if (!netCheck()) {
            mSwipeRefreshLayout.setRefreshing(false);
            loadLocalData();
        } else {
            HashMap<String, String> inputMap = new HashMap<String, String>();
            inputMap.put("method", "design/template/allPageList");
            // Serialises as count and page strings; for example, page 2 gives
            // {"count":"10","page":"2"}.
            inputMap.put("reqdata", gson.toJson(new PageListReq(size, page)));
            Net.post(new RequestParams(inputMap), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A failed page 1 leaves page at 1 and keeps the current rows. A failed later
                    // page is taken back, so the next load-more asks for it again.
                    if (page > 1) {
                        page--;
                        mList.stopLoadMore();
                    }
                    showMsgForServer();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    String res = Utils.byteToString(responseBody);
                    try {
                        JSONObject objResult = new JSONObject(res);
                        String retcode = objResult.get("retcode").toString();
                        if (retcode.equals("0")) {
                            JSONArray jarrs = objResult.getJSONArray("pagesList");
                            // Page 1 clears both the in-memory list and the cached table before
                            // adding, so afterwards both hold the rows loaded since the last
                            // page-1 load. For example, page 1 with 10 rows and then page 2 with 4
                            // rows leaves 14 rows in each.
                            if (page == 1) {
                                dls.clear();
                                try {
                                    db.clearTable(PagesListItem.class);
                                } catch (Exception e) {
                                    System.out.println("error:" + e.getLocalizedMessage());
                                }
                            }
                            for (int i = 0; i < jarrs.length(); i++) {
                                PagesListItem dl = new PagesListItem();
                                // get() throws JSONException for a missing key, which is caught at
                                // the end and reported through showMsgForServer().
                                dl.setPage_id(jarrs.getJSONObject(i).get("page_id").toString());
                                dl.setUid(jarrs.getJSONObject(i).get("uid").toString());
                                dl.setPage_title(jarrs.getJSONObject(i).get("page_title").toString());
                                dl.setPage_thumb(jarrs.getJSONObject(i).get("page_thumb").toString());
                                dl.setPage_description(jarrs.getJSONObject(i).get("page_description").toString());
                                dl.setAdd_time(jarrs.getJSONObject(i).get("add_time").toString());		
                                dl.setNickname(jarrs.getJSONObject(i).get("nickname").toString());
                                dl.setAvatar(jarrs.getJSONObject(i).get("avatar").toString());
                                dl.setPage_house_mode(jarrs.getJSONObject(i).get("page_house_mode").toString());
                                dl.setPage_house_area(jarrs.getJSONObject(i).get("page_house_area").toString());
                                dl.setCompany(jarrs.getJSONObject(i).get("company").toString());
                                dl.setMobile(jarrs.getJSONObject(i).get("mobile").toString());
                                dl.setLike_count(jarrs.getJSONObject(i).get("like_count").toString());
                                dl.setView_count(jarrs.getJSONObject(i).get("view_count").toString());
                                dls.add(dl);
                                // A cache write failure is only logged; the row is still shown.
                                try {
                                    db.update_DesignList(dl);
                                } catch (Exception e) {
                                    System.out.println("error:" + e.getLocalizedMessage());
                                }
                            }
                            // A short page marks the end, but a page of exactly size rows does
                            // not. The next load-more then asks for another page, and if that page
                            // comes back empty it marks the end.
                            if (jarrs.length() < size) {
                                mList.loadOver();
                                mList.stopLoadMore();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A non-zero retcode takes a later page back, just as a network
                            // failure does.
                            if (page > 1) {
                                page--;
                                mList.stopLoadMore();
                            }
                            // Codes that pass requestCheck show nothing here, unlike
                            // TabCalculator, which shows the server message for them.
                            if (requestCheck(retcode)) {

                            } else if (requestLogOut(retcode)) {
                                logout();
                            } else {
                                showMsg(getString(R.string.method_Error));
                            }
                        }

                    } catch (JSONException e) {
                        showMsgForServer();
                    }
                }
            });
        }
    }

    class PageListReq {
        public String count;
        public String page;

        public PageListReq(int count, int page) {
            this.count = "" + count;
            this.page = "" + page;
        }
    }

    /**
     * When netCheck() fails, nothing happens and no loading dialog appears. Otherwise the token is
     * sent with the template id, and the loading dialog is dismissed first on both success and
     * failure.
     */
    private void getTemplateInfo(final String tempid) {
        if (netCheck()) {
            showLoading();
            HashMap<String, String> inputMap = new HashMap<String, String>();
            inputMap.put("method", "design/template/getTemplateInfo");
            inputMap.put("token", getToken());
            inputMap.put("reqdata", gson.toJson(new TemplateInfoReq(tempid)));
            Net.post(new RequestParams(inputMap), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dismiss();
                    showMsgForServer();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    dismiss();
                    String res = Utils.byteToString(responseBody);
                    try {
                        JSONObject obj = new JSONObject(res);
                        String retcode = obj.get("retcode").toString();
                        if (retcode.equals("0")) {
                            JSONObject objConfig = obj.getJSONObject("config");
                            ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
                            // The config object becomes a single map inside an ArrayList, which is
                            // Serializable and so can go into the intent as the TemplateConfigs
                            // extra.
                            temps.add(Utils.JsonToMap(objConfig));
                            Intent intent = new Intent(getActivity(), EditGatherActivity.class);
                            intent.putExtra("TemplateConfigs", temps);
                            startActivity(intent);
                        } else {
                            if (requestCheck(retcode)) {

                            } else if (requestLogOut(retcode)) {
                                logout();
                            } else {
                                showMsg(getString(R.string.method_Error));
                            }
                        }

                    } catch (JSONException e) {
                        showMsgForServer();
                    }
                }
            });
        }
    }

    /**
     * Serialised by gson as {"template_id": id}; the add icon sends {"template_id":"0"}.
     */
    class TemplateInfoReq {

        String template_id;


        public TemplateInfoReq(String id) {
            this.template_id = id;

        }
    }
}

/*
 * Lists assistants fetched from decorate/assistant/assistant and opens
 * ApplyMeasureRoomActiActivity for the one the user picks. onCreate builds the adapter over
 * assistantBeanArrayList with the shared handler and calls resetPage; a swipe refresh repeats
 * reset plus post. The adapter reports a pick by sending a message to handler, whose handleMessage
 * starts the form for a result. A RESULT_OK from that form closes this list as well.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.AssistantListAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.bean.AssistantBean;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.calrirex.view.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class AssistantListActiActivity extends AppActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private ImageView mBack;
    private TextView mTitle, mRightText;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private XListView mList;
    AssistantListAdapter adapter;
    /**
     * Backing list shared with the adapter. post replaces its contents in place and then calls
     * notifyDataSetChanged, so the adapter must keep this same instance.
     */
    ArrayList<AssistantBean> assistantBeanArrayList;
    private int page = 0;

    /**
     * Handles pick messages by reading msg.arg1 as a position in assistantBeanArrayList. That
     * assistant's id goes into the "assistid" extra, so the form sends an assistant application.
     * The postDelayed runnables queued on this handler run as message callbacks and do not reach
     * handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(AssistantListActiActivity.this, ApplyMeasureRoomActiActivity.class);
            intent.putExtra("assistid", assistantBeanArrayList.get(msg.arg1).getAssistant_id());

            startActivityForResult(intent,17);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_assistant_list_acti_layout);
        mBack = (ImageView) findViewById(R.id.top_lift_arrow);
        mTitle = (TextView) findViewById(R.id.top_title);
        mRightText = (TextView) findViewById(R.id.top_right_text);
        mBack.setOnClickListener(this);
        mBack.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);

        mList = (XListView) findViewById(R.id.fragment_home_news_recommend_lv);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_home_news_swipe);

        mList.setOnItemClickListener(this);
        // Pull-to-refresh is left to the SwipeRefreshLayout, so the list's own pull refresh is
        // turned off.
        mList.setPullRefreshEnable(false);
        mList.setPullLoadEnable(true);
        mList.setXListViewListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mTitle.setText(R.string.string086);
        assistantBeanArrayList = new ArrayList<AssistantBean>();
        adapter = new AssistantListAdapter(this, assistantBeanArrayList, handler);
        mList.setAdapter(adapter);
        resetPage();
    }

    /**
     * Any RESULT_OK closes the list, whatever the request code. The form returns that result only
     * after a successful submission has been confirmed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            AssistantListActiActivity.this.finish();
        }
    }

    public void resetPage() {
        reset();
        post();
    }

    private void post() {
        if (netCheck()) {
            showLoading();
            // Fetches the whole assistant list in one request with an empty body; the page counter
            // is not sent.
            Net.post("https://www.app-host.example/index.php", setParam2("decorate/assistant/assistant", getToken(), ""), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On both paths the refresh spinner stops after a 500 ms delay, while the
                    // loading dialog is dismissed at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 500);

                    dismiss();
                    showMsgForServer();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("login=>" + Utils.byteToString(responseBody));

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 500);
                    dismiss();
                    try {
                        Response obj = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<Response>() {
                        }.getType());
                        // On success the list is cleared before it is refilled, so repeated
                        // refreshes never duplicate entries.
                        if (obj.getRetcode().equals("0")) {
                            assistantBeanArrayList.clear();
                            assistantBeanArrayList.addAll(obj.getAssistant());
                            adapter.notifyDataSetChanged();
                        } else if (requestCheck(obj.getRetcode())) {
                            showMsg(obj.getMsg());
                        } else if (requestLogOut(obj.getRetcode())) {
                            logout();
                        }
                    } catch (Exception e) {
                        showMsgForServer();
                    }
                }
            });
        }
    }

    /**
     * Clears the adapter before a reload and stops any load-more footer state.
     */
    private void reset() {
        page = 0;
        if (null != adapter)
            adapter.clear();
        mList.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_lift_arrow:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        reset();
        post();
    }

    @Override
    public void onRefreshPage() {
        System.out.println("onRe");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}

/*
 * Lists the user's notifications and routes taps to the diary, question or profile each one refers
 * to. Requests are batched: each MultiBean carries an endpoint, a Bean, a timestamp and an id. The
 * server answers with a list of Response objects whose ids tell the handler which entry each reply
 * belongs to. The adapter sends Message objects to the handler field when a join request is
 * accepted or ignored. setRequest turns each message into an action request plus a read-mark
 * request, and postMsgDeal updates the row once the action succeeds.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.R;

import com.google.gson.reflect.TypeToken;
import com.calrirex.adapter.MessageAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.MessageBean;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class MessageActivity extends AppActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mBack;
    private TextView mTitle;
    private ListView mList;

    private MessageAdapter mAdapter;

    private Intent intent;
    private Page mPage;

    /**
     * Seconds since the epoch, shared by both entries of one action batch so they carry the same
     * time.
     */
    private String ctime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        init();
    }

    private void init() {
        mBack = (ImageView) findViewById(R.id.imgBack);
        mTitle = (TextView) findViewById(R.id.tvTitle);
        mList = (ListView) findViewById(R.id.list);

        mBack.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.message_center);

        mBack.setOnClickListener(this);
        mList.setOnItemClickListener(this);

        mPage = (Page) getIntent().getSerializableExtra("page");

        // handler is a field initializer, so it already exists when init runs from onCreate; the
        // adapter uses it to report button presses.
        mAdapter = new MessageAdapter(this, handler);
        mList.setAdapter(mAdapter);

        // Type 0 is the only case setDataRequest handles, loading the message list.
        setDataRequest(0, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack :
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("page", mPage);
                // Result code 0 and the page extra go back to the caller before the activity
                // closes.
                setResult(0, intent);
                finish();
                break;

            default :
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Messages are dispatched on their type string; unknown types do nothing.
        MessageBean bean = mAdapter.getData().get(position);

        switch (bean.getType()) {
            case "follow" :
                // For follows, typeId is passed as the id of the personal page to open, with
                // MESSAGE as the page to come back to.
                toPersonalHomePage(MessageActivity.class, Page.MESSAGE, mAdapter.getItem(position).getTypeId());
                break;

            case "comment" :
            case "like" :
                // A pid of 0 marks a diary that no longer exists, so a deleted-diary notice is
                // shown instead of opening it.
                if (bean.getPid() != 0) {
                    toDiaryDetails(bean.getPid());
                } else {
                    showMsg(getString(R.string.del_diary));
                }
                break;

            case "answer" :
                // Answers point to a question through typeId; 0 means it was deleted.
                if (bean.getTypeId() != 0) {
                    toQuestionDetails(bean);
                } else {
                    showMsg(getString(R.string.del_question));
                }
                break;

            case "collect" :
                // Collects carry the diary id in typeId, not in pid.
                if (bean.getTypeId() != 0) {
                    toDiaryDetails(bean.getTypeId());
                } else {
                    showMsg(getString(R.string.del_diary));
                }
                break;

            default :
                break;
        }
    }

    /**
     * 查看问题详情
     */
    private void toQuestionDetails(MessageBean bean) {
        Intent intent = new Intent(this, QuestionDetailsActivity.class);
        intent.putExtra("clazz", MessageActivity.class);
        intent.putExtra("page", Page.MESSAGE);
        intent.putExtra("id", bean.getTypeId());
        startActivityForResult(intent, 200);
    }

    /**
     * 查看日记详情
     */
    private void toDiaryDetails(int pid) {
        intent = new Intent(this, DiaryDetailsActivity.class);
        intent.putExtra("clazz", MessageActivity.class);
        intent.putExtra("page", Page.MESSAGE);
        intent.putExtra("id", pid);
        startActivityForResult(intent, 200);
    }

    /**
     * Builds a one-entry batch for the initial load; the 1 passed to MultiBean comes back as the
     * Response id that postMsg matches to fill the adapter.
     */
    private void setDataRequest(int type, MessageBean msg) {
        ArrayList<MultiBean> multiBeans = new ArrayList<>();

        MultiBean<?> multiBean = null;

        switch (type) {
            case 0 :
                multiBean = new MultiBean<Bean>("user/message/messageList", new Bean(), getCTime(), 1);
                break;
        }

        multiBeans.add(multiBean);

        postMsg(multiBeans);
    }

    /**
     * 设置网络请求
     */
    private void setRequest(Message msg) {
        // arg1 is the row index the adapter reported, and what selects the action: 0 accepts the
        // join request using the row's typeId, and 1 ignores it by deleting the pending member's
        // mid.
        MessageBean member = mAdapter.getItem(msg.arg1);

        // Integer division drops the milliseconds; for example 1234567 ms gives "1234".
        ctime = Long.toString(System.currentTimeMillis() / 1000);

        ArrayList<MultiBean> multiBeans = new ArrayList<>();

        MultiBean<?> multiBean = null;

        switch (msg.what) {
            case 0 : // 同意加入
                Bean bean = new Bean(member.getTypeId(), Action.USER_MSG_AGREE);
                multiBean = new MultiBean<Bean>("decorate/member/agree", bean, ctime, 1);
                break;

            case 1 : // 忽略
                bean = new Bean(member.getMember().getMid(), Action.MEMBER_DEL);
                multiBean = new MultiBean<Bean>("decorate/member/delMember", bean, ctime, 1);
                break;
        }

        // Any other what value leaves multiBean null and sends nothing. A valid action is paired
        // with a read mark for the message, tagged id 2, so its reply can be told apart from the
        // action's reply (id 1).
        if (multiBean != null) {
            multiBeans.add(multiBean);

            Bean bean = new Bean(member.getMsgid(), Action.USER_MSG_READ);
            MultiBean<?> newMultiBean = new MultiBean<Bean>("user/message/read", bean, ctime, 2);
            multiBeans.add(newMultiBean);

            // index is kept so the reply handler updates the same row.
            postMsgDeal(multiBeans, msg.arg1);
        }
    }

    @SuppressWarnings("deprecation")
    public void postMsg(ArrayList<MultiBean> multiBeans) {
        if (netCheck()) {
            showLoading();

            // One HTTP call posts the whole batch as JSON; the reply must parse as a JSON array,
            // or the catch shows the server error message.
            Net.post(setParam("", getToken(), gson.toJson(multiBeans)), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    try {
                        ArrayList<Response> objs = gson.fromJson(Utils.byteToString(bytes),
                                                                 new TypeToken<ArrayList<Response>>() {
                                                                 }.getType());

                        // Each reply is checked on its own, so several errors in one batch can
                        // each show a message.
                        for (Response obj : objs) {
                            if (obj.getRetcode().equals("0")) {
                                switch (obj.getId()) {
                                    case 1 : // 用户消息列表请求
                                        // Only replies with id 1 update the list, replacing the
                                        // adapter's data with the returned messages.
                                        mAdapter.setData(obj.getMessageList());
                                        break;
                                }
                            } else if (requestCheck(obj.getRetcode())) {
                                showMsg(obj.getMsg());
                            } else if (requestLogOut(obj.getRetcode())) {
                                logout();
                            } else {
                                showMsg(getString(R.string.exception_to_data));
                            }
                        }
                    } catch (Exception e) {
                        showMsgForServer();
                    }

                    dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable throwable) {
                    dismiss();

                    showMsgForServer();
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private void postMsgDeal(ArrayList<MultiBean> multiBeans, final int index) {
        if (netCheck()) {
            showLoading();

            Net.post(setParam("0", getToken(), gson.toJson(multiBeans)), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    try {
                        ArrayList<Response> objs = gson.fromJson(Utils.byteToString(bytes),
                                                                 new TypeToken<ArrayList<Response>>() {
                                                                 }.getType());

                        for (Response obj : objs) {
                            if (obj.getRetcode().equals("0")) {
                                switch (obj.getId()) {
                                    case 1 : // 成员申请已处理
                                        // Only the action reply (id 1) changes the row: its member
                                        // is cleared and the list is redrawn. The read-mark reply
                                        // (id 2) needs no UI change.
                                        mAdapter.getItem(index).setMember(null);

                                        mAdapter.notifyDataSetChanged();
                                        break;
                                }
                            } else if (requestCheck(obj.getRetcode())) {
                                showMsg(obj.getMsg());
                            } else if (requestLogOut(obj.getRetcode())) {
                                logout();
                                // After a logout the remaining replies in the batch are skipped.
                                break;
                            } else {
                                showMsg(getString(R.string.exception_to_data));
                            }
                        }
                    } catch (Exception e) {
                        showMsgForServer();
                    }

                    dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable throwable) {
                    dismiss();

                    showMsgForServer();
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. Each message it receives becomes one action request through setRequest.
     */
    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            System.out.println("user/message/read");

                            setRequest(msg);
                        }
                    };
}

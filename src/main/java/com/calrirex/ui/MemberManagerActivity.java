/*
 * Shows a group's members in two swipeable lists and keeps them in step with the server. onCreate
 * builds both lists and reads the page and diary extras. It then fetches the member list once and
 * splits it by group id into a home list and a work list. Swiping a row asks for confirmation and
 * posts a delete. The header add links and taps on work-list rows open SearchMemberActivity with
 * different extras and request codes. Each request skips when netCheck fails, shows loading,
 * parses a Response, branches on its retcode, then dismisses loading.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.R;

import com.google.gson.reflect.TypeToken;
import com.calrirex.adapter.MemberManagerAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Member;
import com.calrirex.bean.Response;
import com.calrirex.db.Diary;
import com.calrirex.util.Utils;
import com.calrirex.view.EnhancedListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class MemberManagerActivity extends AppActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        GroupFragment.OnGroupItemClickListener {
    private ImageView mBack;
    private TextView mTitle;
    private EnhancedListView mListHome;
    private EnhancedListView mListWork;
    private MemberManagerAdapter mAdapterHome;
    private MemberManagerAdapter mAdapterWork;
    private View viewHome;
    private View viewWork;

    private Intent intent;

    /**
     * Page passed in by the caller; it is handed on to MainActivity when the back button is
     * pressed.
     */
    private Page mPage;
    private Diary diary;
    /**
     * Copied from the diary extra; groupId drives the permission checks on both header add
     * buttons.
     */
    private int pid;
    private int groupId;
    /**
     * Filled with the tapped work member's tuid before the group picker opens.
     */
    private int uid;
    /**
     * Group chosen in the picker, forwarded to SearchMemberActivity together with name.
     */
    private int group_id;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manager);

        init();
    }

    private void init() {
        mBack = (ImageView) findViewById(R.id.imgBack);
        mTitle = (TextView) findViewById(R.id.tvTitle);
        mListHome = (EnhancedListView) findViewById(R.id.list);
        mListWork = (EnhancedListView) findViewById(R.id.listB);

        mBack.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.member_manager);

        mBack.setOnClickListener(this);

        initIntentData();

        initHomeList();
        initWorkList();

        postMemberList();
    }

    /**
     * Must run before the lists are set up, because the header click handlers and postMemberList
     * read diary and groupId; a missing diary extra makes getPid throw a NullPointerException.
     */
    private void initIntentData() {
        intent = getIntent();
        mPage = (Page) intent.getSerializableExtra("page");
        diary = (Diary) intent.getSerializableExtra("diary");

        pid = diary.getPid();
        groupId = diary.getGroupId();
    }

    private void initHomeList() {
        mAdapterHome = new MemberManagerAdapter(this);

        viewHome = View.inflate(this, R.layout.listview_header_member_manager, null);
        ((TextView) viewHome.findViewById(R.id.tvHead)).setText(R.string.tribe_member_home);
        viewHome.findViewById(R.id.tvAdd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search screen opens only when permissionLevel2 returns false. Mode id 0
                // marks the home-list add, and request code 200 tells this launch apart from the
                // work-list path, which uses 201.
                if (!permissionLevel2(groupId)) {
                    intent = new Intent(MemberManagerActivity.this, SearchMemberActivity.class);
                    intent.putExtra("id", 0);
                    intent.putExtra("diary", diary);
                    startActivityForResult(intent, 200);
                }
            }
        });
        // The header is added as non-selectable and sits at ListView position 0, so the first
        // member appears at position 1.
        mListHome.addHeaderView(viewHome, null, false);
        mListHome.setAdapter(mAdapterHome);

        initSwipe(mListHome, mAdapterHome);
    }

    private void initWorkList() {
        mAdapterWork = new MemberManagerAdapter(this);

        viewWork = View.inflate(this, R.layout.listview_header_member_manager, null);
        ((TextView) viewWork.findViewById(R.id.tvHead)).setText(R.string.tribe_member_work);
        viewWork.findViewById(R.id.tvAdd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stricter permissionLevel3 check gates the group picker, whose choice comes
                // back through onItemClick(int, String).
                if (!permissionLevel3(groupId)) {
                    showGroup();
                }
            }
        });
        mListWork.addHeaderView(viewWork, null, false);
        mListWork.setAdapter(mAdapterWork);
        mListWork.setOnItemClickListener(this);

        initSwipe(mListWork, mAdapterWork);
    }

    /**
     * Both lists use this so swipe-to-delete behaves the same; each callback captures its own
     * adapter, so a delete acts on the list the row was swiped from.
     */
    private void initSwipe(EnhancedListView list, final MemberManagerAdapter adapter) {
        list.setDismissCallback(new EnhancedListView.OnDismissCallback() {

            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                // Group id of the swiped row, which shadows the diary-level field of the same
                // name.
                int groupId = adapter.getItem(position).getGroupId();

                // Rows with group id 1 get no dialog at all; every other row asks for confirmation
                // first.
                if (groupId != 1) {
                    new AlertDialog.Builder(MemberManagerActivity.this).setTitle(R.string.setting)
                                                                       .setMessage(R.string.sure_del)
                                                                       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                           public void onClick(DialogInterface dialog, int which) {
                                                                               // Position is captured now; the row leaves the
                                                                               // adapter only after the server answers with retcode
                                                                               // "0".
                                                                               postMemberDel(position, adapter);

                                                                               // This runs as soon as the request is queued, before
                                                                               // its response, since Net.post takes an asynchronous
                                                                               // handler.
                                                                               dismiss();
                                                                           }
                                                                       })
                                                                       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                                           public void onClick(DialogInterface dialog, int which) {
                                                                               // Cancelling redraws the list so the swiped row
                                                                               // shows again with nothing removed.
                                                                               adapter.notifyDataSetChanged();
                                                                           }
                                                                       }).show();
                }

                // Returning null offers no undo step after the swipe.
                return null;
            }
        });

        list.setSwipingLayout(R.id.swiping_layout);
        list.enableSwipeToDismiss();
        list.setSwipeDirection(EnhancedListView.SwipeDirection.END);
    }

    @SuppressWarnings("deprecation")
    public void postMemberList() {
        if (netCheck()) {
            showLoading();

            // The request carries the diary's pid and the MEMBER_LIST action, serialized by gson
            // and wrapped by setParam with the time and token.
            Net.post(setParam("show/decorate/getMemberList", getCTime(), getToken(), gson.toJson(new Bean(diary.getPid(),
                                                                                                        Action.MEMBER_LIST))),
                     new AsyncHttpResponseHandler() {

                         @Override
                         public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                             try {
                                 Response obj = gson.fromJson(Utils.byteToString(bytes), new TypeToken<Response>() {
                                 }.getType());

                                 // Retcode "0" is success. Otherwise requestCheck shows the
                                 // server's message, requestLogOut signs the user out, and any
                                 // other code gets a generic data error.
                                 if (obj.getRetcode().equals("0")) {
                                     ArrayList<Member> members = obj.getMemberList();

                                     for (Member member : members) {
                                         // Group ids below 3 go to the home list and the rest go
                                         // to the work list; for example ids 1 and 2 land in home,
                                         // 3 and 5 in work.
                                         if (member.getGroupId() < 3) {
                                             mAdapterHome.add(member);
                                         } else {
                                             mAdapterWork.add(member);
                                         }
                                     }
                                 } else if (requestCheck(obj.getRetcode())) {
                                     showMsg(obj.getMsg());
                                 } else if (requestLogOut(obj.getRetcode())) {
                                     logout();
                                 } else {
                                     showMsg(getString(R.string.exception_to_data));
                                 }
                             } catch (Exception e) {
                                 // Any parse failure, or a null field in the reply such as a
                                 // missing retcode or member list, ends up here.
                                 showMsgForServer();
                             }

                             // Loading is dismissed on every path through onSuccess, after both
                             // the success and the error branches.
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
     * Sends the mid of the member at position with MEMBER_DEL. Removal later uses the index rather
     * than the member, so position and adapter must still point to the same row when the reply
     * arrives.
     */
    @SuppressWarnings("deprecation")
    public void postMemberDel(final int position, final MemberManagerAdapter adapter) {
        if (netCheck()) {
            showLoading();

            Net.post(setParam("decorate/member/delMember", getCTime(), getToken(),
                              gson.toJson(new Bean(adapter.getItem(position).getMid(), Action.MEMBER_DEL))),
                     new AsyncHttpResponseHandler() {

                         @Override
                         public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                             try {
                                 Response obj = gson.fromJson(Utils.byteToString(bytes), new TypeToken<Response>() {
                                 }.getType());

                                 if (obj.getRetcode().equals("0")) {
                                     adapter.remove(position);

                                     showMsg(getString(R.string.del_char_from_group_success));
                                 } else if (requestCheck(obj.getRetcode())) {
                                     showMsg(obj.getMsg());
                                 } else if (requestLogOut(obj.getRetcode())) {
                                     logout();
                                 } else {
                                     showMsg(getString(R.string.exception_to_data));
                                 }
                             } catch (Exception e) {
                                 showMsgForServer();
                             }

                             // Called on every outcome: it shows the shortened list, or puts a
                             // swiped row back after a failed delete.
                             adapter.notifyDataSetChanged();

                             dismiss();
                         }

                         @Override
                         public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                             dismiss();

                             showMsgForServer();
                         }
                     });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack :
                // CLEAR_TOP brings an existing MainActivity forward, dropping the activities above
                // it in the task, and the page extra is carried along.
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("page", mPage);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            default :
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so taps on it are ignored and other positions shift down by
        // one to index the work adapter; tapping position 3 reads item 2.
        if (position != 0) {
            uid = mAdapterWork.getItem(position - 1).getTuid();
            showGroup();
        }
    }

    @Override
    public void onItemClick(int id, String name) {
        // Callback from GroupFragment with the picked group. Mode id 1, groupId, name and the
        // diary go to SearchMemberActivity, and request code 201 marks the work-list path.
        group_id = id;
        this.name = name;

        intent = new Intent(this, SearchMemberActivity.class);
        intent.putExtra("id", 1);
        intent.putExtra("groupId", group_id);
        intent.putExtra("name", this.name);
        intent.putExtra("diary", diary);
        startActivityForResult(intent, 201);
    }
}

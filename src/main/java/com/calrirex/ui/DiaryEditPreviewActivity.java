/*
 * Shows a diary's image cards full-screen in a ViewPager and lets the user delete a card, change
 * its shooting date or edit its description. The diary arrives as an Intent extra, and the card
 * list comes from getImageCard for that diary; the same list backs every adapter built here. A
 * "more" popup leads to either a delete confirmation or a date picker, and both act on the pager's
 * current item. Deleting may move the diary cover to another card. Leaving by the back button, the
 * left icon or deleting the last card returns result code 99.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.sharesdk.onekeyshare.R;

import com.calrirex.adapter.DiaryEditPreviewAdapter;
import com.calrirex.adapter.MoreAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.db.Card;
import com.calrirex.db.Diary;
import com.calrirex.util.FileUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 预览修改界面
 */
public class DiaryEditPreviewActivity extends AppActivity implements DatePickerDialog.OnDateSetListener,
        View.OnClickListener, DescFragment.OnDataChangeListener {

    private ImageView mBack;
    private ImageView mMore;
    private DiaryEditPreviewAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * The one list shared by the adapter, the menu, deletion, date changes and description edits,
     * so its indexes must match pager positions.
     */
    private ArrayList<Card> cards;
    private AlertDialog dialog;
    private Diary diary;
    private int groupId;
    private int currentPosition;
    private MyDatePickerDialog datePickerDialog;
    private Intent intent;
    // 更多弹出菜单对象
    private PopupWindow pop;
    private ListView mMoreList;
    private MoreAdapter moreAdapter;
    private View more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_edit_preview);

        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.option_left);
        mMore = (ImageView) findViewById(R.id.option_right);
        mViewPager = (ViewPager) findViewById(R.id.activity_diary_edit_preview_viewpager);

        mBack.setVisibility(View.VISIBLE);
        mMore.setVisibility(View.VISIBLE);
        mMore.setBackgroundResource(R.drawable.btn_option_menu);

        mBack.setOnClickListener(this);
        mMore.setOnClickListener(this);

        intent = getIntent();
        // Page to open first; it defaults to 0 when the caller sends none.
        currentPosition = intent.getIntExtra("position", 0);
        // The diary extra must be present, because its group id is read on the next line.
        diary = (Diary) intent.getSerializableExtra("diary");
        groupId = diary.getGroupId();
        Calendar calendar = Calendar.getInstance();
        // Starts on today's date; Calendar months are 0-based, as DatePickerDialog expects.
        datePickerDialog = new MyDatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar
                .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setCanceledOnTouchOutside(false);
        try {
            // If this query throws, no adapter is set and the pager stays empty.
            cards = db.getImageCard(diary.getId());
            mAdapter = new DiaryEditPreviewAdapter(getSupportFragmentManager(), cards, groupId);
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(currentPosition, true);
        } catch (SQLException e) {
            e.printStackTrace();
            showMsg(getString(R.string.fail_query_card));
        }
        // Built after the dialog fields above, because the menu's click handler shows them.
        initMore();

    }

    private void initMore() {
        more = View.inflate(this, R.layout.activity_movement_more, null);
        mMoreList = (ListView) more.findViewById(R.id.activity_movement_more_list);
        moreAdapter = new MoreAdapter(this, getResources().getStringArray(R.array.card_edit));
        mMoreList.setAdapter(moreAdapter);
        mMoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cards with a nonzero iid are skipped when permissionLevel3 holds for the group,
                // and the popup then stays open.
                Card card = cards.get(mViewPager.getCurrentItem());
                if (card.getIid() != 0 && permissionLevel3(groupId)) {
                    return;
                }
                switch (position) {
                case 0:
                    // Item 0 of card_edit asks before deleting, and item 1 picks a date.
                    dialog.show();
                    break;
                case 1:
                    datePickerDialog.show();
                    break;

                default:
                    break;
                }
                pop.dismiss();
            }
        });
        initDialog();
    }

    private void initDialog() {
        // Created once and reused on every delete; any failure in dealDelImg is caught here and
        // shown as a message.
        dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.dialog_delete_card)).setPositiveButton(getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButtom) {
                                try {
                                    dealDelImg();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showMsg(getString(R.string.fail_del_card));
                                }
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButtom) {

                    }
                }).create();
    }

    /**
     * 删除该张图片
     * @throws Exception
     */
    private void dealDelImg() throws Exception {

        // Read the position before the adapter swap below, because setAdapter can reset the
        // current item.
        int position = mViewPager.getCurrentItem();
        Card card = cards.get(position);
        db.delCard(card);
        // The list is changed in place, and a new adapter is built so the pager drops the removed
        // page.
        cards.remove(position);
        // 刷新adapter
        mAdapter = new DiaryEditPreviewAdapter(getSupportFragmentManager(), cards, groupId);
        mViewPager.setAdapter(mAdapter);
        // 普通成员 不处理封面
        if (permissionLevel3(groupId)) {
            dealShow(position);
            return;
        }
        // 本地封面处理
        dealCover(card, position);
    }

    /**
     * 封面处理
     * 
     * @throws Exception
     */
    private void dealCover(Card card, int position) throws Exception {
        // 本地删除
        if (card.getIsCover() == 1) {// 如果是封面
            // Queried after delCard, so the deleted card is no longer among the results.
            ArrayList<Card> imgCards = db.getImageCard(diary.getId());
            if (imgCards.size() == 0) {
                // With no image left, the cover is cleared and its time reset to the app base
                // date.
                diary.setCoverpath(null);
                diary.setCoverCreateTime(AppApplication.getBaseDate());
                diary.setCoverBuild(3);
                db.update_diary_and_sync_state(diary);
            } else if (imgCards.size() > 0) {
                // The first remaining card becomes the new cover.
                Card newCover = imgCards.get(0);
                newCover.setIsCover(1);
                // The diary is only pointed at the new cover if the card update changed a row.
                if (db.update_card(newCover) > 0) {
                    diary.setCoverpath(FileUtils.convertCover(newCover.getFullurl()));
                    diary.setCoverCreateTime(newCover.getCreateTime());
                    diary.setCoverBuild(3);
                    db.update_diary_and_sync_state(diary);
                }
            }
        } else if (card.getIid() != 0) {
            // 不是封面，直接更新
            db.update_diary_and_sync_state(diary);
        }
        // Runs on every path that does not throw, cover or not.
        dealShow(position);
    }

    /**
     * Picks the page to show after a delete. Example with 3 cards: deleting index 2 leaves 2
     * cards, and 2 is not below 2, so index 1 is shown; deleting index 0 keeps index 0, which is
     * now the former second card.
     */
    private void dealShow(int position) {
        // 处理图片展现
        if (cards.size() == 0) {
            intent = new Intent(this, DiaryEditActivity.class);
            // With no cards left, there is nothing to show, so the activity closes with code 99.
            setResult(99, intent);
            finish();
        } else {
            if (position < cards.size()) {
                mViewPager.setCurrentItem(position);
            } else {
                mViewPager.setCurrentItem(position - 1);
            }
        }
    }

    /**
     * Copies the new description into the shared list, then saves the card and marks the diary for
     * sync only if the card row was updated.
     */
    public void onDataChange(int position, Card card) {
        // 更新data
        cards.get(position).setDescription(card.getDescription());
        // 本地修改描述，同时更新数据库的同步标志位，使其同步到服务器
        try {
            if (db.update_card(card) > 0) {
                db.update_diary_and_sync_state(diary);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 刷新adapter
        mAdapter = new DiaryEditPreviewAdapter(getSupportFragmentManager(), cards, groupId);
        // A fresh adapter is needed so the pages show the new text, and then the edited page is
        // selected again.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(position, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.option_left:
            intent = new Intent(this, DiaryEditActivity.class);
            setResult(99, intent);
            finish();
            break;
        case R.id.option_right:
            showMore();
            break;
        }
    }

    /**
     * 显示更多操作弹出菜单
     */
    private void showMore() {
        int[] location = new int[2];
        mViewPager.getLocationOnScreen(location);
        // A new popup at half the screen width is made on each tap; it is focusable and dismisses
        // on outside touches because a background drawable is set.
        pop = new PopupWindow(more, AppApplication.getScreenWidth(this) / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (pop.isShowing()) {
            pop.dismiss();
        }
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new PaintDrawable());
        // Anchored to the right edge, level with the pager's top on screen.
        pop.showAtLocation(mViewPager, Gravity.RIGHT | Gravity.TOP, 0, location[1]);
    }

    /** 图片拍摄日期。 */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Sets the current card's time from the picked date, keeping the current time of day,
        // stored in seconds since the epoch.
        Card cardDate = cards.get(mViewPager.getCurrentItem());
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        // Milliseconds divided by 1000 give seconds; a save failure is only logged.
        long createTime = calendar.getTimeInMillis() / 1000;
        cardDate.setCreateTime(createTime);
        try {
            db.update_card(cardDate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Its onStop has an empty body, so DatePickerDialog's own onStop code does not run.
     */
    class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
        }
    }

    /**
     * 监听back键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Back is handled like the left icon: result 99, then finish; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intent = new Intent(this, DiaryEditActivity.class);
            setResult(99, intent);
            finish();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

}

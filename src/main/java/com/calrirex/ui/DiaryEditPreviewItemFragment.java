/*
 * Shows one image card as a pager page: the local image file, plus a bottom bar with its
 * description. Arguments "data", "position" and "id" (the group id) are read in onCreateView.
 * Tapping the bar opens a DescFragment with the card and its pager position, unless the same
 * permission guard as the host's menu stops it. onResume and onPause pair Umeng page start and end
 * calls, named by class.
 */
package com.calrirex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.R;

import com.calrirex.base.AppApplication;
import com.calrirex.db.Card;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class DiaryEditPreviewItemFragment extends Fragment implements View.OnClickListener {

    private ImageView mImg;
    private LinearLayout mBottom;
    private TextView mTv;
    private DisplayImageOptions options;
    private ImageLoader loader;
    private int position;
    private AppApplication app;
    private int groupId;
    private Card card;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppApplication) getActivity().getApplication();
        loader = AppApplication.getImageLoader();
        options = AppApplication.getOptions(2, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_diary_preview_item, null);
        mImg = (ImageView) view.findViewById(R.id.frag_diary_item_img);
        mBottom = (LinearLayout) view.findViewById(R.id.frag_diary_preview_item_bottom);
        mTv = (TextView) view.findViewById(R.id.frag_diary_preview_item_tv);
        // These arguments must be set by whoever creates the fragment, or the reads here fail or
        // fall back to defaults.
        card = (Card) getArguments().getSerializable("data");
        position = getArguments().getInt("position");
        groupId = getArguments().getInt("id");
        loader.displayImage("file://" + card.getFullurl(), mImg, options);
        // The bar only moves to left alignment when a description exists; otherwise the layout's
        // own gravity stays.
        if (!TextUtils.isEmpty(card.getDescription())) {
            mBottom.setGravity(Gravity.LEFT);
            mTv.setText(card.getDescription());
        }
        mBottom.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {

        // Cards with a nonzero iid are blocked when app.permission returns true for level 3 in
        // this group.
        if (card.getIid() != 0 && app.permission(getActivity(), groupId, 3, true)) {
            return;
        }
        // The position is passed on so an edit can be matched back to this page.
        DescFragment appFrag = new DescFragment();
        Bundle b = new Bundle();
        b.putSerializable("data", card);
        b.putInt("position", position);
        appFrag.setArguments(b);
        appFrag.show(getActivity().getSupportFragmentManager(), "desc");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }
}

/*
 * Lets the user pick one of a diary's image cards as its cover, with a preview, and saves the
 * choice on leaving. The diary and the class used for the result intent arrive as extras in init.
 * Each onResume reloads the diary by title and its image cards from the database, rebuilds the
 * grid adapter, connects the adapter's cover callback to the preview, and redraws the cover and
 * summary. Pressing back or the back key runs saveCover, which moves the cover flag to the
 * selected card, updates the diary's cover fields and finishes with result code 200.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.adapter.SetCoverAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.db.Card;
import com.calrirex.db.Diary;
import com.calrirex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class SetCoverActivity extends AppActivity implements View.OnClickListener {

	private ImageView mBack,mPreview;
	private ArrayList<Card> mImgCards;
	private GridView mGrid;
	private SetCoverAdapter mAdapter;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private TextView mTitle,mDesc;
	/**
	 * Set only in the cover callback, to the tapped card's file path. saveCover copies it into the
	 * diary's cover path.
	 */
	private String currentCover;
	private Diary diary;
	private Class clazz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_cover);

		init();
	}

	private void init() {
		mBack = (ImageView) findViewById(R.id.option_back);
		mPreview = (ImageView) findViewById(R.id.cover_preview);
		mGrid = (GridView) findViewById(R.id.grid_set_cover);
		mTitle = (TextView) findViewById(R.id.diary_title_name);
		mDesc = (TextView) findViewById(R.id.diary_desc);

		// The preview height is fixed to DEFAULT_COVER_HEIGHT, the same height Picasso resizes to
		// below.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppApplication.DEFAULT_COVER_HEIGHT);
		mPreview.setLayoutParams(params);
		
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		
		options = AppApplication.getOptions(1, this);
		loader = AppApplication.getImageLoader();

		diary = (Diary) getIntent().getSerializableExtra("diary");
		clazz = (Class) getIntent().getSerializableExtra("clazz");
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The order matters: initGrid creates mAdapter, which initCoverCallback needs, and sets
		// diary and mImgCards, which initCover reads.
		initGrid();
		initCoverCallback();
		initCover();
	}

	private void initGrid() {

		try {
			// 重新查询数据库获取最新数据
			diary = getDiary(diary.getTitle());
			mImgCards = db.getImageCard(diary.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			showMsg(getString(R.string.set_cover_get_fail));
			mImgCards = new ArrayList<Card>();
		}

		mAdapter = new SetCoverAdapter(this, mImgCards);
		mGrid.setAdapter(mAdapter);

	}

	private void initCoverCallback() {

		mAdapter.setCoverCallback(new SetCoverAdapter.CoverCallback() {

			@Override
			public void onListen(Card card) {

				Picasso.with(SetCoverActivity.this).load(new StringBuffer().append("file://").append(card.getFullurl()).toString())
								 .resize(AppApplication.DEFAULT_COVER_WIDTH, AppApplication.DEFAULT_COVER_HEIGHT).centerCrop()
				 				 .into(mPreview);
				
				currentCover = card.getFullurl();
				
			}
		});
	}
	
	private void initCover() {
		
		if (diary.getCoverpath() != null) {
			Picasso.with(SetCoverActivity.this).load("file://"+diary.getCoverpath())
				 					 .resize(AppApplication.DEFAULT_COVER_WIDTH, AppApplication.DEFAULT_COVER_HEIGHT).centerCrop()
				 					 .into(mPreview);
		}
		mTitle.setText(diary.getTitle());
		
		if (mImgCards.size() > 0) {	
			// The creation time is in seconds. The long literal makes the product long, so
			// 1,500,000,000 s becomes 1,500,000,000,000 ms instead of overflowing int.
			String createTime = dateFormat.format(mImgCards.get(0).getCreateTime() * 1000L);
			int date = Utils.getDateDiffer(mImgCards.get(0).getCreateTime() * 1000L, new Date().getTime());

			int photosum = mImgCards.size();
			// The summary shows the first card's date, the days since that date, and the number of
			// image cards.
			mDesc.setText(createTime + " | " + date +"天" + photosum +"图");

		}else {
			mDesc.setText(getString(R.string.empty));
		}
	}

	private void saveCover(){
		try {

			Card oldCover = db.getCover(diary.getId());
			Card cover = mAdapter.getCover();
			// There are three cases: a different card replaces an existing cover, a card becomes
			// the first cover, or nothing changes (same card, or no selection). The activity
			// finishes in every case.
			if (oldCover!= null && cover!= null && oldCover.getId() != cover.getId()) {
				oldCover.setIsCover(0);
				
				int updateResult = db.update_card(oldCover);
				
				// The new cover is flagged only if clearing the old flag updated a row, so the
				// diary never ends up with two cover cards.
				if (updateResult > 0) {
					cover.setIsCover(1);
					db.update_card(cover);
			
					diary.setCoverpath(currentCover);
					diary.setCoverCreateTime(cover.getCreateTime());
					diary.setCoverBuild(4);

					db.update_diary_and_sync_state(diary);
				}
			}else if(oldCover == null && cover!= null){
				cover.setIsCover(1);
				db.update_card(cover);
				
				diary.setCoverpath(currentCover);
				diary.setCoverCreateTime(cover.getCreateTime());
				diary.setCoverBuild(4);

				db.update_diary_and_sync_state(diary);
			}
			
			Intent intent = new Intent(SetCoverActivity.this,clazz);
			// The result code is 200, not RESULT_OK, so the caller must check for 200.
			setResult(200, intent);
			finish();
			
		} catch (Exception e) {
			// On any failure a message is shown and the activity stays open, so pressing back
			// again retries saveCover.
			e.printStackTrace();
			showMsg(getString(R.string.set_cover_get_fail));
		} 
	}

	@Override
	public void onClick(View v) {
		saveCover();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the default finish does not run; saveCover
			// finishes on its own once saving succeeds.
			saveCover();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

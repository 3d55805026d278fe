/*
 * Lists image folders (buckets) from AlbumHelper for one diary and opens a child screen with the
 * tapped folder's images. Before opening it, each image in the folder is marked selected when its
 * path equals the local path of a card already attached to the diary. Those matching cards and
 * their paths go along as extras. A result code of 100 from the child is passed up so the diary
 * edit screen sees the change.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.calrirex.R;
import com.calrirex.adapter.AlbumMultiSelectAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.bean.ImageBucket;
import com.calrirex.bean.ImageItem;
import com.calrirex.db.Card;
import com.calrirex.db.Diary;
import com.calrirex.util.AlbumHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumMultiSelectActivity extends AppActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ImageView mBack;
	private GridView mGrid;
	
	private Intent intent;
	private Diary diary;
	private ArrayList<Card> cards;
	
	private AlbumHelper mHelper;
	private List<ImageBucket> mImageBucket = new ArrayList<ImageBucket>();
	private AlbumMultiSelectAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_multi_select);
		
		mBack = (ImageView) findViewById(R.id.top_back);
		mGrid = (GridView) findViewById(R.id.album_grid);
		mBack.setVisibility(View.VISIBLE);
		
		mBack.setOnClickListener(this);
		mGrid.setOnItemClickListener(this);
		
		diary = (Diary)getIntent().getSerializableExtra("diary");
		// Cards already attached to this diary; every folder tap compares its images against them.
		cards = getCards(diary.getId());
		mHelper = new AlbumHelper(this);
		mImageBucket.addAll(mHelper.getImagesBucketList(true));
		mAdapter = new AlbumMultiSelectAdapter(this, mImageBucket);
		mGrid.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_back:
			intent = new Intent(this, DiaryEditActivity.class);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<ImageItem> data = mImageBucket.get(position).imageList;
		ArrayList<Card> list = new ArrayList<Card>();
		ArrayList<String> list2 = new ArrayList<String>();
		// The marks are recomputed on every tap, so flags left on the ImageItem objects by an
		// earlier visit are reset; with no cards, every item is cleared.
		for(int index = 0;index < data.size();){
			ImageItem item = data.get(index);
			if (cards.size() == 0) {
				item.isSelected = false;
			}else{
				// The match uses the thumbnail path when present, else the full image path.
				String url = item.thumbnailPath != null ? item.thumbnailPath:item.imagePath;
				// Stops at the first matching card; an item that matches no card ends with
				// isSelected false from the else branch.
				for (Card card : cards) {
					if (url.equals(card.getLocalPath())) {
						list.add(card);
						list2.add(url);//将已经选中的图片放到list2中
						item.isSelected = true;
						break;
					}else{
						item.isSelected = false;
					}
				}
			}
			index++;
		}
		Intent intent = new Intent(this, AlbumMultiSelectChildActivity.class);
		intent.putExtra("data", (Serializable)data);
		intent.putExtra("diary", diary);
		intent.putExtra("list", list);
		intent.putExtra("list2", list2);
		// The child returns result 100 only after a successful save.
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: only a result of 100 closes this screen, while
		// a cancel leaves it open so another folder can be chosen.
		switch(resultCode){
		case 100:
			intent = new Intent(this, DiaryEditActivity.class);
			setResult(100, intent);
			finish();
			break;
		}
	}
}

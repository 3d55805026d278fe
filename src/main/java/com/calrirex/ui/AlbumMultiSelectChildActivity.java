/*
 * Shows the images of one folder for multi-selection and, on confirm, brings the diary's stored
 * cards in line with the new selection. The parent passes in the folder images, the diary, the
 * stored cards whose paths lie in this folder, and those paths. SaveImageAsyncTask compares the
 * new selection with the old one. It deletes cards that are no longer selected, copies newly
 * selected images to the user image directory, and saves a card for each. updateCover and setCover
 * then pick the cover again. Result 100 is returned only when the save runs without an exception.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.adapter.AlbumMultiSelectChildAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImageItem;
import com.calrirex.bean.ImgObj;
import com.calrirex.db.Card;
import com.calrirex.db.Diary;
import com.calrirex.util.AlbumHelper;
import com.calrirex.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumMultiSelectChildActivity extends AppActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ImageView mBack;
	private TextView mOk;
	private TextView mSelectTitle;
	private GridView mGrid;
	
	private Intent intent;
	private AlbumMultiSelectChildAdapter mAdapter;
	private List<ImageItem> mImages;
	private AlbumHelper mHelper;
	private ArrayList<Card> selectedCard;//已选择过的图片Card集合
	private ArrayList<String> selectedImageItem;//已选择过的图片路径集合
	private Diary diary;
	private ProgressFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_multi_select_child);
		
		mBack = (ImageView) findViewById(R.id.top_back);
		mOk = (TextView) findViewById(R.id.top_ok);
		mSelectTitle = (TextView) findViewById(R.id.album_multi_child_title);
		mGrid = (GridView) findViewById(R.id.album_grid);
		mBack.setVisibility(View.VISIBLE);
		mSelectTitle.setVisibility(View.VISIBLE);
		mOk.setVisibility(View.VISIBLE);
		mOk.setText(R.string.modfication_submit);
		
		mBack.setOnClickListener(this);
		mOk.setOnClickListener(this);
		
		intent = getIntent();
		diary = (Diary)intent.getSerializableExtra("diary");
		selectedCard = ((ArrayList<Card>)intent.getSerializableExtra("list"));
		mImages = (List<ImageItem>)intent.getSerializableExtra("data");
		selectedImageItem = ((ArrayList<String>)intent.getSerializableExtra("list2"));
		
		mAdapter = new AlbumMultiSelectChildAdapter(this, mImages);
		// Pre-ticks the images that already have cards, so the user can see and untick them.
		mAdapter.setSelected(selectedImageItem);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGrid.setAdapter(mAdapter);
		
		mHelper = new AlbumHelper(getApplicationContext());
		mAdapter.setTextCallback(new AlbumMultiSelectChildAdapter.TextCallback() {
			@Override
			public void onListen(int count) {
				// Shows the count that the adapter passes to onListen.
				mSelectTitle.setText("已选择" + count + "张");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_back:
			intent =  new Intent(this, AlbumMultiSelectActivity.class);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.top_ok:
			// Last case, so no break is needed.
			new SaveImageAsyncTask().execute();
		}
	}
	
	class SaveImageAsyncTask extends AsyncTask<Void, Integer, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			int state =0;
			try {
				// The selection is read from the adapter when the save runs, not when the screen
				// opens.
				selectedImageItem = mAdapter.getSelected();
				// Nothing was selected before and nothing is selected now: result 0, nothing is
				// written.
				if (selectedImageItem.size() == 0 && selectedCard.size() == 0) {//不持久化后续操作
					return 0;
				}else{
					// Example: old cards for A and B, new selection A and C. list gets A's card
					// and list2 gets A. After the removeAll calls, selectedCard holds B's card,
					// which is deleted, and selectedImageItem holds C, which is saved.
					ArrayList<Card> list = new ArrayList<Card>();
					ArrayList<String> list2 = new ArrayList<String>();
					for (String url : selectedImageItem) {
						for (Card card : selectedCard) {
							// Existing cards are matched by local path, as the parent screen matched
							// them. Only a path that matches a card counts as kept.
							if (url.equals(card.getLocalPath())) {
								list2.add(url);
								list.add(card);//将已经持久化了的图片放到list中
								break;
							}
						}
					}
					// After this, selectedCard holds only cards whose images were unticked.
					selectedCard.removeAll(list);//去除重复选择过的图片集合
					if (selectedCard.size() > 0) {
						/*
						 * 此时selectedCard为取消过选择的图片，需要对此部分图片进行一次删除
						 */
						for (Card del : selectedCard) {
							db.delCard(del);
						}
					}
					// Only new picks remain, so images that are already stored are not copied
					// again.
					selectedImageItem.removeAll(list2);//去除重复选择过的图片集合，0~n为需要持久化的选择图片
					
					int size = selectedImageItem.size();
					
					fragment = new ProgressFragment();
					fragment.show(getFragmentManager(), "progress");
					
					for (String str : selectedImageItem) {
						// One message per image carries the total count in arg1; after the loop a
						// message with arg1 = -1 is sent before the dialog is dismissed.
						Message msg = new Message();
						msg.arg1 = size;
						fragment.handler.sendMessage(msg);
						// Save path is the user image path, then the diary title, "/" and the
						// source file name.
						String savePath = new StringBuffer().append(AppApplication.DEFAULT_USER_IMG_PATH).
								append(diary.getTitle()).append("/").append(FileUtils.getFileName(str)).toString();
						ImgObj obj = FileUtils.imgToDisk(str, savePath, 0);
						// The new card gets the copied image's paths and time, the selected source
						// path str, and the diary id.
						Card card = new Card(obj.imgOriginal, str,obj.imgIcon, obj.lastModifiedTime, null, 0, diary.getId());
						db.update_card_assign(card);
					}
					
					db.update_diary_and_sync_state(diary);
					
					// The cover is chosen again from all image cards after both the deletions and
					// the additions.
					ArrayList<Card> imageCards = db.getImageCard(diary.getId());
					updateCover(imageCards);
					
					Message msg = new Message();
					msg.arg1 = -1;
					fragment.handler.sendMessage(msg);
					fragment.dismiss();
					state = 1;
				}
			} catch (Exception e) {
				// Any exception gives state 2; the progress dialog is closed if it was created.
				e.printStackTrace();
				/*
				 * 如果产生错误且进度条fragment不为空，则将其dismiss
				 */
				if(fragment != null){
					fragment.dismiss();
				}
				state = 2;
			}
			
			return state;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// States 0 and 2 keep the screen open with a message; state 1 returns result 100 with
			// the updated diary.
			switch (result) {
			case 0:
				showMsg(getString(R.string.no_change));// 无修改
				break;
			case 1:// 持久化成功
				intent = new Intent(AlbumMultiSelectChildActivity.this, DiaryEditActivity.class);
				intent.putExtra("diary", diary);
				setResult(100, intent);
				finish();
				break;
			case 2:// 持久化过程中产生错误
				showMsg(getString(R.string.save_failure));
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * 更新封面图片
	 * @throws Exception
	 */
	private void updateCover(ArrayList<Card> cards) throws Exception {
		// A cover-build value of 4 skips any cover change.
		if (diary.getCoverBuild() == 4) {
			return;
		}
		if (cards.size() == 0) {// 没有图片则没有封面
			diary.setCoverpath(null);
			diary.setCoverCreateTime(AppApplication.getBaseDate());
			db.update_diary_and_sync_state(diary);
		} else {// 有图片则取第一张图片为封面
			setCover(cards.get(0));
		}
	}
	
	/**
	 * 设置封面图片
	 * @param card
	 * @throws Exception
	 */
	private void setCover(Card card) throws Exception {
		// The old cover's flag is cleared first, and the new card is flagged only if that update
		// reports more than zero rows changed.
		Card oldCover = db.getCover(diary.getId());
		if (oldCover != null) {
			oldCover.setIsCover(0);
			if (db.update_card(oldCover) > 0) {// 取消原有的记载图片为封面的图片
				card.setIsCover(1);
				db.update_card(card);
			}
		} else {
			card.setIsCover(1);
			db.update_card(card);// 为第一张图片设置为封面
		}
		// The diary's cover path comes from the card's full url through FileUtils.convertCover,
		// and the card's creation time becomes the cover time.
		diary.setCoverpath(FileUtils.convertCover(card.getFullurl()));
		diary.setCoverCreateTime(card.getCreateTime());
		db.update_diary_and_sync_state(diary);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.notifyDataSetChanged();
	}
}

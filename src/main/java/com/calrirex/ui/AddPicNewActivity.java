/*
 * Lets the user pick up to nine photos from the device albums and attach them as cards to the
 * diary passed in the intent. onCreate loads the diary's existing cards, builds the album bucket
 * list and posts SCAN_OK. Handling SCAN_OK fills the shared grid list, creates the adapter with
 * its selection listener and builds the folder popup. Choosing a folder refills that same list in
 * place, and preview results come back through onActivityResult. The send button runs
 * SaveImageAsyncTask, which copies only newly chosen images to disk, records them as cards,
 * refreshes the diary cover and returns the diary to the caller with result code 100.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrirex.R;
import com.calrirex.adapter.MyAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImageBucket;
import com.calrirex.bean.ImageItem;
import com.calrirex.bean.ImgObj;
import com.calrirex.db.Card;
import com.calrirex.db.Diary;
import com.calrirex.util.AlbumHelper;
import com.calrirex.util.FileUtils;
import com.calrirex.view.ListImageDirPopupWindow;

import java.util.ArrayList;
import java.util.Collection;

public class AddPicNewActivity extends AppActivity implements ListImageDirPopupWindow.OnImageDirSelected {
	private ImageView mBack;
	private TextView mTitle;
	private TextView mSend;
	private TextView mImageCount;
	private GridView mGridView;
	private MyAdapter mAdapter;
	private AlbumHelper mHelper;
	private TextView mChooseDir;
	private RelativeLayout mBottomLy;
	/**
	 * Index 0 is always the synthetic all-images bucket added in getImages (count -2), and the
	 * album helper's buckets follow it; this list feeds the folder popup.
	 */
	private ArrayList<ImageBucket> mImageBucket = new ArrayList<ImageBucket>();
	/**
	 * Backing list handed to the adapter. Every refresh clears and refills this same object and
	 * calls notifyDataSetChanged, since assigning a new list would leave the adapter showing the
	 * old one.
	 */
	private ArrayList<ImageItem> mChildImages = new ArrayList<ImageItem>();
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	/**
	 * Current picks in selection order, capped at 9 by the listener; SaveImageAsyncTask reads it
	 * to decide what to store.
	 */
	private ArrayList<ImageItem> mSelectImages = new ArrayList<ImageItem>();
	private int mScreenHeight;
	private Diary diary;
	/**
	 * cards holds the diary's cards, loaded once in onCreate and matched by path against the
	 * picks. selectedCard starts empty, and after still-picked cards are removed from it, whatever
	 * remains is what the save task deletes.
	 */
	private ArrayList<Card> cards,selectedCard;
	private ProgressFragment fragment;
	ArrayList<Card> selectedCardStart = new ArrayList<Card>();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			mChildImages.clear();
			mChildImages.addAll((Collection<? extends ImageItem>) data.getSerializableExtra("data"));
			mAdapter.notifyDataSetChanged();
		}

		if (resultCode == RESULT_OK) {
			mSend.performClick();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener lives in a static field, so it is cleared here to stop it holding this
		// activity after destruction.
		listener = null;
	}

	long lastToastTime = 0;
	/**
	 * Runs once, from the SCAN_OK message. It loads every image into the grid list, then builds
	 * the selection listener and the adapter, which share mChildImages, mSelectImages and
	 * mHandler.
	 */
	private void data2View() {
		mChildImages.clear();
		mChildImages.addAll(mHelper.getImagesList(false));
		listener = new MyAdapter.ISelectePicListener() {

			@Override
			public boolean Selected(ImageItem ii, boolean newState) {
				// Returning false reports that a new pick was refused because nine are already
				// chosen. For example, with 9 picked, a tenth tap adds nothing and may show a
				// toast.
				boolean result = true;
				if (newState) {
					if (mSelectImages.size() < 9) {
						mSelectImages.add(ii);
						// Both labels show the running count, and the send label also shows the
						// cap; with 3 picked, the format gets (3, 9).
						String text = String
								.format(getString(R.string.send_photo_count),
										mSelectImages.size(), 9);
						mSend.setText(text);
						text = String.format(
								getString(R.string.send_photos_count),
								mSelectImages.size());
						mImageCount.setText(text);
						mImageCount.setEnabled(true);
					} else {
						// Limits the cap warning to one toast every 2 seconds; lastToastTime keeps
						// the time of the last one shown.
						if (System.currentTimeMillis() - lastToastTime > 2 * 1000) {
							lastToastTime = System.currentTimeMillis();
							Toast.makeText(AddPicNewActivity.this, "你最多只能选择9张图片", Toast.LENGTH_SHORT).show();
						}
						result = false;
					}
				} else {
					// Deselecting back to zero restores the plain labels and disables the count
					// label, which otherwise opens the preview of the picks.
					mSelectImages.remove(ii);
					if (mSelectImages.size() == 0) {
						mSend.setText(getString(R.string.send_photo));
						mImageCount.setText(getString(R.string.send_photos));
						mImageCount.setEnabled(false);
					} else {
						String text = String
								.format(getString(R.string.send_photo_count),
										mSelectImages.size(), 9);
						mSend.setText(text);
						text = String.format(
								getString(R.string.send_photos_count),
								mSelectImages.size());
						mImageCount.setText(text);
						mImageCount.setEnabled(true);
					}
				}
				return result;
			}
		};
		mAdapter = new MyAdapter(getApplicationContext(), mChildImages, mHandler, listener);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * SCAN_OK is posted from getImages during onCreate, so the adapter and popup exist only once
	 * the message is handled after onCreate returns. PHOTO_CHECKED opens the preview over the full
	 * grid list at the position given in arg1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				data2View();
				initListDirPopupWindow();
				break;
			case PHOTO_CHECKED:
                Intent intent = new Intent(AddPicNewActivity.this,PicPreviewActivity.class);
                intent.putExtra("data", mChildImages);
				intent.putExtra("defaults", mSelectImages.size());
				intent.putExtra("position",msg.arg1);
				// Request code 51 is shared with the count label, and onActivityResult does not
				// tell the two apart.
				startActivityForResult(intent,51);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * These values only distinguish the two handler messages.
	 */
	private static final int SCAN_OK = 17;
	private static final int PHOTO_CHECKED = 34;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.list_view);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		// Requires a serialized Diary under "diary"; if the extra is missing, diary is null and
		// the next line throws.
		diary = (Diary) getIntent().getSerializableExtra("diary");
		cards = getCards(diary.getId());
		selectedCard = new ArrayList<Card>();
		
		initView();
		getImages();
		initEvent();
	}

	/**
	 * Puts the synthetic all-images bucket first, marked by count -2, which selected() checks. The
	 * helper's real buckets follow, and grid setup is deferred to the handler.
	 */
	private void getImages() {
		mHelper = new AlbumHelper(this);
		ImageBucket ib = new ImageBucket();
		ib.imageList = new ArrayList<ImageItem>();
		ib.count = -2;
	    ib.bucketName = getString(R.string.all_image);
		mImageBucket.add(ib);
		mImageBucket.addAll(mHelper.getImagesBucketList(true));
		mHandler.sendEmptyMessage(SCAN_OK);
	}

	private void initView() {
		mBack = (ImageView) findViewById (R.id.nav_back_img);
		mTitle = (TextView) findViewById (R.id.nav_title_txt);
		mSend = (TextView) findViewById (R.id.nav_right_txt);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mSend.setVisibility(View.VISIBLE);
		mSend.setText (R.string.send_photo);
		mGridView = (GridView) findViewById (R.id.gridview);
		mChooseDir = (TextView) findViewById (R.id.choose_dir);
		mImageCount = (TextView) findViewById (R.id.image_count);
		mBottomLy = (RelativeLayout) findViewById (R.id.list_bottom);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initEvent() {
		// The full-folder area and the folder label both open the popup over a window dimmed to
		// alpha 0.3; the popup's dismiss listener resets the alpha to 1.0.
		findViewById (R.id.full_dir).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListImageDirPopupWindow.setAnimationStyle(R.style.AnimationPreview);
				mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}

		});
		findViewById (R.id.choose_dir).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListImageDirPopupWindow.setAnimationStyle(R.style.AnimationPreview);
				mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}

		});
		mBottomLy.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

			}
		}));
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//针对拿到的图片路径，先判断是否有，再申请创建新的文件夹，存入新的图片路径，异步操作
				new SaveImageAsyncTask().execute();
			}
		});
		mImageCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previews only the current picks, starting at the first. The returned list then
				// replaces the grid list in onActivityResult.
				Intent intent = new Intent(AddPicNewActivity.this,PicPreviewActivity.class);
				intent.putExtra("data", mSelectImages);
				intent.putExtra("defaults", mSelectImages.size());
				intent.putExtra("position",0);
				startActivityForResult(intent,51);
			}
		});
	}
	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void initListDirPopupWindow() {

		// The popup spans the full width and 70% of the screen height, e.g. 1344 px on a 1920 px
		// screen, and lists mImageBucket.
		mListImageDirPopupWindow = new ListImageDirPopupWindow(
				WindowManager.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
				mImageBucket, LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_dir, null));

		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}
	static MyAdapter.ISelectePicListener listener;

	@Override
	public void selected(ImageBucket folder) {
		mChildImages.clear();
		// count -2 marks the all-images bucket from getImages. That bucket is reloaded from the
		// helper instead of being read from its empty imageList.
		if (folder.count == -2) {
			mChildImages.addAll(mHelper.getImagesList(false));
			mChooseDir.setText(folder.bucketName);
		}else {
			mChooseDir.setText(folder.bucketName);
			for(ImageItem ii : folder.imageList){
				mChildImages.add(ii);
			}
		}
		mAdapter.notifyDataSetChanged();
		mListImageDirPopupWindow.dismiss();
	}
	/**
	 * Compares the picks against the existing cards, copies only the new ones and refreshes the
	 * cover in the background; the returned code drives onPostExecute.
	 */
	class SaveImageAsyncTask extends AsyncTask<Void,Integer,Integer>{   //0未选择，1成功,2异常
		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = 1;
			try{
				if(mSelectImages.size()==0){
					result = 0;
				}else{
					for(ImageItem item : mSelectImages)
					{
						// Sets each pick's isSelected to whether its path, thumbnail first, equals
						// some card's local path; with no cards, every pick gets false.
						if (cards.size() == 0)
						{
							item.isSelected = false;
						} else {
							String path ;
							if (item.thumbnailPath != null) {
								path = item.thumbnailPath;
							} else {
								path = item.imagePath;
							}
							for (Card card : cards)
							{
								if (path.equals(card.getLocalPath())) {
									item.isSelected = true;
									break;
								} else {
									item.isSelected = false;
								}
							}
						}

					}

					ArrayList<Card> alwaysSelected = new ArrayList<Card>();
					ArrayList<String> alwaysSelectedPath = new ArrayList<String>();
					ArrayList<String> selectedImageItem = new ArrayList<String>();
					//先把选中的图片转换成路径
					for (ImageItem imageItem : mSelectImages) {
						// Here an empty string counts as missing, unlike the null check in the
						// flag loop above. A pick with neither path is left out of the saved set.
						String path = null;
						if(!TextUtils.isEmpty(imageItem.thumbnailPath)){
							path = imageItem.thumbnailPath;
						}else if(!TextUtils.isEmpty(imageItem.imagePath)){
							path = imageItem.imagePath;
						}

						if(path != null){
							selectedImageItem.add(path);
						}
					}
					// Selected paths that match the local path of one of the diary's cards keep that
					// card and are not copied again; whatever is left in selectedCard is deleted.
					for (String path : selectedImageItem) {  //找出已经存在的 card
						for(Card card : cards){
							if(path.equals(card.getLocalPath())){
								alwaysSelectedPath.add(path);
								alwaysSelected.add(card);
								break;
							}
						}
					}
					selectedCard.removeAll(alwaysSelected); //需要数据库删除的 card

					//删除不再选中的
					if(selectedCard.size() > 0){
						for (Card del : selectedCard) {
							db.delCard(del);
						}
					}

					// Only paths with no matching card remain; e.g. 3 picks of which 1 already has
					// a card leave count 2 to copy.
					selectedImageItem.removeAll(alwaysSelectedPath);

					final int count = selectedImageItem.size();
					fragment = new ProgressFragment();
					fragment.show(getFragmentManager(),"progress");

					for (String path : selectedImageItem) {
						/**
						 * 进度条
						 *
						 */
                        Message msg = new Message();
                        // Each pass sends the fragment the total count in arg1, and after the loop
                        // a final -1 is sent before the fragment is dismissed.
                        msg.arg1 = count;
                        fragment.handler.sendMessage(msg);

                        // Each copy goes to DEFAULT_USER_IMG_PATH + diary title + "/" + file name.
                        // The card is built from the copy's result, the source path and the diary
                        // id.
                        String savePath = new StringBuffer().append(AppApplication.DEFAULT_USER_IMG_PATH).append(diary.getTitle()).append("/").append(FileUtils.getFileName(path)).toString();
						ImgObj obj = FileUtils.imgToDisk(path, savePath, 0);
						Card card = new Card(obj.imgOriginal, path, obj.imgIcon , obj.lastModifiedTime, null, 0, diary.getId());
						db.update_card_assign(card);
					}
					//更新同步状态
					db.update_diary_and_sync_state(diary);

					// The cover is recomputed from the diary's image cards as stored after the
					// deletes and inserts above.
					ArrayList<Card> list = db.getImageCard(diary.getId());
					updateCover(list);
                    Message msg = new Message();
                    msg.arg1 = -1;
                    fragment.handler.sendMessage(msg);
					fragment.dismiss();
				}
			}catch (Exception ex){
				ex.printStackTrace();
                if(fragment!=null){
				    fragment.dismiss();
                }
				result = 2;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 0:
				showMsg(getString(R.string.no_card_selected));
				break;
			case 1:
				// On success the updated diary goes back with result code 100 and the activity
				// closes; codes 0 and 2 keep it open and show a message.
				intent = new Intent(AddPicNewActivity.this, DiaryEditActivity.class);
				intent.putExtra("diary", diary);
				setResult(100, intent);
				finish();
				break;
			case 2:
				showMsg(getString(R.string.add_photo_failure));
				break;
			}
		}
	}
	/**
	 * Skipped when the diary's cover build value is 4. Otherwise an empty card list clears the
	 * cover path and resets its time to the base date, and a non-empty list makes the first card
	 * the cover.
	 */
	private void updateCover(ArrayList<Card> cards) throws Exception {
		if (diary.getCoverBuild() != 4) {
			if (cards.size() == 0) {
				diary.setCoverpath(null);
				diary.setCoverCreateTime(AppApplication.getBaseDate());
				db.update_diary_and_sync_state(diary);
			} else {
				setCover(cards.get(0));
			}
		}
	}

	/**
	 * Moves the cover flag. When an old cover exists, the first card is flagged only if clearing
	 * the old one updated a row. The diary's cover path and time are then taken from the first
	 * card in either case and saved.
	 */
	private void setCover(Card firstCard) throws Exception {
		Card oldCover = db.getCover(diary.getId());
		if (oldCover != null) {
			oldCover.setIsCover(0);
			if (db.update_card (oldCover) > 0) {
				firstCard.setIsCover(1);
				db.update_card (firstCard);
			}
		} else {
			firstCard.setIsCover(1);
			db.update_card (firstCard);
		}
		diary.setCoverpath(FileUtils.convertCover(firstCard.getFullurl()));
		diary.setCoverCreateTime(firstCard.getCreateTime());
		db.update_diary_and_sync_state(diary);
	}
}

/*
 * Edits one diary received as the "diary" intent extra. The diary's cards are shown in a
 * sticky-header grid grouped by day. Clicks launch child screens for text, picked images, camera
 * capture, details, cover, sync and expense lists, or delete the diary locally or on the server.
 * The diary, cards and intent fields are shared state: diary is reloaded from the database after
 * every child result and the grid is rebuilt, while cards backs both the adapter and item-click
 * lookups. onCreate must run init first, because initMore and initData2 rely on the diary and
 * groupId that init reads.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.R;

import com.google.gson.reflect.TypeToken;
import com.calrirex.adapter.DiaryEditAdapter;
import com.calrirex.adapter.MoreAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.ImgObj;
import com.calrirex.bean.Response;
import com.calrirex.db.Card;
import com.calrirex.db.Diary;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;

public class DiaryEditActivity extends AppActivity  implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private ImageView mBack;
	private ImageView mRun;
	private ImageView mMore;
	private TextView mTitle;
	private LinearLayout mActionCard,mActionImg,mActionPhoto,mActionList;

	/**
	 * Reused for every screen launch, so it only ever holds the most recently built intent.
	 */
	private Intent intent;
	private Diary diary;
	private StickyGridHeadersGridView mGridView;
	private DiaryEditAdapter mAdapter;
	/**
	 * Positions in this list match grid positions, and onItemClick indexes into it directly.
	 */
	private ArrayList<Card> cards = new ArrayList<Card>();
	/**
	 * Set just before the camera is launched with request 102, then read back in dealCameraImg
	 * when that result arrives.
	 */
	private String cameraImgPath;
	private View more;
	private PopupWindow pop;
	private ListView mMoreList;
	private MoreAdapter moreAdapter;
	private AlertDialog dialog;
	
	/**
	 * Copied from the diary once in init and passed to the permission checks; it is not refreshed
	 * when the diary is reloaded in onActivityResult.
	 */
	private int groupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_edit);
		init();
		initMore();
		initData2();
	}
	@Override
	protected void onResume() {
		super.onResume();
		initListData();
	}
	LinearLayout rlAccount;
	TextView tvListResult;
	/**
	 * Runs on every resume, so totals refresh after returning from the list screens. It only
	 * queries diaries with a positive pid, which exist on the server. Retcode "0" shows the price
	 * and count in tvListResult. Other codes show the server message if requestCheck accepts them,
	 * log out if requestLogOut does, and otherwise show a generic network message.
	 */
	void initListData() {
		if(netCheck()){
			if(diary.getPid()>0){
				showLoading();
				Net.post("https://www.decor-diary.example/index.php", setParam("decorate/postlisting/count", getCTime(), getToken(), gson.toJson(new Bean(""+diary.getPid(), Action.POST_LIST_SUM))), new AsyncHttpResponseHandler(){

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismiss();
						showMsgForServer();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println("login=>"+Utils.byteToString(responseBody));
						System.out.println("123");
						try{
							Response obj = gson.fromJson(Utils.byteToString(responseBody),new TypeToken<Response>(){}.getType());
							if(obj.getRetcode().equals("0")){
								tvListResult.setText(obj.getPrice()+" 元 ("+obj.getCount()+"条)");
							}else{
								if(requestCheck(obj.getRetcode())){
									showMsg(obj.getMsg());
				        		}else if(requestLogOut(obj.getRetcode())){
									logout();
								}else{
									showMsg(getString(R.string.net_disabled));
								}
							}
						}catch(Exception e){
							showMsgForServer();
						}
						dismiss();
					}});
			
			}
		}
		
	}
	private void init(){
		mBack = (ImageView)findViewById(R.id.top_back);
		mRun = (ImageView)findViewById(R.id.top_right);
		mMore = (ImageView)findViewById(R.id.top_more);
		mTitle = (TextView)findViewById(R.id.top_title);
		mGridView = (StickyGridHeadersGridView)findViewById(R.id.grid);
		mActionCard = (LinearLayout)findViewById(R.id.action_card);
		mActionImg = (LinearLayout)findViewById(R.id.action_img);
		mActionPhoto = (LinearLayout)findViewById(R.id.action_photo);
		mActionList = (LinearLayout)findViewById(R.id.action_list);
		tvListResult = (TextView)findViewById(R.id.tv_list_result);
		rlAccount = (LinearLayout)findViewById(R.id.rl_account);
		
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mRun.setVisibility(View.VISIBLE);
		mMore.setVisibility(View.VISIBLE);
		
		intent = getIntent();
		// The extra must be present, because the next line dereferences it without a check.
		diary = (Diary) intent.getSerializableExtra("diary");
		groupId = diary.getGroupId();
		mTitle.setText(diary.getTitle());
		mRun.setBackgroundResource(R.drawable.btn_list_detailed_ic);
		mMore.setBackgroundResource(R.drawable.btn_top_icon_2);
		
		mBack.setOnClickListener(this);
		mRun.setOnClickListener(this);
		mMore.setOnClickListener(this);
		
		mActionCard.setOnClickListener(this);
		mActionImg.setOnClickListener(this);
		mActionPhoto.setOnClickListener(this);
		mActionList.setOnClickListener(this);
		rlAccount.setOnClickListener(this);
		
		mGridView.setOnItemClickListener(this);
	}
	/**
	 * Builds the overflow popup once, with actions chosen by row position. Row 0 opens the cover
	 * screen behind permissionLevel3. Row 1 reloads the diary by title and user, then opens sync.
	 * Row 2 shows the delete dialog behind permissionLevel1.
	 */
	private void initMore(){
		more = View.inflate(this, R.layout.activity_more, null);
		mMoreList = (ListView)more.findViewById(R.id.list);
		moreAdapter = new MoreAdapter(this, getResources().getStringArray(R.array.arrays_diary_more));
		mMoreList.setAdapter(moreAdapter);
		mMoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch(position){
				case 0:
					if(permissionLevel3(groupId)){
						return;
					}
					toCover();
					break;
				case 1:
					try {
						diary = db.getDiary(diary.getTitle(),getUserName());
						dealSync(diary);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					break;
				case 2: 
					// This branch dismisses the popup itself because its return skips the shared
					// dismiss after the switch.
					if(permissionLevel1(groupId)){
						pop.dismiss();
						return;
					}
					dialog.show();
					break;
				}
				pop.dismiss();
			}
		});
		// The dialog is created here once and reused by row 2 of the popup.
		initDialog();
	}
	private void toCover(){
		intent = new Intent(this,SetCoverActivity.class);
		intent.putExtra("diary", diary);
		intent.putExtra("clazz", DiaryEditActivity.class);
		startActivityForResult(intent,200);
	}
	private void dealSync(Diary d){
		intent = new Intent(this,SyncDiaryActivity.class);
		intent.putExtra("diary", d);
		intent.putExtra("page", Page.DIARYEDIT);
		startActivityForResult(intent,105);
	}
	/**
	 * A pid of zero or less means the diary is only local, so it is deleted straight from the
	 * database. Otherwise the server delete must succeed first, and its success handler calls
	 * toMain.
	 */
	private void initDialog(){
		dialog = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.del_diary))
		.setMessage(getString(R.string.dialog_msg_del))
		.setPositiveButton(getString(R.string.confrim), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(diary.getPid()<=0){
					toMain();
				}else{
					postDiaryDel();
				}
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
	}
	/**
	 * Deletes the local diary and navigates only when at least one row was removed.
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward on tab 4 instead of stacking
	 * a new one. A SQLException shows a failure message and keeps this screen open.
	 */
	private void toMain(){
		try {
			if(db.del_diary(diary.getId(),getUserName())>0){
				intent = new Intent(DiaryEditActivity.this,MainActivity.class);
				intent.putExtra("page", Page.TAB4);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			showMsg(getString(R.string.operation_failed));
		}
	}
	/**
	 * Rebuilds the grid from the database, labelling each card "DAY n date weekday". n is the day
	 * offset from the first card, computed by Utils.getDateDiffer, plus one. Any exception shows
	 * its message and leaves the previous adapter in place.
	 */
	private void initData2(){
		try {
			cards = getCards(diary.getId());
			long header_id = 0;
			long firstDate = 0;
			long createTime = 0;
			String header = "";
			boolean isFirst = true;
			for(Card card : cards){
				// Stored times are in seconds; the long multiplier gives milliseconds without int
				// overflow.
				createTime = card.getCreateTime()*1000L;
				if(isFirst){
					firstDate = createTime;
					isFirst = false;
				}
				StringBuilder s = new StringBuilder();
				s.append("DAY").append(Utils.getDateDiffer(firstDate, createTime)+1).append(" ").append(timeFormat.format(createTime)).append(" ")
				.append(Utils.getWeekOfDate(createTime));
				card.setHeader(s.toString());
				
				// Ids increase only when the header changes from the previous card's header, so
				// headers A, A, B get ids 1, 1, 2. Cards therefore need to be in time order for
				// each day to form one sticky group.
				if(!s.toString().equals(header)){
					header = s.toString();
					header_id ++;
				}
				card.setHeaderId(header_id);
			}
			
			mAdapter = new DiaryEditAdapter(this, cards);
			mGridView.setAdapter(mAdapter);
		} catch (Exception e) {
			showMsg(e.getLocalizedMessage());
		}
	}
	/**
	 * Request codes are 100 for images, 101 for text and 102 for camera. List screens use
	 * startActivity, so returning from them only triggers the onResume refresh.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_back:finish();break;
		case R.id.action_card://添加文字		
			if(permissionLevel3(groupId)){
				return;
			}
			intent = new Intent(DiaryEditActivity.this,AddTextActivity.class);
			intent.putExtra("id", diary.getId());
			intent.putExtra("action", Action.TEXT_ADD);
			startActivityForResult(intent, 101);
			break;
		case R.id.action_img:
			intent = new Intent(this, AddPicNewActivity.class);
			intent.putExtra("diary", diary);
			startActivityForResult(intent, 100);
			break;
		case R.id.action_photo://拍照
			// A random UUID name keeps every capture in its own file; the camera writes the photo
			// to that path.
			cameraImgPath = new StringBuffer().append(AppApplication.DEFAULT_CAMERA_IMG_PATH).append(UUID.randomUUID()).append(".jpg").toString();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImgPath)));
			startActivityForResult(camera, 102);
			break;
		case R.id.top_right:
			intent = new Intent(DiaryEditActivity.this,DiaryDetailsActivity.class);
			intent.putExtra("clazz", DiaryEditActivity.class);
			intent.putExtra("diary", diary);
			intent.putExtra("page", Page.DIARY_EDIT);
			startActivityForResult(intent,103);
			break;
		case R.id.top_more:showMore();break;
		case R.id.action_list:
			// A diary with no server pid has no lists yet, so the user is told to create one.
			if(diary.getPid()<=0){
				showMsg(getString(R.string.getList));
				return;
			}
			intent = new Intent(this, AddNewListActivity.class);
			intent.putExtra("pid", ""+diary.getPid());
			startActivity(intent);
			break;
		case R.id.rl_account:
			if(diary.getPid()<=0){
				showMsg(getString(R.string.getList));
				return;
			}
			intent = new Intent(this, DetailedListActivity.class);
			intent.putExtra("pid", ""+diary.getPid());
			intent.putExtra("action", "actionWrite");
			startActivity(intent);
			
			break;
		default:break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Any child screen may have saved the diary (pid, cover, sync state), so it is reloaded.
			diary = db.getDiary(diary.getTitle(), getUserName());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// RESULT_CANCELED is always ignored. RESULT_OK, or any other code that carries data,
		// rebuilds the grid. The diary reload above happens for every result, including cancels.
		if((resultCode == RESULT_OK || data != null) && resultCode != RESULT_CANCELED){
			switch(requestCode){
			case 100:
				showMsg(getString(R.string.operation_success));
				break;
			case 101:
				try {
					// After a text card is added or edited, the diary's sync state is updated.
					db.update_diary_and_sync_state(diary);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			case 102:
				dealCameraImg();
				break;
			}
			initData2();
		}
	}
	/**
	 * Copies the captured photo into a per-diary folder under the user image path and saves it as
	 * a new card. It also marks the diary for sync.
	 */
	private void dealCameraImg(){
		try {
			String savePath = new StringBuffer().append(AppApplication.DEFAULT_USER_IMG_PATH).append(diary.getTitle()).append("/").append(FileUtils.getFileName(cameraImgPath)).toString();
			ImgObj obj = FileUtils.imgToDisk(cameraImgPath, savePath, 0);
			Card card = new Card(obj.imgOriginal, cameraImgPath, obj.imgIcon, obj.lastModifiedTime, null, 0, diary.getId());
			// The image cards are queried before the new card is saved, so an empty list means
			// this photo is the diary's first image. With coverBuild 3, that first image becomes
			// the cover.
			ArrayList<Card> list = db.getImageCard(diary.getId());
			if(list.size()==0){
				if(diary.getCoverBuild()==3){
					card.setIsCover(1);
					diary.setCoverpath(FileUtils.convertCover(card.getFullurl()));
					diary.setCoverCreateTime(card.getCreateTime());
				}
			}
			db.update_card_assign(card);
			db.update_diary_and_sync_state(diary);
			showMsg(getString(R.string.operation_success));
		} catch (Exception e) {
			e.printStackTrace();
			showMsg(getString(R.string.operation_failed));
		}
	}
	/**
	 * Negative positions are ignored. Cards with a nonzero iid require the permissionLevel3 check.
	 * Text cards open the text editor for update.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position<0){
			return;
		}
		Card card = cards.get(position);
		if(card.getIid()!=0){
			if(permissionLevel3(groupId)){
				return;
			}
		}
		if(card.getIsText()==1){
			intent = new Intent(this,AddTextActivity.class);
			intent.putExtra("id", diary.getId());
			intent.putExtra("obj", card);
			intent.putExtra("action", Action.TEXT_UPDATE);
			startActivityForResult(intent, 101);
		}else if(card.getIsText()==0){
			// Counts image cards up to and including the clicked one to get a zero-based index
			// among images. For cards [text, img, text, img] clicked at 3, the count reaches 1.
			int imgPos = -1;
			for(int i=0;i<=position;i++){
				Card cd = cards.get(i);
				if(cd.getIsText()==0){
					imgPos++;
				}
			}
			intent = new Intent(DiaryEditActivity.this,DiaryEditPreviewActivity.class);
			intent.putExtra("diary", diary);
			intent.putExtra("position", imgPos);
			startActivityForResult(intent, 200);
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			final int position, long id) {
		return true;
	}
	
	/**
	 * Shows the menu half the screen wide at the top right, at the vertical screen position of
	 * rlAccount.
	 */
	private void showMore(){
      //请求获取当前位置可以使用PopWindows. showAtLocation (父视图，位置，x，y)来显示布局浮动的位置，  
		int[] location = new int[2];
		rlAccount.getLocationOnScreen(location);
       pop = new PopupWindow(more, AppApplication.getScreenWidth(this)/2, LayoutParams.WRAP_CONTENT,true);
       if(pop.isShowing()){
    	   pop.dismiss();
       }
       pop.setOutsideTouchable(true);  
       // A background drawable together with outside-touchable lets taps outside the popup close
       // it.
       pop.setBackgroundDrawable(new PaintDrawable());  
       pop.showAtLocation(rlAccount, Gravity.TOP|Gravity.RIGHT, 0, location[1]);
	}
	
	/**
	 * Asks the server to delete the diary by pid; retcode "0" then removes the local copy through
	 * toMain. Error codes are routed the same way as in initListData.
	 */
	private void postDiaryDel(){
		 if(netCheck()){
	        	showLoading();
	        	Net.post(setParam("decorate/post/delete", getCTime(), getToken(), 
	    	   				gson.toJson(new Bean(diary.getPid(), Action.DIARY_DEL))), 
	    	   				new AsyncHttpResponseHandler(){

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									dismiss();
									showMsgForServer();
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									try{
										 Response obj = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<Response>(){}.getType());
										if(obj.getRetcode().equals("0")){
					        				toMain();
					        			}else{
					        				if(requestCheck(obj.getRetcode())){
												showMsg(obj.getMsg());
							        		}else if(requestLogOut(obj.getRetcode())){
												logout();
											}else{
												showMsg(getString(R.string.net_disabled));
											}
					        			}
									}catch(Exception e){
										showMsgForServer();
									}
									dismiss();
								}});
	        }
	}
}

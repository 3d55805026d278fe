/*
 * Shows one diary card (an image with its description, or a text block) above its comment list,
 * and lets the user post, reply to and delete comments. init reads the Card from the intent, hands
 * the adapter this activity's handler and the user's uid, then loads the list. Messages reaching
 * the handler open a reply popup (what 4) or a delete confirmation (what 5). The popup's Send
 * button comes back to onClick, which posts the comment; on success the popup closes and the list
 * reloads scrolled to the bottom. Each request shows a loading indicator and dismisses it whether
 * it succeeds or fails.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.R;

import com.google.gson.reflect.TypeToken;
import com.calrirex.adapter.DiaryDetailsItemCommentAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Comment;
import com.calrirex.bean.Img;
import com.calrirex.bean.ImgObj;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.db.Card;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.calrirex.view.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class DiaryDetailsItemCommentActivity extends AppActivity implements View.OnClickListener{

	private ImageView mBack;
	private TextView mTitle;
	private ImageView mImg;
	private TextView mTxt;
	private MyListView mList;
	private ScrollView mScroll;
	
	private DiaryDetailsItemCommentAdapter mAdapter;
	
	private Card card;
	
	private DisplayImageOptions options;
	private ImageLoader loader;
	/**
	 * Passed to postCommentList as scrollTo; only SCROLL_TO_BOTTOM causes a scroll after loading,
	 * and SCROLL_TO_TOP leaves the scroll position as it is.
	 */
	private final int SCROLL_TO_TOP = 0x00;
	private final int SCROLL_TO_BOTTOM = 0x01;
	
	/**
	 * The current reply popup, replaced on every showAnswerDialog call; onClick's Cancel and Send
	 * cases and onActivityResult all dereference it, so they rely on a popup having been shown
	 * first.
	 */
	private SelectPicPopupWindow menuWindow;
	private ArrayList<MultiBean> requestList = new ArrayList<MultiBean>();
	/**
	 * Runs on the main thread. For what 5, arg1 carries the list position to delete. For what 4,
	 * obj must be a Comment: its showname becomes the reply prefix and its cid becomes reply_cid,
	 * and with no token the user is logged out instead.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				initDialog(msg.arg1);
				break;
			case 4:
				if(TextUtils.isEmpty(getToken())){
					logout();
				}else{
					Comment comment = (Comment) msg.obj;
					showAnswerDialog("//回复 " + comment.getShowname(),comment.getCid()+"");
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_item_comment);
		init();
	}
	
	private Intent intent;
	private void init() {
		mBack  = (ImageView)findViewById(R.id.back_img);
		mTitle = (TextView)findViewById(R.id.back_txt);
		mImg = (ImageView)findViewById(R.id.item_show_img_hide);
		mTxt = (TextView)findViewById(R.id.item_show_txt);
		mList = (MyListView)findViewById(R.id.activity_diary_item_comment_myListView);
		mScroll = (ScrollView)findViewById(R.id.activity_diary_item_comment_scrollView);
		
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.activity_title_diary_item_comment);
		
		mBack.setOnClickListener(this);
		
		// The card under extra "obj" must be present, because initShow, postCommentList and
		// postCommentAdd all read it without a null check.
		card = (Card)getIntent().getSerializableExtra("obj");
		
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(3,this);
		mAdapter = new DiaryDetailsItemCommentAdapter(
				DiaryDetailsItemCommentActivity.this ,
				DiaryDetailsItemCommentActivity.this.handler ,
				getUserInfo().getUid());
		mList.setAdapter(mAdapter);
		
		initShow();
		// The first load passes SCROLL_TO_TOP, so the page opens at the card rather than at the
		// last comment.
		postCommentList(SCROLL_TO_TOP);
		findViewById(R.id.activity_diary_item_comment_btn_answer)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(getToken())){
					logout();
				}else{
					// A top-level comment uses an empty prefix and reply_cid "0", unlike a reply
					// sent from the handler, which carries the comment's cid.
					showAnswerDialog("","0");	
				}	
			}
		});
	}
	
	/**
	 * 显示对话框
	 * @param msg
	 */
	public void showAnswerDialog(String msg , String reply_cid){
		// A new popup is built on each call with this activity as its click listener, so its
		// Cancel and Send buttons arrive in onClick.
		menuWindow = new SelectPicPopupWindow(this, R.style.MyDialogStyleBottom ,this);
		menuWindow.setShowAddPic(true);
		menuWindow.setCanceledOnTouchOutside(true);
		menuWindow.show();
		Window win = menuWindow.getWindow(); 
		win.getDecorView().setPadding(0, 0, 0, 0); 
		WindowManager.LayoutParams lp = win.getAttributes(); 
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp); 
		// Clearing these two flags lets the dialog take input focus, so the soft keyboard
		// requested on the next line can appear for the text field.
		win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  
		win.setGravity(Gravity.BOTTOM);
		menuWindow.setReply_cid(reply_cid);
		menuWindow.setMsg(msg);
		menuWindow.init();
		
	}
	
	/**
	 * 初始化展示部分
	 */
	private void initShow(){
		// isText 0 shows the image and its description; 1 shows the text and makes its container
		// visible; any other value changes neither view.
		if(card.getIsText()==0){
			loader.displayImage(card.getFullurl() , mImg ,options);
			mTxt.setText(card.getDescription());
		}else if(card.getIsText()==1){
			mTxt.setText(card.getText());
			findViewById(R.id.activity_diary_item_comment_rl_txt).setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 请求 : 评论列表
	 * @param scrollTo
	 */
	private void postCommentList( final int scrollTo){
		// With no network the method returns before showLoading, so no indicator is left on
		// screen.
		if(!netCheck()){
			return;
		};
		showLoading();
		String method = "show/decorate/getCommentList";
		String cTime = getCTime();
		String token = getToken();
		Bean info = new Bean(Integer.toString(card.getIid()) ,Action.DIARY_COMMENT_LIST);
		Net.post(setParam(method,cTime,token,gson.toJson(info)),
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dismiss();
				showMsgForServer();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Response obj ;
				try{
					obj =gson.fromJson(Utils.byteToString(responseBody),
					new TypeToken<Response>(){}.getType());
					// Retcode "0" means success. Codes accepted by requestCheck show the server's
					// message, codes accepted by requestLogOut log the user out, and any other
					// code shows a generic error. A parse failure or null response falls into the
					// catch.
					if(obj.getRetcode().equals("0")){
						mAdapter.setData(obj.getCommentList());
						if(scrollTo == SCROLL_TO_BOTTOM){
							// The scroll is posted rather than run at once, so it executes on a
							// later pass of the main thread's queue, after the adapter's new data.
							handler.post(new Runnable() {
								@Override
								public void run() {
									mScroll.scrollTo(0, mList.getBottom());
								}
							});
						}
					}else if(requestCheck(obj.getRetcode())){
						showMsg(obj.getMsg());
					}else if(requestLogOut(obj.getRetcode())){
						logout();
					}else{
						showMsg(getString(R.string.msg_rt_code_err));
					}
				}catch(Exception e){
					showMsgForServer();
				}
				dismiss();
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request/result code pair is handled. The returned path in extra "obj" is
		// copied into the user image folder under its own file name.
		if(requestCode==273 && resultCode==211){
			try {
				String path_camera = data.getStringExtra("obj");
				if(path_camera!=null){
					String savePath = new StringBuffer()
							.append(AppApplication.DEFAULT_USER_IMG_PATH)
							.append(FileUtils.getFileName(path_camera)).toString();
					ImgObj imgObj = FileUtils.imgToDisk(path_camera,savePath,1);
					
					Img img = new Img();
					img.setContent(imgObj.imgOriginal);
					img.setPosition(menuWindow.getImgsLocal().size());
					menuWindow.getImgsLocal().add(img);
					// The image goes in before the adapter's last entry, which keeps that entry
					// last. For example, with 2 entries the image is inserted at index 1, the size
					// becomes 3, and hasNum is set to 2.
					menuWindow.getmAdapterCamera().add(menuWindow.getmAdapterCamera().getCount()-1 , img);
					menuWindow.setHasNum(menuWindow.getmAdapterCamera().getData().size()-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("error:"+e.getLocalizedMessage());
				showMsg(getString(R.string.msg_getPhotoErr));
			}
		}
	}
	
	
	
	/**
	 * 请求 : 添加评论
	 * @param mComment
	 * @param reply_cid
	 */
	private void postCommentAdd( String mComment , String reply_cid){
		if(!netCheck()){
			return;
		};
		showLoading();
		String method = "decorate/comment/create";
		String cTime = getCTime();
		String token = getToken();
		// The Bean carries the card id, the trimmed text, a time and reply_cid, where "0" marks a
		// top-level comment.
		Bean info = new Bean(Integer.toString(card.getIid()), mComment ,getCTime(),reply_cid ,Action.DIARY_COMMENT_ADD);
		
		Net.post(setParam(method,cTime,token,gson.toJson(info)),
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dismiss();
				showMsgForServer();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Response obj ;
				try{
					obj =gson.fromJson(Utils.byteToString(responseBody),
					new TypeToken<Response>(){}.getType());
					if(obj.getRetcode().equals("0")){
						
						if(menuWindow!=null){
							menuWindow.dismiss();
						}
						// After a successful post, the popup is closed and the whole list is
						// fetched again and scrolled to the bottom, where the new comment is
						// expected to appear.
						postCommentList(SCROLL_TO_BOTTOM);
						showMsg(getString(R.string.msg_comment));
					}else if(requestCheck(obj.getRetcode())){
						showMsg(obj.getMsg());
					}else if(requestLogOut(obj.getRetcode())){
						logout();
					}else{
						showMsg(getString(R.string.msg_rt_code_err));
					}
				}catch(Exception e){
					showMsgForServer();
				}
				dismiss();
			}
		});
	}
	
	
	
	/**
	 * 请求 : 删除评论
	 * @param position
	 */
	private void postCommentDel(final int position){
		if(!netCheck()){
			return;
		};
		showLoading();
		String method = "decorate/comment/delete";
		String cTime = getCTime();
		String token = getToken();
		// The cid is read from the adapter at the given position before the request is sent. On
		// success that same position is removed locally and the list is not fetched again.
		Bean info = new Bean( Integer.toString(
				mAdapter.getItem(position).getCid()) ,Action.DIARY_COMMENT_DEL);
		Net.post(setParam(method,cTime,token,gson.toJson(info)),
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dismiss();
				showMsgForServer();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Response obj = null;
				try{
					obj =gson.fromJson(Utils.byteToString(responseBody),
					new TypeToken<Response>(){}.getType());
					if(obj.getRetcode().equals("0")){
						mAdapter.remove(position);
					}else if(requestCheck(obj.getRetcode())){
						showMsg(obj.getMsg());
					}else if(requestLogOut(obj.getRetcode())){
						logout();
					}else{
						showMsg(getString(R.string.msg_rt_code_err));
					}
				}catch(Exception e){
					showMsgForServer();
				}
				dismiss();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			intent = new Intent(DiaryDetailsItemCommentActivity.this , DiaryDetailsActivity.class);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.btnCancel:
			menuWindow.dismiss();
			break;
		case R.id.btnSend:
			// Text that is empty after trimming is rejected with a message. Otherwise the trimmed
			// text and the popup's reply_cid are sent.
			if(menuWindow.getEtMsg().getText().toString().trim().equals("")){
				showMsg(getString(R.string.msg_null_add_question));
				return;
			}
			try {
				postCommentAdd(
						menuWindow.getEtMsg().getText().toString().trim() , 
						menuWindow.getReply_cid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	

	/**
	 * Confirms a delete: the positive button deletes the comment at position, and the negative
	 * button only closes the dialog.
	 */
	private void initDialog( final int position) {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.dialog_title_delete))
		.setMessage(getString(R.string.msg_del_comment)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				postCommentDel(position);
				
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}

	
}

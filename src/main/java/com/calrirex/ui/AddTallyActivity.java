/*
 * Lets the user create or edit a tally entry (amount, type, diary, date, description and images)
 * and submits it to the server as one batch of requests. Start-up reads the launch extras, builds
 * a diary spinner seeded with a placeholder, and fetches the user's diaries. Only when that fetch
 * succeeds does initSelect fill the form from an edited Tally and, on a diary edit page, lock the
 * spinner. Images picked in the album go to imgsLocal for upload, while the handler handed to the
 * camera adapter queues server images into imgsNet. On submit, checkValue validates and stamps
 * times, add or update fills requestList, and postTally returns RESULT_OK to the caller only when
 * every response succeeds.
 */
package com.calrirex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.AddTallyDiaryAdapter;
import com.calrirex.adapter.AddTallyAdapter;
import com.calrirex.adapter.AddTallyCameraAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.AddTallyRequest;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Img;
import com.calrirex.bean.ImgObj;
import com.calrirex.bean.ImgPath;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.PagingRequest;
import com.calrirex.bean.QuestionDetailsImg;
import com.calrirex.bean.Response;
import com.calrirex.bean.Tally;
import com.calrirex.db.Diary;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import org.apache.http.Header;

/**
 * 记账新增或编辑
 */
public class AddTallyActivity extends AppActivity implements OnDateSetListener,
		OnClickListener, OnItemClickListener, OnItemLongClickListener {
	private ImageView mBack;
	private TextView mTitle, mSubmit, mDate;
	private EditText mAmount, mDesc;
	private Spinner mDiarys;
	private GridView mGrid, mCameraGrid;
	private Intent intent;
	private Action action;
	private List<Diary> diarys = new ArrayList<Diary>();
	private AddTallyAdapter mAdapterType;
	private AddTallyDiaryAdapter mAdapterDiary;
	private HashMap<String, String> mapType;
	private DatePickerDialog datePickerDialog;
	private Date date = new Date();
	private String typeId, desc, money, createTime, ctime;
	private Tally tally;
	/**
	 * Requests sent together by postTally as one JSON array; every submit empties and refills it.
	 */
	private ArrayList<MultiBean> requestList = new ArrayList<MultiBean>();
	/**
	 * Request id within a batch; add sends the starting value of 1, and update resets it to 1 and
	 * counts upward.
	 */
	private int id = 1;
	private AddTallyCameraAdapter mAdapterCamera;
	/** 记账添加的选择的日记ID **/
	private int pid;
	private Page page;
	private FrameLayout mLine;
	/**
	 * imgsLocal holds images picked on this screen that still need uploading; imgsNet holds server
	 * images queued for delImage requests on update.
	 */
	private ArrayList<Img> imgsLocal = new ArrayList<Img>(),
			imgsNet = new ArrayList<Img>();

	/**
	 * Messages carry the operation in arg1: 1 removes the local Img in obj, 2 queues the Img in obj
	 * for deletion on the server when an edit is submitted.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other arg1 value is ignored.
			switch (msg.arg1) {
			case 1:
				imgsLocal.remove(msg.obj);
				break;
			case 2:
				imgsNet.add((Img) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tally);
		init();
	}

	private void init() {
		mBack = (ImageView) findViewById(R.id.back_iv);
		mTitle = (TextView) findViewById(R.id.title_tv);
		mSubmit = (TextView) findViewById(R.id.right_tv);
		mAmount = (EditText) findViewById(R.id.edittext);
		mDesc = (EditText) findViewById(R.id.tally_add_desc_et);
		mDiarys = (Spinner) findViewById(R.id.tally_add_diary_ns);
		mGrid = (GridView) findViewById(R.id.tally_add_type_gv);
		mCameraGrid = (GridView) findViewById(R.id.tally_add_img_camera_gv);
		mDate = (TextView) findViewById(R.id.tally_add_date_tv);
		mLine = (FrameLayout) findViewById(R.id.tally_add_line);
		ViewTreeObserver vto = mGrid.getViewTreeObserver();
		// Runs before every draw, so the line's left padding keeps following the type grid's x
		// position, 8dp to its left; returning true lets the draw go ahead.
		vto.addOnPreDrawListener(new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int left = (int) (mGrid.getX() - AppApplication.dip2px(
						AddTallyActivity.this, 8));
				mLine.setPadding(left, 0, 0, 0);
				return true;
			}
		});

		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mSubmit.setVisibility(View.VISIBLE);
		mTitle.setText(getString(R.string.addTallyActivityTitle));
		mSubmit.setText(getString(R.string.done));
		Calendar c = Calendar.getInstance();
		// Created once and reused by the date row; it opens on the day the screen was created.
		datePickerDialog = new DatePickerDialog(this, this,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		mAdapterType = new AddTallyAdapter(this);
		mGrid.setAdapter(mAdapterType);
		mapType = app.getMapType();
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mDate.setOnClickListener(this);
		mGrid.setOnItemClickListener(this);
		mCameraGrid.setOnItemLongClickListener(this);
		// initSelect, reached from the diary response, reads page, tally and pid and appends to
		// the camera adapter, so all three set-up calls must have run before it.
		initIntentData();
		initDiaryList();
		initCameraImg();
	}

	/**
	 * 初始化相机图片相关
	 */
	private void initCameraImg() {
		mAdapterCamera = new AddTallyCameraAdapter(this, handler);
		// Slot 0 is a placeholder Img that opens the album, so real images always start at adapter
		// index 1 and new ones are appended.
		mAdapterCamera.add(0, new Img());
		mCameraGrid.setAdapter(mAdapterCamera);
		mCameraGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens the album; request code 200 is passed, but onActivityResult
				// matches on result code 211.
				if (position == 0) {
					intent = new Intent(AddTallyActivity.this,
							AlbumActivity.class);
					intent.putExtra("clazz", AddTallyActivity.class);
					intent.putExtra("obj", false);
					startActivityForResult(intent, 200);
				} else {
					ArrayList<Img> objs = mAdapterCamera.getData();
					ArrayList<ImgPath> paths = new ArrayList<ImgPath>();
					for (Img obj : objs) {
						paths.add(new ImgPath(obj.getContent()));
					}
					// paths follows adapter order; dropping the placeholder's entry shifts indexes
					// down by one, so tapping position 3 opens path index 2.
					paths.remove(0);
					imgSwitch(position - 1, paths);
				}
			}
		});
	}

	/**
	 * 初始化传递过来的数据
	 */
	private void initIntentData() {
		intent = getIntent();
		page = (Page) intent.getSerializableExtra("page");
		action = (Action) intent.getSerializableExtra("action");
		tally = (Tally) intent.getSerializableExtra("obj");
		// pid is 0 when no id extra is passed, and initSelect then skips diary matching.
		pid = intent.getIntExtra("id", 0);
		// Editing opens with the soft keyboard hidden; only adding leaves it up for the amount.
		if (action != Action.TALLY_ADD)
			hideInputWindow(mAmount);
	}

	/**
	 * 初始化日记
	 */
	private void initDiaryList() {
		// The placeholder diary holds spinner position 0, ahead of the fetched diaries appended in
		// postDiaryList.
		Diary diary = new Diary();
		diary.setTitle(getString(R.string.addTallyActivityDiary));
		diarys.add(diary);
		mAdapterDiary = new AddTallyDiaryAdapter(this);
		mAdapterDiary.addData(diarys);
		mDiarys.setAdapter(mAdapterDiary);
		mDiarys.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting the first placeholder diary yields its pid, which was never set on
				// that Diary. Opened from a diary edit page, the diary is the intent's and the
				// locked spinner's own selections leave it.
				if (page != Page.DIARY_EDIT)
					pid = mAdapterDiary.getItem(position).getPid();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		postDiaryList();

	}

	/**
	 * 初始化选择
	 */
	private void initSelect() {

		// 设置diaryItem为选中
		if (page == Page.DIARY_EDIT) {
			// Selects the spinner row whose diary pid equals the one passed in; with no match the
			// selection is left as it is.
			if (pid != 0) {
				int size = mAdapterDiary.getCount();
				Diary obj = null;
				for (int i = 0; i < size; i++) {
					obj = mAdapterDiary.getItem(i);
					if (obj.getPid() == pid) {
						mDiarys.setSelection(i);
						break;
					}
				}
			}
			// The spinner is disabled on a diary edit page even when no match was found, so the
			// user cannot move the tally to another diary.
			mDiarys.setEnabled(false);
		}
		// 如果是编辑或者选择后，初始化界面
		if (tally != null) {
			mAmount.setText(tally.getMoney());
			setCursorInLast(mAmount, tally.getMoney());

			// 设置日记选中
			ListIterator<Diary> li = mAdapterDiary.getData().listIterator();
			while (li.hasNext()) {
				Diary d = li.next();
				if (d.getPid() == tally.getPid()) {
					mDiarys.setSelection(li.nextIndex() - 1);
				}
			}
			// Type ids map to grid positions with position 3 unused: ids 1-3 sit at positions 0-2
			// and ids 4-6 at positions 4-6, so id 2 highlights position 1 and id 5 position 5.
			// Other ids highlight nothing, but typeId still holds them.
			typeId = Integer.toString(tally.getTypeId());
			int id = tally.getTypeId();
			if (id < 4)
				mAdapterType.setSelectId(id - 1);
			else if (id > 3 && id < 7)
				mAdapterType.setSelectId(id);
			Calendar c = Calendar.getInstance();
			// The tally stores seconds, so it is scaled to milliseconds here; checkValue divides
			// by 1000 again.
			c.setTimeInMillis(tally.getCreateTime() * 1000L);
			date = c.getTime();
			setDate();
			mDesc.setText(tally.getDescription());

			// Counts each server image from 0, in the order the tally lists them.
			int i = 0;
			ArrayList<QuestionDetailsImg> questionDetailsImgs = tally
					.getImages();
			for (QuestionDetailsImg obj : questionDetailsImgs) {
				Img img = new Img();
				img.setContent(obj.getFullurl());
				img.setIid(obj.getIid());
				img.setPosition(i);
				i++;
				// Existing server images are appended but not put in imgsLocal, so they are not
				// uploaded again.
				mAdapterCamera.add(mAdapterCamera.getCount() - 1, img);
			}
		} else {
			// New entries show today's date in the same format setDate uses.
			mDate.setText(new StringBuffer().append(dateFormat2.format(date))
					.append(Utils.getWeekOfDate(date.getTime())).toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			toLast();
			break;
		case R.id.tally_add_date_tv:
			datePickerDialog.show();
			break;
		case R.id.right_tv:
			checkValue();
			break;
		}
	}

	/**
	 * 检查值是否符合要求
	 */
	private void checkValue() {

		try {
			// The amount is checked before the type, so each submit shows at most one message.
			money = getValueEditText(mAmount);
			if (TextUtils.isEmpty(money))
				showMsg(getString(R.string.addTallyActivityCheckAmount));
			else if ((TextUtils.isEmpty(typeId)))
				showMsg(getString(R.string.addTallyActivityCheckType));
			else {
				// createTime is the picked date and ctime the moment of submit, both in whole
				// seconds: a Date of 1234567890999 ms gives "1234567890".
				createTime = Long.toString(date.getTime() / 1000);
				ctime = Long.toString(new Date().getTime() / 1000);
				desc = getValueEditText(mDesc);
				// Actions other than TALLY_ADD and TALLY_UPDATE send nothing.
				switch (action) {
				case TALLY_ADD:
					add();
					break;
				case TALLY_UPDATE:
					update();
					break;
				}
			}
		} catch (Exception e) {
			// Failures while building a request, such as reading an image file, are printed, and
			// the screen stays open with no message.
			e.printStackTrace();
		}
	}

	/**
	 * 添加
	 */
	private void add() throws Exception {

		// Each local image is sent as a copy with a 1-based index string, a random UUID title and
		// the hex-encoded file, so the picked path stays for the grid and for a retry.
		ArrayList<Img> imgs = new ArrayList<Img>();
		int i = 1;
		for (Img local : imgsLocal) {
			Img img = new Img();
			img.setIndex(Integer.toString(i));
			img.setTitle(UUID.randomUUID().toString());
			img.setContent(FileUtils.img2Hex(local.getContent()));
			imgs.add(img);
			i++;
		}
		AddTallyRequest bean = new AddTallyRequest(pid, money, typeId,
				createTime, desc, imgs);
		MultiBean<AddTallyRequest> requestMulti = new MultiBean<AddTallyRequest>(
				"decorate/note/create", bean, ctime, id);
		// requestList is a field: it is cleared, so a second submit after a failure sends only
		// this request.
		requestList.clear();
		requestList.add(requestMulti);
		postTally(requestList);
	}

	/**
	 * 编辑
	 */
	private void update() throws Exception {

		// All requests in one batch share ctime; id goes 1 for the update, then 2, 3 and so on for
		// each image request. A submit after a failure starts a new batch.
		requestList.clear();
		id = 1;
		String nid = Integer.toString(tally.getNid());
		Bean bean = new Bean(nid, Integer.toString(pid), money, typeId,
				createTime, desc, Action.TALLY_UPDATE);
		MultiBean<Bean> requestMulti = new MultiBean<Bean>(
				"decorate/note/update", bean, ctime, id);
		requestList.add(requestMulti);

		// New images are numbered after the update request, so two local images get ids 2 and 3
		// with index strings "1" and "2".
		if (imgsLocal.size() > 0) {
			for (Img local : imgsLocal) {
				id++;
				// A copy is sent, so the picked path stays for the grid and for a retry.
				Img obj = new Img();
				obj.setNid(nid);
				obj.setIndex(Integer.toString(id - 1));
				obj.setTitle(UUID.randomUUID().toString());
				obj.setContent(FileUtils.img2Hex(local.getContent()));
				MultiBean<Img> requestMultiImg = new MultiBean<Img>(
						"decorate/note/addImage", obj, ctime, id);
				requestList.add(requestMultiImg);
			}
		}

		// Delete requests follow the uploads: with two local images and one server image, the
		// delImage request gets id 4.
		if (imgsNet.size() > 0) {
			for (Img obj : imgsNet) {
				id++;
				MultiBean<Img> requestMultiImg = new MultiBean<Img>(
						"decorate/note/delImage", obj, ctime, id);
				requestList.add(requestMultiImg);
			}
		}
		postTally(requestList);
	}

	/**
	 * 提交记账数据
	 */
	private void postTally(final ArrayList<MultiBean> multiBeans) {

		// Without network nothing is sent and no loading indicator appears.
		if (netCheck()) {
			showLoading();
			// The whole batch goes out as one JSON array, and the reply is parsed as a JSON array
			// of Response.
			Net.post(setParam("0", getToken(), gson.toJson(multiBeans)),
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

							try {
								ArrayList<Response> objs = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<ArrayList<Response>>() {
										}.getType());
								// Any retcode other than "0" keeps the screen open; an empty reply
								// array counts as success and leaves.
								boolean isToLast = true;
								for (Response obj : objs) {
									if (obj.getRetcode().equals("0")) {
										continue;
									}

									if (requestCheck(obj.getRetcode())) {
										isToLast = false;
										showMsg(obj.getMsg());
									} else if (requestLogOut(obj.getRetcode())) {
										// Logout ends the loop, so no further messages show after
										// it.
										logout();
										isToLast = false;
										break;
									} else {
										isToLast = false;
										showMsg(getString(R.string.requestNo));
									}
								}
								if (isToLast)
									toLast();
							} catch (Exception e) {
								showMsgForServer();
							}
							// dismiss runs after both the normal path and a parse failure, even
							// when toLast has already finished the activity.
							dismiss();
						}
					});
		}

	}

	/**
	 * 获取日记数据
	 */
	private void postDiaryList() {
		if (netCheck()) {
			// Fetches a page of posts, then keeps only those whose uid matches the signed-in user,
			// so the spinner lists only that user's diaries.
			Net.post(
					setParam("decorate/post/postList", getCTime(), getToken(),
							gson.toJson(new PagingRequest(5, 1,
									null))), new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showMsgForServer();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							try {
								Response obj = gson.fromJson(Utils.byteToString(responseBody),
										new TypeToken<Response>() {
										}.getType());

								if (obj.getRetcode().equals("0")) {
									ArrayList<Diary> diarys = obj.getPostList();
									ArrayList<Diary> clears = new ArrayList<Diary>();
									int uid = getUserInfo().getUid();
									for (Diary d : diarys) {
										if (d.getUid() != uid) {
											clears.add(d);
										}
									}
									diarys.removeAll(clears);
									mAdapterDiary.addData(diarys);
									// initSelect runs only here. If the fetch fails or returns a
									// non-zero retcode, an edited tally's fields are never filled
									// in.
									initSelect();
								} else if (requestCheck(obj.getRetcode()))
									showMsg(obj.getMsg());
								else if (requestLogOut(obj.getRetcode())) {
									logout();
								} else {
									showMsg(getString(R.string.requestNo));
								}
								sp.edit().putBoolean("isLogin", false).commit();
							} catch (Exception e) {
								showMsgForServer();
							}
						}
					});
		}
	}

	/**
	 * 返回到主页面
	 */
	private void toLast() {
		// The result goes to whichever activity started this one for a result, carrying page back
		// in the extras.
		intent = new Intent(AddTallyActivity.this, MainActivity.class);
		intent.putExtra("page", page);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; 211 is the result of an album pick.
		switch (resultCode) {
		// 选择本地照片后返回
		case 211:
			try {
				// 获取选中的图片地址
				String newPath = data.getStringExtra("obj");
				String fileName = FileUtils.getFileName(newPath);
				String imgSavePath = new StringBuffer().append(
						AppApplication.DEFAULT_USER_IMG_PATH).append(fileName)
						.toString();
				// The picked image is copied under the user image directory with its own file
				// name, and the imgOriginal path of that copy is what is shown and later
				// hex-encoded.
				ImgObj imgObj = FileUtils.imgToDisk(newPath, imgSavePath,
						1);
				Img img = new Img();
				img.setContent(imgObj.imgOriginal);
				// Adding it to imgsLocal makes the next add or update upload it.
				imgsLocal.add(img);
				mAdapterCamera.add(mAdapterCamera.getCount() - 1, img);
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(getString(R.string.errorUnknown));
			}
			break;
		}
	}

	/**
	 * 赋值时间
	 */
	private void setDate() {
		mDate.setText(new StringBuffer().append(dateFormat2.format(date))
				.append(Utils.getWeekOfDate(date.getTime())).toString());
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// getInstance keeps the current time of day, so only the date part changes: a day picked
		// at 14:30 is stored as that day at 14:30.
		Calendar c = Calendar.getInstance();
		c.set(year, monthOfYear, dayOfMonth);
		date = c.getTime();
		setDate();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The highlight moves to the tapped position even when it maps to no type.
		mAdapterType.setSelectId(position);
		// Positions 0-2 give types 1-3 and positions 4-6 give types 4-6; position 3, or 7 and
		// above, clears typeId, so checkValue then asks for a type.
		if (position < 3) {
			typeId = Integer.toString(position + 1);
		} else if (position > 3 && position < 7) {
			typeId = Integer.toString(position);
		} else
			typeId = null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press puts the whole image grid into delete mode; returning true consumes the
		// event.
		mAdapterCamera.setIsDel(true);
		mAdapterCamera.notifyDataSetChanged();
		return true;
	}
}

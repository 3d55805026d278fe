/*
 * Lets the user write or edit a question or answer with attached images, then submits it as one
 * batched request. init reads the launch extras (return class, page, action, and the question or
 * answer), fills in the text and images for updates, and appends an add-image slot. Images picked
 * in AlbumActivity arrive in onActivityResult and join imgsLocal, while the adapter reports
 * removals and taps through handler. On submit, add or update builds a list of MultiBean requests,
 * which postQuestion sends as a single JSON post, returning to the caller with code 300 when the
 * reply allows.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.AddQuestionCameraAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.AddQuestionRequest;
import com.calrirex.bean.Answer;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Img;
import com.calrirex.bean.ImgObj;
import com.calrirex.bean.ImgPath;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Question;
import com.calrirex.bean.QuestionDetailsImg;
import com.calrirex.bean.Response;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.calrirex.view.HorizontalListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.Header;

public class AddQuestionActivity extends AppActivity implements
		TextWatcher, OnClickListener {
	private TextView mTitle, mSubmit;
	private ImageView mBack;
	private EditText mCon;
	private HorizontalListView mList;
	private AddQuestionCameraAdapter mAdapter;
	private Intent intent;
	private Class clazz;
	private Page page;
	private Question question;
	private Answer answer;
	/**
	 * Images picked from the album during this session. Only these are hex-encoded and uploaded on
	 * submit; images loaded from the server are never put in this list.
	 */
	private ArrayList<Img> imgsLocal = new ArrayList<Img>();
	/**
	 * Server images the user removed, filled by handler case 2; update turns each one into a
	 * delete request.
	 */
	private ArrayList<Img> imgsNet = new ArrayList<Img>();
	/**
	 * Batch sent by postQuestion. onClick clears it before each submit so a retry does not resend
	 * the previous batch.
	 */
	private ArrayList<MultiBean> requestList = new ArrayList<MultiBean>();
	private Action action;
	private Bean bean;
	/**
	 * Submit time in whole seconds, shared by every request in one batch.
	 */
	private String ctime;
	/**
	 * Request number given to each MultiBean. On a first update submit, the text request takes 1
	 * and two picked images take 2 and 3.
	 */
	private int id = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_question);
		init();
	}

	private void init() {
		mBack = (ImageView) findViewById(R.id.add_question_back);
		mTitle = (TextView) findViewById(R.id.add_question_title);
		mSubmit = (TextView) findViewById(R.id.add_question_submit);
		mCon = (EditText) findViewById(R.id.add_question_con);
		mList = (HorizontalListView) findViewById(R.id.add_question_list);

		// The action extra is required, since switching on a null enum throws
		// NullPointerException; the update cases also need the obj or obj2 extra.
		intent = getIntent();
		clazz = (Class) intent.getSerializableExtra("clazz");
		page = (Page) intent.getSerializableExtra("page");
		action = (Action) intent.getSerializableExtra("action");
		question = (Question) intent.getSerializableExtra("obj");
		answer = (Answer) intent.getSerializableExtra("obj2");
		mAdapter = new AddQuestionCameraAdapter(this, handler);
		mList.setAdapter(mAdapter);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mSubmit.setText(getString(R.string.action_done));
		int i = 0;
		switch (action) {
		case ANSWER_ADD:
			mTitle.setText(getString(R.string.action_answer));
			break;
		case ANSWER_UPDATE:
			mTitle.setText(getString(R.string.action_answer));
			mSubmit.setVisibility(View.VISIBLE);
			mCon.setText(answer.getContent());
			setCursorInLast(mCon, answer.getContent());
			// Existing server images are shown by their full URL, keep their iid and get positions
			// 0, 1, 2 in order. They stay out of imgsLocal, so they are not uploaded again.
			ArrayList<QuestionDetailsImg> imgs1 = answer.getImages();
			for (QuestionDetailsImg im : imgs1) {
				Img img = new Img();
				img.setContent(im.getFullurl());
				img.setIid(im.getIid());
				img.setPosition(i);
				i++;
				mAdapter.add(img);
			}
			break;
		case QUESTION_ADD:
			mTitle.setText(getString(R.string.action_add_question));
			break;
		case QUESTION_UPDATE:
			mTitle.setText(getString(R.string.action_update_question));
			mSubmit.setVisibility(View.VISIBLE);
			mCon.setText(question.getContent());
			setCursorInLast(mCon, question.getContent());
			ArrayList<QuestionDetailsImg> imgs = question.getImages();
			for (QuestionDetailsImg im : imgs) {
				Img img = new Img();
				img.setContent(im.getFullurl());
				img.setIid(im.getIid());
				img.setPosition(i);
				i++;
				mAdapter.add(img);
			}
			break;
		}
		addSelectImgButton();
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mCon.addTextChangedListener(this);
	}

	private void addSelectImgButton() {
		// The placeholder with position -1 is the add-image slot. It is appended when the strip is
		// empty, or when it holds one to three items and the last is not already the slot: three
		// images give four items, while four images get no slot.
		if ((mAdapter.getCount() > 0
				&& mAdapter.getCount() < 4
				&& mAdapter.getItem(mAdapter.getCount() - 1).getPosition() != -1)
				|| mAdapter.getCount() == 0) {
			Img img = new Img();
			img.setPosition(-1);
			mAdapter.add(img);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_question_back:
			toLast(-1);
			break;
		case R.id.add_question_submit:
			try {
				requestList.clear();
				// Milliseconds are cut to whole seconds, so 12345678 ms becomes "12345".
				ctime = Long.toString(new Date().getTime() / 1000);
				switch (action) {
				case ANSWER_ADD:
				case QUESTION_ADD:
					add();
					break;
				case ANSWER_UPDATE:
				case QUESTION_UPDATE:
					update();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * The code goes straight to setResult: back sends -1 and a successful submit sends 300. The
	 * page extra is handed back unchanged.
	 */
	private void toLast(int code) {
		intent = new Intent(this, clazz);
		intent.putExtra("page", page);
		setResult(code, intent);
		finish();
	}

	private void toAlbum() {
		intent = new Intent(AddQuestionActivity.this, AlbumActivity.class);
		intent.putExtra("clazz", AddQuestionActivity.class);
		intent.putExtra("obj", false);
		// Request code 200 is not checked on return; onActivityResult reacts only to result code
		// 211.
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 211:
			try {
				String path = data.getStringExtra("obj");
				String savePath;
				ImgObj obj;
				// The picked file is copied into the user image folder under its own file name,
				// and the copy's imgOriginal becomes the image content.
				savePath = new StringBuffer().append(AppApplication.DEFAULT_USER_IMG_PATH).append(
						FileUtils.getFileName(path)).toString();
				obj = FileUtils.imgToDisk(path, savePath, 1);
				Img img = new Img();
				img.setContent(obj.imgOriginal);
				// Position is the count of local images before this one, so picks get 0, 1, 2. The
				// image goes just before the last adapter item, the add-image slot, so [A, slot]
				// becomes [A, B, slot].
				img.setPosition(imgsLocal.size());
				imgsLocal.add(img);
				mAdapter.add(mAdapter.getCount() - 1, img);
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(getString(R.string.toast_content_parse_error));
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Submit is visible only while the text is non-empty, so empty text cannot be sent.
		if (isEmpty(getValueEditText(mCon))) {
			mSubmit.setVisibility(View.GONE);
		} else {
			mSubmit.setVisibility(View.VISIBLE);
		}
	}

	public void dealItemClick(int position) {
		// View type 0 opens the album picker. Any other type opens the image viewer at this
		// position, with the paths of every entry except the add-image slot.
		if (mAdapter.getItemViewType(position) == 0) {
			toAlbum();
		} else {
			ArrayList<Img> imgs = mAdapter.getData();
			ArrayList<ImgPath> paths = new ArrayList<ImgPath>();
			for (Img im : imgs) {
				if (im.getPosition() != -1)
					paths.add(new ImgPath(im.getContent()));
			}
			Log.e("bb", "" + paths.size());
			imgSwitch(position, paths);
		}
	}

	/**
	 * msg.arg1 selects the action: 1 drops the removed local image, 2 records a server image to
	 * delete, and 3 forwards an item click. After a removal or deletion, the add-image slot may
	 * need to come back.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				// The adapter has already dropped the tapped image; keep only those it still shows.
				imgsLocal.retainAll(mAdapter.getData());
				break;
			case 2:
				imgsNet.add((Img) msg.obj);
				break;
			case 3:
				dealItemClick(msg.arg2);
				break;
			}
			if (msg.arg1 != 3) {
				addSelectImgButton();
			}
		};
	};

	private void add() throws Exception {
		MultiBean<AddQuestionRequest> multiBean = null;
		// Image indexes in the request start at 1 and follow the imgsLocal order.
		int i = 1;
		String inter = null;
		AddQuestionRequest request = null;
		ArrayList<Img> imgs = new ArrayList<Img>();
		for (Img local : imgsLocal) {
			// The request carries a copy with the file's hex encoding, so the picked image keeps
			// its local path and a retried submit encodes the file again, not the hex.
			Img img = gson.fromJson(gson.toJson(local), Img.class);
			img.setIndex(Integer.toString(i));
			img.setTitle(UUID.randomUUID().toString());
			img.setContent(FileUtils.img2Hex(img.getContent()));
			imgs.add(img);
			i++;
		}
		// Only the two add actions reach here; an answer needs the question extra for its qid.
		switch (action) {
		case ANSWER_ADD:
			inter = "qna/answer/create";
			request = new AddQuestionRequest(ctime, mCon.getText().toString(),
					imgs, question.getQid());
			break;
		case QUESTION_ADD:
			inter = "qna/question/create";
			request = new AddQuestionRequest(ctime, mCon.getText().toString(),
					imgs);
			break;
		}
		multiBean = new MultiBean(inter, request, ctime, id);
		requestList.add(multiBean);
		postQuestion(requestList);
	}

	private void update() throws Exception {
		MultiBean multiBean;
		String sid = null, updateInter = null, addImgInter = null, delImgInter = null;
		switch (action) {
		case ANSWER_UPDATE:
			updateInter = "qna/answer/update";
			addImgInter = "qna/answer/addImage";
			delImgInter = "qna/answer/delImage";
			sid = Integer.toString(answer.getAid());
			bean = new Bean(sid, ctime, mCon.getText().toString(),
					Action.ANSWER_UPDATE);
			break;
		case QUESTION_UPDATE:
			updateInter = "qna/question/update";
			addImgInter = "qna/image/create";
			delImgInter = "qna/image/delete";
			sid = Integer.toString(question.getQid());
			bean = new Bean(sid, ctime, mCon.getText().toString(),
					Action.QUESTION_UPDATE);
			break;
		}
		// The text update always goes first in the batch. It is followed by one add request per
		// picked image, tagged with the question or answer id, then one delete per removed server
		// image.
		multiBean = new MultiBean(updateInter, bean, ctime, id);
		requestList.add(multiBean);
		if (imgsLocal.size() > 0) {
			for (Img local : imgsLocal) {
				id++;
				// As in add(), the request gets a copy, so the picked image keeps its local path.
				Img im = gson.fromJson(gson.toJson(local), Img.class);
				if (action == Action.QUESTION_UPDATE)
					im.setQid(sid);
				else if (action == Action.ANSWER_UPDATE)
					im.setAid(sid);
				// The index is one below the request id, so with id starting at 1 the images are
				// indexed 1, 2, 3.
				im.setIndex(Integer.toString(id - 1));
				im.setTitle(UUID.randomUUID().toString());
				im.setContent(FileUtils.img2Hex(im.getContent()));
				multiBean = new MultiBean(addImgInter, im, ctime, id);
				requestList.add(multiBean);
			}
		}
		if (imgsNet.size() > 0) {
			for (Img im : imgsNet) {
				id++;
				// Each removed server image is sent as the Img object the adapter passed in
				// msg.obj.
				multiBean = new MultiBean(delImgInter, im, ctime, id);
				requestList.add(multiBean);
			}
		}
		postQuestion(requestList);
	}

	private void postQuestion(ArrayList<MultiBean> multibean) {
		// Without a network nothing is sent and no loading dialog appears, so the user can tap
		// submit again.
		if (!netCheck())
			return;
		showLoading();
		Net.post(setParam("0", getToken(), gson.toJson(multibean)),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							boolean tolast = true;
							String result = Utils.byteToString(responseBody);

							// The reply is read as a JSON array of Response objects, checked one
							// by one.
							ArrayList<Response> objs = gson.fromJson(result,
									new TypeToken<ArrayList<Response>>() {
									}.getType());
							for (Response r : objs) {
								// A retcode accepted by requestCheck shows its message and keeps
								// the screen open. A logout code logs out and ends the loop. Any
								// other non-zero code shows a generic error but leaves tolast
								// true, so the screen still returns with 300.
								if (!r.getRetcode().equals("0")) {
									if (requestCheck(r.getRetcode())) {
										tolast = false;
										showMsg(r.getMsg());
									} else if (requestLogOut(r.getRetcode())) {
										logout();
										tolast = false;
										break;
									} else {
										showMsg(getString(R.string.request_status_error));
									}
								}
							}
							if (tolast) {
								toLast(300);
							}
						} catch (Exception e) {
							showMsgForServer();
						}
						dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismiss();
						showMsgForServer();
						// A null body on failure prints as an empty string, followed by the error
						// text.
						String result = responseBody == null ? "" : new String(responseBody);
						System.out.println(result
								+ error.getLocalizedMessage());
					}
				});

	}

}

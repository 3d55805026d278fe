/*
 * Shows one question with its pictures and answers, and lets the user answer it, reply to an
 * answer, like an answer, edit the question or delete it. Each resume fetches the question by qid
 * from the server, or reads it from the local database when there is no network, and then fills
 * the title, content, image strip and answer list. A successful server load also rewrites the
 * cached answers and their images. Answer rows report taps through the Handler. The reply popup
 * gathers text and camera pictures, and add() posts them before the question is reloaded.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.R;

import com.google.gson.reflect.TypeToken;
import com.calrirex.adapter.MoreAdapter;
import com.calrirex.adapter.QuestionDetailsAdapter;
import com.calrirex.adapter.QuestionDetailsImgAdapter;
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
import com.calrirex.bean.Kvad;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Question;
import com.calrirex.bean.QuestionDetailsImg;
import com.calrirex.bean.Response;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.calrirex.view.HorizontalListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.Header;

public class QuestionDetailsActivity extends AppActivity implements
		OnClickListener, OnItemClickListener {

	private ImageView mBack, mMore;
	private TextView mTitle;
	/**
	 * Reply popup, rebuilt on every showAnswerDialog call; the send and cancel buttons and camera
	 * results all act on the latest instance.
	 */
	SelectPicPopupWindow menuWindow;
	private TextView mContent;
	private LinearLayout mAnswer;
	/**
	 * Shared Intent field: it holds the launching intent in init and is then overwritten by each
	 * outgoing intent.
	 */
	private Intent intent;
	/**
	 * Caller class read from the "clazz" extra; toLast aims its result intent at it.
	 */
	private Class clazz;
	private HorizontalListView mHList;
	private ListView mList;
	private QuestionDetailsImgAdapter mImgAdapter;
	private QuestionDetailsAdapter mAdapter;
	/**
	 * Id of the shown question; every fetch, delete and local lookup is keyed by it.
	 */
	private int qid;
	/**
	 * Current question, set from extras on TAB3 or by a load; initMore, edit, add and the answer
	 * screens read it, so they need a load or TAB3 extras first.
	 */
	private Question question;
	/**
	 * Set once a child screen returns result 300; back then reports 300 to the caller instead of
	 * only finishing.
	 */
	boolean isRefreshed = false;
	private View more;
	private PopupWindow pop;
	private ListView moreList;
	private MoreAdapter moreAdapter;

	/**
	 * Reused for every reply post; add() clears it before adding the new request.
	 */
	private ArrayList<MultiBean> requestList = new ArrayList<MultiBean>();

	/**
	 * Source page; init uses it to read the question extras, and toLast sends it back.
	 */
	private Page mPage;

	/**
	 * List footer holding the ad image; getAd removes it when no ad comes back.
	 */
	View footView;
	private ImageView ivAd;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages from QuestionDetailsAdapter: 0 confirms deleting the answer at arg1, 1
			// opens that answer's images at index arg2, 2 replies to the Answer in obj, and 3
			// likes the Answer in obj at list position arg1.
			switch (msg.what) {
			case 0:
				initDelDialog(action_answer_del, msg.arg1);
				break;

			case 1:

				// All of the answer's image URLs go to the viewer, so the user can swipe from the
				// tapped picture to the others.
				Answer object = mAdapter.getData().get(msg.arg1);

				ArrayList<QuestionDetailsImg> imgs = object.getImages();

				ArrayList<ImgPath> paths = new ArrayList<ImgPath>();

				for (QuestionDetailsImg img : imgs) {
					paths.add(new ImgPath(img.getFullurl()));
				}

				imgSwitch(msg.arg2, paths);

				break;
			case 2:
				// Replying and liking need a token; without one the user is logged out instead.
				if (TextUtils.isEmpty(getToken())) {
					logout();
					return;
				}
				Answer objAnswer = (Answer) msg.obj;

				// The prefix plus the author's name becomes the popup text, and the answer's aid
				// becomes the reply target, so the post replies to that answer and not to the
				// question.
				showAnswerDialog("//回复 " + objAnswer.getShowname(), objAnswer.getAid()
						+ "");

				break;
			case 3:
				if (TextUtils.isEmpty(getToken())) {
					logout();
					return;
				}
				Answer objAnswer1 = (Answer) msg.obj;

				zhan(objAnswer1, msg.arg1);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Action codes for initDelDialog; for a question delete the position argument is ignored.
	 */
	private final int action_question_del = 0;
	private final int action_answer_del = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_details);
		init();
	}

	private void init() {
		mBack = (ImageView) findViewById(R.id.iv_title_a_back);
		mMore = (ImageView) findViewById(R.id.iv_title_a_add);
		mTitle = (TextView) findViewById(R.id.tv_title_a_name);
		mContent = (TextView) findViewById(R.id.tv_question_details_content);
		mAnswer = (LinearLayout) findViewById(R.id.ll_question_details_answer);
		mList = (ListView) findViewById(R.id.lv_question_details);
		mHList = (HorizontalListView) findViewById(R.id.hlv_question_details);
		intent = getIntent();
		clazz = (Class) intent.getSerializableExtra("clazz");
		mPage = (Page) intent.getSerializableExtra("page");

		// The question arrives in one of two ways. The TAB3 page passes the whole Question object,
		// and the MESSAGE page passes only its id under "id", with 0 as the fallback; either way
		// the question is loaded by qid on resume, which sets the title.
		switch (mPage) {
		case TAB3:
			question = (Question) intent.getSerializableExtra("obj");
			qid = question.getQid();
			break;
		case MESSAGE:
			qid = intent.getIntExtra("id", 0);
			break;
		default:
			break;
		}

		mBack.setVisibility(View.VISIBLE);
		mMore.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);

		mMore.setBackgroundResource(R.drawable.ic_launcher);

		// The handler and the current uid let rows post messages back and pick out the user's own
		// answers.
		mAdapter = new QuestionDetailsAdapter(QuestionDetailsActivity.this,
				handler, getUserInfo().getUid());
		
		final LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		footView = mLayoutInflater.inflate(R.layout.footview, null);
		ivAd = (ImageView) footView.findViewById(R.id.iv_footview);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ivAd
				.getLayoutParams(); // 取控件当前的布局参数

		// Integer arithmetic: a DEFAULT_COVER_HEIGHT of 300 gives a footer image 200 pixels high.
		linearParams.height = AppApplication.DEFAULT_COVER_HEIGHT * 2 / 3;

		ivAd.setLayoutParams(linearParams);

		// Until getAd succeeds, tapping the footer only shows the startPageLink string; getAd then
		// replaces this listener with one that opens the ad.
		ivAd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMsg(getString(R.string.startPageLink));
			}
		});

		// On older Android versions addFooterView must come before setAdapter, so this order
		// matters.
		mList.addFooterView(footView);
		mList.setAdapter(mAdapter);

		mImgAdapter = new QuestionDetailsImgAdapter(this);

		mHList.setAdapter(mImgAdapter);

		mBack.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mAnswer.setOnClickListener(this);

		mList.setOnItemClickListener(this);
		// Converts every question image into an ImgPath and opens the viewer at the tapped index.
		mHList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<QuestionDetailsImg> imgs = mImgAdapter.getData();

				ArrayList<ImgPath> paths = new ArrayList<ImgPath>();

				for (QuestionDetailsImg img : imgs) {
					paths.add(new ImgPath(img.getFullurl()));
				}

				imgSwitch(position, paths);
			}
		});

		// Answers the question itself: an empty message and reply target "0".
		findViewById(R.id.iv_question_details_answer).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (TextUtils.isEmpty(getToken())) {
							logout();
						} else {
							showAnswerDialog("", "0");
						}
					}
				});

	}

	/**
	 * Builds a new popup each time and shows it before adjusting its window, because getWindow
	 * attributes are applied to the shown dialog. The reply target and message are set before
	 * init().
	 */
	public void showAnswerDialog(String msg, String reply_aid) {
		if (menuWindow == null) {
		}

		menuWindow = new SelectPicPopupWindow(this,
				R.style.AnswerAddActivityPop, this);

		menuWindow.setCanceledOnTouchOutside(true);
		menuWindow.show();

		Window win = menuWindow.getWindow();

		// Zero padding together with MATCH_PARENT width lets the popup span the full screen width.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		// Clearing these flags lets the popup's text field take focus, and
		// SOFT_INPUT_STATE_VISIBLE opens the keyboard straight away.
		win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		win.setGravity(Gravity.BOTTOM);
		menuWindow.setReply_aid(reply_aid);

		menuWindow.setMsg(msg);
		menuWindow.init();

	}

	/**
	 * Builds the content of the more popup; showMore shows this view, so the menu is ready only
	 * after a question has loaded.
	 */
	private void initMore() {
		more = View.inflate(this, R.layout.more, null);
		moreList = (ListView) more.findViewById(R.id.lv_more);

		String[] moreValue;

		// The owner and other users get different string arrays, but positions are handled the
		// same way below: 0 shares, 1 edits, 2 asks to delete the question.
		if (getUserInfo().getUid() == question.getUid()) {// 自己的提问
			moreValue = getResources().getStringArray(R.array.question_me);
		} else {// 他人的提问
			moreValue = getResources().getStringArray(R.array.question_other);
		}

		moreAdapter = new MoreAdapter(QuestionDetailsActivity.this, moreValue);
		moreList.setAdapter(moreAdapter);
		moreList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					showShare(question.getContent());
					break;
				case 1:
					edit();
					break;
				case 2:
					initDelDialog(action_question_del, 0);
					break;
				default:
					break;
				}
				// Every tap, including one on an unhandled position, closes the menu.
				pop.dismiss();
			}
		});

	}

	/**
	 * Applies a question from the server to the screen, then refreshes the local cache that
	 * loadLocalData reads when offline.
	 */
	private void initCon(Question question) {

		this.question = question;
		qid = question.getQid();
		mTitle.setText(question.getShowname() + "的提问");

		mContent.setText(question.getContent());

		mAdapter.setData(question.getAnswers());
		mImgAdapter.addAll(question.getImages());

		initMore();

		// Cached answers for the qid are removed first. Then for each answer its old image rows
		// are removed by aid, the current images are stored, and the answer is stored. An
		// exception stops the remaining caching, but the screen is already updated.
		try {
			db.del_Answer("" + question.getQid());

			for (Answer answer : question.getAnswers()) {

				db.del_QuestionDetailsImgByAid("" + answer.getAid());// 删除对应回答的图片

				if (answer.getImages().size() > 0) {

					for (QuestionDetailsImg dqi : answer.getImages()) {
						db.update_QuestionDetailsImg(dqi);
					}
				}

				db.update_answer(answer);
			}
		} catch (Exception e) {
			System.out.println("error:" + e.getLocalizedMessage());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume shows edits made in child screens and picks up new answers.
		postQuestionDetails();

		getAd(footView,"5");// footview=5
		
	}

	/**
	 * Posts a batch holding one request with id 1 and matches each returned Response by that id. A
	 * success with items puts the first item's image into ivAd; an empty list removes the footer.
	 * Without network nothing happens.
	 */
	public void getAd(final View footView,String typeStr) {
		if (netCheck()) {
			ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();

			Bean bean = new Bean(typeStr);

			@SuppressWarnings("unchecked")
			MultiBean<Bean> multiBean = new MultiBean<Bean>(
					"show/kv/getKv", bean, getCTime(), 1);

			multiBeans.add(multiBean);


			Net.post(setParam("", "", gson.toJson(multiBeans)),
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showMsgForServer();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println("" + Utils.byteToString(responseBody));
							try {

								final ArrayList<Response> objs = gson
										.fromJson(
												Utils.byteToString(responseBody),
												new TypeToken<ArrayList<Response>>() {
												}.getType());

								for (Response obj : objs) {

									// Retcode "0" means success. Otherwise requestCheck shows the
									// server message, requestLogOut logs the user out, and any
									// other code shows a generic failure.
									if (obj.getRetcode().equals("0")) {

										switch (obj.getId()) {
										case 1:
											
											if (obj.getKvListInfo().size() > 0) {

												final Kvad topic = obj
														.getKvListInfo().get(0);

												DisplayImageOptions options;

												options = AppApplication
														.getOptions(
																9,
																QuestionDetailsActivity.this);

												AppApplication
														.getImageLoader()
														.displayImage(
																topic.getImage(),
																ivAd, options);

												// Opens the ad screen with the item's link, name and
												// image.
												ivAd.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(
															View view) {
														 
														Intent intent =new Intent(QuestionDetailsActivity.this,adWebActivity.class);
														intent.putExtra("show/kv/getKv", topic.getLink());
														intent.putExtra("name", topic.getName());
														intent.putExtra("img", topic.getImage());
														
														startActivity(intent);
													}
												});
											}else {
												mList.removeFooterView(footView);
												
											}
											break;

										default:
											break;
										}

									} else {
										if (requestCheck(obj.getRetcode())) {
											showMsg(obj.getMsg());
										} else if (requestLogOut(obj
												.getRetcode())) {
											logout();
										} else {
											showMsg(getString(R.string.faile_request));
										}
									}

								}
							} catch (Exception e) {
								showMsgForServer();
							}
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		// Also handles the popup's btnCancel and btnSend, since the popup is built with this
		// activity as its click listener.
		switch (v.getId()) {
		case R.id.iv_title_a_back:
			if (isRefreshed) {
				toLast(300);
			} else {
				toLastNotRefreshed();
			}
			break;
		case R.id.iv_title_a_add:
			showMore();
			break;
		case R.id.ll_question_details_answer:

			// Without a token this goes to login. With one it opens AddQuestionActivity in
			// ANSWER_ADD mode with the question, and a result of 300 then triggers a reload.
			if (TextUtils.isEmpty(getToken())) {
				intent = new Intent(this, LoginActivity.class);

				intent.putExtra("clazz", QuestionDetailsActivity.class);
				startActivityForResult(intent, -1);
			} else {
				intent = new Intent(this, AddQuestionActivity.class);

				intent.putExtra("clazz", QuestionDetailsActivity.class);
				intent.putExtra("page", Page.QUESTION_DETAILS);
				intent.putExtra("action", Action.ANSWER_ADD);
				intent.putExtra("obj", question);

				startActivityForResult(intent, 200);
			}

			break;

		case R.id.btnCancel:
			if (menuWindow != null) {
				menuWindow.dismiss();
			}
			break;
		case R.id.btnSend:
			// A message that is blank after trimming is refused with a prompt. Otherwise the
			// popup's pictures, text and reply target go to add; its exceptions are only printed
			// and the popup stays open.
			if (menuWindow.getEtMsg().getText().toString().trim().equals("")) {
				showMsg(getString(R.string.pop_input_message));
			} else {
				try {
					add(menuWindow.getmAdapterCamera().getData(), menuWindow
							.getEtMsg().getText().toString().trim(), menuWindow
							.getReply_aid());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The result intent targets the caller class and carries the source page; every call here
	 * passes 300.
	 */
	private void toLast(int code) {
		intent = new Intent(QuestionDetailsActivity.this, clazz);
		intent.putExtra("page", mPage);
		setResult(code, intent);
		finish();
	}

	private void toLastNotRefreshed() {

		finish();
	}

	/**
	 * Opens the question editor in QUESTION_UPDATE mode; returning 300 reloads the question
	 * through onActivityResult.
	 */
	private void edit() {
		intent = new Intent(this, AddQuestionActivity.class);

		intent.putExtra("clazz", QuestionDetailsActivity.class);
		intent.putExtra("page", Page.QUESTION_DETAILS);
		intent.putExtra("obj", question);
		intent.putExtra("action", Action.QUESTION_UPDATE);

		startActivityForResult(intent, 200);
	}

	/**
	 * 显示更多
	 */
	private void showMore() {
		// The menu is half the screen wide, anchored at the top-right at the screen y of the
		// content's top edge.
		int[] location = new int[2];
		mContent.getLocationOnScreen(location);

		pop = new PopupWindow(more, AppApplication.getScreenWidth(this) / 2,
				LayoutParams.WRAP_CONTENT, true);

		if (pop.isShowing()) {
			pop.dismiss();
		}
		pop.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it.
		pop.setBackgroundDrawable(new PaintDrawable());
		pop.showAtLocation(mContent, Gravity.TOP | Gravity.RIGHT, 0,
				location[1]);

	}

	/**
	 * One confirmation dialog serves both deletes. OK dispatches on action, and cancel does
	 * nothing.
	 */
	private void initDelDialog(final int action, final int position) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.question_del))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								switch (action) {
								case action_question_del:
									postQuestionDel();
									break;
								case action_answer_del:
									postAnswerDel(position);
									break;
								default:
									break;
								}

							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	/**
	 * Turns the popup's pictures and text into one answer-create request and posts it through
	 * postQuestion.
	 */
	private void add(ArrayList<Img> imgsLocal, String content,
			String reply_aid) throws Exception {

		// The first entry of the camera adapter data is the add cell, so it is dropped and only the
		// pictures after it are uploaded. This works on a copy, so the popup keeps its add cell and
		// its pictures' paths for a retry.
		imgsLocal = gson.fromJson(gson.toJson(imgsLocal), new TypeToken<ArrayList<Img>>() {
		}.getType());
		imgsLocal.remove(0);

		// Request id 1 ties the response to this single request.
		int id = 1;
		String interStr = null;

		// Milliseconds divided by 1000 give whole seconds, so 12,345 ms becomes 12.
		String ctime = Long.toString(new Date().getTime() / 1000);// 时间戳

		int i = 1;

		// Indices run 1..n over the uploaded pictures. Each gets a random title, and its content
		// is replaced by FileUtils.img2Hex of the stored content.
		for (Img img : imgsLocal) {
			img.setIndex("" + i);
			img.setTitle(UUID.randomUUID().toString());// 图片的标题
			img.setContent(FileUtils.img2Hex(img.getContent()));

			i++;
		}

		interStr = "qna/answer/create";

		AddQuestionRequest obj = new AddQuestionRequest(ctime, content, imgsLocal,
				question.getQid(),// 回复的问题 id
				reply_aid);// "0" 代表回复问题，否则代表回复回答

		@SuppressWarnings("unchecked")
		MultiBean<AddQuestionRequest> multiBean = new MultiBean<AddQuestionRequest>(
				interStr, obj, ctime, id);

		// Only this reply is posted.
		requestList.clear();
		requestList.add(multiBean);

		postQuestion(requestList);

	}

	/**
	 * Shows loading, posts the batch with the token, and hides loading on both success and
	 * failure. A success closes the popup and reloads the question. Without network nothing is
	 * sent.
	 */
	private void postQuestion(final ArrayList<MultiBean> multibean) {
		if (netCheck()) {
			showLoading();
			Net.post(setParam("0", getToken(), gson.toJson(multibean)),
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

							dismiss();
							showMsgForServer();
							// A failed request may carry no body, so null becomes an empty string.
							String str = responseBody == null ? "" : new String(responseBody);
							System.out.println(str
									+ (error == null ? "" : error.getLocalizedMessage()));

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							try {

								final ArrayList<Response> objs = gson
										.fromJson(
												Utils.byteToString(responseBody),
												new TypeToken<ArrayList<Response>>() {
												}.getType());

								for (final Response obj : objs) {
									if (obj.getRetcode().equals("0")) {
										menuWindow.dismiss();

										postQuestionDetails();

									} else {
										if (requestCheck(obj.getRetcode())) {
											showMsg(obj.getMsg());
										} else if (requestLogOut(obj
												.getRetcode())) {
											logout();
											// After logout the remaining responses are skipped.
											break;
										} else {
											showMsg(getString(R.string.faile_request));
										}
									}
								}

							} catch (Exception e) {
								showMsgForServer();
							}
							dismiss();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any child screen returning 300, whether an edit, a new answer or an updated answer,
		// reloads the question and marks the screen as changed for the caller.
		if (resultCode == 300) {
			postQuestionDetails();
			isRefreshed = true;
		}

		// The camera result carries a file path under "obj". The picture is copied into
		// DEFAULT_USER_IMG_PATH under its own file name, and the processed image becomes a new
		// Img.
		if (requestCode == 273
				&& resultCode == 211) {// 返回照相结果
			try {
				String fromFile = data.getStringExtra("obj");

				// A missing path leaves the popup unchanged.
				if (fromFile != null) {

					StringBuffer sb = new StringBuffer()
							.append(AppApplication.DEFAULT_USER_IMG_PATH)
							.append(FileUtils.getFileName(fromFile));

					String toFile = sb.toString();

					// The stored content is imgOriginal; add() later converts this content with
					// img2Hex when sending.
					ImgObj obj = FileUtils.imgToDisk(fromFile, toFile, 1);

					Img img = new Img();

					img.setContent(obj.imgOriginal);

					// The popup's adapter appends the new image whatever index it is given, after
					// the add cell at index 0. The count of real images therefore equals data size
					// minus one. For example, 3 entries in the adapter means 2 images.
					img.setPosition(menuWindow.getImgsLocal().size());

					menuWindow.getImgsLocal().add(img);
					menuWindow
							.getmAdapterCamera()
							.add(menuWindow.getmAdapterCamera().getCount() - 1,
									img);
					// hasNum is the count of real pictures: the adapter size minus the add cell.
					menuWindow.setHasNum(menuWindow.getmAdapterCamera()
							.getData().size() - 1);

				}

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("error:" + e.getLocalizedMessage());

				showMsg(getString(R.string.faile_photo));
			}

		}

	}

	/**
	 * Only the user's own answers open for editing; AddQuestionActivity gets the question as "obj"
	 * and the answer as "obj2" in ANSWER_UPDATE mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (mAdapter.getItem(position).getUid() == getUserInfo().getUid()) {

			intent = new Intent(this, AddQuestionActivity.class);

			intent.putExtra("clazz", QuestionDetailsActivity.class);
			intent.putExtra("page", Page.QUESTION_DETAILS);
			intent.putExtra("action", Action.ANSWER_UPDATE);
			intent.putExtra("obj", question);

			intent.putExtra("obj2", mAdapter.getItem(position));

			startActivityForResult(intent, 200);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isRefreshed) {
				toLast(300);
			} else {
				toLastNotRefreshed();
			}

			// Consuming the key stops the default back handling from finishing the activity a
			// second time without the result.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Offline path that mirrors the display half of initCon without writing to the cache. It reads
	 * the question by qid, its images, its answers and each answer's images by aid.
	 */
	private void loadLocalData() {

		Question localQuestion = null;

		try {
			localQuestion = db.get_QuestionsByQid("" + qid);
		} catch (Exception e) {
			System.out.println("error:" + e.getLocalizedMessage());
		}

		// If nothing is cached for this qid, the screen keeps whatever it already shows.
		if (localQuestion != null) {

			try {

				@SuppressWarnings("unchecked")
				ArrayList<QuestionDetailsImg> qimgs = (ArrayList<QuestionDetailsImg>) db
						.get_questionImgsQid("" + qid);
				localQuestion.setImages(qimgs);

				@SuppressWarnings("unchecked")
				ArrayList<Answer> answers = (ArrayList<Answer>) db
						.get_answers("" + qid);

				for (Answer answer : answers) {

					@SuppressWarnings("unchecked")
					ArrayList<QuestionDetailsImg> qAnswerImgs = (ArrayList<QuestionDetailsImg>) db
							.get_questionImgs("" + answer.getAid());

					answer.setImages(qAnswerImgs);
				}

				localQuestion.setAnswers(answers);

				question = localQuestion;
				qid = question.getQid();
				mTitle.setText(question.getShowname() + "的提问");

				mContent.setText(question.getContent());

				mAdapter.setData(question.getAnswers());
				mImgAdapter.addAll(question.getImages());

				initMore();

			} catch (Exception e) {
				System.out.println("error:" + e.getLocalizedMessage());
			}
		}

	}

	/**
	 * Likes an answer. On success the aid is recorded as liked in the adapter, and the row at
	 * position gets the server's like count before a redraw.
	 */
	private void zhan(final Answer answer, final int position) {
		if (netCheck()) {

			Net.post(
					setParam("show/qna/addLike", getCTime(), getToken(),
							gson.toJson(new Bean(answer.getAid(), Action.ZHAN))),
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showMsgForServer();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println("bangbang:"
									+ Utils.byteToString(responseBody));

							// Only that exact substring, with its space and trailing comma, is
							// removed before parsing; the same step appears in
							// postQuestionDetails.
							String result = Utils.byteToString(responseBody).replace(
									"\"answer\": [],", "");

							try {

								Response obj = gson.fromJson(
										result, new TypeToken<Response>() {
										}.getType());

								if (obj.getRetcode().equals("0")) {
									String num = obj.getLikeCount();

									mAdapter.addHasZhan(answer.getAid());

									// Position is the one captured when the tap happened, so the
									// row at that index must still be the liked answer.
									mAdapter.getData().get(position)
											.setLike_count(num);

									mAdapter.notifyDataSetChanged();

								} else if (requestCheck(obj.getRetcode())) {
									showMsg(obj.getMsg());
								} else if (requestLogOut(obj.getRetcode())) {
									logout();
								} else {
									showMsg(getString(R.string.faile_request));
								}
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("bangbangerror:"
										+ e.getLocalizedMessage());
								showMsgForServer();

							}

						}
					});

		}

	}

	private void postQuestionDetails() {

		// Only a failed netCheck falls back to the cache; an HTTP failure just shows the server
		// message.
		if (!netCheck()) {
			loadLocalData();
		} else {

			Net.post(
					setParam("show/qna/getQuestionInfo", getCTime(), getToken(),
							gson.toJson(new Bean(qid,
									Action.QUESTION_DETAILS))),
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

							showMsgForServer();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println("bangbang:"
									+ Utils.byteToString(responseBody));

							String result = Utils.byteToString(responseBody).replace(
									"\"answer\": [],", "");

							try {

								Response obj = gson.fromJson(
										result, new TypeToken<Response>() {
										}.getType());

								if (obj.getRetcode().equals("0")) {

									// The questionInfo goes through initCon, which updates both
									// the views and the cache.
									initCon(obj.getQuestionInfo());

								} else if (requestCheck(obj.getRetcode())) {
									showMsg(obj.getMsg());
								} else if (requestLogOut(obj.getRetcode())) {
									logout();
								} else {
									showMsg(getString(R.string.faile_request));
								}
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("bangbangerror:"
										+ e.getLocalizedMessage());
								showMsgForServer();

							}

						}
					});

		}

	}

	/**
	 * Deletes the question by qid; hides loading after the response.
	 */
	private void postQuestionDel() {

		if (netCheck()) {
			showLoading();

			Net.post(
					setParam("qna/question/delete", getCTime(), getToken(),
							gson.toJson(new Bean(qid, Action.QUESTION_DEL))),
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

								Response obj = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<Response>() {
										}.getType());

								if (obj.getRetcode().equals("0")) {
									// A deleted question leaves the screen at once with 300 so the
									// caller can refresh its list.
									toLast(300);
								} else if (requestCheck(obj.getRetcode())) {
									showMsg(obj.getMsg());
								} else if (requestLogOut(obj.getRetcode())) {
									logout();
								} else {
									showMsg(getString(R.string.faile_request));
								}

							} catch (Exception e) {
								showMsgForServer();
							}
							dismiss();
						}
					});
		}

	}

	private void postAnswerDel(final int position) {// 删除回答

		if (netCheck()) {
			showLoading();

			// The aid is read from the row at position when the request is built.
			Net.post(
					setParam("qna/answer/delete", getCTime(), getToken(),
							gson.toJson(new Bean(mAdapter.getItem(position)
									.getAid(), Action.ANSWER_DEL))),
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

								Response obj = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<Response>() {
										}.getType());

								if (obj.getRetcode().equals("0")) {
									// Only the local row is removed; the question is not reloaded.
									mAdapter.remove(position);
								} else if (requestCheck(obj.getRetcode())) {
									showMsg(obj.getMsg());
								} else if (requestLogOut(obj.getRetcode())) {
									logout();
								} else {
									showMsg(getString(R.string.faile_request));
								}

							} catch (Exception e) {
								showMsgForServer();
							}
							dismiss();
						}
					});
		}

	}

}

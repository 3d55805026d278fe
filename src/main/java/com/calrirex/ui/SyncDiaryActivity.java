/*
 * Runs one diary synchronisation against the server and shows its progress on a wheel. init reads
 * the diary, page, update flag and state from the launching intent. initOperate then picks one
 * chain: create the diary and upload its cards; download the server cards and drop unmatched local
 * ones; or fetch the server copy, merge it with the local cards and push pending card changes.
 * Each step posts a batch of MultiBean requests through postSync or postSyncNew, whose tag chooses
 * the handler for every Response, and a handler may post the next batch. Request ids key the card
 * maps so each Response finds its card, and downloadManager counts outstanding work so the
 * finished screen appears only after the final batch and every queued image download.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.R;

import com.google.gson.reflect.TypeToken;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.CardRequest;
import com.calrirex.bean.DiaryRequest;
import com.calrirex.bean.ImgObj;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.db.Card;
import com.calrirex.db.Diary;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.calrirex.view.ProgressWheel;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.Header;

public class SyncDiaryActivity extends AppActivity implements View.OnClickListener {

	/**
	 * Total wheel steps; setWheelProgress(-1) tops the wheel up to this count.
	 */
	private final int ROUND = 360;
	/**
	 * Steps added through setWheelProgress(1), three per call, only while below 355, so 119 calls
	 * leave it at 357 and later calls add nothing.
	 */
	private int countRun;
	private Button mBtn;
	private Button mShare;
	private TextView mTitle;
	private TextView mSyncState;
	private ProgressWheel mWheel;
	private Intent intent;

	private Diary diary;
	private Page page;

	/**
	 * Request timestamp in whole seconds since the epoch, rebuilt for each batch and shared by all
	 * of its MultiBeans.
	 */
	private String ctime;
	private boolean update = false;
	/**
	 * Request id counter; each batch builder resets it, and the card maps below use its values as
	 * keys so a Response id finds the card it was sent for.
	 */
	private int id = 1;
	/**
	 * These tags pick the branch in postSync or postSyncNew that handles each Response of a batch,
	 * and whether the batch ends the sync.
	 */
	private final int TAG_NET_TO_NATIVE = 0;
	private final int TAG_NET_TO_NATIVE_NEW = 11;
	private final int TAG_NET_TO_NATIVE_NEW_TO_NET = 111;
	private final int TAG_NATIVE_TO_NET = 1;
	private final int TAG_NET_ALL = 2;
	private final int TAG_NET_ALL_AND_TO_NET = 21;
	private final int TAG_UPDATE = 3;
	private final int TAG_ADD_DIARY = 4;
	private String cNetTime;// 记录服务器同步时间

	/**
	 * Cards sent by nativeToNet, keyed by request id and read by dealNativeToNetData.
	 */
	private HashMap<Integer, Card> cardsNativeToNet = new HashMap<Integer, Card>();
	/**
	 * update() files each card under the action it sent, create, delete or update, keyed by
	 * request id and cleared on every call, so dealUpdate can tell which action a Response
	 * answers.
	 */
	private HashMap<Integer, Card> addCard = new HashMap<Integer, Card>();
	private HashMap<Integer, Card> delCard = new HashMap<Integer, Card>();
	private HashMap<Integer, Card> updateCard = new HashMap<Integer, Card>();

	private DownloadManager downloadManager = new DownloadManager();

	/**
	 * Launch extra; when the update flag is set, 1 selects the merge chain and any other value
	 * selects the download chain.
	 */
	int state = -1;
	
	/**
	 * Copy of the diary update time that getNetAllRequestFromTime sends.
	 */
	private String updateTime;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);
		init();

	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.cardedit_top_hint);
		mWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		mBtn = (Button) findViewById(R.id.cardedit_top_back);
		mShare = (Button) findViewById(R.id.card_edit_share_sync);
		mSyncState = (TextView) findViewById(R.id.card_edit_cover_sync_state);

		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.diary_syc);
		mWheel.resetCount();
		mWheel.setDelayMillis(1000);
		mWheel.setSpinSpeed(1);
		mBtn.setText(R.string.edit_top_btn);
		mBtn.setOnClickListener(this);
		mShare.setOnClickListener(this);

		intent = getIntent();
		// Every chain dereferences diary, so the launching intent must carry it; page is read only
		// by back().
		diary = (Diary) intent.getSerializableExtra("diary");
		page = (Page) intent.getSerializableExtra("page");
		update = intent.getBooleanExtra("update", false);
		state = intent.getIntExtra("state", -1);

		initNet();
	}

	/**
	 * A checkWifi result of 1 only shows a message and 2 starts at once; 3 asks first, and
	 * cancelling leaves the screen idle; any other value does nothing.
	 */
	private void initNet() {
		final int net = checkWifi();
		if (net == 1) {
			showMsg(getString(R.string.net_error4));
		} else if (net == 3) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					SyncDiaryActivity.this);
			dialog.setTitle(getString(R.string.tips)).setMessage(
					getString(R.string.net_error2_btn));
			dialog.setPositiveButton(getString(R.string.lb_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							initOperate();
						}
					}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog.create().show();
		} else if (net == 2) {
			initOperate();
		}
	}

	/**
	 * With update set, state 1 goes to netAll and any other state to netToNative; without it, a
	 * diary with pid 0 is created by addDiary and any other diary goes to netAllAndToNet.
	 */
	private void initOperate() {
		if (update) {
			// 获取服务器数据,与本地比对
			if(state==1){
				netAll();
			}else{
				netToNative();
			}
		} else {
			if (diary.getPid() == 0) {
				System.out.println("local to net");
				addDiary();
			} else {
				System.out.println("net refresh");
				netAllAndToNet();
			}
		}
	}

	/**
	 * Downloads one image per call; downImg calls down again only after an image is saved, so
	 * images arrive one at a time in list order, and a failed download ends the chain for the rest
	 * while their downloadManager counts stay in place.
	 */
	private void down(final Iterator<Card> iterator) {
		if (iterator.hasNext()) {
			final Card card = iterator.next();
			downImg(card, iterator);
		}
	}

	private void downImg(final Card card, final Iterator<Card> iterator) {
		if (netCheck()) {
			setWheelProgress(1);
			Net.get(card.getFullurl(), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(final int statusCode, final Header[] headers,
						final byte[] responseBody, final Throwable error) {
					showMsgForServer();
				}

				@Override
				public void onSuccess(final int statusCode, final Header[] headers,
						final byte[] responseBody) {
					try {
						// The path is the user image root, then the diary title as a folder, then
						// the name FileUtils.getFileName takes from the URL.
						final String path = new StringBuffer()
								.append(AppApplication.DEFAULT_USER_IMG_PATH)
								.append(diary.getTitle()).append("/")
								.append(FileUtils.getFileName(card.getFullurl()))
								.toString();
						Log.e("path", path);
						// Title and file name come from diary and server data, so the resolved
						// path must stay under the image root; otherwise the IOException reaches
						// the catch below, a message shows and the chain stops.
						if (!isInsideDir(new File(AppApplication.DEFAULT_USER_IMG_PATH), new File(path))) {
							throw new IOException("Invalid image path: " + path);
						}
						final String dir = FileUtils.getFilePath(path);
						if (!new File(dir).exists()) {
							new File(dir).mkdirs();
						}
						final File file = new File(path);
						final FileOutputStream fos = new FileOutputStream(file);
						final BufferedOutputStream bos = new BufferedOutputStream(
								fos);
						bos.write(responseBody);
						bos.close();
						
						// imgToDisk returns the stored original and icon paths, which replace the
						// server URL in the card row.
						ImgObj obj = FileUtils.imgToDisk(path, path, 0);
						card.setFullurl(obj.imgOriginal);
						card.setIconPath(obj.imgIcon);
						int state = db.update_card_assign(card);
						Log.e("state",state+"");
						// A cover card also refreshes the diary's cover path and cover time.
						if(card.getIsCover()==1){
							diary.setCoverpath(FileUtils.convertCover(obj.imgOriginal));
							diary.setCoverCreateTime(card.getCreateTime());
							db.update_diarys(diary);
						}
						setWheelProgress(1);
						// Counts this image as done before starting the next one.
						downloadManager.del();
						down(iterator);
						
						
					} catch (Exception e) {
						e.printStackTrace();
						showMsg(getString(R.string.net_error6));
					}
				}
			});
		}
	}

	/**
	 * Canonical paths resolve '..' first, and the trailing separator keeps sibling folders out:
	 * with base /data/img, /data/img/x/a.jpg passes, while /data/img2/a.jpg and /data/img/../a.jpg
	 * fail.
	 */
	private static boolean isInsideDir(final File base, final File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * An argument of -1 fills the wheel by adding ROUND - countRun steps (3 when countRun is 357)
	 * and leaves countRun unchanged; any other value adds three steps while countRun is below 355.
	 */
	private void setWheelProgress(final int i) {
		if (i == -1) {
			final int dif = ROUND - countRun;
			for (int i1 = 0; i1 < dif; i1++) {
				mWheel.incrementProgress();
			}
		} else if (countRun < ROUND - 5) {
			for (int i1 = 0; i1 < 3; i1++) {
				countRun++;
				mWheel.incrementProgress();
			}
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cardedit_top_back:
			back();
			break;
		// Shares the cover with a creator line, the title, and the share text followed by the
		// server pid.
		case R.id.card_edit_share_sync:
			showShareLocal(diary.getCoverpath(), "",
					"创建者:" + diary.getShowname() + "\n" + diary.getTitle(),
					getString(R.string.share_text) + diary.getPid());
			break;
		default:
			break;
		}
	}

	

	/**
	 * Only TAB4 and DIARYEDIT are handled; for any other page, or none, the back button does
	 * nothing.
	 */
	private void back() {
		if (page == Page.TAB4) {
			finish();
		} else if (page == Page.DIARYEDIT) {
			// DIARYEDIT callers receive RESULT_OK with an intent naming DiaryEditActivity.
			intent = new Intent(this, DiaryEditActivity.class);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	

	private DiaryRequest getDiaryRequest(final Diary diary) {
		return new DiaryRequest(diary.getTitle(), diary.getStyle(),
				diary.getBudget(), diary.getAcreage(), diary.getApartment(),
				diary.getCommunity());
	}

	/**
	 * Pid, index, create time, description, text and cover flag are always copied. The iid is sent
	 * only for state 3, a random UUID title only for image cards, and the image hex only for state
	 * 1 image cards that have a path. If encoding fails, a message shows and the request goes out
	 * without content.
	 */
	private CardRequest getCardRequest(final Card card) {
		CardRequest request = new CardRequest();
		request.setPid(card.getPid());
		request.setIndex(card.getIndex());
		request.setCreateTime(card.getCreateTime());
		request.setDescription(card.getDescription());
		if (card.getState() == 3) {
			request.setIid(card.getIid() + "");
		}
		request.setIsText(card.getIsText());
		request.setText(card.getText());
		request.setIsCover(card.getIsCover());
		if (card.getIsText() == 0) {
			request.setTitle(UUID.randomUUID().toString());
		}
		if (!TextUtils.isEmpty(card.getFullurl()) && card.getIsText() == 0
				&& card.getState() == 1) {
			try {
				request.setContent(FileUtils.img2Hex(card.getFullurl()));
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(getString(R.string.net_error7));
			}
		}
		return request;
	}


	
	/**
	 * Builds a one-request batch, id 1, asking getPostInfo for the diary's pid with an empty time;
	 * dealNetToNativeData and dealNetToNativeDataNew act only on Response id 1.
	 */
	private ArrayList<MultiBean> getNetAllRequest() {
		id = 1;
		ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
		ctime = Long.toString(new Date().getTime() / 1000);
		Bean bean = new Bean(Integer.toString(diary.getPid()), "", Action.SYNC);
		MultiBean<Bean> multiBean = new MultiBean<Bean>("show/decorate/getPostInfo", bean, ctime, id);
		multiBeans.add(multiBean);
		return multiBeans;
	}
	
	/**
	 * Same request, but it sends the diary's stored update time instead of an empty one.
	 */
	private ArrayList<MultiBean> getNetAllRequestFromTime() {
		id = 1;
		ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
		updateTime  = diary.getUpdateTime();
		ctime = Long.toString(new Date().getTime() / 1000);
		Bean bean = new Bean(Integer.toString(diary.getPid()), updateTime, Action.SYNC);
		MultiBean<Bean> multiBean = new MultiBean<Bean>("show/decorate/getPostInfo", bean, ctime, id);
		multiBeans.add(multiBean);
		return multiBeans;
	}
	
	/**
	 * Download chain, handled by dealNetToNativeDataNew.
	 */
	private void netToNative() {
		setWheelProgress(1);
		postSync(getNetAllRequest(), TAG_NET_TO_NATIVE_NEW);
	}

	/**
	 * Runs after the user accepts the server copy in showErrorDialog; this batch finishes the
	 * activity when it completes.
	 */
	private void netToNativeAndToNet(){
		setWheelProgress(1);
		postSync(getNetAllRequestFromTime(), TAG_NET_TO_NATIVE_NEW_TO_NET);
	}
	/**
	 * First step of the upload chain; dealAddDiary stores the returned pid and then sends the
	 * cards.
	 */
	private void addDiary() {
		id = 1;
		setWheelProgress(1);
		ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
		ctime = Long.toString(new Date().getTime() / 1000);
		MultiBean<DiaryRequest> multiBean = new MultiBean<DiaryRequest>("decorate/post/create", getDiaryRequest(diary), ctime, id);
		multiBeans.add(multiBean);
		postSync(multiBeans, TAG_ADD_DIARY);
	}

	/**
	 * Each local card gets the diary's pid and an index equal to its request id, 1 to n, and is
	 * stored in cardsNativeToNet under that id. An empty card list still posts an empty batch,
	 * whose completion ends the sync.
	 */
	private void nativeToNet() throws Exception {
		id = 1;
		ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
		ctime = Long.toString(new Date().getTime() / 1000);
		final ArrayList<Card> cardList = db.getCardsAll(diary.getId());
		for (final Card card : cardList) {
			setWheelProgress(1);
			card.setPid(diary.getPid());
			card.setIndex(id);
			cardsNativeToNet.put(id, card);
			MultiBean<CardRequest> multiBean1 = new MultiBean<CardRequest>("decorate/image/create", getCardRequest(card), ctime, id);
			multiBeans.add(multiBean1);
			id++;
		}
		postSync(multiBeans, TAG_NATIVE_TO_NET);
	}

	/**
	 * Merge chain: dealContrastNetAndNative merges, then update() pushes the local changes.
	 */
	private void netAll() {
		setWheelProgress(1);
		postSync(getNetAllRequest(), TAG_NET_ALL);
	}
	
	/**
	 * Goes through postSyncNew, which first compares the server update time with the local one.
	 */
	private void netAllAndToNet() {
		setWheelProgress(1);
		postSyncNew(getNetAllRequest(), TAG_NET_ALL);
	}

	/**
	 * Request ids count only cards that send a request, because state 4 undoes its increment,
	 * while index follows list position. For states 4, 1, 2, the create goes out with id 1 and
	 * index 2 and the delete with id 2 and index 3. A state outside 1 to 4 sends nothing but still
	 * uses up an id.
	 */
	private void update() throws Exception {
		addCard.clear();
		delCard.clear();
		updateCard.clear();
		ArrayList<Card> cardList = db.getCardsAll(diary.getId());
		ctime = Long.toString(new Date().getTime() / 1000);
		ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
		id = 0;
		int index = 1;
		for (final Card card : cardList) {
			id++;
			card.setIndex(index);
			setWheelProgress(1);
			switch (card.getState()) {
			case 1:
				card.setPid(diary.getPid());
				MultiBean<CardRequest> multiBean1 = new MultiBean<CardRequest>("decorate/image/create", getCardRequest(card), ctime, id);
				multiBeans.add(multiBean1);
				addCard.put(id, card);
				break;
			case 2:
				MultiBean<Bean> multiBean2 = new MultiBean<Bean>("decorate/image/delete", new Bean(card.getIid(), Action.SYNC_DEL), ctime, id);
				multiBeans.add(multiBean2);
				delCard.put(id, card);
				break;
			case 3:
				MultiBean<CardRequest> multiBean3 = new MultiBean<CardRequest>("decorate/image/update", getCardRequest(card), ctime, id);
				multiBeans.add(multiBean3);
				updateCard.put(id, card);
				break;
			case 4:
				id--;
				break;
			default:
				break;
			}
			index++;
		}
		postSync(multiBeans, TAG_UPDATE);
	}

	/**
	 * Reached from the accept path of showErrorDialog. Each server card looks up its local row by
	 * iid and diary id and takes over that row's id, diary id, icon and local paths; otherwise it
	 * is stored as a new row. All rows get state 4, image cards are queued for download, and no
	 * local card is deleted.
	 */
	private void dealNetToNativeData(final Response obj) throws Exception {
		if (obj.getId() == 1) {
			final Diary response = obj.getPostInfo();
			if (response != null) {
				ArrayList<Card> data = response.getImages();
				final ArrayList<Card> newCards = new ArrayList<Card>();
				if (data != null && data.size() != 0) {
					for (final Card card : data) {
						setWheelProgress(1);
						Card localCard = db.getCardFromIid(card.getIid(), diary.getId());
						if(localCard==null){
							localCard = card;
							localCard.setDiaryId(diary.getId());
						}else{
							card.setId(localCard.getId());
							card.setDiaryId(localCard.getDiaryId());
							card.setIconPath(localCard.getIconPath());
							card.setLocalPath(localCard.getLocalPath());
							localCard = card;
						}
						localCard.setState(4);
						db.update_card_assign(localCard);
						if (card.getIsText() == 0) {
							downloadManager.add();
							newCards.add(card);
						}
					}
					down(newCards.iterator());
				}
			}
		}
	}
	
	/**
	 * Like dealNetToNativeData, but it matches server cards against the getCardsHasIId list using
	 * Card.equals and removes each match from that list. With an empty or missing image list,
	 * nothing is stored or deleted.
	 */
	private void dealNetToNativeDataNew(final Response obj) throws Exception {
		if (obj.getId() == 1) {
			final Diary response = obj.getPostInfo();
			if (response != null) {
				ArrayList<Card> data = response.getImages();
				final ArrayList<Card> newCards = new ArrayList<Card>();
				if (data != null && data.size() != 0) {
					ArrayList<Card> localCards = getCardsHasIId(diary.getId());
					for (final Card card : data) {
						setWheelProgress(1);
						Card localCard = null;
						int index = localCards.indexOf(card);
						if(index>=0){
							localCard = localCards.get(index);
						}
						if(localCard==null){
							localCard = card;
							localCard.setDiaryId(diary.getId());
						}else{
							card.setId(localCard.getId());
							card.setDiaryId(localCard.getDiaryId());
							card.setIconPath(localCard.getIconPath());
							card.setLocalPath(localCard.getLocalPath());
							localCard = card;
						}
						localCard.setState(4);
						db.update_card_assign(localCard);
						if (card.getIsText() == 0) {
							downloadManager.add();
							newCards.add(card);
						}
						if(index>=0){
							localCards.remove(index);
						}
					}
					
					// Only local cards that no server card matched remain here.
					for(Card c :localCards){
						db.delCard(c);
					}
					down(newCards.iterator());
				}
			}
		}
	}

	/**
	 * The diary gets its new pid and sync state 1 before its cards are sent, so those card
	 * requests carry the pid.
	 */
	private void dealAddDiary(final Response obj) throws Exception {
		if (obj.getId() == 1) {
			setWheelProgress(1);
			diary.setPid(obj.getPid());
			diary.setSyncState(1);
			db.update_diary_and_sync_state(diary);
			nativeToNet();
		}
	}

	/**
	 * A Response id missing from the map is ignored.
	 */
	private void dealNativeToNetData(final Response obj) throws Exception {
		Card card = cardsNativeToNet.get(obj.getId());
		if (card != null) {
			card.setIid(obj.getIid());
			card.setState(4);
			db.update_card_assign(card);
			setWheelProgress(1);
		}
	}

	/**
	 * A server card is inserted when the inner loop passes every local card with no iid match, so
	 * a diary with no local cards takes all of them. A missing image list counts as empty. Local
	 * cards with iid 0 have not been uploaded yet, so they are kept. update() then pushes the
	 * pending local changes.
	 */
	private void dealContrastNetAndNative(final Response obj) throws Exception {
		final Diary response = obj.getPostInfo();
		if (response != null) {
			ArrayList<Card> net = response.getImages() != null ? response.getImages() : new ArrayList<Card>();
			ArrayList<Card> local = db.getCardsAll(diary.getId());
			final ArrayList<Card> newCards = new ArrayList<Card>();
			int netSize = net.size();
			int localSize = local.size();
			//netTonative
			for (int i = 0; i < netSize; i++) {
				setWheelProgress(1);
				// j runs one past the end, so the j == localSize check is reached only when no
				// local iid matched.
				for (int j = 0; j <= localSize; j++) {
					if (j < localSize && net.get(i).getIid() == local.get(j).getIid()) {
						break;
					}
					if (j == localSize) {
						Card news = net.get(i);
						news.setDiaryId(diary.getId());
						news.setState(4);
						db.update_card_assign(news);
						if (news.getIsText() == 0) {
							downloadManager.add();
							newCards.add(news);
						}
					}
				}
			}
			// Image downloads start before the deletion pass below.
			down(newCards.iterator());
			//nativeTonet 通过iid判断，服务器没有，说明服务器数据被删除
			for (int i = 0; i < localSize; i++) {
				setWheelProgress(1);
				for (int j = 0; j < netSize; j++) {
					if (local.get(i).getIid() == net.get(j).getIid()) {
						break;
					}
					if (j == netSize - 1
							&& local.get(i).getIid() != net.get(j).getIid()) {
						if(local.get(i).getIid()!=0){
							db.delCard(local.get(i));
						}
					}
				}
			}
		}
		// update() reads the cards again, so inserted state 4 rows send nothing and deleted rows
		// are gone; it runs even when the Response has no post info.
		update();
	}

	/**
	 * Each request id was filed in only one map by update(), so only one branch acts.
	 */
	private void dealUpdate(final Response obj) throws Exception {
		setWheelProgress(1);
		if (addCard.containsKey(obj.getId())) {
			Card card = addCard.get(obj.getId());
			card.setIid(obj.getIid());
			card.setState(4);
			db.update_card_assign(card);
		}
		if (delCard.containsKey(obj.getId())) {
			Card card = delCard.get(obj.getId());
			db.delCard(card);
		}
		if (updateCard.containsKey(obj.getId())) {
			Card card = updateCard.get(obj.getId());
			card.setState(4);
			db.update_card_assign(card);
		}
	}
	
	/**
	 * Called only by netAllAndToNet. In the TAG_NET_ALL branch it reads the server post's update
	 * time and, when that sorts after the local time, asks the user before changing anything.
	 */
	private void postSyncNew(final ArrayList<MultiBean> multiBeans, final int tag) {
		System.out.println("diary:" + gson.toJson(multiBeans));
		if (netCheck()) {
			setWheelProgress(1);
			Net.post(
					setParamPrint("0",
							getToken(), gson.toJson(multiBeans)),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(final int statusCode, final Header[] headers,
								final byte[] responseBody, final Throwable error) {
							showMsgForServer();
						}

						@Override
						public void onSuccess(final int statusCode, final Header[] headers,
								final byte[] responseBody) {
							System.out.println("return=>" + Utils.byteToString(responseBody));
							try {
								ArrayList<Response> objs = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<ArrayList<Response>>() {
										}.getType());
								for (Response obj : objs) {
									setWheelProgress(1);
									if (obj.getRetcode()
											.equals("0")) {
										switch (tag) {
										case TAG_NET_TO_NATIVE:
											cNetTime = obj.getStime();
											dealNetToNativeData(obj);
											break;
										case TAG_NET_TO_NATIVE_NEW:
											cNetTime = obj.getStime();
											dealNetToNativeDataNew(obj);
											break;
										case TAG_NATIVE_TO_NET:
											dealNativeToNetData(obj);
											netToNative();
											break;
										case TAG_NET_ALL:
											cNetTime = obj.getPostInfo().getUpdateTime();
											// Plain string comparison, so both times must share
											// one format; a null time on either side throws, and
											// the catch shows the server message.
											if (cNetTime.compareTo(diary.getUpdateTime()) > 0) {
												//说明服务器日志有更新
												showErrorDialog("您的装修日志有新的数据更新，请主公您确认（温馨提示：最新数据将覆盖旧版本数据）");
											} else {
												dealContrastNetAndNative(obj);
											}
											break;
										case TAG_UPDATE:
											cNetTime = obj.getStime();
											dealUpdate(obj);
											break;
										case TAG_ADD_DIARY:
											cNetTime = obj.getStime();
											dealAddDiary(obj);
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
											// Logout stops the loop, but the code after the loop
											// still runs.
											break;
										} else {
											showMsg(getString(R.string.net_error12));
										}
									}
								}
								// These tags post another batch, and that batch's completion ends
								// the sync.
								if (tag==TAG_ADD_DIARY||tag==TAG_NET_ALL) {
									// not finish
								} else {
									if (tag == TAG_NET_TO_NATIVE) {
										diary.setNeedSync(false);
									} else if (tag == TAG_UPDATE) {
										
									} 
									// cNetTime holds the stime of the last successful Response
									// that set it, or whatever an earlier batch left.
									diary.setUpdateTime(cNetTime);
									diary.setSyncState(2);
									db.update_diarys(diary);
									// Releases the count downloadManager started with, so
									// completion now waits only on the queued downloads.
									downloadManager.del();
								}
							} catch (final Exception e) {
								System.out.println("error605=>"
										+ e.getLocalizedMessage());
								showMsgForServer();
							}
						}
					});
		}
	}
	
	/**
	 * Non-cancelable: accepting fetches and applies the server copy, and declining closes the
	 * activity without syncing.
	 */
	public void showErrorDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str).setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						netToNativeAndToNet();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						finish();
					}
				}).show();

		builder.create();
	}
	
	private void postSync(final ArrayList<MultiBean> multiBeans, final int tag) {
		System.out.println("diary:" + gson.toJson(multiBeans));
		if (netCheck()) {
			setWheelProgress(1);
			Net.post(
					setParamPrint("0",
							getToken(), gson.toJson(multiBeans)),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(final int statusCode, final Header[] headers,
								final byte[] responseBody, final Throwable error) {
							showMsgForServer();
						}

						@Override
						public void onSuccess(final int statusCode, final Header[] headers,
								final byte[] responseBody) {
							System.out.println("return=>" + Utils.byteToString(responseBody));
							try {
								ArrayList<Response> objs = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<ArrayList<Response>>() {
										}.getType());
								// Responses are handled in array order; a failing retcode shows a
								// message and moves on to the next one.
								for (Response obj : objs) {
									setWheelProgress(1);
									if (obj.getRetcode()
											.equals("0")) {
										switch (tag) {
										case TAG_NET_TO_NATIVE:
											cNetTime = obj.getStime();
											dealNetToNativeData(obj);
											break;
										case TAG_NET_TO_NATIVE_NEW:
											cNetTime = obj.getStime();
											dealNetToNativeDataNew(obj);
											break;
										// cNetTime is not set here, so the completion code saves
										// the server update time that postSyncNew read.
										case TAG_NET_TO_NATIVE_NEW_TO_NET:
											dealNetToNativeData(obj);
											break;
										case TAG_NATIVE_TO_NET:
											dealNativeToNetData(obj);
											break;
										case TAG_NET_ALL:
											cNetTime = obj.getStime();
											dealContrastNetAndNative(obj);
											break;
										case TAG_NET_ALL_AND_TO_NET:
											cNetTime = obj.getStime();
											dealContrastNetAndNative(obj);
											// falls through to TAG_UPDATE
										case TAG_UPDATE:
											cNetTime = obj.getStime();
											dealUpdate(obj);
											break;
										case TAG_ADD_DIARY:
											cNetTime = obj.getStime();
											dealAddDiary(obj);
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
											break;
										} else {
											showMsg(getString(R.string.net_error12));
										}
									}
								}
								if (tag==TAG_ADD_DIARY||tag==TAG_NET_ALL) {
									// not finish
								} else {
									if (tag == TAG_NET_TO_NATIVE) {
										diary.setNeedSync(false);
									} else if (tag == TAG_UPDATE) {
										
									} 
									diary.setUpdateTime(cNetTime);
									diary.setSyncState(2);
									db.update_diarys(diary);
									downloadManager.del();
								}
								// This tag also returns RESULT_OK and finishes right away, without
								// waiting for the downloads that dealNetToNativeData queued.
								if (tag==TAG_NET_TO_NATIVE_NEW_TO_NET) {
									diary.setUpdateTime(cNetTime);
									db.update_diarys(diary);
									setResult(RESULT_OK,getIntent());
									SyncDiaryActivity.this.finish();
								} 
							} catch (final Exception e) {
								System.out.println("error605=>"
										+ e.getLocalizedMessage());
								showMsgForServer();
							}
						}
					});
		}
	}

	/**
	 * Counts pending work. It starts at 1 for the batch that ends the sync; add() adds one per
	 * queued image, and del() removes one when an image is saved or the final batch completes.
	 * With two images the count goes 1, 3, then three dels bring it to 0, and check() fills the
	 * wheel, sets the done texts and shows the share button.
	 */
	class DownloadManager {
		int i = 1;

		public void add() {
			i++;
		}

		public void del() {
			i--;
			check();
		}

		private void check() {
			Log.e("i",i+"");
			// Completion fires only when the count lands exactly on 0.
			if (i == 0) {
				setWheelProgress(-1);
				mBtn.setText(R.string.cardedit_top);
				mSyncState.setText(R.string.diary_sync_ok);
				mShare.setVisibility(View.VISIBLE);
			}
		}
	}
}

/*
 * Lets the user edit a set of template pages in a swiping JazzyViewPager and submit them to the
 * server. The pages live in tcs as string maps, one per page, seeded from the TemplateConfigs
 * extra. MainAdapter inflates a layout per template_id and binds its texts and background from the
 * page's map. Tapping a text opens EditGatherTxtActivity (request 17), the add button opens
 * SelectTempletActivity (20), the setting button opens MusicListActivity (19), and the image
 * button opens AlbumActivity. onActivityResult writes each result back into tcs and calls
 * notifyDataSetChanged, which rebuilds every page; the book button posts all pages together with
 * the music and the page id.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrirex.R;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.calrirex.view.JazzyViewPager;
import com.calrirex.view.OutlineContainer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditGatherActivity extends AppActivity implements OnClickListener {
	private JazzyViewPager mJazzy;
	private ImageView mBack;
	private TextView mTitle;
	private ImageView ivEdit;
	/**
	 * Background view of the page whose image button was tapped last; handleCrop shows the cropped
	 * image here.
	 */
	ImageView ivShow;

	/**
	 * Page list shared by reference with MainAdapter (its mas field), so every add, remove or
	 * putAll here is what the pager shows once notifyDataSetChanged runs. Each map holds
	 * template_id, bgImgUrl and the text, colour, font and animation keys of its template.
	 */
	ArrayList<HashMap<String, String>> tcs;

	private ImageView iv_add_page;
	private ImageView iv_setting;
	/**
	 * Index of the page whose choose-image button was tapped last; updatePic writes the uploaded
	 * URL into this page, so it must be set before the album is opened.
	 */
	int intShowIndex = 0;
	MainAdapter maAdapter;

	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Music URL sent by finishTemplates; it stays an empty string unless the page_music extra or a
	 * request-19 result sets it.
	 */
	String music_page = "";
	/**
	 * Page id sent by finishTemplates only when not blank; it stays empty unless the page_id extra
	 * sets it.
	 */
	String page_id = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Text edit: the index comes back as a string (it was sent as "" + position), and the
			// returned attribute map overwrites the matching keys of that page, e.g. txt1Txt and
			// txt1Color, before the pages are rebuilt.
			if (requestCode == 17) {
				int pos = Integer.parseInt(data.getStringExtra("index"));
				HashMap<String, String> tc = tcs.get(pos);
				@SuppressWarnings("unchecked")
				HashMap<String, String> txtAttri = (HashMap<String, String>) data.getSerializableExtra("txtAttribute");
				tc.putAll(txtAttri);
				maAdapter.notifyDataSetChanged();
			} else if (requestCode == 18) {

				int pos = data.getIntExtra("edit_id", 0);
				HashMap<String, String> map = tcs.get(pos);
				maAdapter.notifyDataSetChanged();
			} else if (requestCode == Crop.REQUEST_PICK) {
				// A picked image goes on to cropping; the crop outcome comes back here as
				// Crop.REQUEST_CROP.
				beginCrop(data.getData());
			} else if (requestCode == Crop.REQUEST_CROP) {
				handleCrop(resultCode, data);
			} else if (requestCode == 19) {
				// The chosen music is only stored here; finishTemplates sends it later.
				music_page = data.getStringExtra("music_url");
			} else if (requestCode == 20) {
				// Pages chosen in SelectTempletActivity are appended after the existing ones, and
				// the pager jumps to the last, which is the newest.
				ArrayList<HashMap<String, String>> tcInput = (ArrayList<HashMap<String, String>>) data
						.getSerializableExtra("datas");
				if (tcInput != null) {
					tcs.addAll(tcInput);
				}
				maAdapter.notifyDataSetChanged();
				mJazzy.setCurrentItem(tcs.size() - 1);
			}
		}
		// A crop that failed comes back with Crop.RESULT_ERROR, which handleCrop shows.
		if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR) {
			handleCrop(resultCode, data);
		}
		// The album upload is keyed on result code 211 rather than on a request code. The image
		// file path in "obj" is hex-encoded by FileUtils.img2Hex and uploaded, and any exception
		// from reading or encoding shows an upload-failed toast.
		if (resultCode == 211) {

			String path = data.getStringExtra("obj");
			System.out.println(path);
			try {
				updatePic(FileUtils.img2Hex(path));
			} catch (Exception e) {
				Toast.makeText(this, "上传失败：" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				System.out.println("上传失败");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Crops to a square and writes the result to a fixed file named cropped in the cache
	 * directory, so each crop replaces the previous one. Crop delivers the outcome to
	 * onActivityResult with REQUEST_CROP.
	 */
	private void beginCrop(Uri source) {
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
		new Crop(source).output(outputUri).asSquare().start(this);
	}

	/**
	 * Shows the cropped image in ivShow on success, or the crop error message as a toast; any
	 * other result code, such as a cancel, does nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			ivShow.setImageURI(Crop.getOutput(result));
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	/**
	 * Wires the header buttons to onClick, seeds tcs from the TemplateConfigs extra and the music
	 * and page id from their extras, then binds the adapter. A missing extra leaves tcs empty and
	 * the strings at their empty defaults.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_gather);
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		ivEdit = (ImageView) findViewById(R.id.iv_book);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_add_page = (ImageView) findViewById(R.id.iv_add_page);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.title_edit_page);

		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);

		mJazzy.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);

		tcs = new ArrayList<HashMap<String, String>>();

		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> tcInput = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("TemplateConfigs");
		if (tcInput != null) {
			tcs.addAll(tcInput);
		}
		String pageMusic = getIntent().getStringExtra("page_music");
		if (pageMusic != null) {
			music_page = pageMusic;
		}
		String pageId = getIntent().getStringExtra("page_id");
		if (pageId != null) {
			page_id = pageId;
		}
		iv_add_page.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		mBack.setOnClickListener(this);
		ivEdit.setOnClickListener(this);

		maAdapter = new MainAdapter(tcs);
		mJazzy.setAdapter(maAdapter);
		// Leaves a gap of 30 pixels between neighbouring pages.
		mJazzy.setPageMargin(30);
		// Shared image loader and display options from the application, used when each page's
		// background is loaded.
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(1, this);
	}

	/**
	 * Posts every page to design/template/templateFinished, and only when netCheck() returns true.
	 * reqdata is a JSON object whose result is an array with one object per page map, copying each
	 * key and value as strings. It also holds page_music, plus page_id when that is not blank; for
	 * two pages it looks like {"result":[{...},{...}],"page_music":"..."}.
	 */
	private void finishTemplates(ArrayList<HashMap<String, String>> tmps) {

		if (netCheck()) {
			HashMap<String, String> inputMap = new HashMap<String, String>();
			inputMap.put("method", "design/template/templateFinished");
			inputMap.put("token", getToken());

			try {
				JSONArray pages = new JSONArray();

				for (HashMap<String, String> map : tmps) {
					JSONObject obj = new JSONObject();
					Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						obj.put(entry.getKey(), entry.getValue());
					}
					pages.put(obj);
				}
				JSONObject reqdata = new JSONObject();
				reqdata.put("result", pages);
				reqdata.put("page_music", music_page);
				if (!page_id.trim().equals("")) {
					reqdata.put("page_id", page_id);
				}
				// Reparses the built JSON and prints the result array for logging only; it does
				// not change what is sent.
				JSONObject jsonObject = new JSONObject(reqdata.toString());
				JSONArray JA = jsonObject.getJSONArray("result");
				System.out.println(JA.toString());
				inputMap.put("reqdata", reqdata.toString());
			} catch (JSONException e) {
				System.out.println(e.toString());
			}
			System.out.println("temp:" + inputMap.toString());
			Net.post(new RequestParams(inputMap), new AsyncHttpResponseHandler() {
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showMsgForServer();
				}

				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String res = Utils.byteToString(responseBody);
					System.out.println(res);
					try {
						JSONObject objResult = new JSONObject(res);
						String retcode = objResult.get("retcode").toString();
						// Success opens the screen for action com.calrirex.task.subactivity. It
						// passes the page id returned by the server, the first page's txtTxt and
						// bgImgUrl and the user's contact details, so tcs.get(0) requires at least
						// one page.
						if (retcode.equals("0")) {

							Intent intent = new Intent("com.calrirex.task.subactivity");
							intent.putExtra("page_id", objResult.get("page_id").toString());
							intent.putExtra("txtTxt", tcs.get(0).get("txtTxt"));
							intent.putExtra("bgImgUrl", tcs.get(0).get("bgImgUrl"));
							intent.putExtra("nickname", getUserInfo().getShowname());
							intent.putExtra("company", getUserInfo().getAuerbachCompany());
							intent.putExtra("mobile", getUserInfo().getAuerbachTel());
							startActivity(intent);

						} else {

							// For other codes: when requestCheck does not accept the code,
							// requestLogOut decides between logging out and a generic error
							// message.
							if (!requestCheck(retcode)) {
								if (requestLogOut(retcode)) {
									logout();
								} else {
									showMsg(getString(R.string.error_msg));
								}
							}

						}
					} catch (JSONException e) {
						// Reached when the body is not JSON, or when retcode or page_id is
						// missing, because JSONObject.get throws on an absent key.
						showMsgForServer();
					}
					System.out.println(res);

				};
			});

		}
	}

	/**
	 * Uploads hex image content to design/template/templateUploadImg, with reqdata being the Gson
	 * form of UpdateC, i.e. {"content":"<hex>"}. A loading indicator is shown for the request. It
	 * is dismissed on failure, and through finally after any success response, including
	 * unparsable ones.
	 */
	private void updatePic(final String content) {

		if (netCheck()) {
			HashMap<String, String> inputMap = new HashMap<String, String>();
			inputMap.put("method", "design/template/templateUploadImg");
			inputMap.put("token", getToken());
			inputMap.put("reqdata", gson.toJson(new UpdateC(content)));
			showLoading();
			Net.post(new RequestParams(inputMap), new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dismiss();
					showMsgForServer();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String res = Utils.byteToString(responseBody);
					System.out.println(res);

					try {

						JSONObject objResult = new JSONObject(res);
						String retcode = objResult.get("retcode").toString();
						if (retcode.equals("0")) {
							String url = objResult.get("url").toString();

							// Sets the returned URL as the background of the page recorded in
							// intShowIndex; the refresh rebuilds the pages, so the image loader
							// fetches the new URL.
							tcs.get(intShowIndex).put("bgImgUrl", url);
							maAdapter.notifyDataSetChanged();
						} else {
							if (!requestCheck(retcode)) {
								if (requestLogOut(retcode)) {
									logout();
								} else {
									showMsg(getString(R.string.error_msg));
								}
							}
						}
					} catch (JSONException e) {
						showMsgForServer();
					} finally {
						dismiss();
					}
					System.out.println(res);

				}
			});

		}
	}

	/**
	 * Request body for updatePic; Gson serialises its single field under the name content.
	 */
	class UpdateC {
		UpdateC(String c) {
			content = c;
		}

		String content;

	}

	/**
	 * Header buttons: the book icon submits all pages, back closes the screen, setting opens the
	 * music list with the current music under request 19, and add opens the template picker under
	 * request 20.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_book:
			finishTemplates(tcs);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.iv_setting:
			Intent intent3 = new Intent(this, MusicListActivity.class);
			intent3.putExtra("page_music", music_page);
			startActivityForResult(intent3, 19);
			break;
		case R.id.iv_add_page:
			// The picker opens only while fewer than 9 pages exist; at 9, a toast says that at
			// most 9 templates can be added.
			if (tcs.size() < 9) {
				Intent intent4 = new Intent(this, SelectTempletActivity.class);
				intent4.putExtra("flag", "datas");
				startActivityForResult(intent4, 20);
			} else {
				Toast.makeText(this, "最多只能添加9个模板", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Maps a template_id string to its page layout: "0" is item_textview, "1" to "17" are
	 * item_temp1 to item_temp17, and any other value falls back to item_temp1. Views are inflated
	 * without a parent, and instantiateItem adds them to the pager. A null id makes the string
	 * switch throw NullPointerException.
	 */
	public View createByTemplateId(String template_id) {
		View view;
		switch (template_id) {
		case "1":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp1, null);
			break;
		case "2":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp2, null);
			break;
		case "3":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp3, null);
			break;
		case "4":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp4, null);
			break;
		case "5":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp5, null);
			break;
		case "6":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp6, null);
			break;
		case "7":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp7, null);
			break;
		case "8":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp8, null);
			break;
		case "9":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp9, null);
			break;
		case "0":
			view = LayoutInflater.from(this).inflate(R.layout.item_textview, null);
			break;
		case "10":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp10, null);
			break;
		case "11":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp11, null);
			break;
		case "12":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp12, null);
			break;
		case "13":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp13, null);
			break;
		case "14":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp14, null);
			break;
		case "15":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp15, null);
			break;
		case "16":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp16, null);
			break;
		case "17":
			view = LayoutInflater.from(this).inflate(R.layout.item_temp17, null);
			break;
		default:
			view = LayoutInflater.from(this).inflate(R.layout.item_temp1, null);
			break;
		}
		return view;
	}

	/**
	 * Pager adapter over the shared page list. Each page view is built fresh in instantiateItem
	 * and registered with JazzyViewPager by position, and destroyItem looks it up again by that
	 * position.
	 */
	private class MainAdapter extends PagerAdapter {
		/**
		 * Countdown of live pages still to be reported as changed after notifyDataSetChanged.
		 */
		private int mChildCount = 0;
		ArrayList<HashMap<String, String>> mas = null;

		public MainAdapter(ArrayList<HashMap<String, String>> tcs) {
			this.mas = tcs;
		}

		@Override
		public void notifyDataSetChanged() {
			// Arms the countdown with the current page count before the pager asks getItemPosition
			// about each live page.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {

			// Returns POSITION_NONE for the next mChildCount calls, so the pager destroys and
			// rebuilds its pages from tcs. With 3 pages, the first 3 calls return POSITION_NONE
			// and later calls fall back to the default, which keeps a page. This is how text,
			// image and numbering changes reach pages already on screen.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}

			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Builds the page at position in four steps: inflate by template_id, bind the texts by
			// template group, load the background, then wire the image, delete and number views.
			// Each text click sends that slot's text, colour, font and animation keys, the
			// template_id and the position to EditGatherTxtActivity under request 17.
			final HashMap<String, String> tc = mas.get(position);

			System.out.println(tc.toString());
			View templateView = createByTemplateId(tc.get("template_id"));

			// Template 1 binds no text; each other case relies on its layout containing the view
			// ids it looks up, and on the colour keys holding numeric strings, since
			// Integer.parseInt throws NumberFormatException otherwise.
			switch (tc.get("template_id")) {
			case "1":
				break;
			case "17":
			case "16":
			case "15":
			case "13": {
				TextView ivText1 = (TextView) templateView.findViewById(R.id.tv_txt_1);
				TextView ivText2 = (TextView) templateView.findViewById(R.id.tv_txt_2);
				ivText1.setText(tc.get("txt1Txt"));
				// Colour values are stored as decimal strings that index
				// EditGatherTxtActivity.TXT_COLORS. For example, "2" selects TXT_COLORS[2], which is then
				// resolved through getColor.
				ivText1.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txt1Color"))]));
				ivText2.setText(tc.get("txt2Txt"));
				ivText2.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txt2Color"))]));
				ivText1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt1Txt", tc.get("txt1Txt"));
						intent.putExtra("txt1Color", tc.get("txt1Color"));
						intent.putExtra("txt1Font", tc.get("txt1Font"));
						intent.putExtra("txt1Ani", tc.get("txt1Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
				ivText2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt2Txt", tc.get("txt2Txt"));
						intent.putExtra("txt2Color", tc.get("txt2Color"));
						intent.putExtra("txt2Font", tc.get("txt2Font"));
						intent.putExtra("txt2Ani", tc.get("txt2Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
			}
				break;
			case "14":
			case "4":
			case "3":
			case "2": {
				// Templates 2, 3, 4 and 14 show three texts, txt1 to txt3, in tv_txt_1 to
				// tv_txt_3, each with its own colour index and editor click.
				TextView ivText1 = (TextView) templateView.findViewById(R.id.tv_txt_1);
				TextView ivText2 = (TextView) templateView.findViewById(R.id.tv_txt_2);
				TextView ivText3 = (TextView) templateView.findViewById(R.id.tv_txt_3);
				ivText1.setText(tc.get("txt1Txt"));
				ivText1.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txt1Color"))]));
				ivText2.setText(tc.get("txt2Txt"));
				ivText2.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txt2Color"))]));
				ivText3.setText(tc.get("txt3Txt"));
				ivText3.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txt3Color"))]));
				ivText1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt1Txt", tc.get("txt1Txt"));
						intent.putExtra("txt1Color", tc.get("txt1Color"));
						intent.putExtra("txt1Font", tc.get("txt1Font"));
						intent.putExtra("txt1Ani", tc.get("txt1Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
				ivText2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt2Txt", tc.get("txt2Txt"));
						intent.putExtra("txt2Color", tc.get("txt2Color"));
						intent.putExtra("txt2Font", tc.get("txt2Font"));
						intent.putExtra("txt2Ani", tc.get("txt2Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
				ivText3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt3Txt", tc.get("txt3Txt"));
						intent.putExtra("txt3Color", tc.get("txt3Color"));
						intent.putExtra("txt3Font", tc.get("txt3Font"));
						intent.putExtra("txt3Ani", tc.get("txt3Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
			}
				break;

			case "8":
			case "9": {
				// Templates 8 and 9 show only txt1, in tv_txt_1.
				TextView ivText1 = (TextView) templateView.findViewById(R.id.tv_txt_1);
				ivText1.setText(tc.get("txt1Txt"));
				ivText1.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txt1Color"))]));
				ivText1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt1Txt", tc.get("txt1Txt"));
						intent.putExtra("txt1Color", tc.get("txt1Color"));
						intent.putExtra("txt1Font", tc.get("txt1Font"));
						intent.putExtra("txt1Ani", tc.get("txt1Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
			}
				break;
			case "5":
			case "7":
			case "10": {
				// Templates 5, 7 and 10 use the single view tv_txt and keep the layout's own text
				// colour, though the txt1 colour key is still sent to the editor.
				TextView ivText1 = (TextView) templateView.findViewById(R.id.tv_txt);
				ivText1.setText(tc.get("txt1Txt"));
				ivText1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt1Txt", tc.get("txt1Txt"));
						intent.putExtra("txt1Color", tc.get("txt1Color"));
						intent.putExtra("txt1Font", tc.get("txt1Font"));
						intent.putExtra("txt1Ani", tc.get("txt1Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
			}
				break;
			case "6": {
				// Template 6 binds txt1 and txt2 the same way as templates 13, 15, 16 and 17.
				TextView ivText1 = (TextView) templateView.findViewById(R.id.tv_txt_1);
				TextView ivText2 = (TextView) templateView.findViewById(R.id.tv_txt_2);
				ivText1.setText(tc.get("txt1Txt"));
				ivText1.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txt1Color"))]));
				ivText2.setText(tc.get("txt2Txt"));
				ivText2.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txt2Color"))]));
				ivText1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt1Txt", tc.get("txt1Txt"));
						intent.putExtra("txt1Color", tc.get("txt1Color"));
						intent.putExtra("txt1Font", tc.get("txt1Font"));
						intent.putExtra("txt1Ani", tc.get("txt1Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
				ivText2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt2Txt", tc.get("txt2Txt"));
						intent.putExtra("txt2Color", tc.get("txt2Color"));
						intent.putExtra("txt2Font", tc.get("txt2Font"));
						intent.putExtra("txt2Ani", tc.get("txt2Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
			}
				break;
			case "11": {
				// Template 11 swaps the usual ids: txt2 goes into tv_txt and txt1 into tv_txt_1.
				TextView ivText2 = (TextView) templateView.findViewById(R.id.tv_txt);
				ivText2.setText(tc.get("txt2Txt"));
				ivText2.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txt2Color"))]));
				TextView ivText1 = (TextView) templateView.findViewById(R.id.tv_txt_1);
				ivText1.setText(tc.get("txt1Txt"));
				ivText1.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txt1Color"))]));

				ivText1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt1Txt", tc.get("txt1Txt"));
						intent.putExtra("txt1Color", tc.get("txt1Color"));
						intent.putExtra("txt1Font", tc.get("txt1Font"));
						intent.putExtra("txt1Ani", tc.get("txt1Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
				ivText2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt2Txt", tc.get("txt2Txt"));
						intent.putExtra("txt2Color", tc.get("txt2Color"));
						intent.putExtra("txt2Font", tc.get("txt2Font"));
						intent.putExtra("txt2Ani", tc.get("txt2Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
			}
				break;
			case "12": {
				// Template 12 uses tv_text1 to tv_text3 and sets no colours, so the layout's
				// colours stay.
				TextView ivText1 = (TextView) templateView.findViewById(R.id.tv_text1);
				TextView ivText2 = (TextView) templateView.findViewById(R.id.tv_text2);
				TextView ivText3 = (TextView) templateView.findViewById(R.id.tv_text3);

				ivText1.setText(tc.get("txt1Txt"));

				ivText2.setText(tc.get("txt2Txt"));

				ivText3.setText(tc.get("txt3Txt"));

				ivText1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt1Txt", tc.get("txt1Txt"));
						intent.putExtra("txt1Color", tc.get("txt1Color"));
						intent.putExtra("txt1Font", tc.get("txt1Font"));
						intent.putExtra("txt1Ani", tc.get("txt1Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});

				ivText2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt2Txt", tc.get("txt2Txt"));
						intent.putExtra("txt2Color", tc.get("txt2Color"));
						intent.putExtra("txt2Font", tc.get("txt2Font"));
						intent.putExtra("txt2Ani", tc.get("txt2Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
				ivText3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txt3Txt", tc.get("txt3Txt"));
						intent.putExtra("txt3Color", tc.get("txt3Color"));
						intent.putExtra("txt3Font", tc.get("txt3Font"));
						intent.putExtra("txt3Ani", tc.get("txt3Ani"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
			}

				break;
			// Template 0 uses its own keys: the title comes from txtTxt, and the house line joins
			// houseTxt and areaTxt with a slash, e.g. "2B1L" and "85" give "2B1L/85". Colours come
			// from txtColorIndex and houseColorIndex.
			case "0": {
				TextView tvTitle = (TextView) templateView.findViewById(R.id.titleTxt);
				TextView tvHouseType = (TextView) templateView.findViewById(R.id.houseTxt);
				tvTitle.setText(tc.get("txtTxt"));
				tvHouseType.setText(tc.get("houseTxt") + "/" + tc.get("areaTxt"));

				tvTitle.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("txtColorIndex"))]));
				tvHouseType.setTextColor(getResources().getColor(
						EditGatherTxtActivity.TXT_COLORS[Integer.parseInt(tc.get("houseColorIndex"))]));

				tvTitle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("txtTxt", tc.get("txtTxt"));
						intent.putExtra("txtAniIndex", tc.get("txtAniIndex"));
						intent.putExtra("txtFontIndex", tc.get("txtFontIndex"));
						intent.putExtra("txtColorIndex", tc.get("txtColorIndex"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
				tvHouseType.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGatherActivity.this, EditGatherTxtActivity.class);
						intent.putExtra("houseTxt", tc.get("houseTxt"));
						intent.putExtra("areaTxt", tc.get("areaTxt"));
						intent.putExtra("houseAniIndex", tc.get("houseAniIndex"));
						intent.putExtra("houseFontIndex", tc.get("houseFontIndex"));
						intent.putExtra("houseColorIndex", tc.get("houseColorIndex"));
						intent.putExtra("template_id", tc.get("template_id"));
						intent.putExtra("index", "" + position);
						startActivityForResult(intent, 17);
					}
				});
			}
				break;
			default:
				break;
			}
			ImageView iv_del_pic = (ImageView) templateView.findViewById(R.id.iv_del_pic);
			final ImageView ivBgImg = (ImageView) templateView.findViewById(R.id.imgBg);
			final ProgressBar spinner = (ProgressBar) templateView.findViewById(R.id.loading);
			// The spinner is visible only while the background loads; a failure shows a toast
			// naming the FailReason type, then hides the spinner.
			loader.displayImage(tc.get("bgImgUrl"), ivBgImg, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case DECODING_ERROR:
						message = "Image can't be decoded";
						break;
					case NETWORK_DENIED:
						message = "Downloads are denied";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
					default:
						break;
					}
					Toast.makeText(EditGatherActivity.this, message, Toast.LENGTH_SHORT).show();
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}

			});
			templateView.findViewById(R.id.iv_choose_img).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records which page and which view the chosen image belongs to before the
					// album opens; the upload under result code 211 and handleCrop read these
					// back.
					intShowIndex = position;
					ivShow = ivBgImg;
					intent = new Intent(EditGatherActivity.this, AlbumActivity.class);
					intent.putExtra("clazz", AlbumActivity.class);
					intent.putExtra("obj", true);
					intent.putExtra("picStyle", "gather");
					startActivityForResult(intent, 200);
				}
			});
			// The first page has no visible delete button; finishTemplates reads txtTxt and
			// bgImgUrl from it.
			if (position == 0) {
				iv_del_pic.setVisibility(View.INVISIBLE);
			} else {
				iv_del_pic.setVisibility(View.VISIBLE);
			}
			iv_del_pic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes this page and keeps the pager at the same index, or moves it to the
					// new last page when the removed page was last: with 3 pages, deleting
					// position 2 leaves 2 pages and selects 1. The captured position matches tcs
					// because every page is rebuilt on each refresh.
					tcs.remove(position);
					maAdapter.notifyDataSetChanged();
					if (position < tcs.size()) {
						mJazzy.setCurrentItem(position);
					} else {
						mJazzy.setCurrentItem(tcs.size() - 1);
					}
				}
			});

			TextView tvNum = (TextView) templateView.findViewById(R.id.tv_num);
			// Two-digit, one-based page number: position 0 shows 01 and position 8 shows 09.
			tvNum.setText(String.format("%02d", position + 1));
			container.addView(templateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// Registers the view under its position so that destroyItem can remove it later
			// through findViewFromObject.
			mJazzy.setObjectForPosition(templateView, position);
			return templateView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Looks the view up by position through JazzyViewPager instead of using obj.
			container.removeView(mJazzy.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			return mas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			boolean result;
			if (view instanceof OutlineContainer) {
				result = ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				result = view == obj;
			}

			return result;
		}

	}

}

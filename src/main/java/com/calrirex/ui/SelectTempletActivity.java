/*
 * Shows a pull-to-refresh grid of templates loaded from the server, then fetches the tapped
 * template's config and hands it on. getAllTemp posts a getAllTemplates request and, on success,
 * clears and refills mListItems, the same list the adapter was built over. onItemClick passes the
 * tapped item's template code to getTemplateInfo, which posts a getTemplateInfo request whose
 * reqdata is the JSON form of TemplateInfoReq. If the launching intent carries flag "datas", the
 * config goes back as this activity's result; otherwise EditGatherActivity is started. Either way
 * this activity then finishes.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calrirex.R;
import com.calrirex.adapter.TempletItemAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.bean.Templete;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTempletActivity extends AppActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	/**
	 * getAllTemp clears and refills this one list object rather than assigning a new one, and
	 * onItemClick indexes it by grid position, so its order must match what the grid shows.
	 */
	private ArrayList<Templete> mListItems;
	TempletItemAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_templet);
		
		mBack = (ImageView) findViewById(R.id.option_back);
		mTitle = (TextView) findViewById(R.id.action_title);
		
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.diary_select_templet);
		
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.select_templet_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();
		// OnRefreshListener2 separates the two gestures: pulling down reloads the whole template
		// list, and pulling up does nothing.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				//拉取模板
				getAllTemp();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
			}
		});
		mGridView.setOnItemClickListener(this);
		
		// The list and adapter must exist before the first getAllTemp below, because its success
		// callback writes into mListItems and notifies adapter.
		mListItems = new ArrayList<Templete>();
		adapter = new TempletItemAdapter(SelectTempletActivity.this,mListItems);
		mGridView.setAdapter(adapter);//设置适配器
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉gridview默认点击效果
		
		//拉取模板
		getAllTemp();
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	/**
	 * 拉取模板列表
	 */
	private void getAllTemp() {
		
		//当前网络不能用,结束下拉刷新
		if (!netCheck()) {
			// Ends the refreshing state that the pull gesture started, so the header does not keep
			// spinning while offline.
			mPullRefreshGridView.onRefreshComplete();
			return;
		}
		
		HashMap<String, String> inputMap = new HashMap<String, String>();
        inputMap.put("method", "design/template/getAllTemplates");
        inputMap.put("token", getToken());
        inputMap.put("reqdata", "");
		// Net.post is asynchronous, so the handlers below run later, after onCreate has returned.
		Net.post(new RequestParams(inputMap), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mPullRefreshGridView.onRefreshComplete();
				showMsgForServer();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The refresh state is ended before parsing, so the indicator stops even when
				// parsing throws.
				mPullRefreshGridView.onRefreshComplete();
				String res = Utils.byteToString(responseBody);	
				System.out.println("selectTemp:"+res);
				try {
					JSONObject obj = new JSONObject(res);
					// Each element needs template_name, template_id and template_image, or get()
					// throws JSONException. Items added before the failing element stay in the
					// list: if element 2 has no template_id, elements 0 and 1 remain shown.
					JSONArray jarr = obj.getJSONArray("templates");
					//刷清下原有的数据
					mListItems.clear();
					for(int i=0;i<jarr.length();i++) {
						Templete tmp = new Templete();
						tmp.setTempleteTxt(jarr.getJSONObject(i).get("template_name").toString());
						tmp.setTempleteCode(jarr.getJSONObject(i).get("template_id").toString());
						tmp.setTempleteImg(jarr.getJSONObject(i).get("template_image").toString());
						mListItems.add(tmp);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					showMsgForServer();
				}
				System.out.println(res);
			};
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		//先去获取模板细节config，再跳转
		getTemplateInfo(mListItems.get(position).getTempleteCode());
		
	}
	
	private void getTemplateInfo(String tempid) {
		
		//当前网络不能用,结束下拉刷新
		if (!netCheck()) {
			mPullRefreshGridView.onRefreshComplete();
			return;
		}
		// showLoading is paired with dismiss at the start of both callbacks, so the indicator
		// closes on success and on failure.
		showLoading();
		
		HashMap<String, String> inputMap = new HashMap<String, String>();
        inputMap.put("method", "design/template/getTemplateInfo");
        inputMap.put("token", getToken());
        // Gson turns the field name into the JSON key. For tempid "12" the request data is
        // {"template_id":"12"}.
        inputMap.put("reqdata", gson.toJson(new TemplateInfoReq(tempid)));
        
		Net.post(new RequestParams(inputMap), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismiss();
				showMsgForServer();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dismiss();
				String res = Utils.byteToString(responseBody);	
				try {
					JSONObject obj = new JSONObject(res);
					// retcode is compared as a string, so a numeric 0 in the JSON also becomes "0"
					// and counts as success.
					String retcode = obj.get("retcode").toString();
					if(retcode.equals("0")) {//请求成功
						JSONObject objConfig = obj.getJSONObject("config");
						//解析json，放入map
						ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String,String>>();
						// The config is wrapped in a one-element list because the receiver reads
						// the TemplateConfigs extra as a list of maps. ArrayList and HashMap are
						// both Serializable, so putExtra accepts them.
						temps.add(Utils.JsonToMap(objConfig));
						
						Intent intent = new Intent(SelectTempletActivity.this,EditGatherActivity.class);
						intent.putExtra("TemplateConfigs", temps);
						String flag = getIntent().getStringExtra("flag");
						// When the caller passed flag "datas", the same list goes back under both
						// TemplateConfigs and datas as an OK result, and no new screen opens.
						if (flag!= null && flag.equals("datas")) {
							intent.putExtra("datas", temps);
							setResult(RESULT_OK, intent);
							finish();
						}else {
							startActivity(intent);
							finish();
						}
						
					}else if(!requestCheck(retcode)) {
						if (requestLogOut(retcode)) {//用于服务器账号异常，请重新登陆
							logout();
						}else {
							showMsg(getString(R.string.connection_fail));
						}
					}
				} catch (JSONException e) {
					showMsgForServer();
				}
			};
		});
	}
	
	/**
	 * The field name template_id becomes the JSON key sent to the server, so renaming it changes
	 * the request.
	 */
	class TemplateInfoReq {
		String template_id;
		public TemplateInfoReq(String id) {
			template_id = id;
		}
	}


	@Override
	public void onClick(View v) {
		// Returns RESULT_CANCELED with an intent aimed at SetActivity and closes this screen.
		Intent intent = new Intent(this,SetActivity.class);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

}

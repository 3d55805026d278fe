/*
 * Watches connectivity broadcasts and, when a mobile or wifi link is up while any of four option
 * maps in the application object is still null, fetches ten configuration lists from the server in
 * one batched request. onReceive sets up the shared fields on first use, post builds the batch,
 * and postRequest sends it. dealConfig handles each successful reply by id: it stores the list in
 * the application object and saves its JSON under a key taken from the config string array.
 * setConfigNotNet then reloads every stored config row back into the application maps.
 */
package com.calrirex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.db.ConfigData;
import com.calrirex.db.DbHelper;
import com.calrirex.db.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * The receiver keeps app, configs, gson and db between broadcasts, so they are set up only on the
 * first onReceive. json is a field and is overwritten by each dealConfig call.
 */
public class NetChangeReceiver extends BroadcastReceiver{

	public AppApplication app;
	private UserInfo info;
	private String[] configs;
	public Gson gson;
	public DbHelper db;
	private String json;

	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mobNetInfo=cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo  wifiNetInfo=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	// Lazy setup. configs must hold at least ten keys, because dealConfig indexes it with id -
    	// 1.
    	if(app==null){
	    	app = (AppApplication) context.getApplicationContext();
			configs = app.getResources().getStringArray(R.array.config);
	    	gson = app.gson;
	    	db = new DbHelper(app);
    	}
    	// devices without a mobile or wifi radio report no NetworkInfo for that type
    	if((mobNetInfo!=null&&mobNetInfo.isConnected())||(wifiNetInfo!=null&&wifiNetInfo.isConnected())){
    		System.out.println("NetChangeReceive->checkdata");
    		// Only these four maps trigger a refresh. The other six are fetched in the same batch
    		// but are not checked here.
    		if((app.getMapApartment()==null)||(app.getMapAcreage()==null)||(app.getMapBudget()==null)
    				||(app.getMapStyle()==null)){
    			post();
    		}  		
    	}
	}

	private void post() {
		// The ids 1 to 10 must match the case labels in dealConfig and the order of the config
		// string array. For example, id 3 maps to getApartment, setMapApartment and configs[2].
		ArrayList<MultiBean> mbs = new ArrayList<MultiBean>();
	    mbs.add(new MultiBean("show/decorate/getPostAcreage", "", app.getCTime(), 1));
	    mbs.add(new MultiBean("show/decorate/getNoteBudget", "", app.getCTime(), 2));
	    mbs.add(new MultiBean("show/decorate/getPostApartment", "", app.getCTime(), 3));
	    mbs.add(new MultiBean("show/decorate/getMemberGroup", "", app.getCTime(), 4));
	    mbs.add(new MultiBean("show/decorate/getMemberName", "", app.getCTime(), 5));
	    mbs.add(new MultiBean("show/decorate/getNoteType", "", app.getCTime(), 6));
	    mbs.add(new MultiBean("show/decorate/getPostStyle", "", app.getCTime(), 7));
	    mbs.add(new MultiBean("show/decorate/getMemberActor", "", app.getCTime(), 8));
	    mbs.add(new MultiBean("show/user/getActor", "", app.getCTime(), 9));
	    mbs.add(new MultiBean("show/user/getCity", "", app.getCTime(), 10));
	    System.out.println("NetChangeReceive->postdata");
	    postRequest(mbs);
	}

	/**
	 * A missing token is sent as an empty string, so the request parameters never get a null
	 * token.
	 */
	public String getToken() {
		String token= getUserInfo().getToken();
		if(token==null){
			token ="";
		}
		return token;
	}
	
	/**
	 * If the database read throws, info keeps the value from the previous call. Only when it is
	 * still null is a blank UserInfo created, so callers always get a non-null object.
	 */
	public UserInfo getUserInfo(){
		try {
			info=db.getUserInfo();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(info ==null){
			info =new UserInfo();
		}
		return info;
	}
	
	private void postRequest(ArrayList<MultiBean> mbs) {
		// Nothing is sent when netCheck rejects the request. All ten sub-requests go in a single
		// post: the beans are serialized as one JSON array, along with the "0" parameter and the
		// token.
		if(app.netCheck(app, true)){
			Net.post(app.setParam("0", getToken(), gson.toJson(mbs)),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							ArrayList<Response> obj;
							try {
								// The body is expected to be a JSON array with one Response per
								// sub-request. Each Response carries back the id sent in its
								// MultiBean.
								obj = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<ArrayList<Response>>() {
								}.getType());
								for(Response response:obj){
									if (response.getRetcode().equals("0")) {
										dealConfig(response);
									} else {
										// For a non-zero retcode, a recognised error shows the
										// server message. A logout code returns at once, so later
										// responses in the same array are skipped. Any other code
										// shows the generic unknown-error text.
										if (app.requestCheck(response.getRetcode())) {// 返回错误信息
											app.showMsg(app, response.getMsg());
										} else if (app.requestCheckLogOut(response
												.getRetcode())) {// 重新登录
											return;
										}
										else{
											app.showMsg(app,
													app.getString(R.string.unknow_error));
										}
									}
								}
							} catch (Exception e) {
								// A parse failure, or any exception thrown from dealConfig, ends
								// the loop and shows the server error message.
								app.showMsgForServer(app);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// dismiss is called only on failure; the success path leaves any
							// dialog as it is.
							app.dismiss();
							app.showMsgForServer(app);
						}

					});
		}
	}

	private void dealConfig(Response obj) throws Exception {
		// The first switch only serializes the field that matches the id. The second switch
		// applies the value only when that JSON is non-empty. Gson turns a null field into the
		// text "null", which is non-empty, so a null field still passes the check.
		switch (obj.getId()) {
		case 1:
			json =gson.toJson(obj.getAcreage());
			break;
		case 2:
			json =gson.toJson(obj.getBudget());
			break;
		case 3:
			json =gson.toJson(obj.getApartment());
			break;
		case 4:
			json =gson.toJson(obj.getGroup());
			break;
		case 5:
			json =gson.toJson(obj.getName());
			break;
		case 6:
			json =gson.toJson(obj.getType());
			break;
		case 7:
			json =gson.toJson(obj.getStyle());
			break;
		case 8:
			json =gson.toJson(obj.getActor());
			break;
		case 9:
			json =gson.toJson(obj.getActor());
			break;
		case 10:
			json =gson.toJson(obj.getCity());
			break;
		}
		if (!TextUtils.isEmpty(json)) {
			switch (obj.getId()) {
			case 1:
				app.setMapAcreage(obj.getAcreage());
				break;
			case 2:
				app.setMapBudget(obj.getBudget());
				break;
			case 3:
				app.setMapApartment(obj.getApartment());
				break;
			case 4:
				app.setMapGroup(obj.getGroup());
				break;
			case 5:
				app.setMapName(obj.getName());
				break;
			case 6:
				app.setMapType(obj.getType());
				break;
			case 7:
				app.setMapStyle(obj.getStyle());
				break;
			case 8:
				app.setMapActor(obj.getActor());
				break;
			case 9:
				app.setMapJob(obj.getActor());
				break;
			case 10:
				app.setMapCity(obj.getCity());
				break;
			}
			// The JSON is saved under the id's key, then every stored config is reloaded. As a
			// result, maps from earlier saves are also refreshed from the database on each reply.
			db.update_config(new ConfigData(configs[obj.getId() - 1], json));
			setConfigNotNet();
		}
	}

	private void setConfigNotNet() {
		try {
			List<ConfigData> configs = db.getConfigData();
			if (configs != null && configs.size() > 0) {
				for (ConfigData config : configs) {
					// Rows are matched against resource strings by key, so these keys must equal
					// the entries the config array writes in dealConfig. Each value is parsed back
					// as an ordered LinkedHashMap of string to string.
					if (config != null&& config.getKey().equals(app.getString(R.string.xx))) {
						app.setMapAcreage(gson.fromJson(config.getValue(),new TypeToken<LinkedHashMap<String, String>>() {
								}.getType()));
					}
					if (config != null&& config.getKey().equals(app.getString(R.string.side))) {
						app.setMapGroup(gson.fromJson(config.getValue(),new TypeToken<LinkedHashMap<String, String>>() {
								}.getType()));
					}
					if (config != null&& config.getKey().equals(app.getString(R.string.xxx))) {
						app.setMapApartment(gson.fromJson(config.getValue(),new TypeToken<LinkedHashMap<String, String>>() {
								}.getType()));
					}
					if (config != null&& config.getKey().equals(app.getString(R.string.xxxx))) {
						app.setMapStyle(gson.fromJson(config.getValue(),new TypeToken<LinkedHashMap<String, String>>() {
								}.getType()));
					}
					if (config != null&& config.getKey().equals(app.getString(R.string.xxxxx))) {
						app.setMapBudget(gson.fromJson(config.getValue(),new TypeToken<LinkedHashMap<String, String>>() {
								}.getType()));
					}
					if (config != null&& config.getKey().equals(app.getString(R.string.xxxxxx))) {
						app.setMapActor(gson.fromJson(config.getValue(),new TypeToken<LinkedHashMap<String, String>>() {
								}.getType()));
					}
					if (config != null&& config.getKey().equals(app.getString(R.string.xxxxxxx))) {
						app.setMapName(gson.fromJson(config.getValue(),new TypeToken<LinkedHashMap<String, String>>() {
								}.getType()));
					}
					if (config != null&& config.getKey().equals(app.getString(R.string.xxxxxxxx))) {
						app.setMapType(gson.fromJson(config.getValue(),new TypeToken<LinkedHashMap<String, String>>() {
								}.getType()));
					}
					if (config != null && config.getKey().equals(app.getString(R.string.xxxxxxxxx))) {
						app.setMapJob(gson.fromJson(config.getValue(),new TypeToken<LinkedHashMap<String, String>>() {
								}.getType()));
					}
					if (config != null && config.getKey().equals(app.getString(R.string.xxxxxxxxxx))) {
						app.setMapCity(gson.fromJson(config.getValue(),new TypeToken<LinkedHashMap<String, String>>() {
								}.getType()));
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}

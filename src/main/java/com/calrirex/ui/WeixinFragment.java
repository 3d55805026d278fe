/*
 * Fragment with one share button. When online, it asks the server for an invite link and shares
 * the text plus that link to WeChat through ShareSDK. The pid and group come from the host
 * SearchMemberActivity. Loading is shown before the post and dismissed in both callbacks.
 * Analytics page calls are paired in onResume and onPause.
 */
package com.calrirex.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.calrirex.R;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Net;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class WeixinFragment extends AppFragment {
	int position = 0;
	Button btnShare;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(WeixinFragment.this.getClass().getName());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(WeixinFragment.this.getClass().getName());
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_weixing, null);
		btnShare = (Button) v.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!netCheck()){
					showMsg(getString(R.string.error_net));
				}else{
					// The host must be a SearchMemberActivity; any other host makes this cast
					// throw.
					SearchMemberActivity sma = (SearchMemberActivity) getActivity();  
					HashMap<String,String> contdata = new HashMap<String,String>();  
					contdata.put("method", "decorate/member/getKey");
					contdata.put("token", getToken());
					contdata.put("pid", ""+sma.getPid());
					contdata.put("num", "1");
					
					// Typeid 0 maps to group 2 with a fixed label; any other value maps to group 3
					// named by the host.
					if(sma.getTypeid()==0){
						contdata.put("groupId", "2");
						contdata.put("name", "家庭组");
					}else{
						contdata.put("groupId", "3");
						contdata.put("name", sma.getName());
					}
					
					showLoading();
					// Posts the map as form parameters directly instead of going through setParam.
					Net.post("https://www.app-backend.example/index.php", new RequestParams(contdata),new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							dismiss();
							try {
								JSONObject objectResult = new JSONObject(	new String(responseBody));
								// retcode is read as an int here; a missing key throws and reaches
								// the catch below.
								if (objectResult.getInt("retcode") == 0) {
									String fullUrl = objectResult 	.getString("fullUrl");
									String mContent = String.format(getActivity().getString(R.string.shareToWeiXin),getShowName());
									// The link is appended with no separator after the formatted
									// message that carries the user's show name.
									String text = mContent + fullUrl;

									 Platform.ShareParams sp = new Platform.ShareParams();        
									 sp.setShareType(1);        
									 sp.setUrl(fullUrl); 
									 sp.setText(text); 
									 // The share image is decoded from resources on every
									 // successful request.
									 Bitmap imageData = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.oval); 
									 sp.setImageData(imageData);
									 
									 Platform weChat=ShareSDK.getPlatform ("Wechat" );  
									 weChat.share(sp); 
								} else {
									// A nonzero retcode shows the server's msg as a short toast.
									Toast.makeText(getActivity(),objectResult.getString("msg"),Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								System.out.println("WeixingFragment/onFailure/Tab:Line:167=>"+e.getLocalizedMessage());
								showMsgForServer();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Logs the body when present, otherwise the error's message.
							System.out.println("WeixingFragment/onFailure/Tab:Line:108=>"+(responseBody!=null?new String(responseBody):error.getLocalizedMessage()));
							dismiss();
							showMsgForServer();
						}
					});
				}
			}
			
		});
		return v;
	}
	
	@Override
	public void resetPage() {
		if (position == 0) {

		}
	}
}

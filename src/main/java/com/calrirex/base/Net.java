package com.calrirex.base;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求
 * 
 */
public class Net {
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(30000);
	}

	private static String urlBase2 = "http://assets.example";
	private static String urlBase = "http://main.example";

	public static void getURL2(String uri,
			AsyncHttpResponseHandler responseHandler) {
		client.get(urlBase2 + uri, responseHandler);
	}

	public static void get(String uri, AsyncHttpResponseHandler responseHandler) {
		client.get(uri, responseHandler);
	}

	public static void post(RequestParams jo,
			AsyncHttpResponseHandler responseHandler) {
		client.post(urlBase + "/index.php", jo, responseHandler);

	}

	public static void post(String urlbase, RequestParams jo,
			AsyncHttpResponseHandler responseHandler) {
		client.post(urlbase, jo, responseHandler);

	}
}

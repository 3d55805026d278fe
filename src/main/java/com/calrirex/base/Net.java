/*
 * Static HTTP gateway through which every request goes, on one shared AsyncHttpClient. Each URL
 * passes through at() first, so the backend.url system property can send all traffic to another
 * host.
 */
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
		// The timeout value is in milliseconds, so 30 seconds.
		client.setTimeout(30000);
	}

	private static String urlBase2 = "https://assets.example";
	private static String urlBase = "https://main.example";

	/** 设置 backend.url 时, 所有请求改发到该地址, 保留路径和参数 */
	private static String at(String url) {
		String host = System.getProperty("backend.url");
		// Only the scheme and host prefix is swapped. For example, urlBase + "/index.php" keeps
		// "/index.php". A URL without an http or https prefix is left unchanged.
		return host == null ? url : url.replaceFirst("^https?://[^/]*", host);
	}

	public static void getURL2(String uri,
			AsyncHttpResponseHandler responseHandler) {
		client.get(at(urlBase2 + uri), responseHandler);
	}

	public static void get(String uri, AsyncHttpResponseHandler responseHandler) {
		client.get(at(uri), responseHandler);
	}

	public static void post(RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(at(urlBase + "/index.php"), params, responseHandler);

	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(at(url), params, responseHandler);

	}
}

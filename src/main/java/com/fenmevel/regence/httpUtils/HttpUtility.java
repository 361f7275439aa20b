/*
 * Sends asynchronous HTTP requests, each through a newly built AsyncHttpClient with a 25-second
 * timeout, to URLs that HttpConstants looks up by request code. post and get wrap the caller's
 * RequestCallback in an HttpJSONResponseCallback tagged with that request code, so the reply
 * reaches the caller with the code attached. The medicine methods instead take a
 * JsonHttpResponseHandler directly. They add JSON Content-Type and Accept headers plus an
 * Authorization header, and build the URL by appending id-based path segments to a base URL.
 */
package com.fenmevel.regence.httpUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtility {
	
	/**
	 * Timeout in milliseconds (25000 ms = 25 s), applied to every client built in this class.
	 */
	public static final int M_CONNECTION_TIME_OUT = 25000;
	
	/**
	 * Only static methods are offered, so instances cannot be created.
	 */
	private HttpUtility(){}
	
	/**
	 * Returns at once; requestParams go in the request body, and the outcome arrives later through
	 * callback, tagged with requestCode.
	 */
	public static void post(int requestCode,RequestParams requestParams,RequestCallback callback){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(M_CONNECTION_TIME_OUT);
		HttpJSONResponseCallback httpCallback = new HttpJSONResponseCallback(requestCode, callback);
		client.post(HttpConstants.getUrl(requestCode), requestParams, httpCallback);
	}
	
	/**
	 * Same as post, except requestParams are encoded into the query string.
	 */
	public static void get(int requestCode,RequestParams requestParams,RequestCallback callback){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(M_CONNECTION_TIME_OUT);
		HttpJSONResponseCallback httpCallback = new HttpJSONResponseCallback(requestCode, callback);
		client.get(HttpConstants.getUrl(requestCode), requestParams, httpCallback);
	}
	
	/**
	 * Uses the DISPENSIBLE_MED base URL as is, with no extra path segment.
	 */
	public static void getMedicineDetail(RequestParams requestParams,JsonHttpResponseHandler callback){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(M_CONNECTION_TIME_OUT);
		client.addHeader("Content-Type", "application/json;charset=UTF-8");
		client.addHeader("Authorization", "SHAREDKEY YOUR_SHARED_KEY");
		client.addHeader("Accept", "application/json");
		
		client.get(HttpConstants.getUrl(HttpConstants.KEY_REQUEST_DISPENSIBLE_MED), requestParams, callback);
	}
	
	
	public static void getMedicineDetailViaNdcCode(RequestParams requestParams, String ndcId, JsonHttpResponseHandler callback){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(M_CONNECTION_TIME_OUT);
		client.addHeader("Content-Type", "application/json;charset=UTF-8");
		client.addHeader("Authorization", "SHAREDKEY YOUR_SHARED_KEY");
		client.addHeader("Accept", "application/json");
		// With ndcId "123" the URL becomes base + "/123"; ndcId is not checked, so a null is
		// appended as the text "null".
		client.get(HttpConstants.getUrl(HttpConstants.KEY_REQUEST_DRUGDB_MEDICINE_DETAIL_VIA_NDC)+ "/" + ndcId, requestParams, callback);
	}
	
	public static void getMedicineImageViaNdcCode(RequestParams requestParams, String ndcId, JsonHttpResponseHandler callback){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(M_CONNECTION_TIME_OUT);
		client.addHeader("Content-Type", "application/json;charset=UTF-8");
		client.addHeader("Authorization", "SHAREDKEY YOUR_SHARED_KEY");
		client.addHeader("Accept", "application/json");
		// Same base URL and id segment as the detail call, followed by "/Image".
		client.get(HttpConstants.getUrl(HttpConstants.KEY_REQUEST_DRUGDB_MEDICINE_DETAIL_VIA_NDC)+ "/" + ndcId + "/Image", requestParams, callback);
	}
	
	public static void getPackageId(RequestParams requestParams,String medId,JsonHttpResponseHandler callback){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(M_CONNECTION_TIME_OUT);
		client.addHeader("Content-Type", "application/json;charset=UTF-8");
		client.addHeader("Authorization", "SHAREDKEY YOUR_SHARED_KEY");
		client.addHeader("Accept", "application/json");
		// Uses the DISPENSIBLE_MED base rather than the NDC one, giving base + "/" + medId +
		// "/PackagedDrugs".
		client.get(HttpConstants.getUrl(HttpConstants.KEY_REQUEST_DISPENSIBLE_MED)+ "/" + medId + "/PackagedDrugs", requestParams, callback);
	}
}

/*
 * Callback contract for requests tagged with an integer request code, which every method receives
 * so that replies can be told apart.
 */
package com.fenmevel.regence.httpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public interface RequestCallback {
	public void onSuccess(int requestCode,int code,JSONObject response) throws JSONException;
	
	public void onFailure(int requestCode,int code,JSONObject response,Throwable ex);
	
	public void onFinish(int requestCode);
}

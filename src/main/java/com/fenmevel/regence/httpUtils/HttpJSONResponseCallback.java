/*
 * Adapts an async-http text response handler to RequestCallback. Each response body is decrypted
 * with AESUtils, parsed as JSON, and forwarded with the request code given at construction.
 * Success needs the body's own "statusCode" field to equal "200"; anything else goes to onFailure,
 * even after an HTTP success. A null callback makes every handler do nothing.
 */
package com.fenmevel.regence.httpUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.fenmevel.regence.utility.AESUtils;
import com.fenmevel.regence.utility.LogQ;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJSONResponseCallback extends TextHttpResponseHandler {

	private final RequestCallback callback;
	private int mRequestCode;

    /*
     * Constructor with the JSON response callback and the request code
     */
	public HttpJSONResponseCallback(int reqeustCode, RequestCallback callback) {
		this.callback = callback;
		this.mRequestCode = reqeustCode;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if (callback != null) {
			// If statusCode is 404 or 500 then do not pass any response on
			if (responseString != null && statusCode != 404
					&& statusCode != 500) {

				//decrypt encrypted response string
				String decryptedResponseString = AESUtils.decrypt(responseString);

                LogQ.d("RESPONSE", decryptedResponseString);
				try {

					// If the decrypted body is not valid JSON, the failure is still reported, with
					// a null body.
					JSONObject responseJson = new JSONObject(decryptedResponseString);
					callback.onFailure(mRequestCode, statusCode, responseJson,throwable);
				} catch (JSONException e) {
					callback.onFailure(mRequestCode, statusCode, null,throwable);
				}
			} else {
				callback.onFailure(mRequestCode, statusCode, null, throwable);
			}

			callback.onFinish(mRequestCode);

		}
	}

	@Override
	public void onFinish() {
		if (callback != null) {
			callback.onFinish(mRequestCode);
		}

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (callback != null) {

			if (responseString != null) {
				String decryptedResponseString= AESUtils.decrypt(responseString);
				LogQ.d("RESPONSE", decryptedResponseString);

				// When decryption returns null, neither onSuccess nor onFailure runs; only
				// onFinish below does.
				if(decryptedResponseString != null){
				try {
					//parse the decrypted response string
					JSONObject responseJson = new JSONObject(decryptedResponseString);
					// getString throws JSONException when "statusCode" is missing, which is
					// reported as status -1.
					if(responseJson!=null && responseJson.getString("statusCode").equals("200"))
					{
						callback.onSuccess(mRequestCode, statusCode, responseJson);
					}else{

						callback.onFailure(mRequestCode, statusCode, responseJson,null);
					}

				} catch (JSONException e) {

					//In case the response does not return any json
					callback.onFailure(mRequestCode, -1, null, null);
				}
				}
			}
			callback.onFinish(mRequestCode);
		}
	}

}

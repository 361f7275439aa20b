/*
 * Callback that receives a photo upload's JSON response together with the uploaded file's path.
 */
package com.fenmevel.regence.listeners;

import org.json.JSONObject;

public interface OnPhotoUploadListener {
	
	public void onPhotoUpload(JSONObject response,String filePath);
}

/*
 * Uploads a profile image off the UI thread as an AsyncTask. The constructor captures the
 * listener, token, user id and image path. onPreExecute shows a dialog when the context is an
 * EditProfileActivity. doInBackground decodes the image and posts it as multipart data with an
 * AES-encrypted JSON of token and user id, returning the buffered response stream. onPostExecute
 * reads that stream to a string, decrypts and parses it, then passes the JSON and the image path
 * to the listener. Errors are logged through LogQ, and the listener is called only once a JSON
 * object parses.
 */
package com.fenmevel.regence.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fenmevel.regence.httpUtils.HttpConstants;
import com.fenmevel.regence.listeners.OnPhotoUploadListener;
import com.fenmevel.regence.ui.activity.EditProfileActivity;
import com.fenmevel.regence.utility.AESUtils;
import com.fenmevel.regence.utility.LogQ;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImage extends AsyncTask<String, String, InputStream>{
    private OnPhotoUploadListener listener;
    
    private String urlToUpload;
    private long userid ;
    private String accesstoken;
    private String imagepath;
    private Context context;
    private ProgressDialog mProgressDialog;

	public UploadImage( OnPhotoUploadListener listener,final String accesstoken, final long userId,
			String imagepath, final Context context) {
        this.listener = listener;
        this.context=context;
        this.urlToUpload = HttpConstants.URL_UPLOADING_IMAGE;
        this.userid=userId;
        this.imagepath=imagepath;
        this.accesstoken=accesstoken;
        removeprogressBar();
	}

	private void removeprogressBar(){
		// Called before a new dialog is made and again after the upload, so the task keeps at most
		// one dialog of its own.
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
				mProgressDialog=null;
		}
	}
	
	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPreExecute() {
		removeprogressBar();

		if(context instanceof EditProfileActivity) {
			// The returned dialog is kept so onPostExecute can dismiss it; for any other context
			// no dialog is made and mProgressDialog stays null.
			mProgressDialog=((EditProfileActivity)context).customDialog();
		}
	}

    @Override
    protected InputStream doInBackground(String... params)
    {
    	InputStream is = null;
    		// urlToUpload is set from HttpConstants in the constructor; a null there ends the task
    		// with a null stream, which onPostExecute treats as no response.
    		if (this.urlToUpload == null) {
    			return null;
    		}

    		HttpClient httpclient = new DefaultHttpClient();
    		HttpPost httppost = new HttpPost(this.urlToUpload);
    		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

    		try {
    			// Token and user id travel only inside this JSON, which becomes the encrypted
    			// EncryptedValue part; if a put fails, the error is logged and the JSON is sent
    			// with whatever keys were added.
    			JSONObject json = new JSONObject();
    			try {
    				json.put("access_token", accesstoken);
    				json.put("user_id", userid);
    			} catch(JSONException e) {
    				LogQ.logException(e);
    			}

    			// decodeFile returns null for an unreadable path; the task then ends with a null
    			// stream.
    			Bitmap b=BitmapFactory.decodeFile(imagepath);
    			if (b == null) {
    				return null;
    			}
    			ByteArrayOutputStream baos=new ByteArrayOutputStream();
    			// PNG is lossless, so the quality argument 0 has no effect and the full image is
    			// encoded.
    			b.compress(Bitmap.CompressFormat.PNG, 0, baos);

    			entity.addPart("profile_image", new ByteArrayBody(baos.toByteArray(),"text.jpeg"));
    			entity.addPart("EncryptedValue", new StringBody(AESUtils.encrypt(json.toString())));
    			httppost.setEntity(entity);

    			HttpResponse response = httpclient.execute(httppost);
    			HttpEntity entity1 = response.getEntity();
    			// Buffering reads the whole body into memory, so the stream can still be read in
    			// onPostExecute after this method returns.
    			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity1);
    			is = bufHttpEntity.getContent();
    		}
		catch (ClientProtocolException e) {
			// Protocol and I/O errors leave is null, so onPostExecute gets no response and the
			// listener is not called.
			LogQ.logException(e);
		}
		catch (IOException e) {
			LogQ.logException(e);
		}
   	
        return is;
	} 
        
        @Override
    	protected void onPostExecute(InputStream result) {
            
        	removeprogressBar();
           // A null stream gives null here, and the method then ends without calling the listener.
           String response = convertInputStreamtoString(result);
            
            if(response != null) {
            	// The response is AES-encrypted like the request body, so it is decrypted before
            	// being parsed as JSON.
            	response = AESUtils.decrypt(response);

            	if(response != null && listener!=null) {

					try{
            	   JSONObject jObj = new JSONObject(response);
            	   listener.onPhotoUpload(jObj,getImagepath());
            	   
            	   } catch(JSONException e) {
	            		LogQ.logException(e);
	            		// retry with the opening brace restored
	            		response="{"+response;
	            		// Example: a decrypted text of "result":"ok"} fails the first parse and
	            		// parses here as {"result":"ok"}; if this also fails, the listener is not
	            		// called.
	            		try {
		            		JSONObject jObj = new JSONObject(response);
	                 	   listener.onPhotoUpload(jObj,getImagepath());
	            		}
	            		catch(JSONException x) {
	            			LogQ.logException(x);
	            		}
	            	}

            	}
            }
        }

    
    /**
     * Reads the stream into a string. An empty stream or a leading newline yields an empty
     * string.
     */
    private String convertInputStreamtoString(InputStream entityResponse)
    {
    	String s = null;
        
    	if(entityResponse != null) {
    		InputStreamReader is = new InputStreamReader(entityResponse);
    		StringBuilder sb=new StringBuilder();
    		BufferedReader br = new BufferedReader(is);
    		try {
    			// The body runs at most once: one character is read and appended, then readLine
    			// drains the rest, dropping line breaks. Example: "ab\ncd" reads 'a', then "b",
    			// then "cd", giving "abcd"; the next read returns -1 and ends the loop.
    			while(true) {
    				int intC = br.read();
    				if(intC == -1 || (char) intC == '\n') {
    					break;
    				}
    				sb.append((char) intC);
    				String read = br.readLine();
    				while(read != null) {
    					sb.append(read);
    					read = br.readLine();
    				}
    			}
    			br.close();
    			return sb.toString();
    		}
    		catch(IOException e) {
    			LogQ.logException(e);
    			if(br != null) {
    				try {
						br.close();
					} catch (IOException e1) {
						LogQ.logException(e1);
					}
    			}
    		}
    	}

    	return s;
    }

	/**
	 * The path given to the constructor, passed back to the listener with the parsed response.
	 */
	public String getImagepath() {
		return imagepath;
	}


    
}

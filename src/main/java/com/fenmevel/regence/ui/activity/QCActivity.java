/*
 * Abstract base for the app's screens. onCreate wires each instance to the shared QCStore and the
 * Foreground listener, shows any pending reminder once, configures the image loaders, and locks
 * phones to portrait. Every touch-down runs through dispatchTouchEvent into onScreenTouch, which
 * reopens the PIN screen when the PIN time limit has passed. onBecameBackground and
 * onBecameForground share the hasCameFromBackground flag, so a PIN or login screen is launched
 * only on a real return from the background. The RequestCallback methods are empty so subclasses
 * override only the ones they need.
 */
package com.fenmevel.regence.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.utility.Foreground;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QCActivity extends ActionBarActivity implements
		RequestCallback, Foreground.Listener {
	protected QCStore mStore;
    public FenmeVelImageLoader mImageLoader;
	
	public static final String		TAG_PIN_AUTH		= "pinAuthenticationOnForeground";
	/**
	 * Set by onBecameBackground and cleared at the end of every onBecameForground, so a foreground
	 * event with no background event before it launches nothing.
	 */
	private boolean					hasCameFromBackground;
	public ImageLoader				mUniversalLoader;
	/**
	 * Static, so it is shared by every subclass instance: set after the lock screen is launched,
	 * and reset to false in each onCreate.
	 */
	protected static boolean		isForeGroundActivityOnTop	= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStore = QCStore.getStore();
		// The Application-taking call comes before the no-argument Foreground.get() used on the
		// next line and in onDestroy.
		Foreground.get(this.getApplication());
		Foreground.get().addListener(this);
	
		isForeGroundActivityOnTop = false;
		checkForReminders();
		setUpImageConfig();

        // set up the context of the activity
        QCStore.getStore().setContext(this);
        if(!QCUtility.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mUniversalLoader = ImageLoader.getInstance();
        mImageLoader = FenmeVelImageLoader.getInstance(this);
    }
	
	
	/*
	 * To check for reminders
	 */
	private void checkForReminders() {
		AppPrefs pref = AppPrefs.getAppPrefs(this);
		String msg = pref.getReminderMsg();
		if(msg != null){
			Utils.showDialog(this, msg, pref.getReminderName());
			// Clearing the stored message after showing it keeps the next screen's onCreate from
			// showing the same reminder again.
			pref.updateReminderMsg(null);
		}
	}
	
	/**
	 * Sets a disc cache of 100 * 1024 * 1024 = 104,857,600 bytes and a 300 ms fade-in, with a
	 * weak-reference memory cache. It runs on every onCreate, not once per process.
	 */
	private void setUpImageConfig() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new FadeInBitmapDisplayer(300)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
		.defaultDisplayImageOptions(defaultOptions)
		.memoryCache(new WeakMemoryCache())
		.discCacheSize(100 * 1024 * 1024).build();

		ImageLoader.getInstance().init(config);
	}
	
	/*
	 * setting up the click whenever any activity of app call it get whole layout
	 * and set up the ui in this method.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Utils.hideSoftKeyboard(QCActivity.this);
					// Returning false lets the touch reach the view's own handling, so buttons
					// still click after the keyboard is hidden.
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}
	

	/*
	 * setting up the click whenever any activity of app call it get whole layout
	 * and set up the ui in this method.
	 * This setupUIBackGround is fro checking the background view of any layout.
	 */
	public void setupUIBackGround(View view) {

		// Set up touch listener for non-text box views
		if (!(view instanceof EditText)&& !(view instanceof CheckBox)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Utils.hideSoftKeyboard(QCActivity.this);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUIBackGround(innerView);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, so each gesture triggers one PIN-time check rather than one
		// per move event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			onScreenTouch();
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void onScreenTouch() {
		boolean isTimeExceed = Utils.exceedPinEnterTimeLimit(this);
		AppPrefs prefs = AppPrefs.getAppPrefs(this);
		if(isTimeExceed && prefs.isOnBordingCompleted()){
			Intent	intent = new Intent(this, ForegroundActivity.class);
			intent.putExtra("CameDueToPinTimeExceed", true);
			startActivity(intent);
		}
		// Saved even when the PIN screen was started, so the next check measures the gap from this
		// touch.
		prefs.savePinTime(System.currentTimeMillis());
	}
	
	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
		
	}
	
	@Override
	public void onFailure(int mRequestCode, int statusCode,	JSONObject response, Throwable throwable) {
		
	}


	@Override
	public void onFinish(int mRequestCode) {
		
	}

		@Override
		public void onBecameForground() {
			LogQ.d("TAG", "onBecameForground");
			AppPrefs prefs= AppPrefs.getAppPrefs(this);
			// During an image upload, the lock is skipped entirely. The upload flag is cleared
			// only once the store reports no upload in progress, so the next return from the
			// background can lock again.
			if(prefs.isImageUpload())
			{
				hasCameFromBackground = false;
				if(!QCStore.getStore().isIamgeUploading())
				{
					prefs.updateImageUploadStatus(false);
				}
				return;
			}
			if((prefs.isPinSet() && !isForeGroundActivityOnTop && hasCameFromBackground ))
			{
				// A logout flag forces the login path even when the time limit has not passed.
				// That path wipes the stored session and persists the logout before LoginActivity
				// starts.
				boolean isTimeExceed = (Utils.loginExceedTimeLimit(this) || AppPrefs.getAppPrefs(this).isLogOut());
				if(isTimeExceed)
				{
					QCStore.destroyStorage();
					AppPrefs.getAppPrefs(this).updateLogout(true);
				}

				Intent	intent = new Intent(this, isTimeExceed ? LoginActivity.class : ForegroundActivity.class);
				intent.putExtra("cameFromBg", true);
				// NEW_TASK is added because this runs from a Foreground callback rather than from
				// a user action.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Blocks further launches from other instances until the next onCreate resets the
				// flag.
				isForeGroundActivityOnTop = true;
			}
			hasCameFromBackground = false;
		}


		@Override
		public void onBecameBackground() {
			hasCameFromBackground = true;
			LogQ.d("TAG", "onBecameBackground");
			if( QCStore.getStore().isForgotPinCall()) {
				QCStore.getStore().setLoginForgotPinSuccess(true);
			}	
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this instance so foreground events no longer reach a destroyed activity.
		Foreground.get().removeListener(this);
	}
	
	protected void setToolBarLogo(Toolbar contentView) {
		contentView.setContentInsetsAbsolute(0,0);
		ImageView imageView = (ImageView)contentView.findViewById(R.id.logo);
        if(imageView != null) {
        	// company_logo is passed to displayImage together with the white-label logo URL.
        	mImageLoader.displayImage(AppPrefs.getAppPrefs(this).getWLOrganisationLogoURL(), imageView, R.mipmap.company_logo);
        }
    }

    
    protected void setLogo(ImageView logo) {
        if(logo != null) {
            mImageLoader.displayImage(AppPrefs.getAppPrefs(this).getWLOrganisationLogoURL(), logo, R.mipmap.icon_login);
        }
    }

}

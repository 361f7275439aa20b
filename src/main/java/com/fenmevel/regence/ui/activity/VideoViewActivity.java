/*
 * Plays tutorial videos picked from a list that is built from a bundled JSON asset, with a media
 * controller attached to a custom video view. onCreate builds the controller first. init then
 * inflates the layout and fills the list from prepareDummyData, which also stores the first
 * video's address in vidAddress. Only after that does setMediaListner load that address and
 * install the prepared, completion and error listeners. Tapping a row stores its address in
 * mediaUrl, which the error listener reads back, and restarts the view on it. Skip and Back both
 * close the screen; the SkipStatus intent extra decides which of them shows.
 */
package com.fenmevel.regence.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.TableContentBean;
import com.fenmevel.regence.model.Tutorial;
import com.fenmevel.regence.ui.adapter.TableContentAdapter;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.widget.CustomVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VideoViewActivity extends QCActivity implements View.OnClickListener {

	private Toolbar mVideoToolBar;
	private CustomVideoView mVideoView;
	private CustomMediaController mediaController;
	private String mediaUrl;
	private ProgressBar mProgressBar;
	private TextView mTittle;
	private TextView mSkip;
	private LinearLayout mBack;

	private Uri video;
	private AudioManager audio;
	private FenmeVelImageLoader mImageLoader;
	private ListView mListView;
	private TableContentAdapter mTableContentAdapter;
	private AppPrefs mPrefs;
	private String vidAddress=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before init, because init anchors it to the video view in SetContentinVideoView
		// and the row click handler hides it.
		mediaController = new CustomMediaController(this);

	    init();
		AppPrefs.getAppPrefs(VideoViewActivity.this).setTutorialSkipStatus(false);
		setMediaListner();
		mVideoView.setOnClickListener(this);

		audio = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		GoogleAyaltics.screenEventTracker(this, "VIDEO_LIB_VISITS");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
			setToolBarVisibility();
	}

	/**
	 * Acts on the value QCUtility reports: 2 requests portrait and shows the toolbar and title, 1
	 * requests landscape and hides them, and any other value changes nothing.
	 */
	public void ChangeOrientation() {
		int orientaion = QCUtility.getScreenOrientation(this);

		if (orientaion == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mVideoToolBar.setVisibility(View.VISIBLE);
			mTittle.setVisibility(View.VISIBLE);
		} else if (orientaion == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mVideoToolBar.setVisibility(View.GONE);
			mTittle.setVisibility(View.GONE);
		}
	}

	/**
	 * Attaches the shared controller to the video view and leaves playback paused. Any exception
	 * is logged and swallowed, so screen setup goes on.
	 */
	private void SetContentinVideoView() {

		try {

			mediaController.setAnchorView(mVideoView);
			mVideoView.setMediaController(mediaController);
			mVideoView.requestFocus();

			mVideoView.pause();

		} catch (Exception e) {
			LogQ.d("ERROR", e.getMessage().toString());
			e.printStackTrace();
		}
	}

	/**
	 * Loads vidAddress only if prepareDummyData found a video; with none, the view stays empty
	 * until a row is tapped. Must run after init, which fills vidAddress and looks up mVideoView.
	 */
	public void setMediaListner() {

			if (vidAddress != null) {
				video = Uri.parse(vidAddress);
				mVideoView.setVideoURI(video);
			}

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Once a source is ready, the spinner and the black background set by a row
					// tap are cleared.
					mProgressBar.setVisibility(View.GONE);
					mVideoView.setBackgroundColor(Color.TRANSPARENT);
					// Starts 200 ms into the video and shows the controller with a timeout of 0.
					mVideoView.seekTo(200);
					mediaController.show(0);
				}
			});
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mProgressBar.setVisibility(View.GONE);
					// Finished playback puts the screen back into a portrait request.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					mProgressBar.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// On error the player reloads mediaUrl, the row last tapped, unless none was tapped or
					// it is the address already loaded.
					if (mediaUrl != null && !Uri.parse(mediaUrl).equals(video)) {
						video = Uri.parse(mediaUrl);
						mVideoView.setVideoURI(video);
					}

					// A source still playing after the error is stopped, and the controller is
					// shown again.
					if (mVideoView.isPlaying()) {
						mVideoView.stopPlayback();
						mediaController.show(0);
					}
					// Returning true marks the error as handled, so the player does not go on to
					// call the completion listener.
					return true;
				}
			});

	}

	/**
	 * Looks up every view and fills vidAddress, so it must run before setMediaListner. The order
	 * inside matters too: mPrefs and mImageLoader are assigned before ChangeColorScrollBar and
	 * setToolBarLogo read them.
	 */
	private void init() {
			setContentView(R.layout.a_video_tutorial);
			mTittle = (TextView) findViewById(R.id.tv_screen_tag);
		    mBack = (LinearLayout) findViewById(R.id.back_container_ll);

			mVideoView = (CustomVideoView) findViewById(R.id.video_view);
			mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
			mListView=(ListView)findViewById(R.id.table_content_list);

			mVideoToolBar = (Toolbar) findViewById(R.id.e_video_toolbar);
			mVideoToolBar.setContentInsetsAbsolute(0, 0);
			// Hidden at first; setToolBarVisibility at the end of init settles the real state.
			mVideoToolBar.setVisibility(View.GONE);

			// Reads and parses the asset, setting vidAddress as a side effect. Row 0 starts out
			// selected.
			mTableContentAdapter=new TableContentAdapter(this,prepareDummyData());
			mTableContentAdapter.setSelected(0);
			mListView.setAdapter(mTableContentAdapter);
		   mPrefs = AppPrefs.getAppPrefs(this);

			mVideoView.setOnClickListener(this);
			mBack.setOnClickListener(this);

			mSkip = (TextView) mVideoToolBar.findViewById(R.id.video_skip);

			mSkip.setOnClickListener(this);
			mImageLoader = FenmeVelImageLoader.getInstance(this);
			setToolBarLogo(mVideoToolBar);
			QCUtility.ChangeColorScrollBar(mListView, mPrefs.getWLButtonColor(), this);
			SetContentinVideoView();
			prepareDummyData();

			// Without the extra, both controls keep their layout visibility. A value of "1",
			// compared ignoring case, shows Back and hides Skip; any other value does the reverse.
			if (getIntent().hasExtra("SkipStatus")) {
				if (getIntent().getStringExtra("SkipStatus").equalsIgnoreCase("1")) {
					mSkip.setVisibility(View.GONE);
					mBack.setVisibility(View.VISIBLE);
				} else {
					mSkip.setVisibility(View.VISIBLE);
					mBack.setVisibility(View.GONE);
				}
			}

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    TableContentBean	tableContentBean;

					// The header view added at the end of init sits at position 0, so positions
					// from 1 up are shifted down by one to index the adapter. Position 0 falls
					// back to item 0.
					if(position>0){
						tableContentBean = mTableContentAdapter.getItem(position - 1);
					}else{
						tableContentBean = mTableContentAdapter.getItem(position);
					}
					mediaUrl=tableContentBean.getUrl();
					// The selection is stored by raw list position, not by the shifted item index.
					mTableContentAdapter.setSelected(position);
					mTableContentAdapter.notifyDataSetChanged();
					mVideoView=(CustomVideoView)findViewById(R.id.video_view);

					video = Uri.parse(mediaUrl);
					// Playback is stopped and the view blanked to black behind the spinner until
					// onPrepared clears them for the new address.
					mVideoView.seekTo(0);
					mVideoView.stopPlayback();
					mVideoView.setBackgroundColor(Color.BLACK);
					mVideoView.invalidate();
					mediaController.hide();
					mProgressBar.setVisibility(View.VISIBLE);
					mVideoView.setVideoURI(video);

					// Logs an interaction event carrying the tapped item's tracker label.
					GoogleAyaltics.intractionEventTrackUtility(VideoViewActivity.this,"Video Tutorial",tableContentBean.getGATracker(),"Video Tutorial");
				}
			});

		// Visibility is taken from the current orientation value, and the screen is then requested
		// in portrait.
		setToolBarVisibility();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The header is added after setAdapter and disabled. It is the reason the item listener
		// shifts positions by one.
		View header=getLayoutInflater().inflate(R.layout.e_video_header,null);
		header.setEnabled(false);
		mListView.addHeaderView(header);
	}

	@Override
	protected void onStop() {
		// Every stop leaves a portrait request in place, even if ChangeOrientation had asked for
		// landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onStop();
	}

	/**
	 * Shows the toolbar and title only when QCUtility reports the value 1; 0 and every other value
	 * hide both.
	 */
	private void setToolBarVisibility() {
		int orientaion = QCUtility.getScreenOrientation(VideoViewActivity.this);

		if (orientaion == 0) {
			mVideoToolBar.setVisibility(View.GONE);
			mTittle.setVisibility(View.GONE);
		} else if (orientaion == 1) {
			mVideoToolBar.setVisibility(View.VISIBLE);
			mTittle.setVisibility(View.VISIBLE);
		} else {
			mVideoToolBar.setVisibility(View.GONE);
			mTittle.setVisibility(View.GONE);
		}
	}
	/**
	 * Sizes a buffer by available(), fills it with a single read and decodes it as UTF-8. Any
	 * IOException is printed and null is returned.
	 */
	public String loadJSONFromAsset() {
		String json = null;
		try {

			InputStream is = this.getAssets().open("VideoTutorial.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;

	}

	@Override
	protected void setToolBarLogo(Toolbar toolbar) {
		ImageView logoImage = (ImageView) toolbar.findViewById(R.id.logo);
		if (logoImage != null) {

			mImageLoader.displayImage(AppPrefs.getAppPrefs(VideoViewActivity.this)
					.getWLOrganisationLogoURL(), logoImage,
					R.mipmap.company_logo);

		}
	}


	/**
	 * Picks the CHF list when preferences mark a CHF patient, and the HTN list otherwise. Each
	 * entry's title, URL and tracker are copied into a new TableContentBean. A non-empty list also
	 * sets vidAddress to its first URL; an empty or null list gives an empty result and leaves
	 * vidAddress as it was.
	 */
	private ArrayList<TableContentBean> prepareDummyData(){

		ArrayList<TableContentBean> mTableContentBeanArrayList=new ArrayList<>();

		Gson obGson = new Gson();
		Tutorial tutorialG = obGson.fromJson(loadJSONFromAsset(), Tutorial.class);

		ArrayList<TableContentBean> videoBean;

		if(AppPrefs.getAppPrefs(this).isCHFPatient()){
			videoBean = tutorialG.getTutorial().getCHF();
			if (videoBean != null && videoBean.size() > 0) {

					vidAddress = videoBean.get(0).getUrl();

				for (int i = 0; i < videoBean.size(); i++) {
					TableContentBean	tableContentBean=new TableContentBean(videoBean.get(i).getTittle(),videoBean.get(i).getUrl(),videoBean.get(i).getGATracker());
					mTableContentBeanArrayList.add(tableContentBean);
				}
			}
		}else {
			videoBean = tutorialG.getTutorial().getHTN();
			if (videoBean != null && videoBean.size() > 0) {

				vidAddress = videoBean.get(0).getUrl();
				for (int i = 0; i < videoBean.size(); i++) {
					TableContentBean	tableContentBean=new TableContentBean(videoBean.get(i).getTittle(),videoBean.get(i).getUrl(),videoBean.get(i).getGATracker());
					mTableContentBeanArrayList.add(tableContentBean);
				}
			}
		}



		return mTableContentBeanArrayList;
	}


	/**
	 * Skip and Back both finish the activity. Clicks from any other view, the video view included,
	 * match neither branch.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_skip) {
			finish();
		} else if (v.getId() == R.id.back_container_ll) {
			finish();
		}


	}

}

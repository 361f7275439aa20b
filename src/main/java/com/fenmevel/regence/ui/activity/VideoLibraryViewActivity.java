/*
 * Plays tutorial videos chosen from an expandable list whose sections come from a bundled JSON
 * asset. init builds the list through prepareDummyData, which picks the CHF or HTN section set by
 * a preference and records the first video address; setMediaListner then loads that address and
 * installs prepare, completion and error listeners. Picking a child row stores its URL in
 * mediaUrl, stops playback and loads the new video, with the progress bar shown until the prepared
 * listener hides it. The toolbar and title are shown in portrait and hidden otherwise, and
 * portrait is requested again on completion, error and stop.
 */
package com.fenmevel.regence.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.LibTutorial;
import com.fenmevel.regence.model.SectionArray;
import com.fenmevel.regence.model.TableContentBean;
import com.fenmevel.regence.ui.adapter.VideoLibAdapter;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.widget.AnimatedExpandableListView;
import com.fenmevel.regence.widget.CustomVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLibraryViewActivity extends QCActivity implements View.OnClickListener {

    private AppPrefs mPrefs;
    private CustomVideoView mVideoView;
    private Uri video;
    private FenmeVelImageLoader mImageLoader;
    private TextView mSkip;
    private LinearLayout mBack;
    private Toolbar mVideoToolBar;
    private AudioManager audio;
    /**
     * First video address from the asset, set once by prepareDummyData and loaded when the screen
     * opens.
     */
    private String vidAddress = null;
    /**
     * URL of the last row the user picked; null until a child is clicked, and used as the fallback
     * in the error listener.
     */
    private String mediaUrl;
    private ProgressBar mProgressBar;
    private TextView mTittle;

    private AnimatedExpandableListView mListView;
    private VideoLibAdapter mTableContentAdapter;
    private ArrayList<SectionArray> mSectionArrays;

    private CustomMediaController mediaController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is created before init, because init's SetContentinVideoView attaches it
        // to the video view, and the listeners show and hide it.
        mediaController = new CustomMediaController(VideoLibraryViewActivity.this);
        init();
        // This must follow init, which fills vidAddress; setMediaListner parses that value.
        setMediaListner();
        mVideoView.setOnClickListener(this);
        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        GoogleAyaltics.screenEventTracker(VideoLibraryViewActivity.this, "VIDEO_LIB_VISITS");
    }

    /**
     * Called in place of recreation only for configuration changes the activity handles itself; it
     * re-applies toolbar and title visibility for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setToolBarVisibility();
    }

    /**
     * Toggles between the two orientations and sets toolbar and title visibility directly for the
     * one requested, without waiting for a configuration callback; any other orientation value
     * changes nothing.
     */
    public void ChangeOrientation() {
        int orientaion = QCUtility.getScreenOrientation(VideoLibraryViewActivity.this);
        if (orientaion == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mVideoToolBar.setVisibility(View.VISIBLE);
            mTittle.setVisibility(View.VISIBLE);
        } else if (orientaion == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mVideoToolBar.setVisibility(View.GONE);
            mTittle.setVisibility(View.GONE);
        }
    }

    private void SetContentinVideoView() {
        try {

            // The controller is anchored to the video view before being attached; any exception in
            // this block is logged and swallowed, so the screen still opens.
            mediaController.setAnchorView(mVideoView);
            mVideoView.setMediaController(mediaController);
            mVideoView.requestFocus();
            mVideoView.pause();

        } catch (Exception e) {
            LogQ.d("ERROR", e.getMessage().toString());
            e.printStackTrace();
        }
    }

    public void setMediaListner() {

        // vidAddress is the first URL of the first non-empty section read by prepareDummyData, so
        // that video is loaded initially.
        video = Uri.parse(vidAddress);
        mVideoView.setVideoURI(video);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // When a video is ready, the spinner is hidden, the black background set during a
                // switch is cleared, the position moves to the 200 ms mark, and the controller is
                // shown.
                mProgressBar.setVisibility(View.GONE);
                mVideoView.setBackgroundColor(Color.TRANSPARENT);
                mVideoView.seekTo(200);
                mediaController.show(0);


            }
        });

        mVideoView.setOnCompletionListener(

                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mProgressBar.setVisibility(View.GONE);
                        // Portrait is requested again once playback ends, the orientation in which
                        // the toolbar and title are shown.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mProgressBar.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // On a playback error the view is pointed at mediaUrl, the last item the user
                // picked, unless none was picked or it is the address already loaded. Returning
                // true marks the error as handled, so the default error dialog is not shown.
                if (mediaUrl != null && !Uri.parse(mediaUrl).equals(video)) {
                    video = Uri.parse(mediaUrl);
                    mVideoView.setVideoURI(video);
                }
                if (mVideoView.isPlaying()) {
                    mVideoView.stopPlayback();
                    mediaController.show(0);
                }
                return true;
            }
        });

    }

    private void init() {

        setContentView(R.layout.a_video_view);
        mTittle = (TextView) findViewById(R.id.tv_screen_tag);
        mBack = (LinearLayout) findViewById(R.id.back_container_ll);
        mVideoView = (CustomVideoView) findViewById(R.id.video_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (AnimatedExpandableListView) findViewById(R.id.table_content_list);
        mVideoToolBar = (Toolbar) findViewById(R.id.e_video_toolbar);

        TextView mTextViewToolBar = (TextView) mVideoToolBar.findViewById(R.id.tool_bar_back_tv);
        mTextViewToolBar.setText(getString(R.string.home));
        mVideoToolBar.setContentInsetsAbsolute(0, 0);

        // The toolbar starts hidden; setToolBarVisibility near the end of init decides its visible
        // state.
        mVideoToolBar.setVisibility(View.GONE);
        // The returned list is kept in mSectionArrays and shared with the adapter, so group
        // positions from list clicks index into it.
        mSectionArrays = prepareDummyData();
        mTableContentAdapter = new VideoLibAdapter(this, mSectionArrays);
        // The first row of the first group starts marked selected; its URL becomes vidAddress when
        // that group has rows.
        mTableContentAdapter.setSelected(0, 0);
        mListView.setAdapter(mTableContentAdapter);

        mListView.expandGroupWithAnimation(0);
        mPrefs = AppPrefs.getAppPrefs(this);
        mVideoView.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSkip = ((TextView) mVideoToolBar.findViewById(R.id.video_skip));

        mSkip.setOnClickListener(this);
        mImageLoader = FenmeVelImageLoader.getInstance(this);
        setToolBarLogo(mVideoToolBar);
        QCUtility.ChangeColorScrollBar(mListView, mPrefs.getWLButtonColor(), this);

        SetContentinVideoView();

        // SkipStatus "1" shows the back control and hides Skip; any other value does the reverse;
        // without the extra, both keep their layout visibility.
        if (getIntent().hasExtra("SkipStatus")) {
            if (getIntent().getStringExtra("SkipStatus").equalsIgnoreCase("1")) {
                mSkip.setVisibility(View.GONE);
                mBack.setVisibility(View.VISIBLE);
            } else {
                mSkip.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);
            }
        }

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {

                // Before a collapsed group is expanded, the list is scrolled to y = 100.
                if (!expandableListView.isGroupExpanded(groupPosition)) {
                    mListView.scrollTo(0, 100);
                }

                if (mListView.isGroupExpanded(groupPosition)) {
                    mListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mListView.expandGroupWithAnimation(groupPosition);
                }

                // Returning true consumes the click, so the list's own expand or collapse does not
                // also run, leaving only the animated one.
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                TableContentBean tableContentBean;
                // The expandable list gives the child's own position within its group (the header
                // row is already taken off), so the played child is the selected one.
                if (childPosition > 0) {
                    tableContentBean = mTableContentAdapter.getChild(groupPosition, childPosition);
                } else {
                    tableContentBean = mTableContentAdapter.getChild(groupPosition, childPosition);
                }
                // Stored here so the error listener can fall back to the last picked address.
                mediaUrl = tableContentBean.getUrl();

                mTableContentAdapter.deSelectedAll();
                mTableContentAdapter.setSelected(groupPosition, childPosition);
                mTableContentAdapter.notifyDataSetChanged();

                mVideoView = (CustomVideoView) findViewById(R.id.video_view);
                video = Uri.parse(mediaUrl);
                // The old video is stopped and the view blacked out and invalidated, so the
                // previous frame is not left on screen while the new one loads; the prepared
                // listener restores the transparent background and hides the spinner.
                mVideoView.seekTo(0);
                mVideoView.stopPlayback();
                mVideoView.setBackgroundColor(Color.BLACK);
                mVideoView.invalidate();
                mediaController.hide();

                mProgressBar.setVisibility(View.VISIBLE);
                mVideoView.setVideoURI(video);

                // Each pick sends an analytics event tagged with the row's own tracker value.
                GoogleAyaltics.intractionEventTrackUtility(VideoLibraryViewActivity.this, "Video Library", tableContentBean.getGATracker(), "Video");
                return true;
            }
        });

        setToolBarVisibility();

        // Portrait is requested at the end of init, after the visibility for the current
        // orientation has been applied.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View header = getLayoutInflater().inflate(R.layout.e_video_header, null); //to don't make first item to be highlighted
        header.setEnabled(false);
        mListView.addHeaderView(header);

    }

    @Override
    protected void onStop() {
        // Whatever orientation playback used, portrait is requested again whenever the screen
        // stops, before the superclass call.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onStop();
    }

    /**
     * Compares the value from QCUtility against ActivityInfo constants: portrait shows the toolbar
     * and title, while landscape and any unmatched value hide them.
     */
    private void setToolBarVisibility() {
        int orientaion = QCUtility.getScreenOrientation(VideoLibraryViewActivity.this);
        if (orientaion == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mVideoToolBar.setVisibility(View.GONE);
            mTittle.setVisibility(View.GONE);
        } else if (orientaion == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mVideoToolBar.setVisibility(View.VISIBLE);
            mTittle.setVisibility(View.VISIBLE);
        } else {
            mVideoToolBar.setVisibility(View.GONE);
            mTittle.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the whole asset with one read into a buffer sized by available(), then decodes it as
     * UTF-8; returns null on any IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("VedioLibrary.json");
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
            mImageLoader.displayImage(AppPrefs.getAppPrefs(VideoLibraryViewActivity.this).getWLOrganisationLogoURL(), logoImage, R.mipmap.company_logo);
        }

    }

    /**
     * Parses the asset into a LibTutorial through Gson, takes the CHF sections for a CHF patient
     * and the HTN sections otherwise, and copies each section into a new SectionArray with fresh
     * TableContentBean rows holding title, URL and tracker. Sections with no rows are still added
     * as empty groups, and a null or empty section set yields an empty list.
     */
    private ArrayList<SectionArray> prepareDummyData() {
        ArrayList<SectionArray> mParentList = new ArrayList<>();
        mSectionArrays = new ArrayList<>();
        Gson obGson;
        obGson = new Gson();
        String js = loadJSONFromAsset();
        JSONObject obj = null;
        try {
            obj = new JSONObject(js);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            Log.e("My App", "Could not parse malformed JSON: \"" + js + "\"");
        }
        LibTutorial tutorial = obGson.fromJson(obj.toString(), LibTutorial.class);

        LogQ.d("Value", tutorial + "");
        ArrayList<SectionArray> videoBean = null;
        if (AppPrefs.getAppPrefs(VideoLibraryViewActivity.this).isCHFPatient()) {
            videoBean = tutorial.getTutorial().getCHF();
        } else {
            videoBean = tutorial.getTutorial().getHTN();
        }

        if (videoBean != null && videoBean.size() > 0) {
            for (int i = 0; i < videoBean.size(); i++) {

                SectionArray sectionArray = new SectionArray();
                ArrayList<TableContentBean> mTableContentBeanArrayList = new ArrayList<>();
                String sectionTittle = videoBean.get(i).getSectiontitle();

                sectionArray.setSectiontitle(sectionTittle);
                ArrayList<TableContentBean> sectionArrayList = videoBean.get(i).getSectionarr();

                // vidAddress comes from the first section that has rows and is never replaced,
                // because of the null check. For example, with sections of 0, 3 and 2 rows, the
                // first adds nothing and vidAddress takes row 0 of the second.
                if (sectionArrayList.size() > 0 && vidAddress == null) {
                    vidAddress = sectionArrayList.get(0).getUrl();
                }

                for (int j = 0; j < sectionArrayList.size(); j++) {

                    TableContentBean tableContentBean = new TableContentBean(sectionArrayList.get(j).getTittle(),
                            sectionArrayList.get(j).getUrl(), sectionArrayList.get(j).getGATracker());
                    mTableContentBeanArrayList.add(tableContentBean);
                }
                sectionArray.setSectionarr(mTableContentBeanArrayList);
                mParentList.add(sectionArray);

            }
        }

        return mParentList;
    }

    private void collapseAllView() {
        for (int i = 0; i <= mSectionArrays.size(); i++) {
            mListView.collapseGroupWithAnimation(i);
        }
    }


    @Override
    public void onClick(View v) {

        // Skip and back both just finish this screen.
        if (v.getId() == R.id.video_skip) {
            finish();
        } else if (v.getId() == R.id.back_container_ll) {
            finish();
        }
    }
}

/*
 * Shows the first doctor and first pharmacy from the user's care-team API response, and draws a
 * route on an embedded map from the device position to that pharmacy when the pharmacy has an
 * address. onCreate binds the views and then sends the care-team request. The callback parses the
 * JSON with Gson, keeps the model and fills the views. If the pharmacy address is visible, showMap
 * checks Play services, reads a GpsTracker position, draws a green start marker and geocodes the
 * pharmacy address into a red destination marker. With both markers present, DownloadTask fetches
 * directions JSON in the background and hands it to ParserTask, which adds a red polyline;
 * mGoogleMap and mMarkerPoints are shared by all of these steps.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.CareTeamModel;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.pojo.DirectionsJSONParser;
import com.fenmevel.regence.service.GpsTracker;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestCallback to receive the care-team result; the View.OnClickListener and
 * LocationListener methods declared here all have empty bodies.
 */
public class MapDialogActivity extends QCActivity implements RequestCallback, View.OnClickListener,
        LocationListener {
    public Toolbar mToolbar;
    private ImageView mPharmacyBack;
    private TextView mDrNameTv, mPharmacyNameTv;
    private TextView mDrAddress, mPharmacyAddress;
    private TextView mPharmacyPhonenoTv, mPharmactPhTv, mPhramacyNo;
    private TextView mdrPhImage, mPhramacyName;
    private TextView mDrPhonenoTv;
    private AppPrefs mAppPrefs;
    private CareTeamResponseModel careTeamResponseModel;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private FenmeVelImageLoader mImageLoader;
    private FragmentDissmissListener dismissListener;
    private ScrollView mScrollView;
    private RelativeLayout mInternetConnectionLayout, mPharmacyDetails;
    /**
     * Parsed response kept after the callback so that getAddress can read the first pharmacy entry
     * from it when geocoding.
     */
    private CareTeamResponseModel mCareTeamResponseModel;
    private LinearLayout mPharmacyConatiner, mDrPhContaner;

    private GoogleMap mGoogleMap;
    private SupportMapFragment supportMapFragment;
    private GpsTracker gpsTracker;
    /**
     * Points accepted by drawMarker, in insertion order: index 0 is the green start point and
     * index 1 the red destination, and only these two feed the directions request.
     */
    private ArrayList<LatLng> mMarkerPoints;
    /**
     * Last tracker coordinates; they stay 0 until getCurrentLoctionByTracker runs, and a 0 value
     * makes drawMarker skip the start point.
     */
    private double mLatitude = 0, mLongitude = 0;
    private TextView mLater;
    private LatLng mDestnationPoint;
    private View mViewDivider, mPharmacyProgrssBar;
    /**
     * Overlay above the map whose touch listener keeps the ScrollView from taking drag gestures
     * meant for the map.
     */
    private ImageView mTransParentView;
    /**
     * Shown while the care-team request runs and dismissed in onFinish.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_pharmacy_details);
        // init must run before the request, because the callback writes into the views that init
        // binds.
        init();
        pingcarePharmacyGiverApi();

    }

    /**
     * Starts the care-team request only when a network connection exists, passing this activity as
     * the callback. Without a connection it shows a toast, creates no progress dialog and leaves
     * the screen without data.
     */
    private void pingcarePharmacyGiverApi() {
        if (QCUtility.haveNetworkConnection(MapDialogActivity.this)) {
            mProgressDialog = QCUtility.customDialog(MapDialogActivity.this);
            QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(),
                    QCStore.getStore().getUserId(), this);
        } else {
            Utils.showToast(MapDialogActivity.this, getString(R.string.internet_connection_error));
        }
    }

    private void init() {


        mAppPrefs = AppPrefs.getAppPrefs(this);
        mDrNameTv = (TextView) findViewById(R.id.dr_profile_tv_name);
        mDrAddress = (TextView) findViewById(R.id.dr_profile_tv_adresss);
        mDrPhonenoTv = (TextView) findViewById(R.id.dr_profile_contactno);
        mdrPhImage = (TextView) findViewById(R.id.dr_ph_icon);
        mPhramacyNo = (TextView) findViewById(R.id.pharmacy_ph_icon);
        mDrPhContaner = (LinearLayout) findViewById(R.id.rl_contact_no);

        mPhramacyName = (TextView) findViewById(R.id.pharmacy_profile_tv_name);
        mViewDivider = findViewById(R.id.pharmacydivider);
        mPharmacyProgrssBar = findViewById(R.id.progressbar);
        mScrollView = (ScrollView) findViewById(R.id.caregiver_details_scrollbar);
        // Tints the scroll bar with the white-label button color stored in the preferences.
        QCUtility.ChangeColorScrollBar(mScrollView,mAppPrefs.getWLButtonColor(),this);
        mTransParentView = (ImageView) findViewById(R.id.transparent_image);
        mPharmacyDetails = (RelativeLayout) findViewById(R.id.map_layout);

        // Tapping the doctor phone icon dials the trimmed number currently shown in mDrPhonenoTv.
        mdrPhImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrPhonenoTv.getText().toString() != null)
                    callToDocotor(mDrPhonenoTv.getText().toString().trim());
            }
        });


        mToolbar = (Toolbar) findViewById(R.id.e_pharmacy_health_assessment_toolbar);
        mPharmacyBack = (ImageView) mToolbar.findViewById(R.id.tool_bar_back);
        mLater = (TextView) findViewById(R.id.h_ass_pharmacy_later);
        WhiteLabelUtility.changeButtonTheame(this, AppPrefs.getAppPrefs(this), mLater);
        mLater.setOnClickListener(this);
        mPharmacyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mPharmacyConatiner = (LinearLayout) findViewById(R.id.pharmacy_container);
        mPharmacyNameTv = (TextView) findViewById(R.id.pharmacy_getprofile_tv_name);
        mPharmacyAddress = (TextView) findViewById(R.id.pharmacy_getprofile_tv_adresss);
        mPharmacyPhonenoTv = (TextView) findViewById(R.id.pharmacy_contactus_settings_contactno);
        // Tapping the pharmacy phone icon dials the trimmed number currently shown in
        // mPharmacyPhonenoTv.
        mPhramacyNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPharmacyPhonenoTv.getText().toString() != null)
                    callToDocotor(mPharmacyPhonenoTv.getText().toString().trim());
            }
        });

        mImageLoader = FenmeVelImageLoader.getInstance(this);


        mDrPhContaner.setOnClickListener(this);
        // On down and move, the ScrollView is told not to intercept, so drags reach the map
        // underneath; returning false lets the event pass through to the map. On up, interception
        // is allowed again and the event is consumed.
        mTransParentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Other actions, such as cancel, are consumed without changing the
                    // interception flag.
                    default:
                        return true;
                }
            }
        });


    }

    /**
     * Fills the doctor and pharmacy sections from entry 0 of each list, hides the progress bar and
     * shows the later button. The map and route work start only when the pharmacy address ends up
     * visible.
     */
    private void setCareTeamData(CareTeamResponseModel careTeamResponseModel) {
        mLater.setVisibility(View.VISIBLE);
        mPharmacyProgrssBar.setVisibility(View.GONE);

        if (careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0) {
            // The name is built as "Dr. " plus the first name, a space and the last name, skipping
            // null parts. For example, first "Ann" and last "Lee" give "Dr. Ann Lee"; with both
            // null it stays "Dr. ".
            String resultname = "Dr. ";
            if (careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0) {
                if (careTeamResponseModel.getDoctors().get(0).getFirst_name() != null) {
                    String firstName = careTeamResponseModel.getDoctors().get(0).getFirst_name() + " ";
                    resultname = resultname + firstName;
                }
                if (careTeamResponseModel.getDoctors().get(0).getLast_name() != null) {
                    String lastName = careTeamResponseModel.getDoctors().get(0).getLast_name();
                    resultname = resultname + lastName;
                }
            }
            mDrNameTv.setText(resultname);
            // The phone icon appears only for a non-null, non-empty number; otherwise it is hidden
            // and the number view keeps its previous text.
            if (careTeamResponseModel.getDoctors().get(0).getMobile_number() != null
                    && !careTeamResponseModel.getDoctors().get(0).getMobile_number().equals("")) {
                mdrPhImage.setVisibility(View.VISIBLE);
                mDrPhonenoTv.setText(careTeamResponseModel.getDoctors().get(0).getMobile_number());
            } else {
                mdrPhImage.setVisibility(View.GONE);
            }

            String address = careTeamResponseModel.getDoctors().get(0).getAddress();
            String city = careTeamResponseModel.getDoctors().get(0).getCity();
            String state = careTeamResponseModel.getDoctors().get(0).getState();

            // Concatenating with "" turns a null zip code into the text "null" before formatting.
            String zipcode = "" + careTeamResponseModel.getDoctors().get(0).getZip_code();
            address = Utils.getFormattedAddress(address, city, state, zipcode);

            // The formatted address is rendered with Html.fromHtml, so any tags in it are
            // interpreted rather than shown.
            mDrAddress.setText(Html.fromHtml(address));
        }


        if (careTeamResponseModel.getPharmacy() != null && careTeamResponseModel.getPharmacy().size() > 0) {
            mPharmacyConatiner.setVisibility(View.VISIBLE);
            // Each pass reads entry 0, so the views show the first pharmacy however long the list
            // is.
            for (int i = 0; i < careTeamResponseModel.getPharmacy().size(); i++) {
                String firstName = careTeamResponseModel.getPharmacy().get(0).getName();
                String resultname = "";
                // A missing name, an empty name or the literal text "null" leaves resultname
                // empty, which becomes "-". A real name gets a trailing space that the trim in the
                // check ignores.
                if (firstName != null && !firstName.equals("null") && firstName.length() > 0) {
                    resultname = firstName + " ";
                }

                if (resultname.trim().equals("")) {
                    resultname = "-";
                }
                mPharmacyNameTv.setText(resultname);

                String address = careTeamResponseModel.getPharmacy().get(0).getAddress();
                String city = careTeamResponseModel.getPharmacy().get(0).getCity();
                String state = careTeamResponseModel.getPharmacy().get(0).getState();

                String zipcode = "" + careTeamResponseModel.getPharmacy().get(0).getZip_code();
                address = Utils.getFormattedAddress(address, city, state, zipcode);
                // This visibility is tested after the loop to decide whether the map is shown.
                if (address != null && !address.isEmpty()) {
                    mPharmacyAddress.setVisibility(View.VISIBLE);
                } else {
                    mPharmacyAddress.setVisibility(View.GONE);
                }
                mPharmacyAddress.setText(Html.fromHtml(address));
                String phoneno = careTeamResponseModel.getPharmacy().get(0).getMobile_number();
                // Without a phone number, the icon, divider and label are set INVISIBLE rather
                // than GONE, so they keep their space in the layout.
                if (phoneno != null && !phoneno.equals("")) {
                    mPhramacyNo.setVisibility(View.VISIBLE);
                    mViewDivider.setVisibility(View.VISIBLE);
                    mPhramacyName.setVisibility(View.VISIBLE);
                    mPharmacyPhonenoTv.setText(careTeamResponseModel.getPharmacy().get(0).getMobile_number());
                } else {
                    mPhramacyNo.setVisibility(View.INVISIBLE);
                    mViewDivider.setVisibility(View.INVISIBLE);
                    mPhramacyName.setVisibility(View.INVISIBLE);
                }

            }
            // The map layout is shown first and hidden again if the address view is gone. showMap,
            // and with it GPS, geocoding and directions, runs only when the address is visible.
            mPharmacyDetails.setVisibility(View.VISIBLE);
            if (mPharmacyAddress.getVisibility() == View.VISIBLE) {
                mPharmacyDetails.setVisibility(View.VISIBLE);
                showMap();
            } else {
                mPharmacyDetails.setVisibility(View.GONE);
            }
        } else {
            // With no pharmacies, both the container and the map are hidden and no map work
            // starts.
            mPharmacyConatiner.setVisibility(View.GONE);
            mPharmacyDetails.setVisibility(View.GONE);
        }

    }

    /**
     * Dials through ACTION_CALL with a tel: URI, started for result with request code 305. The
     * image-upload status flag is set before the start and reset when no activity handles the
     * intent or the call permission is refused.
     */
    private void callToDocotor(String phno) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        AppPrefs.getAppPrefs(this).updateImageUploadStatus(true);
        callIntent.setData(Uri.parse("tel:" + phno));
        try {
            startActivityForResult(callIntent, 305);
        } catch (ActivityNotFoundException | SecurityException e) {
            AppPrefs.getAppPrefs(this).updateImageUploadStatus(false);
            LogQ.logException(e);
        }
    }

    /**
     * Runs after the care-team request and dismisses the progress dialog if it is still showing;
     * the null check covers the case where no request was started.
     */
    @Override
    public void onFinish(int mRequestCode) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The tracker exists only once showMap has reached getGPSTrackerLocation, so it is null
        // when the map was never shown.
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }
        super.onDestroy();
    }

    /**
     * Location updates are ignored here; the position is read once from GpsTracker instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * If Play services are unavailable, shows their error dialog with request code 10 and goes no
     * further; otherwise it continues to location lookup.
     */
    public void showMap() {
        int isEnabled = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (isEnabled != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isEnabled, MapDialogActivity.this, requestCode);
            dialog.show();
        } else {
            getGPSTrackerLocation();
        }
    }

    /**
     * Creates a new tracker on each call. When a location is available, the start marker has to be
     * drawn first, because that step creates mMarkerPoints and sets mGoogleMap, which the path
     * routine uses; otherwise the user is offered the location settings.
     */
    private void getGPSTrackerLocation() {
        gpsTracker = new GpsTracker(MapDialogActivity.this);

        if (gpsTracker.canGetLocation()) {
            getCurrentLoctionByTracker();
            getDestinationToSourcePath();
        } else {
            showSettingsAlert();
        }

    }

    /**
     * The positive button sets the image-upload flag and opens the location settings for result
     * code 306, and the negative button cancels. Touching outside the dialog does not dismiss it.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MapDialogActivity.this);
        alertDialog.setTitle("Enable location");
        alertDialog.setMessage("GPS is not enabled. Do you wish to go to location settings?");
        alertDialog.setPositiveButton("Settings",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mAppPrefs.updateImageUploadStatus(true);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 306);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = alertDialog.show();
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Looks up the map fragment by its layout id and caches it in supportMapFragment.
     */
    private SupportMapFragment getMapObject() {
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        return supportMapFragment;
    }

    /**
     * Creates a fresh marker list, gets the map, enables the my-location layer, centres the camera
     * on the tracker position at zoom 12 and draws the start marker.
     */
    private void getCurrentLoctionByTracker() {
        mMarkerPoints = new ArrayList<>();
        supportMapFragment = getMapObject();
        if (supportMapFragment != null)
            mGoogleMap = supportMapFragment.getMap();
        mGoogleMap.setMyLocationEnabled(true);
        mLatitude = gpsTracker.getLatitude();
        mLongitude = gpsTracker.getLongitude();

        LatLng point = new LatLng(mLatitude, mLongitude);

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(point));
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(12));

        drawMarker(point);
    }



    /**
     * Geocodes the text from getAddress, asking for up to 5 matches and using the first. The
     * destination marker is drawn only when the map exists. An IOException is logged and leaves no
     * destination, so no route is requested.
     */
    public void getLatLongfromAddress() {
        Geocoder geoCoder = new Geocoder(this);
        double latitude = 0, longitude = 0;
        try {
            List<Address> matches = geoCoder.getFromLocationName(getAddress(), 5);
            if (matches.size() > 0) {
                latitude = matches.get(0).getLatitude();
                longitude = matches.get(0).getLongitude();
                if (mGoogleMap != null) {
                    mDestnationPoint = new LatLng(latitude, longitude);
                    drawMarker(mDestnationPoint);
                }
            }
        } catch (IOException ex) {
            LogQ.logException(ex);

        }
    }

    /**
     * Joins address, city, state and zip with ", ", skipping null or empty parts and, except for
     * zip, the text "null". For example, "A", null, "B", "C" gives "A, B, C".
     */
    public String getAddress(){
        String add="";
        String address = mCareTeamResponseModel.getPharmacy().get(0).getAddress();
        String city = mCareTeamResponseModel.getPharmacy().get(0).getCity();
        String state = mCareTeamResponseModel.getPharmacy().get(0).getState();
        String zipCode =mCareTeamResponseModel.getPharmacy().get(0).getZip_code();
        if(address != null && address.length() > 0 && !address.equals("null")){
            add=address;
        }
        if(city != null && city.length() > 0 && !city.equals("null")){
            if(add.length()>0){
                add=add+", ";
            }
            add=add+city;
        }
        if(state != null && state.length() > 0 && !state.equals("null")){
            if(add.length()>0){
                add=add+", ";
            }
            add=add+state;
        }
        if(zipCode != null && !zipCode.equals("")){
            if(add.length()>0){
                add=add+", ";
            }
            add=add+zipCode;
        }

        return add;
    }



    /**
     * Clears the markers and the map, redraws the start point, then geocodes the destination
     * synchronously on the calling thread. Only when both points passed drawMarker is the
     * directions download started.
     */
    public void getDestinationToSourcePath() {
        if (mMarkerPoints != null)
            mMarkerPoints.clear();
        if (mGoogleMap != null)
            mGoogleMap.clear();
        try {
            LatLng startPoint = new LatLng(mLatitude, mLongitude);
            drawMarker(startPoint);
            // Destination marker is resolved from the pharmacy address
            getLatLongfromAddress();

            // If the start point had a 0 coordinate, the destination is at index 0 and the size
            // stays 1, so no request is made.
            if (mMarkerPoints.size() > 1) {
                LatLng origin = mMarkerPoints.get(0);
                LatLng dest = mMarkerPoints.get(1);
                String url = getDirectionsUrl(origin, dest);
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.execute(url);
            }
        } catch (IndexOutOfBoundsException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Builds the directions query with origin and destination as latitude,longitude pairs,
     * sensor=false, and json as the output path segment.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor disabled
        String sensor = "sensor=false";
        // For example, origin (45.5, -122.6) and destination (45.52, -122.68) give
        // "origin=45.5,-122.6&destination=45.52,-122.68&sensor=false".
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service (its host the setting "regence.directions_url" when given)
        String url = System.getProperty("regence.directions_url", "https://maps.googleapis.com") + "/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Skips any point whose latitude or longitude is exactly 0, so such points are neither stored
     * nor drawn. The first accepted point gets a green icon, the second red, and any later one the
     * default icon. mMarkerPoints and mGoogleMap must already be set.
     */
    private void drawMarker(LatLng point) {
        double latitude = point.latitude;
        double longitude = point.longitude;
        if (latitude != 0 && longitude != 0) {
            mMarkerPoints.add(point);
            MarkerOptions options = new MarkerOptions();
            options.position(point);
            if (mMarkerPoints.size() == 1) {
                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            } else if (mMarkerPoints.size() == 2) {
                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            }
            mGoogleMap.addMarker(options);
        }
    }

    /**
     * Reads the whole response body line by line and joins the lines without separators. An
     * IOException or a malformed URL is swallowed and yields "". The finally block closes the
     * stream and disconnects; an IOException from close still reaches the caller.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (IOException | IllegalArgumentException e) {
            // Failed downloads yield an empty result
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {
        // Only a non-zero status code is parsed and shown; zero is ignored.
        if (statusCode != 0) {
            setCareTeamData(response);

        }
    }

    /**
     * The body is empty, so after a failure the progress bar stays visible and the views keep
     * their layout defaults.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {

    }

    /**
     * Parses the response into mCareTeamResponseModel, which getAddress reads later. A
     * JsonParseException is logged and leaves the views unfilled.
     */
    private void setCareTeamData(JSONObject response) {
        try {
            Gson obGson = new Gson();
            mCareTeamResponseModel = obGson.fromJson(response.toString(), CareTeamResponseModel.class);
            setCareTeamData(mCareTeamResponseModel);
        } catch (JsonParseException ex) {
            LogQ.logException(ex);
        }
    }

    /**
     * Downloads the directions JSON on a background thread, then starts ParserTask with the result
     * on the UI thread. A failed download passes "" along.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                // Only the first URL argument is used.
                data = downloadUrl(url[0]);
            } catch (IOException ex) {
                LogQ.logException(ex);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Turns the directions JSON into routes, each a list of maps holding "lat" and "lng" strings,
     * and draws the route as a red line.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        private static final int PATH_WIDTH = 15;



        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (JSONException ex) {
                LogQ.logException(ex);
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            if (result == null) {
                return;
            }
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            // Each route builds new PolylineOptions, and only the options from the last route
            // survive the loop and are added; with 2 routes only the second is drawn. With an
            // empty list lineOptions stays null when passed to addPolyline, and any exception from
            // that call is logged.
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                lineOptions.addAll(points);
                // PolylineOptions width is in screen pixels, so the line is 15 pixels wide.
                lineOptions.width(PATH_WIDTH);
                lineOptions.color(Color.RED);
            }
            try {
                mGoogleMap.addPolyline(lineOptions);
            } catch (Exception ex) {
                LogQ.logException(ex);
            }
        }
    }
}

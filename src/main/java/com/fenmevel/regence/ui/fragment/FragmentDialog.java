/*
 * Shows the user's first care-team doctor and pharmacy as one step of the health assessment, then
 * maps the route from the device's position to that pharmacy. onCreateView builds the views and
 * sends the care-team request; onSuccess parses the reply with Gson and fills the views through
 * setCareTeamData. When the pharmacy address is shown, showMap checks Play Services and location,
 * draws origin and pharmacy markers into the shared mMarkerPoints list and mGoogleMap, and starts
 * DownloadTask, which hands the directions JSON to ParserTask to draw a polyline. The Later button
 * sets the global assessment screen and forwards dismissal to the listener, so setDismissListener
 * must be called before Later is tapped.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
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
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import com.fenmevel.regence.ui.activity.HealthAssessmentActivity;
import com.fenmevel.regence.utility.Constants;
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
 * Receives the care-team reply as a RequestCallback, handles the Later click itself and relays
 * dismissal through FragmentDissmissListener; its LocationListener callbacks are left empty.
 */
public class FragmentDialog extends DialogFragment implements
		RequestCallback, OnClickListener ,LocationListener, FragmentDissmissListener{

	private ImageView mTransParentView;
	private TextView mdrPhImage,mPhramacyNo;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private FenmeVelImageLoader mImageLoader;
	private ProgressDialog mProgressDialog;
	private AppPrefs mAppPrefs;
	private CareTeamResponseModel careTeamResponseModel;
	private FragmentDissmissListener dismissListener;
	private RelativeLayout mInternetConnectionLayout;
	private TextView mLater,mPhramacyName,mPharmacyNameTv, mPharmacyAddress, mPharmacyPhonenoTv;
	private TextView mPharmactPhTv;
	private LinearLayout mPharmacyConatiner, mDrPhContaner;
	private ScrollView mScrollView;
	private View mViewDivider;
    public Toolbar mToolbar;
	private ImageView mPharmacyBack;
	/**
	 * Filled by the Gson parse in setCareTeamData(JSONObject); getAddress reads its first
	 * pharmacy, so it must be set before any map work runs.
	 */
	private CareTeamResponseModel mCareTeamResponseModel;
	private RelativeLayout mPharmacyDetails;
	private  SupportMapFragment supportMapFragment;
	private GoogleMap mGoogleMap;
	/**
	 * Holds the device position at index 0 and the geocoded pharmacy at index 1; a route is
	 * requested only when both are present.
	 */
	private ArrayList<LatLng> mMarkerPoints;
	/**
	 * Stays 0.0 until read from the tracker, and drawMarker skips any point with a zero
	 * coordinate, so an unknown position adds no marker.
	 */
	private double mLatitude = 0.0d;
	private double mLongitude = 0.0d;
	private GpsTracker gpsTracker;
	private LatLng mDestnationPoint;
	private View mPharmacyProgrssBar;
	private TextView mDrNameTv;
	private TextView mDrAddress;
	private TextView mDrPhonenoTv;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity's inflater puts the layout's map fragment in the activity's support
		// fragment manager, where getMapObject looks for it.
		View view = getActivity().getLayoutInflater()
				.inflate(R.layout.f_pharmacy_details, container, false);
		init(view);
		// With no network the request is skipped, so setCareTeamData never runs and the views keep
		// their layout state.
		pingcarePharmacyGiverApi();
		return view;
	}
	
	private void pingcarePharmacyGiverApi(){
        if (QCUtility.haveNetworkConnection(getActivity())) {
            // Shown before the request; onFinish dismisses it whatever the outcome.
            mProgressDialog = QCUtility.customDialog(getActivity());
            QuantifiedAPI.requestForCareTeam(QCStore.getStore()
                    .getAccessToken(),QCStore.getStore().getUserId(),
                    FragmentDialog.this);
        }

    }

	private void init(View view){

		mAppPrefs = AppPrefs.getAppPrefs(getActivity());
		mDrNameTv = (TextView) view.findViewById(R.id.dr_profile_tv_name);
		mDrAddress = (TextView) view.findViewById(R.id.dr_profile_tv_adresss);
		mDrPhonenoTv = (TextView) view.findViewById(R.id.dr_profile_contactno);
		mdrPhImage = (TextView) view.findViewById(R.id.dr_ph_icon);
		mPhramacyNo = (TextView) view.findViewById(R.id.pharmacy_ph_icon);
		mDrPhContaner = (LinearLayout) view.findViewById(R.id.rl_contact_no);
		mPhramacyName =(TextView)view.findViewById(R.id.pharmacy_profile_tv_name);
		mViewDivider = view.findViewById(R.id.pharmacydivider);
		mPharmacyProgrssBar = view.findViewById(R.id.progressbar);
		mScrollView = (ScrollView) view.findViewById(R.id.caregiver_details_scrollbar);
		// Tints the scroll bar with the white-label button colour from AppPrefs.
		QCUtility.ChangeColorScrollBar(mScrollView, mAppPrefs.getWLButtonColor(), getActivity());
		mTransParentView = (ImageView) view.findViewById(R.id.transparent_image);
		mPharmacyDetails = (RelativeLayout) view.findViewById(R.id.map_layout);
		mdrPhImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrPhonenoTv.getText().toString() != null) {
					// Dials whatever number text is currently shown, trimmed of spaces.
					callToDocotor(mDrPhonenoTv.getText().toString().trim());
				}
			}
		});
		mToolbar= (Toolbar)view.findViewById(R.id.e_pharmacy_health_assessment_toolbar);
		mPharmacyBack = (ImageView)mToolbar.findViewById(R.id.tool_bar_back);
		// Dims the back icon to 40% alpha while pressed and restores it on release; returning
		// false lets the click still reach its click listener.
		mPharmacyBack.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPharmacyBack.setAlpha(0.4f);
					break;
				case MotionEvent.ACTION_UP:
					mPharmacyBack.setAlpha(1.0f);
					break;
				default:
					break;
				}

				return false;
			}
		});
		mLater = (TextView) view.findViewById(R.id.h_ass_pharmacy_later);
		WhiteLabelUtility.changeButtonTheame(getActivity(),
				AppPrefs.getAppPrefs(getActivity()), mLater);
		mLater.setOnClickListener(this);
		mPharmacyBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mPharmacyConatiner = (LinearLayout) view
				.findViewById(R.id.pharmacy_container);
		mPharmacyNameTv = (TextView) view.findViewById(R.id.pharmacy_getprofile_tv_name);
		mPharmacyAddress = (TextView) view.findViewById(R.id.pharmacy_getprofile_tv_adresss);
		mPharmacyPhonenoTv = (TextView) view.findViewById(R.id.pharmacy_contactus_settings_contactno);
		mPhramacyNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPharmacyPhonenoTv.getText().toString() != null) {
					callToDocotor(mPharmacyPhonenoTv.getText().toString().trim());
				}
			}
		});
		mImageLoader = FenmeVelImageLoader.getInstance(getActivity());
		mDrPhContaner.setOnClickListener(this);
		// The transparent image lies over the map, so stopping the ScrollView from intercepting
		// during press and drag lets the map receive pans; returning false passes those events
		// through to the map.
		mTransParentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					mScrollView.requestDisallowInterceptTouchEvent(true);
					// Disable touch on transparent view
					return false;

				// Release hands scrolling back to the ScrollView and consumes the event; other
				// actions such as cancel are consumed without changing the intercept setting.
				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					mScrollView.requestDisallowInterceptTouchEvent(false);
					return true;

				case MotionEvent.ACTION_MOVE:
					mScrollView.requestDisallowInterceptTouchEvent(true);
					return false;

				default:
					return true;
				}
			}
		});
	}
	/**
	 * Fills the doctor section from the first doctor only and the pharmacy section from the first
	 * pharmacy, then decides whether the map appears.
	 */
	private void setCareTeamData(CareTeamResponseModel careTeamResponseModel){
		mLater.setVisibility(View.VISIBLE);
		mPharmacyProgrssBar.setVisibility(View.GONE);
		if (careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0) {
			// The prefix always stays; first "Ann" and last "Lee" give "Dr. Ann Lee", a null last
			// name gives "Dr. Ann ", and both null give "Dr. ".
			String resultname="Dr. ";
			if (careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0) {
		if(careTeamResponseModel.getDoctors().get(0).getFirst_name()!=null){
			String firstName = (careTeamResponseModel.getDoctors().get(0).getFirst_name())+" ";
			resultname = resultname +firstName;
		}if(careTeamResponseModel.getDoctors().get(0).getLast_name()!=null){
			String lastName = (careTeamResponseModel.getDoctors().get(0).getLast_name());
			resultname = resultname +lastName;
		}
		    }
			mDrNameTv.setText(resultname);
			// A null or empty mobile number for the first doctor hides the call icon but keeps any
			// earlier number text.
			if(careTeamResponseModel.getDoctors().get(0).getMobile_number() != null && !careTeamResponseModel.getDoctors().get(0).getMobile_number().equals("")){
				mdrPhImage.setVisibility(View.VISIBLE);
				mDrPhonenoTv.setText(careTeamResponseModel.getDoctors().get(0).getMobile_number());
			}else{
			mdrPhImage.setVisibility(View.GONE);
			}
			String address = careTeamResponseModel.getDoctors().get(0).getAddress();
			String city = careTeamResponseModel.getDoctors().get(0).getCity();
			String state = careTeamResponseModel.getDoctors().get(0).getState();
			// String concatenation turns a null zip code into the text "null" before the address
			// is formatted.
			String zipcode = "" + careTeamResponseModel.getDoctors().get(0).getZip_code();
			address = Utils.getFormattedAddress(address, city, state, zipcode);
			// Parsed as HTML, so any markup from getFormattedAddress is rendered in the view.
			mDrAddress.setText(Html.fromHtml(address));
		}

		if (careTeamResponseModel.getPharmacy() != null	&& careTeamResponseModel.getPharmacy().size() > 0) {
			mPharmacyConatiner.setVisibility(View.VISIBLE);

			// Every pass reads index 0, so the views end up showing the first pharmacy whatever
			// the list size.
			for (int i = 0; i < careTeamResponseModel.getPharmacy().size(); i++) {
				String firstName = careTeamResponseModel.getPharmacy().get(0).getName(); 
				String resultName ="";
				// The literal text "null" counts as missing: a name "CityRx" shows "CityRx ",
				// while a null, empty or "null" name shows "-".
				if(firstName!=null && !firstName.equals("null") && firstName.length()>0){
					resultName =firstName+" ";
				}
				if(resultName.trim().equals("")){
					resultName="-";
				}
				mPharmacyNameTv.setText(resultName);
				String address = careTeamResponseModel.getPharmacy().get(0).getAddress();
				String city = careTeamResponseModel.getPharmacy().get(0).getCity();
				String state = careTeamResponseModel.getPharmacy().get(0).getState();
				String zipcode = "" + careTeamResponseModel.getPharmacy().get(0).getZip_code();
				address = Utils.getFormattedAddress(address, city, state, zipcode);
				// This visibility later decides whether the map is shown.
				if(address != null && !address.isEmpty()){
					mPharmacyAddress.setVisibility(View.VISIBLE);
				}else{
					mPharmacyAddress.setVisibility(View.GONE);
				}
				mPharmacyAddress.setText(Html.fromHtml(address));
				String phoneno = careTeamResponseModel.getPharmacy().get(0).getMobile_number();
				if(phoneno != null && !phoneno.equals("")){
					mPhramacyNo.setVisibility(View.VISIBLE);
					mViewDivider.setVisibility(View.VISIBLE);
					mPhramacyName.setVisibility(View.VISIBLE);
					mPharmacyPhonenoTv.setText(careTeamResponseModel.getPharmacy().get(0).getMobile_number());
				}
				else{
					// INVISIBLE rather than GONE keeps the row's space in the layout when there is
					// no pharmacy number.
					mPhramacyNo.setVisibility(View.INVISIBLE);
					mViewDivider.setVisibility(View.INVISIBLE);
					mPhramacyName.setVisibility(View.INVISIBLE);
				}
			}
			mPharmacyDetails.setVisibility(View.VISIBLE);
			// The map needs an address to geocode, so it is loaded only when the address row is
			// visible; otherwise the map layout is hidden again.
			if(mPharmacyAddress.getVisibility() == View.VISIBLE){
				mPharmacyDetails.setVisibility(View.VISIBLE);
				showMap();
			}else{
				mPharmacyDetails.setVisibility(View.GONE);
			}
		} else {
			mPharmacyConatiner.setVisibility(View.GONE);
			mPharmacyDetails.setVisibility(View.GONE);
		}
	}

	/**
	 * ACTION_CALL dials straight away; the upload-status flag is set before leaving the app and
	 * reset if the dialer can't start, for example when SecurityException is thrown for lack of
	 * call permission. Request code 305 identifies the result.
	 */
	private void callToDocotor(String phno) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(true);
		callIntent.setData(Uri.parse("tel:" + phno));
		try {
			startActivityForResult(callIntent, 305);
		} catch (ActivityNotFoundException | SecurityException e) {
			AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
			LogQ.logException(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.h_ass_pharmacy_later) {
			onDismissFragment();
		}
	}

	/**
	 * Pharmacy details step of the health assessment: Later goes on to the medication questions.
	 */
	@Override
	public void onDismissFragment() {
		// The global screen is set before the listener runs, so the listener sees the medication
		// step as current.
		Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_MEDICATION_RESPONSE;
		dismissListener.onDismissFragment();
	}

	@Override
	public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
		dismissListener = fragmentDissmissListener;
	}

	@Override
	public void onDestroy() {
		// The tracker exists only if showMap reached getGPSTrackerLocation.
		if (gpsTracker != null) {
			gpsTracker.stopUsingGPS();
		}
		super.onDestroy();
	}

	/**
	 * Location is read once from GpsTracker in getCurrentLoctionByTracker, not from these
	 * callbacks.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	public void showMap() {
		// Without usable Play Services an error dialog with request code 10 is shown and no map
		// work is done.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getActivity());
		if (resultCode == ConnectionResult.SUCCESS) {
			getGPSTrackerLocation();
		} else {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), requestCode);
			dialog.show();
		}
	}
	
	private void getGPSTrackerLocation() {
		gpsTracker = new GpsTracker(getActivity());
		if (gpsTracker.canGetLocation()) {
			// The current position must be taken first: it creates mMarkerPoints and fetches
			// mGoogleMap, both used by the route step.
			getCurrentLoctionByTracker();
			getDestinationToSourcePath();
		} else {
			showSettingsAlert();
		}
	}
	
	/**
	 * The Settings button sets the upload-status flag and opens system location settings with
	 * request code 306; Cancel just closes the alert, which can't be dismissed by touching outside
	 * it.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle("Enable location");
		alertDialog.setMessage("GPS is not enabled. Do you wish to go to location settings?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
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
		alertDialog.show().setCanceledOnTouchOutside(false);
	}
	
	private SupportMapFragment getMapObject() {
		// The host must be HealthAssessmentActivity, since the map fragment is looked up in its
		// support fragment manager.
		supportMapFragment = (SupportMapFragment) ((HealthAssessmentActivity) getActivity()).getSupportFragmentManager()
				.findFragmentById(R.id.map);
		return supportMapFragment;
	}
	
	private void getCurrentLoctionByTracker()
	{
			// A new list each time, so markers from an earlier load are not reused.
			mMarkerPoints = new ArrayList<LatLng>();
			supportMapFragment = getMapObject();
			if (supportMapFragment != null)
			{
				mGoogleMap = supportMapFragment.getMap();
			}
			mGoogleMap.setMyLocationEnabled(true);
			// Getting latitude of the current location
			mLatitude = gpsTracker.getLatitude();
			// Getting longitude of the current location
			mLongitude = gpsTracker.getLongitude();
			// Creating a LatLng object for the current location
			LatLng latLng = new LatLng(mLatitude, mLongitude);
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			// Centres on the device position, then animates to zoom level 12.
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
			// getDestinationToSourcePath runs right after, clears this list and the map, and draws
			// the origin again.
			drawMarker(latLng);
	}
	
	public void getLatLongfromAddress() {
		Geocoder mCoder;
		double lat, log;
		mCoder = new Geocoder(getActivity());
		try {
			// Asks for up to five matches for the pharmacy address and uses only the first; no
			// match or an IOException leaves just the origin marker, so no route is requested.
			List<Address> add = mCoder.getFromLocationName(getAddress(), 5);
			if (add.size() > 0) {
				lat = add.get(0).getLatitude();
				log = add.get(0).getLongitude();
				if (mGoogleMap != null) {
					mDestnationPoint = new LatLng(lat, log);
					drawMarker(mDestnationPoint);
				}
			}

		} catch (IOException e) {
			LogQ.logException(e);
		}

	}
	/**
	 * Joins the non-empty parts of the first pharmacy's address with ", "; for example address "12
	 * Main St", a null city, state "OR" and zip "97201" give "12 Main St, OR, 97201".
	 */
	public String getAddress() {
		String add = "";
		String address = mCareTeamResponseModel.getPharmacy().get(0).getAddress();
		String city = mCareTeamResponseModel.getPharmacy().get(0).getCity();
		String state = mCareTeamResponseModel.getPharmacy().get(0).getState();
		String zipCode = mCareTeamResponseModel.getPharmacy().get(0).getZip_code();
		if (address != null && address.length() > 0 && !address.equals("null")) {
			add = address;
		}
		if (city != null && city.length() > 0 && !city.equals("null")) {
			if (add.length() > 0) {
				add = add + ", ";
			}
			add = add + city;
		}
		if (state != null && state.length() > 0 && !state.equals("null")) {
			if (add.length() > 0) {
				add = add + ", ";
			}
			add = add + state;
		}
		// Unlike the other parts, a zip code of "null" text is not filtered out here.
		if (zipCode != null && !zipCode.equals("")) {
			if (add.length() > 0) {
				add = add + ", ";
			}
			add = add + zipCode;
		}
		return add;
	}
	
	/**
	 * Rebuilds the markers from scratch: origin first, so it gets index 0 and the green icon, then
	 * the geocoded pharmacy at index 1.
	 */
	public void getDestinationToSourcePath() {
		if (mMarkerPoints != null) {
			mMarkerPoints.clear();
		}
		if (mGoogleMap != null) {
			mGoogleMap.clear();
		}
		try {
			// Mark the current location and the pharmacy, then fetch the route between them
			LatLng latLng = new LatLng(mLatitude, mLongitude);
			drawMarker(latLng);
			getLatLongfromAddress();
			// Both markers are needed; a zero origin or a failed geocode leaves fewer than two
			// points, so no request is made.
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
	 * Origin (45.5, -122.6) and destination (45.52, -122.68) give
	 * "<base>/maps/api/directions/json?origin=45.5,-122.6&destination=45.52,-122.68&sensor=false".
	 */
	private String getDirectionsUrl(LatLng origin, LatLng dest) {
		String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
		String sensor = "sensor=false";
		String parameters = str_origin + "&" + str_dest + "&" + sensor;
		String output = "json";
		// The base host can be overridden with the regence.directions_url system property; the
		// default is the Google Maps API host.
		String url = System.getProperty("regence.directions_url", "https://maps.googleapis.com") + "/maps/api/directions/" + output + "?" + parameters;
		return url;
	}
	
	@SuppressWarnings("deprecation")
	private void drawMarker(LatLng point) {
		// Creating an instance of MarkerOptions
		double latitude = point.latitude;
		double longtude = point.longitude;
		// A point with either coordinate exactly 0.0 is not recorded or drawn, which filters out
		// the unset default position.
		if (latitude != 0.0 && longtude != 0.0) {
			mMarkerPoints.add(point);
			MarkerOptions options = new MarkerOptions();
			options.position(point);
			// Colour follows list position: the first point is green, the second red, and any
			// later one keeps the default icon.
			if (mMarkerPoints.size() == 1) {
				options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
			} else if (mMarkerPoints.size() == 2) {
				options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			}
			mGoogleMap.addMarker(options);// Add new marker to the Google Map Android API V2
		}
	}
	
	/**
	 * Fetches the directions text off the UI thread, then starts ParserTask from onPostExecute on
	 * the UI thread.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... url) {
			String data = "";
			try {
				data = downloadUrl(url[0]);
			} catch (IOException e) {
				LogQ.logException(e);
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
	 * Lines are joined without newline separators, which JSON parsing doesn't need; any
	 * IOException or bad URL returns "".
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
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			// An empty reply later fails in ParserTask's JSONObject constructor, which logs the
			// JSONException and returns null, so nothing is drawn.
			br.close();
		} catch (IOException | IllegalArgumentException e) {
			// A failed download leaves data empty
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
	
	/**
	 * Turns the directions JSON into routes, each a list of points stored as "lat" and "lng"
	 * strings, and draws one of them on the map.
	 */
	private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
		private final static int PATH_WIDTH = 15;
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;

			try {
				jObject = new JSONObject(jsonData[0]);
				DirectionsJSONParser parser = new DirectionsJSONParser();
				// Starts parsing data
				routes = parser.parse(jObject);
			} catch (JSONException e) {
				LogQ.logException(e);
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

			// lineOptions is rebuilt for every route, so only the last route is drawn.
			for (int i = 0; i < result.size(); i++) {
				points = new ArrayList<LatLng>();
				lineOptions = new PolylineOptions();
				List<HashMap<String, String>> path = result.get(i);
				// Fetching all the points in i-th route
				for (int j = 0; j < path.size(); j++) {
					HashMap<String, String> point = path.get(j);
					double lat = Double.parseDouble(point.get("lat"));
					double lng = Double.parseDouble(point.get("lng"));
					LatLng position = new LatLng(lat, lng);
					points.add(position);
				}
				lineOptions.addAll(points);
				lineOptions.width(PATH_WIDTH);
				lineOptions.color(Color.RED);
			}
			// Also catches the case of an empty route list, where lineOptions stays null.
			try {
			mGoogleMap.addPolyline(lineOptions);
			} catch (Exception e) {
				LogQ.logException(e);
			}
		}
	}
	
	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {
        // A status code of 0 is ignored; onFailure does nothing, so in either case the views keep
        // their layout state.
        if (statusCode != 0) {
            setCareTeamData(response);
		}
        
	}

	@Override
	public void onFailure(int mRequestCode, int statusCode,
			JSONObject response, Throwable throwable) {

	}

	@Override
	public void onFinish(int mRequestCode) {
		// Runs after success or failure, so the progress dialog from pingcarePharmacyGiverApi
		// closes either way.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
    private void setCareTeamData(JSONObject response) {
        try {
            Gson obGson = new Gson();
            // Keeps the parsed model in a field because getAddress reads it later for geocoding; a
            // JsonParseException is logged and leaves the views unfilled.
            mCareTeamResponseModel = obGson.fromJson(response.toString(),
                    CareTeamResponseModel.class);
            setCareTeamData(mCareTeamResponseModel);
        } catch (JsonParseException e) {
            LogQ.logException(e);
        }
    }
}

/*
 * Shows the clinics of the doctor selected in the shared doctor wizard manager, one clinic at a
 * time: name, address, opening hours grouped by day, and a map pin. The constructor taking a
 * Bundle inflates the layout and starts the MapView. loadWithFirstClinic must then be called to
 * read the doctor, hide buttons for missing clinics and load clinic 0. The three clinic buttons go
 * through onClick to loadClinicAtIndex, which rebuilds the texts and the map. The show-hours and
 * enlarge buttons flip their selected state to expand or collapse the hours and the map. The
 * navigate button logs an analytics event before handing the clinic to the manager.
 */
package pelvania.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import pelvania.activities.PelvaNiaApplication;
import pelvania.doctors.Clinic;
import pelvania.doctors.Doctor;
import pelvania.doctors.OpenHours;
import pelvania.model.DoctorWizardManager;
import pelvania.model.PelvaNiaModel;

public class ClinicView extends ScrollView implements View.OnClickListener{
	private Context mContext;
	private ScrollView mScrollView;
	private MapView mMapView;
	private ImageView mShowHoursArrowImageView, mShowHoursClockImage;
	/**
	 * Height in pixels the map takes when enlarged; it is set from outside and stays 0 until then,
	 * which would give a zero-height map.
	 */
	public int mContainerHeight;
	private Button mFirstClinicButton, mSecondClinicButton, mThirdClinicButton, mShowHoursButton,
	 	 	 	   mEnlrageButton;
	private TextView mClinicNameTextView, mClinicAddressTextView, mShowHoursTextView, mClinicDaysTextView,
					 mClinicHoursTextView, mClinicNoMapTextView;
	private ImageButton mNavigateButton;
	/**
	 * Bundle passed to MapView.onCreate during initView.
	 */
	private Bundle mSavedInstance;
	private Doctor mDoctor;
	/**
	 * Clinic loaded last; it stays null until loadClinicAtIndex runs, which the navigate handler
	 * checks.
	 */
	private Clinic mClinic;
	private DoctorWizardManager mDoctorWizardManager;
	private GoogleMap mGoogleMap;
	private RelativeLayout mDevider;
	
    /**
     * Only the Bundle constructor calls initView; views made with the other two have no inflated
     * content, and all their view fields stay null.
     */
    public ClinicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ClinicView(Context context){
        super(context);
    }
    public ClinicView(Context context, Bundle sv){
        super(context);
        this.mSavedInstance = sv;
        this.mContext = context;
        initView();
    }
    
    /**
     * Requires initView to have run and the manager to hold a selected doctor with at least one
     * clinic. Buttons for absent clinics are made INVISIBLE, so they keep their space; with two
     * clinics only the third is hidden.
     */
    public void loadWithFirstClinic() {
    	mDoctorWizardManager = PelvaNiaModel.getInstance().mDoctorWizardManager ;
    	mDoctor = mDoctorWizardManager.mSelectedDoctor;
    	if(mDoctor.mClinics.size() < 3)
    		mThirdClinicButton.setVisibility(View.INVISIBLE);
    	if(mDoctor.mClinics.size() < 2)
    		mSecondClinicButton.setVisibility(View.INVISIBLE);
    	
    	if(mDoctor.mClinics.size() == 1)
    		mFirstClinicButton.setText(mContext.getString(R.string.clinic_view_only_one_clinic));
    	else
    		mFirstClinicButton.setText(mContext.getString(R.string.clinic_view_first_clinic));
    	
    	// Reuses the click handler, so the first button is marked selected and clinic 0 is loaded
    	// the same way as a tap.
    	onClick(mFirstClinicButton);
    }
    
    /**
     * Index must be below the doctor's clinic count; the buttons hidden in loadWithFirstClinic
     * cannot be tapped, so higher indexes are not requested.
     */
    private void loadClinicAtIndex(int index) {
    	mClinic = mDoctor.mClinics.get(index);
    	mClinicNameTextView.setText(mClinic.mName);
    	mClinicAddressTextView.setText(mClinic.mAddress);
    	
    	int hoursVisibility = View.GONE;
    	// The map and no-map text are anchored below the divider by default, and below the days
    	// text when hours exist.
    	int mapAnchorId = mDevider.getId();
    	if(mClinic.mOpenHours.size() > 0) {
	    	// Groups opening periods by day: each OpenHours row adds its range to the list under
	    	// its day, so two rows for one day become one line.
	    	HashMap<String, ArrayList<String>> hoursMap = new HashMap<String, ArrayList<String>>();
	    	int x = 0;
	    	for(x = 0; x < mClinic.mOpenHours.size(); x++) {
	    		OpenHours op = mClinic.mOpenHours.get(x);
	    		if(hoursMap.containsKey(op.mDay)) {
	    			// Each period is written as mFrom, then a dash, then mTo.
	    			hoursMap.get(op.mDay).add(op.mFrom+"-"+op.mTo);
	    		} else {
	    			ArrayList<String> periods = new ArrayList<String>();
	    			periods.add(op.mFrom+"-"+op.mTo);
	    			hoursMap.put(op.mDay, periods);
	    		}
	    	}
	    	
	    	String days = "";
	    	String hours = "";
	    	// Days come out in HashMap key order, not in mOpenHours order. For Sun 8-12, Sun 16-19
	    	// and Mon 9-13, days is Sun and Mon on two lines, and hours is 8-12, 16-19 then 9-13,
	    	// if Sun iterates first.
	    	ArrayList<String> daysList = new ArrayList<String>(hoursMap.keySet());
	    	for(x = 0; x < daysList.size(); x++) {
	    		String dayString = daysList.get(x);
	    		if(x == 0) {
	    			days = dayString;
	    		} else {
		    		days += "\n" + dayString;
		    		// Each day after the first starts a new line in both strings, so row n of
		    		// hours belongs to row n of days.
		    		hours += "\n";
	    		}
	    		ArrayList<String> hoursList = hoursMap.get(dayString);
	    		for(int y = 0; y < hoursList.size(); y++) {
	    			String hoursString = hoursList.get(y);
	    			if(y == 0) {
	    				hours += hoursString;
	    			} else {
		    			hours += ", " + hoursString;
	    			}
	    		}
	    	}
	    	
	    	mClinicDaysTextView.setText(days);
	    	mClinicHoursTextView.setText(hours); 
	    	// Only the show-hours controls are revealed here; the days and hours texts follow the
	    	// show-hours toggle in onClick.
	    	hoursVisibility = View.VISIBLE;
	    	mapAnchorId = mClinicDaysTextView.getId();
    	}
    	// With no hours the hours controls are removed and the map and no-map text are placed
    	// right below the divider instead. This runs on each load, since a clinic shown before
    	// may have left the other state.
    	mShowHoursArrowImageView.setVisibility(hoursVisibility);
    	mShowHoursButton.setVisibility(hoursVisibility);
    	mShowHoursTextView.setVisibility(hoursVisibility);
    	mShowHoursClockImage.setVisibility(hoursVisibility);
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mClinicNoMapTextView.getLayoutParams () ;
    	// addRule replaces any earlier BELOW rule on these params, so the anchor from a previous
    	// clinic does not linger.
    	params.addRule (RelativeLayout.BELOW, mapAnchorId) ;
    	mClinicNoMapTextView.setLayoutParams(params);
    	
    	RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mMapView.getLayoutParams () ;
    	params1.addRule (RelativeLayout.BELOW, mapAnchorId) ;
    	mMapView.setLayoutParams(params1);
    	// A coordinate of exactly 0 on either axis counts as no location, so the map is hidden and
    	// the no-map text is shown.
    	if(mClinic.mLatitude != 0 && mClinic.mLongitude != 0) {
    		// A clinic without a location shown before hid the map.
    		mEnlrageButton.setVisibility(View.VISIBLE);
    		mMapView.setVisibility(View.VISIBLE);
    		mClinicNoMapTextView.setVisibility(View.GONE);
    	    // getMap can return null; in that case the map stays visible but no pin or camera move
    	    // is applied.
    	    mGoogleMap = mMapView.getMap();
    	    if(mGoogleMap != null) {
    	    	mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
    	    	
    		    double latitude = mClinic.mLatitude;
    		    double longitude = mClinic.mLongitude;

    		    MarkerOptions marker = new MarkerOptions().position(
    		            new LatLng(latitude, longitude));
    		    BitmapDescriptor d = BitmapDescriptorFactory.fromResource(R.drawable.doctor_wizard_info_pinmark);
    		    marker.icon(d);

    		    // The map shows only the pin of the clinic loaded last.
    		    mGoogleMap.clear();
    		    mGoogleMap.addMarker(marker);
    		    CameraPosition cameraPosition = new CameraPosition.Builder()
    	        .target(new LatLng(latitude, longitude))      // Sets the center of the map to the clinic
    	        .zoom(15)                   // Sets the zoom
    	        .build();                   // Creates a CameraPosition from the builder
    			// animateCamera moves to the clinic at zoom 15 with an animation instead of
    			// jumping.
    			mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    	    }
    	} else {
    		mEnlrageButton.setVisibility(View.GONE);
    		mMapView.setVisibility(View.GONE);
    		mClinicNoMapTextView.setVisibility(View.VISIBLE);
    	}
    }
    private void initView() {
    	// The layout is inflated as a ScrollView and added as the only child of this ScrollView;
    	// the lookups below go through it.
    	mScrollView = (ScrollView)inflate(getContext(), R.layout.clinic_view_layout, null);
    	addView(mScrollView);
    	
    	mMapView = (MapView) mScrollView.findViewById(R.id.clinic_view_mapview);
    	// MapView needs its lifecycle calls forwarded; onCreate and onResume both run here at
    	// once. MapsInitializer runs before BitmapDescriptorFactory is used in loadClinicAtIndex.
    	mMapView.onCreate(mSavedInstance);
	    mMapView.onResume();
	    MapsInitializer.initialize(mContext);
	    mShowHoursArrowImageView = (ImageView)mScrollView.findViewById(R.id.clinic_view_show_hours_arrow_image);
	    mEnlrageButton = (Button)mScrollView.findViewById(R.id.clinic_view_enlargeButton);
	    mEnlrageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When enlarge becomes selected, any open hours are collapsed first, and the map
				// fills mContainerHeight with new params that have no BELOW rule and no margins.
				mEnlrageButton.setSelected(!mEnlrageButton.isSelected());
				if(mEnlrageButton.isSelected()) {
					if(mShowHoursButton.isSelected()) {
						mShowHoursButton.setSelected(false);
						mShowHoursTextView.setText(R.string.clinic_view_show_clinic_hours);
						mShowHoursArrowImageView.setImageResource(R.drawable.doctor_wizard_info_arrow);
						mClinicDaysTextView.setVisibility(View.GONE);
						mClinicHoursTextView.setVisibility(View.GONE);
					}
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mContainerHeight);
					mMapView.setLayoutParams(params);
				} else {
					// Back to normal size: 140 dp high with 5 dp margins, rounded to pixels; at
					// density 2 that is (int)(280.5) = 280 px and (int)(10.5) = 10 px.
					final float scale = mContext.getResources().getDisplayMetrics().density;
					int pixels = (int) (140 * scale + 0.5f);
					int margin = (int) (5 * scale + 0.5f);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pixels);
					params.setMargins(margin, margin, margin, margin);
					// Needs a loaded clinic; the anchor follows the same rule as
					// loadClinicAtIndex.
					if(mClinic.mOpenHours.size() > 0)
						params.addRule(RelativeLayout.BELOW, mClinicDaysTextView.getId ());
					else
						params.addRule(RelativeLayout.BELOW, mDevider.getId ());
					mMapView.setLayoutParams(params);
				}
			}
		});
	    mClinicNoMapTextView = (TextView)mScrollView.findViewById(R.id.clinic_view_no_map_textview);
	    // Found through this view rather than mScrollView; the search still reaches it because
	    // mScrollView was added as a child above.
	    mDevider = (RelativeLayout)findViewById(R.id.clinic_view_devider);
	    
	    mClinicNameTextView = (TextView)mScrollView.findViewById(R.id.clinic_view_clinic_name_text_view);
	    mClinicAddressTextView = (TextView)mScrollView.findViewById(R.id.clinic_view_clinic_address_text_view);
	    mShowHoursTextView = (TextView)mScrollView.findViewById(R.id.clinic_view_show_clinic_time_text_view);
	    mClinicDaysTextView = (TextView)mScrollView.findViewById(R.id.clinic_view_clinic_days_text_view);
	    mClinicHoursTextView = (TextView)mScrollView.findViewById(R.id.clinic_view_clinic_hours_text_view);
	    
	    mFirstClinicButton = (Button)mScrollView.findViewById(R.id.clinic_view_clinic_1_button);
	    mFirstClinicButton.setOnClickListener(this);
	    mSecondClinicButton = (Button)mScrollView.findViewById(R.id.clinic_view_clinic_2_button);
	    mSecondClinicButton.setOnClickListener(this);
	    mThirdClinicButton = (Button) mScrollView.findViewById(R.id.clinic_view_clinic_3_button);
	    mThirdClinicButton.setOnClickListener(this);
	    mShowHoursButton = (Button) mScrollView.findViewById(R.id.clinic_view_show_clinic_hours_button);
	    mShowHoursButton.setOnClickListener(this);
	    
	    mNavigateButton = (ImageButton)mScrollView.findViewById(R.id.clinic_view_navigate_button);
	    mNavigateButton.setOnClickListener(this);
	    
	    mShowHoursClockImage = (ImageView)mScrollView.findViewById(R.id.clinic_view_clock_image);
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.clinic_view_clinic_1_button:
				// Exactly one clinic button is selected at a time before the matching index is
				// loaded.
				mFirstClinicButton.setSelected(true);
				mSecondClinicButton.setSelected(false);
				mThirdClinicButton.setSelected(false);
				loadClinicAtIndex(0);
				break;
			case R.id.clinic_view_clinic_2_button:
				mFirstClinicButton.setSelected(false);
				mSecondClinicButton.setSelected(true);
				mThirdClinicButton.setSelected(false);
				loadClinicAtIndex(1);
				break;
			case R.id.clinic_view_clinic_3_button:
				mFirstClinicButton.setSelected(false);
				mSecondClinicButton.setSelected(false);
				mThirdClinicButton.setSelected(true);
				loadClinicAtIndex(2);
				break;
			case R.id.clinic_view_show_clinic_hours_button:
				// Show-hours switches between collapsed and expanded, changing the label, the
				// arrow image and the visibility of the days and hours texts together.
				if(mShowHoursButton.isSelected()) {
					mShowHoursButton.setSelected(false);
					mShowHoursTextView.setText(R.string.clinic_view_show_clinic_hours);
					mShowHoursArrowImageView.setImageResource(R.drawable.doctor_wizard_info_arrow);
					mClinicDaysTextView.setVisibility(View.GONE);
					mClinicHoursTextView.setVisibility(View.GONE);
				} else {
					mShowHoursButton.setSelected(true);
					mShowHoursTextView.setText(R.string.clinic_view_hide_clinic_hours);
					mShowHoursArrowImageView.setImageResource(R.drawable.doctor_wizard_info_arrow_close);
					mClinicDaysTextView.setVisibility(View.VISIBLE);
					mClinicHoursTextView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.clinic_view_navigate_button:{
				// mContext must be an Activity whose Application is PelvaNiaApplication.
				Tracker t = ( (PelvaNiaApplication) ( (Activity) mContext).getApplication()).getTracker();
		        // An analytics event is sent on every tap, before checking whether navigation is
		        // possible.
		        t.send(new HitBuilders.EventBuilder().setCategory("Map").setAction("Navigate").setLabel(mDoctor.objectId + " - " + mDoctor.mName).build()); 
		        // Navigation needs a loaded clinic and Google Maps installed; otherwise a short
		        // toast is shown.
		        if(mClinic != null && mDoctorWizardManager.isGoogleMapsInstalled())
		        	mDoctorWizardManager.navigateToClinic(mClinic);
		        else
		    		Toast.makeText(mContext, mContext.getString(R.string.no_navigation_application), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}

/*
 * Shows the profile of the doctor already selected in the shared DoctorWizardManager. Fields known
 * up front are filled at once, then a local broadcast receiver is registered and getDoctor() is
 * called to fetch the rest. Broadcasts whose "state" is "start", "done" or "failed" drive a loader
 * overlay. "done" fills the phone number, opens the clinics tab and, for the Basic plan, shows a
 * banner ad. "failed" offers retry or cancel. The bottom buttons swap a single child view in the
 * container between clinics, education and insurance, and the receiver is unregistered on done,
 * failure, back and destroy.
 */
package pelvania.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pelvania.activities.PelvaNiaApplication;
import pelvania.doctors.Doctor;
import pelvania.model.DoctorWizardManager;
import pelvania.model.PelvaNiaModel;
import pelvania.views.ClinicView;
import pelvania.views.EducationView;
import pelvania.views.InsuranceView;

public class DoctorFragment extends Fragment implements View.OnClickListener
{
    private DoctorWizardManager     mDoctorWizardManager;
    private Doctor                  mSelectedDoctor;
    private RelativeLayout          mLoaderLayout;
    private ImageView               mProfileImageView;
    private PublisherAdView         mBottomAdView;
    private Button                  mCloseGoogleAdButton;
    private TextView                mNameTextView;
    private TextView                mSpecialtyTextView;
    private TextView                mSubSpecialtyTextView;
    private TextView                mLocationTextView;
    private TextView                mPhoneNumberTextView;
    private Button                  mClinicsButton;
    private Button                  mEducationButton;
    private Button                  mInsuranceButton;
    private Button                  mCallButton;
    private ImageButton             mAddContactButton;

    /**
     * Holds one tab view at a time; each tab handler empties it before adding its own view.
     */
    RelativeLayout mContainerView;
    /**
     * The saved state from onCreateView, kept so it can be passed to ClinicView when the clinics
     * tab is built.
     */
    Bundle savedInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        savedInstance = savedInstanceState;

        View view = inflater.inflate(R.layout.doctor_fragment, container, false);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        this.acquireUIElements(view);
        // The receiver is registered before getDoctor() is called below because
        // LocalBroadcastManager matches receivers at the moment a broadcast is sent, so a status
        // sent during the call would otherwise be lost.
        this.mDoctorWizardManager = PelvaNiaModel.getInstance().mDoctorWizardManager;
        // The manager must already hold a selected doctor before this view is created; the
        // fragment keeps its own reference, which backTapped clears together with the manager's.
        this.mSelectedDoctor = this.mDoctorWizardManager.mSelectedDoctor;

        // Setup data to the UI
        this.mNameTextView.setText(this.mSelectedDoctor.getDoctorFullName());
        this.mSpecialtyTextView.setText(this.mSelectedDoctor.mSpecialty);
        this.mSubSpecialtyTextView.setText(this.mSelectedDoctor.mSubSpecialty);
        this.mLocationTextView.setText(this.mSelectedDoctor.getDoctorFullLocation());

        // Set up the image
        if (this.mSelectedDoctor.mImage != null)
        {
            this.mProfileImageView.setImageBitmap(this.mSelectedDoctor.mImage);
        }

        // Register for notifications
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.mDoctorReceiver, new IntentFilter("get_doctor_status_changed_notification"));

        // Get the doctor
        this.mDoctorWizardManager.getDoctor();

        // Return the view
        return view;
    }

    /*
     * Aquire UI elements
     */
    private void acquireUIElements(View view)
    {
        this.mProfileImageView = (ImageView) view.findViewById(R.id.doctor_profile_profile_image);
        this.mBottomAdView = (PublisherAdView) view.findViewById(R.id.doctor_bottom_ad_banner);
        // The banner and its close button start hidden, and only a "done" broadcast for a
        // Basic-plan doctor shows them.
        this.mBottomAdView.setVisibility(View.GONE);
        this.mCloseGoogleAdButton = (Button) view.findViewById(R.id.doctor_close_ad_button);
        this.mCloseGoogleAdButton.setVisibility(View.GONE);
        this.mCloseGoogleAdButton.setOnClickListener(this);
        this.mContainerView = (RelativeLayout) view.findViewById(R.id.doctor_profile_container_layout);

        this.mLoaderLayout = (RelativeLayout) view.findViewById(R.id.doctor_profile_main_loader_layout);



        this.mNameTextView = (TextView) view.findViewById(R.id.doctor_profile_name_textView);
        this.mSpecialtyTextView = (TextView) view.findViewById(R.id.doctor_profile_specialty_textView);
        this.mSubSpecialtyTextView = (TextView) view.findViewById(R.id.doctor_profile_sub_specialty_textView);
        this.mLocationTextView = (TextView) view.findViewById(R.id.doctor_profile_location_textView);
        this.mPhoneNumberTextView = (TextView) view.findViewById(R.id.doctor_profile_phone_number_text_view);

        // Clinics is the right-hand button, education the middle one and insurance the left; all
        // five buttons route to this fragment's onClick, which tells them apart by view id.
        this.mClinicsButton = (Button) view.findViewById(R.id.doctor_profile_bottom_right_button);
        this.mClinicsButton.setOnClickListener(this);

        this.mEducationButton = (Button) view.findViewById(R.id.doctor_profile_bottom_middle_button);
        this.mEducationButton.setOnClickListener(this);

        this.mInsuranceButton = (Button) view.findViewById(R.id.doctor_profile_bottom_left_button);
        this.mInsuranceButton.setOnClickListener(this);

        this.mCallButton = (Button) view.findViewById(R.id.doctor_profile_call_doctor_button);
        this.mCallButton.setOnClickListener(this);

        this.mAddContactButton = (ImageButton) view.findViewById(R.id.doctor_profile_add_contact_button);
        this.mAddContactButton.setOnClickListener(this);
    }

    /**
     * Reacts to status broadcasts from the doctor fetch according to the "state" extra; "start"
     * only shows the loader, and any value other than the three handled here is ignored.
     */
    private BroadcastReceiver mDoctorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String state = intent.getStringExtra("state");
            if (state.equals("done"))
            {
                // Unregistering first makes later broadcasts for this fetch ignored, so the
                // profile is filled once. The phone number appears only after the fetch, and the
                // clinics tab is opened through onClick, which leaves the container empty when the
                // doctor has no clinics.
                LocalBroadcastManager.getInstance(DoctorFragment.this.getActivity()).unregisterReceiver(DoctorFragment.this.mDoctorReceiver);

                // Hide the loader
                DoctorFragment.this.mLoaderLayout.setVisibility(View.INVISIBLE);

                // Set the phone number
                DoctorFragment.this.mPhoneNumberTextView.setText(DoctorFragment.this.mSelectedDoctor.mMobilePhone);

                // Load the first tab
                DoctorFragment.this.onClick(DoctorFragment.this.mClinicsButton);

                // Load banners only for the basic subscription plan
                switch (DoctorFragment.this.mSelectedDoctor.mSubscriptionPlan)
                {
                    // For the Basic plan the close button and banner are made visible before the
                    // request is built; the request carries a network extras bundle with
                    // "vertical" set to "Doctors" for the AdMob adapter.
                    case Basic:
                    {
                        DoctorFragment.this.mCloseGoogleAdButton.setVisibility(View.VISIBLE);
                        DoctorFragment.this.mBottomAdView.setVisibility(View.VISIBLE);
                        Bundle bundle= new Bundle();
                        bundle.putString("vertical","Doctors");

                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                                .build();

                        DoctorFragment.this.mBottomAdView.loadAd(adRequest);
                        break;
                    }

                    // Any other plan leaves the banner and close button hidden.
                    default:
                        break;
                }
            }
            else if (state.equals("failed"))
            {
                // Listening stops while the dialog waits for the user's choice.
                LocalBroadcastManager.getInstance(DoctorFragment.this.getActivity()).unregisterReceiver(DoctorFragment.this.mDoctorReceiver);
                DoctorFragment.this.mLoaderLayout.setVisibility(View.INVISIBLE);

                // A retry registers the receiver again before it calls getDoctor().
                showErrorAlertBox();
            }
            else if (state.equals("start"))
            {
                DoctorFragment.this.mLoaderLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Builds a non-cancelable dialog, so back or an outside touch cannot dismiss it and the user
     * must pick retry or cancel.
     */
    private void showErrorAlertBox()
    {
        // create an alert builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());

        // set title
        alertDialogBuilder.setTitle(R.string.communication_error);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        LocalBroadcastManager.getInstance(DoctorFragment.this.getActivity()).registerReceiver(DoctorFragment.this.mDoctorReceiver, new IntentFilter("get_doctor_status_changed_notification"));
                        DoctorFragment.this.mDoctorWizardManager.getDoctor();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Cancel and pop back
                        dialog.cancel();
                        // Cancel leaves the screen through backTapped, passing null because the
                        // view argument is never read.
                        DoctorFragment.this.backTapped(null);
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Stops listening, clears the selected doctor both in the shared manager and here, then
     * removes this fragment with the pop animation; unlike BodyPartFragment.backTapped, it does
     * not pop the back stack.
     */
    public void backTapped(View v)
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.mDoctorReceiver);
        this.mDoctorWizardManager.mSelectedDoctor = null;
        this.mSelectedDoctor = null;

        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
        ft.remove(this);
        ft.commit();
    }

    /**
     * Dispatches every button in this fragment by view id; any id without a case is ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.doctor_profile_add_contact_button:
            {
                // Google Analytics
                Tracker t = ((PelvaNiaApplication) this.getActivity().getApplication()).getTracker();
                // Both phone actions send an analytics event whose label joins the doctor's id and
                // name, for example id 42 gives "42 - " followed by mName, and then hand the work
                // to the manager.
                t.send(new HitBuilders.EventBuilder()
                                .setCategory("Phone")
                                .setAction("SaveToContacts")
                                .setLabel(this.mSelectedDoctor.objectId + " - " + this.mSelectedDoctor.mName)
                                .build()
                );

                this.mDoctorWizardManager.addDoctorToAddressBook();

                break;
            }

            case R.id.doctor_profile_call_doctor_button:
            {
                // Google Analytics
                Tracker t = ((PelvaNiaApplication) this.getActivity().getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder()
                                .setCategory("Phone")
                                .setAction("Call")
                                .setLabel(this.mSelectedDoctor.objectId + " - " + this.mSelectedDoctor.mName)
                                .build()
                );

                this.mDoctorWizardManager.callSelectedDoctor();
                break;
            }

            case R.id.doctor_profile_bottom_left_button:
            {
                this.insuranceTabTapped();
                break;
            }

            case R.id.doctor_profile_bottom_middle_button:
            {
                this.educationTabTapped();
                break;
            }

            case R.id.doctor_profile_bottom_right_button:
            {
                this.clinicsTabTapped();
                break;
            }

            // Closing the ad only hides the banner and its button; the view is still paused,
            // resumed and destroyed with the fragment.
            case R.id.doctor_close_ad_button:
            {
                this.mCloseGoogleAdButton.setVisibility(View.GONE);
                this.mBottomAdView.setVisibility(View.GONE);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Each tab handler does nothing if its button is already selected, so a repeat tap keeps the
     * current view; otherwise it empties the container, selects only its own button and adds a new
     * view. Clinics also needs at least one clinic, so with none the tab is never selected and the
     * container stays empty.
     */
    private void clinicsTabTapped()
    {
        // Check if already selected
        if ((!this.mClinicsButton.isSelected()) && (this.mSelectedDoctor.mClinics.size() != 0))
        {
            this.mContainerView.removeAllViews();
            // Enable the button
            this.mClinicsButton.setSelected(true);
            this.mEducationButton.setSelected(false);
            this.mInsuranceButton.setSelected(false);

            // Load the clinics view
            ClinicView clinic = new ClinicView(this.getActivity(), savedInstance);
            // ClinicView receives the container's current height; getHeight returns 0 if the
            // container has not been laid out yet.
            clinic.mContainerHeight = this.mContainerView.getHeight();
            clinic.loadWithFirstClinic();

            this.mContainerView.addView(clinic);
        }
    }

    private void educationTabTapped()
    {
        // Check if already selected
        if (!this.mEducationButton.isSelected())
        {
            this.mContainerView.removeAllViews();
            // Enable the button
            this.mClinicsButton.setSelected(false);
            this.mEducationButton.setSelected(true);
            this.mInsuranceButton.setSelected(false);

            // Load the education view
            EducationView education = new EducationView(this.getActivity());
            this.mContainerView.addView(education);
        }
    }

    private void insuranceTabTapped()
    {
        // Check if already selected
        if (!this.mInsuranceButton.isSelected())
        {
            this.mContainerView.removeAllViews();
            // Enable the button
            this.mClinicsButton.setSelected(false);
            this.mEducationButton.setSelected(false);
            this.mInsuranceButton.setSelected(true);

            // Load the insurance view
            InsuranceView insurance = new InsuranceView(this.getActivity());
            this.mContainerView.addView(insurance);
        }
    }

    @Override
    public void onPause()
    {
        // Pauses the banner along with the fragment; resume below and destroy in onDestroy
        // complete the pairing.
        this.mBottomAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker t = ((PelvaNiaApplication) this.getActivity().getApplication()).getTracker();
        // The screen name embeds the doctor's id, for example "Doctor Profile (ID = 42)", so
        // mSelectedDoctor must be set whenever the fragment resumes.
        t.setScreenName("Doctor Profile (ID = " + this.mSelectedDoctor.objectId + ")");
        t.send(new HitBuilders.AppViewBuilder().build());
        super.onResume();

        this.mBottomAdView.resume();
    }

    @Override
    public void onDestroy()
    {
        // A screen removed without backTapped, such as by popToRoot, stops listening here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.mDoctorReceiver);
        this.mBottomAdView.destroy();
        super.onDestroy();
    }
}

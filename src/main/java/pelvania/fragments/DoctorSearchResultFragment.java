/*
 * Shows doctor search results page by page, using the shared DoctorWizardManager held by the
 * PelvaNiaModel singleton. The fragment registers itself on the manager and starts the search, and
 * the manager then calls resultsOk or resultBad. Scrolling to the end asks for the next block
 * while the search status is VALID. Tapping a row stores the chosen doctor and pushes a
 * DoctorFragment. Going back ends the search and removes this fragment. The list adapter reads the
 * manager's doctor list directly, so a refresh only needs notifyDataSetChanged.
 */
package pelvania.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.util.List;

import pelvania.activities.MainActivity;
import pelvania.activities.PelvaNiaApplication;
import pelvania.doctors.Doctor;
import pelvania.model.DoctorWizardManager;
import pelvania.model.MyCustomOnItemClickListener;
import pelvania.model.PelvaNiaModel;

public class DoctorSearchResultFragment extends Fragment {

    /**
     * Small loader for follow-up pages and retries. It is hidden again only when a non-empty
     * result arrives.
     */
    private RelativeLayout mLoaderView;
    private ListView mListView;
    private DoctorWizardManager mDoctorWizardManager;

    /**
     * Full-screen loader for the first search. It is shown before startSearch and hidden by either
     * result callback.
     */
    private RelativeLayout mMainLoaderView;
    private TextView mMainHeadline;

    private DoctorsListAdapter mDoctorsListAdapter;

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.doctor_search_result_fragment, container, false);

        // don't let the clicks under
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the root view. Screens are stacked with
                // add rather than replace, so views underneath stay on screen and would otherwise
                // get these touches.
                return true;
            }
        });

        mLoaderView = (RelativeLayout) v.findViewById(R.id.doctor_search_result_loader_layout);
        mListView = (ListView) v.findViewById(R.id.doctor_search_result_list_view);
        mDoctorWizardManager = PelvaNiaModel.getInstance().mDoctorWizardManager;
        mMainLoaderView = (RelativeLayout) v.findViewById(R.id.doctor_search_result_main_loader_layout);
        mMainHeadline = (TextView) v.findViewById(R.id.doctor_search_result_main_headline);

        mDoctorsListAdapter = new DoctorsListAdapter(getActivity(),R.layout.doctor_search_item);
        mListView.setAdapter(mDoctorsListAdapter);

        // setup the on scroll listener to support inifinite lists
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 3, visible count 7, total 10 gives 10 == 10, so the next
                // block is requested. onScroll fires often, even with an empty list (0 + 0 == 0).
                // Repeat requests are filtered only by the status check in searchNextBlock.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if(lastInScreen == totalItemCount){
                    searchNextBlock();
                }
            }
        });

        mListView.setOnItemClickListener(new MyCustomOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);

                // wasDoubleClicked is read after the base handler has seen this click. A tap it
                // flags is ignored, so a quick double tap pushes only one doctor page.
                if (!this.wasDoubleClicked()) {
                    // The row position is used as an index into mDoctorsList, because the adapter
                    // shows that same list with no header rows.
                    mDoctorWizardManager.mSelectedDoctor = mDoctorWizardManager.mDoctorsList.get(position);
                    Fragment doctorPageFragment = new DoctorFragment();
                    pushToFragment(doctorPageFragment,"doctor_fragment");
                }
            }
        });

        // Registered before startSearch so the manager can call resultsOk or resultBad on this
        // instance. onDestroy clears it.
        mDoctorWizardManager.searchResultFragment = this;
        mMainLoaderView.setVisibility(View.VISIBLE);
        mDoctorWizardManager.startSearch();

        // hide the AdMob view
        MainActivity ma = (MainActivity) getActivity();
        ma.hideGoogleAd();

        return v;
    }

    private void searchNextBlock() {
        // Only VALID loads more. Any other status leaves the list as it is, and the small loader
        // is not shown.
        switch (mDoctorWizardManager.mSearchStatus) {
            case VALID:
                mLoaderView.setVisibility(View.VISIBLE);
                mDoctorWizardManager.searchDoctors();
                break;
        }
    }

    public void resultsOk() {
        // With an empty list, the dialog cannot be cancelled and its only button leads to
        // backTapped. The user can only leave the screen, and both loaders stay as they were.
        if (mDoctorWizardManager.mDoctorsList.size() == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            // set title
            alertDialogBuilder.setTitle(getActivity().getString(R.string.doctors_search_no_doctors_found));

            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, just go back
                            backTapped(null);
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } else {
            mMainLoaderView.setVisibility(View.INVISIBLE);
            mLoaderView.setVisibility(View.INVISIBLE);
            mDoctorsListAdapter.notifyDataSetChanged();
            mMainHeadline.setVisibility(View.GONE);

            // log the screens
            int pageIndex = mDoctorWizardManager.mPageIndex - 1;
            Tracker t = ((PelvaNiaApplication) getActivity().getApplication()).getTracker();
            t.setScreenName("Doctors/Result/" + pageIndex);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Called when the search request fails. Retry shows the small loader and calls searchDoctors
     * again without resetting anything. Cancel ends the search through backTapped.
     */
    public void resultBad() {
        mMainLoaderView.setVisibility(View.INVISIBLE);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle(R.string.communication_error);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, retry the request
                        mLoaderView.setVisibility(View.VISIBLE);
                        mDoctorWizardManager.searchDoctors();
                    }
                })
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just go back
                        dialog.cancel();
                        backTapped(null);
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * The view argument is not read, which is why the dialogs pass null. endSearch runs before the
     * removal. The transaction adds nothing to the back stack.
     */
    public void backTapped(View v ) {
        mDoctorWizardManager.endSearch();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.pop_animation,R.animator.pop_animation);
        ft.remove(this);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        // Drops the manager's reference so later callbacks do not reach a destroyed fragment.
        mDoctorWizardManager.searchResultFragment = null;
        super.onDestroy();
    }

    /**
     * The new fragment is added over this one, which stays alive underneath. It is also recorded
     * in MainActivity's own fragment stack.
     */
    private void pushToFragment(Fragment fragment, String name) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.push_animation,R.animator.push_animation);
        ft.add(R.id.fragment_container, fragment, name);
        ft.commit();
        MainActivity ma = (MainActivity) getActivity();
        ma.addFragmentToStack(fragment);
    }

    /**
     * Built with no items of its own. getCount and getView read the manager's list, so
     * ArrayAdapter's add and clear are not used here.
     */
    private class DoctorsListAdapter extends ArrayAdapter<Doctor> {

        Context mContext;
        int layoutResourceId;
        List<Doctor> data = null;
        Drawable mPlaceHolder;

        public DoctorsListAdapter(Context context, int resource) {
            super(context,resource);
            mContext = context;
            layoutResourceId = resource;
            // Keeps a reference to the list object the manager held at construction time. New
            // results show up only if they are put into that same list.
            data = mDoctorWizardManager.mDoctorsList;
            mPlaceHolder = context.getResources().getDrawable(R.drawable.doctor_wizard_list_place_holder);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                // mContext is the hosting activity from getActivity(), so this cast holds.
                LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
            }

            final Doctor doctor = data.get(position);
            TextView nameTextView = (TextView)row.findViewById(R.id.doctor_search_item_name_textView);
            TextView specialtyTextView = (TextView)row.findViewById(R.id.doctor_search_item_specialty_textView);
            TextView subSpecialtyTextView = (TextView)row.findViewById(R.id.doctor_search_item_sub_specialty_textView);
            TextView locationTextView = (TextView)row.findViewById(R.id.doctor_search_item_location_textView);
            final TextView distanceTextView = (TextView)row.findViewById(R.id.doctor_list_navigation_text);
            ImageView distanceImageView = (ImageView)row.findViewById(R.id.doctor_list_navigation_image);

            nameTextView.setText(doctor.getDoctorFullName());
            specialtyTextView.setText(doctor.mSpecialty);
            subSpecialtyTextView.setText(doctor.mSubSpecialty);
            locationTextView.setText(doctor.getDoctorFullLocation());

            // Update the distance if there is location
            if (mDoctorWizardManager.mLocation != null && doctor.mLatitude != null && doctor.mLongitude != null) {
                distanceImageView.setVisibility(View.VISIBLE);
                distanceTextView.setVisibility(View.VISIBLE);

                // calculate distances
                Location locationA = new Location("point A");

                locationA.setLatitude(doctor.mLatitude);
                locationA.setLongitude(doctor.mLongitude);

                // distanceTo returns metres, so dividing by 1000 gives kilometres. Example: 1534 m
                // becomes 1.534, formatted as "1.53". String.format uses the default locale, so
                // the decimal separator can be a comma.
                float distance = mDoctorWizardManager.mLocation.distanceTo(locationA) / 1000;
                String distString = String.format("%.2f", distance);
                distanceTextView.setText(distString + " " + mContext.getString(R.string.KM));
            } else {
                distanceImageView.setVisibility(View.INVISIBLE);
                distanceTextView.setVisibility(View.INVISIBLE);
            }

            // Update the image - if exists
            final ImageView profileImageView = (ImageView)row.findViewById(R.id.doctor_list_profile_image);
            // Reset first because a recycled row may still show another doctor's picture. The tag
            // records which doctor the row now shows.
            profileImageView.setImageDrawable(mPlaceHolder);
            profileImageView.setTag(doctor);
            if (doctor.mImage != null) {
                // A bitmap downloaded earlier is stored on the Doctor and reused without another
                // request.
                profileImageView.setImageBitmap(doctor.mImage);
            } else {
                // A new client is made for each row without a cached image. mImage is set only
                // after a successful download, so rows rebound before then start more downloads
                // for the same doctor.
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(PelvaNiaModel.getInstance().mUserAgent);

                String [] allowedContentTypes = new String [] { "application/pdf", "image/png", "image/jpeg", "binary/octet-stream" };
                client.get(doctor.mImageUrl, new BinaryHttpResponseHandler(allowedContentTypes) {

                    @Override
                    public void onSuccess(byte[] fileData) {
                        // The download callback holds the row's ImageView. If the row has been
                        // reused for another doctor by the time it arrives, the row keeps its
                        // picture.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
                        // The bitmap is cached on the doctor even when the row has moved on. The
                        // reference check against the tag decides whether this row still shows
                        // that doctor.
                        doctor.mImage = bitmap;
                        if (profileImageView.getTag() == doctor)
                            profileImageView.setImageBitmap(bitmap);
                    }

                });
            }

            return row;
        }

        @Override
        public int getCount() {
            // The count comes from the shared list, so it changes as soon as the manager adds
            // doctors.
            return data.size();
        }
    }
}

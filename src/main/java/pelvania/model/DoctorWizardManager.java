package pelvania.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import pelvania.data.City;
import pelvania.data.Country;
import pelvania.data.Insurance;
import pelvania.data.MetaData;
import pelvania.data.Specialty;
import pelvania.doctors.Clinic;
import pelvania.doctors.Doctor;
import pelvania.fragments.DoctorSearchResultFragment;
import pelvania.fragments.DoctorsSearchFragment;

/**
 * State of one doctor search wizard: the form's choices, the pages of results and the doctor
 * opened from them. The fragments read and write the fields directly.
 */
public class DoctorWizardManager {

    // Form
    public Specialty mSpecialty;
    public Specialty mSubSpecialty;
    public Country mCountry;
    public City mCity;
    public Insurance mInsurance;
    /**
     * Starts empty so the name parameter is always a string.
     */
    public String mDoctorName = "";
    public boolean mUseLocation;
    public int mDistance;
    public Location mLocation;

    /**
     * Set by the fragments while they are shown. Callbacks check for null, so a result arriving
     * with no screen is only stored.
     */
    public DoctorsSearchFragment doctorSearchFragment;
    public DoctorSearchResultFragment searchResultFragment;

    // Results: one list for the manager's life, the result adapter keeps it
    public ArrayList<Doctor> mDoctorsList = new ArrayList<Doctor>();
    // no search yet: the result list's first scroll callback must not ask for a page
    public SearchStatusEnum mSearchStatus = SearchStatusEnum.NO_MORE_RESULTS;
    /**
     * The next page to ask for, counted from 0. It advances only after a successful page, so a
     * retry asks for the same page.
     */
    public int mPageIndex = 0;
    public Doctor mSelectedDoctor;

    public DoctorWizardManager() {
    }

    /**************   Location   ****************/

    /**
     * Takes the last known fix when there is one, else asks the enabled provider for a single
     * update. The form hears about it through gpsLocationUpdate.
     */
    public void acquireLocation() {
        // Cleared so a previous fix is not used while this one is pending.
        mLocation = null;
        LocationManager lm = (LocationManager) PelvaNiaModel.getInstance().mContext.getSystemService(Context.LOCATION_SERVICE);

        // A cached GPS fix is preferred, then a network one.
        Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null)
            last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            locationAcquired(last);
            return;
        }

        String provider = null;
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            provider = LocationManager.GPS_PROVIDER;
        else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            provider = LocationManager.NETWORK_PROVIDER;
        // No enabled provider is reported like a failed fix, through a null location.
        if (provider == null) {
            locationAcquired(null);
            return;
        }

        // One update only, delivered on the main looper.
        lm.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationAcquired(location);
            }
        }, Looper.getMainLooper());
    }

    // Posted, so that the form has finished switching to location mode before it hears
    private void locationAcquired(final Location location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLocation = location;
                if (doctorSearchFragment != null)
                    doctorSearchFragment.gpsLocationUpdate(location == null);
            }
        });
    }

    /**************   Search   ****************/

    public void startSearch() {
        mDoctorsList.clear();
        mPageIndex = 0;
        // distances are shown only for a search around my location
        if (!mUseLocation)
            mLocation = null;
        // After a reset the first request asks for page 0 with an empty list.
        searchDoctors();
    }

    /**
     * Asks for page mPageIndex. A page of fewer than ten is the last one.
     */
    public void searchDoctors() {
        mSearchStatus = SearchStatusEnum.IN_PROGRESS;
        PelvaNiaModel model = PelvaNiaModel.getInstance();

        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(mPageIndex));
        params.put("name", mDoctorName);
        params.put("specialty", idOf(mSpecialty));
        params.put("subSpecialty", idOf(mSubSpecialty));
        params.put("insurance", idOf(mInsurance));
        // Location search needs both the option and a fix. Otherwise the country and city are
        // sent.
        if (mUseLocation && mLocation != null) {
            params.put("latitude", String.valueOf(mLocation.getLatitude()));
            params.put("longitude", String.valueOf(mLocation.getLongitude()));
            params.put("distance", String.valueOf(mDistance));
        } else {
            params.put("country", idOf(mCountry));
            params.put("city", idOf(mCity));
        }

        model.get("doctors", params, new PelvaNiaModel.JsonHandler() {
            @Override
            void parsed(Object json) throws JSONException {
                JSONArray array = (JSONArray) json;
                // Pages are appended, so the list holds every page fetched since startSearch.
                for (int x = 0; x < array.length(); x++)
                    mDoctorsList.add(new Doctor(array.getJSONObject(x)));
                mPageIndex++;
                // For example, 10 results keep paging open, while 7 mark the last page. A full
                // last page costs one more request that returns fewer.
                mSearchStatus = array.length() < 10 ? SearchStatusEnum.NO_MORE_RESULTS : SearchStatusEnum.VALID;
                if (searchResultFragment != null)
                    searchResultFragment.resultsOk();
            }

            @Override
            void failed() {
                // the status stays IN_PROGRESS: only the dialog's retry asks again
                if (searchResultFragment != null)
                    searchResultFragment.resultBad();
            }
        });
    }

    /**
     * Stops the paging. The list is left as it is while the result list still shows it;
     * startSearch clears it.
     */
    public void endSearch() {
        mSearchStatus = SearchStatusEnum.NO_MORE_RESULTS;
    }

    private String idOf(MetaData m) {
        // An unset choice is sent as an empty string.
        return m == null ? "" : String.valueOf(m.objectId());
    }

    /**************   Doctor   ****************/

    /**
     * Fetches the full record of mSelectedDoctor; the profile follows the broadcast's state.
     */
    public void getDoctor() {
        // Captured so that selecting another doctor meanwhile does not redirect this update.
        final Doctor doctor = mSelectedDoctor;
        sendDoctorStatus("start");
        PelvaNiaModel.getInstance().get("doctor", new RequestParams("id", String.valueOf(doctor.objectId)), new PelvaNiaModel.JsonHandler() {
            @Override
            void parsed(Object json) throws JSONException {
                doctor.updateDoctor((JSONObject) json);
                sendDoctorStatus("done");
            }

            @Override
            void failed() {
                sendDoctorStatus("failed");
            }
        });
    }

    private void sendDoctorStatus(String state) {
        // The states sent are start, then done or failed.
        PelvaNiaModel.getInstance().broadcast("get_doctor_status_changed_notification", state);
    }

    public void callSelectedDoctor() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mSelectedDoctor.mMobilePhone));
        startActivity(intent);
    }

    public void addDoctorToAddressBook() {
        // Opens the contact insert form with name and both phones filled in; the user saves it.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, mSelectedDoctor.mFullName);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mSelectedDoctor.mMobilePhone);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, mSelectedDoctor.mMainPhone);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        startActivity(intent);
    }

    /**************   Navigation   ****************/

    public boolean isGoogleMapsInstalled() {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed.
            PelvaNiaModel.getInstance().mContext.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turn-by-turn navigation to the clinic; callers check isGoogleMapsInstalled first.
     */
    public void navigateToClinic(Clinic clinic) {
        // For example, latitude 32.1 and longitude 34.8 give google.navigation:q=32.1,34.8.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + clinic.mLatitude + "," + clinic.mLongitude));
        startActivity(intent);
    }

    // Intents go out from the application context, so they need a new task.
    private void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PelvaNiaModel.getInstance().mContext.startActivity(intent);
    }
}

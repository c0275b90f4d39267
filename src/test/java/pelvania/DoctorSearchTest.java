/*
 * Drives the find-a-doctor screens in Robolectric through MainActivity against a ContentServer,
 * reading results from the views and from the model's DoctorWizardManager. openForm launches a
 * registered user and opens the form, and pick and click wait 1100 ms of looper time before each
 * tap so the screens' one-second double-tap guards let it through. search taps the button and runs
 * the looper until the manager's status leaves IN_PROGRESS. The tests cover the filters, paging,
 * distances from a set location, the profile tabs and intents, and clinic switching. They also
 * cover retry after a stopped server, filter lists opened before parsing, and no-result and
 * failure dialogs.
 */
package pelvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.welrobex.webtebandroid.R;

import contentserver.ContentServer;
import pelvania.data.MetaData;
import pelvania.doctors.Doctor;
import pelvania.fragments.ExplorerType;
import pelvania.fragments.ListFragment;
import pelvania.model.DoctorWizardManager;
import pelvania.model.PelvaNiaModel;
import pelvania.model.SearchStatusEnum;

/** Find a doctor: the form, paging, my location, a profile, no results and failures. */
@Config(qualifiers = "w411dp-h891dp")
public class DoctorSearchTest extends AppTestBase {

    /**
     * The form's root view is kept because top() moves to each list or result screen that opens
     * over it.
     */
    private View mForm;

    private void openForm() {
        launch();
        tap(activity.findViewById(R.id.doctors_button));
        mForm = top().getView();
    }

    /**
     * Read afresh on each call, since the model's manager field is replaced on a new wizard and
     * set to null when the wizard finishes.
     */
    private static DoctorWizardManager manager() {
        return PelvaNiaModel.getInstance().mDoctorWizardManager;
    }

    /**
     * Looks the id up in the whole activity, so the view must be attached when the call is made.
     */
    private void tap(int id) {
        tap(activity.findViewById(id));
    }

    /** Taps a filter of the form and picks the row of this id in the list it opens. */
    private void pick(int layoutId, int objectId) {
        tap(layoutId);
        ListView list = (ListView) top().getView().findViewById(R.id.list_list_view);
        // Walks the rows until the object id matches, so the id must be among the list's rows.
        int position = 0;
        while (((MetaData) list.getItemAtPosition(position)).objectId() != objectId)
            position++;
        click(list, position);
    }

    private void click(ListView list, int position) {
        // 1100 ms is past the 1000 ms window of MyCustomOnItemClickListener, so the click is not
        // taken as a double click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // getChildAt counts only the rows laid out, so the position is shifted by the first
        // visible one; position 11 with row 5 on top is child 6, and the row must be on screen.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    /** Taps search and waits for the first answer. */
    private ListView search() {
        tap(R.id.search_doctors_button);
        // The status leaves IN_PROGRESS when the answer arrives, as VALID for a full page or
        // NO_MORE_RESULTS for a short one.
        waitFor(() -> manager().mSearchStatus != SearchStatusEnum.IN_PROGRESS);
        return (ListView) top().getView().findViewById(R.id.doctor_search_result_list_view);
    }

    /** The texts of one view in each shown row; "" when that view is hidden. */
    private static List<String> column(ListView list, int id) {
        // Covers only the rows laid out on screen, not every item in the adapter.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            out.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
        }
        return out;
    }

    private static List<String> names(ListView list) {
        return column(list, R.id.doctor_search_item_name_textView);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The latest dialog: checks its title and taps one of its buttons. */
    private void answer(int title, int button) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        idle();
        // Clearing the latest dialog makes the next answer call wait for a new one instead of
        // finding this one again.
        ShadowAlertDialog.reset();
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void filtersOnTheFormFindTheMatchingDoctors() {
        openForm();
        // sub-specialty, city and insurance wait for a specialty and a country
        int screens = activity.fragmentStack.size();
        // These three taps should open nothing while no specialty or country is picked; the
        // unchanged stack size checks that.
        tap(R.id.main_doctors_search_sub_specialy_layout);
        tap(R.id.main_doctors_city_layout);
        tap(R.id.main_doctors_insurance_layout);
        assertEquals(screens, activity.fragmentStack.size());

        // The numbers are object ids of rows in each filter's list, matched by pick.
        pick(R.id.main_doctors_country_layout, 13);
        pick(R.id.main_doctors_city_layout, 503);
        pick(R.id.main_doctors_insurance_layout, 603);
        ListView list = search();
        assertEquals(Arrays.asList("د. محمد حسن", "د. هدى سليمان"), names(list));
        assertEquals(Arrays.asList("مصر,القاهرة", "مصر,القاهرة"), column(list, R.id.doctor_search_item_location_textView));
        assertEquals(Arrays.asList("", ""), column(list, R.id.doctor_list_navigation_text));

        tap(R.id.main_back_button);
        // The country, city and insurance picks stay on the form, and the specialty with its
        // sub-specialty narrows the two hits to one.
        pick(R.id.main_doctors_search_specialy_layout, 702);
        pick(R.id.main_doctors_search_sub_specialy_layout, 713);
        list = search();
        assertEquals(Arrays.asList("د. هدى سليمان"), names(list));
        assertEquals(Arrays.asList("حديثو الولادة"), column(list, R.id.doctor_search_item_sub_specialty_textView));

        // another country drops the city and the insurance
        tap(R.id.main_back_button);
        // Picking a different country must reset the city label to its default text.
        pick(R.id.main_doctors_country_layout, 59);
        assertTrue(texts(mForm).contains(string(R.string.main_doctors_city_default_text)));
        assertEquals(Arrays.asList("د. سارة العتيبي"), names(search()));
    }

    @Test
    public void allDoctorsPageInByTenWithPictures() {
        openForm();
        ListView list = search();
        // A first page of exactly ten keeps the status VALID, so more pages may follow.
        assertEquals(10, list.getCount());
        assertEquals(SearchStatusEnum.VALID, manager().mSearchStatus);

        // reaching the end of the list asks for the next page
        list.setSelection(9);
        // Selecting the last of the ten rows brings the next page; twelve rows means it held two,
        // and being short of ten it ends the paging.
        waitFor(() -> list.getCount() == 12);
        assertEquals(SearchStatusEnum.NO_MORE_RESULTS, manager().mSearchStatus);
        list.setSelection(11);
        idle();
        assertEquals("د. هدى سليمان", names(list).get(list.getChildCount() - 1));

        int first = list.getFirstVisiblePosition();
        // Waits until every doctor in the shown rows has a picture, then each row must show that
        // same Bitmap object.
        waitFor(() -> manager().mDoctorsList.subList(first, first + list.getChildCount()).stream().allMatch(d -> d.mImage != null));
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView picture = (ImageView) list.getChildAt(i).findViewById(R.id.doctor_list_profile_image);
            assertSame(manager().mDoctorsList.get(first + i).mImage, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        }

        // A row taken for another doctor before its picture came keeps the other doctor's picture
        Doctor late = manager().mDoctorsList.get(first), shown = manager().mDoctorsList.get(first + 1);
        // Clearing the picture makes the first getView start a download for this doctor into the
        // new row; that row is then reused for the next doctor.
        late.mImage = null;
        View row = list.getAdapter().getView(first, null, list);
        list.getAdapter().getView(first + 1, row, list);
        waitFor(() -> late.mImage != null);
        ImageView picture = (ImageView) row.findViewById(R.id.doctor_list_profile_image);
        // When the late picture arrives it must not be drawn into the reused row, which now
        // belongs to another doctor.
        assertSame(shown.mImage, ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void searchAroundMyLocationShowsDistances() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.9454);
        here.setLongitude(35.9284);
        // The last known GPS location is what the form reads when the location button is tapped.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        openForm();
        // the country is left out around my location
        pick(R.id.main_doctors_country_layout, 13);
        tap(R.id.main_doctors_navigation_location_button);
        // A known location is used at once, so the form's loader is never shown.
        assertEquals(View.GONE, mForm.findViewById(R.id.main_doctor_search_loader_layout).getVisibility());
        tap(R.id.main_doctors_navigation_100);
        ListView list = search();
        assertEquals(Arrays.asList("د. خالد النابلسي", "د. عمر الخطيب"), names(list));
        List<String> distances = column(list, R.id.doctor_list_navigation_text);
        assertEquals("0.00 km", distances.get(0));
        double km = Double.parseDouble(distances.get(1).replace(" km", ""));
        // The first doctor sits at the set location, giving 0.00; the second must be between 67
        // and 70 km away.
        assertTrue(distances.get(1), km > 67 && km < 70);
        // A doctor known by latitude alone shows no distance
        manager().mDoctorsList.get(1).mLongitude = null;
        ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        // Rebinding the rows after the longitude is cleared must hide that row's distance, which
        // column reports as "".
        idle();
        assertEquals(Arrays.asList("0.00 km", ""), column(list, R.id.doctor_list_navigation_text));

        tap(R.id.main_back_button);
        // The smaller radius choice leaves only the doctor at the set location.
        tap(R.id.main_doctors_navigation_20);
        assertEquals(Arrays.asList("د. خالد النابلسي"), names(search()));
    }

    @Test
    public void profileShowsClinicsEducationInsuranceAndCalls() {
        openForm();
        pick(R.id.main_doctors_country_layout, 13);
        pick(R.id.main_doctors_city_layout, 503);
        ListView list = search();
        assertEquals(Arrays.asList("د. محمد حسن", "د. منى إبراهيم", "د. هدى سليمان"), names(list));

        // 203, on the Basic plan; the clinics tab comes first
        click(list, 0);
        View profile = top().getView();
        // The profile opens before the doctor's record arrives; the clinics list is filled when it
        // does.
        waitFor(() -> manager().mSelectedDoctor.mClinics != null);
        assertTrue(texts(profile).containsAll(Arrays.asList("+20 5 555 0203", "عيادة الابتسامة", "شارع الملك 305، مبنى 5")));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.doctor_bottom_ad_banner).getVisibility());
        LatLng pin = ((MapView) profile.findViewById(R.id.clinic_view_mapview)).getMap().mMarkers.get(0).mPosition;
        assertEquals("30.0544,31.2457", pin.mLatitude + "," + pin.mLongitude);
        tap(R.id.clinic_view_show_clinic_hours_button);
        // Days and hours are parallel lines, so the hours for a day are at the day's index.
        List<String> days = Arrays.asList(((TextView) activity.findViewById(R.id.clinic_view_clinic_days_text_view)).getText().toString().split("\n"));
        String[] hours = ((TextView) activity.findViewById(R.id.clinic_view_clinic_hours_text_view)).getText().toString().split("\n");
        assertEquals(3, days.size());
        assertEquals("09:00-13:00, 17:00-21:00", hours[days.indexOf("السبت")]);

        tap(R.id.clinic_view_navigate_button);
        // With no navigation app installed the first tap only shows a toast; after a package by
        // that name is installed, the same tap starts a navigation intent.
        assertEquals(string(R.string.no_navigation_application), ShadowToast.getTextOfLatestToast());
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        tap(R.id.clinic_view_navigate_button);
        assertEquals("google.navigation:q=30.0544,31.2457", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        View tab = profile.findViewById(R.id.doctor_profile_container_layout);
        // The middle tab lists biography, education and languages; the left tab lists insurance
        // companies.
        tap(R.id.doctor_profile_bottom_middle_button);
        assertEquals(Arrays.asList("Biography", "طبيب تقويم أسنان.", "Education", "بكالوريوس طب الأسنان، جامعة القاهرة",
                "Languages", "العربية، الإنجليزية"), texts(tab));
        tap(R.id.doctor_profile_bottom_left_button);
        assertEquals(Arrays.asList("مصر للتأمين"), texts(tab));

        // Calling dials the doctor's number and adding a contact passes the full name, as intents
        // caught by Robolectric.
        tap(R.id.doctor_profile_call_doctor_button);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("+20 5 555 0203", call.getData().getSchemeSpecificPart());
        tap(R.id.doctor_profile_add_contact_button);
        assertEquals("محمد علي حسن", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("name"));

        // 204: no banner on another plan, no insurance companies
        tap(R.id.main_back_button);
        click(list, 1);
        profile = top().getView();
        waitFor(() -> manager().mSelectedDoctor.mClinics != null);
        assertEquals(View.GONE, profile.findViewById(R.id.doctor_bottom_ad_banner).getVisibility());
        tap(R.id.doctor_profile_bottom_left_button);
        assertEquals(Arrays.asList(string(R.string.doctor_profile_no_insurance_companies)),
                texts(profile.findViewById(R.id.doctor_profile_container_layout)));
    }

    @Test
    public void clinicsWithAndWithoutHoursOrMapTakeTurns() {
        openForm();
        pick(R.id.main_doctors_country_layout, 59);
        pick(R.id.main_doctors_city_layout, 501);
        ListView list = search();
        // 201's third clinic has no hours and no location
        click(list, names(list).indexOf("د. أحمد السالم"));
        waitFor(() -> manager().mSelectedDoctor.mClinics != null);
        View hours = activity.findViewById(R.id.clinic_view_show_clinic_hours_button);
        View map = activity.findViewById(R.id.clinic_view_mapview);
        View noMap = activity.findViewById(R.id.clinic_view_no_map_textview);
        // The third clinic has no hours and no location, so the hours button and map go and the
        // no-map text shows; the first clinic brings them back.
        tap(R.id.clinic_view_clinic_3_button);
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE),
                Arrays.asList(hours.getVisibility(), map.getVisibility(), noMap.getVisibility()));
        tap(R.id.clinic_view_clinic_1_button);
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE),
                Arrays.asList(hours.getVisibility(), map.getVisibility(), noMap.getVisibility()));
        // With hours shown, the map is laid out below the days text.
        assertEquals(R.id.clinic_view_clinic_days_text_view,
                ((RelativeLayout.LayoutParams) map.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
    }

    @Test
    public void doctorRecordIsRetriedAndNotHeardAfterHome() {
        openForm();
        ListView list = search();
        // Stopping the server makes the record request fail and raise the communication dialog.
        server.stop();
        click(list, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The new server runs on another port, so the URL is pointed at it before the retry button
        // is tapped.
        server = ContentServer.start(0);
        PelvaNiaModel.getInstance().mServerUrl = server.baseUrl();
        answer(R.string.communication_error, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> manager().mSelectedDoctor.mClinics != null);
        View profile = top().getView();
        assertEquals(manager().mSelectedDoctor.mMobilePhone,
                ((TextView) profile.findViewById(R.id.doctor_profile_phone_number_text_view)).getText().toString());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.doctor_profile_main_loader_layout).getVisibility());

        // The menu's Home closes a profile whose record is still on its way
        tap(R.id.main_back_button);
        // The row is clicked straight away and Home closes the profile before its record can
        // arrive; once the record lands the stack must still be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.popToRoot(null);
        waitFor(() -> manager().mSelectedDoctor.mClinics != null);
        assertTrue(activity.fragmentStack.isEmpty());
    }

    @Test
    public void filterListsOpenedBeforeParsingFillWithTheirPlaceholder() {
        // The parser's task sits in the held list, so no data file is parsed until it is run.
        final List<Runnable> held = launchWithParserHeld();
        // A list left by Home before its file came hears nothing of it
        tap(R.id.doctors_button);
        tap(R.id.main_doctors_country_layout);
        // This first country list is left by Home before parsing starts, and it must not react
        // when its file arrives later.
        activity.popToRoot(null);
        idle();
        tap(R.id.doctors_button);
        tap(R.id.main_doctors_country_layout);
        ListView countries = (ListView) top().getView().findViewById(R.id.list_list_view);
        assertEquals(0, countries.getCount());
        // Runs the held parser task on the real thread pool, so its files arrive while the looper
        // is run.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
        waitFor(() -> countries.getCount() > 0);
        // The placeholder row comes first in the filled list.
        assertSame(PelvaNiaModel.getInstance().mFakeMetaData, countries.getItemAtPosition(0));
        waitFor(() -> PelvaNiaModel.getInstance().mParser.getStatus() == AsyncTask.Status.FINISHED);

        // The insurance list waits for its file the same way
        manager().mCountry = PelvaNiaModel.getInstance().mParser.countries.stream().filter(c -> c.objectId() == 13).findFirst().get();
        // Added by hand after the parser has finished, so the file-parsed broadcast is sent by
        // hand with InsuranceCompanies as its state.
        ListFragment insurances = new ListFragment();
        insurances.explorerType = ExplorerType.INSURANCE;
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, insurances).commit();
        idle();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("file_parsed_notification").putExtra("state", "InsuranceCompanies"));
        idle();
        ListView list = (ListView) insurances.getView().findViewById(R.id.list_list_view);
        // One row per insurance company of the chosen country, plus the placeholder row on top.
        assertEquals(manager().mCountry.mInsuranceCompanies.size() + 1, list.getCount());
        assertSame(PelvaNiaModel.getInstance().mFakeMetaData, list.getItemAtPosition(0));
    }

    @Test
    public void noResultsAndFailures() {
        // With both providers off, no location can be found.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openForm();
        pick(R.id.main_doctors_search_specialy_layout, 701);
        ((EditText) mForm.findViewById(R.id.main_doctors_free_search_edit_text)).setText("زيد");
        // The free text matches no one, so a no-doctors dialog appears and no result screen is
        // added.
        search();
        answer(R.string.doctors_search_no_doctors_found, AlertDialog.BUTTON_POSITIVE);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("doctors_result_fragment"));

        // no location to be had: back to country and city
        tap(R.id.main_doctors_navigation_location_button);
        // The failed location lookup shows a toast and falls back to the country and city choice.
        assertEquals(string(R.string.main_doctor_search_failed_getting_location), ShadowToast.getTextOfLatestToast());
        assertTrue(mForm.findViewById(R.id.main_doctors_navigation_country_city_button).isSelected());
        assertFalse(manager().mUseLocation);

        // a doctor whose record can't be had, then a search that fails
        ((EditText) mForm.findViewById(R.id.main_doctors_free_search_edit_text)).setText("");
        // The result list is loaded before the server stops, so only the record request and the
        // later search fail; the negative button declines each retry.
        ListView list = search();
        server.stop();
        click(list, 0);
        answer(R.string.communication_error, AlertDialog.BUTTON_NEGATIVE);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("doctor_fragment"));
        tap(R.id.main_back_button);
        tap(R.id.search_doctors_button);
        answer(R.string.communication_error, AlertDialog.BUTTON_NEGATIVE);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("doctors_result_fragment"));

        // the back button still leaves the form
        tap(R.id.main_back_button);
        // Back from the form must empty the fragment stack.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("doctors_main_fragment"));
        assertTrue(activity.fragmentStack.isEmpty());
    }
}

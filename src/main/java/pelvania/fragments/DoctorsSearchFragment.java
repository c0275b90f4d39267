/*
 * Builds the doctor search screen, whose choices are written into a DoctorWizardManager taken from
 * PelvaNiaModel when the view is created and detached from it again in onDestroy. Tapping the
 * specialty, sub-specialty, country, city or insurance rows pushes a ListFragment over this one,
 * holding the matching list and a reference back here. refreshButtons then redraws the labels and
 * enabled looks from the manager's fields. The location toggle switches between manual
 * country/city entry and a lookup started by acquireLocation; gpsLocationUpdate hides the loader
 * afterwards and falls back to manual entry on failure. The radius buttons set the search
 * distance, and the search button or the keyboard's search key pushes the result fragment.
 */
package pelvania.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import pelvania.activities.MainActivity;
import pelvania.activities.PelvaNiaApplication;
import pelvania.model.DoctorWizardManager;
import pelvania.model.PelvaNiaModel;

public class DoctorsSearchFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared wizard state. It is set in onCreateView before any listener or initial selection can
     * write into it, since the text watcher and grabUI's initial selections all dereference it.
     */
    private DoctorWizardManager mDoctorWizardManager;
    private RelativeLayout mLoaderLayout;
    private Button mCountryCityButton;
    private RelativeLayout mAutoLocationLayout;
    private Button mLocationButton;
    private RelativeLayout mManualLocationLayout;
    private TextView mSpecialyTextView;
    private TextView mSubSpecialyTextView;
    private TextView mCountryTextView;
    private TextView mCityTextView;
    private EditText mDoctorSearchEditText;
    private ImageView mSubSpecialyImageView;
    private ImageView mSubSpecialyArrowImageView;
    private Button mSearchButton;
    private TextView mInsuranceTextView;
    private ImageView mInsuranceImageView;
    private ImageView mInsuranceArrowImageView;
    /**
     * The five radius buttons in layout order; navigationRadiusTapped scans them so that one
     * button is selected at a time.
     */
    private ArrayList<Button> mNavigationRadiusButtons;

    /**
     * Copies every edit of the free-text box into the manager's mDoctorName, so the typed name is
     * already stored when a search is triggered; the other two callbacks are left empty.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
                mDoctorWizardManager.mDoctorName = s.toString();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Must come before grabUI, because grabUI selects the default location mode and radius,
        // which write into this manager. Registering this fragment on the manager gives it a way
        // back here, and onDestroy clears that reference.
        mDoctorWizardManager = PelvaNiaModel.getInstance().startDoctorWizard();
        mDoctorWizardManager.doctorSearchFragment = this;

        View view = inflater.inflate(R.layout.doctors_main_fragment, viewGroup, false);

        grabUI(view);

        mDoctorSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled: it hides the keyboard and then
                // runs the same path as tapping the search button. Returning false leaves the
                // event unconsumed, so default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    lowerKeyboard();
                    onClick(mSearchButton);
                }
                return false;
            }
        });

        // The search button, the five radius buttons and the two location-mode buttons all route
        // to onClick; the option rows are wired separately in grabUI.
        int buttonIds[] = {R.id.search_doctors_button, R.id.main_doctors_navigation_20, R.id.main_doctors_navigation_40,
                R.id.main_doctors_navigation_60, R.id.main_doctors_navigation_80, R.id.main_doctors_navigation_100,
                R.id.main_doctors_navigation_country_city_button,R.id.main_doctors_navigation_location_button};
        connectButtons(buttonIds, view);

        MainActivity ma = (MainActivity) getActivity();
        ma.hideSearchBar();

        // The ad request carries a single key/value pair naming the Doctors vertical.
        Bundle bundle = new Bundle();
        bundle.putString("vertical", "Doctors");
        ma.showGoogleAd(bundle);

        return view;
    }

    private void lowerKeyboard() {
        // Hides the soft keyboard using the search field's window token. It is called before every
        // fragment push and on back, so the keyboard does not stay over the next screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mDoctorSearchEditText.getWindowToken(), 0);
    }

    private void grabUI(View view) {
        mCountryCityButton = (Button) view.findViewById(R.id.main_doctors_navigation_country_city_button);
        mLocationButton = (Button) view.findViewById(R.id.main_doctors_navigation_location_button);

        mAutoLocationLayout = (RelativeLayout) view.findViewById(R.id.main_doctors_my_location_layout);
        mManualLocationLayout = (RelativeLayout) view.findViewById(R.id.main_doctors_manual_location_layout);

        mSpecialyTextView = (TextView) view.findViewById(R.id.main_doctors_specialty_text_view);
        mSubSpecialyTextView = (TextView) view.findViewById(R.id.main_doctors_sub_specialty_text_view);

        mCountryTextView = (TextView) view.findViewById(R.id.main_doctors_country_text_view);
        mCityTextView = (TextView) view.findViewById(R.id.main_doctors_city_text_view);

        mDoctorSearchEditText = (EditText) view.findViewById(R.id.main_doctors_free_search_edit_text);

        mSubSpecialyImageView = (ImageView) view.findViewById(R.id.main_doctors_sub_specialty_imageview);
        mSubSpecialyArrowImageView = (ImageView) view.findViewById(R.id.main_doctors_sub_specialty_arrow_image);

        mSearchButton = (Button) view.findViewById(R.id.search_doctors_button);

        mLoaderLayout = (RelativeLayout) view.findViewById(R.id.main_doctor_search_loader_layout);

        // The loader starts hidden; navigationButtonTapped shows it only when a location lookup
        // begins.
        mLoaderLayout.setVisibility(View.GONE);

        mInsuranceTextView = (TextView) view.findViewById(R.id.main_doctors_insurance_text_view);
        mInsuranceImageView = (ImageView) view.findViewById(R.id.main_doctors_insurace_imageview);
        mInsuranceArrowImageView = (ImageView) view.findViewById(R.id.main_doctors_insurace_arrow_image);

        mNavigationRadiusButtons = new ArrayList<Button>();
        mNavigationRadiusButtons.add((Button) view.findViewById(R.id.main_doctors_navigation_20));
        mNavigationRadiusButtons.add((Button) view.findViewById(R.id.main_doctors_navigation_40));
        mNavigationRadiusButtons.add((Button) view.findViewById(R.id.main_doctors_navigation_60));
        mNavigationRadiusButtons.add((Button) view.findViewById(R.id.main_doctors_navigation_80));
        mNavigationRadiusButtons.add((Button) view.findViewById(R.id.main_doctors_navigation_100));

        // Each option row forwards taps to onClick, which decides by view id whether a list can be
        // opened.
        RelativeLayout specialtyLayout = (RelativeLayout) view.findViewById(R.id.main_doctors_search_specialy_layout);
        specialtyLayout.setOnClickListener(this);

        RelativeLayout subSpecialtyLayout = (RelativeLayout) view.findViewById(R.id.main_doctors_search_sub_specialy_layout);
        subSpecialtyLayout.setOnClickListener(this);

        RelativeLayout insuranceLayout = (RelativeLayout) view.findViewById(R.id.main_doctors_insurance_layout);
        insuranceLayout.setOnClickListener(this);

        RelativeLayout countryLayout = (RelativeLayout) view.findViewById(R.id.main_doctors_country_layout);
        countryLayout.setOnClickListener(this);

        RelativeLayout cityLayout = (RelativeLayout) view.findViewById(R.id.main_doctors_city_layout);
        cityLayout.setOnClickListener(this);

        mDoctorSearchEditText.addTextChangedListener(mTextWatcher);

        // Sets the default state: manual country/city mode and the first radius button. On a fresh
        // view neither location button is selected, so the country/city branch runs and sets
        // mUseLocation to false. The radius call stores the 20 button's tag as the distance.
        navigationButtonTapped(R.id.main_doctors_navigation_country_city_button);
        navigationRadiusTapped(R.id.main_doctors_navigation_20);
    }

    @Override
    public void onResume() {
        // Reports a screen view named Doctor Search to the application's analytics tracker each
        // time the fragment resumes.
        Tracker t = ((PelvaNiaApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Doctor Search");
        t.send(new HitBuilders.AppViewBuilder().build());
        super.onResume();
    }

    /**
     * Every id must name a Button present in this view, since the cast and setOnClickListener rely
     * on it.
     */
    private void connectButtons(int buttonIds[], View view) {
        for (int button_id : buttonIds) {
            Button button = (Button) view.findViewById(button_id);
            button.setOnClickListener(this);
        }
    }

    /**
     * Hides the loader whatever the outcome. On failure the location button is still selected, so
     * navigationButtonTapped switches back to manual country/city entry and clears mUseLocation
     * before the toast explains why.
     */
    public void gpsLocationUpdate(Boolean failed) {
        mLoaderLayout.setVisibility(View.GONE);
        if (failed) {
            navigationButtonTapped(R.id.main_doctors_navigation_country_city_button);
            Toast.makeText(getActivity(), getString(R.string.main_doctor_search_failed_getting_location), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Redraws all five option rows from the manager, falling back to each row's default string
     * when a value is null. The enabled look follows the same rules onClick uses: sub-specialty is
     * enabled only when the chosen specialty has at least one sub-specialty, and insurance only
     * when the chosen country has at least one insurance company.
     */
    public void refreshButtons() {
        if (mDoctorWizardManager.mSpecialty != null) {
            mSpecialyTextView.setText(mDoctorWizardManager.mSpecialty.name());
            if (mDoctorWizardManager.mSpecialty.subSpecialties.size() > 0) {
                enableSubSpecialties(true);
            } else {
                enableSubSpecialties(false);
            }
        } else {
            mSpecialyTextView.setText(getString(R.string.main_doctors_search_specialty_text));
            enableSubSpecialties(false);
        }

        if (mDoctorWizardManager.mSubSpecialty != null) {
            mSubSpecialyTextView.setText(mDoctorWizardManager.mSubSpecialty.name());
        } else {
            mSubSpecialyTextView.setText(getString(R.string.main_doctors_search_sub_specialty_text));
        }

        if (mDoctorWizardManager.mInsurance != null) {
            mInsuranceTextView.setText(mDoctorWizardManager.mInsurance.name());
        } else {
            mInsuranceTextView.setText(getString(R.string.main_doctors_insurance_default_text));
        }

        if (mDoctorWizardManager.mCountry != null) {
            mCountryTextView.setText(mDoctorWizardManager.mCountry.name());
            if (mDoctorWizardManager.mCountry.mInsuranceCompanies.size() > 0) {
                enableInsurance(true);
            } else {
                enableInsurance(false);
            }
        } else {
            mCountryTextView.setText(getString(R.string.main_doctors_country_default_text));
            enableInsurance(false);
        }

        if (mDoctorWizardManager.mCity != null) {
            mCityTextView.setText(mDoctorWizardManager.mCity.name());
        } else {
            mCityTextView.setText(getString(R.string.main_doctors_city_default_text));
        }
    }

    /**
     * Swaps the icon, arrow and text color between the active and disabled resources. It changes
     * looks only; onClick performs the actual guard.
     */
    private void enableSubSpecialties(boolean enable) {
        if (enable) {
            mSubSpecialyImageView.setImageResource(R.drawable.doctor_wizard_sub);
            mSubSpecialyArrowImageView.setImageResource(R.drawable.doctor_wizerd_arrow);
            mSubSpecialyTextView.setTextColor(getResources().getColor(R.color.main_doctors_specialy_button_text_color));
        } else {
            mSubSpecialyImageView.setImageResource(R.drawable.doctor_wizerd_subspecialization_disaibeld);
            mSubSpecialyArrowImageView.setImageResource(R.drawable.doctor_wizerd_arrow_disaibeld);
            mSubSpecialyTextView.setTextColor(getResources().getColor(R.color.main_doctors_specialy_disable_button_text_color));
        }
    }

    /**
     * The same look-only toggle as enableSubSpecialties, applied to the insurance row.
     */
    private void enableInsurance(boolean enable) {
        if (enable) {
            mInsuranceImageView.setImageResource(R.drawable.doctor_wizard_insurance);
            mInsuranceArrowImageView.setImageResource(R.drawable.doctor_wizerd_arrow);
            mInsuranceTextView.setTextColor(getResources().getColor(R.color.main_doctors_specialy_button_text_color));
        } else {
            mInsuranceImageView.setImageResource(R.drawable.doctor_wizerd_insurance_disabled);
            mInsuranceArrowImageView.setImageResource(R.drawable.doctor_wizerd_arrow_disaibeld);
            mInsuranceTextView.setTextColor(getResources().getColor(R.color.main_doctors_specialy_disable_button_text_color));
        }
    }

    /**
     * Hides the keyboard and tells PelvaNiaModel the wizard is finished, then removes this
     * fragment with the pop animation.
     */
    public void backTapped(View v) {
        lowerKeyboard();
        PelvaNiaModel.getInstance().finishedDoctorWizard();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
        ft.remove(this);
        ft.commit();
    }

    /**
     * Each branch runs only when its button is not already selected, so repeating a tap neither
     * restarts a location lookup nor resets the layouts. Selecting location sets mUseLocation,
     * shows the loader, calls acquireLocation and swaps which layout is visible. Selecting
     * country/city reverses the flags and layouts without touching the loader.
     */
    private void navigationButtonTapped(int buttonTappedId) {
        switch (buttonTappedId)
        {
            case R.id.main_doctors_navigation_country_city_button:
                if (!mCountryCityButton.isSelected()) {
                    mDoctorWizardManager.mUseLocation = false;
                    mLocationButton.setSelected(false);
                    mCountryCityButton.setSelected(true);
                    mManualLocationLayout.setVisibility(View.VISIBLE);
                    mAutoLocationLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.main_doctors_navigation_location_button:
                if (!mLocationButton.isSelected()) {
                    mDoctorWizardManager.mUseLocation = true;
                    mLoaderLayout.setVisibility(View.VISIBLE);
                    mDoctorWizardManager.acquireLocation();
                    mLocationButton.setSelected(true);
                    mCountryCityButton.setSelected(false);
                    mManualLocationLayout.setVisibility(View.INVISIBLE);
                    mAutoLocationLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Selects the tapped radius button, deselects the rest and parses the selected button's tag as
     * the distance; for example, a tag of "40" stores 40. The tag must be a string holding an
     * integer, or parseInt throws. An id matching no button deselects all of them and leaves
     * mDistance unchanged.
     */
    private void navigationRadiusTapped(int buttonTappedId) {
        for (Button button : mNavigationRadiusButtons) {
            if (button.getId() == buttonTappedId) {
                button.setSelected(true);
                mDoctorWizardManager.mDistance = Integer.parseInt((String) button.getTag());
            } else {
                button.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_doctors_search_specialy_layout:
                // The previous specialty is dropped before the list opens, so mSpecialty stays
                // null until a new one is written.
                mDoctorWizardManager.mSpecialty = null;
                moveToListFragment(ExplorerType.SPECIALTY, PelvaNiaModel.getInstance().mParser.specialties);
                break;
            case R.id.main_doctors_search_sub_specialy_layout:
                // Does nothing unless the chosen specialty has sub-specialties, which matches the
                // disabled look set by refreshButtons. The old sub-specialty is cleared before its
                // list opens.
                if (mDoctorWizardManager.mSpecialty != null && mDoctorWizardManager.mSpecialty.subSpecialties.size() != 0) {
                    mDoctorWizardManager.mSubSpecialty = null;
                    moveToListFragment(ExplorerType.SPECIALTY, mDoctorWizardManager.mSpecialty.subSpecialties);
                }
                break;
            case R.id.main_doctors_navigation_country_city_button:
            case R.id.main_doctors_navigation_location_button:
                navigationButtonTapped(view.getId());
                break;
            case R.id.main_doctors_navigation_20:
            case R.id.main_doctors_navigation_40:
            case R.id.main_doctors_navigation_60:
            case R.id.main_doctors_navigation_80:
            case R.id.main_doctors_navigation_100:
                navigationRadiusTapped(view.getId());
                break;
            case R.id.main_doctors_country_layout:
                // The country list always opens; the city and insurance lists below need a chosen
                // country with a non-empty list.
                moveToListFragment(ExplorerType.COUNTRY, PelvaNiaModel.getInstance().mParser.countries);
                break;
            case R.id.main_doctors_city_layout:
                if (mDoctorWizardManager.mCountry != null && mDoctorWizardManager.mCountry.cities.size() != 0) {
                    moveToListFragment(ExplorerType.CITY, mDoctorWizardManager.mCountry.cities);
                }
                break;
            case R.id.main_doctors_insurance_layout:
                if (mDoctorWizardManager.mCountry != null && mDoctorWizardManager.mCountry.mInsuranceCompanies.size() != 0) {
                    moveToListFragment(ExplorerType.INSURANCE, mDoctorWizardManager.mCountry.mInsuranceCompanies);
                }
                break;
            case R.id.search_doctors_button:
                // The result fragment is added under the tag doctors_result_fragment, so it can be
                // found by that name.
                Fragment doctorSearchResultFragment = new DoctorSearchResultFragment();
                pushToFragment(doctorSearchResultFragment, "doctors_result_fragment");
                break;
        }
    }

    /**
     * Hands the list, its type and a reference back to this fragment to a new ListFragment before
     * pushing it. The list object itself is assigned, not copied.
     */
    private void moveToListFragment(ExplorerType type, ArrayList list) {
        ListFragment listFragment = new ListFragment();
        listFragment.explorerType = type;
        listFragment.listData = list;
        listFragment.mDoctorsSearchFragment = this;
        pushToFragment(listFragment);
    }

    /**
     * Adds rather than replaces, so this fragment stays in the container underneath. The new
     * fragment is recorded on MainActivity's stack after the commit.
     */
    private void pushToFragment(Fragment fragment) {
        lowerKeyboard();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
        ft.add(R.id.fragment_container, fragment);
        ft.commit();
        MainActivity ma = (MainActivity) getActivity();
        ma.addFragmentToStack(fragment);
    }

    /**
     * Same as the untagged overload, except that the fragment is added under the given tag.
     */
    private void pushToFragment(Fragment fragment, String name) {
        lowerKeyboard();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
        ft.add(R.id.fragment_container, fragment, name);
        ft.commit();
        MainActivity ma = (MainActivity) getActivity();
        ma.addFragmentToStack(fragment);
    }

    @Override
    public void onDestroy() {
        // Drops the manager's reference so it no longer points at this destroyed fragment.
        mDoctorWizardManager.doctorSearchFragment = null;
        super.onDestroy();
    }
}

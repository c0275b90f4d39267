/*
 * Builds the home screen: a grid of image buttons that each open a content screen, plus a
 * horizontal row of promoted-app cells. Button taps go through onClick, and menu choices go
 * through moveTo; both reach moveToExplorerWithList or pushToFragment, which add the new fragment
 * on top of fragment_container and report it to MainActivity. The app row fills in asynchronously:
 * onCreateView registers mGetAppsReceiver and then asks the model to fetch. When the receiver
 * hears done, it reads the model's list and builds the cells. onDestroyView unregisters the
 * receiver in case the fetch never finished.
 */
package pelvania.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import pelvania.activities.MainActivity;
import pelvania.activities.PelvaNiaApplication;
import pelvania.data.PromotedApp;
import pelvania.model.PelvaNiaModel;

public class MainFragment extends Fragment implements View.OnClickListener {

    /**
     * Time of the last accepted click, in SystemClock.elapsedRealtime milliseconds. It starts at
     * 0, so the first click passes once the device has been up for more than a second.
     */
    private long mLastClickTime;
    public ImageButton diseaseButton;
    public ImageButton drugsButton;
    public ImageButton treatmentsButton;
    public ImageButton examinationsButton;
    public ImageButton vitaminsButton;
    public ImageButton vaccinesButton;
    public ImageButton doctorsButton;
    public ImageButton questionsButton;
    public ImageButton definitionsButton;
    public ImageButton symptomCheckerButton;

    /**
     * Stays empty from the layout's side; mGetAppsReceiver adds the app row to it at runtime.
     */
    public HorizontalScrollView mApplicationScroller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        // Must run before setButtonsPositions, which reads the button fields this call fills.
        acquireUIElements(view);
        setButtonsPositions();

        // Each id here also needs a case in onClick, and it must resolve to an ImageButton in this
        // layout, because connectButtons casts and uses the result directly.
        int[] buttonsIds = {R.id.examinations_button, R.id.definitions_button, R.id.questions_button,
                R.id.vaccines_button, R.id.vitamins_button, R.id.drugs_button, R.id.diseases_button,
                R.id.treatments_button, R.id.symptom_checker_button ,R.id.doctors_button};

        connectButtons(buttonsIds, view);

        // Register for recommended apps list notification and fetch
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGetAppsReceiver,
                new IntentFilter("get_apps_status_changed_notification"));
        // Registering before the fetch starts means a status broadcast sent right away still finds
        // mGetAppsReceiver.
        PelvaNiaModel.getInstance().getPromotedApps();
        return view;
    }


    /**
     * The screen name is set on the shared tracker before the hit is built, so this screen view is
     * reported under the main screen's name.
     */
    @Override
    public void onResume() {
        // Get tracker.
        Tracker t = ((PelvaNiaApplication) getActivity().getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("Main Screen");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // onCreateView registers again, with a new fetch, when the view is made again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGetAppsReceiver);
        super.onDestroyView();
    }

    private void acquireUIElements(View view) {
        this.diseaseButton = (ImageButton) view.findViewById(R.id.diseases_button);
        this.drugsButton = (ImageButton) view.findViewById(R.id.drugs_button);
        this.treatmentsButton = (ImageButton) view.findViewById(R.id.treatments_button);
        this.examinationsButton = (ImageButton) view.findViewById(R.id.examinations_button);
        this.vitaminsButton = (ImageButton) view.findViewById(R.id.vitamins_button);
        this.vaccinesButton = (ImageButton) view.findViewById(R.id.vaccines_button);
        this.doctorsButton = (ImageButton) view.findViewById(R.id.doctors_button);
        this.questionsButton = (ImageButton) view.findViewById(R.id.questions_button);
        this.definitionsButton = (ImageButton) view.findViewById(R.id.definitions_button);
        this.symptomCheckerButton = (ImageButton) view.findViewById(R.id.symptom_checker_button);
        this.mApplicationScroller = (HorizontalScrollView) view.findViewById(R.id.main_application_scroller);
    }

    /**
     * Sizes tiles from the display width: each gets a third of the width, and its height is 90% of
     * that. For a 1080 px wide display, width is 360 and height is 324, and the vaccines tile gets
     * 162. Only minimums are set, so the layout can still grow the buttons.
     */
    private void setButtonsPositions() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x / 3;
        int height = (int) (width * 0.9);
        diseaseButton.setMinimumWidth(width);
        diseaseButton.setMinimumHeight(height);
        drugsButton.setMinimumHeight(height);
        treatmentsButton.setMinimumHeight(height);
        examinationsButton.setMinimumHeight(height);
        vaccinesButton.setMinimumHeight(height / 2);
        vitaminsButton.setMinimumWidth(width);
    }

    /**
     * Makes this fragment the single click handler for every listed id.
     */
    private void connectButtons(int[] uiIds, View view) {
        ImageButton button;
        for (int button_id : uiIds) {
            button = (ImageButton) view.findViewById(button_id);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Fragment frag;
        // A click within 1000 ms of the last accepted one is dropped, so a double tap cannot push
        // two screens. Example: with a click accepted at 5000, a tap at 5600 is ignored (600 <
        // 1000), while one at 6100 goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        // Only clicks that pass the check restart the one-second window.
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.diseases_button:
                moveToExplorerWithList(ExplorerType.DISEASES, true);
                break;
            case R.id.drugs_button:
                moveToExplorerWithList(ExplorerType.DRUGS, true);
                break;
            case R.id.treatments_button:
                moveToExplorerWithList(ExplorerType.TREATMENTS, true);
                break;
            case R.id.examinations_button:
                moveToExplorerWithList(ExplorerType.EXAMINATIONS, true);
                break;
            case R.id.doctors_button:
                frag = new DoctorsSearchFragment();
                pushToFragment(frag, "doctors_main_fragment",true);
                break;
            case R.id.vitamins_button:
                moveToExplorerWithList(ExplorerType.VITAMINS, true);
                break;
            case R.id.vaccines_button:
                moveToExplorerWithList(ExplorerType.VACCINES, true);
                break;
            case R.id.definitions_button:
                moveToExplorerWithList(ExplorerType.DEFINITIONS, true);
                break;
            case R.id.questions_button:
                moveToExplorerWithList(ExplorerType.QUESTIONS, true);
                break;
            case R.id.symptom_checker_button:
                frag = new SymptomCheckerMainFragment();
                pushToFragment(frag, "symptom_main_fragment",true);
                break;

        }
    }


    /**
     * Menu entry point. It opens the same screens as the buttons, but with no push animation and
     * no debounce. It also reaches the drug interaction and settings screens, which have no tile
     * here.
     */
    public Fragment moveTo(BurgerCellType celltype) {
        Fragment frag = null;
        switch (celltype) {
            case Diseases:
                moveToExplorerWithList(ExplorerType.DISEASES, false);
                break;
            case Drugs:
                moveToExplorerWithList(ExplorerType.DRUGS, false);
                break;
            case Vitamins:
                moveToExplorerWithList(ExplorerType.VITAMINS, false);
                break;
            case Vaccines:
                moveToExplorerWithList(ExplorerType.VACCINES, false);
                break;
            case Definitions:
                moveToExplorerWithList(ExplorerType.DEFINITIONS, false);
                break;
            case Questions:
                moveToExplorerWithList(ExplorerType.QUESTIONS, false);
                break;
            case Treatments:
                moveToExplorerWithList(ExplorerType.TREATMENTS, false);
                break;
            case Examinations:
                moveToExplorerWithList(ExplorerType.EXAMINATIONS, false);
                break;
            case Doctors:
                pushToFragment(new DoctorsSearchFragment(), "symptom_main_fragment",false);
                break;
            case SymptomChecker:
                pushToFragment(new SymptomCheckerMainFragment(), "symptom_main_fragment", false);
                break;

            case DrugInteraction:
                DrugInteractionFragment fragment = new DrugInteractionFragment();
                pushToFragment(fragment, "drug_interaction_fragment", false);
                break;
            case Settings:
                frag = new SettingsFragment();
                pushToFragment(frag, "settings_fragment", false);
                break;
        }
        return frag;
    }

    /**
     * Builds a fresh ExplorerFragment on each call and sets its type field before the transaction
     * is committed, so the type is already in place when the fragment creates its view.
     */
    private void moveToExplorerWithList(ExplorerType type, Boolean animate) {
        ExplorerFragment explorerFragment = new ExplorerFragment();
        explorerFragment.explorerType = type;
        pushToFragment(explorerFragment, "explorer_fragment", animate);
    }

    /**
     * Adds rather than replaces, so the new screen sits on top in fragment_container while earlier
     * ones stay attached; the same animator serves for enter and exit. After the commit,
     * MainActivity is told to keep the fragment on its stack and show the back button, so the host
     * activity must be a MainActivity.
     */
    private void pushToFragment(Fragment fragment, String name, Boolean animate) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (animate) {
            ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
        }
        ft.add(R.id.fragment_container, fragment, name);
        ft.commit();
        MainActivity ma = ((MainActivity) getActivity());
        ma.addFragmentToStack(fragment);
        ma.showBackButton();
    }


    /**
     * Handles status broadcasts from the promoted-apps fetch. A start state is ignored. Both
     * failed and done unregister the receiver, so the row is built at most once per registration.
     * Only done builds cells, one per app in the model's list.
     */
    private BroadcastReceiver mGetAppsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intent_state = intent.getStringExtra("state");
            if (intent_state.equals("start")) return;
            if (intent_state.equals("failed")) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGetAppsReceiver);
                return;
            }

            if (intent_state.equals("done")) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGetAppsReceiver);
                // Read only after done, when the model's list is taken as filled; an empty list
                // still adds an empty row.
                ArrayList<PromotedApp> listApps = PelvaNiaModel.getInstance().mApps;
                // add to scroll view
                LinearLayout linearLayout = new LinearLayout(MainFragment.this.getActivity());
                for (int x = 0; x < listApps.size(); x++){
                    // Each cell carries its PromotedApp as its tag, so the click listener reads
                    // the app back from the clicked view rather than from the loop index.
                    AppCell cell = new AppCell(MainFragment.this.getActivity());
                    cell.loadWithApp(listApps.get(x));
                    cell.setTag(listApps.get(x));
                    linearLayout.addView(cell);
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PromotedApp app = (PromotedApp) v.getTag();
                            String url = app.url;
                            // Opens the app's url with ACTION_VIEW, leaving it to whichever
                            // activity handles that link.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);

                        }
                    });
                }


                // A HorizontalScrollView takes only one direct child, so all cells go in through
                // this LinearLayout, whose default horizontal orientation lines them up in a row.
                MainFragment.this.mApplicationScroller.addView(linearLayout);
            }
        }

    };
}

/*
 * Every screen of the app is shown in one container. The home screen stays at the bottom, and each
 * later screen is added over it and recorded on fragmentStack. The back button, the back key, the
 * popup menu and the search field all act on that stack: backTapped pops the top screen and asks
 * it to remove itself, popToRoot empties the stack, and typing in the field pushes a search screen
 * that changeToNormalMode takes down. The back button, search bar, cancel button and banner are
 * shown or hidden as the stack changes, and showRoot restores the home state.
 */
package pelvania.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.welrobex.webtebandroid.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Stack;

import pelvania.fragments.BurgerCellType;
import pelvania.fragments.DrugInteractionFragment;
import pelvania.fragments.ExplorerFragment;
import pelvania.fragments.ExplorerType;
import pelvania.fragments.GeneralSearchFragment;
import pelvania.fragments.ListFragment;
import pelvania.fragments.MainFragment;
import pelvania.fragments.SearchFilterTypeEnum;
import pelvania.fragments.SettingsFragment;
import pelvania.model.PelvaNiaModel;

/**
 * The only activity: MainFragment is the root screen of fragment_container and every other screen
 * is added over it and kept on fragmentStack, which drives the back button and the back key.
 */
public class MainActivity extends FragmentActivity {

    // Menu entries in order, with their labels; Home pops to the root screen only.
    private static final BurgerCellType[] MENU_CELLS = {BurgerCellType.Home, BurgerCellType.Diseases,
            BurgerCellType.Drugs, BurgerCellType.Vitamins, BurgerCellType.Vaccines, BurgerCellType.Definitions,
            BurgerCellType.Questions, BurgerCellType.Treatments, BurgerCellType.Examinations,
            BurgerCellType.Doctors, BurgerCellType.SymptomChecker, BurgerCellType.DrugInteraction,
            BurgerCellType.Settings};
    /**
     * MENU_TITLES[x] labels MENU_CELLS[x], and showMenu uses the index as the item id, so both
     * arrays must keep the same length and order.
     */
    private static final int[] MENU_TITLES = {R.string.menu_home, R.string.menu_diseases, R.string.menu_drugs,
            R.string.menu_vitamins, R.string.menu_vaccines, R.string.menu_definitions, R.string.menu_questions,
            R.string.menu_treatments, R.string.menu_examinations, R.string.menu_doctors,
            R.string.menu_symptom_checker, R.string.menu_drug_interaction, R.string.menu_settings};

    /**
     * Holds only screens above the home screen, pushed by fragments through addFragmentToStack. An
     * entry may remain after its screen has removed itself, which backTapped allows for.
     */
    public Stack<Fragment> fragmentStack = new Stack<Fragment>();
    public EditText searchEditText;
    public ImageView searchImageView;
    public Button mCancelSearchButton;
    /**
     * True from enterSearchMode until changeToNormalMode; it keeps a second search screen from
     * being pushed while one is open.
     */
    public boolean isSearchModeOn;

    private MainFragment mMainFragment;
    private Button mBackButton;
    private Button mMenuButton;
    private View mSearchLayout;
    private PublisherAdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is set up before the layout and before the user id is read below.
        PelvaNiaModel.getInstance().setup(getApplicationContext());
        setContentView(R.layout.activity_main);

        mBackButton = (Button) findViewById(R.id.main_back_button);
        mMenuButton = (Button) findViewById(R.id.main_menu_button);
        mSearchLayout = findViewById(R.id.main_search_layout);
        searchEditText = (EditText) findViewById(R.id.main_search_edit_text);
        searchImageView = (ImageView) findViewById(R.id.main_search_image_view);
        mCancelSearchButton = (Button) findViewById(R.id.main_cancel_search_button);
        mAdView = (PublisherAdView) findViewById(R.id.main_ad_view);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTapped(v);
            }
        });
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        mCancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToNormalMode();
            }
        });
        // A tap on either the field or the icon enters search mode. changeToNormalMode gives the
        // icon this listener back after the search screen has taken it.
        searchEditText.setOnClickListener(mEnterSearchListener);
        searchImageView.setOnClickListener(mEnterSearchListener);
        // Typing enters search mode before the edit is applied, so the search screen's own watcher,
        // added while the screen is created, already sees this edit.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // after counts the inserted characters, so deleting or clearing text never enters
                // search mode.
                if (!isSearchModeOn && after > 0)
                    enterSearchMode();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The home screen is the root and is never on the stack.
        mMainFragment = new MainFragment();
        // Both screens go in one transaction, so the settings screen is added after the home
        // screen and lies above it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, mMainFragment, "main_fragment");
        // Until a user id is saved, the settings screen opens over the home screen.
        String userId = PelvaNiaModel.getInstance().mUserId;
        if (userId == null || userId.length() == 0) {
            SettingsFragment settingsFragment = new SettingsFragment();
            settingsFragment.isInitail = true;
            ft.add(R.id.fragment_container, settingsFragment, "settings_fragment");
            addFragmentToStack(settingsFragment);
        }
        ft.commit();
        // The button is hidden only when nothing was pushed; with the first-run settings screen it
        // keeps the layout's visibility.
        if (fragmentStack.isEmpty())
            mBackButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Only records the fragment; callers add it to fragment_container in their own transaction.
     */
    public void addFragmentToStack(Fragment fragment) {
        fragmentStack.push(fragment);
    }

    public void showBackButton() {
        mBackButton.setVisibility(View.VISIBLE);
    }

    public void showSearchBackButton() {
        mBackButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used while the search screen is on top, where the cancel button is the way out.
     */
    public void hideSearchBackButton() {
        mBackButton.setVisibility(View.INVISIBLE);
    }

    public void showSearchBar() {
        mSearchLayout.setVisibility(View.VISIBLE);
    }

    public void hideSearchBar() {
        // GONE rather than INVISIBLE, so the hidden bar takes no room in the layout.
        mSearchLayout.setVisibility(View.GONE);
    }

    public void changeSearchEditTextPlaceHolder(String placeHolder) {
        searchEditText.setHint(placeHolder);
    }

    /**
     * Pops the top screen and lets it remove itself through its own backTapped; a screen without
     * one is removed here. The drug interaction screen first closes its result view, if open.
     */
    public void backTapped(View v) {
        // screens that removed themselves (a pick in a list, a dialog's cancel) are dropped first
        while (!fragmentStack.isEmpty() && !fragmentStack.peek().isAdded())
            fragmentStack.pop();
        // Every listed screen had already gone, so the home state is restored without popping
        // anything.
        if (fragmentStack.isEmpty()) {
            showRoot();
            return;
        }
        Fragment fragment = fragmentStack.peek();
        // A true result means the screen handled the tap itself and stays on the stack.
        if (fragment instanceof DrugInteractionFragment && ((DrugInteractionFragment) fragment).goBackToInteractionView())
            return;
        // The screen is popped before the call, so its own backTapped sees the stack without it.
        fragmentStack.pop();
        try {
            // getMethod finds a public backTapped(View) on the fragment's class or a supertype.
            // With the back key, v is null.
            fragment.getClass().getMethod("backTapped", View.class).invoke(fragment, v);
        } catch (NoSuchMethodException e) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
            ft.remove(fragment);
            ft.commit();
        } catch (ReflectiveOperationException e) {
            // Any other reflective failure, including an exception thrown inside the screen's
            // backTapped (wrapped as InvocationTargetException), is rethrown unchecked.
            throw new RuntimeException(e);
        }

        // An empty stack restores the home state; if the search screen is on top again in search
        // mode, the back button is hidden.
        if (fragmentStack.isEmpty())
            showRoot();
        else if (isSearchModeOn && fragmentStack.peek() instanceof GeneralSearchFragment)
            hideSearchBackButton();
    }

    @Override
    public void onBackPressed() {
        // With nothing pushed, the default handling runs and finishes the activity.
        if (fragmentStack.isEmpty())
            super.onBackPressed();
        else
            backTapped(null);
    }

    /**
     * Removes every pushed screen at once, leaving search mode first.
     */
    public void popToRoot(View v) {
        // changeToNormalMode removes the search screens with its own cleanup, and the loop below
        // removes whatever is left.
        if (isSearchModeOn)
            changeToNormalMode();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        while (!fragmentStack.isEmpty())
            ft.remove(fragmentStack.pop());
        ft.commit();
        showRoot();
    }

    /**
     * Home state of the top bar: no back button, the search bar with its default hint, and no
     * banner.
     */
    private void showRoot() {
        mBackButton.setVisibility(View.INVISIBLE);
        showSearchBar();
        searchEditText.setHint(R.string.search_bar_hint);
        hideGoogleAd();
    }

    /*****************   Search mode   *********************/

    private View.OnClickListener mEnterSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Further taps while searching do nothing.
            if (!isSearchModeOn)
                enterSearchMode();
        }
    };

    /**
     * Pushes the search screen with the filter of the explorer or list screen on top, All
     * elsewhere. The search screen takes over the search icon and the text field's actions.
     */
    private void enterSearchMode() {
        isSearchModeOn = true;
        SearchFilterTypeEnum filterType = SearchFilterTypeEnum.All;
        ExplorerType explorerType = null;
        // Example: with a DRUGS explorer or list screen on top, the search opens filtered to
        // Drugs; over any other screen, or over the home screen, it stays All.
        if (!fragmentStack.isEmpty() && fragmentStack.peek() instanceof ExplorerFragment)
            explorerType = ((ExplorerFragment) fragmentStack.peek()).explorerType;
        else if (!fragmentStack.isEmpty() && fragmentStack.peek() instanceof ListFragment)
            explorerType = ((ListFragment) fragmentStack.peek()).explorerType;
        if (explorerType != null) {
            switch (explorerType) {
                case DISEASES: filterType = SearchFilterTypeEnum.Diseases; break;
                case DRUGS: filterType = SearchFilterTypeEnum.Drugs; break;
                case VITAMINS: filterType = SearchFilterTypeEnum.Vitamins; break;
                case VACCINES: filterType = SearchFilterTypeEnum.Vaccines; break;
                case DEFINITIONS: filterType = SearchFilterTypeEnum.Definitions; break;
                case QUESTIONS: filterType = SearchFilterTypeEnum.Questions; break;
                case TREATMENTS: filterType = SearchFilterTypeEnum.Treatments; break;
                case EXAMINATIONS: filterType = SearchFilterTypeEnum.Examinations; break;
                // Explorer types without a matching filter keep All.
                default: break;
            }
        }

        GeneralSearchFragment searchFragment = new GeneralSearchFragment();
        searchFragment.mMainActivity = this;
        searchFragment.filterType = filterType;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, searchFragment, "general_search_fragment");
        ft.commit();
        addFragmentToStack(searchFragment);
        // Runs the add at once; otherwise the screen's view would be created later and miss the
        // keystroke that opened the search.
        getSupportFragmentManager().executePendingTransactions();

        mCancelSearchButton.setVisibility(View.VISIBLE);
        hideSearchBackButton();
        hideGoogleAd();
    }

    /**
     * Leaves search mode: the search screen and the pages pushed over it are removed (unless it
     * already removed itself) and the field is cleared.
     */
    public void changeToNormalMode() {
        // Reached from the cancel button and from popToRoot; outside search mode it does nothing.
        if (!isSearchModeOn)
            return;
        GeneralSearchFragment searchFragment = null;
        // The stack iterates from bottom to top, so the last match is the topmost search screen.
        for (Fragment fragment : fragmentStack) {
            if (fragment instanceof GeneralSearchFragment)
                searchFragment = (GeneralSearchFragment) fragment;
        }
        // null when the search screen already removed itself through backTapped; then only the
        // field, buttons and keyboard are reset.
        if (searchFragment != null) {
            // The screen's watcher is detached first so that the setText below does not reach it.
            searchEditText.removeTextChangedListener(searchFragment.mTextWatcher);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
            Fragment fragment;
            // Pops and removes from the top down to and including the search screen; for example,
            // [list, search, page] leaves [list].
            do {
                fragment = fragmentStack.pop();
                ft.remove(fragment);
            } while (fragment != searchFragment);
            ft.commit();
        }
        searchEditText.setText("");
        isSearchModeOn = false;
        searchImageView.setOnClickListener(mEnterSearchListener);
        mCancelSearchButton.setVisibility(View.INVISIBLE);
        // Hides the soft keyboard that the field may have opened.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        // Screens left below the search can still be popped, so the back button comes back.
        if (fragmentStack.isEmpty())
            showRoot();
        else
            showBackButton();
    }

    /*****************   Menu   *********************/

    private void showMenu() {
        PopupMenu popup = new PopupMenu(this, mMenuButton);
        // Each item's id and order is its index into MENU_CELLS, which the click handler reads
        // back.
        for (int x = 0; x < MENU_CELLS.length; x++)
            popup.getMenu().add(Menu.NONE, x, x, MENU_TITLES[x]);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every entry starts from the home screen.
                popToRoot(null);
                // Read after popToRoot, so moveTo always starts from the home screen. Home needs
                // nothing more.
                BurgerCellType cellType = MENU_CELLS[item.getItemId()];
                if (cellType != BurgerCellType.Home)
                    mMainFragment.moveTo(cellType);
                return true;
            }
        });
        popup.show();
    }

    /*****************   Banner   *********************/

    public void showGoogleAd(Bundle bundle) {
        mAdView.setVisibility(View.VISIBLE);
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // A non-null bundle is sent as network extras for the AdMob adapter; null sends a plain
        // request.
        if (bundle != null)
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        mAdView.loadAd(builder.build());
    }

    public void hideGoogleAd() {
        // GONE, so the hidden banner takes no room.
        mAdView.setVisibility(View.GONE);
    }
}

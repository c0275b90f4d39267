/*
 * Exercises the main activity's shell: the promoted-app strip filled from the server, the
 * fragmentStack of pushed screens with its back button, back key and ad view, the popup menu,
 * search mode and the first-launch Settings. Helpers send key presses, pick a menu entry by its
 * title through the popup's click listener, and collect the states of promoted-app fetches from
 * local broadcasts. The shared PelvaNiaModel singleton is read for fetched apps and search
 * results. Its server URL is pointed at a held socket when a fetch must stay pending. Tests begin
 * with launch, or with launchAsIs for the first-launch state without a user.
 */
package pelvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.welrobex.webtebandroid.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import pelvania.fragments.DrugInteractionFragment;
import pelvania.fragments.ExplorerFragment;
import pelvania.fragments.GeneralSearchFragment;
import pelvania.fragments.SearchFilterTypeEnum;
import pelvania.fragments.SettingsFragment;
import pelvania.fragments.WebFragment;
import pelvania.model.PelvaNiaModel;
import pelvania.search.SearchObject;

/** The app shell: home screen, promoted apps, navigation, menu, search mode, first launch. */
public class ShellTest extends AppTestBase {

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ViewGroup strip() {
        return (ViewGroup) view(R.id.main_application_scroller);
    }

    private void backKey() {
        // Dispatches a down event and then an up event, so a handler that acts on either one sees
        // a full press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void chooseMenuEntry(String title) {
        tap(view(R.id.main_menu_button));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int x = 0; x < menu.size(); x++)
            if (menu.getItem(x).getTitle().toString().equals(title))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(x));
        idle();
    }

    @Test
    public void promotedAppsArePublishedOnesByPositionAndOpenTheirLink() {
        launch();
        // The strip fills once the fetch answers. Waiting for the first row's icons as well keeps
        // the text and tap checks below from running while images are still loading.
        waitFor(() -> strip().getChildCount() > 0 && iconsLoaded((ViewGroup) strip().getChildAt(0)));
        assertEquals(Arrays.asList("حاسبة السعرات", "دليل الحمل"), texts(strip()));

        // The strip's first child is a row group, and that group's first child is the first app's
        // tile; tapping it starts a view intent on that app's store page.
        tap(((ViewGroup) strip().getChildAt(0)).getChildAt(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.example.calories", intent.getDataString());
    }

    private final List<String> mAppsStates = new ArrayList<String>();
    private final BroadcastReceiver mAppsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAppsStates.add(intent.getStringExtra("state"));
        }
    };

    /** The states of the promoted apps fetches from now on, until the test ends. */
    private List<String> appsStates() {
        // Registering here rather than in setup lets each test start listening before launch, so
        // the states of the first fetch are caught.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(mAppsReceiver,
                new IntentFilter("get_apps_status_changed_notification"));
        return mAppsStates;
    }

    @After
    public void stopListening() {
        // Runs after every test, including those that never registered the receiver.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(mAppsReceiver);
    }

    @Test
    public void failedAppsFetchLeavesTheStripEmpty() {
        List<String> states = appsStates();
        // Stopping the server before launch makes the first fetch fail. mApps then stays null,
        // unlike the empty list that a successful empty answer leaves.
        server.stop();
        launch();
        waitFor(() -> states.contains("failed"));
        assertEquals(0, strip().getChildCount());
        assertNull(PelvaNiaModel.getInstance().mApps);
    }

    @Test
    public void homeScreenMadeAgainWhileTheAppsAreFetched() throws Exception {
        List<String> states = appsStates();
        // The fetch waits on a port the test answers after the screen is made again
        try (ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The app's fetch connects to this socket and waits, since nothing answers until
            // respond is called.
            PelvaNiaModel.getInstance().mServerUrl = "http://127.0.0.1:" + held.getLocalPort() + "/";
            launch();
            // recreate closes the first screen while its fetch is still pending and makes a new
            // one that starts a fetch of its own; activity must then be read again from the
            // controller.
            controller.recreate();
            activity = controller.get();
            // one fetch at a time, the first one the closed screen's
            for (int x = Collections.frequency(states, "start"); x > 0; x--) {
                int done = Collections.frequency(states, "done") + 1;
                respond(held, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
                waitFor(() -> Collections.frequency(states, "done") == done);
            }
        }
        // The empty JSON array leaves an empty list in the model, not null.
        assertTrue(PelvaNiaModel.getInstance().mApps.isEmpty());
    }

    @Test
    public void pushedScreenGoesOnBackKeyAndBackKeyAtHomeLeaves() {
        launch();
        tap(view(R.id.drugs_button));
        Fragment explorer = top();
        // The Drugs button pushes an explorer screen, which brings up the back button and the ad.
        assertTrue(explorer instanceof ExplorerFragment && explorer.isAdded());
        assertEquals(View.VISIBLE, view(R.id.main_back_button).getVisibility());
        PublisherAdView ad = (PublisherAdView) view(R.id.main_ad_view);
        assertEquals(View.VISIBLE, ad.getVisibility());

        backKey();
        // The back key pops the only pushed screen. At home the back button is invisible, the ad
        // is gone and the activity stays open.
        assertTrue(activity.fragmentStack.isEmpty());
        assertFalse(explorer.isAdded());
        assertEquals(View.INVISIBLE, view(R.id.main_back_button).getVisibility());
        assertEquals(View.GONE, ad.getVisibility());
        assertFalse(activity.isFinishing());

        // A back key at home, with nothing left to pop, finishes the activity.
        backKey();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuEntryStartsFromHomeAndHomePopsToRoot() {
        launch();
        tap(view(R.id.drugs_button));
        Fragment explorer = top();

        // A menu entry replaces whatever was pushed: the stack holds just the new screen, and the
        // explorer is removed.
        chooseMenuEntry("Drug interaction");
        // getLatestPopupMenu still returns the popup just used, so its entries can be read in
        // order.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> titles = new ArrayList<String>();
        for (int x = 0; x < menu.size(); x++)
            titles.add(menu.getItem(x).getTitle().toString());
        assertEquals(Arrays.asList("Home", "Diseases", "Drugs", "Vitamins", "Vaccines", "Definitions", "Questions",
                "Treatments", "Examinations", "Doctors", "Symptom checker", "Drug interaction", "Settings"), titles);
        assertEquals(1, activity.fragmentStack.size());
        assertTrue(top() instanceof DrugInteractionFragment && top().isAdded());
        assertFalse(explorer.isAdded());
        Fragment interaction = top();
        // The drug interaction screen hides the search bar; Home shows it again and empties the
        // stack.
        assertEquals(View.GONE, view(R.id.main_search_layout).getVisibility());

        chooseMenuEntry("Home");
        assertTrue(activity.fragmentStack.isEmpty());
        assertFalse(interaction.isAdded());
        assertEquals(View.VISIBLE, view(R.id.main_search_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.main_back_button).getVisibility());
    }

    @Test
    public void searchModeFromHomeOpensAWebPageAndLeaves() {
        launch();
        // Typing on the home screen turns search mode on and pushes a search screen with no type
        // filter.
        activity.searchEditText.setText("Diabetes");
        idle();
        assertTrue(activity.isSearchModeOn);
        GeneralSearchFragment search = (GeneralSearchFragment) top();
        assertEquals(SearchFilterTypeEnum.All, search.filterType);
        assertEquals(View.VISIBLE, activity.mCancelSearchButton.getVisibility());

        tap(activity.searchImageView);
        final ListView list = (ListView) view(R.id.general_search_local_listView);
        waitFor(() -> PelvaNiaModel.getInstance().searchObjects.size() > 0);
        // Scans the results for the first row that is a web page; web stays -1 if there is none.
        int web = -1;
        for (int x = 0; x < list.getCount() && web < 0; x++)
            if (((SearchObject) list.getItemAtPosition(x)).isWeb)
                web = x;
        list.performItemClick(null, web, web);
        idle();
        WebFragment page = (WebFragment) top();
        WebView webView = (WebView) page.getView().findViewById(R.id.web_fragment_web_view);
        assertEquals("https://www.example.org/articles/diabetes-diet", shadowOf(webView).getLastLoadedUrl());

        // The back button pops only the web page, and with the search screen on top again the back
        // button is hidden.
        tap(view(R.id.main_back_button));
        assertFalse(page.isAdded());
        assertSame(search, top());
        assertEquals(View.INVISIBLE, view(R.id.main_back_button).getVisibility());

        // Cancel leaves search mode, removes the search screen and clears the bar.
        tap(activity.mCancelSearchButton);
        assertFalse(activity.isSearchModeOn);
        assertTrue(activity.fragmentStack.isEmpty());
        assertFalse(search.isAdded());
        assertEquals("", activity.searchEditText.getText().toString());
        assertEquals(View.INVISIBLE, activity.mCancelSearchButton.getVisibility());
    }

    @Test
    public void searchOverAListTakesItsTypeAndLeavesBackToIt() {
        launch();
        tap(view(R.id.drugs_button));
        Fragment explorer = top();
        // A search started over the drugs list takes that list's type as its filter, and
        // cancelling returns to the list with the back button still shown.
        tap(activity.searchEditText);
        assertEquals(SearchFilterTypeEnum.Drugs, ((GeneralSearchFragment) top()).filterType);

        tap(activity.mCancelSearchButton);
        assertSame(explorer, top());
        assertEquals(View.VISIBLE, view(R.id.main_back_button).getVisibility());
    }

    @Test
    public void doubleTapOnAListRowPushesOnePage() {
        launch();
        tap(view(R.id.drugs_button));
        ListView list = (ListView) top().getView().findViewById(R.id.explorer_list_view);
        // Two clicks in a row on the same row push only one page, so the stack holds the explorer
        // and one page.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(2, activity.fragmentStack.size());

        // A tap a second later is taken again
        backKey();
        // After the back key the clock moves on a full second, so a new click on the row is
        // accepted and pushes a page again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(2, activity.fragmentStack.size());
    }

    @Test
    public void firstLaunchWithoutUserOpensInitialSettings() {
        // Without a stored user, launch opens the first-launch Settings, hides the search bar and
        // shows a Start label.
        launchAsIs();
        assertTrue(top() instanceof SettingsFragment && top().isAdded());
        assertTrue(((SettingsFragment) top()).isInitail);
        assertEquals(View.GONE, view(R.id.main_search_layout).getVisibility());
        assertTrue(texts(top().getView()).contains("Start"));
    }
}

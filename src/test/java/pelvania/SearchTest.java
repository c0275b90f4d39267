/*
 * Drives the launched activity's search bar through small helpers that set text, press the search
 * key, scroll or tap a row, and then run the main looper so posted and delayed work happens.
 * Server results are read back from the shared PelvaNiaModel singleton: mSearchStatus tells when a
 * request has finished, and searchObjects holds the rows the list shows. One ListView holds the
 * local suggestions while typing and the server results after a search, so one list helper serves
 * both. Each test calls launch first, and the failure test stops the test server and restarts it
 * on its original port.
 */
package pelvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrobex.webtebandroid.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import contentserver.ContentServer;

import pelvania.fragments.EntityFragment;
import pelvania.fragments.ExplorerFragment;
import pelvania.fragments.WebFragment;
import pelvania.model.PelvaNiaModel;
import pelvania.model.SearchStatusEnum;
import pelvania.search.SearchObject;
import pelvania.search.SearchObjectType;

/**
 * Search from the bar: local suggestions, the server search and its paging, the filter
 * buttons, opening a result, the empty label and the error dialog.
 */
public class SearchTest extends AppTestBase {

    private ListView list() {
        return (ListView) activity.findViewById(R.id.general_search_local_listView);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Types a word into the bar. */
    private void type(String word) {
        // Setting the text fires the bar's text listeners, which start the suggestions and search
        // mode; idle then runs whatever they posted.
        activity.searchEditText.setText(word);
        idle();
    }

    /** Types a word into the bar and waits for the local suggestions. */
    private List<String> suggestions(String word) {
        type(word);
        // The suggestions arrive through the adapter, so this waits for a first row and then lets
        // 100 ms of delayed main-thread work run before the row texts are read.
        waitFor(() -> list().getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(list());
    }

    /** Waits until the server search in flight is done. */
    private List<SearchObject> results() {
        // Running 100 ms first lets a search that was just triggered mark itself IN_PROGRESS;
        // otherwise the wait below could pass on the status left from before. The final 200 ms
        // lets the results reach the list before callers count its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> PelvaNiaModel.getInstance().mSearchStatus != SearchStatusEnum.IN_PROGRESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return PelvaNiaModel.getInstance().searchObjects;
    }

    private void pressSearchKey() {
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private void scrollToEnd() {
        // Selecting the last row makes the list ask for the next page, and results then waits for
        // that page to finish.
        list().setSelection(list().getCount() - 1);
        idle();
        results();
    }

    private void tapRow(int position) {
        // Moving the clock on 1100 ms puts this tap more than a second after any earlier one, so
        // it is not taken as a repeat of a quick tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ListView list = list();
        list.setSelection(position);
        idle();
        // getChildAt counts only the rows on screen, so the child is found by its offset from the
        // first visible row: position 12 with row 10 first visible is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    @Test
    public void suggestionsFollowTheExplorerOnTop() {
        launch();
        // Elsewhere: every type's keywords, the match at the start first
        List<String> all = suggestions("diab");
        assertTrue(all.contains("Diabetes Mellitus"));
        assertTrue(all.contains("Diabetes Symptoms"));
        assertTrue(all.get(0).startsWith("Diabetes"));
        // Under All a suggestion asks the server
        tapRow(all.indexOf("Diabetes Mellitus"));
        assertEquals("Diabetes Mellitus", activity.searchEditText.getText().toString());
        assertEquals(1, results().size());
        assertEquals(1, results().get(0).objectId);

        // Cancelling leaves search mode, and the Diseases button then puts that type's explorer on
        // top, which narrows the suggestions to disease keywords.
        tap(activity.mCancelSearchButton);
        tap(view(R.id.diseases_button));
        assertTrue(top() instanceof ExplorerFragment);
        List<String> diseases = suggestions("diab");
        assertTrue(diseases.contains("Diabetes Mellitus"));
        assertFalse(diseases.contains("Diabetes Symptoms"));
        // Under a type a suggestion opens its item's page
        tapRow(diseases.indexOf("Diabetes Mellitus"));
        assertTrue(top() instanceof EntityFragment);
        assertEquals(1, ((EntityFragment) top()).mMetaData.objectId());
        // Under a type the server search asks for that type only, without filter buttons
        type("diabetes");
        pressSearchKey();
        assertEquals(1, results().size());
        assertEquals(View.GONE, view(R.id.general_search_filter_scroll_view).getVisibility());
    }

    @Test
    public void searchKeyAsksTheServerAndPagesByTen() {
        launch();
        type("a");
        pressSearchKey();
        assertEquals(10, results().size());
        assertEquals(10, list().getCount());
        assertEquals(View.VISIBLE, view(R.id.general_search_filter_scroll_view).getVisibility());
        assertTrue(view(R.id.filter_button4).isSelected());
        assertTrue(texts(list()).contains(results().get(0).title));
        // Each scroll to the end adds one page: 10 becomes 20, 30 and 40, and the fifth page
        // carries only the last 2 of 42, after which the status reports no more results.
        for (int expected : new int[] {20, 30, 40, 42}) {
            scrollToEnd();
            assertEquals(expected, results().size());
            assertEquals(expected, list().getCount());
        }
        assertEquals(SearchStatusEnum.NO_MORE_RESULTS, PelvaNiaModel.getInstance().mSearchStatus);
        assertEquals("https://www.example.org/articles/flu", results().get(41).url);
    }

    @Test
    public void filterButtonRunsTheSearchAgainByType() {
        launch();
        type("vaccine");
        tap(activity.searchImageView);
        assertEquals(7, results().size());
        // Of the 7 results for this word, 6 are vaccines. Picking the Vaccine filter runs the
        // search again for that type only, and the list keeps just those rows.
        tap(view(R.id.filter_button8));
        assertEquals(6, results().size());
        assertEquals(6, list().getCount());
        for (SearchObject so : results())
            assertEquals(SearchObjectType.Vaccine, so.searchObjectType);
        assertTrue(view(R.id.filter_button8).isSelected());
        assertFalse(view(R.id.filter_button4).isSelected());
        // Typing puts the picked filter back to All
        type("vaccine");
        pressSearchKey();
        assertEquals(7, results().size());
    }

    @Test
    public void resultOpensItsItemPageOrWebPage() {
        launch();
        type("diabetes");
        pressSearchKey();
        assertEquals(3, results().size());
        tapRow(0);
        assertTrue(top() instanceof EntityFragment);
        assertEquals(1, ((EntityFragment) top()).mMetaData.objectId());
        // The item page fills in its text after it opens, so the test waits for a known line of
        // its content to appear.
        waitFor(() -> texts(top().getView()).contains("السكري من النوع الثاني"));

        activity.backTapped(null);
        idle();
        tapRow(2);
        assertTrue(top() instanceof WebFragment);
        WebView web = (WebView) top().getView().findViewById(R.id.web_fragment_web_view);
        assertEquals("https://www.example.org/articles/diabetes-diet", shadowOf(web).getLastLoadedUrl());

        // Every item type opens its page, vitamins too
        type("vitamin");
        pressSearchKey();
        assertEquals(5, results().size());
        tapRow(0);
        assertTrue(top() instanceof EntityFragment);
        assertEquals(41, ((EntityFragment) top()).mMetaData.objectId());
    }

    @Test
    public void rowTakenForAnotherResultDropsTheLateImage() throws Exception {
        launch();
        type("diabetes");
        pressSearchKey();
        List<SearchObject> found = results();
        // Port 0 takes a free loopback port. The socket accepts the image request, but nothing
        // answers until respond is called, so that download stays pending.
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The first result's image comes from a port that answers when the test says so
            found.get(0).imageUrl = "http://127.0.0.1:" + slow.getLocalPort() + "/images/item.png";
            // The row made for result 0 starts the slow image load and is then handed back as the
            // recycled view for result 2, which puts result 2's image in it while the first load
            // still waits.
            View row = list().getAdapter().getView(0, null, list());
            list().getAdapter().getView(2, row, list());
            ImageView image = (ImageView) row.findViewById(R.id.server_search_image);
            waitFor(() -> image.getDrawable() != null);
            Drawable shown = image.getDrawable();
            respond(slow, "image/png", Files.readAllBytes(Paths.get("stubs/server/data/images/item.png")));
            // Waits a real second after answering so the late image has time to arrive; the
            // drawable must still be result 2's.
            long until = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > until);
            assertSame(shown, image.getDrawable());
        }
    }

    @Test
    public void noResultsShowTheEmptyLabel() {
        launch();
        type("zzz");
        pressSearchKey();
        assertEquals(0, results().size());
        assertEquals(View.VISIBLE, view(R.id.general_search_empty_label).getVisibility());
    }

    @Test
    public void failedPageShowsTheErrorDialogAndIsAskedAgain() {
        launch();
        type("a");
        pressSearchKey();
        assertEquals(10, results().size());
        int port = server.getPort();
        // With the server stopped, the request for the second page fails.
        server.stop();
        scrollToEnd();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.communication_error), shadowOf(dialog).getTitle().toString());
        assertEquals(View.INVISIBLE, view(R.id.general_search_loader_layout).getVisibility());
        assertEquals(10, list().getCount());

        // The failed page is asked for again by the next scroll, so no page is lost
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Restarting on the saved port brings back the address the app already sends to.
        server = ContentServer.start(port);
        // Four scrolls fetch the failed second page, then the third, the fourth and the short
        // fifth, which together reach 42.
        for (int x = 0; x < 4; x++)
            scrollToEnd();
        assertEquals(42, list().getCount());
    }
}

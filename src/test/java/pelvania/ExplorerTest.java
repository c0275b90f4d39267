/*
 * Drives the home screen's list screens through the inherited launch, tap, top, texts, waitFor and
 * idle helpers, then checks what each ExplorerFragment shows. The first test opens each type
 * button in turn and taps every filter button. For each filter it checks the rows, the A-Z header
 * and side index, and then opens a row down to its EntityFragment. The second test holds the
 * parser back and records its file_parsed_notification broadcasts to check which screen gets
 * filled and in what order. The third test removes one disease's English name and checks both A-Z
 * lists.
 */
package pelvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import pelvania.data.Disease;
import pelvania.fragments.EntityFragment;
import pelvania.fragments.ExplorerFilterType;
import pelvania.fragments.ExplorerFragment;
import pelvania.fragments.ListFragment;
import pelvania.model.PelvaNiaModel;

/**
 * Browsing the eight lists of the home screen under each filter, and a list screen opened before
 * the parser has read its files.
 */
public class ExplorerTest extends AppTestBase {

    /**
     * The ids of the home-screen buttons, each opening an ExplorerFragment, visited in this order
     * by the first test.
     */
    private static final int[] TYPE_BUTTONS = {R.id.diseases_button, R.id.drugs_button, R.id.treatments_button,
            R.id.examinations_button, R.id.vitamins_button, R.id.vaccines_button, R.id.definitions_button,
            R.id.questions_button};

    @Test
    public void everyTypeShowsRowsUnderEachFilterAndOpensThem() {
        launch();
        // Each pass ends with back from the explorer, so the next type button is tapped on the
        // home screen.
        for (int typeButton : TYPE_BUTTONS) {
            tap(activity.findViewById(typeButton));
            ExplorerFragment explorer = (ExplorerFragment) top();
            ListView list = (ListView) explorer.getView().findViewById(R.id.explorer_list_view);
            ViewGroup filters = (ViewGroup) explorer.getView().findViewById(R.id.explorer_filters_layout);
            for (int f = 0; f < filters.getChildCount(); f++) {
                // The filters layout also holds views that are not buttons; each button's tag is
                // its ExplorerFilterType.
                if (!(filters.getChildAt(f) instanceof Button))
                    continue;
                tap(filters.getChildAt(f));
                ExplorerFilterType filter = (ExplorerFilterType) filters.getChildAt(f).getTag();
                // Labels assertion failures with the type and filter, so a failing case names
                // itself.
                String where = explorer.explorerType + "/" + filter;
                List<String> rows = rows(list);
                assertFalse(where, rows.isEmpty());
                // Every category row has its icon
                for (int i = 0; filter == ExplorerFilterType.Categories && i < list.getCount(); i++)
                    assertNotNull(where, ((ImageView) list.getAdapter().getView(i, null, list)
                            .findViewById(R.id.explorer_cell_imageView)).getDrawable());

                // A-Z lists start with a letter header that the side index also shows
                int first = 0;
                if (filter == ExplorerFilterType.AZEnglish || filter == ExplorerFilterType.AZArabic) {
                    View index = explorer.getView().findViewById(filter == ExplorerFilterType.AZEnglish
                            ? R.id.explorer_left_sideIndex : R.id.explorer_right_sideIndex);
                    // An A-Z list starts with a one-character header row, and the index's first
                    // entry must match it.
                    assertEquals(where, 1, rows.get(0).length());
                    assertEquals(where, rows.get(0), texts(index).get(0));
                    first = 1;
                    if (filter == ExplorerFilterType.AZEnglish) {
                        // Touching the index at the second letter scrolls to its header
                        int headers = 0;
                        // Counts every String header through the end of the list, but fixes first
                        // at the second header; with headers at 0 and 7, first becomes 7.
                        for (int i = 0; i < list.getCount(); i++)
                            if (list.getItemAtPosition(i) instanceof String && ++headers == 2)
                                first = i;
                        // Touches the middle of the second of the index's equal slices; with 26
                        // headers on a 520-pixel index, y is 30, inside the 20–40 slice.
                        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5,
                                index.getHeight() * 1.5f / headers, 0));
                        // Called only for its 100 ms idle, so the scroll requested by the touch is
                        // laid out before the position is read.
                        rows(list);
                        assertEquals(where, first, list.getFirstVisiblePosition());
                        // Moves past the header to the first item under it.
                        first++;
                    }
                }

                // A grouping row opens its items in a list; an item opens its page
                String row = tapRow(list, first);
                // A grouping row opens a ListFragment instead of a page, so its first item is
                // tapped to reach the page.
                if (top() instanceof ListFragment) {
                    ListView items = (ListView) top().getView().findViewById(R.id.list_list_view);
                    assertFalse(where, rows(items).isEmpty());
                    row = tapRow(items, 0);
                }
                EntityFragment page = (EntityFragment) top();
                // The tapped row must name the page's item: its English name under AZEnglish,
                // otherwise name().
                assertTrue(where + ": " + row, row.contains(filter == ExplorerFilterType.AZEnglish
                        ? page.mMetaData.englishName() : page.mMetaData.name()));
                TextView title = (TextView) page.getView().findViewById(R.id.entity_object_headline);
                // The headline is filled after the page is shown, so the check waits for text.
                waitFor(() -> title.getText().length() > 0);
                assertEquals(where, page.mMetaData.name(), title.getText().toString());
                ListView fields = (ListView) page.getView().findViewById(R.id.entity_expandableListView);
                assertFalse(where, rows(fields).isEmpty());

                // Pops the list screen and page until this explorer is on top again, ready for the
                // next filter.
                while (top() != explorer)
                    tap(activity.findViewById(R.id.main_back_button));
            }
            tap(activity.findViewById(R.id.main_back_button));
            // Backing out of the explorer must leave the fragment stack empty.
            assertTrue(activity.fragmentStack.isEmpty());
        }
    }

    @Test
    public void screenOpenedBeforeParsingFillsWhenItsFilesArrive() {
        // Hold the parser back until the screens are open
        final List<Runnable> held = launchWithParserHeld();
        // Keeps the state extra of each broadcast in arrival order, so the first parsed file can
        // be checked.
        final List<String> parsed = new ArrayList<String>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                parsed.add(intent.getStringExtra("state"));
            }
        }, new IntentFilter("file_parsed_notification"));

        // A screen left before its files arrive must not hear of them, by back or by Home
        tap(activity.findViewById(R.id.diseases_button));
        // Diseases is left by back and treatments by popToRoot, covering both ways of leaving
        // before files arrive.
        tap(activity.findViewById(R.id.main_back_button));
        tap(activity.findViewById(R.id.treatments_button));
        activity.popToRoot(null);
        idle();

        tap(activity.findViewById(R.id.drugs_button));
        ExplorerFragment drugs = (ExplorerFragment) top();
        ListView list = (ListView) drugs.getView().findViewById(R.id.explorer_list_view);
        View loader = drugs.getView().findViewById(R.id.explorer_loader_layout);
        // Nothing is parsed yet, so the drugs screen shows its loader over an empty list.
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(0, list.getCount());

        // Exactly one parser run was held; starting it on the thread pool lets parsing begin only
        // now.
        assertEquals(1, held.size());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
        waitFor(() -> list.getCount() > 0);
        // The drugs file was asked for ahead of the queue, whose head is the diseases file
        assertEquals("Drugs", parsed.get(0));
        assertEquals(View.INVISIBLE, loader.getVisibility());
        assertFalse(rows(list).isEmpty());
        // The test ends only once the parser's AsyncTask reports FINISHED.
        waitFor(() -> PelvaNiaModel.getInstance().mParser.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void aToZListsLeaveOutAnItemWithoutEnglishName() throws JSONException {
        launch();
        // Rewrites the first disease from JSON with only ID and Name, so it has no English name.
        Disease unnamed = PelvaNiaModel.getInstance().mParser.diseases.get(0);
        unnamed.updateWithJSONObject(new JSONObject().put("ID", unnamed.objectId()).put("Name", unnamed.name()));
        tap(activity.findViewById(R.id.diseases_button));
        ViewGroup filters = (ViewGroup) top().getView().findViewById(R.id.explorer_filters_layout);
        ListView list = (ListView) top().getView().findViewById(R.id.explorer_list_view);
        // Arabic first, then English; the unnamed disease must be missing from both.
        for (ExplorerFilterType filter : new ExplorerFilterType[] {ExplorerFilterType.AZArabic, ExplorerFilterType.AZEnglish}) {
            for (int f = 0; f < filters.getChildCount(); f++)
                if (filters.getChildAt(f).getTag() == filter)
                    tap(filters.getChildAt(f));
            List<String> rows = rows(list);
            // More than one row shows the list still holds items besides its header.
            assertTrue(rows.size() > 1);
            assertFalse(rows.contains(unnamed.name()));
        }
    }

    /** Taps a shown list row past the lists' one-tap-a-second guard; returns its text. */
    private String tapRow(ListView list, int position) {
        // Idles 1100 ms, past the one-second guard, so a tap right after an earlier one is not
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Only visible rows are children, so the child index is the position minus the first
        // visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        // Joins the row's texts with spaces; callers search this string for an item's name.
        return String.join(" ", texts(row));
    }

    /** The text of each row as the list's adapter draws it, once the list is laid out. */
    private List<String> rows(ListView list) {
        // Idles 100 ms so pending layout and data changes land before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++)
            out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        return out;
    }
}

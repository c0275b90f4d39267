package pelvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.welrobex.webtebandroid.R;

import pelvania.data.Drug;
import pelvania.data.MetaData;
import pelvania.entity.Entity;
import pelvania.entity.FieldType;
import pelvania.fields.DangerView;
import pelvania.fields.SideEffectFieldView;
import pelvania.fields.WarningFieldView;
import pelvania.fragments.DrugInteractionFragment;
import pelvania.fragments.EntityFragment;
import pelvania.fragments.ExplorerFragment;
import pelvania.fragments.WebFragment;
import pelvania.model.PelvaNiaModel;
import pelvania.views.DrugInteractionResultView;
import pelvania.views.DrugInteractionView;

/**
 * Item pages (EntityFragment and its field views) and the drug interaction check, from the menu
 * and from a drug's page. The stand-in's pairs: 11+15 level 0, 14+16 level 2, 12+13 level 6;
 * 11+16 has none.
 */
// Native graphics makes the window count as visible, which suggestion lists need; the tall screen
// keeps every opened field of a page on it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
public class ItemPageTest extends AppTestBase {

    @Test
    public void drugPageShowsItsFieldsAndChecksAPairFromItsInteractionField() {
        launchFocused();
        EntityFragment page = openItem(R.id.drugs_button, "Paracetamol");
        View view = page.getView();
        ExpandableListView fields = (ExpandableListView) view.findViewById(R.id.entity_expandableListView);
        // Tapping the Html group does nothing (not collapsable); the others open on a tap
        int groups = fields.getExpandableListAdapter().getGroupCount();
        // Group 0 is tapped even when open, and it must stay expanded. Other groups are tapped
        // only when closed, because a tap on an open group would close it.
        for (int g = 0; g < groups; g++)
            if (g == 0 || !fields.isGroupExpanded(g))
                fields.performItemClick(null, fields.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
        settle();
        for (int g = 0; g < groups; g++)
            assertTrue(fields.isGroupExpanded(g));
        List<String> shown = texts(view);
        // Title, a group header and one line of each field: commercial names, side effects, the
        // interaction form, warnings, list
        for (String text : new String[] {"باراسيتامول", "معلومات الدواء", "Panadol", "بنادول", "Adol", "Julphar",
                "طفح جلدي", "باراسيتامول (Paracetamol)", "الكبد", "تحاميل"})
            assertTrue(text + " in " + shown, shown.contains(text));
        // A drug page has no DangerView; the vitamin page below has one.
        assertEquals(0, find(view, DangerView.class).size());
        // The rash row (Columns [6]) is marked in the sixth column only
        ViewGroup marks = (ViewGroup) find(view, SideEffectFieldView.class).get(0).findViewById(3000)
                .findViewById(R.id.side_effect_marks_layout);
        // Of the six marks, only index 5 holds a drawable.
        for (int m = 0; m < 6; m++)
            assertEquals(m == 5, ((ImageView) marks.getChildAt(m)).getDrawable() != null);
        // A warning's html reaches its web view as it is, percent sign and all
        WebView warning = (WebView) find(view, WarningFieldView.class).get(0).findViewById(R.id.warning_cell_webView);
        // Compared exactly, so any escaping or formatting pass that changes "100%" fails here.
        assertEquals("<p>لا تتجاوز أربعة غرامات في اليوم: أي 100% من الحد الأعلى للجرعة.</p>",
                shadowOf(warning).getLastLoadDataWithBaseURL().data);

        // The page's own drug is drug A and cannot be changed; the same drug again is refused
        DrugInteractionView check = find(view, DrugInteractionView.class).get(0);
        assertFalse(check.findViewById(R.id.drug_interaction_first_drug_editText).isEnabled());
        // Picking the page's own drug again is refused with a toast, before any request is made.
        pick(check, R.id.drug_interaction_second_drug_editText, "Paracetamol");
        tap(check.findViewById(R.id.drug_interaction_check_button));
        assertEquals("Choose two different drugs", ShadowToast.getTextOfLatestToast());
        pick(check, R.id.drug_interaction_second_drug_editText, "Fluoxetine");
        tap(check.findViewById(R.id.drug_interaction_check_button));
        waitFor(() -> !find(check, DrugInteractionResultView.class).isEmpty());
        assertResult(check, "Paracetamol and Fluoxetine", 2, "<p>تداخل بسيط:");
    }

    @Test
    public void interactionScreenFromTheMenu() {
        launchFocused();
        tap(activity.findViewById(R.id.main_menu_button));
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Chosen by its English title, so the test depends on that string.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals("Drug interaction"))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        idle();
        assertTrue(top() instanceof DrugInteractionFragment);
        DrugInteractionView check = find(top().getView(), DrugInteractionView.class).get(0);
        View button = check.findViewById(R.id.drug_interaction_check_button);

        tap(button);
        // With both boxes empty, the check only shows a toast.
        assertEquals("Choose two drugs first", ShadowToast.getTextOfLatestToast());
        pick(check, R.id.drug_interaction_first_drug_editText, "Metformin");
        pick(check, R.id.drug_interaction_second_drug_editText, "Ferrous Sulfate");
        tap(button);
        // Level 0 is a known interaction, shown in the panel like any other level
        waitFor(() -> !find(check, DrugInteractionResultView.class).isEmpty());
        assertResult(check, "Metformin and Ferrous Sulfate", 0, "<p>لا يوجد تداخل مهم");
        // Kept so it can be read after the panel closes.
        View arrow = find(check, DrugInteractionResultView.class).get(0).findViewById(R.id.drug_interaction_arrow_imageView);

        // Back closes the panel and clears both drugs, leaving the screen open
        tap(activity.findViewById(R.id.main_back_button));
        assertTrue(find(check, DrugInteractionResultView.class).isEmpty());
        // The closed panel is left alone by later layouts
        arrow.setX(-1);
        activity.getWindow().getDecorView().requestLayout();
        settle();
        assertEquals(-1f, arrow.getX(), 0f);
        assertTrue(top() instanceof DrugInteractionFragment);
        tap(button);
        assertEquals("Choose two drugs first", ShadowToast.getTextOfLatestToast());

        pick(check, R.id.drug_interaction_first_drug_editText, "Metformin");
        pick(check, R.id.drug_interaction_second_drug_editText, "Paracetamol");
        tap(button);
        // A pair with no known interaction gives a toast and no panel.
        waitFor(() -> "No interaction is known between these drugs".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(find(check, DrugInteractionResultView.class).isEmpty());

        // A failure shows the error dialog; Retry asks again
        server.stop();
        tap(button);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not reach the server", shadowOf(failed).getTitle().toString());
        tap(failed.getButton(AlertDialog.BUTTON_POSITIVE));
        // Retry asks again, and that request also fails, so a new dialog replaces the old one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
    }

    @Test
    public void failedPageFetchOffersRetryAndCancel() {
        launch();
        // Stopped before the page opens, so the page's first fetch fails.
        server.stop();
        EntityFragment page = openItem(R.id.drugs_button, "Paracetamol");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not reach the server", shadowOf(failed).getTitle().toString());
        // The loader is hidden while the error dialog is up.
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.entity_loader_layout).getVisibility());

        tap(failed.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);

        // Cancel closes the page: the explorer is on top again and the back button still works
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(page.isAdded());
        assertTrue(top() instanceof ExplorerFragment);
        assertNull(PelvaNiaModel.getInstance().entityFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_search_layout).getVisibility());
        tap(activity.findViewById(R.id.main_back_button));
        assertTrue(activity.fragmentStack.isEmpty());
    }

    @Test
    public void vitaminPageHasTheDangerViewAndItsLinkOpensAWebPage() {
        launch();
        EntityFragment page = openItem(R.id.vitamins_button, "Vitamin D");
        DangerView danger = find(page.getView(), DangerView.class).get(0);
        List<String> shown = texts(danger);
        for (String text : new String[] {"Vitamin D", "فيتامين د", "فيتامين ذائب في الدهون", "كالسيفيرول, Calciferol"})
            assertTrue(text + " in " + shown, shown.contains(text));
        // Danger 1 puts the arrow over the fourth of the five labels
        assertUnder(danger.findViewById(R.id.danger_arrow_imageView), danger.findViewById(R.id.danger_value_left_forth_view));

        WebView html = (WebView) page.getView().findViewById(R.id.html_field_view_web_view);
        // Calls the page's WebViewClient directly, as a tapped link would. The link must open in a
        // WebFragment rather than inside the field.
        shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, "https://www.example.org/health");
        settle();
        assertTrue(top() instanceof WebFragment);
        WebView web = (WebView) top().getView().findViewById(R.id.web_fragment_web_view);
        assertEquals("https://www.example.org/health", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fieldOfAnUnknownTypeReadsAsEmpty() throws JSONException {
        // A body whose TypeID the Entity does not map must leave the field EMPTY, not fail.
        Entity entity = new Entity(new JSONObject("{\"ID\": 1, \"Name\": \"x\", \"Fields\": [{\"Title\": \"t\", "
                + "\"Collapsable\": true, \"IsOpened\": false, \"Bodies\": [{\"TypeID\": 1, \"Content\": \"c\"}]}]}"));
        assertEquals(FieldType.EMPTY, entity.mFields.get(0).mFieldType);
    }

    /** Launches with the window focused, as on a device, which the drug boxes' suggestions need. */
    private void launchFocused() {
        launch();
        // Without window focus, the drug boxes never show their suggestions.
        controller.windowFocusChanged(true);
        idle();
    }

    /** Opens the item with the English name from the explorer of a home button, in A-Z when it has one. */
    private EntityFragment openItem(int homeButton, String englishName) {
        tap(activity.findViewById(homeButton));
        View explorer = top().getView();
        // Switches to A-Z when the explorer has it; otherwise the default filter stays.
        for (Button b : find(explorer, Button.class))
            if (b.getText().toString().equals("A-Z"))
                tap(b);
        ListView list = (ListView) explorer.findViewById(R.id.explorer_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only MetaData rows are matched, which skips letter headers.
            if (item instanceof MetaData && englishName.equals(((MetaData) item).englishName())) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
                // A null view is enough for the explorer's item handler.
                list.performItemClick(null, i, i);
                break;
            }
        }
        idle();
        EntityFragment page = (EntityFragment) top();
        // Holds after a load and after a failure: the model's pending entity is cleared and the
        // loader is hidden.
        waitFor(() -> PelvaNiaModel.getInstance().mEntity == null
                && (page.getView().findViewById(R.id.entity_loader_layout).getVisibility() != View.VISIBLE));
        settle();
        return page;
    }

    /** Types the name's first letters in a drug box and picks the drug from its suggestions. */
    private void pick(View form, int box, String englishName) {
        AutoCompleteTextView text = (AutoCompleteTextView) form.findViewById(box);
        text.requestFocus();
        // Three letters are typed to make the box offer suggestions.
        text.setText(englishName.substring(0, 3));
        settle();
        waitFor(() -> text.isPopupShowing());
        for (int i = 0; i < text.getAdapter().getCount(); i++) {
            if (((Drug) text.getAdapter().getItem(i)).englishName().equals(englishName)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
                // Reads the private mPopup field to reach the shown suggestion rows, so it depends
                // on that framework field's name.
                ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(text, "mPopup")).getListView();
                // getChildAt(i) assumes the match is among the rows shown from the top.
                suggestions.performItemClick(suggestions.getChildAt(i), i, i);
            }
        }
        idle();
        // A picked drug fills its box with text ending in "(EnglishName)".
        assertTrue(text.getText().toString(), text.getText().toString().endsWith("(" + englishName + ")"));
    }

    /** The panel names the pair, shows the server's text and puts its arrow under the level's marker. */
    private void assertResult(View form, String headline, int level, String text) {
        settle();
        DrugInteractionResultView result = find(form, DrugInteractionResultView.class).get(0);
        assertTrue(texts(result).contains(headline));
        WebView body = (WebView) result.findViewById(R.id.drug_interaction_web_view);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.startsWith(text));
        ViewGroup scale = (ViewGroup) result.findViewById(R.id.drug_interaction_interaction_layout);
        // The scale runs from level 6 at child 0 down to level 0 at child 6. For example, level 2
        // maps to child 4.
        assertUnder(result.findViewById(R.id.drug_interaction_arrow_imageView), scale.getChildAt(6 - level));
    }

    private static void assertUnder(View arrow, View marker) {
        // The marker's x is taken relative to its parent, so the parent's x is added. A marker of
        // width 0, not yet laid out, fails.
        float centre = arrow.getX() + arrow.getWidth() / 2f;
        float left = ((View) marker.getParent()).getX() + marker.getX();
        assertTrue(marker.getWidth() > 0 && centre > left && centre < left + marker.getWidth());
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Depth-first, parent before children, and v itself is included when it matches.
     */
    private static <T> List<T> find(View v, Class<T> type) {
        List<T> out = new java.util.ArrayList<T>();
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }
}

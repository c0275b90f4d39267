/*
 * Drives the app's symptom checker end to end under Robolectric against the local content server.
 * Each flow starts with the home button, picks a patient type row, picks a body part on the figure
 * or in its list, and picks a symptom. It then answers the web-view steps the server returns and
 * fills the result form. The private helpers always act on the top fragment's view, so each lookup
 * sees whichever screen the last tap pushed. The last test calls the parser directly after
 * replacing its lookup arrays.
 */
package pelvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;
import pelvania.checker.SymptomStep;
import pelvania.data.Symptom;
import pelvania.data.SymptomPatientType;
import pelvania.fragments.BodyPartFragment;
import pelvania.fragments.SymptomCheckerMainFragment;
import pelvania.fragments.SymptomsFragment;
import pelvania.model.ParserService;
import pelvania.model.PelvaNiaModel;

/**
 * The symptom checker: patient type, body part, symptom, the server's steps and the
 * result form.
 */
public class SymptomCheckerTest extends AppTestBase {

    /** From the home button over the figure to the sent result, with a step back on the way. */
    @Test
    public void walksToSentResult() {
        launch();
        tap(activity.findViewById(R.id.symptom_checker_button));
        assertTrue(top() instanceof SymptomCheckerMainFragment);
        // The three patient type rows; row 0 gives the man's figure here and is sent as Patient
        // "M", and row 2 gives the child's figure and "C" in a later test.
        assertEquals(Arrays.asList("رجل", "امرأة", "طفل"), texts(list(R.id.list_list_view)));
        tapRow(list(R.id.list_list_view), 0);

        assertTrue(top() instanceof BodyPartFragment);
        assertEquals(R.drawable.teb_check2_man, figure());
        // Continue stays disabled until a body part is chosen.
        assertTrue(!view(R.id.bodypart_continue_button).isEnabled());
        tap(view(R.id.men_head));
        assertEquals(R.drawable.teb_check2_man_head, figure());
        // Tapping the head on the figure also checks the matching row 0 of the body part list.
        assertTrue(list(R.id.bodypart_listView).isItemChecked(0));
        tap(view(R.id.bodypart_continue_button));

        assertTrue(top() instanceof SymptomsFragment);
        // The texts of the whole screen: the body part heading first, then its symptom rows, so
        // list row 0 is the first symptom.
        assertEquals(Arrays.asList("الرأس", "صداع", "الدوخة"), texts(top().getView()));
        tapRow(list(R.id.list_list_view), 0);

        assertTrue(step().contains("منذ متى تعاني من صداع"));
        assertEquals(Arrays.asList("أقل من يومين", "أكثر من أسبوع"), answers());
        tapAnswer(1);
        assertTrue(step().contains("هل يزداد صداع سوءا"));
        // Back shows the first step again, and its answer no longer counts
        tap(activity.findViewById(R.id.main_back_button));
        // The first step's answer buttons are shown again after Back.
        assertEquals(Arrays.asList("أقل من يومين", "أكثر من أسبوع"), answers());
        tapAnswer(0);
        assertTrue(step().contains("هل لديك حرارة مع صداع"));
        tapAnswer(0);
        step();
        assertEquals(Arrays.asList("Send me the result"), answers());
        tapAnswer(0);

        // The last tap of the final step opens the result form on the same screen, with no new
        // fragment.
        assertEquals(View.VISIBLE, view(R.id.wizard_step_final_step_layout).getVisibility());
        ((EditText) view(R.id.wizard_step_result_view_name_edit_text)).setText("Sara");
        ((EditText) view(R.id.wizard_step_result_view_email_edit_text)).setText("sara@example.com");
        pickAge(R.id.age_picker_button4);
        assertEquals("19 - 30", ((TextView) view(R.id.wizard_step_result_view_age_text)).getText().toString());
        tap(view(R.id.wizard_step_result_view_send_button));
        // Once sending finishes, every checker screen is popped, leaving the stack empty.
        waitFor(() -> activity.fragmentStack.isEmpty());

        Map<String, String> sent = new HashMap<String, String>();
        sent.put("Email", "sara@example.com");
        sent.put("Name", "Sara");
        sent.put("AgeGroup", "4");
        sent.put("Patient", "M");
        sent.put("Symptom", "61");
        sent.put("Answers", "1,3");
        // Answers holds two ids although three answers stand before the send tap: the answer taken
        // back by Back and the send tap itself are not in it. AgeGroup "4" comes from
        // age_picker_button4.
        assertEquals(Arrays.asList(sent), server.outbox);
        assertEquals("Thank you, the result was sent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_back_button).getVisibility());
    }

    /**
     * A body part from the list (symptom 66's own tree); the form refuses a missing or wrong email,
     * a missing name and an age group not chosen again after the form was closed.
     */
    @Test
    public void missingFieldShowsItsMessage() {
        launch();
        tap(activity.findViewById(R.id.symptom_checker_button));
        tapRow(list(R.id.list_list_view), 1);
        // Kept because, once the row tap pushes the symptoms screen, top() no longer reaches the
        // body part figure.
        View bodyParts = top().getView();
        assertEquals(R.drawable.teb_check2_woman, figure());
        // A list row moves straight on to the symptoms screen, with no continue tap; row 5 shows
        // the woman's belly figure.
        tapRow(list(R.id.bodypart_listView), 5);
        assertEquals(R.drawable.teb_check2_woman_belly, figure(bodyParts));

        assertTrue(top() instanceof SymptomsFragment);
        assertEquals(Arrays.asList("البطن", "ألم في البطن"), texts(top().getView()));
        tapRow(list(R.id.list_list_view), 0);
        assertTrue(step().contains("أين يتركز ألم البطن"));
        // The headline comes from this symptom's step data, not from the body part or symptom
        // names.
        assertEquals("Urinary problems", ((TextView) view(R.id.wizard_step_headline)).getText().toString());
        tapAnswer(1);
        assertTrue(step().contains("الزائدة الدودية"));
        tapAnswer(0);

        EditText name = (EditText) view(R.id.wizard_step_result_view_name_edit_text);
        EditText email = (EditText) view(R.id.wizard_step_result_view_email_edit_text);
        // With every field empty, the email is checked first.
        sendShows("Enter a valid email");
        email.setText("sara@example");
        // An address with no dot after the @ is refused like an empty one.
        sendShows("Enter a valid email");
        email.setText("sara@example.com");
        sendShows("Enter your name");
        name.setText("Sara");
        pickAge(R.id.age_picker_button2);
        // Closing hides the form. Answering the final step again at 140 reopens it, and the age
        // group picked before no longer counts.
        tap(view(R.id.wizard_step_result_view_close_button));
        assertEquals(View.INVISIBLE, view(R.id.wizard_step_final_step_layout).getVisibility());
        tapAnswer(0);
        sendShows("Choose your age group");
        // None of the refused sends reached the server.
        assertTrue(server.outbox.isEmpty());
    }

    /**
     * A step the server can't give shows the communication error; Cancel closes that screen and
     * takes its answer back, so the result sent later holds only the answers of the shown steps.
     */
    @Test
    public void failedStepIsTakenBack() {
        launch();
        tap(activity.findViewById(R.id.symptom_checker_button));
        tapRow(list(R.id.list_list_view), 2);
        assertEquals(R.drawable.teb_check2_child, figure());
        tapRow(list(R.id.bodypart_listView), 0);
        assertEquals(Arrays.asList("الرأس", "صداع"), texts(top().getView()));
        tapRow(list(R.id.list_list_view), 0);
        step();
        Fragment first = top();
        // Kept so the new server at 171 listens on the same port as the stopped one.
        int port = server.getPort();
        // With the server down, the step requested by the next answer cannot arrive.
        server.stop();
        tapAnswer(0);
        Fragment failed = top();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not reach the server", shadowOf(error).getTitle().toString());
        // The loader is hidden once the error dialog shows.
        assertEquals(View.INVISIBLE, view(R.id.wizard_step_loader_layout).getVisibility());
        tap(error.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(!failed.isAdded());

        server = ContentServer.start(port);
        // Answers through the first screen's own buttons, since it is top again after Cancel;
        // child 1 is a different answer from the failed one.
        tap(((LinearLayout) first.getView().findViewById(R.id.wizard_step_buttons_layout)).getChildAt(1));
        assertTrue(step().contains("هل يزداد صداع سوءا"));
        tapAnswer(1);
        step();
        tapAnswer(0);
        ((EditText) view(R.id.wizard_step_result_view_name_edit_text)).setText("Sara");
        ((EditText) view(R.id.wizard_step_result_view_email_edit_text)).setText("sara@example.com");
        pickAge(R.id.age_picker_button2);
        tap(view(R.id.wizard_step_result_view_send_button));
        waitFor(() -> server.outbox.size() == 1);
        assertEquals("C", server.outbox.get(0).get("Patient"));
        // The failed answer 0 is not in the list; only the answers of the shown steps are sent.
        assertEquals("2,6", server.outbox.get(0).get("Answers"));
    }

    /** Screens of the checker left by Home before their data came hear nothing of it. */
    @Test
    public void screensLeftByHomeHearNoMore() {
        // The parser's work is held, so no data has loaded when the checker opens.
        List<Runnable> held = launchWithParserHeld();
        tap(activity.findViewById(R.id.symptom_checker_button));
        // Home is pressed before the data arrives.
        activity.popToRoot(null);
        idle();
        // Runs the held parse only now, after the checker screens are gone.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
        waitFor(() -> PelvaNiaModel.getInstance().mParser.getStatus() == AsyncTask.Status.FINISHED);

        tap(activity.findViewById(R.id.symptom_checker_button));
        tapRow(list(R.id.list_list_view), 0);
        tap(view(R.id.men_head));
        tap(view(R.id.bodypart_continue_button));
        tapRow(list(R.id.list_list_view), 0);
        step();
        List<SymptomStep> steps = PelvaNiaModel.getInstance().mSymptomCheckerManager.mSymptomSteps;
        // Passes the one-tap-a-second guard before clicking an answer directly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ((LinearLayout) view(R.id.wizard_step_buttons_layout)).getChildAt(0).performClick();
        // Home is pressed while the next step is still being fetched.
        activity.popToRoot(null);
        // The step still reaches the model's list, which grows to two entries, but no screen is
        // pushed for it.
        waitFor(() -> steps.size() == 2);
        assertTrue(activity.fragmentStack.isEmpty());
    }

    /** Rows of the patient type relation that name a type or symptom not loaded are passed over. */
    @Test
    public void relationRowsOfUnloadedIdsArePassedOver() throws Exception {
        launch();
        ParserService parser = PelvaNiaModel.getInstance().mParser;
        // Only the man's type is loaded, and every symptom but 61
        SymptomPatientType man = parser.symptomPatientTypes.get(0);
        parser.patientTypeSparseArray = new SparseArray<SymptomPatientType>();
        parser.patientTypeSparseArray.put(man.objectId(), man);
        parser.symptomsSparseArray = new SparseArray<Symptom>();
        for (Symptom symptom : parser.symptoms)
            if (symptom.objectId() != 61)
                parser.symptomsSparseArray.put(symptom.objectId(), symptom);
        // Cleared so that only the reparse below can fill it.
        man.symptoms.clear();
        parser.parseSymptomPatientTypeRelation();
        assertFalse(man.symptoms.isEmpty());
        // Rows naming the unloaded types or symptom 61 are skipped instead of adding null entries.
        assertFalse(man.symptoms.contains(null));
    }

    private View view(int id) {
        // Looks only inside the top fragment, so an id on an older screen is not found.
        return top().getView().findViewById(id);
    }

    private ListView list(int id) {
        return (ListView) view(id);
    }

    private int figure() {
        return figure(top().getView());
    }

    private static int figure(View bodyParts) {
        // The drawable resource the figure image was created from, read through its Robolectric
        // shadow.
        return shadowOf(((ImageView) bodyParts.findViewById(R.id.bodypart_left_imageView)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a list row, past the lists' one-tap-a-second guard. */
    private void tapRow(ListView list, int position) {
        // Advances the main looper's clock by 1.1 seconds so the tap is not dropped as too soon
        // after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Builds a fresh row view from the adapter, because the list may hold no laid-out child
        // for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Waits for the top step's page, lets it finish loading as a browser would, returns its html. */
    private String step() {
        WebView web = (WebView) view(R.id.wizard_step_web_view);
        // The step's html is loaded through loadDataWithBaseURL, so the test waits until a call is
        // recorded.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // Robolectric's WebView never finishes a page by itself, so the test calls the client's
        // callback.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        idle();
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private List<String> answers() {
        // The answer buttons' texts, in their order in the layout.
        return texts(view(R.id.wizard_step_buttons_layout));
    }

    private void tapAnswer(int index) {
        tap(((LinearLayout) view(R.id.wizard_step_buttons_layout)).getChildAt(index));
    }

    private void pickAge(int buttonId) {
        tap(view(R.id.wizard_step_result_view_age_text));
        // The age choices are shown in a dialog, which is taken as the latest one opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(buttonId));
    }

    private void sendShows(String message) {
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(view(R.id.wizard_step_result_view_send_button));
        // Comparing with the dialog shown before proves a new one opened, even when its title
        // repeats the last one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}

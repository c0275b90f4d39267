/*
 * Tests the settings screen, which keeps a set of health-topic buttons and an email and saves them
 * on the test server, whose users map records what was saved under each user id. Helpers read the
 * picked buttons, fill the email and press save, and open Settings through the main menu's popup.
 * launchAsIs starts the app in its first-launch state, where Settings opens by itself. Clearing
 * the model singleton by reflection then stands in for a restart that reads the saved preferences.
 */
package pelvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.welrobex.webtebandroid.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import pelvania.fragments.SettingsFragment;
import pelvania.model.PelvaNiaModel;

/** Settings: health topics and an email, saved on the server and shown again. */
public class SettingsTest extends AppTestBase {

    private static final int[] BUTTONS = {R.id.settings_child_button, R.id.settings_diabitis_button,
            R.id.settings_heart_button, R.id.settings_drop_button, R.id.settings_pregnency_button,
            R.id.settings_diet_button, R.id.settings_ribbon_button, R.id.settings_intestine_button};

    private View screen() {
        return top().getView();
    }

    /**
     * Ids come back in BUTTONS order, whatever order the buttons were tapped in, so expected lists
     * must follow that order.
     */
    private List<Integer> selected() {
        List<Integer> out = new ArrayList<Integer>();
        for (int id : BUTTONS)
            if (screen().findViewById(id).isSelected())
                out.add(id);
        return out;
    }

    private String email() {
        return ((EditText) screen().findViewById(R.id.settings_email_editText)).getText().toString();
    }

    private void save(String email) {
        ((EditText) screen().findViewById(R.id.settings_email_editText)).setText(email);
        tap(screen().findViewById(R.id.settings_save_button));
    }

    private void openSettingsFromMenu() {
        tap(activity.findViewById(R.id.main_menu_button));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int x = 0; x < popup.getMenu().size(); x++) {
            MenuItem item = popup.getMenu().getItem(x);
            if (item.getTitle().toString().equals(activity.getString(R.string.menu_settings)))
                popup.getMenu().performIdentifierAction(item.getItemId(), 0);
        }
        idle();
        assertTrue(top() instanceof SettingsFragment);
    }

    private static Map<String, String> user(String email, String categories) {
        Map<String, String> user = new HashMap<String, String>();
        user.put("Email", email);
        user.put("Categories", categories);
        return user;
    }

    private String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or the latest one is no longer showing, so a caller
        // can poll until one appears.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
    }

    @Test
    public void savedChoiceReachesServerAndShowsAgainAfterRestart() throws Exception {
        // First launch: no user id yet, so Settings opens in its first-launch form
        launchAsIs();
        assertTrue(((SettingsFragment) top()).isInitail);
        tap(screen().findViewById(R.id.settings_heart_button));
        tap(screen().findViewById(R.id.settings_diet_button));
        save("reader@example.com");
        // Saving closes the first-launch Settings once the server has answered, leaving no screen
        // pushed.
        waitFor(() -> top() == null);
        // The server holds exactly one user, id 1001, with the email and the codes of the two
        // picked topics.
        assertEquals(Map.of("1001", user("reader@example.com", "132,321")), server.users);

        List<Integer> chosen = Arrays.asList(R.id.settings_heart_button, R.id.settings_diet_button);
        openSettingsFromMenu();
        assertEquals(chosen, selected());
        assertEquals("reader@example.com", email());

        // Restart: a new activity with a fresh model that reads the saved prefs
        controller.pause().stop().destroy();
        // Clearing the static sInstance makes getInstance build a new model that reads the stored
        // prefs, so the test server's URL has to be set on it again.
        Field instance = PelvaNiaModel.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PelvaNiaModel.getInstance().mServerUrl = server.baseUrl();
        launchAsIs();
        // With a saved user, the restarted app opens no first-launch Settings.
        assertNull(top());
        openSettingsFromMenu();
        assertEquals(chosen, selected());
        assertEquals("reader@example.com", email());

        // A registered user is only updated
        tap(screen().findViewById(R.id.settings_heart_button));
        tap(screen().findViewById(R.id.settings_ribbon_button));
        save("");
        waitFor(() -> top() == null);
        // There is still one entry under 1001, with heart removed, ribbon added and an empty
        // email, so the saved user was updated rather than a second one made.
        assertEquals(Map.of("1001", user("", "321,133")), server.users);
    }

    @Test
    public void invalidEmailSendsNothingAndFailureShowsError() {
        launchAsIs();
        // This address fails the email check: a dialog appears, the loader stays hidden and
        // nothing is sent.
        save("reader@example");
        assertEquals(activity.getString(R.string.settings_email_not_valid), dialogTitle());
        assertEquals(View.INVISIBLE, screen().findViewById(R.id.settings_loader_layout).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // With the server down the save fails. The error dialog shows, Settings stays on top and
        // no user is recorded.
        server.stop();
        save("reader@example.com");
        waitFor(() -> dialogTitle() != null);
        assertEquals(activity.getString(R.string.communication_error), dialogTitle());
        assertTrue(top() instanceof SettingsFragment);
        assertEquals(View.INVISIBLE, screen().findViewById(R.id.settings_loader_layout).getVisibility());
        assertTrue(server.users.isEmpty());
    }
}

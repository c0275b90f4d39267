package pelvania;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import contentserver.ContentServer;
import pelvania.activities.MainActivity;
import pelvania.model.PelvaNiaModel;

/**
 * Runs the app's MainActivity against the content server stand-in on a free loopback port, with a
 * fresh model for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ContentServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = ContentServer.start(0);
        // Gives each test a fresh singleton. setup only fills fields that are still null, so the
        // url set next survives the launch.
        Field instance = PelvaNiaModel.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PelvaNiaModel.getInstance().mServerUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Saves a user id as a registered user has one, so that the first-launch settings stay shut. */
    protected void saveUser(String userId) {
        // The file name and key must match the ones PelvaNiaModel reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("PelvaNia_PrefsFile", Context.MODE_PRIVATE)
                .edit().putString("UserID", userId).commit();
    }

    /** Starts the app as a registered user and waits until the shipped data is parsed. */
    protected MainActivity launch() {
        saveUser("1");
        return launchAsIs();
    }

    protected MainActivity launchAsIs() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Items alone are not enough; the task must also have finished, so the later files are in
        // too.
        waitFor(() -> PelvaNiaModel.getInstance().mParser.searchableObjects.size() > 0
                && PelvaNiaModel.getInstance().mParser.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return activity;
    }

    /** Starts the app as a registered user with the parser's task held back in the returned list. */
    protected List<Runnable> launchWithParserHeld() {
        saveUser("1");
        List<Runnable> held = new ArrayList<Runnable>();
        // The parser's task is queued in held instead of run, and the test starts it when it
        // chooses.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return held;
    }

    /** Runs the main looper until the condition holds, as network and parser callbacks arrive. */
    protected void waitFor(Callable<Boolean> condition) {
        // A wall-clock limit of 60 s across the whole wait.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting");
                // Idling delivers callbacks posted to the main looper. The sleep gives network and
                // parser threads time to work.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so the timeout message is not wrapped by the handler below.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs whatever the callback that met the condition posted.
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view, past the screens' one-tap-a-second guards. */
    protected void tap(View view) {
        // Moves the looper clock 1100 ms, past the 1000 ms double-click window.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        view.performClick();
        idle();
    }

    /** Answers the next request waiting on a port the test holds, with a 200 and this body. */
    protected static void respond(ServerSocket held, String type, byte[] body) throws IOException {
        try (Socket connection = held.accept()) {
            BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.US_ASCII));
            // Reads only the headers up to the blank line; any request body is left unread.
            while (!request.readLine().isEmpty())
                continue;
            OutputStream out = connection.getOutputStream();
            // Content-Length counts the body's bytes, not characters, and the two differ for
            // non-ASCII text.
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(body);
        }
    }

    protected Fragment top() {
        // Returns null when no screen is stacked.
        return activity.fragmentStack.isEmpty() ? null : activity.fragmentStack.peek();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree, so none of it is collected.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** True once every promoted app cell in the strip's row shows its icon. */
    protected static boolean iconsLoaded(ViewGroup row) {
        // An empty row counts as loaded, so callers check for cells first.
        for (int i = 0; i < row.getChildCount(); i++)
            if (((android.widget.ImageView) row.getChildAt(i).findViewById(
                    com.welrobex.webtebandroid.R.id.app_cell_icon_image_view)).getDrawable() == null)
                return false;
        return true;
    }
}

/*
 * Checks launch tracking through the log lines tagged Tracker. The application that Robolectric
 * creates before the test must log exactly one first-launch-after-install event, and a second
 * onCreate on that same object must log exactly one regular-launch event.
 */
package pelvania;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pelvania.activities.PelvaNiaApplication;

@RunWith(RobolectricTestRunner.class)
public class LaunchEventTest {

    private static List<String> hits() {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
            out.add(item.msg);
        return out;
    }

    @Test
    public void firstLaunchThenRegularLaunch() {
        // Robolectric has already created the application once, on a fresh install.
        assertEquals(1, hits().size());
        assertEquals(true, hits().get(0).contains("action=firstLaunchAfterInstall"));

        // Clearing the log first keeps the install event out of the second count, so the size
        // check sees only what the repeated onCreate logged.
        ShadowLog.clear();
        ((PelvaNiaApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(1, hits().size());
        assertEquals(true, hits().get(0).contains("action=RegularLaunch"));
    }
}

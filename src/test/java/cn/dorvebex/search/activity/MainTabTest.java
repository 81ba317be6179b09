/*
 * Drives the main tab activity: the three radio buttons select tabs by tag, and setup sends a
 * device report and a push report that the test reads back from StubServer's record. A missing
 * network suppresses the report, and two back presses leave the app. The exit test swaps in a
 * security manager so that a System.exit call surfaces as an exception the test can catch.
 */
package cn.dorvebex.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.Screens;
import cn.dorvebex.search.common.util.SharedManager;
import stubserver.StubServer;

/** The main tabs: switching, leaving with two back presses, and the device and push reports. */
@RunWith(AppTestRunner.class)
public class MainTabTest {

    @Test
    public void tabsSwitchAndTheReportsReachTheServer() {
        // The user id must be stored before setup, since the device report sent during start is
        // expected to carry it.
        SharedManager.userConfig.edit().putString("user_id", "4242").commit();
        Screens.device("tabs-device");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals("tab_home", main.getTabHost().getCurrentTabTag());
        main.findViewById(R.id.main_tab_radio_found).performClick();
        assertEquals("tab_found", main.getTabHost().getCurrentTabTag());
        main.findViewById(R.id.main_tab_radio_user).performClick();
        assertEquals("tab_user", main.getTabHost().getCurrentTabTag());
        // the device report (with the user) and the push report are kept apart
        Screens.waitFor(() -> StubServer.recorded("all", "device").contains("\"user_id\":\"4242\"")
                && StubServer.recorded("all", "push").contains("\"uuid\":\"tabs-device\""));
    }

    @Test
    public void withoutNetworkNoReportIsSent() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Screens.device("offline-device");
        SharedManager.userConfig.edit().putString("user_id", "4343").commit();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // The condition never holds, so this only lets the given time pass for any report to be
        // sent before the check.
        Screens.settle(() -> false, 3000);
        assertFalse(StubServer.recorded("all", "device").contains("\"user_id\":\"4343\""));
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The first press only shows the hint and leaves the activity open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Screens.texts(main).contains("再滑一次退出医搜"));
        // Every permission check passes except exit, which throws with the status, so the second
        // press cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the second back press exits");
        } catch (SecurityException expected) {
            // The activity is already finishing when the exit call is reached.
            assertTrue(main.isFinishing());
        } finally {
            // Restored even on failure, so later tests run without the override.
            System.setSecurityManager(null);
        }
    }
}

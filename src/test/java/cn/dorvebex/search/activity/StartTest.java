/*
 * Walks the launch flow of the loading activity. Without stored consent it opens the policy
 * dialog, and agreeing stores the consent flags and the privacy version the server reports. The
 * guide pager then shows, and its button opens the main tabs. Consent is kept in appConfig under
 * is_agreed_privacy, is_agreed_privacy_new and privacy_version, and the first-open flag in
 * firstOpenApp. A later start with consent and a stored version matching the server's goes
 * straight on to the tabs, while an older stored version asks again.
 */
package cn.dorvebex.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.Screens;
import cn.dorvebex.search.common.util.SharedManager;

/** The start: privacy consent (the server's policy version), the guide, then the main tabs. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksConsentThenShowsTheGuideThenTheMainTabs() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // While consent is missing, skipping keeps the guide pager hidden and the policy dialog is
        // started instead.
        loading.findViewById(R.id.tv_skip).performClick();
        assertEquals(View.GONE, loading.findViewById(R.id.view_pager).getVisibility());

        PolicyDialogActivity policy = Screens.next(loading);
        policy.findViewById(R.id.agree).performClick();
        assertTrue(SharedManager.appConfig.getBoolean("is_agreed_privacy", false));
        assertTrue(SharedManager.appConfig.getBoolean("is_agreed_privacy_new", false));
        // The version stored on agreeing is the server's, here 2.
        assertEquals("2", SharedManager.appConfig.getString("privacy_version", ""));
        // Returns the dialog's result to the loading activity, which then shows the guide.
        Screens.back(policy, loading);

        assertEquals(View.VISIBLE, loading.findViewById(R.id.view_pager).getVisibility());
        loading.findViewById(R.id.btn_open).performClick();
        assertEquals(MainTabActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // Opening the tabs clears the first-open flag, so the next start skips the guide.
        assertFalse(SharedManager.firstOpenApp.getBoolean("is_first_open_app", true));
    }

    @Test
    public void theGuideStillOpensTheTabsAfterARotation() throws Exception {
        SharedManager.appConfig.edit().putBoolean("is_agreed_privacy", true).putBoolean("is_agreed_privacy_new", true)
                .putString("privacy_version", "2").commit();
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        Screens.waitFor(() -> controller.get().findViewById(R.id.view_pager).getVisibility() == View.VISIBLE);
        // Recreating mimics a rotation; the new instance must rebuild the guide and keep its
        // button working.
        LoadingActivity rotated = controller.recreate().get();
        Screens.waitFor(() -> rotated.findViewById(R.id.view_pager).getVisibility() == View.VISIBLE);
        rotated.findViewById(R.id.btn_open).performClick();
        assertEquals(MainTabActivity.class.getName(), shadowOf(rotated).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingConsentClosesTheApp() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        PolicyDialogActivity policy = Screens.next(loading);
        policy.findViewById(R.id.disagree).performClick();
        // Disagreeing asks again in a dialog. Cancelling there finishes the policy dialog, and its
        // result then finishes the loading activity too.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(policy.isFinishing());
        Screens.back(policy, loading);
        assertTrue(loading.isFinishing());
        assertFalse(SharedManager.appConfig.getBoolean("is_agreed_privacy", false));
    }

    @Test
    public void laterStartWaitsThenOpensTheTabsAndANewerPolicyAsksAgain() throws Exception {
        SharedManager.appConfig.edit().putBoolean("is_agreed_privacy", true).putBoolean("is_agreed_privacy_new", true)
                .putString("privacy_version", "2").commit();
        // This is not a first open, so there is no guide and the activity waits before opening the
        // tabs.
        SharedManager.firstOpenApp.edit().putBoolean("is_first_open_app", false).commit();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Screens.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());

        // The stored 1 is older than the server's 2, so the next start shows the policy again with
        // the update text.
        SharedManager.appConfig.edit().putString("privacy_version", "1").commit();
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        PolicyDialogActivity policy = Screens.next(again);
        assertEquals("我们更新了隐私政策，请阅读并同意后继续使用。", policy.getIntent().getStringExtra("privacy_upd_desc"));
    }

    @Test
    public void consentWithoutAServerVersionKeepsTheStoredOne() {
        // Started directly, the dialog has no server version in its intent, so agreeing leaves the
        // stored 2 as it is.
        SharedManager.appConfig.edit().putString("privacy_version", "2").commit();
        PolicyDialogActivity policy = Robolectric.buildActivity(PolicyDialogActivity.class).setup().get();
        policy.findViewById(R.id.agree).performClick();
        assertEquals("2", SharedManager.appConfig.getString("privacy_version", null));
    }
}

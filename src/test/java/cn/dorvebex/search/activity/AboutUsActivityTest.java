/*
 * Checks the about screen: the version label and the two links. Each link opens the web view with
 * a title and a url. The privacy url comes from app config when one is stored and from the string
 * resource otherwise.
 */
package cn.dorvebex.search.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.common.util.SharedManager;

/** About us: the version and the agreement links. */
@RunWith(AppTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Clicks a view and returns the intent it started, failing unless that intent targets the web
     * view activity. Each call consumes one started intent.
     */
    private static Intent click(AboutUsActivity a, int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewWebActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void showsTheVersionAndOpensTheAgreementAndPolicy() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本 V1.4.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        Intent agreement = click(a, R.id.text_agreement);
        assertEquals("用户协议", agreement.getStringExtra("title"));
        assertEquals(a.getString(R.string.url_user_protocol), agreement.getStringExtra("url"));
        assertEquals(a.getString(R.string.url_privacy_policy), click(a, R.id.text_policy).getStringExtra("url"));
        // A stored privacy_url takes over from the resource on the next click. apply updates the
        // in-memory preferences at once, so no wait is needed.
        SharedManager.appConfig.edit().putString("privacy_url", "https://search.example/privacy").apply();
        assertEquals("https://search.example/privacy", click(a, R.id.text_policy).getStringExtra("url"));
    }
}

/*
 * Drives the voice search dialog. A long press on the mic shows a one-time explanation while the
 * first-use flag is Y, and asks for the record-audio permission when it is not held. Recognised
 * text is fed into the search results. The test sets the recogniser's text through
 * SpeechRecognizer.setText; with none set, recognition ends in an error.
 */
package cn.dorvebex.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.Screens;
import cn.dorvebex.search.common.constant.SharedConst;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.home.activity.SearchResultsActivity;

/** Voice search: the first-use explanation, the microphone permission, the recognised text, an error. */
@RunWith(AppTestRunner.class)
public class SpeechDialogActivityTest {

    /**
     * Clears the preset text so it does not carry into the next test.
     */
    @After
    public void forgetText() {
        SpeechRecognizer.setText(null);
    }

    @Test
    public void recognisedTextOpensItsSearchResults() {
        SpeechRecognizer.setText("高血压");
        // The permission is held up front, so after the explanation no request is made and
        // recognition starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechDialogActivity speech = Robolectric.buildActivity(SpeechDialogActivity.class).setup().get();
        speech.findViewById(R.id.iv_speech).performLongClick();
        // Confirming the explanation dialog turns the first-use flag from Y to N.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("N", SharedManager.appConfig.getString(SharedConst.IS_FIRST_SOUND_RECORD_PERMISSION, "Y"));
        // The result arrives asynchronously, so the test waits for the started activity before
        // taking it.
        Screens.waitFor(() -> shadowOf(speech).peekNextStartedActivity() != null);
        Intent results = shadowOf(speech).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("高血压", results.getStringExtra("keyword"));
    }

    @Test
    public void theMicrophoneIsAskedForAndADenialIsShown() {
        // With the flag already N the explanation is skipped. The permission is not granted, so
        // the press requests it.
        SharedManager.appConfig.edit().putString(SharedConst.IS_FIRST_SOUND_RECORD_PERMISSION, "N").commit();
        SpeechDialogActivity speech = Robolectric.buildActivity(SpeechDialogActivity.class).setup().get();
        speech.findViewById(R.id.iv_speech).performLongClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(speech).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // Feeds a denial back through the activity's own permission result callback.
        speech.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Screens.texts(speech).contains(speech.getString(R.string.permission_recording_denied)));
    }

    @Test
    public void aRecognitionErrorIsShownAndTheMicWorksAgain() {
        // The explanation is skipped and the permission granted, but no text is preset, so
        // recognition is expected to fail.
        SharedManager.appConfig.edit().putString(SharedConst.IS_FIRST_SOUND_RECORD_PERMISSION, "N").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechDialogActivity speech = Robolectric.buildActivity(SpeechDialogActivity.class).setup().get();
        speech.findViewById(R.id.iv_speech).performLongClick();
        Screens.waitFor(() -> Screens.texts(speech).contains("onError Code"));
        // After the error the mic is enabled again and its start label is back.
        assertTrue(speech.findViewById(R.id.iv_speech).isEnabled());
        assertTrue(Screens.texts(speech).contains(speech.getString(R.string.speech_start)));
    }
}

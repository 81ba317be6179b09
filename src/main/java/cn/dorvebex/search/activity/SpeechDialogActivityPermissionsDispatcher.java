/*
 * Routes the RECORD_AUDIO permission check for SpeechDialogActivity. When the permission is held,
 * it calls startSpeechRecognizer directly; otherwise it hands the activity a rationale request or
 * asks the system. System results come back through onRequestPermissionsResult and lead to
 * startSpeechRecognizer or onSpeechRecognizerDenied. The rationale request holds the activity only
 * through a weak reference.
 */
package cn.dorvebex.search.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SpeechDialogActivityPermissionsDispatcher {
  /**
   * The same code is sent with each request and matched when the result returns.
   */
  private static final int REQUEST_STARTSPEECHRECOGNIZER = 0;

  private static final String[] PERMISSION_STARTSPEECHRECOGNIZER = new String[] {"android.permission.RECORD_AUDIO"};

  private SpeechDialogActivityPermissionsDispatcher() {
  }

  static void startSpeechRecognizerWithPermissionCheck(@NonNull SpeechDialogActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSPEECHRECOGNIZER)) {
      target.startSpeechRecognizer();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSPEECHRECOGNIZER)) {
        target.showRationaleForSpeechRecognizer(new SpeechDialogActivityStartSpeechRecognizerPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_STARTSPEECHRECOGNIZER, REQUEST_STARTSPEECHRECOGNIZER);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull SpeechDialogActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTSPEECHRECOGNIZER:
      // Recognition starts only when every returned entry is granted; otherwise the denial
      // callback runs.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startSpeechRecognizer();
      } else {
        target.onSpeechRecognizerDenied();
      }
      break;
      // Results for other request codes are ignored.
      default:
      break;
    }
  }

  private static final class SpeechDialogActivityStartSpeechRecognizerPermissionRequest implements PermissionRequest {
    private final WeakReference<SpeechDialogActivity> weakTarget;

    private SpeechDialogActivityStartSpeechRecognizerPermissionRequest(@NonNull SpeechDialogActivity target) {
      this.weakTarget = new WeakReference<SpeechDialogActivity>(target);
    }

    @Override
    public void proceed() {
      SpeechDialogActivity target = weakTarget.get();
      // If the activity has already been collected, nothing is requested.
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_STARTSPEECHRECOGNIZER, REQUEST_STARTSPEECHRECOGNIZER);
    }

    @Override
    public void cancel() {
      SpeechDialogActivity target = weakTarget.get();
      // Cancelling the rationale is treated the same as a denial.
      if (target == null) return;
      target.onSpeechRecognizerDenied();
    }
  }
}

/*
 * Gates UserInfoActivity's camera and photo-picker actions behind Android runtime permissions.
 * Each WithPermissionCheck method runs the action at once if every listed permission is granted.
 * Otherwise it either shows the activity's rationale with a PermissionRequest or asks the system
 * directly. The activity must forward its onRequestPermissionsResult here with the grant results;
 * the request code then routes to the action or its denial callback. The two request classes hold
 * the activity weakly so a pending rationale cannot keep it alive.
 */
package cn.dorvebex.android.account.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserInfoActivityPermissionsDispatcher {
  /**
   * These two codes are the only link between a requestPermissions call and the matching branch in
   * onRequestPermissionsResult, so they must stay distinct.
   */
  private static final int REQUEST_SHOWCAMERA = 1;

  private static final int REQUEST_SHOWPHOTOPICKER = 2;

  /**
   * The camera action needs both permissions; hasSelfPermissions and verifyPermissions pass only
   * when all of them are granted.
   */
  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_SHOWPHOTOPICKER = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

  private UserInfoActivityPermissionsDispatcher() {
  }

  static void showPhotoPickerWithPermissionCheck(UserInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPHOTOPICKER)) {
      target.showPhotoPicker();
    } else {
      // The rationale path applies when Android reports that the user denied before; the activity
      // then decides through proceed or cancel on the request object.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPHOTOPICKER)) {
        target.showRationaleForPhotoPicker(new UserInfoActivityShowPhotoPickerPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWPHOTOPICKER, REQUEST_SHOWPHOTOPICKER);
      }
    }
  }

  static void showCameraWithPermissionCheck(UserInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
      target.showCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
        target.showRationaleForCamera(new UserInfoActivityShowCameraPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
      }
    }
  }

  /**
   * Only codes 1 and 2 are handled; any other code, such as one from an unrelated request in the
   * same activity, is ignored.
   */
  static void onRequestPermissionsResult(UserInfoActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showCamera();
        } else {
          target.onCameraDenied();
        }
        break;
      case REQUEST_SHOWPHOTOPICKER:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showPhotoPicker();
        } else {
          target.onPhotoPickerDenied();
        }
        break;
      default:
        break;
    }
  }

  private static final class UserInfoActivityShowPhotoPickerPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a rationale dialog that keeps this object cannot keep a destroyed activity
     * alive; once it is collected, proceed and cancel do nothing.
     */
    private final WeakReference<UserInfoActivity> weakTarget;

    private UserInfoActivityShowPhotoPickerPermissionRequest(UserInfoActivity target) {
      this.weakTarget = new WeakReference<UserInfoActivity>(target);
    }

    @Override
    public void proceed() {
      UserInfoActivity target = weakTarget.get();
      if (target == null) return;
      // Reuses the same request code so the system's answer comes back through
      // onRequestPermissionsResult to the photo-picker branch.
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWPHOTOPICKER, REQUEST_SHOWPHOTOPICKER);
    }

    @Override
    public void cancel() {
      UserInfoActivity target = weakTarget.get();
      if (target == null) return;
      // Declining the rationale is reported the same way as a denial in the system dialog.
      target.onPhotoPickerDenied();
    }
  }

  private static final class UserInfoActivityShowCameraPermissionRequest implements PermissionRequest {
    private final WeakReference<UserInfoActivity> weakTarget;

    private UserInfoActivityShowCameraPermissionRequest(UserInfoActivity target) {
      this.weakTarget = new WeakReference<UserInfoActivity>(target);
    }

    @Override
    public void proceed() {
      UserInfoActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }

    @Override
    public void cancel() {
      UserInfoActivity target = weakTarget.get();
      if (target == null) return;
      target.onCameraDenied();
    }
  }
}

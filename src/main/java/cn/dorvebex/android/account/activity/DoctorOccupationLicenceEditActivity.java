/*
 * Collects practice-licence photos and an identity-card photo for the third certification step and
 * submits them with the user's profile. The intent extras (user, source, job type, check result)
 * set up the screen, and when no user arrives a background task fetches one. Each add button
 * records a slot number in imagetype and opens a camera-or-gallery dialog. onActivityResult then
 * stores the returned path in one of three path fields and updates that slot's preview, delete and
 * watermark views. The commit button checks which images the check result requires, and CommitTask
 * compresses, uploads and routes to a success or reward page.
 */
package cn.dorvebex.android.account.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dorvebex.android.account.model.CheckUser;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.BitmapUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.FileUtil;
import cn.dorvebex.android.common.util.PermissionUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.common.util.PathUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

//认证-执业证编辑
public class DoctorOccupationLicenceEditActivity extends BaseActivity {

    /**
     * Log tag for this screen; it holds the fully qualified class name.
     */
    private static final String TAG = DoctorOccupationLicenceEditActivity.class.getName();
    /**
     * The gallery route only needs storage read access, so it asks for this single permission.
     */
    private static final String[] PERMISSIONS_PHOTO = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The camera route asks for storage write and camera together; onRequestPermissionsResult
     * resumes the capture only when every entry in this array was granted.
     */
    private static final String[] PERMISSIONS_TAKE_PICTURE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Permission request codes, kept apart from the activity request codes below so
     * onRequestPermissionsResult can tell the camera and gallery routes apart.
     */
    private static final int REQUEST_CODE_PERMISSION_TAKE_PIC = 11;
    private static final int REQUEST_CODE_PERMISSION_PHOTO = 12;
    /**
     * Activity request codes for the gallery pick and the camera capture; onActivityResult
     * branches on them.
     */
    private static final int REQUEST_PHOTO_PICKED_WITH_DATA = 1001;
    private static final int REQUEST_CAMERA_WITH_DATA = 1002;
    /**
     * Folder for camera shots, resolved once when the class loads; doTakePhoto creates it if it
     * does not exist yet.
     */
    private static final File PHOTO_DIR = PathUtil.getImagePath();
    /**
     * File the camera was told to write into. It must outlive the camera activity, because
     * onActivityResult reads it after REQUEST_CAMERA_WITH_DATA to find the captured image.
     */
    private File mPhotoFile;

    /**
     * Each add-button listener writes this before the source dialog opens, and onActivityResult
     * reads it when the image comes back, so the slot tapped last receives the image. Any value
     * not in 1 to 6, including the initial 0, lands in the identity-card branch.
     */
    private int imagetype = 0;  //上传资质类型  1 资质一  2 资质二  3 临床执业一 4 临床执业二 5 劳动执业一 6 劳动执业二 7 身份证
    /**
     * Each upload slot has three views: the add view that becomes the preview, a delete button,
     * and a watermark overlay shown while the slot holds an image.
     */
    private ImageView iv_add_certificate1, iv_add_certificate2, iv_del_certificate1, iv_del_certificate2, iv_watermark_certificate1, iv_watermark_certificate2;
    private ImageView iv_add_doctor_card1, iv_add_doctor_card2, iv_del_doctor_card1, iv_del_doctor_card2, iv_watermark_doctor_card1, iv_watermark_doctor_card2;
    private ImageView iv_add_work_permit1, iv_add_work_permit2, iv_del_work_permit1, iv_del_work_permit2,iv_watermark_work_permit1, iv_watermark_work_permit2;
    /**
     * Selector icons, example thumbnails and the identity-card views; the example thumbnails open
     * a full-size sample in a dialog.
     */
    private ImageView iv_add_identity, iv_del_identity, iv_certificate_select, iv_doctor_card_select, iv_work_permit_select, iv_certificate_example,
            iv_doctor_card_example, iv_work_permit_example,iv_watermark_identity;
    /**
     * Practice number input, prefilled from user_info.practice_number either in initView or once
     * UserInfoTask finishes.
     */
    private EditText et_vocational_number;
    /**
     * The three *_first layouts are the kind selectors. The other three are the slot containers
     * for each kind, and only one container is visible after a selection.
     */
    private RelativeLayout rel_certificate_first, rel_doctor_card_first, rel_work_permit_first, rel_certificate, rel_doctor_card, rel_work_permit;
    /**
     * Bottom dialog offering camera or gallery. A new one is built on each call to
     * showPopupWinImageSource, and onDestroy dismisses the last one.
     */
    private Dialog mSelectImgSourcePopupWin;

    /**
     * Certificate section and identity-card section, shown or hidden by the two upload flags in
     * checkUser.
     */
    private LinearLayout host_layout_certificate, host_layout_ID;
    private Button btn_commit;
    /**
     * Progress view, shown only while CommitTask runs with a network connection.
     */
    private View progress;
    /**
     * Step indicators at the top of the page; tapping the first or second one leaves this page for
     * that step.
     */
    private ImageView user_info_certify_1, user_info_certify_2, user_info_certify_3;
    private InputMethodManager inputMethodManager;

    /**
     * Check result from the caller. Its show_upload_* flags pick the visible sections, card_type
     * preselects a certificate kind, and the *_card booleans mark images the server already has,
     * which relaxes the commit checks.
     */
    private CheckUser checkUser;
    /**
     * User record sent by the upload. The kind selectors write its card_type, and commit
     * validation reads it.
     */
    private DorvebexUser user_info;  //基本信息
    /**
     * Source marker, passed back to the earlier steps, into the upload and into the reward-page
     * intent.
     */
    private String certify_from_spread; //来源
    /**
     * Token read once in onCreate. Both tasks and the reward URL use it.
     */
    private String token;   //用户令牌
    /**
     * Copied into user_info.job_type just before the upload, and passed to step two when the user
     * goes back.
     */
    private String job_type;    //职称类型

    //执业资质图片
    private String mAttachImagePath1;
    /**
     * The first-image path and this compressed copy are shared by slots 1, 3 and 5, so all three
     * certificate kinds write the same field. CommitTask.onPreExecute fills the compressed path,
     * and the upload prefers it over the original.
     */
    private String mCompressImagePath1;
    /**
     * Second-image path, shared by slots 2, 4 and 6; its compressed copy is made the same way as
     * the first.
     */
    private String mAttachImagePath2;
    private String mCompressImagePath2;
    /**
     * Dialog and image view for the full-size example; setDialogLargeImage replaces both on each
     * call.
     */
    private AlertDialog dialog_large_image;
    private ImageView large_image;
    private LayoutInflater inflater;
    /**
     * Kept in a field so onDestroy can cancel the fetch.
     */
    private UserInfoTask mUserInfoTask;
    /**
     * A new commit cancels any running task before it starts another, and onDestroy cancels the
     * one still held.
     */
    private CommitTask mTask;   //上传资料认证
    private String str;

    //身份证照片
    private String mAttachImagePath3;
    /**
     * Identity-card path and its compressed copy. The identity slot (imagetype 7, or any value
     * outside 1 to 6) writes the path.
     */
    private String mCompressImagePath3;

    /**
     * Extras are read before initView because initView prefills the practice number and applies
     * checkUser. initListener runs after initView because it attaches to the views found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_certify_doctor_two);
        // mContext, used later for dialogs, intents and network checks, is set to this activity.
        mContext = DoctorOccupationLicenceEditActivity.this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 获取账户认证信息
        token = UserUtil.getUserToken();
        // Without extras, all four fields stay null; the user is then fetched and both upload
        // sections are shown.
        Bundle tBundle = getIntent().getExtras();
        if (tBundle != null) {
            user_info = (DorvebexUser) tBundle.getSerializable("dorvebex_user");
            certify_from_spread = tBundle.getString("certify_from_spread");
            job_type = tBundle.getString("job_type");
            checkUser = (CheckUser) tBundle.getSerializable("checkUser");
        }
        // No user passed in, so one is fetched in the background. Its onPostExecute sets user_info
        // and fills the practice number once the response arrives.
        if (user_info == null) {
            mUserInfoTask = new UserInfoTask();
            mUserInfoTask.execute();
        }
        initView();
        initListener();
    }

    /**
     * Cancels both tasks with interruption and dismisses the source dialog, so that no task
     * callback or open dialog outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUserInfoTask != null) {
            mUserInfoTask.cancel(true);
            mUserInfoTask = null;
        }
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mSelectImgSourcePopupWin != null) {
            mSelectImgSourcePopupWin.dismiss();
            mSelectImgSourcePopupWin = null;
        }
    }

    /**
     * Handles three kinds of result. A gallery pick is resolved from its content URI to a file
     * path and accepted only if its type is a photo. A camera capture is read from mPhotoFile. In
     * both cases the path goes into the field that imagetype selects, and the matching preview is
     * redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is not started anywhere in this class. Its result marks the user as
        // certifying, returns the certify-complete result to the caller and closes the page.
        if (requestCode == 3) {
            // 设置返回码101并关闭页面
            user_info.is_certifing = "Y";
            setResult(UserInfoActivity.RESULT_CODE_CERTIFY_COMPLETE);
            finish();
        } else if (requestCode == REQUEST_PHOTO_PICKED_WITH_DATA) {
            // A cancelled or failed pick returns something other than RESULT_OK, and the returned
            // intent is then not read.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri originalUri = data.getData();
                    // Only the DATA column is queried; it holds the image's file path, which the
                    // preview and the upload both use.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                    // The first row of the cursor holds the picked image; the cursor is closed as
                    // soon as the path is read.
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(cursor.getColumnIndex(proj[0]));
                    cursor.close();
                    // The extension comes from the path, and FileUtil maps it to a content
                    // category; only the "photo" category is accepted.
                    String type = FileUtil.getFileFormat(imagePath);
                    //判断文件类型
                    String contenttype = FileUtil.getContentType(type);
                    if ("photo".equals(contenttype)) {
                        // Example: tapping the first certificate slot sets imagetype to 1, so the
                        // picked path goes into mAttachImagePath1. The preview is decoded at the
                        // view's current size, padding is removed so the bitmap fills the view,
                        // and the delete button and watermark appear. The second slot's add view
                        // is revealed so another image can be added.
                        if (imagetype == 1){
                            mAttachImagePath1 = imagePath;
                            // Decoding uses the view's measured width and height as targets. The
                            // view has been laid out by the time the user returns from the picker.
                            Bitmap bitmap = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_certificate1.getWidth(), iv_add_certificate1.getHeight());
                            iv_add_certificate1.setPadding(0,0,0,0);
                            iv_add_certificate1.setImageBitmap(bitmap);
                            iv_del_certificate1.setVisibility(View.VISIBLE);
                            iv_add_certificate2.setVisibility(View.VISIBLE);
                            iv_watermark_certificate1.setVisibility(View.VISIBLE);
                        }else if (imagetype == 2){
                            mAttachImagePath2 = imagePath;
                            Bitmap bitmap = BitmapUtil.decodeBitmap(mAttachImagePath2, iv_add_certificate2.getWidth(), iv_add_certificate2.getHeight());
                            iv_add_certificate2.setPadding(0,0,0,0);
                            iv_add_certificate2.setImageBitmap(bitmap);
                            iv_del_certificate2.setVisibility(View.VISIBLE);
                            iv_watermark_certificate2.setVisibility(View.VISIBLE);
                        }else if (imagetype ==3){
                            mAttachImagePath1 = imagePath;
                            Bitmap bitmap = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_doctor_card1.getWidth(), iv_add_doctor_card1.getHeight());
                            iv_add_doctor_card1.setPadding(0,0,0,0);
                            iv_add_doctor_card1.setImageBitmap(bitmap);
                            iv_del_doctor_card1.setVisibility(View.VISIBLE);
                            iv_add_doctor_card2.setVisibility(View.VISIBLE);
                            iv_watermark_doctor_card1.setVisibility(View.VISIBLE);
                        }else if (imagetype ==4){
                            mAttachImagePath2 = imagePath;
                            Bitmap bitmap = BitmapUtil.decodeBitmap(mAttachImagePath2, iv_add_doctor_card2.getWidth(), iv_add_doctor_card2.getHeight());
                            iv_add_doctor_card2.setPadding(0,0,0,0);
                            iv_add_doctor_card2.setImageBitmap(bitmap);
                            iv_del_doctor_card2.setVisibility(View.VISIBLE);
                            iv_watermark_doctor_card2.setVisibility(View.VISIBLE);
                        }else if (imagetype == 5){
                            mAttachImagePath1 = imagePath;
                            Bitmap bitmap = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_work_permit1.getWidth(), iv_add_work_permit1.getHeight());
                            iv_add_work_permit1.setPadding(0,0,0,0);
                            iv_add_work_permit1.setImageBitmap(bitmap);
                            iv_del_work_permit1.setVisibility(View.VISIBLE);
                            iv_add_work_permit2.setVisibility(View.VISIBLE);
                            iv_watermark_work_permit1.setVisibility(View.VISIBLE);
                        }else if (imagetype == 6){
                            mAttachImagePath2 = imagePath;
                            Bitmap bitmap = BitmapUtil.decodeBitmap(mAttachImagePath2, iv_add_work_permit2.getWidth(), iv_add_work_permit2.getHeight());
                            iv_add_work_permit2.setPadding(0,0,0,0);
                            iv_add_work_permit2.setImageBitmap(bitmap);
                            iv_del_work_permit2.setVisibility(View.VISIBLE);
                            iv_watermark_work_permit2.setVisibility(View.VISIBLE);
                        }else {
                            mAttachImagePath3 = imagePath;
                            Bitmap bitmap = BitmapUtil.decodeBitmap(mAttachImagePath3, iv_add_identity.getWidth(),  iv_add_identity.getHeight());
                            iv_add_identity.setPadding(0,0,0,0);
                            iv_add_identity.setImageBitmap(bitmap);
                            iv_del_identity.setVisibility(View.VISIBLE);
                            iv_watermark_identity.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The picked file is not an image, so a message is shown and no field or
                        // view changes.
                        SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, "请选择图片文件");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        } else if (requestCode == REQUEST_CAMERA_WITH_DATA) {
            // Success is judged by whether the file at mPhotoFile exists, not by resultCode; the
            // camera was told to write to that file through EXTRA_OUTPUT.
            if (mPhotoFile != null && mPhotoFile.exists()) {
                String path = mPhotoFile.getAbsolutePath();
                Bitmap bitmap = null;
                // Same slot dispatch as the gallery branch, applied to the captured file's
                // absolute path.
                if (imagetype == 1){
                    mAttachImagePath1 = path;
                    bitmap = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_certificate1.getWidth(), iv_add_certificate1.getHeight());
                    iv_add_certificate1.setPadding(0,0,0,0);
                    iv_add_certificate1.setImageBitmap(bitmap);
                    iv_del_certificate1.setVisibility(View.VISIBLE);
                    iv_add_certificate2.setVisibility(View.VISIBLE);
                    iv_watermark_certificate1.setVisibility(View.VISIBLE);
                }else if (imagetype == 2){
                    mAttachImagePath2 = path;
                    bitmap = BitmapUtil.decodeBitmap(mAttachImagePath2, iv_add_certificate2.getWidth(), iv_add_certificate2.getHeight());
                    iv_add_certificate2.setPadding(0,0,0,0);
                    iv_add_certificate2.setImageBitmap(bitmap);
                    iv_del_certificate2.setVisibility(View.VISIBLE);
                    iv_watermark_certificate2.setVisibility(View.VISIBLE);
                }else if (imagetype ==3){
                    mAttachImagePath1 = path;
                    bitmap = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_doctor_card1.getWidth(), iv_add_doctor_card1.getHeight());
                    iv_add_doctor_card1.setPadding(0,0,0,0);
                    iv_add_doctor_card1.setImageBitmap(bitmap);
                    iv_del_doctor_card1.setVisibility(View.VISIBLE);
                    iv_add_doctor_card2.setVisibility(View.VISIBLE);
                    iv_watermark_doctor_card1.setVisibility(View.VISIBLE);
                }else if (imagetype ==4){
                    mAttachImagePath2 = path;
                    bitmap = BitmapUtil.decodeBitmap(mAttachImagePath2, iv_add_doctor_card2.getWidth(), iv_add_doctor_card2.getHeight());
                    iv_add_doctor_card2.setPadding(0,0,0,0);
                    iv_add_doctor_card2.setImageBitmap(bitmap);
                    iv_del_doctor_card2.setVisibility(View.VISIBLE);
                    iv_watermark_doctor_card2.setVisibility(View.VISIBLE);
                }else if (imagetype == 5){
                    mAttachImagePath1 = path;
                    bitmap = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_work_permit1.getWidth(), iv_add_work_permit1.getHeight());
                    iv_add_work_permit1.setPadding(0,0,0,0);
                    iv_add_work_permit1.setImageBitmap(bitmap);
                    iv_del_work_permit1.setVisibility(View.VISIBLE);
                    iv_add_work_permit2.setVisibility(View.VISIBLE);
                    iv_watermark_work_permit1.setVisibility(View.VISIBLE);
                } else if (imagetype == 6){
                    mAttachImagePath2 = path;
                    bitmap = BitmapUtil.decodeBitmap(mAttachImagePath2, iv_add_work_permit2.getWidth(), iv_add_work_permit2.getHeight());
                    iv_add_work_permit2.setPadding(0,0,0,0);
                    iv_add_work_permit2.setImageBitmap(bitmap);
                    iv_del_work_permit2.setVisibility(View.VISIBLE);
                    iv_watermark_work_permit2.setVisibility(View.VISIBLE);
                }else {
                    mAttachImagePath3 = path;
                    bitmap = BitmapUtil.decodeBitmap(mAttachImagePath3, iv_add_identity.getWidth(), iv_add_identity.getHeight());
                    iv_add_identity.setPadding(0,0,0,0);
                    iv_add_identity.setImageBitmap(bitmap);
                    iv_del_identity.setVisibility(View.VISIBLE);
                    iv_watermark_identity.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Resumes the action that asked for permission. A camera grant calls doTakePhoto again, which
     * now passes its own check. A gallery grant opens the picker. A denial shows the matching
     * message. Codes this class did not issue go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_TAKE_PIC) {
            // verifyPermissions is applied to every result; the camera route has two entries and
            // needs both granted.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                doTakePhoto(this);
            } else {
                SnackbarUtil.showSingletonShort(this, getString(R.string.permission_camera_denied));
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_PHOTO) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                goPhotoPicker();
            } else {
                SnackbarUtil.showSingletonShort(this, getString(R.string.permission_photo_denied));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets up the header, finds the views, prefills the practice number, and marks step three as
     * current. It then applies checkUser to choose the sections, the preselected kind and the
     * images already on the server.
     */
    private void initView() {
        setStatusBar4FitsSystemWindows(true);
        setHeaderTitle("认证");
        setHeaderBack();
        et_vocational_number = (EditText) findViewById(R.id.et_vocational_number);
        // When the user is still being fetched, this is skipped and UserInfoTask fills the field
        // later.
        if (user_info != null)
            et_vocational_number.setText(user_info.practice_number);
        iv_add_identity = (ImageView) findViewById(R.id.iv_add_identity);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        progress = findViewById(R.id.progress);
        host_layout_certificate = (LinearLayout) findViewById(R.id.host_layout_certificate);
        host_layout_ID = (LinearLayout) findViewById(R.id.host_layout_ID);
        //执业证、资格证选择方式
        iv_certificate_select = (ImageView) findViewById(R.id.iv_certificate_select);
        iv_doctor_card_select = (ImageView) findViewById(R.id.iv_doctor_card_select);
        iv_work_permit_select = (ImageView) findViewById(R.id.iv_work_permit_select);
        rel_certificate = (RelativeLayout) findViewById(R.id.rel_certificate);
        rel_doctor_card = (RelativeLayout) findViewById(R.id.rel_doctor_card);
        rel_work_permit = (RelativeLayout) findViewById(R.id.rel_work_permit);
        rel_certificate_first = (RelativeLayout) findViewById(R.id.rel_certificate_first);
        rel_doctor_card_first = (RelativeLayout) findViewById(R.id.rel_doctor_card_first);
        rel_work_permit_first = (RelativeLayout) findViewById(R.id.rel_work_permit_first);
        //执业证资质
        iv_add_certificate1 = (ImageView) findViewById(R.id.iv_add_certificate1);
        iv_add_certificate2 = (ImageView) findViewById(R.id.iv_add_certificate2);
        //临床执业
        iv_add_doctor_card1 = (ImageView) findViewById(R.id.iv_add_doctor_card1);
        iv_add_doctor_card2 = (ImageView) findViewById(R.id.iv_add_doctor_card2);
        //劳动执业
        iv_add_work_permit1 = (ImageView) findViewById(R.id.iv_add_work_permit1);
        iv_add_work_permit2 = (ImageView) findViewById(R.id.iv_add_work_permit2);
        //上传执业证资质示例
        iv_certificate_example = (ImageView) findViewById(R.id.iv_certificate_example);
        iv_doctor_card_example = (ImageView) findViewById(R.id.iv_doctor_card_example);
        iv_work_permit_example = (ImageView) findViewById(R.id.iv_work_permit_example);
        //删除图片
        iv_del_certificate1 = (ImageView) findViewById(R.id.iv_del_certificate1);
        iv_del_certificate2 = (ImageView) findViewById(R.id.iv_del_certificate2);
        iv_del_doctor_card1 = (ImageView) findViewById(R.id.iv_del_doctor_card1);
        iv_del_doctor_card2 = (ImageView) findViewById(R.id.iv_del_doctor_card2);
        iv_del_work_permit1 = (ImageView) findViewById(R.id.iv_del_work_permit1);
        iv_del_work_permit2 = (ImageView) findViewById(R.id.iv_del_work_permit2);
        iv_del_identity = (ImageView) findViewById(R.id.iv_del_identity);
        //水印
        iv_watermark_certificate1 = (ImageView) findViewById(R.id.iv_watermark_certificate1);
        iv_watermark_certificate2 = (ImageView) findViewById(R.id.iv_watermark_certificate2);
        iv_watermark_doctor_card1 = (ImageView) findViewById(R.id.iv_watermark_doctor_card1);
        iv_watermark_doctor_card2 = (ImageView) findViewById(R.id.iv_watermark_doctor_card2);
        iv_watermark_work_permit1 = (ImageView) findViewById(R.id.iv_watermark_work_permit1);
        iv_watermark_work_permit2 = (ImageView) findViewById(R.id.iv_watermark_work_permit2);
        iv_watermark_identity = (ImageView) findViewById(R.id.iv_watermark_identity);
        // 认证第一步
        user_info_certify_1 = (ImageView) findViewById(R.id.user_info_certify_1);
        // The first two step icons use the unselected drawable and the third uses the selected
        // one, which marks this page as step three.
        user_info_certify_1.setImageResource(R.drawable.account_user_certify_step_1_n);
        // 认证第二步
        user_info_certify_2 = (ImageView) findViewById(R.id.user_info_certify_2);
        user_info_certify_2.setImageResource(R.drawable.account_user_certify_step_2_n);
        // 认证第三步
        user_info_certify_3 = (ImageView) findViewById(R.id.user_info_certify_3);
        user_info_certify_3.setImageResource(R.drawable.account_user_certify_step_3_s);

        // Without a check result, both sections are shown, no kind is preselected and no default
        // images are applied.
        if(checkUser == null){
            host_layout_certificate.setVisibility(View.VISIBLE);
            host_layout_ID.setVisibility(View.VISIBLE);
        }else {

            // Flag pairs: 1/1 shows both sections, 1/0 shows only certificates, 0/1 shows only the
            // identity card. Any other pair leaves nothing to upload, so the page closes.
            if (checkUser.show_upload_certify == 1 && checkUser.show_upload_idcard == 1){
                host_layout_certificate.setVisibility(View.VISIBLE);
                host_layout_ID.setVisibility(View.VISIBLE);
            } else if (checkUser.show_upload_certify == 1 && checkUser.show_upload_idcard == 0){
                host_layout_certificate.setVisibility(View.VISIBLE);
                host_layout_ID.setVisibility(View.GONE);
            } else if (checkUser.show_upload_certify == 0 && checkUser.show_upload_idcard == 1){
                host_layout_certificate.setVisibility(View.GONE);
                host_layout_ID.setVisibility(View.VISIBLE);
            }else {
                // finish() only schedules the close; the rest of initView, including preselection
                // and default images, still runs.
                finish();
            }

            // card_type 1, 2 or 3 preselects that kind by simulating a tap on its selector. The
            // tap is posted with a 300 ms delay so it runs after onCreate has called initListener;
            // otherwise callOnClick would find no listener. Other values preselect nothing.
            if (checkUser.card_type == 1){
                rel_certificate_first.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        rel_certificate_first.callOnClick();
                    }
                }, 300);
            } else if (checkUser.card_type == 2){
                rel_doctor_card_first.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        rel_doctor_card_first.callOnClick();
                    }
                }, 300);
            } else if (checkUser.card_type == 3){
                rel_work_permit_first.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        rel_work_permit_first.callOnClick();
                    }
                }, 300);
            }
            // Marks the first slot of any kind, and the identity slot, that the server already
            // holds.
            showDefaultImg();
        }
    }

    /**
     * 显示默认图片 （已上传的资质 不能修改）
     * */
    private void showDefaultImg(){
        // Gives each first slot whose image the server already has the default background. The
        // delete handlers call this again after clearing a first slot, and because it runs after
        // the placeholder background is set, the default image wins. It needs checkUser to be
        // non-null.
        if (checkUser.certificate_card){
            iv_add_certificate1.setBackgroundResource(R.drawable.certify_icon_default);
        }
        if (checkUser.practice_card){
            iv_add_doctor_card1.setBackgroundResource(R.drawable.certify_icon_default);
        }
        if (checkUser.employee_card){
            iv_add_work_permit1.setBackgroundResource(R.drawable.certify_icon_default);
        }
        if (checkUser.identity_card){
            iv_add_identity.setBackgroundResource(R.drawable.certify_icon_default);
        }
    }

    /**
     * 初始化listener
     */
    private void initListener() {

        /**
         * 身份证 image
         */
        iv_add_identity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard is hidden first because the practice number field may still have focus.
                // imagetype 7 then routes the returned image to the identity branch.
                hideKeyboard(inputMethodManager);
                imagetype = 7;
                showPopupWinImageSource();
            }
        });

        /**
         * 认证提交按钮
         */
        btn_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation follows the same flag pairs as initView. Because && binds tighter
                // than ||, the check reads: the first image is missing and the selected kind was
                // never uploaded, or the identity image is missing and it was never uploaded.
                if (checkUser.show_upload_certify == 1 && checkUser.show_upload_idcard == 1){ //证书与身份证全都显示

                    //所选证件未上传且此前未上传过，或身份证未上传且此前未上传过
                    if (TextUtils.isEmpty(mAttachImagePath1) && (!checkUser.certificate_card && user_info.card_type == 1
                            || !checkUser.practice_card && user_info.card_type == 2
                            || !checkUser.employee_card && user_info.card_type == 3)
                            || TextUtils.isEmpty(mAttachImagePath3) && !checkUser.identity_card) {
                        // Example: both sections shown, card_type 2, practice_card false and no
                        // first image selected, so the submit is blocked here. With practice_card
                        // true the same state passes, because the server already has that image.
                        SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, "信息不完整");
                        return;
                    }

                } else if (checkUser.show_upload_certify == 1 && checkUser.show_upload_idcard == 0){ //证书显示身份证不显示
                    //所选证件未上传且此前未上传过（不显示身份证的时候 可以是空）
                    if (TextUtils.isEmpty(mAttachImagePath1) && (!checkUser.certificate_card && user_info.card_type == 1
                            || !checkUser.practice_card && user_info.card_type == 2
                            || !checkUser.employee_card && user_info.card_type == 3)) {
                        // Identity section hidden, so only the selected kind's first image is
                        // checked and the identity path may stay empty.
                        SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, "信息不完整");
                        return;
                    }
                } else if (checkUser.show_upload_certify == 0 && checkUser.show_upload_idcard == 1){
                    //包含身份证显示的时候，身份证有信息（或者已经上传过身份证）
                    if (TextUtils.isEmpty(mAttachImagePath3) && !checkUser.identity_card){
                        // Certificate section hidden, so only the identity image is checked, and
                        // it is not needed if the server already has one.
                        SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, "信息不完整");
                        return;
                    }
                } else {
                    // Neither section is shown, so there is nothing to upload; the page closes
                    // without starting a task.
                    finish();
                    return;
                }
                // Any commit still running is cancelled, so only the newest task's result drives
                // the page.
                if (mTask != null) {
                    mTask.cancel(true);
                }
                mTask = new CommitTask();
                mTask.execute();
                TextUtils.isEmpty(mAttachImagePath3);
            }
        });

        /**
         * 顶部步骤图标
         */
        user_info_certify_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to step one with the user and source, and closes this page; the job type
                // is not passed there.
                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", user_info);
                bundle.putString("certify_from_spread", certify_from_spread);
                Intent intent = new Intent(mContext, UserCertifyActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        //返回第二步
        user_info_certify_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to step two with the user, source and job type, and closes this page.
                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", user_info);
                bundle.putString("certify_from_spread", certify_from_spread);
                bundle.putString("job_type",job_type);
                Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        /**
         * 证件选择
         */
        //执业证资质
        rel_certificate_first.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the certificate selector, shows only its slot container, and sets
                // card_type to 1 for validation and upload. The shared first and second paths are
                // cleared so an image picked under another kind is not submitted under this one;
                // previews in hidden containers keep what they show.
                iv_certificate_select.setBackgroundResource(R.drawable.account_user_info_certify_selected);
                iv_doctor_card_select.setBackgroundResource(R.drawable.account_user_info_certify_unselected);
                iv_work_permit_select.setBackgroundResource(R.drawable.account_user_info_certify_unselected);
                rel_certificate.setVisibility(View.VISIBLE);
                rel_doctor_card.setVisibility(View.GONE);
                rel_work_permit.setVisibility(View.GONE);
                user_info.card_type = 1;
                mAttachImagePath1 = null;
                mAttachImagePath2 = null;

            }
        });
        //临床执业
        rel_doctor_card_first.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switch for the clinical kind: card_type 2, its container shown, shared
                // paths cleared.
                iv_certificate_select.setBackgroundResource(R.drawable.account_user_info_certify_unselected);
                iv_doctor_card_select.setBackgroundResource(R.drawable.account_user_info_certify_selected);
                iv_work_permit_select.setBackgroundResource(R.drawable.account_user_info_certify_unselected);
                rel_certificate.setVisibility(View.GONE);
                rel_doctor_card.setVisibility(View.VISIBLE);
                rel_work_permit.setVisibility(View.GONE);
                user_info.card_type = 2;
                mAttachImagePath1 = null;
                mAttachImagePath2 = null;

            }
        });
        //劳动执业
        rel_work_permit_first.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switch for the labour kind: card_type 3, its container shown, shared paths
                // cleared.
                iv_certificate_select.setBackgroundResource(R.drawable.account_user_info_certify_unselected);
                iv_doctor_card_select.setBackgroundResource(R.drawable.account_user_info_certify_unselected);
                iv_work_permit_select.setBackgroundResource(R.drawable.account_user_info_certify_selected);
                rel_certificate.setVisibility(View.GONE);
                rel_doctor_card.setVisibility(View.GONE);
                rel_work_permit.setVisibility(View.VISIBLE);
                user_info.card_type = 3;
                mAttachImagePath1 = null;
                mAttachImagePath2 = null;

            }
        });

        /**
         * 选择图片
         */
        //资质一
        iv_add_certificate1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot number chosen here decides which branch of onActivityResult receives
                // the image.
                imagetype = 1;
                showPopupWinImageSource();
            }
        });
        //资质二
        iv_add_certificate2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 2 is the certificate second image, which lands in the shared second path.
                imagetype = 2;
                showPopupWinImageSource();
            }
        });

        //临床一
        iv_add_doctor_card1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots 3 and 4 are the clinical first and second images.
                imagetype = 3;
                showPopupWinImageSource();
            }
        });
        //临床二
        iv_add_doctor_card2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imagetype = 4;
                showPopupWinImageSource();
            }
        });

        //劳动一
        iv_add_work_permit1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots 5 and 6 are the labour first and second images.
                imagetype = 5;
                showPopupWinImageSource();
            }
        });
        //劳动二
        iv_add_work_permit2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imagetype = 6;
                showPopupWinImageSource();
            }
        });


        /**
         * 弹出大图
         */
        //证书资质
        iv_certificate_example.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-size certificate example; the other two thumbnails do the same
                // with their own drawables.
                setDialogLargeImage(R.drawable.account_user_info_certify_certificate_example_big);
            }
        });
        //临床执业
        iv_doctor_card_example.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogLargeImage(R.drawable.account_user_info_certify_doctor_card_example_big);
            }
        });
        //劳动执业
        iv_work_permit_example.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogLargeImage(R.drawable.account_user_info_certify_work_permit_example_big);
            }
        });



        /**
         * 删除图片
         */
        //资质一
        iv_del_certificate1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置了 有资质二的时候将二赋值给一
                if (!TextUtils.isEmpty(mAttachImagePath2)) {
                    mAttachImagePath1 = mAttachImagePath2;
                    //设置显示内容
                    Bitmap bitmap = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_certificate1.getWidth(), iv_add_certificate1.getHeight());
                    iv_add_certificate1.setPadding(0,0,0,0);
                    iv_add_certificate1.setImageBitmap(bitmap);
                    iv_add_certificate1.setVisibility(View.VISIBLE);
                    iv_watermark_certificate1.setVisibility(View.VISIBLE);

                    //置空二、
                    mAttachImagePath2 = null;
                    iv_del_certificate2.setVisibility(View.GONE);
                    // The placeholder background comes back and setImageBitmap(null) removes the
                    // old preview, so the slot looks as it did before any image was picked.
                    iv_add_certificate2.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                    iv_add_certificate2.setImageBitmap(null);
                    iv_watermark_certificate2.setVisibility(View.GONE);

                }else {
                    //置空一
                    mAttachImagePath1 = null;
                    iv_del_certificate1.setVisibility(View.GONE);
                    iv_add_certificate1.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                    iv_add_certificate1.setImageBitmap(null);
                    //置空二
                    iv_add_certificate2.setVisibility(View.GONE);
                    iv_watermark_certificate1.setVisibility(View.GONE);

                    // Reapplied last so the default background of an image already on the server
                    // replaces the placeholder just set.
                    showDefaultImg();
                }
            }
        });
        //资质二
        iv_del_certificate2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //置空二、
                mAttachImagePath2 = null;
                iv_del_certificate2.setVisibility(View.GONE);
                iv_add_certificate2.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                iv_add_certificate2.setImageBitmap(null);
                iv_watermark_certificate2.setVisibility(View.GONE);
            }
        });

        //临床一
        iv_del_doctor_card1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置了 有资质二的时候将二赋值给一
                if (!TextUtils.isEmpty(mAttachImagePath2)) {
                    mAttachImagePath1 = mAttachImagePath2;
                    //设置显示内容
                    Bitmap bitmap = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_doctor_card1.getWidth(), iv_add_doctor_card1.getHeight());
                    iv_add_doctor_card1.setPadding(0,0,0,0);
                    iv_add_doctor_card1.setImageBitmap(bitmap);
                    iv_add_doctor_card1.setVisibility(View.VISIBLE);
                    iv_watermark_doctor_card1.setVisibility(View.VISIBLE);

                    //置空二、
                    mAttachImagePath2 = null;
                    iv_del_doctor_card2.setVisibility(View.GONE);
                    iv_add_doctor_card2.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                    iv_add_doctor_card2.setImageBitmap(null);
                    iv_watermark_doctor_card2.setVisibility(View.GONE);
                }else {
                    //置空一
                    mAttachImagePath1 = null;
                    iv_del_doctor_card1.setVisibility(View.GONE);
                    iv_add_doctor_card1.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                    iv_add_doctor_card1.setImageBitmap(null);
                    //置空二
                    iv_add_doctor_card2.setVisibility(View.GONE);
                    iv_watermark_doctor_card1.setVisibility(View.GONE);

                    // Reapplied after the clinical first slot is cleared, so an image already on
                    // the server shows its default background again.
                    showDefaultImg();
                }
            }
        });
        //临床二
        iv_del_doctor_card2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //置空二、
                mAttachImagePath2 = null;
                iv_del_doctor_card2.setVisibility(View.GONE);
                iv_add_doctor_card2.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                iv_add_doctor_card2.setImageBitmap(null);
                iv_watermark_doctor_card2.setVisibility(View.GONE);
            }
        });

        //劳动一
        iv_del_work_permit1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置了 有资质二的时候将二赋值给一
                if (!TextUtils.isEmpty(mAttachImagePath2)) {
                    mAttachImagePath1 = mAttachImagePath2;
                    //设置显示内容
                    Bitmap bitmap = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_work_permit1.getWidth(), iv_add_work_permit1.getHeight());
                    iv_add_work_permit1.setPadding(0,0,0,0);
                    iv_add_work_permit1.setImageBitmap(bitmap);
                    iv_add_work_permit1.setVisibility(View.VISIBLE);
                    iv_watermark_work_permit1.setVisibility(View.VISIBLE);

                    //置空二、
                    mAttachImagePath2 = null;
                    iv_del_work_permit2.setVisibility(View.GONE);
                    iv_add_work_permit2.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                    iv_add_work_permit2.setImageBitmap(null);
                    iv_watermark_work_permit2.setVisibility(View.GONE);
                }else {
                    //置空一
                    mAttachImagePath1 = null;
                    iv_del_work_permit1.setVisibility(View.GONE);
                    iv_add_work_permit1.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                    iv_add_work_permit1.setImageBitmap(null);
                    //置空二
                    iv_add_work_permit2.setVisibility(View.GONE);
                    iv_watermark_work_permit1.setVisibility(View.GONE);
                    // Reapplied after the labour first slot is cleared, for the same reason as the
                    // other kinds.
                    showDefaultImg();
                }

            }
        });
        //劳动二
        iv_del_work_permit2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //置空二、
                mAttachImagePath2 = null;
                iv_del_work_permit2.setVisibility(View.GONE);
                iv_add_work_permit2.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                iv_add_work_permit2.setImageBitmap(null);
                iv_watermark_work_permit2.setVisibility(View.GONE);
            }
        });

        /**
         * 身份证删除
         */
        iv_del_identity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the identity path and restores the identity placeholder. Unlike the
                // first-slot deletes, this does not call showDefaultImg.
                mAttachImagePath3 = null;
                iv_del_identity.setVisibility(View.GONE);
                iv_add_identity.setBackgroundResource(R.drawable.account_user_info_certify_upload_identity);
                iv_add_identity.setImageBitmap(null);
                iv_watermark_identity.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 图片 居中显示并旋转
     * @param bitmap
     * @param degree
     * @return
     */
    public Bitmap rotatePicture(Bitmap bitmap,int degree){
        // Rotates by degree around the origin. createBitmap with the full source bounds and this
        // matrix shifts the result into its rotated bounds, so 90 degrees on a 400x300 bitmap
        // gives 300x400. The filter flag smooths the resampling, and the source bitmap is returned
        // untouched alongside the new one.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        return bmp;
    }


    //把照片弹出来
    private void setDialogLargeImage(int resId){
        // A new inflater, layout and dialog are built on each call. The drawable is set as the
        // image view's background, the window background is set to black, and a tap anywhere on
        // the inflated content cancels the dialog.
        inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_photo, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog_large_image = builder.create();
        large_image = (ImageView) view.findViewById(R.id.large_image);
        large_image.setBackgroundResource(resId);
        dialog_large_image.setView(view);
        Window dialogWindow = dialog_large_image.getWindow() ;
        // The black colour comes from another module's resource class.
        dialogWindow.setBackgroundDrawableResource(quick.com.core.R.color.black);
        dialog_large_image.show();
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_large_image.cancel();
            }
        });
    }


    private void goPhotoPicker(){
        // Opens the system picker over external image media. The chosen item comes back as a
        // content URI, which onActivityResult resolves to a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PHOTO_PICKED_WITH_DATA);
    }

    /**
     * 调用系统相机来拍照
     */
    protected void doTakePhoto(Activity activity) {
        // 使用系统自带相机
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
            // Runs the capture only when both permissions are held, and otherwise requests both.
            // The file name is a timestamp down to the second with a fixed locale, so the digits
            // do not change with the device locale. Two captures within the same second get the
            // same name.
            if (!PHOTO_DIR.exists()) PHOTO_DIR.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            String fileName = timeStamp + ".jpg";
            mPhotoFile = new File(PHOTO_DIR, fileName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // setFlags replaces any existing flags with the single grant of read access to the
            // content URI handed to the camera.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider turns the file into a content URI under this authority, which must
            // match a provider declared for the app. The camera writes the full-size image to that
            // URI.
            Uri mUri = FileProvider.getUriForFile(this.getApplicationContext(), "cn.dorvebex.search.provider", mPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            startActivityForResult(intent, REQUEST_CAMERA_WITH_DATA);
        } else {
            // The result arrives in onRequestPermissionsResult, which calls this method again once
            // both permissions are granted.
            ActivityCompat.requestPermissions(activity, PERMISSIONS_TAKE_PICTURE, REQUEST_CODE_PERMISSION_TAKE_PIC);
        }
    }

    /**
     * 显示选择图片来源弹窗
     */
    private void showPopupWinImageSource() {
        // Builds a new full-width bottom dialog with cancel, camera and gallery options, each of
        // which dismisses it first. The camera option checks storage availability and leaves
        // permission handling to doTakePhoto. The gallery option checks read permission itself
        // before opening the picker.
        mSelectImgSourcePopupWin = new Dialog(mContext, R.style.dialog_translucent);
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root);
        // The root layout is given as parent with attachToRoot false, so the layout's own
        // parameters are resolved but the view is not added to the activity.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_select_img_source, rootLayout, false);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tv_select_camera = (TextView) contentView.findViewById(R.id.tv_select_camera);
        TextView tv_select_gallery = (TextView) contentView.findViewById(R.id.tv_select_gallery);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectImgSourcePopupWin.dismiss();
            }
        });
        tv_select_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectImgSourcePopupWin.dismiss();
                // 系统相机
                if (DeviceUtil.checkSD()) {
                    doTakePhoto(DoctorOccupationLicenceEditActivity.this);
                } else {
                    SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, DeviceUtil.getSdErrorString());
                }
            }
        });
        tv_select_gallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectImgSourcePopupWin.dismiss();
                // 相册选择
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    goPhotoPicker();
                } else {
                    ActivityCompat.requestPermissions(DoctorOccupationLicenceEditActivity.this, PERMISSIONS_PHOTO, REQUEST_CODE_PERMISSION_PHOTO);
                }
            }
        });
        // 点到空白处可以自动关窗口
        mSelectImgSourcePopupWin.setContentView(contentView);
        mSelectImgSourcePopupWin.setCanceledOnTouchOutside(true);
        // 弹窗宽度占满并显示在底部
        Window window = mSelectImgSourcePopupWin.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        mSelectImgSourcePopupWin.show();
    }

    /**
     * 获取Medlive用户基本资料
     */
    class UserInfoTask extends AsyncTask<Object, Integer, String> {
        /**
         * The background step stores any exception here, and onPostExecute reports it on the UI
         * thread.
         */
        private Exception mException;

        @Override
        protected String doInBackground(Object... params) {
            String json = null;
            try {
                // The network call runs off the UI thread with the stored token; a null result
                // counts as no data.
                json = DorvebexUserApi.getUserInfo(token, null);
            } catch (Exception e) {
                mException = e;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // On failure its message is shown and user_info is left unchanged.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            // An empty response is ignored without a message.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The "data" object is parsed into a new user, and the practice number field is
                // refreshed from it; any parse failure shows a network error instead.
                JSONObject data = jsonObject.optJSONObject("data");
                user_info = new DorvebexUser(data);
                et_vocational_number.setText(user_info.practice_number);
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, "网络错误", SnackbarIconEnum.NET);
            }
        }
    }

    /**
     * 认证信息提交
     */
    private class CommitTask extends AsyncTask<Object, Integer, String> {
        /**
         * State shared across the three task phases: any exception from the upload, and the
         * connection check made on the UI thread.
         */
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // Any nonzero network state counts as connected. When it is zero, nothing is changed
            // here, the background step skips the upload, and onPostExecute only shows the offline
            // message.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                // The button is disabled while uploading so a repeat tap cannot start another
                // submit; onPostExecute enables it again.
                btn_commit.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                // Each selected image is compressed here, on the UI thread, to quality 75 under a
                // name built from the current milliseconds. If compression fails, the compressed
                // path stays null and the upload falls back to the original.
                if (!TextUtils.isEmpty(mAttachImagePath1)) {
                    try {
                        String dis_path = System.currentTimeMillis() + "_s.jpg";
                        mCompressImagePath1 = BitmapUtil.compressImage(mAttachImagePath1, dis_path, 75);
                    } catch (Exception e) {
                        mCompressImagePath1 = null;
                    }
                }

                if (!TextUtils.isEmpty(mAttachImagePath2)) {
                    try {
                        String dis_path = System.currentTimeMillis() + "_s.jpg";
                        mCompressImagePath2 = BitmapUtil.compressImage(mAttachImagePath2, dis_path, 75);
                    } catch (Exception e) {
                        mCompressImagePath2 = null;
                    }
                }

                if (!TextUtils.isEmpty(mAttachImagePath3)) {
                    try {
                        String dis_path = System.currentTimeMillis() + "_s.jpg";
                        mCompressImagePath3 = BitmapUtil.compressImage(mAttachImagePath3, dis_path, 75);
                    } catch (Exception e) {
                        mCompressImagePath3 = null;
                    }
                }

            }
        }

        @Override
        protected String doInBackground(Object... params) {
            String json = null;
            try {
                if (hasNetwork) {
                    // Job type is copied into the user just before the upload sends it.
                    user_info.job_type = job_type;//职称类型
                    // Each image uses its compressed path, else its original, else null. Example:
                    // compression of image 1 failed but it was selected, so res1 is the original
                    // path; an unselected image gives null.
                    String res1 = !TextUtils.isEmpty(mCompressImagePath1) ? mCompressImagePath1 : !TextUtils.isEmpty(mAttachImagePath1) ? mAttachImagePath1 : null;
                    String res2 = !TextUtils.isEmpty(mCompressImagePath2) ? mCompressImagePath2 : !TextUtils.isEmpty(mAttachImagePath2) ? mAttachImagePath2 : null;
                    String res3 = !TextUtils.isEmpty(mCompressImagePath3) ? mCompressImagePath3 : !TextUtils.isEmpty(mAttachImagePath3) ? mAttachImagePath3 : null;
                    // Sends the token, the user with its card_type and job_type, up to three image
                    // paths and the source marker, and returns the raw response.
                    json = DorvebexUserApi.uploadCertifyV3(token, user_info, res1, res2,res3, certify_from_spread);
                }
            } catch (Exception e) {
                mException = e;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // Offline case: only the message. The button and progress view were never changed, so
            // nothing needs restoring.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
            } else {
                // The UI is restored before the result is checked, so every error path leaves the
                // page usable for another try.
                progress.setVisibility(View.GONE);
                btn_commit.setEnabled(true);
                if (mException != null) {
                    SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                    return;
                }
                if (TextUtils.isEmpty(json)) {
                    SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, "网络异常", SnackbarIconEnum.NET);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A non-empty err_msg means the server refused the submission. It is shown and
                    // the page stays open.
                    String errMsg = jsonObject.optString("err_msg");
                    if (!TextUtils.isEmpty(errMsg)) {
                        SnackbarUtil.showSingletonShort(DoctorOccupationLicenceEditActivity.this, errMsg);
                        return;
                    }
                    // 认证成功后，页面跳转
                    if (!TextUtils.equals(user_info.certified, "N")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "doctor");
                        Intent intent = new Intent(mContext, UserCertifySuccessActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {//跳转至奖励页面
                        String url = DorvebexUserApi.URL_USER_CERTIFY_REWARD;
                        if (!TextUtils.isEmpty(token)) {
                            if (url.contains("?")) {
                                url = url + "&";
                            } else {
                                url = url + "?";
                            }
                            url = url + "token=" + token;
                        }
                        // getIntent4Url may return null; then no page is started, but this page
                        // still closes below.
                        Intent reward = IntentUtil.getIntent4Url(mContext, url, certify_from_spread);
                        if (reward != null) {
                            startActivity(reward);
                        }
                    }

                    // The page closes in both branches, and a local broadcast then tells
                    // in-process receivers that a certification was submitted.
                    finish();
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("cn.dorvebex.android.broadcast.USER_CERTIFY_COMMIT"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}

/*
 * Lets the user attach up to two student-card photos and one identity-card photo, taken with the
 * camera or picked from the gallery, and upload them with the user record. Tapping an image slot
 * sets imagetype and opens a source dialog. That dialog checks permissions, and
 * onRequestPermissionsResult resumes the camera or gallery once access is granted;
 * onActivityResult then fills the slot named by imagetype. CommitTask compresses the attached
 * images, uploads them, and then opens either a success screen or a reward page and broadcasts
 * that certification was committed. CommitTask reads and writes user_info, so the record must have
 * come from the intent extras or from UserInfoTask first.
 */
package cn.dorvebex.android.account.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * 学生认证：上传学生证和身份证
 */
public class StudentLicenceEditActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * gallery pick from a camera capture.
     */
    private static final int REQUEST_PHOTO_PICKED_WITH_DATA = 1001;
    private static final int REQUEST_CAMERA_WITH_DATA = 1002;
    // 相机和相册的权限请求码
    private static final int REQUEST_CODE_PERMISSION_TAKE_PIC = 11;
    private static final int REQUEST_CODE_PERMISSION_PHOTO = 12;
    // 相册和相机的权限
    private static final String[] PERMISSIONS_PHOTO = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Both permissions must be granted before the camera opens; doTakePhoto checks exactly these
     * two before building the capture intent.
     */
    private static final String[] PERMISSIONS_TAKE_PICTURE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * Camera output directory, resolved once when the class loads; doTakePhoto creates it on
     * demand if it does not exist yet.
     */
    private static final File PHOTO_DIR = PathUtil.getImagePath();
    /**
     * Slot selector set by the add-image listeners: 1 is the first student-card slot, 2 the
     * second, and 3 the identity card. onActivityResult treats any value other than 1 or 2 as the
     * identity slot, including the initial 0.
     */
    private int imagetype = 0;
    /**
     * Section containers; initView shows or hides each one from the checkUser flags.
     */
    private LinearLayout host_layout_certificate, host_layout_ID;
    /**
     * Each slot has three views: an add image that shows the chosen picture, a delete button, and
     * a watermark overlay. The delete button and overlay are visible only while the slot holds a
     * picture.
     */
    private ImageView iv_add_student, iv_add_student_2, iv_add_identity, iv_del_student, iv_del_student_2, iv_del_identity, iv_watermark_student, iv_watermark_student_2, iv_watermark_identity;
    private Button btn_commit;
    /**
     * Progress indicator, shown while CommitTask is uploading.
     */
    private View progress;

    /**
     * User record taken from the extras, or fetched by UserInfoTask when absent; CommitTask sets
     * its job and card type before sending it.
     */
    private DorvebexUser user_info;
    /**
     * certify_from_spread is forwarded unchanged to the upload call and to the screens this one
     * opens; token is sent by both tasks and appended to the reward URL.
     */
    private String certify_from_spread, token;
    private UserInfoTask mUserInfoTask;
    /**
     * Server flags: show_upload_certify and show_upload_idcard choose which sections are shown and
     * checked on commit. student_card and identity_card mark a card already on file, so its slot
     * may be left empty.
     */
    private CheckUser checkUser;
    private CommitTask mTask;
    /**
     * Step indicator images; initView marks this screen as the third step, and the first two open
     * the earlier steps.
     */
    private ImageView user_info_certify_1;
    private ImageView user_info_certify_2;
    private ImageView user_info_certify_3;
    // 拍照文件
    private File mPhotoFile;
    /**
     * Original file path for each slot; null or empty means the slot holds no picture.
     */
    private String mAttachImagePath1;
    private String mAttachImagePath2;
    private String mAttachImagePath3;
    /**
     * Compressed copies written by CommitTask; the upload prefers these over the originals.
     */
    private String mCompressImagePath1;
    private String mCompressImagePath2;
    private String mCompressImagePath3;
    // 图片来源选择弹窗
    private Dialog mSelectImgSourcePopupWin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_certify_student_two);
        mContext = this;
        // Token is read before either task can start, because both tasks send it.
        token = UserUtil.getUserToken();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // These keys must match the ones the launching screen puts into the bundle.
            user_info = (DorvebexUser) bundle.getSerializable("dorvebex_user");
            certify_from_spread = bundle.getString("certify_from_spread");
            checkUser = (CheckUser) bundle.getSerializable("checkUser");
        }
        // The network fetch runs only when no user record came with the intent.
        if (user_info == null) {
            mUserInfoTask = new UserInfoTask();
            mUserInfoTask.execute();
        }
        // initView must run first, because initListener attaches handlers to views that initView
        // looks up.
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放获取用户信息的task
        if (mUserInfoTask != null) {
            // cancel(true) stops the task, and a cancelled AsyncTask skips onPostExecute, so no
            // result touches this activity after it is destroyed.
            mUserInfoTask.cancel(true);
            mUserInfoTask = null;
        }
        // 释放资源
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        // 释放图库弹窗资源
        if (mSelectImgSourcePopupWin != null) {
            // Dismissing the source dialog here keeps it from outliving the activity window.
            mSelectImgSourcePopupWin.dismiss();
            mSelectImgSourcePopupWin = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PHOTO_PICKED_WITH_DATA:
                // Gallery results are used only on RESULT_OK; a cancelled pick leaves the slot
                // unchanged.
                if (resultCode == RESULT_OK) {
                    try {
                        Uri photoUri = data.getData();
                        // Turns the returned content Uri into a file path through the media DATA
                        // column; that path is what is stored, compressed and uploaded later.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(photoUri, proj, null, null, null);
                        cursor.moveToFirst();
                        String path = cursor.getString(cursor.getColumnIndex(proj[0]));
                        cursor.close();
                        // The file type is derived from the path's extension; anything not classed
                        // as "photo" is rejected before any slot is touched.
                        String fileType = FileUtil.getContentType(FileUtil.getFileFormat(path));
                        // 如果选择的不是图片文件，那么弹出提示并return
                        if (!"photo".equals(fileType)) {
                            SnackbarUtil.showSingletonShort(this, "请选择图片文件");
                            return;
                        }
                        // Fills the slot chosen by imagetype. Filling slot 1 also reveals the
                        // second student slot, so slot 2 appears only after slot 1 holds a
                        // picture.
                        if (imagetype == 1) {
                            mAttachImagePath1 = path;
                            // The bitmap is decoded at the view's current size, so the full-size
                            // file is not loaded into memory.
                            Bitmap bm = BitmapUtil.decodeBitmap(path, iv_add_student.getWidth(), iv_add_student.getHeight());
                            // Padding is cleared so the picture fills the whole view instead of
                            // sitting inside the placeholder's inset.
                            iv_add_student.setPadding(0, 0, 0, 0);
                            iv_add_student.setImageBitmap(bm);
                            iv_del_student.setVisibility(View.VISIBLE);
                            iv_add_student_2.setVisibility(View.VISIBLE);
                            iv_watermark_student.setVisibility(View.VISIBLE);
                        } else if (imagetype == 2) {
                            mAttachImagePath2 = path;
                            Bitmap bm = BitmapUtil.decodeBitmap(path, iv_add_student_2.getWidth(), iv_add_student_2.getHeight());
                            iv_add_student_2.setPadding(0, 0, 0, 0);
                            iv_add_student_2.setImageBitmap(bm);
                            iv_del_student_2.setVisibility(View.VISIBLE);
                            iv_watermark_student_2.setVisibility(View.VISIBLE);
                        } else {
                            mAttachImagePath3 = path;
                            Bitmap bm = BitmapUtil.decodeBitmap(path, iv_add_identity.getWidth(), iv_add_identity.getHeight());
                            iv_add_identity.setPadding(0, 0, 0, 0);
                            iv_add_identity.setImageBitmap(bm);
                            iv_del_identity.setVisibility(View.VISIBLE);
                            iv_watermark_identity.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                break;
            case REQUEST_CAMERA_WITH_DATA:
                // Success is judged by whether the prepared output file now exists, not by
                // resultCode. mPhotoFile was set by doTakePhoto before the camera started.
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    // Same slot mapping as the gallery branch: slot 1 also reveals slot 2, and any
                    // other imagetype fills the identity slot.
                    if (imagetype == 1) {
                        mAttachImagePath1 = mPhotoFile.getAbsolutePath();
                        Bitmap bm = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_student.getWidth(), iv_add_student.getHeight());
                        iv_add_student.setPadding(0, 0, 0, 0);
                        iv_add_student.setImageBitmap(bm);
                        iv_del_student.setVisibility(View.VISIBLE);
                        iv_add_student_2.setVisibility(View.VISIBLE);
                        iv_watermark_student.setVisibility(View.VISIBLE);
                    } else if (imagetype == 2) {
                        mAttachImagePath2 = mPhotoFile.getAbsolutePath();
                        Bitmap bm = BitmapUtil.decodeBitmap(mAttachImagePath2, iv_add_student_2.getWidth(), iv_add_student_2.getHeight());
                        iv_add_student_2.setPadding(0, 0, 0, 0);
                        iv_add_student_2.setImageBitmap(bm);
                        iv_del_student_2.setVisibility(View.VISIBLE);
                        iv_watermark_student_2.setVisibility(View.VISIBLE);
                    } else {
                        mAttachImagePath3 = mPhotoFile.getAbsolutePath();
                        Bitmap bm = BitmapUtil.decodeBitmap(mAttachImagePath3, iv_add_identity.getWidth(), iv_add_identity.getHeight());
                        iv_add_identity.setPadding(0, 0, 0, 0);
                        iv_add_identity.setImageBitmap(bm);
                        iv_del_identity.setVisibility(View.VISIBLE);
                        iv_watermark_identity.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_TAKE_PIC:
                // On a grant, the action the user chose in the dialog is resumed; imagetype still
                // holds the slot picked before the permission prompt.
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    // 权限通过
                    doTakePhoto(this);
                } else { // 拒绝权限申请
                    SnackbarUtil.showSingletonShort(this, getString(R.string.permission_camera_denied));
                }
                break;
            case REQUEST_CODE_PERMISSION_PHOTO:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    // 权限通过
                    goPhotoPicker();
                } else { // 拒绝权限申请
                    SnackbarUtil.showSingletonShort(this, getString(R.string.permission_photo_denied));
                }
                break;
            default:
                // Request codes this screen does not own are passed up to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Header setup; the title and back action come from BaseActivity helpers.
        setWin4TransparentStatusBar();
        setHeaderTitle("认证");
        setHeaderBack();
        host_layout_certificate = (LinearLayout) findViewById(R.id.host_layout_certificate);
        host_layout_ID = (LinearLayout) findViewById(R.id.host_layout_ID);
        iv_add_student = (ImageView) findViewById(R.id.iv_add_student1);
        iv_add_student_2 = (ImageView) findViewById(R.id.iv_add_student2);
        iv_add_identity = (ImageView) findViewById(R.id.iv_add_identity);
        iv_del_student = (ImageView) findViewById(R.id.iv_del_student1);
        iv_del_student_2 = (ImageView) findViewById(R.id.iv_del_student2);
        iv_del_identity = (ImageView) findViewById(R.id.iv_del_identity);
        iv_watermark_student = (ImageView) findViewById(R.id.iv_watermark_student1);
        iv_watermark_student_2 = (ImageView) findViewById(R.id.iv_watermark_student2);
        iv_watermark_identity = (ImageView) findViewById(R.id.iv_watermark_identity);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        progress = findViewById(R.id.progress);
        // Steps 1 and 2 use the "_n" drawables and step 3 uses "_s", which marks this screen as
        // the third step.
        user_info_certify_1 = (ImageView) findViewById(R.id.user_info_certify_1);
        user_info_certify_1.setImageResource(R.drawable.account_user_certify_step_1_n);
        user_info_certify_2 = (ImageView) findViewById(R.id.user_info_certify_2);
        user_info_certify_2.setImageResource(R.drawable.account_user_certify_step_2_n);
        user_info_certify_3 = (ImageView) findViewById(R.id.user_info_certify_3);
        user_info_certify_3.setImageResource(R.drawable.account_user_certify_step_3_s);
        // With no checkUser, both sections are shown and showDefaultImg is not called.
        if (null == checkUser) {
            host_layout_certificate.setVisibility(View.VISIBLE);
            host_layout_ID.setVisibility(View.VISIBLE);
        } else {
            // Flag mapping: (1,1) shows both sections, (1,0) only the student card, (0,1) only the
            // identity card. Any other pair means there is nothing to upload, so the screen
            // closes.
            if (checkUser.show_upload_certify == 1 && checkUser.show_upload_idcard == 1) {
                host_layout_certificate.setVisibility(View.VISIBLE);
                host_layout_ID.setVisibility(View.VISIBLE);
            } else if (checkUser.show_upload_certify == 1 && checkUser.show_upload_idcard == 0) {
                host_layout_certificate.setVisibility(View.VISIBLE);
                host_layout_ID.setVisibility(View.GONE);
            } else if (checkUser.show_upload_certify == 0 && checkUser.show_upload_idcard == 1) {
                host_layout_certificate.setVisibility(View.GONE);
                host_layout_ID.setVisibility(View.VISIBLE);
            } else {
                // finish() does not return, so execution still continues to showDefaultImg below.
                finish();
            }
            showDefaultImg();
        }
    }

    /**
     * 显示默认背景
     */
    private void showDefaultImg() {
        // Without checkUser there is no record of cards on file, so the upload placeholders stay
        // as they are.
        if (checkUser == null) {
            return;
        }
        // A card already on file gets the default background in place of the upload prompt,
        // signalling that the slot may be left empty.
        if (checkUser.student_card) {
            iv_add_student.setBackgroundResource(R.drawable.certify_icon_default);
        }
        if (checkUser.identity_card) {
            iv_add_identity.setBackgroundResource(R.drawable.certify_icon_default);
        }
    }

    /**
     * 绑定控件事件
     */
    private void initListener() {
        // 添加学生证
        iv_add_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imagetype is set before the dialog opens so that onActivityResult knows which
                // slot to fill, even after a permission round trip.
                imagetype = 1;
                showPopupWinImageSource();
            }
        });
        iv_add_student_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagetype = 2;
                showPopupWinImageSource();
            }
        });
        // 添加身份证
        iv_add_identity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagetype = 3;
                showPopupWinImageSource();
            }
        });
        // Deleting the first student picture while a second exists shifts the second into slot 1.
        // Example: paths A and B, delete the first, giving slot 1 = B and slot 2 = null. Slot 2
        // stays visible but empty.
        iv_del_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mAttachImagePath2)) {
                    mAttachImagePath1 = mAttachImagePath2;
                    Bitmap bm = BitmapUtil.decodeBitmap(mAttachImagePath1, iv_add_student.getWidth(), iv_add_student.getHeight());
                    iv_add_student.setPadding(0, 0, 0, 0);
                    iv_add_student.setImageBitmap(bm);
                    iv_del_student.setVisibility(View.VISIBLE);
                    iv_watermark_student.setVisibility(View.VISIBLE);
                    mAttachImagePath2=null;
                    iv_del_student_2.setVisibility(View.GONE);
                    iv_add_student_2.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                    iv_add_student_2.setImageBitmap(null);
                    iv_watermark_student_2.setVisibility(View.GONE);
                } else {
                    // With no second picture, slot 1 is cleared and slot 2 is hidden again, since
                    // slot 2 is offered only while slot 1 is filled.
                    mAttachImagePath1 = null;
                    iv_del_student.setVisibility(View.GONE);
                    iv_add_student.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                    iv_add_student.setImageBitmap(null);
                    iv_add_student_2.setVisibility(View.GONE);
                    iv_watermark_student.setVisibility(View.GONE);
                    // Restores the on-file background for slot 1 if the student card already
                    // exists on the server.
                    showDefaultImg();
                }
            }
        });
        iv_del_student_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing slot 2 leaves slot 1 untouched and keeps slot 2 visible, so another
                // picture can be added there.
                mAttachImagePath2 = null;
                iv_del_student_2.setVisibility(View.GONE);
                iv_add_student_2.setBackgroundResource(R.drawable.account_user_info_certify_upload_student);
                iv_add_student_2.setImageBitmap(null);
                iv_watermark_student_2.setVisibility(View.GONE);
            }
        });

        // 删除身份证
        iv_del_identity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the identity slot restores the upload placeholder background.
                mAttachImagePath3 = null;
                iv_del_identity.setVisibility(View.GONE);
                iv_add_identity.setBackgroundResource(R.drawable.account_user_info_certify_upload_identity);
                iv_add_identity.setImageBitmap(null);
                iv_watermark_identity.setVisibility(View.GONE);
            }
        });
        // 点击提交按钮
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because && binds tighter than ||, each side pairs one slot's path with that
                // card's on-file flag. Example: both sections shown, slot 1 set, slot 3 empty,
                // identity_card false, so the commit is blocked. Slot 2 is never required.
                if (checkUser.show_upload_certify == 1 && checkUser.show_upload_idcard == 1) {
                    if (TextUtils.isEmpty(mAttachImagePath1) && !checkUser.student_card || TextUtils.isEmpty(mAttachImagePath3) && !checkUser.identity_card) {
                        SnackbarUtil.showSingletonShort(StudentLicenceEditActivity.this, "信息不完整");
                        return;
                    }
                } else if (checkUser.show_upload_certify == 1 && checkUser.show_upload_idcard == 0) {
                    if (TextUtils.isEmpty(mAttachImagePath1) && !checkUser.student_card) {
                        SnackbarUtil.showSingletonShort(StudentLicenceEditActivity.this, "信息不完整");
                        return;
                    }
                } else if (checkUser.show_upload_certify == 0 && checkUser.show_upload_idcard == 1) {
                    if (TextUtils.isEmpty(mAttachImagePath3) && !checkUser.identity_card) {
                        SnackbarUtil.showSingletonShort(StudentLicenceEditActivity.this, "信息不完整");
                        return;
                    }
                } else {
                    finish();
                    return;
                }
                // Any earlier upload still running is cancelled before a new one starts, so only
                // one CommitTask posts results.
                if (mTask != null) {
                    mTask.cancel(true);
                }
                mTask = new CommitTask();
                mTask.execute();
            }
        });
        // 点击基本信息导航条目
        user_info_certify_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to step 1 with the user record and closes this screen, so the steps do
                // not pile up in the back stack.
                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", user_info);
                bundle.putString("certify_from_spread", certify_from_spread);
                Intent intent = new Intent(mContext, UserCertifyActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        user_info_certify_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step 2 receives only the spread flag, not the user record.
                Bundle bundle = new Bundle();
                bundle.putString("certify_from_spread", certify_from_spread);
                Intent intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 选择本地图片文件
     */
    private void goPhotoPicker() {
        // The picker returns a content Uri, which onActivityResult resolves to a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PHOTO_PICKED_WITH_DATA);
    }

    /**
     * 使用相机拍摄图片文件
     */
    protected void doTakePhoto(Activity context) {
        // 调用前，先判断有没有相机相关权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The output directory must exist before the camera app can write the file into it.
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();// 创建照片的存储目录
            }
            // The file name is a timestamp to the second, using fixed Chinese locale formatting.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
            String fileName = sdf.format(new Date()) + ".jpg";
            // Kept in a field because the capture intent returns no path; onActivityResult reads
            // this file back.
            mPhotoFile = new File(PHOTO_DIR, fileName); // 给新照的照片文件命名
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 新建隐式Intent，用来拍摄照片
            // The flag lets the camera app read the FileProvider Uri it is handed.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match the FileProvider declared for this app, or
            // getUriForFile throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), "cn.dorvebex.search.provider", mPhotoFile)); // 将拍取的照片保存到指定URI
            startActivityForResult(intent, REQUEST_CAMERA_WITH_DATA);
        } else {
            // The outcome arrives in onRequestPermissionsResult, which calls this method again on
            // a grant.
            ActivityCompat.requestPermissions(context, PERMISSIONS_TAKE_PICTURE, REQUEST_CODE_PERMISSION_TAKE_PIC);
        }
    }

    /**
     * 显示图片源弹出窗
     */
    private void showPopupWinImageSource() {
        // A new dialog is built on every call; the field keeps the latest one so its buttons and
        // onDestroy can dismiss it.
        mSelectImgSourcePopupWin = new Dialog(mContext, R.style.dialog_translucent);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.root);

        // The root layout is passed only to supply layout params; false means the view is not
        // attached to it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_select_img_source, layout, false);
        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
        TextView cameraBtn = (TextView) view.findViewById(R.id.tv_select_camera);
        TextView galleryBtn = (TextView) view.findViewById(R.id.tv_select_gallery);

        // 取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectImgSourcePopupWin.dismiss();
            }
        });
        // 拍照
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the SD card check, so it closes whether or not
                // the camera opens.
                mSelectImgSourcePopupWin.dismiss();
                // 检测sd卡是否存在
                if (DeviceUtil.checkSD()) {
                    doTakePhoto(StudentLicenceEditActivity.this);
                } else {
                    SnackbarUtil.showSingletonShort(StudentLicenceEditActivity.this, DeviceUtil.getSdErrorString());
                }
            }
        });
        // 相册
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first so it does not stay on screen under the picker or
                // the permission prompt.
                mSelectImgSourcePopupWin.dismiss();

                // 读取存储是危险权限，因此要判断是否已获取权限
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    goPhotoPicker();
                } else {
                    ActivityCompat.requestPermissions(StudentLicenceEditActivity.this,
                            PERMISSIONS_PHOTO, REQUEST_CODE_PERMISSION_PHOTO);
                }

            }
        });
        mSelectImgSourcePopupWin.setContentView(view);
        mSelectImgSourcePopupWin.setCanceledOnTouchOutside(true);
        // Window params make the dialog full width and anchor it to the bottom, like a bottom
        // sheet.
        Window window = mSelectImgSourcePopupWin.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        mSelectImgSourcePopupWin.show();
    }

    /**
     * 获取用户信息
     */
    class UserInfoTask extends AsyncTask<Object, Integer, String> {

        /**
         * Holds an exception from the background thread so that onPostExecute can report it on the
         * UI thread.
         */
        private Exception mException;

        @Override
        protected String doInBackground(Object... params) {
            try {
                // Runs off the main thread; a thrown exception is kept, and null is returned.
                return DorvebexUserApi.getUserInfo(token, null);
            } catch (Exception e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A fetch error is shown with its message, and user_info stays as it was.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(StudentLicenceEditActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            // An empty response is ignored silently, leaving user_info unset.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                // optJSONObject yields null when "data" is absent, and the DorvebexUser constructor
                // receives that null.
                user_info = new DorvebexUser(jsonObject.optJSONObject("data"));
            } catch (Exception e) {
                // Any parse or construction failure leaves the previous user_info and shows a
                // generic network error.
                SnackbarUtil.showSingletonShort(StudentLicenceEditActivity.this, "网络异常", SnackbarIconEnum.NET);
            }
        }

    }

    /**
     * 上传认证信息
     */
    private class CommitTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;
        /**
         * Decided once in onPreExecute and read by both doInBackground and onPostExecute, so all
         * three steps agree.
         */
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {

            // A network state of 0 from DeviceUtil is treated as offline; everything after this is
            // skipped when offline.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                // The button is disabled so repeated taps cannot start overlapping uploads;
                // onPostExecute turns it back on.
                btn_commit.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                // 如果有上传图片文件，首先压缩图片文件
                if (!TextUtils.isEmpty(mAttachImagePath1)) {
                    try {
                        String fileName = System.currentTimeMillis() + "_s.jpg";
                        mCompressImagePath1 = BitmapUtil.compressImage(mAttachImagePath1, fileName, 75);
                    } catch (Exception e) {
                        // 如果压缩失败
                        mCompressImagePath1 = null;
                    }
                }
                if (!TextUtils.isEmpty(mAttachImagePath2)) {
                    try {
                        String fileName = System.currentTimeMillis() + "_s.jpg";
                        mCompressImagePath2 = BitmapUtil.compressImage(mAttachImagePath2, fileName, 75);
                    } catch (Exception e) {
                        // 如果压缩失败
                        mCompressImagePath2 = null;
                    }
                }
                if (!TextUtils.isEmpty(mAttachImagePath3)) {
                    try {
                        String fileName = System.currentTimeMillis() + "_s.jpg";
                        mCompressImagePath3 = BitmapUtil.compressImage(mAttachImagePath3, fileName, 75);
                    } catch (Exception e) {
                        // 如果压缩失败
                        mCompressImagePath3 = null;
                    }
                }
            }

        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                // Offline, the API is never called and null is returned; onPostExecute then shows
                // the offline message.
                if (hasNetwork) {
                    // 用户职业类型
                    user_info.job_type = "student";
                    user_info.card_type = 4;

                    // 如果图片文件有压缩文件，使用压缩后的文件，否则使用未压缩的文件
                    String image1 = !TextUtils.isEmpty(mCompressImagePath1) ? mCompressImagePath1
                            : (!TextUtils.isEmpty(mAttachImagePath1) ? mAttachImagePath1 : null);

                    // Each image is picked in order: compressed copy, then original, then null.
                    // Example: slot 2 compression failed, so mCompressImagePath2 is null and
                    // mAttachImagePath2 is sent.
                    String image2 = !TextUtils.isEmpty(mCompressImagePath2) ? mCompressImagePath2
                            : (!TextUtils.isEmpty(mAttachImagePath2) ? mAttachImagePath2 : null);
                    String image3 = !TextUtils.isEmpty(mCompressImagePath3) ? mCompressImagePath3
                            : (!TextUtils.isEmpty(mAttachImagePath3) ? mAttachImagePath3 : null);

                    // The response string is parsed in onPostExecute; any exception is stored in
                    // mException.
                    return DorvebexUserApi.uploadCertifyV3(token, user_info, image1, image2, image3, certify_from_spread);
                }
            } catch (Exception e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Offline, the button was never disabled and the progress never shown, so only a
            // message is needed.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(StudentLicenceEditActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            // UI state is restored before the error checks, so each exit below leaves the button
            // usable.
            progress.setVisibility(View.GONE);
            btn_commit.setEnabled(true);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(StudentLicenceEditActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(result)) {
                SnackbarUtil.showSingletonShort(StudentLicenceEditActivity.this, "网络异常", SnackbarIconEnum.NET);
                return;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                // A non-empty err_msg means the server rejected the upload; it is shown, and the
                // screen stays open.
                String err_msg = jsonObject.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    SnackbarUtil.showSingletonShort(StudentLicenceEditActivity.this, err_msg);
                } else {
                    // If the user's certified value is anything other than "N", a success screen
                    // is shown; "N" leads to the reward page.
                    if (!TextUtils.equals(user_info.certified, "N")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "student");
                        final Intent intent = new Intent(mContext, UserCertifySuccessActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // The token is appended with '?' or '&' depending on whether the URL
                        // already has a query. Example: ".../reward?a=1" becomes
                        // ".../reward?a=1&token=...".
                        String url = DorvebexUserApi.URL_USER_CERTIFY_REWARD;
                        if (!TextUtils.isEmpty(token)) {
                            if (url.contains("?")) {
                                url = url + "&";
                            } else {
                                url = url + "?";
                            }
                            url = url + "token=" + token;
                        }
                        // getIntent4Url may return null, in which case no page opens but the
                        // screen still closes.
                        Intent myIntent = IntentUtil.getIntent4Url(mContext, url, certify_from_spread);
                        if (myIntent != null) {
                            startActivity(myIntent);
                        }
                    }
                    // Runs after either branch, so a successful commit always closes this screen.
                    finish();
                    // 发送认证已提交的广播
                    Intent intent = new Intent("cn.dorvebex.android.broadcast.USER_CERTIFY_COMMIT");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            } catch (JSONException e1) {
                // A malformed response is only printed; progress is already hidden and the button
                // is already re-enabled.
                e1.printStackTrace();
            }
        }

    }

}

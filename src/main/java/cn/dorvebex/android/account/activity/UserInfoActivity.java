/*
 * Shows the signed-in user's profile, lets the user edit each field in a child screen, and saves
 * the edits in one request. UserInfoTask fills user_info from the server and decides from the
 * certification state whether rows can be edited. Each row click passes the current value to an
 * editor screen, taking it from the pending copy user_info_4upd when one exists. onActivityResult
 * writes the returned value into that copy and into the row text and sets is_user_info_changed,
 * and the header button then runs checkInput and UserInfoEditTask. Avatar changes go through
 * permission prompts, the camera or gallery, and UserAvatarEditTask. Mobile binding tries
 * QuickLogin one-tap first and falls back to a code-based screen.
 */
package cn.dorvebex.android.account.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import cn.dorvebex.android.account.model.Carclass;
import cn.dorvebex.android.account.model.CertifyEnum;
import cn.dorvebex.android.account.model.Company;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.account.model.Profession;
import cn.dorvebex.android.account.model.School;
import cn.dorvebex.android.account.util.QuickLoginUiConfigUtil;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.BitmapUtil;
import cn.dorvebex.android.common.util.DesensitizationUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.FileUtil;
import cn.dorvebex.android.common.util.PermissionUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.task.UserYedunOneClickBindTask;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.SharedConst;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.common.util.PathUtil;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.widget.CommonDialog;

import com.bumptech.glide.Glide;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

/**
 * 个人资料
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Request codes keep each child screen's result apart in onActivityResult. This one is shared
     * by every row editor (name, gender, school, company, profession, expertise, car class, nick),
     * so those results are told apart by the "edit_type" extra instead.
     */
    public static final int REQUEST_CODE_USER_INFO_ITEM_EDIT = 4;
    private static final int REQUEST_PHOTO_PICKED_WITH_DATA = 1;
    private static final int REQUEST_CAMERA_WITH_DATA = 2;
    public static final int REQUEST_CODE_CERTIFY = 3;
    public static final int RESULT_CODE_CERTIFY_COMPLETE = 101;
    public static final int REQUEST_CODE_USER_EMAIL_EDIT = 5;
    public static final int REQUEST_CODE_USER_MOBILE_EDIT = 6;
    /**
     * Permission request codes are matched only in onRequestPermissionsResult. They sit in a
     * separate range from the activity request codes above.
     */
    private static final int REQUEST_CODE_PERMISSION_TAKE_PIC = 11;
    private static final int REQUEST_CODE_PERMISSION_PHOTO = 12;
    /**
     * Storage read permission that pickImage checks below API 33.
     */
    private static final String[] PERMISSIONS_PHOTO = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * From API 33 (TIRAMISU), pickImage checks image-media access in place of the storage
     * permission.
     */
    private static final String[] PERMISSIONS_IMAGES = {
            Manifest.permission.READ_MEDIA_IMAGES
    };
    //拍照高清照片路径
    private static final File PHOTO_DIR = PathUtil.getImagePath();
    /**
     * The fixed file name means every capture overwrites the same file, so only the latest photo
     * is kept between shots.
     */
    private static final String face_file_name = "face.jpg";
    // 调用系统相机所拍照片
    private File mPhotoFile;
    //拍照所需权限
    private static final String[] PERMISSIONS_TAKE_PICTURE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Camera set used by doTakePhoto from API 33 on, where the storage write permission is dropped
     * from the request.
     */
    private static final String[] PERMISSIONS_TAKE_PICTURE33 = {
            Manifest.permission.CAMERA
    };
    /**
     * Created on first use in prefetchNumberAndBind and reused for later taps. onDestroy calls
     * quitActivity on it when it was created.
     */
    private QuickLogin loginHelper;

    /**
     * URI of the last gallery pick. onActivityResult resolves it to a file path through
     * MediaStore.
     */
    private Uri mUri;
    // 所选照片的存储路径（未压缩）
    private String mAttachImagePath;
    // 所选照片压缩后的存储路径
    private String mCompressImagePath;
    private Activity mContext;
    private View progress;
    private ImageView iv_user_avatar;
    private TextView tv_header_edit;
    private View layout_nick;
    private TextView tv_nick;
    private TextView tv_nick_tip; // 一次提示
    private TextView tv_userid;
    private TextView us_certify;
    private View us_certify_layout;
    private TextView us_name;
    private View us_name_layout;
    private TextView us_gender;
    private View us_gender_layout;
    private TextView us_school;
    private View us_school_layout;
    private TextView us_company;
    private View us_company_layout;
    private TextView us_profession;
    private View us_profession_layout;
    //擅长领域
    private TextView us_areas;
    private View us_areas_layout;
    private TextView us_carclass;
    private View us_carclass_layout;
    private TextView us_email;
    private View us_email_layout;
    private TextView us_mobile;
    private View us_mobile_layout;
    /**
     * Read once in onCreate and passed to every profile, save and avatar API call made here.
     */
    private String token;
    /**
     * Null until UserInfoTask parses a response. Every row listener and the header button return
     * early while it is null, so no editor opens before the profile is loaded.
     */
    private DorvebexUser user_info;
    /**
     * Pending copy that collects edits and is what UserInfoEditTask sends. It is made by clone()
     * on the first edit result, or up front by UserInfoTask for uncertified users whose is_edit is
     * "N" and for users who are neither uncertified nor certifying.
     */
    private DorvebexUser user_info_4upd;
    /**
     * Set to 1 only for UN_CERTIFY profiles. The name, school, company, profession, expertise and
     * car class listeners open their editors only when it is 1.
     */
    private int is_user_info_edit;      // 是否可以编辑
    /**
     * Set to 1 by name, school, company, profession, expertise and car class results, and reset to
     * 0 after a successful save. Nick, gender, email and mobile results leave it unchanged, so on
     * their own they lead to the "无信息修改" snackbar.
     */
    private int is_user_info_changed;   // 信息有变化（时，才可保存）
    private Dialog mDialogPermission;
    private Dialog mDialogEditTip;
    private BroadcastReceiver mUserCertifyChangeReceiver;

    /**
     * Each task and dialog is kept in a field so a new run can cancel the previous one and
     * onDestroy can cancel or dismiss whatever is still live.
     */
    private Dialog mDialogSelectImgSource;
    private Dialog mDialogRecertifyConfirm;
    private UserInfoTask uiTask;
    private UserAvatarEditTask usAvatarEditTask;
    private UserInfoEditTask mUserInfoEditTask;
    private UserYedunOneClickBindTask mUserQuickBindTask;
    private GetAreasTask mAreasTask;

    //==============擅长领域================
    private ArrayList<String> areasData; //选中及待选的擅长领域
    /**
     * Passed to AreasExpertiseActivity. true when the row shows the user's saved expertise, false
     * when it shows an empty choice for a new profession.
     */
    private boolean isShowSelected; //是否显示待选
    /**
     * Lets GetAreasTask start only from the first profile parse that yields a profession code.
     */
    private boolean isFirst = true; //第一次执行获取擅长领域接口


    /**
     * initViews must run before initListeners because the listeners attach to the views it looks
     * up. UserInfoTask starts last, so the cached nick and avatar are already on screen while the
     * request runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info);
        mContext = this;
        token = UserUtil.getUserToken();
        initViews();
        initListeners();
        uiTask = new UserInfoTask();
        uiTask.execute();
    }


    /**
     * Dismissing dialogs here keeps them from outliving the window. cancel(true) on each AsyncTask
     * makes it call onCancelled instead of onPostExecute, so no task touches this activity's views
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginHelper != null) {
            loginHelper.quitActivity();
        }
        if (mDialogSelectImgSource != null) {
            mDialogSelectImgSource.dismiss();
            mDialogSelectImgSource = null;
        }
        if (mDialogPermission != null) {
            mDialogPermission.dismiss();
            mDialogPermission = null;
        }
        if (mDialogEditTip != null) {
            mDialogEditTip.dismiss();
            mDialogEditTip = null;
        }
        if (uiTask != null) {
            uiTask.cancel(true);
            uiTask = null;
        }
        if (usAvatarEditTask != null) {
            usAvatarEditTask.cancel(true);
            usAvatarEditTask = null;
        }
        if (mUserInfoEditTask != null) {
            mUserInfoEditTask.cancel(true);
            mUserInfoEditTask = null;
        }
        if (mUserQuickBindTask != null) {
            mUserQuickBindTask.cancel(true);
            mUserQuickBindTask = null;
        }
        if (mAreasTask != null) {
            mAreasTask.cancel(true);
            mAreasTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The gallery branch does not check resultCode. A back-out returns null data and ends
            // here, while any data with a URI goes on to the path lookup.
            case REQUEST_PHOTO_PICKED_WITH_DATA:
                if (data == null) {
                    return;
                }
                mUri = data.getData();
                // The file path is read from the MediaStore DATA column, because the upload task
                // takes a path, not a URI. A provider that lacks this column leaves imagePath
                // null, and the "请选择图片文件" snackbar is shown.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(mUri, filePathColumn, null, null, null);
                String imagePath = null;
                if (cursor != null) {
                    try {
                        // getColumnIndex returns -1 for a missing column, and moveToFirst is false
                        // for an empty cursor. Either case leaves imagePath null.
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex >= 0 && cursor.moveToFirst()) {
                            imagePath = cursor.getString(columnIndex);
                        }
                    } finally {
                        // Closing in finally releases the cursor even when getString throws.
                        cursor.close();
                    }
                }
                if (TextUtils.isEmpty(imagePath)) {
                    SnackbarUtil.showSingletonShort(this, "请选择图片文件");
                    return;
                }

                //判断选择的文件类型是否为图片文件
                String type = FileUtil.getFileFormat(imagePath);
                // The extension-derived type must map to "photo" in FileUtil.getContentType. For
                // example, a picked PDF path is rejected here before any upload starts.
                if (!"photo".equals(FileUtil.getContentType(type))) {
                    SnackbarUtil.showSingletonShort(this, "请选择图片文件");
                    return;
                }

                // Any upload still running is cancelled before a new task starts, so only the
                // newest picked image is sent.
                mAttachImagePath = imagePath;
                if (usAvatarEditTask != null) {
                    usAvatarEditTask.cancel(true);
                }
                usAvatarEditTask = new UserAvatarEditTask();
                usAvatarEditTask.execute();
                break;
            case REQUEST_CAMERA_WITH_DATA:
                // mPhotoFile is set by doTakePhoto or showCamera before the camera opens. A
                // cancelled capture gives a result other than RESULT_OK and uploads nothing.
                if (resultCode == RESULT_OK) {
                    if (mPhotoFile != null && mPhotoFile.exists()) {
                        mAttachImagePath = mPhotoFile.getAbsolutePath();
                        if (new File(mAttachImagePath).exists()) {
                            if (usAvatarEditTask != null) {
                                usAvatarEditTask.cancel(true);
                            }
                            usAvatarEditTask = new UserAvatarEditTask();
                            usAvatarEditTask.execute();
                        }
                    }
                }
                break;
            case REQUEST_CODE_CERTIFY:
                // 认证申请完成
                if (resultCode == RESULT_OK) {
                    //修改认证为认证中
                    user_info.is_certifing = "Y";
                    user_info.certifyEnum = CertifyEnum.CERTIFYING;
                    us_certify.setText(user_info.certifyEnum.getName());
                }
                break;
            case REQUEST_CODE_USER_INFO_ITEM_EDIT:
                if (resultCode == RESULT_OK) {
                    // The pending copy is made before the data is read, so the first edit result
                    // of any kind starts it from the loaded profile.
                    if (user_info_4upd == null) {
                        user_info_4upd = user_info.clone();
                    }
                    if (null == data) {
                        return;
                    }
                    Bundle edit_bundle = data.getExtras();
                    if (edit_bundle == null) return;
                    String edit_result = edit_bundle.getString("edit_result");
                    // edit_type tells which editor answered: 1 nick, 2 name, 3 email, 4 mobile, 5
                    // school, 6 company, 7 gender, 8 profession, 9 car class, 10 expertise.
                    // Unknown types are ignored.
                    switch (edit_bundle.getInt("edit_type", 0)) {
                        case 1:
                            tv_nick.setText(edit_result);
                            tv_nick_tip.setVisibility(View.GONE);
                            // The nick is written into both objects and isNickUpdate becomes 1, so
                            // a later tap on the nick row shows the "已经修改一次" tip instead of the
                            // editor.
                            user_info_4upd.isNickUpdate = 1;
                            user_info_4upd.nick = edit_result;
                            user_info.isNickUpdate = 1;
                            user_info.nick = edit_result;
                            break;
                        case 2:
                            us_name.setText(edit_result);
                            user_info_4upd.name = edit_result;
                            is_user_info_changed = 1;
                            break;
                        case 3:
                            user_info_4upd.email = edit_result;
                            us_email.setText(user_info_4upd.email);
                            break;
                        case 4:
                            user_info_4upd.mobile = edit_result;
                            us_mobile.setText(user_info_4upd.mobile);
                            break;
                        case 5:
                            School school = (School) edit_bundle.getSerializable("school");
                            if (school != null) {
                                user_info_4upd.school = school;
                                // A free-text school_other takes priority over the catalogue name
                                // for display. The same rule is used when the profile is first
                                // loaded.
                                if (!TextUtils.isEmpty(user_info_4upd.school.school_other)) {
                                    us_school.setText(user_info_4upd.school.school_other);
                                } else {
                                    us_school.setText(user_info_4upd.school.name);
                                }
                                is_user_info_changed = 1;
                            }
                            break;
                        case 6:
                            Company company = (Company) edit_bundle.getSerializable("company");
                            if (company != null) {
                                user_info_4upd.company = company;
                                if (!TextUtils.isEmpty(user_info_4upd.company.company_other)) {
                                    us_company.setText(user_info_4upd.company.company_other);
                                } else {
                                    us_company.setText(user_info_4upd.company.name);
                                }
                                is_user_info_changed = 1;
                            }
                            break;
                        case 7:
                            us_gender.setText(edit_result);
                            user_info_4upd.gender = edit_result;
                            break;
                        case 8:
                            Profession profession = (Profession) edit_bundle.getSerializable("profession");
                            if (profession != null) {
                                user_info_4upd.profession = profession;
                                us_profession.setText(user_info_4upd.profession.name);
                                is_user_info_changed = 1;
                            }

                            // The expertise candidate list comes back with the profession result
                            // and replaces the list loaded by GetAreasTask. A null or empty list
                            // hides the row.
                            areasData = edit_bundle.getStringArrayList("areasData");
                            if (areasData != null && areasData.size() > 0) {
                                //返回的专业与原专业相同时，显示已选的擅长领域
                                if ((user_info.profession != null && user_info_4upd.profession != null && user_info.profession.profession3 != null && user_info_4upd.profession.profession3 != null && user_info.profession.profession3.longValue() == user_info_4upd.profession.profession3.longValue())
                                        || (user_info.profession != null && user_info_4upd.profession != null && user_info.profession.profession2 != null && user_info_4upd.profession.profession2 != null && user_info.profession.profession2.longValue() == user_info_4upd.profession.profession2.longValue())) {

                                    // Same profession: the check compares profession3 codes first
                                    // and then profession2 codes. For example, old and new
                                    // profession2 both 12 with different profession3 still counts
                                    // as a match. The row then shows the user's saved expertise,
                                    // and the picker is told to preselect it.
                                    us_areas_layout.setVisibility(View.VISIBLE);
                                    us_areas.setText(user_info.mAreasData);
                                    isShowSelected = true;
                                } else {
                                    // A different profession keeps the row visible but empty.
                                    // Since checkInput rejects a visible empty expertise row, the
                                    // user has to pick new areas before saving.
                                    us_areas_layout.setVisibility(View.VISIBLE);
                                    us_areas.setText("");
                                    isShowSelected = false;
                                }
                            } else {
                                // With no candidate areas the row is hidden, and checkInput then
                                // skips the expertise check.
                                us_areas_layout.setVisibility(View.GONE);
                                us_areas.setText("");
                                isShowSelected = false;
                            }
                            break;
                        case 9:
                            Carclass carclass = (Carclass) edit_bundle.getSerializable("car_class");
                            if (carclass != null) {
                                user_info_4upd.car_class = carclass;
                                // Display prefers title2, then title1, then name, the same order
                                // UserInfoTask uses.
                                if (!TextUtils.isEmpty(user_info_4upd.car_class.title2)) {
                                    us_carclass.setText(user_info_4upd.car_class.title2);
                                } else if (!TextUtils.isEmpty(user_info_4upd.car_class.title1)) {
                                    us_carclass.setText(user_info_4upd.car_class.title1);
                                } else {
                                    us_carclass.setText(user_info_4upd.car_class.name);
                                }
                                is_user_info_changed = 1;
                            }
                            break;
                        case 10:
                            // The result data was already null-checked above, so this always holds
                            // here.
                            if (data != null) {
                                is_user_info_changed = 1;
                                // Each returned entry loses its last three characters before being
                                // joined. For example, an entry of length 10 keeps its first 7
                                // characters.
                                ArrayList<String> list = data.getStringArrayListExtra("mAreasData");
                                for (int i = 0; i < list.size(); i++) {
                                    String areaName = list.get(i).substring(0, list.get(i).length() - 3);
                                    // Removing and re-adding at the same index replaces the entry
                                    // in place, so the list size and the loop index stay aligned.
                                    list.remove(i);
                                    list.add(i, areaName);
                                }
                                // The trimmed names are joined by StringUtil.listToString into the
                                // single string that the save request sends and that the areas
                                // listener later splits with stringToList.
                                user_info_4upd.mAreasData = StringUtil.listToString(list);
                                us_areas_layout.setVisibility(View.VISIBLE);
                                us_areas.setText(user_info_4upd.mAreasData);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case REQUEST_CODE_USER_EMAIL_EDIT:
                // 邮箱编辑
                if (resultCode == RESULT_OK) {
                    if (null == data) {
                        return;
                    }
                    Bundle edit_bundle = data.getExtras();
                    if (edit_bundle == null) return;

                    // An empty email result is ignored, so a blank return never overwrites the
                    // stored address.
                    String email = edit_bundle.getString("email");
                    if (!TextUtils.isEmpty(email)) {
                        if (user_info_4upd == null) {
                            user_info_4upd = user_info.clone();
                        }
                        // Unlike the item edits, email and mobile are written to user_info as
                        // well, and the email is marked bound, so a later clone or the bind/edit
                        // decision sees the new value.
                        user_info.email = email;
                        user_info.isbind = 1;
                        user_info_4upd.email = email;
                        us_email.setText(email);
                    }
                }
                break;
            case REQUEST_CODE_USER_MOBILE_EDIT:
                // 手机编辑
                if (resultCode == RESULT_OK) {
                    if (null == data) {
                        return;
                    }
                    Bundle edit_bundle = data.getExtras();
                    if (edit_bundle == null) return;

                    // A new mobile is written to both objects, so later taps on the mobile row and
                    // the save request see it. ismobilebind is not changed here.
                    String mobile = edit_bundle.getString("mobile");
                    if (!TextUtils.isEmpty(mobile)) {
                        if (user_info_4upd == null) {
                            user_info_4upd = user_info.clone();
                        }
                        user_info.mobile = mobile;
                        user_info_4upd.mobile = mobile;
                        us_mobile.setText(mobile);
                    }
                }
                break;
        }
    }

    /**
     * Camera and gallery requests are handled here, and any other code goes to super. For the
     * camera, a full grant calls doTakePhoto again, which now passes its own permission check and
     * opens the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION_TAKE_PIC) {
            if (requestCode != REQUEST_CODE_PERMISSION_PHOTO) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                pickImage();
            } else if (PermissionUtil.verifyPermissions(grantResults)) {
                pickImage();
            } else {
                SnackbarUtil.showSingletonShort(this, getString(R.string.permission_photo_denied));
            }
        } else if (PermissionUtil.verifyPermissions(grantResults)) {
            //拍照权限申请成功
            doTakePhoto(this);
        } else {
            // 拍照权限申请失败
            SnackbarUtil.showSingletonShort(this, getString(R.string.permission_camera_denied));
        }
    }

    /**
     * The cached user id, nick and avatar from SharedManager are drawn before the network result
     * arrives, so the screen is not blank while UserInfoTask runs.
     */
    private void initViews() {
        setWin4TransparentStatusBar();
        setHeaderBack();

        progress = findViewById(R.id.progress);
        tv_header_edit = findViewById(R.id.app_header_right_text);
        // The header right text starts as "save". UserInfoTask switches it to "edit" for profiles
        // that are not uncertified.
        tv_header_edit.setText(quick.com.core.R.string.save);
        tv_header_edit.setVisibility(View.VISIBLE);

        iv_user_avatar = (ImageView) findViewById(R.id.iv_user_avatar);

        us_certify = (TextView) findViewById(R.id.us_certify);
        us_certify_layout = findViewById(R.id.us_certify_layout);
        // The certification row starts hidden. Its text and colour are still updated by
        // UserInfoTask and by the certification result.
        us_certify_layout.setVisibility(View.GONE);

        tv_userid = (TextView) findViewById(R.id.tv_userid);
        layout_nick = findViewById(R.id.layout_nick);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_nick_tip = findViewById(R.id.tv_nick_tip);

        us_name = (TextView) findViewById(R.id.us_name);
        us_name_layout = findViewById(R.id.us_name_layout);
        us_gender = (TextView) findViewById(R.id.us_gender);
        us_gender_layout = findViewById(R.id.us_gender_layout);
        us_school = (TextView) findViewById(R.id.us_school);
        us_school_layout = findViewById(R.id.us_school_layout);
        us_company = (TextView) findViewById(R.id.tv_company);
        us_company_layout = findViewById(R.id.us_company_layout);
        us_profession = (TextView) findViewById(R.id.us_profession);
        us_profession_layout = findViewById(R.id.us_profession_layout);
        us_carclass = (TextView) findViewById(R.id.us_carclass);
        us_carclass_layout = findViewById(R.id.us_carclass_layout);
        us_email = (TextView) findViewById(R.id.us_email);
        us_email_layout = findViewById(R.id.us_email_layout);
        us_mobile = (TextView) findViewById(R.id.us_mobile);
        us_mobile_layout = findViewById(R.id.us_mobile_layout);

        //擅长领域
        us_areas = (TextView) findViewById(R.id.us_areas);
        us_areas_layout = findViewById(R.id.us_areas_layout);

        // 绘制默认的基本信息
        long userid = UserUtil.getUserid();
        String nick = SharedManager.userConfig.getString("user_nick", "");
        String avatar = SharedManager.userConfig.getString("user_avatar", null);
        // A non-positive id leaves the userid field unset, as when no id is stored.
        if (userid > 0) {
            tv_userid.setText(String.valueOf(userid));
        }
        if (!TextUtils.isEmpty(nick)) {
            tv_nick.setText(nick);
        }
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(mContext)
                    .load(avatar)
                    .into(iv_user_avatar);
        }
    }

    private void initListeners() {

        // These three views share item_on_click, which tells them apart by view id.
        tv_header_edit.setOnClickListener(item_on_click);
        iv_user_avatar.setOnClickListener(item_on_click);
        layout_nick.setOnClickListener(item_on_click);

        // Name edits are blocked while certification is in progress and allowed only when the
        // profile is editable. The editor gets type 2 and the pending name if one exists,
        // otherwise the loaded one.
        us_name_layout.setOnClickListener(v -> {
            if (user_info == null) {
                return;
            }
            if (user_info.certifyEnum == CertifyEnum.CERTIFYING) {
                // 认证中，不可编辑
                mDialogEditTip = DialogUtil.createAlertDialog(mContext, "姓名正在认证中，无法修改");
                mDialogEditTip.show();
            } else {
                if (is_user_info_edit == 1) {
                    Bundle formBundle = new Bundle();
                    formBundle.putInt("type", 2);
                    if (user_info_4upd != null) {
                        formBundle.putString("edit", user_info_4upd.name);
                    } else {
                        formBundle.putString("edit", user_info.name);
                    }
                    Intent formIntent = new Intent(mContext, UserInfoEditActivity.class);
                    formIntent.putExtras(formBundle);
                    startActivityForResult(formIntent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
                }
            }
        });


        // Gender opens its editor whatever the certification or edit state, unlike the other
        // profile rows. It still waits for the profile to load.
        us_gender_layout.setOnClickListener(v -> {
            if(user_info==null){
                return;
            }
            Bundle formBundle = new Bundle();
            if (user_info_4upd != null) {
                formBundle.putString("edit", user_info_4upd.gender);
            } else {
                formBundle.putString("edit", user_info.gender);
            }
            Intent formIntent = new Intent(mContext, UserInfoRadioActivity.class);
            formIntent.putExtras(formBundle);
            startActivityForResult(formIntent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
        });

        us_school_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                if (user_info.certifyEnum == CertifyEnum.CERTIFYING) {
                    // 认证中，不可编辑
                    mDialogEditTip = DialogUtil.createAlertDialog(mContext, "学校正在认证中，无法修改");
                    mDialogEditTip.show();
                } else {
                    if (is_user_info_edit == 1) {
                        Bundle formBundle = new Bundle();
                        School ss = new School();
                        ss.name = user_info.school.name;
                        if (user_info_4upd != null) {
                            // The pending school is sent when an edit has already started, so the
                            // picker opens on the latest choice rather than the server value.
                            formBundle.putSerializable("school", user_info_4upd.school);
                        } else {
                            formBundle.putSerializable("school", user_info.school);
                        }
                        Intent formIntent = new Intent(mContext, UserInfoSchool1Activity.class);
                        formIntent.putExtras(formBundle);
                        startActivityForResult(formIntent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
                    }
                }
            }

        });

        us_company_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user_info == null) return;
                if (user_info.certifyEnum == CertifyEnum.CERTIFYING) {
                    // 认证中，不可编辑
                    mDialogEditTip = DialogUtil.createAlertDialog(mContext, "单位正在认证中，无法修改");
                    mDialogEditTip.show();
                } else {
                    if (is_user_info_edit == 1) {
                        Bundle formBundle = new Bundle();
                        Company c = new Company();
                        c.name = user_info.company.name;
                        if (user_info_4upd != null) {
                            formBundle.putSerializable("company", user_info_4upd.company);
                        } else {
                            formBundle.putSerializable("company", user_info.company);
                        }
                        // The "from" extra tells the company picker which screen launched it. Its
                        // result comes back under REQUEST_CODE_USER_INFO_ITEM_EDIT as edit_type 6.
                        formBundle.putString("from", "user_info_edit");
                        Intent formIntent = new Intent(mContext, UserInfoCompany1Activity.class);
                        formIntent.putExtras(formBundle);
                        startActivityForResult(formIntent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
                    }
                }
            }

        });

        us_profession_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user_info == null) return;

                if (user_info.certifyEnum == CertifyEnum.CERTIFYING) {
                    // 认证中，不可编辑
                    mDialogEditTip = DialogUtil.createAlertDialog(mContext, "专业背景正在认证中，无法修改");
                    mDialogEditTip.show();
                } else {
                    if (is_user_info_edit == 1) {
                        Bundle formBundle = new Bundle();
                        Profession p = new Profession();
                        p.name = user_info.profession.name;
                        // Without a pending copy, a new Profession carrying only the name is sent,
                        // so the picker does not receive the loaded profile's codes.
                        if (user_info_4upd != null) {
                            formBundle.putSerializable("profession", user_info_4upd.profession);
                        } else {
                            formBundle.putSerializable("profession", p);
                        }
                        Intent formIntent = new Intent(mContext, UserInfoProfession1Activity.class);
                        formIntent.putExtras(formBundle);
                        startActivityForResult(formIntent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
                    }
                }

            }
        });

        us_areas_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user_info == null) return;

                if (user_info.certifyEnum == CertifyEnum.CERTIFYING) {
                    // 认证中，不可编辑
                    mDialogEditTip = DialogUtil.createAlertDialog(mContext, "擅长领域正在认证中，无法修改");
                    mDialogEditTip.show();
                } else {
                    if (is_user_info_edit == 1) {
                        Bundle formBundle = new Bundle();
                        // areasData is the candidate list from GetAreasTask or from the last
                        // profession result. It is still null when no candidate list has been
                        // loaded.
                        formBundle.putStringArrayList("areasData", areasData);
                        ArrayList<String> selectedAreas = new ArrayList<>();
                        // The pending copy (or the loaded profile before any edit) gives the
                        // expertise text that is split and passed on as the current selection.
                        DorvebexUser user = user_info_4upd != null ? user_info_4upd : user_info;
                        if (!TextUtils.isEmpty(user.mAreasData)) {
                            List<String> list = StringUtil.stringToList(user.mAreasData);
                            for (int j = 0; j < list.size(); j++) {
                                selectedAreas.add(list.get(j));
                            }
                        }
                        formBundle.putStringArrayList("mAreasData", selectedAreas);

                        // 优先使用第三级专业编码
                        if (user.profession.profession3 != null && user.profession.profession3 != 0) {
                            formBundle.putString("professionCode", user.profession.profession3 + "");
                        } else {
                            formBundle.putString("professionCode", user.profession.profession2 + "");
                        }

                        formBundle.putBoolean("isShowSelected", isShowSelected);
                        Intent formIntent = new Intent(mContext, AreasExpertiseActivity.class);
                        formIntent.putExtras(formBundle);
                        startActivityForResult(formIntent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
                    }
                }
            }
        });

        us_carclass_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user_info == null) return;

                if (user_info.certifyEnum == CertifyEnum.CERTIFYING) {
                    // 认证中，不可编辑
                    mDialogEditTip = DialogUtil.createAlertDialog(mContext, "职称正在认证中，无法修改");
                    mDialogEditTip.show();
                } else {
                    if (is_user_info_edit == 1) {
                        Bundle formBundle = new Bundle();
                        Carclass c = new Carclass();
                        // Without a pending copy, a new Carclass named after title2, or after
                        // title1 when title2 is empty, is sent in place of the loaded object.
                        if (!TextUtils.isEmpty(user_info.car_class.title2)) {
                            c.name = user_info.car_class.title2;
                        } else {
                            c.name = user_info.car_class.title1;
                        }
                        if (user_info_4upd != null) {
                            formBundle.putSerializable("carclass", user_info_4upd.car_class);
                        } else {
                            formBundle.putSerializable("carclass", c);
                        }
                        Intent formIntent = new Intent(mContext, UserInfoCarclass1Activity.class);
                        formIntent.putExtras(formBundle);
                        startActivityForResult(formIntent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
                    }
                }
            }
        });

        us_email_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                String email = user_info.email;
                if (user_info_4upd != null) {
                    email = user_info_4upd.email;
                }
                Bundle formBundle = new Bundle();
                String type;
                // isbind decides the mode. An unbound user gets "bind" with no address, and a
                // bound user gets "edit" with the current address, taken from the pending copy
                // when one exists.
                if (user_info.isbind == 0) {
                    type = "bind";
                } else {
                    formBundle.putString("email", email);
                    type = "edit";
                }
                formBundle.putString("type", type);
                Intent formIntent = new Intent(mContext, UserEmailEditActivity.class);
                formIntent.putExtras(formBundle);
                startActivityForResult(formIntent, REQUEST_CODE_USER_EMAIL_EDIT);
            }
        });

        us_mobile_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                // An unbound mobile goes through prefetchNumberAndBind. A bound one first goes
                // through the old-number code check. Both paths return through
                // REQUEST_CODE_USER_MOBILE_EDIT.
                if (user_info.ismobilebind == 0) {
                    // 未绑定手机号，先尝试一键绑定
                    prefetchNumberAndBind(mContext, user_info);
                } else {
                    Bundle formBundle = new Bundle();
                    formBundle.putString("mobile", user_info.mobile);
                    formBundle.putString("type", "edit");
                    Intent formIntent = new Intent(mContext, UserMobileOldCheckByCodeActivity.class);
                    formIntent.putExtras(formBundle);
                    startActivityForResult(formIntent, REQUEST_CODE_USER_MOBILE_EDIT);
                }
            }
        });
    }

    /**
     * 图库打开
     */

    public void showPhotoPicker() {
        // Opens the system image picker directly, with no permission check of its own. The result
        // arrives under REQUEST_PHOTO_PICKED_WITH_DATA.
        Intent picker = new Intent(Intent.ACTION_PICK, null);
        picker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(picker, REQUEST_PHOTO_PICKED_WITH_DATA);
    }


    void showRationaleForPhotoPicker(PermissionRequest request) {
        // OK on the dialog continues the pending permission request through showRationaleDialog.
        showRationaleDialog(R.string.permission_phone_rationale, request);
    }


    public void onPhotoPickerDenied() {
        SnackbarUtil.showSingletonShort(this, getString(R.string.permission_photo_denied));
    }

    /**
     * Writes face.jpg into PHOTO_DIR, not into the app pictures directory that doTakePhoto uses.
     * The capture URI comes from the provider authority written out here.
     */
    public void showCamera() {
        // 默认调用系统相机进行拍照获取图片地址
        // 创建拍照存储的图片文件
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();
        }
        mPhotoFile = new File(PHOTO_DIR, face_file_name);

        //启动相机进行拍照
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The read-grant flag goes with the FileProvider URI so the camera app can use the output
        // location.
        captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "cn.dorvebex.search.provider", mPhotoFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(captureIntent, REQUEST_CAMERA_WITH_DATA);
    }


    void showRationaleForCamera(PermissionRequest request) {
        showRationaleDialog(R.string.permission_camera_rationale, request);
    }


    public void onCameraDenied() {
        SnackbarUtil.showSingletonShort(this, getString(R.string.permission_camera_denied));
    }

    /**
     * 0 strips the trailing arrow from every row to mark them read-only. Any other value reads
     * user_info, so it must only be called after the profile has loaded.
     */
    private void setEditState(final int is_edit) {
        if (is_edit == 0) {
            us_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            us_gender.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            us_school.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            us_company.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            us_profession.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            us_carclass.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            us_email.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            us_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            us_areas.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // 验证昵称是否已修改
            if (user_info.isNickUpdate == 0) {
                tv_nick_tip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_grey_right, 0);
                tv_nick_tip.setVisibility(View.VISIBLE);
            } else {
                tv_nick_tip.setVisibility(View.GONE);
            }
            us_gender.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_grey_right, 0);
            us_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_grey_right, 0);
            us_school.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_grey_right, 0);
            us_company.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_grey_right, 0);
            us_profession.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_grey_right, 0);
            us_carclass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_grey_right, 0);
            us_areas.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_grey_right, 0);
            // Email and mobile show the arrow only while empty, since a filled value is changed
            // through its own bind or verify flow rather than the profile editor.
            if (TextUtils.isEmpty(us_email.getText())) {
                us_email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_grey_right, 0);
            } else {
                us_email.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if (TextUtils.isEmpty(us_mobile.getText())) {
                us_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_grey_right, 0);
            } else {
                us_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Loads the profile in three steps. The network check and spinner run on the UI thread, the
     * request runs in the background, and parsing plus every view update run back on the UI thread
     * in onPostExecute.
     */
    private class UserInfoTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        public void onPreExecute() {
            // The network state is sampled before the background step, so doInBackground skips the
            // request entirely when offline.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Object... args) {
            String result = null;
            try {
                if (hasNetwork) {
                    result = DorvebexUserApi.getUserInfo(token, null);
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            progress.setVisibility(View.GONE);
            // Checks run in order: offline first, then a request exception. A null or malformed
            // result then throws inside the try below and ends in the generic "网络异常" snackbar.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // The profile is built from the "data" object of the response.
                user_info = new DorvebexUser(json.optJSONObject("data"));
                // 头像
                String avatarUrl = user_info.thumb;
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(mContext)
                            .load(avatarUrl)
                            .into(iv_user_avatar);
                }
                tv_userid.setText(String.valueOf(user_info.userid));  // 用户ID
                tv_nick.setText(user_info.nick);                        // 用户名
                us_certify.setText(user_info.certifyEnum.getName());    // 认证状态
                us_name.setText(user_info.name);                        // 认证姓名
                us_gender.setText(user_info.gender);                    // 性别
                if (!TextUtils.isEmpty(user_info.school.school_other)) {  // 学校
                    us_school.setText(user_info.school.school_other);
                } else {
                    us_school.setText(user_info.school.name);
                }
                if (!TextUtils.isEmpty(user_info.company.company_other)) {// 单位
                    us_company.setText(user_info.company.company_other);
                } else {
                    us_company.setText(user_info.company.name);
                }
                us_profession.setText(user_info.profession.name);       // 专业
                if (!TextUtils.isEmpty(user_info.car_class.title2)) {     // 职称
                    us_carclass.setText(user_info.car_class.title2);
                } else if (!TextUtils.isEmpty(user_info.car_class.title1)) {
                    us_carclass.setText(user_info.car_class.title1);
                } else {
                    us_carclass.setText(user_info.car_class.name);
                }

                // 邮箱
                if (!TextUtils.isEmpty(user_info.email)) {
                    // Only the masked form is displayed. user_info keeps the raw value, and that
                    // is what editors and the save request receive.
                    us_email.setText(DesensitizationUtil.emailEncrypt(user_info.email));
                } else {
                    us_email.setText("");
                }
                // 手机号
                if (!TextUtils.isEmpty(user_info.mobile)) {
                    us_mobile.setText(DesensitizationUtil.mobilePhoneEncrypt(user_info.mobile));
                    //缓存用户手机号
                    SharedPreferences.Editor editor = SharedManager.userConfig.edit();
                    editor.putString("user_mobile", user_info.mobile);
                    editor.apply();
                } else {
                    us_mobile.setText("");
                }

                //擅长领域
                if (TextUtils.isEmpty(user_info.mAreasData) && areasData == null) {
                    us_areas_layout.setVisibility(View.GONE);
                    us_areas.setText("");
                    isShowSelected = false;
                } else {
                    us_areas_layout.setVisibility(View.VISIBLE);
                    us_areas.setText(user_info.mAreasData);
                    isShowSelected = true;
                }

                // 未认证
                if (user_info.certifyEnum == CertifyEnum.UN_CERTIFY) {
                    // For an uncertified user the pending copy is cloned up front only when
                    // is_edit is "N". Otherwise it is cloned on the first edit result.
                    if ("N".equals(user_info.is_edit)) {
                        user_info_4upd = user_info.clone();
                    }
                    is_user_info_edit = 1;
                    setEditState(is_user_info_edit);

                    us_certify.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.main_corlor, null));


                } else if (user_info.certifyEnum == CertifyEnum.CERTIFYING) {
                    tv_header_edit.setText(R.string.edit);
                    // INVISIBLE rather than GONE hides the header button but keeps its space in
                    // the header layout.
                    tv_header_edit.setVisibility(View.INVISIBLE);
                    is_user_info_edit = 0;
                    setEditState(is_user_info_edit);

                    us_certify.setCompoundDrawables(null, null, null, null);
                    us_certify.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.main_corlor, null));

                } else {
                    // Profiles that are neither uncertified nor certifying keep the header as
                    // "edit". item_on_click sends CERTIFIED profiles to the recertify
                    // confirmation, and any other state there follows the is_user_info_changed
                    // check.
                    tv_header_edit.setText(R.string.edit);
                    is_user_info_edit = 0;
                    setEditState(is_user_info_edit);

                    // A pending re-certification on an already certified profile shows "重新认证中" and
                    // hides the header button.
                    if ("Y".equals(user_info.is_certifing)) {
                        us_certify.setText("重新认证中");
                        us_certify.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.main_corlor, null));
                        tv_header_edit.setVisibility(View.INVISIBLE);
                    }

                    us_certify.setCompoundDrawables(null, null, null, null);
                    user_info_4upd = user_info.clone();
                }
                // 根据专业编码获取擅长领域
                String oneCode = "";

                // Picks the most specific non-zero level for the expertise lookup: profession3,
                // then profession2, then profession1. For example, profession3 = 0 and profession2
                // = 1205 gives "1205". When all are null or zero, no lookup starts.
                if ((user_info.profession != null && user_info.profession.profession3 != null && user_info.profession.profession3 != 0L)) {
                    oneCode = "" + user_info.profession.profession3;
                } else if ((user_info.profession != null && user_info.profession.profession2 != null && user_info.profession.profession2 != 0L)) {
                    oneCode = "" + user_info.profession.profession2;
                } else if ((user_info.profession != null && user_info.profession.profession1 != null && user_info.profession.profession1 != 0L)) {
                    oneCode = "" + user_info.profession.profession1;
                }

                if (!TextUtils.isEmpty(oneCode)) {
                    if (isFirst) {
                        isFirst = false;
                        mAreasTask = new GetAreasTask(oneCode);
                        mAreasTask.execute();
                    }
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, "网络异常", SnackbarIconEnum.NET);
                return;
            }
        }
    }

    /**
     * 修改个人基本信息
     *
     */
    class UserInfoEditTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            int serviceState = DeviceUtil.getNetworkState(mContext);
            hasNetwork = serviceState != 0;
            if (hasNetwork) {
                // The header button is disabled while the save is running to stop a double submit,
                // and onPostExecute enables it again.
                tv_header_edit.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(Object... args) {
            String result = null;
            try {
                if (hasNetwork) {
                    // An empty expertise row clears mAreasData, so expertise cleared by a
                    // profession change is sent as empty rather than as the old value.
                    if (TextUtils.isEmpty(us_areas.getText().toString())) {
                        user_info_4upd.mAreasData = "";
                    }
                    result = DorvebexUserApi.saveUserInfoV3(token, user_info_4upd, null);
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            tv_header_edit.setEnabled(true);
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                String err_msg = json.optString("err_msg");
                // A non-empty err_msg means the server refused the save. Otherwise the server's
                // success_msg is shown, or "修改成功" if it is empty.
                if (!TextUtils.isEmpty(err_msg)) {
                    SnackbarUtil.showSingletonShort(UserInfoActivity.this, err_msg);
                } else {
                    String success_msg = json.optString("success_msg");
                    if (TextUtils.isEmpty(success_msg)) {
                        success_msg = "修改成功";
                    }
                    SnackbarUtil.showSingletonShort(UserInfoActivity.this, success_msg);
                    // After a successful save the changed flag is cleared, so another header tap
                    // reports "无信息修改" until the next edit. setEditState then redraws the row
                    // arrows.
                    is_user_info_changed = 0;
                    setEditState(is_user_info_edit);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, "网络异常", SnackbarIconEnum.NET);
                return;
            }
        }
    }

    /**
     * 设置用户头像
     *
     */
    class UserAvatarEditTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            int serviceState = DeviceUtil.getNetworkState(mContext);
            hasNetwork = serviceState != 0;
            if (hasNetwork) {
                iv_user_avatar.setEnabled(false);
                // 压缩上传的照片
                if (!TextUtils.isEmpty(mAttachImagePath)) {
                    try {
                        // Compression runs in onPreExecute on the UI thread, into a
                        // timestamp-named file such as 1700000000000_s.jpg, with 75 passed as the
                        // quality argument.
                        String compressImagePath = System.currentTimeMillis() + "_s.jpg";
                        mCompressImagePath = BitmapUtil.compressImage(mAttachImagePath, compressImagePath, 75);
                    } catch (Exception e) {
                        // A compression failure leaves mCompressImagePath null, so doInBackground
                        // uploads the uncompressed file.
                        mCompressImagePath = null;
                    }
                }
            }
        }

        @Override
        protected String doInBackground(Object... args) {
            String result = null;
            try {
                if (hasNetwork) {
                    if (!TextUtils.isEmpty(mCompressImagePath)) {
                        result = DorvebexUserApi.userAvatarEdit(token, mCompressImagePath);
                    } else {
                        result = DorvebexUserApi.userAvatarEdit(token, mAttachImagePath);
                    }
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // When offline the avatar was never disabled in onPreExecute, so returning before
            // setEnabled(true) leaves it clickable.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            iv_user_avatar.setEnabled(true);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(result)) return;

            try {
                JSONObject json = new JSONObject(result);
                String err_msg = json.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    SnackbarUtil.showSingletonShort(UserInfoActivity.this, err_msg);
                } else {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // The returned URL is shown and cached under "user_avatar", which
                        // initViews reads to draw the avatar on the next visit.
                        String avatar_url = data.optString("avatar_url");
                        Glide.with(mContext)
                                .load(avatar_url)
                                .into(iv_user_avatar);
                        //更新用户头像缓存信息
                        SharedPreferences.Editor editor = SharedManager.userConfig.edit();
                        editor.putString("user_avatar", avatar_url);
                        editor.apply();
                    }
                    SnackbarUtil.showSingletonShort(UserInfoActivity.this, "头像更新成功");
                    // Both paths are cleared only after a successful upload. A failed upload keeps
                    // them.
                    mAttachImagePath = null;
                    mCompressImagePath = null;
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, e.getMessage());
            }
        }
    }


    /**
     * Shows the rationale message. Its button calls proceed() on the pending permission request,
     * which carries on with that request.
     */
    private void showRationaleDialog(int messageResId, final PermissionRequest request) {
        View.OnClickListener listener = v -> {
            request.proceed();
        };
        mDialogPermission = DialogUtil.createAlertDialog(mContext, getString(messageResId), null, false, "确定", listener);
        mDialogPermission.show();
    }

    /**
     * 显示图片来源资源PopWin
     */
    private void showPopupWinImageSource() {
        // The source sheet is built once and reused on later taps. It is laid out full width along
        // the bottom of the screen.
        if (mDialogSelectImgSource == null) {
            mDialogSelectImgSource = new Dialog(mContext, R.style.dialog_translucent);
            View viewImageSource = LayoutInflater.from(mContext).inflate(R.layout.pop_select_img_source, null);
            TextView tv_cancel = viewImageSource.findViewById(R.id.tv_cancel);
            TextView tv_select_camera = viewImageSource.findViewById(R.id.tv_select_camera);
            TextView tv_select_gallery = viewImageSource.findViewById(R.id.tv_select_gallery);
            tv_cancel.setOnClickListener(v -> mDialogSelectImgSource.dismiss());
            tv_select_camera.setOnClickListener(v -> {
                mDialogSelectImgSource.dismiss();
                // The camera is offered only when DeviceUtil.checkSD passes. Otherwise its error
                // text is shown and no camera or permission flow starts.
                if (DeviceUtil.checkSD()) {
                    initPermissionDialog(0);
                } else {
                    SnackbarUtil.showSingletonShort(this, DeviceUtil.getSdErrorString());
                }
            });
            tv_select_gallery.setOnClickListener(v -> {
                mDialogSelectImgSource.dismiss();
                // 从图库选择图片
                initPermissionDialog(1);
            });
            mDialogSelectImgSource.setContentView(viewImageSource);
            mDialogSelectImgSource.setCanceledOnTouchOutside(true);
            Window imgWindow = mDialogSelectImgSource.getWindow();
            WindowManager.LayoutParams wl = imgWindow.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.gravity = Gravity.BOTTOM;
            imgWindow.setAttributes(wl);
        }
        mDialogSelectImgSource.show();
    }

    /**
     * Explains the permissions before the system prompt. The positive button continues to the
     * camera or gallery and stores "N" in each first-time flag it was given, so this explanation
     * appears only once per flag. The negative button only dismisses, leaving the flags "Y" so the
     * dialog returns next time.
     */
    private void showPermissionWarningDialog(int selectSource, String msg,
                                             boolean isFirstOpenCameraDialog, boolean isFirstOpenSaveDialog) {
        Spanned message = Html.fromHtml(msg);
        int type = selectSource;
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(message)
                .setTitle(getString(R.string.permission_title))
                .setSingle(true)
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        if (type == 0) {
                            // 调用系统相机
                            doTakePhoto(UserInfoActivity.this);
                            if (isFirstOpenCameraDialog && isFirstOpenSaveDialog) {
                                // commit() writes synchronously. Both flags are stored separately
                                // when this dialog covered both camera and storage.
                                SharedManager.appConfig.edit().putString(SharedConst.IS_FRIST_CAMERA_PERMISSION, "N")
                                        .commit();
                                SharedManager.appConfig.edit().putString(SharedConst.IS_FRIST_SAVE_PERMISSION, "N")
                                        .commit();
                            } else if (isFirstOpenCameraDialog) {
                                SharedManager.appConfig.edit().putString(SharedConst.IS_FRIST_CAMERA_PERMISSION, "N")
                                        .commit();
                            } else if (isFirstOpenSaveDialog) {
                                SharedManager.appConfig.edit().putString(SharedConst.IS_FRIST_SAVE_PERMISSION, "N")
                                        .commit();
                            }
                        } else {
                            // 调用系统相册
                            pickImage();
                            if (isFirstOpenSaveDialog) {
                                SharedManager.appConfig.edit().putString(SharedConst.IS_FRIST_SAVE_PERMISSION, "N")
                                        .commit();
                            }
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 判断是否是第一次弹修改头像对话框：授权 or 拒绝
     */
    private void initPermissionDialog(int type) {
        // Both first-time flags default to "Y" until showPermissionWarningDialog stores "N".
        String isFirstOpenCameraDialog = SharedManager.appConfig.getString(SharedConst.IS_FRIST_CAMERA_PERMISSION, "Y");
        String isFirstOpenSaveDialog = SharedManager.appConfig.getString(SharedConst.IS_FRIST_SAVE_PERMISSION, "Y");
        if (type == 0) {
            // From API 33 the camera path needs only the camera flag, since storage is no longer
            // requested. Below 33, both flags "Y" gives the combined message, and for example
            // camera "N" with storage "Y" gives the storage-only message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //相机
                if ("Y".equals(isFirstOpenCameraDialog)) {
                    showPermissionWarningDialog(0, getString(R.string.permission_camera_not_save), true, false);
                } else {
                    doTakePhoto(UserInfoActivity.this);
                }
                return;
            }
            //相机
            if ("Y".equals(isFirstOpenCameraDialog) && "Y".equals(isFirstOpenSaveDialog)) {
                showPermissionWarningDialog(0, getString(R.string.permission_save_camera), true, true);
            } else if ("Y".equals(isFirstOpenCameraDialog)) {
                showPermissionWarningDialog(0, getString(R.string.permission_camera_not_save), true, false);
            } else if ("Y".equals(isFirstOpenSaveDialog)) {
                showPermissionWarningDialog(0, getString(R.string.permission_save_not_camera), false, true);
            } else {
                doTakePhoto(UserInfoActivity.this);
            }
        } else {
            //文件存储
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                pickImage();
                return;
            }
            if ("Y".equals(isFirstOpenSaveDialog)) {
                showPermissionWarningDialog(1, getString(R.string.permission_save_not_camera), false, true);
            } else {
                pickImage();
            }
        }
    }

    /**
     * 打开相机
     */
    protected void doTakePhoto(Activity activity) {
        // 默认调用系统相机进行拍照获取图片地址
        String[] perms = PERMISSIONS_TAKE_PICTURE;
        // Below API 33 both storage write and camera are checked. From 33 only the camera is
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = PERMISSIONS_TAKE_PICTURE33;
        }
        if (PermissionUtil.checkSelfPermission(activity, perms)) {
            // 创建拍照存储的图片文件
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();
            }
            // The photo goes into the app-specific pictures directory, and the provider authority
            // is derived from the package name. onActivityResult later reads mPhotoFile to upload
            // the capture.
            mPhotoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), face_file_name);

            //启动相机进行拍照
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, this.getPackageName() + ".provider", mPhotoFile));
            startActivityForResult(captureIntent, REQUEST_CAMERA_WITH_DATA);
        } else {
            // 缺少 拍照 权限，去申请
            ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE_PERMISSION_TAKE_PIC);
        }
    }

    /**
     * 图片选择
     */
    protected void pickImage() {
        // Three paths by API level. 34+ uses ACTION_GET_CONTENT with no permission check, 33
        // checks image-media access, and older versions check storage read. A missing permission
        // is requested under REQUEST_CODE_PERMISSION_PHOTO, whose result calls pickImage again.
        String[] perms = PERMISSIONS_PHOTO;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = PERMISSIONS_IMAGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Intent intent1 = new Intent();
            intent1.setType("image/*");
            intent1.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent1, REQUEST_PHOTO_PICKED_WITH_DATA);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtil.checkSelfPermission(mContext, perms)) {
                // 打开相册选择图片
                Intent picker = new Intent(Intent.ACTION_PICK, null);
                picker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(picker, REQUEST_PHOTO_PICKED_WITH_DATA);
            } else {
                // 缺少 读取内存卡 权限，去申请
                ActivityCompat.requestPermissions(this, perms, REQUEST_CODE_PERMISSION_PHOTO);
            }
        } else {
            if (PermissionUtil.checkSelfPermission(mContext, perms)) {
                // 打开相册选择图片
                Intent picker = new Intent(Intent.ACTION_PICK, null);
                picker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(picker, REQUEST_PHOTO_PICKED_WITH_DATA);
            } else {
                // 缺少 读取内存卡 权限，去申请
                ActivityCompat.requestPermissions(this, perms, REQUEST_CODE_PERMISSION_PHOTO);
            }
        }
    }

    /**
     * Handles the avatar, nick and header-button taps, telling them apart by view id.
     */
    View.OnClickListener item_on_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_user_avatar) { // 头像
                showPopupWinImageSource();
            } else if (id == R.id.layout_nick) { // 用户名
                if (user_info == null) {
                    return;
                }
                // The nick can be changed once. After isNickUpdate becomes 1, the row only shows a
                // tip.
                if (user_info.isNickUpdate == 1) {
                    // 昵称已修改过，不可修改
                    mDialogEditTip = DialogUtil.createAlertDialog(mContext, "昵称已经修改一次，不可更改");
                    mDialogEditTip.show();
                } else {
                    Bundle formBundle = new Bundle();
                    formBundle.putInt("type", 1);
                    formBundle.putString("edit", user_info.nick);
                    Intent formIntent = new Intent(mContext, UserInfoEditActivity.class);
                    formIntent.putExtras(formBundle);
                    startActivityForResult(formIntent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
                }
            } else if (id == R.id.app_header_right_text) {
                if (user_info == null) {
                    return;
                }
                // Header tap order: certifying shows a tip, certified asks to recertify, changed
                // data is validated and saved, and anything else reports no changes.
                if (user_info.certifyEnum == CertifyEnum.CERTIFYING) {
                    // 认证中，不可编辑
                    mDialogEditTip = DialogUtil.createAlertDialog(mContext, "正在认证中，无法修改");
                    mDialogEditTip.show();
                } else if (user_info.certifyEnum == CertifyEnum.CERTIFIED) {
                    createUserRecertifyConfirmDialog();
                } else if (is_user_info_changed == 1) {
                    // checkInput runs before any task is created, so an incomplete profile never
                    // reaches the server. A save still running is cancelled before a new one
                    // starts.
                    if (!checkInput()) return;
                    if (mUserInfoEditTask != null) {
                        mUserInfoEditTask.cancel(true);
                    }
                    mUserInfoEditTask = new UserInfoEditTask();
                    mUserInfoEditTask.execute();
                } else {
                    SnackbarUtil.showSingletonShort(UserInfoActivity.this, "无信息修改");
                }
            }
        }
    };

    /**
     * 创建 重新认证 确认对话框
     */
    private void createUserRecertifyConfirmDialog() {
        // IntentUtil.goUserCertify may return null, in which case nothing starts. A RESULT_OK from
        // the certification screen is handled as REQUEST_CODE_CERTIFY in onActivityResult.
        View.OnClickListener done = v -> {
            mDialogRecertifyConfirm.dismiss();
            Intent it = IntentUtil.goUserCertify(mContext, user_info, "edit_info");
            if (it != null) {
                startActivityForResult(it, REQUEST_CODE_CERTIFY);
            }
        };
        View.OnClickListener cancel = v -> mDialogRecertifyConfirm.dismiss();
        mDialogRecertifyConfirm = DialogUtil.createConfirmDialog(mContext, null, "修改资料需重新认证", null, "重新认证", "取消", done, cancel);
        mDialogRecertifyConfirm.show();
    }

    /**
     * 检查提交信息是否完整
     */
    private boolean checkInput() {
        String user_nick = tv_nick.getText().toString().trim();
        if (TextUtils.isEmpty(user_nick)) {
            SnackbarUtil.showSingletonShort(UserInfoActivity.this, "请填写用户名");
            return false;
        }
        String user_name = us_name.getText().toString().trim();
        if (TextUtils.isEmpty(user_name)) {
            SnackbarUtil.showSingletonShort(UserInfoActivity.this, "请填写姓名");
            return false;
        }
        String user_gender = us_gender.getText().toString().trim();
        if (TextUtils.isEmpty(user_gender)) {
            SnackbarUtil.showSingletonShort(UserInfoActivity.this, "请选择性别");
            return false;
        }

        String profession = us_profession.getText().toString();

        if (TextUtils.isEmpty(profession)) {// 专业
            SnackbarUtil.showSingletonShort(UserInfoActivity.this, "请选择专业");
            return false;
        }

        // The expertise check applies only while the row is visible. A hidden row, meaning no
        // candidate areas, skips it.
        if (us_areas_layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(us_areas.getText().toString())) {// 擅长领域
            SnackbarUtil.showSingletonShort(UserInfoActivity.this, "请选择擅长领域");
            return false;
        }

        String title = us_carclass.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {// 职称
            SnackbarUtil.showSingletonShort(UserInfoActivity.this, "请选择职称");
            return false;
        }
        String user_mobile = us_mobile.getText().toString();
        // The mobile text is the masked display value. Any non-empty text passes here.
        if (TextUtils.isEmpty(user_mobile)) {
            SnackbarUtil.showSingletonShort(UserInfoActivity.this, "请绑定手机号");
            return false;
        }

        // 由职称判断
        String carclassTitle = us_carclass.getText().toString().trim();
        String school = us_school.getText().toString().trim(); // 学校
        String company = us_company.getText().toString().trim(); // 工作单位
        // A car class title equal to "学生" passes with either a school or a company. For example, a
        // school with no company passes. Any other title needs both a school and a company.
        if (TextUtils.equals(carclassTitle, "学生")) {
            if (TextUtils.isEmpty(school) && TextUtils.isEmpty(company)) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, "请选择学校或单位");
                return false;
            }
        } else {
            if (TextUtils.isEmpty(school)) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, "请选择学校");
                return false;
            }
            if (TextUtils.isEmpty(company)) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, "请选择单位");
                return false;
            }
        }
        return true;
    }

    /**
     * 预取号
     */
    private void prefetchNumberAndBind(Context context, DorvebexUser user) {
        // A null user returns before the QuickLogin helper is created or used.
        if (user == null) {
            return;
        }
        if (loginHelper == null) {
            // The helper is built once per activity from the application context and the app id
            // resource, and the bind UI config is set before the first prefetch.
            loginHelper = QuickLogin.getInstance(this.getApplication(), context.getString(R.string.yedun_onepassid));
            loginHelper.setDebugMode(false);

            loginHelper.setUnifyUiConfig(QuickLoginUiConfigUtil.getUiConfig4Bind(UserInfoActivity.this, loginHelper));
        }
        // 网易易盾取号接口准备接口
        loginHelper.prefetchMobileNumber(new QuickLoginPreMobileListener() {

            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                // A successful prefetch only opens the one-tap flow in doOnePassBind. The
                // prefetched values are not used here.
                doOnePassBind(context, user);
            }

            // 取号失败一键授权页不唤醒
            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                // 取号失败，走验证码流程
                Bundle formBundle = new Bundle();
                // When prefetch fails, the code-based bind screen opens under
                // REQUEST_CODE_USER_MOBILE_EDIT, so its result lands in the mobile branch of
                // onActivityResult.
                formBundle.putString("mobile", user.mobile);
                formBundle.putString("type", "bind");
                Intent formIntent = new Intent(mContext, UserMobileEditActivity.class);
                formIntent.putExtras(formBundle);
                startActivityForResult(formIntent, REQUEST_CODE_USER_MOBILE_EDIT);
            }

        });
    }

    /**
     * 一键绑定
     */
    private void doOnePassBind(final Context context, final DorvebexUser user) {
        // Only a token success starts a server call. A token error falls back to the code-based
        // bind screen, and a user cancel does nothing.
        loginHelper.onePass(new QuickLoginTokenListener() {
            @Override
            public void onCancelGetToken() {

            }

            // 获取Token成功
            @Override
            public void onGetTokenSuccess(final String YDToken, final String accessCode) {
                // 获取token成功代表准备工作已经做好，一键绑定调接口成功回调
                if (mUserQuickBindTask != null) {
                    // A bind task still running is cancelled so only the newest token pair is
                    // submitted.
                    mUserQuickBindTask.cancel(true);
                }
                mUserQuickBindTask = new UserYedunOneClickBindTask(context, YDToken, accessCode, "user_info", 0, null);
                mUserQuickBindTask.execute();
            }

            // 获取Token失败一键授权页不唤醒
            @Override
            public void onGetTokenError(String YDToken, String msg) {

                // 取号失败，走验证码流程
                Bundle formBundle = new Bundle();
                formBundle.putString("mobile", user.mobile);
                formBundle.putString("type", "bind");
                Intent formIntent = new Intent(context, UserMobileEditActivity.class);
                formIntent.putExtras(formBundle);
                ((Activity) context).startActivityForResult(formIntent, REQUEST_CODE_USER_MOBILE_EDIT);

            }

            @Override
            public boolean onExtendMsg(JSONObject jsonObject) {
                // Leaves extra messages to the listener's default handling.
                return super.onExtendMsg(jsonObject);
            }
        });
    }


    /**
     * Loads the expertise candidates for one profession code into areasData. It also makes the row
     * visible and empty when the user has candidates but no saved expertise.
     */
    class GetAreasTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;
        private boolean hasNetwork = false;
        private String professionCode;

        GetAreasTask(String params) {
            this.professionCode = params;
        }

        @Override
        protected void onPreExecute() {
            int serviceState = DeviceUtil.getNetworkState(mContext);
            hasNetwork = serviceState != 0;
        }

        @Override
        protected String doInBackground(Object... args) {
            String result = null;
            try {
                if (hasNetwork) {
                    result = DorvebexUserApi.getProfessionList(professionCode);
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(result)) return;

            try {
                // The list is replaced before parsing, so even when parsing fails, areasData is an
                // empty list rather than the old list.
                areasData = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(result);
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray array = data.optJSONArray("research");
                if (array != null && array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {
                        String str = array.getString(i);
                        areasData.add(str);
                    }
                }

                // Reveals the empty row for a user with no saved expertise. For example, empty
                // mAreasData and three candidates shows an empty row, and checkInput then requires
                // a choice.
                if (TextUtils.isEmpty(user_info.mAreasData) && areasData.size() > 0) {
                    us_areas_layout.setVisibility(View.VISIBLE);
                    us_areas.setText("");
                    isShowSelected = false;
                }
            } catch (Exception e) {
                // Parse failures, including a missing "data" object, are only printed. The row
                // keeps whatever visibility it already had.
                e.printStackTrace();
            }
        }
    }
}

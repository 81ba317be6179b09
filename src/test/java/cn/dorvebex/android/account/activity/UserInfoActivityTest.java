/*
 * Exercises the personal-info screen end to end. Each test logs its own mobile number in through
 * Screens.login, opens UserInfoActivity and drives it and its child screens with the Screens
 * helpers. It then checks both the views and the profile the server returns through me(). Child
 * screens are created with next, and their results are handed back with back, while chain walks
 * each level of a multi-level picker and unwinds them in reverse. The server and
 * SharedManager.userConfig outlive a single test, so no two tests share a number.
 */
package cn.dorvebex.android.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.SharedManager;

/** Me tab -> personal info: the profile screen and the pickers it opens, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Runs the activity through create, start and resume, then runs the main looper until the
     * progress view is hidden, so the profile fields are filled before any test reads them;
     * waitFor fails the test after 20 s.
     */
    private static UserInfoActivity open() throws Exception {
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.progress).getVisibility() != android.view.View.VISIBLE);
        return a;
    }

    @Test
    public void showsMyProfile() throws Exception {
        JSONObject d = login("13800005001");
        SharedManager.userConfig.edit().remove("user_mobile").commit();   // the login screen kept it; the profile keeps it again
        UserInfoActivity a = open();
        assertEquals(d.getString("user_id"), text(a, R.id.tv_userid));
        assertEquals(d.getString("nick"), text(a, R.id.tv_nick));
        // The number is shown masked, keeping the first three and last four digits: 13800005001
        // becomes 138****5001.
        assertEquals("138****5001", text(a, R.id.us_mobile));
        // The full number reappears in userConfig after being removed above, so this checks that
        // the screen stored it from the loaded profile.
        assertEquals("13800005001", SharedManager.userConfig.getString("user_mobile", ""));
    }

    @Test
    public void avatarUploadsOnlyAfterAnImageIsPicked() throws Exception {
        login("13800005002");
        UserInfoActivity a = open();
        click(a, R.id.iv_user_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_gallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // a granted gallery permission only opens the picker again; nothing is uploaded yet
        a.onRequestPermissionsResult(12, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertTrue(a.findViewById(R.id.iv_user_avatar).isEnabled());
        assertEquals("", me().getString("thumb"));
        // a picked item that the provider gives no file path for is refused
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://cn.dorvebex.test/images/none")));
        assertTrue(shows(a, "请选择图片文件"));

        // The same picker intent, answered this time through CertifyTest.picked, leads to an
        // upload; waitShown is needed because the success message follows a background request.
        CertifyTest.picked(a, pick, "me");
        waitShown(a, "头像更新成功");
        String thumb = me().getString("thumb");
        assertTrue(thumb.startsWith("https://"));
        assertEquals(thumb, SharedManager.userConfig.getString("user_avatar", ""));

        // camera: the first time explains the permission, then shoots into face.jpg
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Even with CAMERA granted, the first camera tap shows the permission explanation; confirm
        // presses its OK button, and only then is the capture intent started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(a, R.id.iv_user_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_camera).performClick();
        assertTrue(shows(a, a.getString(R.string.permission_title)));
        confirm();
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture result carries no data, so the test writes an 8 by 8 JPEG at quality 90 into
        // face.jpg under the app's external pictures directory before delivering the result.
        File face = new File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        // Waits until the server's thumb differs from the gallery upload's, which shows the camera
        // image was uploaded too; an exception from me() counts as not yet rather than failing the
        // wait.
        waitFor(() -> { try { return !thumb.equals(me().getString("thumb")); } catch (Exception e) { return false; } });
    }

    /**
     * The nickname editor refuses an empty value and saves a new one to both the screen and the
     * server; afterwards the nickname row no longer opens the editor and shows a once-only message
     * instead.
     */
    @Test
    public void nicknameChangesOnlyOnce() throws Exception {
        login("13800005003");
        UserInfoActivity a = open();
        click(a, R.id.layout_nick);
        UserInfoEditActivity edit = next(a, UserInfoEditActivity.class);
        type(edit, R.id.us_edit_text, "");
        click(edit, R.id.account_user_info_edit_header_right);
        assertTrue(shows(edit, "请输入修改值"));
        type(edit, R.id.us_edit_text, "小明医生");
        click(edit, R.id.account_user_info_edit_header_right);
        back(edit, a);
        assertEquals("小明医生", text(a, R.id.tv_nick));
        assertEquals("小明医生", me().getString("nick"));
        click(a, R.id.layout_nick);
        assertTrue(shows(a, "昵称已经修改一次，不可更改"));
    }

    /**
     * Gender is saved as soon as a radio button is clicked, before the radio screen is left; the
     * name editor filters what is typed and needs at least two Chinese characters.
     */
    @Test
    public void nameAndGender() throws Exception {
        login("13800005004");
        UserInfoActivity a = open();
        click(a, R.id.us_gender_layout);
        UserInfoRadioActivity radio = next(a, UserInfoRadioActivity.class);
        click(radio, R.id.us_gender_radio_female);
        waitShown(radio, "修改成功");
        assertEquals("女", me().getString("gender"));
        click(radio, R.id.app_header_left);
        back(radio, a);
        assertEquals("女", text(a, R.id.us_gender));

        click(a, R.id.us_name_layout);
        UserInfoEditActivity name = next(a, UserInfoEditActivity.class);
        type(name, R.id.us_edit_text, "张a");
        // Typing 张a leaves only 张 in the field, so the Latin letter is dropped when the text is
        // set, and the single character then fails the two-character rule.
        assertEquals("张", text(name, R.id.us_edit_text));
        click(name, R.id.account_user_info_edit_header_right);
        assertTrue(shows(name, "姓名至少包含两个汉字"));
        type(name, R.id.us_edit_text, "张三");
        click(name, R.id.account_user_info_edit_header_right);
        back(name, a);
        assertEquals("张三", text(a, R.id.us_name));
    }

    /**
     * Save first reports that nothing changed. Once pickers have filled school, profession and
     * title, it reports each missing required field in turn (name, then areas of expertise, then
     * work unit) until the full profile saves.
     */
    @Test
    public void pickersFillTheProfileAndSaveKeepsIt() throws Exception {
        login("13800005005");
        UserInfoActivity a = open();
        click(a, R.id.app_header_right_text);
        assertTrue(shows(a, "无信息修改"));

        chain(a, R.id.us_school_layout, R.id.us_list, "示例医科大学", "临床医学院");
        assertEquals("临床医学院", text(a, R.id.us_school));

        chain(a, R.id.us_profession_layout, R.id.us_list, "临床医学", "内科学", "内分泌科");
        assertEquals("内分泌科", text(a, R.id.us_profession));

        chain(a, R.id.us_carclass_layout, R.id.us_list, "医师", "主治医师");
        assertEquals("主治医师", text(a, R.id.us_carclass));

        click(a, R.id.app_header_right_text);
        assertTrue(shows(a, "请填写姓名"));
        click(a, R.id.us_name_layout);
        UserInfoEditActivity name = next(a, UserInfoEditActivity.class);
        type(name, R.id.us_edit_text, "李四");
        click(name, R.id.account_user_info_edit_header_right);
        back(name, a);
        click(a, R.id.us_gender_layout);
        UserInfoRadioActivity radio = next(a, UserInfoRadioActivity.class);
        click(radio, R.id.us_gender_radio_male);
        click(radio, R.id.app_header_left);
        back(radio, a);
        click(a, R.id.app_header_right_text);
        assertTrue(shows(a, "请选择擅长领域"));
        click(a, R.id.us_areas_layout);
        AreasExpertiseActivity areas = next(a, AreasExpertiseActivity.class);
        click(areas, R.id.btn_done);
        assertTrue(shows(areas, "请至少选择一个擅长领域"));
        ViewGroup chips = areas.findViewById(R.id.fl_recommend_areas);
        // Three taps on index 0 of the recommended row and one tap on the first selected chip
        // leave two areas, which the info screen shows joined by a comma with no space.
        for (int i = 0; i < 3; i++) chips.getChildAt(0).performClick();
        ((ViewGroup) areas.findViewById(R.id.fl_selected_areas)).getChildAt(0).performClick();
        click(areas, R.id.btn_done);
        back(areas, a);
        assertEquals("甲状腺疾病,高血压", text(a, R.id.us_areas));

        click(a, R.id.app_header_right_text);
        assertTrue(shows(a, "请选择单位"));
        workUnitBySearch(a);
        click(a, R.id.app_header_right_text);
        waitShown(a, "保存成功");
        JSONObject u = me();
        assertEquals("李四", u.getString("name"));
        assertEquals("临床医学院", u.getString("school_name"));
        assertEquals("甲状腺疾病,高血压", u.getString("research"));
    }

    /**
     * Sets the work unit by search: the first company screen opens the search screen, the typed
     * keyword fills its paged list, and the picked hospital travels back through both screens to
     * tv_company.
     */
    private static void workUnitBySearch(UserInfoActivity a) throws Exception {
        click(a, R.id.us_company_layout);
        UserInfoCompany1Activity c1 = next(a, UserInfoCompany1Activity.class);
        click(c1, R.id.tv_search);
        CompanySearchActivity search = next(c1, CompanySearchActivity.class);
        type(search, R.id.et_search, "示例");
        pick(search, R.id.paging_list_view, "示例中医院");
        back(search, c1);
        back(c1, a);
        assertEquals("示例中医院", text(a, R.id.tv_company));
    }

    @Test
    public void workUnitByRegion() throws Exception {
        login("13800005006");
        UserInfoActivity a = open();
        // The region route is five levels on listview1, from province down to the hospital,
        // unwound in reverse so each level's result reaches the one before it.
        chain(a, R.id.us_company_layout, R.id.listview1, "北京市", "北京市辖区", "东城区", "中医医院", "示例中医院");
        assertEquals("示例中医院", text(a, R.id.tv_company));
    }

    @Test
    public void certificationStateBlocksEdits() throws Exception {
        // Certification is submitted straight through DorvebexUserApi rather than the UI, with
        // job_type set to doctor and a one-byte card file, so the profile is already under review
        // when the screen opens.
        String token = login("13800005007").getString("token");
        DorvebexUser user = new DorvebexUser(me());
        user.job_type = "doctor";
        DorvebexUserApi.checkUserInfoCertifyV2(token, user, 1, "");
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        java.nio.file.Files.write(card.toPath(), new byte[]{1});
        DorvebexUserApi.uploadCertifyV3(token, user, card.getPath(), null, null, "");
        UserInfoActivity a = open();
        // While certification is pending, the header shows the edit label, and tapping the name
        // row starts no activity and shows the in-review message instead.
        assertEquals(a.getString(R.string.edit), text(a, R.id.app_header_right_text));
        click(a, R.id.us_name_layout);
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
        assertTrue(shows(a, "姓名正在认证中，无法修改"));
    }
}

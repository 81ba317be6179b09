/*
 * Walks certification from the Me tab and from the type chooser: personal info, the pickers, the
 * photo upload and the resulting certifying state, with StubServer supplying email codes. user()
 * logs in and binds an email first; name() drives the name editor through its two-character check;
 * photo() opens an upload slot, taps gallery and answers the pick through picked(), which writes a
 * real PNG into the cache and maps a content URI to it with a cursor. Some pickers close the info
 * screen and open a new instance carrying the picks, so tests continue on that new instance. me()
 * is read to check what the server holds after each step.
 */
package cn.dorvebex.android.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvebex.android.account.model.CheckUser;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.activity.AccountHomeActivity;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.common.util.SharedManager;
import stubserver.StubServer;

/** Me tab -> certification: type, personal info, photo upload, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class CertifyTest {

    /** Logs in and binds an email, as certification asks first. */
    private static void user(String mobile) throws Exception {
        // The login result's user_id is the id both email calls are made for.
        long id = login(mobile).getLong("user_id");
        String email = mobile + "@mail.example";
        DorvebexUserApi.getCode4UpdEmail(id, email, "bind");
        // The code sent to the address is read back from StubServer and passed to the bind
        // request; both calls use the "bind" action.
        DorvebexUserApi.updEmail(id, email, StubServer.codeFor(email), "bind");
    }

    /** Picks a photo from the gallery for the upload slot {@code slot}. */
    private static void photo(Activity a, int slot, String name) throws Exception {
        click(a, slot);
        // The slot opens a dialog; its gallery entry starts an activity for result, which picked()
        // then answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_gallery).performClick();
        picked(a, shadowOf(a).getNextStartedActivityForResult().intent, name);
    }

    /** Answers the gallery request {@code pick} with a small picture, as the system picker would. */
    static void picked(Activity a, Intent pick, String name) throws Exception {
        // Writes an 8x8 ARGB PNG into the app cache so the path the cursor returns points at a
        // real, decodable file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://cn.dorvebex.test/images/" + name);
        // The cursor gives index 0 for the DATA column and -1 for any other, and returns the file
        // path for every index, so a query on the URI resolves to the cached file.
        shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String c) { return MediaStore.Images.Media.DATA.equals(c) ? 0 : -1; }
            public String getString(int i) { return f.getPath(); }
            public void close() { }
        });
        // Delivers RESULT_OK with the URI as the answer to that exact request intent.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void name(Activity a, String name) {
        click(a, R.id.tv_name);
        UserCertifyEditActivity edit = next(a, UserCertifyEditActivity.class);
        // A single character is refused, since a name needs at least two Chinese characters; the
        // full name, e.g. the three of "张医生", is then saved.
        type(edit, R.id.et_name_email, name.substring(0, 1));
        click(edit, R.id.account_user_info_edit_header_right);
        assertTrue(shows(edit, "姓名至少包含两个汉字"));
        type(edit, R.id.et_name_email, name);
        click(edit, R.id.account_user_info_edit_header_right);
        back(edit, a);
    }

    /**
     * A doctor goes from the Me tab's 未认证 state through the info, hospital and title pickers and a
     * licence upload to 认证中.
     */
    @Test
    public void doctorFillsInfoUploadsLicenceAndTheMeTabShowsCertifying() throws Exception {
        user("13800006001");
        // The controller is kept so the home screen can be paused and resumed later to refresh its
        // tip.
        ActivityController<AccountHomeActivity> home = Robolectric.buildActivity(AccountHomeActivity.class).setup();
        waitFor(() -> text(home.get(), R.id.tv_certify_tip).equals("未认证"));
        click(home.get(), R.id.layout_certify);
        UserCertifyActivity type = next(home.get(), UserCertifyActivity.class);
        click(type, R.id.image_certified_doctor);
        DoctorCertifyUserInfoEditActivity d = next(type, DoctorCertifyUserInfoEditActivity.class);

        name(d, "张医生");
        // a level left with back and then picked again still leads on to the hospital
        click(d, R.id.tv_company);
        // The picker levels are taken as plain activities, with no class checked.
        Activity company = next(d);
        pick(company, R.id.listview1, "北京市");
        Activity city = next(company);
        city.onBackPressed();
        back(city, company);
        pick(company, R.id.listview1, "北京市");
        city = next(company);
        pick(city, R.id.listview1, "北京市辖区");
        Activity district = next(city);
        district.onBackPressed();
        back(district, city);
        pick(city, R.id.listview1, "北京市辖区");
        district = next(city);
        pick(district, R.id.listview1, "东城区");
        Activity kind = next(district);
        pick(kind, R.id.listview1, "综合医院");
        Activity hospital = next(kind);
        // Choosing a hospital ends the chain; each level is then backed out of in turn, innermost
        // first, until the pick reaches d.
        pick(hospital, R.id.listview1, "示例第一医院");
        back(hospital, kind);
        back(kind, district);
        back(district, city);
        back(city, company);
        back(company, d);
        assertEquals("示例第一医院", text(d, R.id.tv_company));
        // chain() walks the three profession levels in order, and the last pick shows in
        // tv_profession.
        chain(d, R.id.tv_profession, R.id.listview1, "临床医学", "内科学", "内分泌科");
        assertEquals("内分泌科", text(d, R.id.tv_profession));
        click(d, R.id.btn_next);
        // The title is still empty, so the next step asks for it.
        assertTrue(shows(d, "请选择职称"));
        // the title picker closes this screen and opens a new one with the picks so far
        click(d, R.id.tv_carclass);
        SelectActivity c1 = next(d, SelectActivity.class);
        pick(c1, R.id.listview1, "医师");
        SelectActivity c2 = next(c1, SelectActivity.class);
        pick(c2, R.id.listview1, "主治医师");
        // The info screen is a new instance here; waiting for the email shows it reloaded the
        // user, and the name and title carry over.
        DoctorCertifyUserInfoEditActivity d2 = next(c2, DoctorCertifyUserInfoEditActivity.class);
        waitFor(() -> text(d2, R.id.tv_email).equals("13800006001@mail.example"));
        assertEquals("张医生", text(d2, R.id.tv_name));
        assertEquals("主治医师", text(d2, R.id.tv_carclass));

        click(d2, R.id.btn_next);
        DoctorOccupationLicenceEditActivity up = next(d2, DoctorOccupationLicenceEditActivity.class);
        // Moving on to the upload screen has already saved the name to the server.
        assertEquals("张医生", me().getString("name"));
        assertEquals(View.GONE, up.findViewById(R.id.host_layout_ID).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // card_type 1 from the server picks the certificate
        // The gallery pick needs storage read permission granted to the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        photo(up, R.id.iv_add_certificate1, "licence");
        click(up, R.id.btn_commit);
        waitFor(up::isFinishing);
        // a first certification opens the reward page
        assertTrue(shadowOf(up).getNextStartedActivity().getDataString().startsWith(DorvebexUserApi.URL_USER_CERTIFY_REWARD));
        // Pausing and resuming the home screen makes it reload, so its tip changes from 未认证 to
        // 认证中.
        home.pause().resume();
        waitFor(() -> text(home.get(), R.id.tv_certify_tip).equals("认证中"));
    }

    /**
     * A student goes through the school and profession pickers and both photo slots; afterwards
     * the chooser shows the pending review and disables the student option.
     */
    @Test
    public void studentFillsInfoUploadsCardsAndTheChooserShowsCertifying() throws Exception {
        user("13800006002");
        // Built straight from IntentUtil.goUserCertify with "my_button", not reached from the Me
        // tab.
        UserCertifyActivity type = Robolectric.buildActivity(UserCertifyActivity.class,
                IntentUtil.goUserCertify(RuntimeEnvironment.getApplication(), null, "my_button")).setup().get();
        // Waits until the progress view is gone, so the chooser's data has loaded before the
        // student option is tapped.
        waitFor(() -> type.findViewById(R.id.progress).getVisibility() == View.GONE);
        click(type, R.id.image_certified_student);
        StudentCertifyUserInfoEditActivity s = next(type, StudentCertifyUserInfoEditActivity.class);
        name(s, "李同学");
        // the school picker closes this screen; its last level opens a new one with the pick
        click(s, R.id.tv_school);
        SelectActivity r1 = next(s, SelectActivity.class);
        pick(r1, R.id.listview1, "示例医科大学");
        SelectActivity r2 = next(r1, SelectActivity.class);
        pick(r2, R.id.listview1, "临床医学院");
        StudentCertifyUserInfoEditActivity s2 = next(r2, StudentCertifyUserInfoEditActivity.class);
        waitFor(() -> text(s2, R.id.tv_email).equals("13800006002@mail.example"));
        assertEquals("李同学", text(s2, R.id.tv_name));
        assertEquals("临床医学院", text(s2, R.id.tv_school));
        click(s2, R.id.btn_next);
        // The profession is still empty, so the next step is refused with the prompt to choose a
        // major.
        assertTrue(shows(s2, "请选择专业"));
        click(s2, R.id.tv_profession);
        SelectActivity p1 = next(s2, SelectActivity.class);
        pick(p1, R.id.listview1, "药学");
        SelectActivity p2 = next(p1, SelectActivity.class);
        pick(p2, R.id.listview1, "临床药学");
        SelectActivity p3 = next(p2, SelectActivity.class);   // 临床药学 has no subdivision: it returns at once
        // The third level returned by itself, so each level is backed out of in turn to reach s2.
        back(p3, p2);
        back(p2, p1);
        back(p1, s2);
        assertEquals("临床药学", text(s2, R.id.tv_profession));

        click(s2, R.id.btn_next);
        StudentLicenceEditActivity up = next(s2, StudentLicenceEditActivity.class);
        assertEquals("李同学", me().getString("name"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        photo(up, R.id.iv_add_student1, "student");
        click(up, R.id.btn_commit);
        assertTrue(shows(up, "信息不完整"));   // the ID card is missing
        photo(up, R.id.iv_add_identity, "identity");
        click(up, R.id.btn_commit);
        waitFor(up::isFinishing);
        // is_certifing "Y" in the server's user record confirms the submission.
        assertEquals("Y", me().getString("is_certifing"));

        // A fresh chooser must show the pending review and keep the student option disabled.
        UserCertifyActivity again = Robolectric.buildActivity(UserCertifyActivity.class,
                IntentUtil.goUserCertify(RuntimeEnvironment.getApplication(), null, "my_button")).setup().get();
        waitShown(again, "认证审核中，请等待");
        assertFalse(again.findViewById(R.id.image_certified_student).isEnabled());
    }

    /**
     * Opens the info screen directly with job_type nurse and fills fields one at a time: name,
     * then company, then email binding are asked for; a user with email bound but no mobile gets
     * the mobile prompt.
     */
    @Test
    public void infoChecksAskForEachEmptyFieldThenEmailAndMobile() throws Exception {
        login("13800006003");
        // The server's user record from me() is wrapped in DorvebexUser and passed as the
        // dorvebex_user extra.
        DorvebexUser u = new DorvebexUser(me());
        DoctorCertifyUserInfoEditActivity d = Robolectric.buildActivity(DoctorCertifyUserInfoEditActivity.class,
                new Intent().putExtra("dorvebex_user", u).putExtra("job_type", "nurse")).setup().get();
        waitFor(() -> text(d, R.id.tv_mobile).equals("13800006003"));
        click(d, R.id.btn_next);
        assertTrue(shows(d, "请填写姓名"));
        type(d, R.id.tv_name, "王五");
        click(d, R.id.btn_next);
        assertTrue(shows(d, "请选择单位"));
        // Typing into the fields directly, instead of using the pickers, is enough for the checks.
        type(d, R.id.tv_company, "示例第一医院");
        type(d, R.id.tv_profession, "内科学");
        type(d, R.id.tv_carclass, "主治医师");
        click(d, R.id.btn_next);
        // This account never bound an email, so the checks stop there.
        assertTrue(shows(d, "请绑定邮箱"));

        DorvebexUser noMobile = new DorvebexUser(me());
        // Set only on the copy passed in: isbind 1 gets past the email check and ismobilebind 0
        // stops at the mobile one.
        noMobile.isbind = 1;
        noMobile.ismobilebind = 0;
        DoctorCertifyUserInfoEditActivity d2 = Robolectric.buildActivity(DoctorCertifyUserInfoEditActivity.class,
                new Intent().putExtra("dorvebex_user", noMobile).putExtra("job_type", "nurse")).setup().get();
        for (int id : new int[]{R.id.tv_name, R.id.tv_company, R.id.tv_profession, R.id.tv_carclass}) type(d2, id, "已填");
        click(d2, R.id.btn_next);
        assertTrue(shows(d2, "请绑定手机号"));
        // The server's name is still empty, so none of the refused attempts sent anything.
        assertEquals("", me().getString("name"));   // nothing was sent
    }

    /**
     * Card type 2 shows the practising-certificate slot; commit is refused without a photo, then
     * refused by the server for a lapsed token while the screen stays; with nothing to upload the
     * screen closes at once.
     */
    @Test
    public void uploadAsksForTheLicencePhotoAndShowsTheServersRefusal() throws Exception {
        DorvebexUser u = new DorvebexUser(login("13800006004"));
        // The CheckUser JSON decides the slots: certificate upload on, ID card off, card_type 2.
        CheckUser check = new CheckUser(new JSONObject().put("show_upload_certify", 1).put("show_upload_idcard", 0).put("card_type", 2));
        // Overwrites the stored token so the upload is refused with the re-login message.
        SharedManager.userConfig.edit().putString("user_token", "lapsed-token").commit();
        DoctorOccupationLicenceEditActivity up = Robolectric.buildActivity(DoctorOccupationLicenceEditActivity.class,
                new Intent().putExtra("dorvebex_user", u).putExtra("job_type", "doctor").putExtra("checkUser", check)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // card_type 2: the practising certificate
        assertEquals(View.VISIBLE, up.findViewById(R.id.rel_doctor_card).getVisibility());
        click(up, R.id.btn_commit);
        assertTrue(shows(up, "信息不完整"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        photo(up, R.id.iv_add_doctor_card1, "practice");
        click(up, R.id.btn_commit);
        waitShown(up, "登录已失效，请重新登录");
        assertFalse(up.isFinishing());

        // nothing to upload: the screen closes and sends nothing
        CheckUser none = new CheckUser(new JSONObject().put("show_upload_certify", 0).put("show_upload_idcard", 0));
        DoctorOccupationLicenceEditActivity empty = Robolectric.buildActivity(DoctorOccupationLicenceEditActivity.class,
                new Intent().putExtra("dorvebex_user", u).putExtra("checkUser", none)).setup().get();
        // The screen finishes during setup, before any tap.
        assertTrue(empty.isFinishing());
        click(empty, R.id.btn_commit);
        assertTrue(empty.findViewById(R.id.btn_commit).isEnabled());   // no upload started
    }

    /**
     * With notifications off, the submitted screen for type student shows the push row, leads to
     * the app notification settings, and its step 2 opens the student info screen.
     */
    @Test
    public void submittedScreenAsksForNotificationsAndLeadsBackToTheSteps() throws Exception {
        // Notifications are turned off on the manager so that the push row is shown.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        UserCertifySuccessActivity a = Robolectric.buildActivity(UserCertifySuccessActivity.class, new Intent().putExtra("type", "student")).setup().get();
        // The message gives a review time of 1 to 3 working days.
        assertTrue(text(a, R.id.tv_success_info).contains("1-3个工作日"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_push).getVisibility());
        click(a, R.id.tv_push);
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        click(a, R.id.user_info_certify_2);
        assertEquals(StudentCertifyUserInfoEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

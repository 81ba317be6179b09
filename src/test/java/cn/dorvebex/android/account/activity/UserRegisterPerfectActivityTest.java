/*
 * Drives the profile form a new user meets after registering. The form is opened with is_new_user
 * set to 1, and on submit it checks name, areas and school in that order. On success it finishes
 * and starts MainTabActivity, and the server then holds the entered profile.
 */
package cn.dorvebex.android.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.activity.MainTabActivity;

/** After SMS registration the login screen opens UserRegisterPerfectActivity (is_new_user=1). */
@RunWith(AppTestRunner.class)
public class UserRegisterPerfectActivityTest {

    @Test
    public void newUserCompletesTheProfile() throws Exception {
        login("13800005031");
        UserRegisterPerfectActivity a = Robolectric.buildActivity(UserRegisterPerfectActivity.class,
                new Intent().putExtra("is_new_user", 1)).setup().get();
        waitFor(() -> a.findViewById(R.id.layout_us_areas).getVisibility() == View.GONE);   // the profile is loaded: no areas yet
        chain(a, R.id.layout_us_profession, R.id.us_list, "药学", "临床药学");   // no third level: the pick comes back
        assertEquals("临床药学", text(a, R.id.tv_us_profession));

        // One character fails the name rule; two characters pass, and the next check asks for
        // areas.
        type(a, R.id.et_name, "王");
        click(a, R.id.btn_submit);
        assertTrue(shows(a, "姓名至少包含两个汉字"));
        type(a, R.id.et_name, "王五");
        click(a, R.id.btn_submit);
        assertTrue(shows(a, "请选择擅长领域"));
        click(a, R.id.layout_us_areas);
        AreasExpertiseActivity areas = next(a, AreasExpertiseActivity.class);
        ((ViewGroup) areas.findViewById(R.id.fl_recommend_areas)).getChildAt(0).performClick();
        click(areas, R.id.btn_done);
        back(areas, a);

        chain(a, R.id.layout_us_carclass, R.id.us_list, "医师", "主任医师");
        click(a, R.id.btn_submit);
        // The title is picked just before this, yet submit still stops at the missing school.
        assertTrue(shows(a, "请选择学校"));

        // The school picker returns its second-level pick, while the work unit comes from the
        // search screen, back through both company screens.
        chain(a, R.id.layout_us_school, R.id.us_list, "示例中医药大学", "中医学院");
        click(a, R.id.layout_us_company);
        UserInfoCompany1Activity co = next(a, UserInfoCompany1Activity.class);
        click(co, R.id.tv_search);
        CompanySearchActivity search = next(co, CompanySearchActivity.class);
        type(search, R.id.et_search, "第一");
        pick(search, R.id.paging_list_view, "示例第一医院");
        back(search, co);
        back(co, a);
        assertEquals("示例第一医院", text(a, R.id.tv_us_company));

        click(a, R.id.btn_submit);
        waitFor(a::isFinishing);
        // Submit finishes the form and starts MainTabActivity as a plain activity, read with
        // getNextStartedActivity.
        assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JSONObject u = me();
        assertEquals("王五", u.getString("name"));
        assertEquals("糖尿病", u.getString("research"));
        assertEquals("中医学院", u.getString("school_name"));
    }
}

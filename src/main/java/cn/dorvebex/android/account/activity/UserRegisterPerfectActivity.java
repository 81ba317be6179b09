/*
 * Lets a signed-in user complete their profile (name, school, company, profession, areas of
 * expertise, title class) and save it to the server. onCreate reads the login token and starts
 * UserInfoTask, which loads the profile into user_info, clones it into user_info_4upd and fills
 * the rows; once a profession code is known it starts GetAreasTask for the candidate areas list.
 * Each row opens a picker activity, and onActivityResult writes the returned choice into
 * user_info_4upd, updates the row and sets is_user_info_changed. The submit button runs
 * checkInput, then either sends user_info_4upd through SaveUserInfoTask or, when nothing changed,
 * goes straight to MainTabActivity. Until the profile has loaded, user_info is null and the picker
 * rows ignore clicks.
 */
package cn.dorvebex.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvebex.android.account.model.Carclass;
import cn.dorvebex.android.account.model.Company;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.account.model.Profession;
import cn.dorvebex.android.account.model.School;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * setStatusBar4FitsSystemWindows, setHeaderTitle, setHeaderBack and hideKeyboard are called on
 * this class without being defined here, so they come from BaseActivity or its ancestors.
 */
public class UserRegisterPerfectActivity extends BaseActivity {

    //编辑result返回码
    private static final int REQUEST_CODE_USER_INFO_ITEM_EDIT = 2;

    /**
     * Guards the start of GetAreasTask in UserInfoTask.onPostExecute, so that task runs at most
     * once per activity instance, on the first profile load that yields a profession code.
     */
    private boolean isFirst = true;
    /**
     * Read from the launching intent's extras; 1 marks a newly registered user, and only initViews
     * reads it.
     */
    private int is_new_user = 0;//是否完善个人信息
    private InputMethodManager mInputManager;

    //学校
    private TextView tv_us_school;//学校editview
    private TextView tv_us_company;//公司editview
    private TextView tv_us_profession;//从事专业
    private TextView tv_us_areas; //擅长领域
    private TextView tv_us_carclass;//职称

    /**
     * Null until GetAreasTask finishes or a profession result carries its own list. The areas row
     * passes it to AreasExpertiseActivity unchanged.
     */
    private ArrayList<String> areasData;//擅长领域列表

    private TextView app_header_right;
    //姓名 editext
    private EditText et_name;

    //定义学校选择LinearLayout
    private LinearLayout layout_us_school;
    //定义公司选择的layout
    private LinearLayout layout_us_company;
    //定义从事专业选择的LinearLayout
    private LinearLayout layout_us_profession;
    //定义擅长领域LinearLayout
    private LinearLayout layout_us_areas;
    //定义职称选择LinearLayout
    private LinearLayout layout_us_carclass;
    //定义保存按钮
    private Button btn_submit;

    /**
     * Profile exactly as loaded from the server. It is the baseline for change detection (name,
     * profession codes), the source of the values that seed each picker, and the source of the
     * email and fallback gender sent on save.
     */
    private DorvebexUser user_info;
    /**
     * Working copy cloned from user_info after loading. Picker results are written only here, and
     * SaveUserInfoTask sends only this copy's fields.
     */
    private DorvebexUser user_info_4upd;
    private SaveUserInfoTask saveUserInfoTask;

    /**
     * 0 until a picker result or a changed name sets it to 1. The submit button uses it to decide
     * whether to call the server at all.
     */
    private int is_user_info_changed;

    private Context mContext;

    /**
     * Read once in onCreate. UserInfoTask uses it for the fetch and SaveUserInfoTask for the save.
     */
    private String token;

    private UserInfoTask userInfoTask;
    //获取擅长领域task
    private GetAreasTask mAreasTask;
    /**
     * True while the areas row shows the user's saved areas rather than an empty choice. It is
     * forwarded to AreasExpertiseActivity as "isShowSelected".
     */
    private boolean isShowSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_register_perfect);

        // Extras are null when the activity is started without any, so is_new_user keeps its
        // default of 0.
        Bundle mBundle = this.getIntent().getExtras();
        //是否完善个人信息
        if (mBundle != null) {
            is_new_user = mBundle.getInt("is_new_user", 0);
        }

        mContext = this;

        mInputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        //获取登录token
        token = UserUtil.getUserToken();

        // Without a token no profile is fetched, so user_info stays null and every picker row
        // click returns early.
        if (!TextUtils.isEmpty(token)) {
            //实例化一个获取用户信息的异步线程
            userInfoTask = new UserInfoTask();
            // The task's onPostExecute runs on the main thread only after onCreate returns, so the
            // views assigned in initViews below already exist when it fills them.
            userInfoTask.execute();
        }

        initViews();
        initListeners();

    }

    /**
     * Every picker is started with the same request code, so the returned "edit_type" extra picks
     * the branch: 5 school, 6 company, 8 profession, 9 title class, 10 areas. Results that are not
     * RESULT_OK are ignored, and user_info is never modified here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_USER_INFO_ITEM_EDIT && resultCode == RESULT_OK) {
            android.os.Bundle bundle = data.getExtras();
            if (bundle != null) {
                int edit_type = bundle.getInt("edit_type", 0);
                String new_value = bundle.getString("edit_result");
                switch (edit_type) {
                    case 5:
                        School school = (School) bundle.getSerializable("school");
                        if (school != null) {
                            if (user_info_4upd != null) {
                                user_info_4upd.school = school;
                                // A free-text school_other takes precedence over the catalogue
                                // name for display; the same rule is used when the profile is
                                // first shown.
                                if (!TextUtils.isEmpty(user_info_4upd.school.school_other)) {
                                    tv_us_school.setText(user_info_4upd.school.school_other);
                                } else {
                                    tv_us_school.setText(user_info_4upd.school.name);
                                }
                                is_user_info_changed = 1;
                            }
                        }
                        break;
                    case 6:
                        Company company = (Company) bundle.getSerializable("company");
                        if (company != null) {
                            user_info_4upd.company = company;
                            if (!TextUtils.isEmpty(user_info_4upd.company.company_other)) {
                                tv_us_company.setText(user_info_4upd.company.company_other);
                            } else {
                                tv_us_company.setText(user_info_4upd.company.name);
                            }
                            is_user_info_changed = 1;
                        }
                        break;
                    // Unlike the other cases, the areas handling below runs even when no
                    // profession object came back, because areasData is always replaced from the
                    // result.
                    case 8:
                        Profession profession = (Profession) bundle.getSerializable("profession");
                        if (profession != null) {
                            user_info_4upd.profession = profession;
                            tv_us_profession.setText(user_info_4upd.profession.name);
                            is_user_info_changed = 1;
                        }
                        // The areas list delivered with a profession result replaces the one
                        // fetched by GetAreasTask, so later picker launches use the list for the
                        // newly chosen profession.
                        areasData = bundle.getStringArrayList("areasData");
                        if (areasData != null && areasData.size() > 0) {
                            // Saved areas are kept only when the new profession is the same as the
                            // loaded one: both profession3 values set and equal, or both
                            // profession3 null and profession2 equal. For example, saved
                            // profession3 12 and picked 12 restores the saved areas, while picked
                            // 15 leaves the row empty for a new choice. longValue compares the
                            // numbers, not the boxed objects.
                            if ((user_info.profession != null && user_info_4upd.profession != null)
                                    && ((user_info.profession.profession3 != null && user_info_4upd.profession.profession3 != null
                                    && user_info.profession.profession3.longValue() == user_info_4upd.profession.profession3.longValue())
                                    || (user_info.profession.profession3 == null && user_info_4upd.profession.profession3 == null &&
                                    user_info.profession.profession2 != null && user_info_4upd.profession.profession2 != null
                                    && user_info.profession.profession2.longValue() == user_info_4upd.profession.profession2.longValue()))) {
                                layout_us_areas.setVisibility(View.VISIBLE);
                                tv_us_areas.setText(user_info.mAreasData);
                                // Copying the saved areas back into the working copy means
                                // switching to another profession and then back restores what is
                                // sent on save.
                                user_info_4upd.mAreasData = user_info.mAreasData;
                                isShowSelected = true;
                            } else {
                                // A different profession was picked while an areas list exists, so
                                // the row stays visible but is cleared. checkInput will then
                                // require a new selection.
                                if (areasData != null && areasData.size() > 0) {
                                    layout_us_areas.setVisibility(View.VISIBLE);
                                    tv_us_areas.setText("");
                                    isShowSelected = false;
                                } else {
                                    layout_us_areas.setVisibility(View.GONE);
                                    tv_us_areas.setText("");
                                    isShowSelected = false;
                                }
                            }
                        } else {
                            // The profession result carried no usable areas list here, so the row
                            // ends up hidden and cleared. checkInput does not require areas while
                            // the row is hidden.
                            if (areasData != null && areasData.size() > 0) {
                                layout_us_areas.setVisibility(View.VISIBLE);
                                tv_us_areas.setText("");
                                isShowSelected = false;
                            } else {
                                layout_us_areas.setVisibility(View.GONE);
                                tv_us_areas.setText("");
                                isShowSelected = false;
                            }
                        }
                        break;
                    case 9:
                        Carclass carclass = (Carclass) bundle.getSerializable("car_class");
                        if (carclass != null) {
                            user_info_4upd.car_class = carclass;
                            // Display prefers title2, then title1, then name. This order differs
                            // from the seeding in the title-class click handler, which never falls
                            // back to name.
                            if (!TextUtils.isEmpty(user_info_4upd.car_class.title2)) {
                                tv_us_carclass.setText(user_info_4upd.car_class.title2);
                            } else if (!TextUtils.isEmpty(user_info_4upd.car_class.title1)) {
                                tv_us_carclass.setText(user_info_4upd.car_class.title1);
                            } else {
                                tv_us_carclass.setText(user_info_4upd.car_class.name);
                            }
                            is_user_info_changed = 1;
                        }
                        break;
                    // The areas picker returns its selection in the "mAreasData" intent extra
                    // rather than in the bundle read above.
                    case 10:
                        if (data != null) {
                            ArrayList<String> tempStringList = data.getStringArrayListExtra("mAreasData");
                            for (int i = 0; i < tempStringList.size(); i++) {
                                // Each entry loses its last three characters, for example a
                                // 7-character entry keeps its first 4. Removing and re-adding at
                                // the same index keeps the list size and order, so the loop index
                                // stays valid.
                                String itemS = tempStringList.get(i).substring(0, tempStringList.get(i).length() - 3);
                                tempStringList.remove(i);
                                tempStringList.add(i, itemS);
                            }
                            // The cleaned entries are joined by StringUtil.listToString into the
                            // single string that is shown in the row and sent as "research".
                            user_info_4upd.mAreasData = StringUtil.listToString(tempStringList);
                            layout_us_areas.setVisibility(View.VISIBLE);
                            tv_us_areas.setText(user_info_4upd.mAreasData);
                            is_user_info_changed = 1;
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onPostExecute from running for these tasks, so none of them updates
        // views or starts activities after the activity is gone. Nulling the fields drops the
        // references.
        if (saveUserInfoTask != null) {
            saveUserInfoTask.cancel(true);
            saveUserInfoTask = null;
        }
        if (userInfoTask != null) {
            userInfoTask.cancel(true);
            userInfoTask = null;
        }
        if (mAreasTask != null) {
            mAreasTask.cancel(true);
            mAreasTask = null;
        }
    }

    /**
     * 隐藏键盘
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed. A press on empty
        // space therefore hides the keyboard when some view holds focus with a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (UserRegisterPerfectActivity.this.getCurrentFocus() != null
                    && UserRegisterPerfectActivity.this.getCurrentFocus().getWindowToken() != null) {
                hideKeyboard(mInputManager);
            }
        }
        return super.onTouchEvent(event);
    }

    private void initViews() {
        setStatusBar4FitsSystemWindows(true);
        setHeaderTitle("完善个人信息");
        app_header_right = (TextView) this.findViewById(R.id.app_header_right);
        // The right header item is made visible again at the end of this method in every case, so
        // this branch only decides whether the back action is set up (for existing users).
        if (is_new_user == 1) {
            //新注册用户
            app_header_right.setVisibility(View.VISIBLE);
        } else {
            this.setHeaderBack();
        }

        tv_us_school = (TextView) this.findViewById(R.id.tv_us_school);
        tv_us_company = (TextView) this.findViewById(R.id.tv_us_company);
        tv_us_profession = (TextView) this.findViewById(R.id.tv_us_profession);
        tv_us_areas = (TextView) this.findViewById(R.id.tv_us_areas);
        tv_us_carclass = (TextView) this.findViewById(R.id.tv_us_carclass);
        et_name = (EditText) this.findViewById(R.id.et_name);

        //定义学校选择LinearLayout
        layout_us_school = (LinearLayout) this.findViewById(R.id.layout_us_school);
        //定义公司选择LinearLayout
        layout_us_company = (LinearLayout) this.findViewById(R.id.layout_us_company);
        //定义从事专业选择LinearLayout
        layout_us_profession = (LinearLayout) this.findViewById(R.id.layout_us_profession);
        //定义擅长领域LinearLayout
        layout_us_areas = (LinearLayout) this.findViewById(R.id.layout_us_areas);
        //定义职称选择LinearLayout
        layout_us_carclass = (LinearLayout) this.findViewById(R.id.layout_us_carclass);
        // Looks up the same view a second time. The lookup returns the view already assigned
        // above.
        app_header_right = (TextView) this.findViewById(R.id.app_header_right);
        //定义保存按钮
        btn_submit = (Button) this.findViewById(R.id.btn_submit);

        app_header_right.setVisibility(View.VISIBLE);

    }

    private void initListeners() {
        // Acts as a skip action: it goes to the main tab without saving, and finish() removes this
        // page from the back stack.
        app_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        });

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Comparison is against the trimmed text, so spaces alone never cause a rewrite,
                // but any rewrite also drops them. setText resets the cursor, which is why the
                // selection is moved to the end afterwards.
                String temp_name = et_name.getText().toString().trim();
                String new_name = StringUtil.filterChinese(temp_name);
                if (!TextUtils.equals(temp_name, new_name)) {
                    et_name.setText(new_name);
                    et_name.setSelection(new_name.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //选择学校layout的点击事件
        layout_us_school.setOnClickListener(new View.OnClickListener() {
            // Pickers are seeded from user_info, the loaded profile, not from user_info_4upd.
            // Reopening a picker therefore shows the saved value, not the latest unsaved pick.
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                android.os.Bundle bundle = new android.os.Bundle();
                School school = new School();
                if (user_info.school != null) {
                    school.name = user_info.school.name;
                }
                bundle.putSerializable("school", school);
                Intent intent = new Intent(mContext, UserInfoSchool1Activity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
            }
        });

        //选择公司layout的点击时间
        layout_us_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                // Defaults to an empty string so the picker always receives a non-null company
                // name variable. The "from" extra tells the company picker which screen launched
                // it.
                String company_name = "";
                if (user_info.company != null) {
                    company_name = user_info.company.name;
                }

                android.os.Bundle bundle = new android.os.Bundle();
                Company company = new Company();
                company.name = company_name;
                bundle.putSerializable("company", company);
                bundle.putString("from", "user_complete_info");
                Intent intent = new Intent(mContext, UserInfoCompany1Activity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_USER_INFO_ITEM_EDIT);

            }
        });

        //选择从事专业的layout点击事件
        layout_us_profession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                android.os.Bundle bundle = new android.os.Bundle();
                Profession profession = new Profession();
                if (user_info.profession != null) {
                    profession.name = user_info.profession.name;
                }
                bundle.putSerializable("profession", profession);
                Intent intent = new Intent(mContext, UserInfoProfession1Activity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
            }
        });

        //选择擅长领域的layout点击事件
        layout_us_areas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                android.os.Bundle bundle = new android.os.Bundle();
                // May be null if GetAreasTask has not finished or found no areas.
                bundle.putStringArrayList("areasData", areasData);
                // The saved areas string is split by StringUtil.stringToList and copied into an
                // ArrayList, because putStringArrayList needs that type.
                ArrayList<String> strings = new ArrayList<>();
                if (!TextUtils.isEmpty(user_info.mAreasData)) {
                    List<String> stringList = StringUtil.stringToList(user_info.mAreasData);
                    for (int i = 0; i < stringList.size(); i++) {
                        strings.add(stringList.get(i));
                    }
                }
                bundle.putStringArrayList("mAreasData", strings);

                // The most specific profession code is sent: profession3 when it is set and
                // non-zero, otherwise profession2. This assumes user_info_4upd.profession is non-null.
                if (user_info_4upd.profession.profession3 != null && user_info_4upd.profession.profession3 != 0) {
                    bundle.putString("professionCode", "" + user_info_4upd.profession.profession3);
                } else {
                    bundle.putString("professionCode", "" + user_info_4upd.profession.profession2);
                }
                bundle.putBoolean("isShowSelected", isShowSelected);
                Intent intent = new Intent(mContext, AreasExpertiseActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
            }
        });

        //选择职称的layout点击事件
        layout_us_carclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }

                android.os.Bundle bundle = new android.os.Bundle();
                // The seed name is title2 when present, otherwise title1, which may also be empty.
                // The bundle key here is "carclass", while the result is read back under
                // "car_class".
                Carclass carclass = new Carclass();
                if (user_info.car_class != null) {
                    if (!TextUtils.isEmpty(user_info.car_class.title2)) {
                        carclass.name = user_info.car_class.title2;
                    } else {
                        carclass.name = user_info.car_class.title1;
                    }
                }
                bundle.putSerializable("carclass", carclass);
                Intent intent = new Intent(mContext, UserInfoCarclass1Activity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_USER_INFO_ITEM_EDIT);
            }
        });
        //保存按钮的点击事件
        btn_submit.setOnClickListener(new View.OnClickListener() {
            // Validation reads the displayed texts, so it checks what the rows currently show
            // rather than the fields of user_info_4upd.
            @Override
            public void onClick(View v) {
                //验证输入数据
                if (!checkInput()) {
                    return;
                }

                // Email
                user_info_4upd.email = user_info.email;

                //用户昵称
                user_info_4upd.name = et_name.getText().toString().trim();
                // Only the name is compared against the loaded profile here. Every other field
                // counts as changed through is_user_info_changed, which the picker results set.
                if (!user_info_4upd.name.equals(user_info.name)) {
                    is_user_info_changed = 1;
                }

                if (is_user_info_changed == 1) {
                    // Any save still in flight is cancelled so that only the newest request can
                    // reach onPostExecute and navigate away.
                    if (saveUserInfoTask != null) {
                        saveUserInfoTask.cancel(true);
                    }
                    saveUserInfoTask = new SaveUserInfoTask();
                    saveUserInfoTask.execute();
                } else {
                    // With nothing changed there is no server call, and the screen goes straight
                    // to the main tab.
                    Intent intent = new Intent(mContext, MainTabActivity.class);
                    startActivity(intent);
                    UserRegisterPerfectActivity.this.finish();
                }
            }
        });
    }

    /*
     * @func 检查输入预留项是否完善
     * */
    private boolean checkInput() {
        //姓名
        if (TextUtils.isEmpty(et_name.getText().toString().trim()) || et_name.getText().toString().trim().length() < 2) {
            // Rejects empty names and names shorter than two characters after trimming; for
            // example "张" fails and "张三" passes. The length counts characters of any kind.
            SnackbarUtil.showSingletonShort(this, "姓名至少包含两个汉字");
            return false;
        }
        //从事专业
        if (TextUtils.isEmpty(tv_us_profession.getText().toString().trim())) {
            SnackbarUtil.showSingletonShort(this, "请选择专业");
            return false;
        }
        //擅长领域
        if (layout_us_areas.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_us_areas.getText().toString())) {
            // Areas are required only while their row is visible. The row is hidden when neither
            // saved areas nor a candidate list exist.
            SnackbarUtil.showSingletonShort(this, "请选择擅长领域");
            return false;
        }
        //职称类别
        if (TextUtils.isEmpty(tv_us_carclass.getText().toString().trim())) {
            SnackbarUtil.showSingletonShort(this, "请选择职称");
            return false;
        }
        String us_cartitle = tv_us_carclass.getText().toString().trim();
        String us_school = tv_us_school.getText().toString().trim();
        String us_company = tv_us_company.getText().toString().trim();
        // A displayed title class of exactly "学生" needs only one of school or company. For
        // example, an empty school with a company filled in passes for that title and fails with
        // "请选择学校" for any other title.
        if (TextUtils.equals(us_cartitle, "学生")) {
            //学生带判断学校和公司至少填一种
            if (TextUtils.isEmpty(us_school) && TextUtils.isEmpty(us_company)) {
                SnackbarUtil.showSingletonShort(this, "请选择学校或单位");
                return false;
            }
        } else {
            //不是学生必须填写学校和所在单位
            if (TextUtils.isEmpty(us_school)) {
                SnackbarUtil.showSingletonShort(this, "请选择学校");
                return false;
            }
            if (TextUtils.isEmpty(us_company)) {
                SnackbarUtil.showSingletonShort(this, "请选择单位");
                return false;
            }
        }
        return true;
    }


    /**
     * 获取用户资料task
     */
    class UserInfoTask extends AsyncTask<Object, Integer, String> {
        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // Network state is sampled on the main thread before the request, and 0 from
            // DeviceUtil.getNetworkState is treated as offline. The same flag later selects the
            // offline message in onPostExecute.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
        }

        @Override
        protected String doInBackground(Object... obj) {
            String result = null;
            try {
                if (hasNetwork) {
                    // Returns the raw response body. Parsing waits for onPostExecute so that views
                    // are touched only on the main thread.
                    result = DorvebexUserApi.getUserInfo(token, null);
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // When offline, the profile is never loaded, so user_info stays null and the picker
            // rows stay inert.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (mException != null) {
                //提示错误信息
                SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
            } else if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The "data" object is parsed into user_info, and the clone becomes the
                    // working copy that pickers edit and the save sends.
                    user_info = new DorvebexUser(json.optJSONObject("data"));
                    user_info_4upd = user_info.clone();
                    // Any exception in this block, including a missing nested school, company,
                    // profession or title object, ends in one generic "网络异常" message, and the rows
                    // after the failing line stay unfilled.
                    if (!TextUtils.isEmpty(user_info.school.school_other)) {
                        tv_us_school.setText(user_info.school.school_other);
                    } else {
                        tv_us_school.setText(user_info.school.name);
                    }
                    if (!TextUtils.isEmpty(user_info.company.company_other)) {
                        tv_us_company.setText(user_info.company.company_other);
                    } else {
                        tv_us_company.setText(user_info.company.name);
                    }
                    //专业
                    tv_us_profession.setText(user_info.profession.name);

                    if (!TextUtils.isEmpty(user_info.car_class.title2)) {
                        tv_us_carclass.setText(user_info.car_class.title2);
                    } else {
                        tv_us_carclass.setText(user_info.car_class.title1);
                    }

                    // 用户昵称
                    et_name.setText(user_info.name);
                    // The areas row stays hidden only while the user has no saved areas and no
                    // list has been fetched yet. GetAreasTask can show the row later.
                    if (TextUtils.isEmpty(user_info.mAreasData) && areasData == null) {
                        layout_us_areas.setVisibility(View.GONE);
                        tv_us_areas.setText("");
                        isShowSelected = false;
                    } else {
                        layout_us_areas.setVisibility(View.VISIBLE);
                        tv_us_areas.setText(user_info.mAreasData);
                        isShowSelected = true;
                    }
                    String professionCode = "";
                    // Chooses the most specific non-zero profession level: profession3, then
                    // profession2, then profession1. For example, profession3 0 and profession2 45
                    // give "45". When all levels are null or 0 the code stays empty and no areas
                    // are fetched.
                    if (user_info.profession != null && user_info.profession.profession3 != null && user_info.profession.profession3 != 0) {
                        professionCode = "" + user_info.profession.profession3;
                    } else if (user_info.profession != null && user_info.profession.profession2 != null && user_info.profession.profession2 != 0) {
                        professionCode = "" + user_info.profession.profession2;
                    } else if (user_info.profession != null && user_info.profession.profession1 != null && user_info.profession.profession1 != 0) {
                        professionCode = "" + user_info.profession.profession1;
                    }
                    if (!TextUtils.isEmpty(professionCode) && isFirst) {
                        isFirst = false;
                        mAreasTask = new GetAreasTask(professionCode);
                        mAreasTask.execute();
                    }
                } catch (Exception e) {
                    SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, "网络异常", SnackbarIconEnum.NET);
                }
            }
        }
    }

    /**
     * 修改个人资料的异步task
     */
    private class SaveUserInfoTask extends AsyncTask<String, Integer, String> {

        /**
         * Holds any exception from the background request so that onPostExecute can show its
         * message on the main thread.
         */
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            //判断网络是否可用
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            // The button is disabled only when a request will actually be made, and it is
            // re-enabled in onPostExecute on the network path.
            if (hasNetwork) {
                //设置按钮不可用
                btn_submit.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            try {
                if (hasNetwork) {
                    HashMap<String, Object> hashMap = new HashMap<>();

                    hashMap.put("token", token);
                    hashMap.put("name", user_info_4upd.name);
                    //邮箱
                    if (!TextUtils.isEmpty(user_info_4upd.email)) {
                        hashMap.put("email", user_info_4upd.email);
                    }
                    // Gender is sent as "0" for "男" and "1" for "女". Any other value falls back to
                    // the loaded gender string, sent as is.
                    if ("男".equals(user_info_4upd.gender)) {
                        hashMap.put("gender", "0");
                    } else if ("女".equals(user_info_4upd.gender)) {
                        hashMap.put("gender", "1");
                    } else {
                        hashMap.put("gender", user_info.gender);
                    }
                    // Without a free-text school, school1 and school2 are sent; with one, school1
                    // and school_other are sent.
                    if (TextUtils.isEmpty(user_info_4upd.school.school_other)) {
                        hashMap.put("school", user_info_4upd.school.school1);
                        hashMap.put("school2", user_info_4upd.school.school2);
                    } else {
                        hashMap.put("school", user_info_4upd.school.school1);
                        hashMap.put("school_other", user_info_4upd.school.school_other);
                    }
                    //单位
                    if (TextUtils.isEmpty(user_info_4upd.company.company_other)) {
                        // company1 to company3 are always sent, followed by company4 for a
                        // catalogue company or company_other for free text.
                        hashMap.put("company1", user_info_4upd.company.company1);
                        hashMap.put("company2", user_info_4upd.company.company2);
                        hashMap.put("company3", user_info_4upd.company.company3);
                        hashMap.put("company4", user_info_4upd.company.company4);
                    } else {
                        hashMap.put("company1", user_info_4upd.company.company1);
                        hashMap.put("company2", user_info_4upd.company.company2);
                        hashMap.put("company3", user_info_4upd.company.company3);
                        hashMap.put("company_other", user_info_4upd.company.company_other);
                    }
                    //专业
                    hashMap.put("profession", user_info_4upd.profession.profession1);
                    hashMap.put("profession2", user_info_4upd.profession.profession2);
                    // profession3 is added only when set, so a two-level profession omits the key
                    // instead of sending null.
                    if (user_info_4upd.profession.profession3 != null) {
                        hashMap.put("profession3", user_info_4upd.profession.profession3);
                    }
                    //职称
                    hashMap.put("title", user_info_4upd.car_class.title1);
                    hashMap.put("title2", user_info_4upd.car_class.title2);
                    //擅长领域
                    if (TextUtils.isEmpty(tv_us_areas.getText().toString())) {
                        user_info_4upd.mAreasData = "";
                    }
                    hashMap.put("research", user_info_4upd.mAreasData);
                    result = DorvebexUserApi.saveUserInfoDetail(hashMap, null);

                }

            } catch (Exception e) {
                mException = e;

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Returns without re-enabling the button, because onPreExecute disabled it only when
            // the network was available.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            btn_submit.setEnabled(true);
            if (mException != null) {
                //提示错误信息
                SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
            } else if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A non-empty "err_msg" keeps the user on this page. Otherwise the success
                    // message, or "修改成功" when the server sends none, is shown before switching to
                    // the main tab.
                    if (!TextUtils.isEmpty(json.optString("err_msg"))) {
                        SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, json.getString("err_msg"));
                        return;
                    } else {
                        String success = json.optString("success_msg");
                        if (!TextUtils.isEmpty(success)) {
                            SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, success);
                        } else {
                            SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, "修改成功");
                        }
                        Intent intent = new Intent(mContext, MainTabActivity.class);
                        startActivity(intent);
                        UserRegisterPerfectActivity.this.finish();

                    }
                } catch (Exception e) {
                    SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, e.getMessage());
                }
            }
        }

    }

    /**
     * Fetches the candidate areas of expertise for one profession code and stores them in
     * areasData for the areas picker.
     */
    class GetAreasTask extends AsyncTask<Object, Integer, String> {
        private boolean hasNetwork = false;
        private Exception mException;
        private String professionCode;

        GetAreasTask(String professionCode) {
            this.professionCode = professionCode;
        }

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
        }

        @Override
        protected String doInBackground(Object... params) {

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
                SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (mException != null) {
                //提示错误信息
                SnackbarUtil.showSingletonShort(UserRegisterPerfectActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
            } else if (!TextUtils.isEmpty(result)) {
                try {
                    // The list is replaced before parsing starts, so after a response without a
                    // "research" array, or a parse failure, areasData is an empty list rather than
                    // null.
                    areasData = new ArrayList<>();
                    JSONObject json = new JSONObject(result);
                    JSONObject dataObject = json.optJSONObject("data");
                    JSONArray areasArray = dataObject.optJSONArray("research");
                    if (areasArray != null && areasArray.length() > 0) {
                        for (int i = 0; i < areasArray.length(); i++) {
                            String area = areasArray.getString(i);
                            areasData.add(area);
                        }
                    }
                    // The row is revealed empty only when the user has no saved areas and
                    // candidates exist. Otherwise the row keeps the state that UserInfoTask gave
                    // it.
                    if (TextUtils.isEmpty(user_info.mAreasData) && areasData.size() > 0) {
                        layout_us_areas.setVisibility(View.VISIBLE);
                        tv_us_areas.setText("");
                        isShowSelected = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

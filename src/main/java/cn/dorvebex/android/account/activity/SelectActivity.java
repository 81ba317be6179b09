/*
 * Runs a chain of list pickers for certification profile fields: work unit (type 2), profession
 * (types 3 and 8), title (type 4) and school region (type 7). Each screen fetches the children of
 * a parent code with GetCompanyTask on a background thread and shows them in the ListView. A tap
 * writes the chosen code into the serialized user, then either opens another instance of this
 * activity one level deeper or hands the user on and closes. Types 2, 3 and 8 stack their screens
 * with startActivityForResult, so results climb back through each parent's onActivityResult, while
 * types 4 and 7 start the next screen and finish the current one. The fields type, level,
 * mCompanyId and mLevel are set in onCreate from the intent, and initTask, the tap handlers and
 * the task all read them.
 */
package cn.dorvebex.android.account.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorvebex.android.account.adapter.CarclassListAdapter;
import cn.dorvebex.android.account.adapter.CompanyListAdapter;
import cn.dorvebex.android.account.adapter.ProfessionListAdapter;
import cn.dorvebex.android.account.adapter.SchoolListAdapter;
import cn.dorvebex.android.account.model.Carclass;
import cn.dorvebex.android.account.model.Company;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.account.model.Profession;
import cn.dorvebex.android.account.model.School;
import cn.dorvebex.android.account.util.CertifyUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen of a picker chain in which instances of this activity can stack. Each holds its own
 * type, level and copy of the user taken from its intent, so a change made on a deeper screen
 * reaches a shallower one only through a returned result or a new intent.
 */
public class SelectActivity extends BaseActivity {

    /**
     * Request code for the work unit search screen. onActivityResult handles it together with 2,
     * the code used for deeper work unit screens, so a pick made in search ends this screen the
     * same way a pick made in the list does.
     */
    private static final int REQUEST_CODE_COMPANY_SEARCH = 1;
    /**
     * Chooses the list shown here: 2 work unit, 3 and 8 profession (8 for student certification),
     * 4 title, 7 school region. It picks the layout, the request, the tap handler and the back
     * behaviour. When the intent lacks it, it is Integer.MAX_VALUE, which matches no case, so no
     * list is loaded and no tap handler is set.
     */
    private int type;
    /**
     * The user being edited, carried between screens under the "dorvebex_user" key. Tap handlers
     * write the chosen codes into its company, profession, school or car_class part before passing
     * it on.
     */
    private DorvebexUser user_info;
    /**
     * Both strings are read from the incoming bundle and copied into most bundles sent onward or
     * back; some type 7 and type 8 exits send the user without them.
     */
    private String certify_from_spread;
    private String job_type;
    /**
     * Header text, set by initTask. initView calls initTask before setHeaderTitle, so the title is
     * known by then.
     */
    private String title;
    /**
     * Name of the calling screen from the "from" extra, compared with FROM1 and FROM2 in onCreate.
     */
    private String from;
    /**
     * When the caller passes one of these two names, onCreate starts the chain at level 1 with no
     * parent code, ignoring any level extra and the user's stored selection.
     */
    private final String FROM1 = "DoctorCertifyUserInfoEditActivity";
    private final String FROM2 = "StudentCertifyUserInfoEditActivity";

    /**
     * The fetch currently running, used for every type. It is replaced on retry and on a
     * profession tap at level 3 or deeper, and cancelled in onDestroy.
     */
    private GetCompanyTask mCompanyTask;
    /**
     * Shown by the task when there is no network; a tap on it reruns initTask.
     */
    private LinearLayout layout_no_net;
    /**
     * Progress view, shown in onPreExecute only when the network is up and hidden again in
     * onPostExecute.
     */
    private View mProgress;
    private ListView lv_data_list;
    /**
     * Search field that exists only in the work unit layout. It stays null in the shared layout,
     * so initListener checks it before use.
     */
    private TextView tv_search;
    /**
     * Depth of this screen in the chain, starting at 1. The deepest level is 5 for work units, 3
     * for profession (with further fetches in place after that), and 2 for school region and
     * title. Tap handlers raise it to build the next intent. For types 2, 3 and 8 they lower it
     * again, because this screen stays open underneath the child.
     */
    private int level = 1;

    /**
     * Work unit level string, read from the user in onCreate and sent as the second argument of
     * the hospital list request. On a level 5 screen it holds the name picked on level 4.
     */
    private String mLevel;
    /**
     * Parent code whose children this screen lists, passed to GetCompanyTask by initTask; null at
     * the top of a chain.
     */
    private String mCompanyId;

    /**
     * These lists are filled by onPostExecute and read by position in the tap handlers. The
     * adapters are created in initTask with whatever list exists then, often null, and receive the
     * loaded list through setDataList.
     */
    private ArrayList<Company> companyData;
    private CompanyListAdapter mCompanyListAdapter;
    private ArrayList<Profession> professionData;
    private ProfessionListAdapter mProfessionListAdapter;
    private ArrayList<School> schoolData;
    private SchoolListAdapter mSchoolListAdapter;
    /**
     * Strings from the "research" array of a profession response, handed back up the chain with
     * the user.
     */
    private ArrayList<String> areasData;
    private ArrayList<Carclass> carclassData;
    private CarclassListAdapter mCarclassListAdapter;

    /**
     * Reads the intent, derives the parent code and level, then picks the layout and wires the
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        //接收传值
        Intent it = getIntent();
        if (it != null) {
            type = it.getIntExtra("type", Integer.MAX_VALUE);
            Bundle bundle = it.getExtras();
            if (bundle != null) {
                user_info = (DorvebexUser) bundle.getSerializable("dorvebex_user");
                certify_from_spread = bundle.getString("certify_from_spread");//标记认证认证用户
                job_type = bundle.getString("job_type");//标记是医生认证还是学生认证
            }
            from = it.getStringExtra("from");
            // The id stored on the user's current choice becomes the parent code to list, so a
            // deeper screen sees the item its parent just tapped. Example: after a level 1
            // profession tap on code 12, the child opens with profession.id 12, so its mCompanyId
            // is "12" and it lists the children of 12.
            if (user_info != null) {
                switch (type) {
                    case 2:
                        if (user_info.company.id != null) {
                            mCompanyId = user_info.company.id.toString();
                        }
                        // For work units the stored company level is kept as well, even when the
                        // id is null.
                        mLevel = user_info.company.level;
                        break;
                    case 3:
                        if (user_info.profession.id != null) {
                            mCompanyId = user_info.profession.id.toString();
                        }
                        break;
                    case 4:
                        if (user_info.car_class.id != null) {
                            mCompanyId = user_info.car_class.id.toString();
                        }
                        break;
                    case 7:
                        if (user_info.school.id != null) {
                            mCompanyId = user_info.school.id.toString();
                        }
                        break;
                    case 8:
                        if (user_info.profession.id != null) {
                            mCompanyId = user_info.profession.id.toString();
                        }
                        break;
                }

            } else {
                // Without a user there is no id to take, so the list starts from the top.
                mCompanyId = null;
            }
            // This check runs after the switch, so it overrides the parent code read there.
            if (FROM1.equals(this.from) || FROM2.equals(this.from)) {
                level = 1;
                mCompanyId = null;
            } else {
                // Outside those two callers the depth comes from the intent, defaulting to 1.
                level = it.getIntExtra("level", 1);
            }
        }
        // Only the work unit picker uses the layout that carries the search field.
        if(type==2){
            setContentView(R.layout.account_certify_mul_select_company);
        }else{
            setContentView(R.layout.account_certify_mul_select);
        }
        // initView runs first because initListener attaches handlers to views it looks up.
        initView();
        initListener();
    }

    /**
     * Receives results from deeper screens of the same chain and from the search and manual entry
     * screens. It either stays open at its own level or passes the user upward and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode matches the code used when this screen started the child: 2 for work unit
        // (1 for its search), 3 and 8 for profession.
        if (resultCode == RESULT_OK) {//是否返回成功
            Bundle bundle;
            Intent intent_forward;
            switch (requestCode) {
                case REQUEST_CODE_COMPANY_SEARCH:
                case 2://医学工作单位
                    if (data != null) {
                        user_info = (DorvebexUser) data.getSerializableExtra("dorvebex_user");
                        // A deeper work unit screen puts a level extra only when backing out above
                        // level 1; a final pick puts none, so this reads 0. Example: this screen
                        // at level 2 opened level 3, and backing out there sends level 2, so this
                        // screen stays open at level 2 with the updated user. A final pick on
                        // level 5 reads 0 here, so each screen forwards the user and closes in
                        // turn.
                        level = data.getIntExtra("level", 0);
                        if (level == 0) {
                            bundle = new Bundle();
                            bundle.putSerializable("dorvebex_user", user_info);
                            intent_forward = new Intent();
                            intent_forward.putExtras(bundle);
                            setResult(RESULT_OK, intent_forward);
                            finish();
                        }
                    }
                    break;
                // Code 3 comes back OK when a deeper profession screen found no further list, or
                // forwarded such a result. This screen copies the user, both flags and areasData
                // into a new bundle and closes, and each level repeats this.
                case 3:
                    bundle = data.getExtras();
                    user_info = (DorvebexUser) bundle.getSerializable("dorvebex_user");
                    certify_from_spread = bundle.getString("certify_from_spread");//标记认证认证用户
                    job_type = bundle.getString("job_type");//标记是医生认证还是学生认证
                    areasData = bundle.getStringArrayList("areasData");
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("dorvebex_user", user_info);
                    bundle2.putString("certify_from_spread", certify_from_spread);
                    bundle2.putString("job_type", job_type);
                    bundle2.putStringArrayList("areasData", areasData);
                    // The target class is chosen by level, with level 1 naming the doctor edit
                    // screen. The parent code above reads only the extras of the result.
                    if (level > 1) {
                        intent_forward = new Intent(mContext, SelectActivity.class);
                    } else {
                        intent_forward = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                    }
                    level--;
                    intent_forward.putExtras(bundle2);
                    setResult(RESULT_OK, intent_forward);
                    finish();
                    break;
                // The same hand-back for the student profession chain, with the student edit
                // screen named at level 1.
                case 8:
                    bundle = data.getExtras();
                    user_info = (DorvebexUser) bundle.getSerializable("dorvebex_user");
                    certify_from_spread = bundle.getString("certify_from_spread");//标记认证认证用户
                    job_type = bundle.getString("job_type");//标记是医生认证还是学生认证
                    areasData = bundle.getStringArrayList("areasData");
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("dorvebex_user", user_info);
                    bundle3.putString("certify_from_spread", certify_from_spread);
                    bundle3.putString("job_type", job_type);
                    bundle3.putStringArrayList("areasData", areasData);
                    if (level > 1) {
                        intent_forward = new Intent(mContext, SelectActivity.class);
                    } else {
                        intent_forward = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
                    }
                    level--;
                    intent_forward.putExtras(bundle3);
                    setResult(RESULT_OK, intent_forward);
                    finish();
                    break;
            }
        }
        // The certify-complete result closes every screen in the chain. Each parent sees it in
        // turn, marks the user as certifying and finishes. For any other code only the bare code
        // is set here, and it replaces the intent set above.
        if (resultCode != UserInfoActivity.RESULT_CODE_CERTIFY_COMPLETE) {
            setResult(resultCode);
        } else {
            user_info.is_certifing = "Y";
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Back behaviour depends on how each chain was built: stacked chains return to the screen
     * below, and replacing chains reopen the edit screen.
     */
    @Override
    protected void setHeaderBack() {
        View headerBack = findViewById(R.id.app_header_left);
        if (headerBack != null) {
            headerBack.setVisibility(View.VISIBLE);
            headerBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent;
                    Bundle bundle = new Bundle();
                    switch (type) {
                        case 2:
                            // Work unit screens stay stacked, so backing out lowers the level.
                            // Unless that reaches 1, the lowered level is sent with the user as
                            // the result, and the parent's case 2 keeps itself open at that level.
                            // From a level 2 screen, level becomes 1 and nothing is set here.
                            level--;
                            if (level != 1) {
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                                bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                                intent = new Intent(mContext, SelectActivity.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("level", level);
                                intent.putExtras(bundle);
                                SelectActivity.this.setResult(RESULT_OK, intent);
                            }
                            finish();
                            break;
                        // Profession screens just close; the parent below is still open at its own
                        // level.
                        case 3:
                            finish();
                            break;
                        case 8:
                            finish();
                            break;
                        // A deeper screen of these two chains finished the one before it, so back
                        // opens the edit screen with the current user instead of returning to an
                        // earlier picker. Type 7 sends only the user.
                        case 7:
                            Bundle bundle1 = new Bundle();
                            bundle1.putSerializable("dorvebex_user", user_info);
                            intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
                            intent.putExtras(bundle1);
                            startActivity(intent);
                            finish();
                            break;
                        case 4:
                            bundle.putSerializable("dorvebex_user", user_info);
                            bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                            bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                            intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);

                            SelectActivity.this.finish();
                            break;
                    }
                }
            });
        }
    }

    //初始化控件
    private void initView() {
        //适配沉浸式状态栏
        setWin4TransparentStatusBar();
        //列表数据
        lv_data_list = (ListView) findViewById(R.id.listview1);
        //提示
        mProgress = findViewById(R.id.progress);
        // The layout chosen in onCreate decides which views exist; tv_search is null outside the
        // work unit layout.
        layout_no_net = (LinearLayout) findViewById(R.id.layout_no_net);
        //查询工作单位
        tv_search = (TextView) findViewById(R.id.tv_search);
        // initTask sets title, so it must run before setHeaderTitle.
        initTask();
        setHeaderBack();
        setHeaderTitle(title);
    }

    //列表监听
    private void initListener() {
        //没有网络监听
        layout_no_net.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrying rebuilds the adapter and the tap handler as well as starting a new
                // fetch, all from the current level and mCompanyId.
                initTask();
            }
        });
        // The search screen is started with REQUEST_CODE_COMPANY_SEARCH (1). Its result is taken
        // as the work unit list's (case 2), and the certify-complete result closes the chain in
        // the shared tail of onActivityResult.
        if (type == 2 && tv_search != null) {
            tv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dorvebex_user", user_info);
                    bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                    bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                    Intent intent = new Intent(mContext, CompanySearchActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_COMPANY_SEARCH);
                }
            });
        }
    }

    /**
     * 开启异步任务
     */
    private void initTask() {
        // For each type this sets the title, binds an adapter to the current list, starts a fetch
        // for the children of mCompanyId and installs the tap handler. A type outside the cases
        // does none of this.
        switch (type) {
            case 2://工作单位
                title = "\u9009\u62e9\u5730\u533a";
                mCompanyListAdapter = new CompanyListAdapter(mContext, companyData);
                lv_data_list.setAdapter(mCompanyListAdapter);
                mCompanyTask = new GetCompanyTask(mCompanyId);
                mCompanyTask.execute();
                lv_data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The tapped item's id becomes the parent code the child screen will
                            // read.
                            user_info.company.id = companyData.get(position).id;
                            user_info.company.level = "";
                            // Codes fill company1 to company4 by level, except at level 4, whose
                            // rows carry only names (see onPostExecute). There the id is set to
                            // the level 3 code and the tapped name is stored in company.level. The
                            // level 5 screen then reads that name as mLevel and passes it with the
                            // level 3 code to getHospitalList. Other levels clear company.level to
                            // an empty string.
                            switch (level) {
                                case 1:
                                    user_info.company.company1 = companyData.get(position).code;
                                    break;
                                case 2:
                                    user_info.company.company2 = companyData.get(position).code;
                                    break;
                                case 3:
                                    user_info.company.company3 = companyData.get(position).code;
                                    break;
                                case 4:
                                    user_info.company.id = user_info.company.company3;
                                    user_info.company.level = companyData.get(position).name;
                                    break;
                                case 5:
                                    user_info.company.company4 = companyData.get(position).code;
                                    break;
                            }
                            // level++ only builds the child's level extra. The level-- afterwards
                            // puts this screen back at its own depth, since it stays under the
                            // child. Example: at level 2 the child opens with level 3 and this
                            // screen keeps 2.
                            if (level < 5) {
                                level++;
                                Intent intent = new Intent(mContext, SelectActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                                bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                                intent.putExtra("type", 2);
                                intent.putExtra("level", level);
                                intent.putExtras(bundle);
                                SelectActivity.this.startActivityForResult(intent, 2);
                                level--;
                            } else if (user_info.company.company4 == -1) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                                bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                                Intent intent = new Intent(mContext, NoSelectEditActivity.class);
                                intent.putExtras(bundle);
                                intent.putExtra("type", type);
                                SelectActivity.this.startActivityForResult(intent, 2);
                            } else {
                                Bundle bundle = new Bundle();
                                user_info.company.name = companyData.get(position).name;
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                                bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                                Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                                intent.putExtras(bundle);
                                SelectActivity.this.setResult(RESULT_OK, intent);
                                SelectActivity.this.finish();
                            }
                        } catch (Exception ex) {
                            // Any failure in the handler, such as a missing user or list, is
                            // logged and the tap has no further effect.
                            Log.e("SelectActivity\u9009\u62e9\u5355\u4f4d", ex.getMessage());
                        }
                    }
                });
                break;
            case 3://专业
                title = "\u9009\u62e9\u4e13\u4e1a";
                mProfessionListAdapter = new ProfessionListAdapter(mContext, professionData);
                lv_data_list.setAdapter(mProfessionListAdapter);
                mCompanyTask = new GetCompanyTask(mCompanyId);
                mCompanyTask.execute();
                lv_data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Profession codes double as ids, and the id is what the child reads
                            // as its parent code. Levels 1 and 2 also store the name here; on
                            // level 3 and deeper the name is set further down.
                            user_info.profession.id = professionData.get(position).code.longValue();
                            switch (level) {
                                case 1:
                                    user_info.profession.profession1 = professionData.get(position).code;
                                    user_info.profession.name = professionData.get(position).name;
                                    break;
                                case 2:
                                    user_info.profession.profession2 = professionData.get(position).code;
                                    user_info.profession.name = professionData.get(position).name;
                                    break;
                                case 3:
                                    user_info.profession.profession3 = professionData.get(position).code;
                                    break;
                            }
                            // Levels 1 and 2 open a child profession screen for result code 3,
                            // raising and restoring the level as the work unit handler does.
                            if (level < 3) {
                                level++;
                                Intent intent = new Intent(mContext, SelectActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                                bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                                intent.putExtra("type", 3);
                                intent.putExtra("level", level);
                                intent.putExtras(bundle);
                                SelectActivity.this.startActivityForResult(intent, 3);
                                level--;
                            } else {
                                // 最后一级：继续查询下级数据，无数据时在结果回调中返回
                                level++;
                                // From level 3 on, the screen stays put. The level moves to 4 or
                                // higher, the running fetch is cancelled, and the children of the
                                // tapped code are fetched into this same list. If the response
                                // parses to no list, onPostExecute returns the user upward;
                                // otherwise the new rows replace the old ones and another tap
                                // repeats this step.
                                user_info.profession.name = professionData.get(position).name;
                                if (mCompanyTask != null) {
                                    mCompanyTask.cancel(true);
                                }
                                mCompanyTask = new GetCompanyTask("" + professionData.get(position).code);
                                mCompanyTask.execute();
                            }
                        } catch (Exception ex) {
                            Log.e("SelectActivity\u9009\u62e9\u4e13\u4e1a", ex.getMessage());
                        }
                    }
                });
                break;
            case 8://学生认证专业
                title = "\u9009\u62e9\u4e13\u4e1a";
                mProfessionListAdapter = new ProfessionListAdapter(mContext, professionData);
                lv_data_list.setAdapter(mProfessionListAdapter);
                mCompanyTask = new GetCompanyTask(mCompanyId);
                mCompanyTask.execute();
                lv_data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Student profession chain: the same steps as type 3, using request
                            // code 8 and type 8 in the child intent.
                            user_info.profession.id = professionData.get(position).code.longValue();
                            switch (level) {
                                case 1:
                                    user_info.profession.profession1 = professionData.get(position).code;
                                    user_info.profession.name = professionData.get(position).name;
                                    break;
                                case 2:
                                    user_info.profession.profession2 = professionData.get(position).code;
                                    user_info.profession.name = professionData.get(position).name;
                                    break;
                                case 3:
                                    user_info.profession.profession3 = professionData.get(position).code;
                                    break;
                            }
                            if (level < 3) {
                                level++;
                                Intent intent = new Intent(mContext, SelectActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                                bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                                intent.putExtra("type", 8);
                                intent.putExtra("level", level);
                                intent.putExtras(bundle);
                                SelectActivity.this.startActivityForResult(intent, 8);
                                level--;
                            } else {
                                // 最后一级：继续查询下级数据，无数据时在结果回调中返回
                                level++;
                                user_info.profession.name = professionData.get(position).name;
                                if (mCompanyTask != null) {
                                    mCompanyTask.cancel(true);
                                }
                                mCompanyTask = new GetCompanyTask("" + professionData.get(position).code);
                                mCompanyTask.execute();
                            }
                        } catch (Exception ex) {
                            Log.e("SelectActivity\u9009\u62e9\u4e13\u4e1a", ex.getMessage());
                        }
                    }
                });
                break;
            case 7://学生认证选择地区
                title = "\u9009\u62e9\u5730\u533a";
                mSchoolListAdapter = new SchoolListAdapter(mContext, schoolData);
                lv_data_list.setAdapter(mSchoolListAdapter);
                mCompanyTask = new GetCompanyTask(mCompanyId);
                mCompanyTask.execute();
                lv_data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // School region tap: level 1 stores school1 and replaces this screen
                            // with a level 2 one instead of stacking it; level 2 stores school2.
                            user_info.school.id = schoolData.get(position).id;
                            switch (level) {
                                case 1:
                                    user_info.school.school1 = schoolData.get(position).code;
                                    break;
                                case 2:
                                    user_info.school.school2 = schoolData.get(position).code;
                                    break;
                            }
                            if (level < 2) {
                                level++;
                                Intent intent = new Intent(mContext, SelectActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                                bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                                intent.putExtra("type", 7);
                                intent.putExtra("level", level);
                                intent.putExtras(bundle);
                                SelectActivity.this.startActivity(intent);
                                SelectActivity.this.finish();
                            } else if (user_info.school.school2 == -1) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                                bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                                Intent intent = new Intent(mContext, NoSelectEditActivity.class);
                                intent.putExtras(bundle);
                                intent.putExtra("type", type);
                                SelectActivity.this.startActivity(intent);
                                SelectActivity.this.finish();
                            } else {
                                // A real school ends the chain: the name is stored and the student
                                // edit screen is opened with only the user, then this screen
                                // closes.
                                Bundle bundle = new Bundle();
                                user_info.school.name = schoolData.get(position).name;
                                bundle.putSerializable("dorvebex_user", user_info);
                                Intent intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
                                intent.putExtras(bundle);
                                SelectActivity.this.startActivity(intent);
                                SelectActivity.this.finish();
                            }
                        } catch (Exception ex) {
                            Log.e("SelectActivity\u9009\u62e9\u5730\u533a", ex.getMessage());
                        }
                    }
                });
                break;
            case 4://请选择职称
                title = "\u9009\u62e9\u804c\u79f0";
                mCarclassListAdapter = new CarclassListAdapter(mContext, carclassData);
                lv_data_list.setAdapter(mCarclassListAdapter);
                mCompanyTask = new GetCompanyTask(mCompanyId);
                mCompanyTask.execute();
                lv_data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Title codes double as the id. Level 1 stores title1 and replaces
                            // this screen with level 2; level 2 stores title2 and the name, then
                            // opens the doctor edit screen.
                            user_info.car_class.id = carclassData.get(position).code.longValue();
                            switch (level) {
                                case 1:
                                    user_info.car_class.title1 = carclassData.get(position).name;
                                    break;
                                case 2:
                                    user_info.car_class.title2 = carclassData.get(position).name;
                                    break;
                            }
                            if (level < 2) {
                                level++;
                                Intent intent = new Intent(mContext, SelectActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                                bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                                intent.putExtra("type", 4);
                                intent.putExtra("level", level);
                                intent.putExtras(bundle);
                                SelectActivity.this.startActivity(intent);
                                SelectActivity.this.finish();
                            } else {
                                Bundle bundle = new Bundle();
                                user_info.car_class.name = carclassData.get(position).name;
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                                bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                                Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                                intent.putExtras(bundle);
                                SelectActivity.this.startActivity(intent);
                                SelectActivity.this.finish();
                            }
                        } catch (Exception ex) {
                            Log.e("SelectActivity\u9009\u62e9\u804c\u79f0", ex.getMessage());
                        }
                    }
                });
                break;
        }
    }

    /**
     * Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so a response
     * arriving after the screen closes does not touch its views or call finish again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompanyTask != null) {
            mCompanyTask.cancel(true);
            mCompanyTask = null;
        }
    }

    /**
     * 根据上级id获取下级列表数据
     */
    class GetCompanyTask extends AsyncTask<Object, Integer, String> {

        /**
         * Set on the UI thread in onPreExecute and read by both later steps to skip the request
         * and show the retry layout.
         */
        private boolean hasNetwork = false;
        /**
         * Error from the request, kept for onPostExecute to show on the UI thread.
         */
        private Exception mException;
        /**
         * Parent code whose children are requested; null at the top of a chain and sent to the API
         * unchanged.
         */
        private String mParentCode;

        /**
         * An AsyncTask runs only once, so each retry or deeper fetch builds a new task.
         */
        GetCompanyTask(String parentCode) {
            this.mParentCode = parentCode;
        }

        @Override
        protected void onPreExecute() {
            // A network state of 0 means no connection. The task still runs, but doInBackground
            // skips the request and onPostExecute shows the no network layout.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (!hasNetwork) {
                return;
            }
            mProgress.setVisibility(View.VISIBLE);
            layout_no_net.setVisibility(View.GONE);
        }

        /**
         * Chooses the request from the outer type; types 3 and 8 use the same profession request.
         * An unknown type or no network leaves the result null.
         */
        protected String doInBackground(Object... params) {
            String strResult = null;
            try {
                if (hasNetwork) {
                    switch (type) {
                        case 2:
                            strResult = DorvebexUserApi.getHospitalList(mParentCode, mLevel);
                            break;
                        case 3:
                            strResult = DorvebexUserApi.getProfessionList(mParentCode);
                            break;
                        case 4:
                            strResult = DorvebexUserApi.getCarclassList(mParentCode);
                            break;
                        case 7:
                            strResult = DorvebexUserApi.getSchoolList(mParentCode);
                            break;
                        case 8:
                            strResult = DorvebexUserApi.getProfessionList(mParentCode);
                            break;
                    }
                }
            } catch (Exception ex) {
                mException = ex;
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            // Outcomes are checked in order: no network shows the retry layout, a request error
            // shows its message in a snackbar, and an empty response leaves the list as it was.
            // Only after these is the response parsed by type.
            mProgress.setVisibility(View.GONE);
            //是否有网络连接
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            } else if (mException != null) {
                SnackbarUtil.showSingletonShort(SelectActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            } else if (TextUtils.isEmpty(strResult)) {
                return;
            }
            switch (type) {
                case 2:
                    try {
                        // 第4级数据为名称列表
                        if (level == 4) {
                            // Level 4 responses list plain names under data_list, and each becomes
                            // a Company with only its name set; this is why the level 4 tap stores
                            // a name rather than a code. A non-empty err_msg is thrown into the
                            // catch below, leaving companyData as it was. An empty list returns
                            // without updating the adapter.
                            JSONObject json = new JSONObject(strResult);
                            String err_msg = json.optString("err_msg");
                            if (!TextUtils.isEmpty(err_msg)) {
                                throw new Exception(err_msg);
                            }
                            JSONArray arr = json.optJSONArray("data_list");
                            if (arr == null || arr.length() == 0) {
                                return;
                            }
                            ArrayList<Company> data = new ArrayList<Company>();
                            int num = arr.length();
                            for (int i = 0; i < num; i++) {
                                String name = arr.optString(i);
                                Company comp = new Company();
                                comp.name = name;
                                data.add(comp);
                            }
                            companyData = data;
                        } else {
                            companyData = CertifyUtil.getCompanyListFromJson(strResult);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // 最后一级列表末尾添加“其他（手动填写）”
                    if (level == 5) {
                        // The last work unit level gets a manual entry row with id and code -1,
                        // appended even when parsing failed. Example: three units returned give
                        // four rows, and a tap on the fourth opens the manual entry screen.
                        if (companyData == null) {
                            companyData = new ArrayList<Company>();
                        }
                        Company comp = new Company();
                        comp.id = -1L;
                        comp.code = -1L;
                        comp.name = "\u5176\u4ed6\uff08\u624b\u52a8\u586b\u5199\uff09";
                        companyData.add(comp);
                    }
                    mCompanyListAdapter.setDataList(companyData);
                    mCompanyListAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    try {
                        // A parse failure is printed, and the adapter gets whatever carclassData
                        // held before.
                        carclassData = CertifyUtil.getCarclassListFromJson(strResult);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mCarclassListAdapter.setDataList(carclassData);
                    mCarclassListAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    try {
                        schoolData = CertifyUtil.getSchoolListFromJson(strResult);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The last school region level gets the same -1 manual entry row, which the
                    // level 2 tap handler matches.
                    if (level > 1) {
                        if (schoolData == null) {
                            schoolData = new ArrayList<School>();
                        }
                        School item = new School();
                        item.id = -1L;
                        item.code = -1L;
                        item.name = "\u5176\u4ed6\uff08\u624b\u52a8\u586b\u5199\uff09";
                        schoolData.add(item);
                    }
                    mSchoolListAdapter.setDataList(schoolData);
                    mSchoolListAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    try {
                        // A profession response yields both the list and the "research" strings
                        // under data. A parse failure in either is printed, and professionData
                        // keeps whatever was assigned before the failure.
                        professionData = CertifyUtil.getProfessionListFromJson(strResult);
                        areasData = new ArrayList<String>();
                        JSONObject json = new JSONObject(strResult);
                        JSONArray array = json.optJSONObject("data").optJSONArray("research");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                String code = array.getString(i);
                                areasData.add(code);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A non-null list is shown for another tap. A null list means there is no
                    // deeper level, so this screen ends its part: on level 3 only, the third code
                    // is cleared. The user and areasData then go back as an OK result, which a
                    // deeper profession screen's case 3 forwards further. Example: a level 3
                    // screen whose parent code has no children clears profession3 and closes at
                    // once.
                    if (professionData != null) {
                        mProfessionListAdapter.setDataList(professionData);
                        mProfessionListAdapter.notifyDataSetChanged();
                    } else {
                        if (level == 3) {
                            user_info.profession.profession3 = null;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("dorvebex_user", user_info);
                        bundle.putString("certify_from_spread", certify_from_spread);//标记认证认证用户
                        bundle.putString("job_type", job_type);//标记是医生认证还是学生认证
                        bundle.putStringArrayList("areasData", areasData);
                        Intent intent = new Intent(mContext, SelectActivity.class);
                        intent.putExtras(bundle);
                        SelectActivity.this.setResult(RESULT_OK, intent);
                        SelectActivity.this.finish();
                    }
                    break;
                case 8:
                    try {
                        professionData = CertifyUtil.getProfessionListFromJson(strResult);
                        areasData = new ArrayList<String>();
                        JSONObject json = new JSONObject(strResult);
                        JSONArray array = json.optJSONObject("data").optJSONArray("research");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                String code = array.getString(i);
                                areasData.add(code);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Student variant of the same hand-back; its result carries only the user and
                    // areasData.
                    if (professionData != null) {
                        mProfessionListAdapter.setDataList(professionData);
                        mProfessionListAdapter.notifyDataSetChanged();
                    } else {
                        if (level == 3) {
                            user_info.profession.profession3 = null;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("dorvebex_user", user_info);
                        bundle.putStringArrayList("areasData", areasData);
                        Intent intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
                        intent.putExtras(bundle);
                        SelectActivity.this.setResult(RESULT_OK, intent);
                        SelectActivity.this.finish();
                    }
                    break;
            }
        }
    }
}

/*
 * Shows two tabs, people the user follows and people following the user, each as a MyFocusFragment
 * in a ViewPager linked to a HorizontalScrollTabView. onCreate sets the layout, wires the back
 * button, then builds the tab titles, the tab-tap statistics, the two fragments and the pager
 * adapter, which serves fragments from the shared list.
 */
package cn.dorvebex.search.account.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.fragment.MyFocusFragment;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.widget.HorizontalScrollTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注页面
 */
public class FocusActivity extends BaseActivity {

    private HorizontalScrollTabView scroll_view;
    private ViewPager view_pager_content;
    /**
     * Title order must match the order of fragments, since both are indexed by the same tab
     * position.
     */
    private ArrayList<String> title_list;
    private MyFragmentPageAdapter mAdapter;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus);
        this.setWin4TransparentStatusBar();
        initView();
        initFragment();
    }

    private void initView() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFragment() {
        title_list = new ArrayList<>();
        title_list.add("我关注的");
        title_list.add("关注我的");

        view_pager_content = findViewById(R.id.view_pager);
        scroll_view = findViewById(R.id.scroll_view);
        scroll_view.setViewPager(view_pager_content);
        scroll_view.setAnim(true);
        scroll_view.setAllTitle(title_list);
        // Each tap on a tab index 0 or 1 sends its own statistics event; other indexes send
        // nothing.
        scroll_view.setOnItemClick(position -> {
            if (position == 0) {
                StatServiceUtil.statService(AppApplication.app, "account_follow_myfocus_click", "我的-关注-我关注的点击");
            } else if (position == 1) {
                StatServiceUtil.statService(AppApplication.app, "account_follow_myfan_click", "我的-关注-关注我的点击");
            }
        });

        // The constructor argument selects which list the fragment shows: 1 here, 2 for the second
        // tab.
        MyFocusFragment attentionList = new MyFocusFragment(1);//我关注的列表
        fragments.add(attentionList);
        // 关注我的列表
        MyFocusFragment attentionerList =new MyFocusFragment(2);
        fragments.add(attentionerList);

        // adapter
        mAdapter = new MyFragmentPageAdapter(getSupportFragmentManager());
        // set adapter
        view_pager_content.setAdapter(mAdapter);
    }


    /**
     * Returns the prebuilt fragments from the list instead of creating them on demand.
     */
    public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The fixed count of 2 matches the two fragments added in initFragment.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create its pages whenever
            // notifyDataSetChanged is called.
            return PagerAdapter.POSITION_NONE;
        }
    }
}

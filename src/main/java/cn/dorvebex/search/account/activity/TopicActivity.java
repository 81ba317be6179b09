/*
 * Two-tab screen that pairs a HorizontalScrollTabView with a ViewPager. initFragment builds the
 * tab titles and fragments as parallel lists, binds the tab view to the pager and then sets an
 * adapter that serves fragments from the activity's list by position.
 */
package cn.dorvebex.search.account.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.dorvebex.search.R;
import cn.dorvebex.search.account.fragment.FocusAnswerFragment;
import cn.dorvebex.search.account.fragment.TopicFragment;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.widget.HorizontalScrollTabView;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseActivity {

    private ViewPager view_pager_content;//ViewPager
    private HorizontalScrollTabView scroll_view;
    private MyFragmentPageAdapter mAdapter;
    private ArrayList<String> title_list;
    /**
     * Position i matches title_list position i: 0 is TopicFragment(0) under "关注" and 1 is
     * FocusAnswerFragment under "收藏".
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        setWin4TransparentStatusBar();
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
        title_list.add("关注");
        title_list.add("收藏");
        view_pager_content = (ViewPager) findViewById(R.id.view_pager);
        scroll_view = (HorizontalScrollTabView) findViewById(R.id.scroll_view);
        scroll_view.setViewPager(view_pager_content);
        scroll_view.setAnim(true);

        scroll_view.setAllTitle(title_list);
        // The fragments are created once here and only handed out by getItem; getItem never
        // creates new ones.
        fragments.add(new TopicFragment(0));
        fragments.add(new FocusAnswerFragment());

        mAdapter = new MyFragmentPageAdapter(getSupportFragmentManager());
        view_pager_content.setAdapter(mAdapter);
    }

    public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two titles and fragments added in initFragment, so adding a
            // tab means changing this count as well.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed, so all pages
            // are rebuilt when notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }
}

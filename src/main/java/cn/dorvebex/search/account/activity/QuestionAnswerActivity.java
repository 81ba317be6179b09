/*
 * Hosts two tabs, questions and answers, in a ViewPager linked to a horizontal tab strip. The tab
 * titles and the two fragments are built once in initFragment, in matching order, and the pager
 * adapter serves fragments from that list by position.
 */
package cn.dorvebex.search.account.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.found.fragment.AnswerFragment;
import cn.dorvebex.search.found.fragment.QuestionFragment;
import cn.dorvebex.search.widget.HorizontalScrollTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答页面
 */
public class QuestionAnswerActivity extends BaseActivity {

    private HorizontalScrollTabView scroll_view;
    private ViewPager view_pager_content;
    private ArrayList<String> title_list;
    private MyFragmentPageAdapter mAdapter;
    /**
     * Index in this list is the pager position, so it must line up with title_list.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_answer);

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
        title_list.add("问");
        title_list.add("答");
        view_pager_content = (ViewPager) findViewById(R.id.view_pager);
        scroll_view = (HorizontalScrollTabView) findViewById(R.id.scroll_view);
        scroll_view.setViewPager(view_pager_content);
        scroll_view.setAnim(true);
        scroll_view.setAllTitle(title_list);

        // Both fragments get 0 as their constructor argument; their order here makes tab 0
        // questions and tab 1 answers.
        fragments.add(new QuestionFragment(0));
        fragments.add(new AnswerFragment(0));

        mAdapter = new MyFragmentPageAdapter(getSupportFragmentManager());
        view_pager_content.setAdapter(mAdapter);
    }

    public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances, so the pager gets the same two fragment objects each
            // time instead of new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the fragments added in initFragment; adding a tab means changing
            // this count too.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page is stale on notifyDataSetChanged, so
            // all pages are rebuilt rather than reused.
            return POSITION_NONE;
        }

    }

}

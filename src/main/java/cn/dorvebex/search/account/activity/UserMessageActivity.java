/*
 * Sets the message layout and a header with a back button and title; the list itself comes from
 * the layout.
 */
package cn.dorvebex.search.account.activity;

import android.os.Bundle;

import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseActivity;

/**
 * 我的消息：承载消息列表（UserMessageListFragment，在布局中声明）
 */
public class UserMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        setHeaderBack();
        setHeaderTitle("我的消息");
    }
}

/*
 * Reports on a background thread that a logged-in user opened the app, by sending the stored
 * user_token to NetApi.userAccessApp. Nothing is posted back.
 */
package cn.dorvebex.search.account.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dorvebex.search.api.NetApi;
import cn.dorvebex.search.common.util.SharedManager;

/**
 * 已登录用户访问app时向用户中心通报状态值
 */

public class UserAcess4AppTask extends AsyncTask<Object, Integer, Void> {

    @Override
    protected Void doInBackground(Object... arg0) {
        try {
            String userToken = SharedManager.userConfig.getString("user_token", "");
            // An empty token, meaning no one is logged in, skips the call. Any failure is only
            // printed.
            if (!TextUtils.isEmpty(userToken)) {
                NetApi.userAccessApp(userToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

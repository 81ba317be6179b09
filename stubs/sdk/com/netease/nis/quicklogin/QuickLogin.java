// Stand-in for NetEase's QuickLogin (carrier one-pass login): there is no carrier here, so no number
// is ever found; pre-fetch and one-pass report failure at once and the app falls back to its login screen.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    private static final String NO_CARRIER = "no carrier number on this device";
    private static QuickLogin instance;

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null) instance = new QuickLogin();
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        listener.onGetMobileNumberError(null, NO_CARRIER);
    }

    public void onePass(QuickLoginTokenListener listener) {
        listener.onGetTokenError(null, NO_CARRIER);
    }

    /** No authorisation page is ever opened, so there is none to close. */
    public void quitActivity() {
    }
}

// Stand-in for Huawei's HmsMessaging: there is no push service here; switching push on or off completes at once.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public void setAutoInitEnabled(boolean enabled) {
    }

    public Task<Void> turnOnPush() {
        return new Task<>();
    }

    public Task<Void> turnOffPush() {
        return new Task<>();
    }
}

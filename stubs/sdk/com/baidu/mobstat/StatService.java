// Stand-in for Baidu Mobile Statistics (mtj-sdk): the served 4.0.7.6 jar is Java 7 bytecode without stack map
// frames, which a JVM refuses to load (VerifyError in every screen's onResume). No statistics service here:
// the calls are accepted and nothing is sent.
package com.baidu.mobstat;

import android.content.Context;

import java.util.Map;

public class StatService {
    public static void setAuthorizedState(Context context, boolean authorized) {
    }

    public static void start(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String id, String label, int acc, Map<String, String> attributes) {
    }
}

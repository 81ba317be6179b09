// Replacement for chenenyu Router: build(route) finds the activity whose @Route names the route among
// the activities the app's manifest declares (read once, then kept), and makes the Intent to it.
package com.chenenyu.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.chenenyu.router.annotation.Route;

import java.io.Serializable;
import java.util.HashMap;

public class Router {
    private static HashMap<String, Class<?>> routes;

    private final String route;
    private final Bundle extras = new Bundle();

    private Router(String route) {
        this.route = route;
    }

    public static Router build(String route) {
        return new Router(route);
    }

    public Router with(Bundle bundle) {
        if (bundle != null) extras.putAll(bundle);
        return this;
    }

    public Router with(String key, Object value) {
        if (value instanceof Bundle) extras.putBundle(key, (Bundle) value);
        else extras.putSerializable(key, (Serializable) value);
        return this;
    }

    /** The Intent to the route's activity, or null when no activity names the route. */
    public Intent getIntent(Context context) {
        Class<?> target = table(context).get(route);
        if (target == null) return null;
        return new Intent(context, target).putExtras(extras);
    }

    public void go(Context context) {
        Intent intent = getIntent(context);
        if (intent == null) return;
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static synchronized HashMap<String, Class<?>> table(Context context) {
        if (routes != null) return routes;
        HashMap<String, Class<?>> table = new HashMap<>();
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                try {
                    Class<?> activity = Class.forName(info.name, false, Router.class.getClassLoader());
                    Route r = activity.getAnnotation(Route.class);
                    if (r != null) for (String name : r.value()) table.put(name, activity);
                } catch (ClassNotFoundException | LinkageError e) {
                    // A declared activity that is not built is no route.
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        routes = table;
        return routes;
    }
}

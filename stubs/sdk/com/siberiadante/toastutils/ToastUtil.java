// Replacement for ToastUtil (com.siberiadante.toastutils): shows the text as a short Android Toast
// in the running application.
package com.siberiadante.toastutils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showTextShort(String text) {
        Toast.makeText(application(), text, Toast.LENGTH_SHORT).show();
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}

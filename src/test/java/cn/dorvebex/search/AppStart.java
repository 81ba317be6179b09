package cn.dorvebex.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import cn.dorvebex.search.account.activity.AccountHomeActivity;
import cn.dorvebex.search.activity.LoadingActivity;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.found.activity.FoundActivity;
import cn.dorvebex.search.home.activity.HomeActivity;

/**
 * The start command (README): hosts the app the way a phone would, from the launcher intent, and goes the way a
 * user goes — consent, the guide, each main tab — printing each screen (activity and visible texts) and saving a
 * PNG of it under target/screens. Run with {@code mvn -q test -Dtest=AppStart}; not part of the test suite.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    /**
     * Numbers the PNGs in visit order across the whole run.
     */
    private static int shot;

    @Test
    public void start() throws Exception {
        Intent launcher = launcherIntent();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // The first screen is the consent one. Agreeing returns to loading, whose open button
        // leads on to the main screen.
        Activity policy = Screens.next(loading);
        show(policy);
        policy.findViewById(R.id.agree).performClick();
        Screens.back(policy, loading);
        show(loading);
        loading.findViewById(R.id.btn_open).performClick();
        Activity main = Screens.next(loading);
        show(main);
        // Robolectric doesn't embed a TabActivity's tab screens (LocalActivityManager), so the host shows each tab's
        // screen itself, as the tab bar chooses it.
        int[] tabs = {R.id.main_tab_radio_home, R.id.main_tab_radio_found, R.id.main_tab_radio_user};
        Class<?>[] screens = {HomeActivity.class, FoundActivity.class, AccountHomeActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            System.out.println("== tab " + ((MainTabActivity) main).getTabHost().getCurrentTabTag());
            // Each tab screen is built on its own, in the order tabs lists them.
            show(Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get());
        }
    }

    private static Intent launcherIntent() {
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.dorvebex.search");
    }

    private static void show(Activity activity) throws Exception {
        // The condition is never true, so the full 1500 ms is given for posted work to run before
        // the capture.
        Screens.settle(() -> false, 1500);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Screens.texts(activity));
        // Fixed exact size, so every PNG is 1080x1920 whatever the configured display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // %02d keeps files sorting in visit order, e.g. 01-LoadingActivity.png, up to 99 shots.
        File out = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("   saved " + out);
        // In PAUSED mode queued main-looper work runs only when idled, so this drains what drawing
        // posted before the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

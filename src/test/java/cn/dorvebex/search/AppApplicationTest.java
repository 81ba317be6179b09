package cn.dorvebex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dorvebex.search.common.util.SharedManager;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {
    @Test
    public void startsWithSharedPreferencesReady() {
        assertSame(RuntimeEnvironment.getApplication(), AppApplication.app);
        assertNotNull(SharedManager.appConfig);
        SharedManager.appConfig.edit().putString("privacy_version", "3").commit();
        assertEquals("3", SharedManager.appConfig.getString("privacy_version", ""));
    }
}

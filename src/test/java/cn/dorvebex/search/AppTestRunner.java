package cn.dorvebex.search;

import android.os.AsyncTask;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The project's test runner: write {@code @RunWith(AppTestRunner.class)} on a test class and the app's requests,
 * with their URLs unchanged, reach the stand-in server (stubs/server), which it starts once per test JVM.
 * The sandbox takes httpclient's org.apache.http classes (not android-all's old copies) and the server's classes
 * from the test classpath, so the server and its state are shared by all tests of the run.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            // JUnit builds this runner once per test class, so this runs for each class. A start
            // failure becomes an InitializationError, so the whole class fails at setup instead of
            // each test timing out with no server.
            StubServer.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes in these packages come from the test classpath's loader, not the sandbox's.
        // Every sandbox then sees the one StubServer and the statics that the constructor started.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubserver.")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /** Each test starts with AsyncTask's serial queue empty, as each start of the app does: no task of an earlier test holds it. */
    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            // A fresh SerialExecutor replaces the static queue. A task an earlier test left
            // running would otherwise hold back this test's tasks. The class is loaded through
            // AsyncTask's own loader so it matches the sandbox's field type.
            ReflectionHelpers.setStaticField(AsyncTask.class, "sDefaultExecutor",
                    ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(AsyncTask.class.getClassLoader(), "android.os.AsyncTask$SerialExecutor")));
            super.beforeTest(method);
        }
    }
}

package cn.dorvebex.search;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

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
            StubServer.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubserver.")
                .build();
    }
}

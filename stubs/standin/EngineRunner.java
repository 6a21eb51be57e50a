/*
 * The host's part: the Robolectric runner for the start and every test. org.apache.http.* loads
 * from httpclient 4.5.14 instead of android-all's stale copies, so that https:// works through
 * DefaultHttpClient too.
 */
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class EngineRunner extends RobolectricTestRunner {
    public EngineRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}

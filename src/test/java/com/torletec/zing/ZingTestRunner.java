package com.torletec.zing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that keeps org.apache.http out of the sandbox, so httpclient 4.5 is used
 * instead of the old copies inside android-all, and shares one backend stand-in across sandboxes.
 */
public class ZingTestRunner extends RobolectricTestRunner {

	public ZingTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// These packages are loaded outside the sandbox, so the static backend started once is the
		// same one every later test's sandbox sees.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("backend")
				.build();
	}
}

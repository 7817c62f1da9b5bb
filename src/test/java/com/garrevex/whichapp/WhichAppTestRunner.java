package com.garrevex.whichapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries stripped copies of org.apache.http; the app ships httpclient 4.3 as
 * Android's legacy library did, so those classes come from the class path as they are. The
 * backend stand-in lives outside the sandboxes, once per JVM.
 */
public class WhichAppTestRunner extends RobolectricTestRunner {

	public WhichAppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("stubs.backend.").build();
	}
}

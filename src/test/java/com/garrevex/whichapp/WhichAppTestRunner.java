package com.garrevex.whichapp;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries stripped copies of org.apache.http; the app ships httpclient 4.3 as
 * Android's legacy library did, so those classes come from the class path as they are. The
 * backend stand-in lives outside the sandboxes, once per JVM. Each test's service stops before
 * Robolectric clears the app for the next test.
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

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			Method stop = bootstrappedMethod.getDeclaringClass().getClassLoader()
					.loadClass("com.garrevex.whichapp.AndroidHost").getDeclaredMethod("stop");
			stop.setAccessible(true);
			stop.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			super.afterTest(method, bootstrappedMethod);
		}
	}
}

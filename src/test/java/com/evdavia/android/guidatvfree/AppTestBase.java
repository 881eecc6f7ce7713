/*
 * Shared teardown for the screen tests; JUnit runs this superclass @After method after any @After
 * methods of the test class itself.
 */
package com.evdavia.android.guidatvfree;

import org.junit.After;

/**
 * What every test of the app's screens does at its end: it closes what it started, after the
 * app's background work (see Screen.close), so none of it reaches the next test.
 */
public abstract class AppTestBase {

	@After
	public void closeScreens() throws Exception {
		Screen.close();
	}
}

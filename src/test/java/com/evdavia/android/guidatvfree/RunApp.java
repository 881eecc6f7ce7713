/*
 * Prints the loaded home screen's visible texts, one per line, and asserts nothing.
 */
package com.evdavia.android.guidatvfree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, against the backend replacement, and prints
 * what the screen shows. Run with: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		System.out.println(Screen.texts(Screen.startApp()));
	}
}

/*
 * Test helper that starts the local backend once and lets tests pump the paused main looper until
 * a condition holds.
 */
package com.evdavia.android.guidatvfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdavia.android.guidatvfree.utils.MCrypt;

import java.security.SecureRandom;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend replacement (stubs/backend) on 127.0.0.1 once per class loader and points the
 * app's settings at it: the config URL and a key and IV made for this run.
 */
public class Backend {
	static BackendServer server;

	public static BackendServer start() throws java.io.IOException {
		// The static field makes this block run once per class loader. The key and IV are set
		// before the server starts, and the URLs after it, because they need its port.
		if (server == null) {
			System.setProperty(MCrypt.KEY_SETTING, randomText());
			System.setProperty(MCrypt.IV_SETTING, randomText());
			// Port 0 lets the system pick a free port, which is then reported through getPort.
			server = BackendServer.start(0);
			System.setProperty("guidatv.config.url", server.getConfigUrl());
			System.setProperty("guidatv.feedback.url", "http://127.0.0.1:" + server.getPort() + "/apps/tvapp/api/feedback.php");
		}
		return server;
	}

	/** Runs the paused main looper while the background requests finish. */
	public static void idleUntil(BooleanSupplier done) {
		// Runs at most 400 rounds of about 25 ms each, roughly ten seconds. A timeout is not an
		// error here; the caller's assertions fail afterwards instead.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
		// One last idle runs the callbacks posted by work that finished during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String randomText() {
		SecureRandom random = new SecureRandom();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 16; i++)
			text.append((char) ('a' + random.nextInt(26)));
		return text.toString();
	}
}

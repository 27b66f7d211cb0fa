package com.prileria.tzzj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prileria.tzzj.activity.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in servers once and points the app's HTTP traffic at them. */
public final class TestSupport {
	public static final StandInServer SERVER = StandInServer.start(0);

	private TestSupport() {
	}

	/** Routes every request to the stand-in; with down = true to a closed port instead. */
	public static void useServer(boolean down) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(down ? 1 : SERVER.getPort()));
	}

	/** Taps a bottom tab of MainActivity; returns the one page that frame_content then shows, or null. */
	public static View tab(MainActivity a, int tab) {
		a.findViewById(tab).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.frame_content);
		View shown = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertTrue("one page shown", shown == null);
				shown = frame.getChildAt(i);
			}
		}
		return shown;
	}

	/**
	 * Counts the requests for target (path?query) that reach the stand-in while the main looper
	 * runs the given number of 100 ms steps, each after 20 ms of real time.
	 */
	public static int hits(String target, int steps) {
		int before = SERVER.hits.getOrDefault(target, 0);
		for (int i = 0; i < steps; i++) {
			step(100);
		}
		return SERVER.hits.getOrDefault(target, 0) - before;
	}

	/** Runs the main looper (where Volley delivers) until the condition holds, at most 15 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// the simulated clock moves with real time, so delayed messages come due too
			step(20);
			if (condition.getAsBoolean()) {
				return;
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Sleeps 20 ms of real time (replies arrive meanwhile), then runs the main looper through idle ms. */
	private static void step(long idle) {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idle));
	}
}

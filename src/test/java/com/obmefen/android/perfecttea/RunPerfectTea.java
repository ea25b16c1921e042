/*
 * Launches the app through AppStart and prints the opened screen's title, the countdown and
 * selected tea texts, and one line per tea row with its name, temperature, time and amount.
 */
package com.obmefen.android.perfecttea;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what it shows: run it alone with
 * mvn -q test -Dtest=RunPerfectTea (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class RunPerfectTea {

	@Test
	public void start() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		System.out.println("Open screen: " + timer.getClass().getSimpleName() + " (" + timer.getTitle() + ")");
		System.out.println("Countdown: " + AppStart.text(timer, R.id.countdown) + ", " + AppStart.text(timer, R.id.selectedtea));
		System.out.println("Teas listed:");
		// The time text already ends with a space, so the separator after it has none.
		for (View row : AppStart.rows(timer.getListView())) {
			System.out.println("  " + AppStart.text(row, R.id.tea) + " | " + AppStart.text(row, R.id.temperature) + " | "
					+ AppStart.text(row, R.id.time) + "| " + AppStart.text(row, R.id.amount));
		}
	}
}

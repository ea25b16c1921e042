/*
 * Test helper that drives the app the way the system would. launch reads the manifest's launcher
 * intent, builds that activity, advances the main looper past the splash delay and then builds
 * whatever screen the splash started. The other helpers share the Robolectric application context
 * and open the app's SQLite file directly for each query or statement, closing it afterwards, so
 * tests can seed and inspect data between screen actions. The list helpers render every adapter
 * row fresh, so they show the adapter's current data.
 */
package com.obmefen.android.perfecttea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does and follows the screens it opens. */
final class AppStart {

	private AppStart() {
	}

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The manifest's launcher entry, then the 2 s splash, then the screen it opens. */
	static ActivityController<TeaTimer> launch() throws ClassNotFoundException {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// The launcher class is resolved by name, so the test follows whatever the manifest
		// declares as the entry screen.
		Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(first, launcher).setup().get();
		// Advancing the main looper by 2000 ms fires the splash's delayed start; without it follow
		// would find no started intent.
		idle(2000);
		return follow(splash, TeaTimer.class);
	}

	/** Opens the screen that {@code from} started last, as the system would. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
		// Takes the most recent intent that from started, and the assert fails if it targets a
		// different class than expected.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the app's own threads run, handling what they post, until the condition holds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 1000 times with 10 ms sleeps, about 10 s in all, and idles the main looper
		// each round so work posted by background threads runs; the final assert fails the test if
		// the condition never held.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static int seconds(String minutesSeconds) {
		// Expects two-digit minutes, one separator and then seconds, so "04:00" gives 4*60+0 =
		// 240.
		return Integer.parseInt(minutesSeconds.substring(0, 2)) * 60 + Integer.parseInt(minutesSeconds.substring(3));
	}

	/** Sets a time picker's two fields and presses its OK button. */
	static void pickTime(TimePickerDialog picker, int minutes, int seconds) {
		picker.updateTime(minutes, seconds);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void setPreference(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context()).edit();
		// Only Boolean and String values are handled; any other type fails the String cast.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes synchronously, so the screen opened next already reads the new value.
		editor.commit();
	}

	/** The app's database, opened directly. */
	static SQLiteDatabase database() {
		// Opened read-write on every call; callers must close it, as query and exec do.
		return SQLiteDatabase.openDatabase(context().getDatabasePath("perfecttea.project").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	static String query(String sql) {
		SQLiteDatabase db = database();
		Cursor c = db.rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Columns are joined by commas and each row ends with ";", so two one-column rows
				// give "a;b;" and an empty result gives "". A null column appears as "null".
				out.append(i == 0 ? "" : ",").append(c.getString(i));
			}
			out.append(";");
		}
		c.close();
		db.close();
		return out.toString();
	}

	static void exec(String sql) {
		SQLiteDatabase db = database();
		db.execSQL(sql);
		db.close();
	}

	static void addCustomTea(int id, String name) {
		// The name goes into the SQL literal as given, so callers double any single quote
		// themselves; the other columns are fixed sample values.
		exec("INSERT INTO custom_teas VALUES(" + id + ",'" + name + "',20,80,60,2,'Custom','Evening','Natural','Home','Mild','','en_US')");
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The rows a list shows, built by its adapter. */
	static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a new row for each position.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			names.add(text(row, R.id.tea));
		}
		return names;
	}
}

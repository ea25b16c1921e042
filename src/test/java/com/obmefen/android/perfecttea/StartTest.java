/*
 * Robolectric tests of what happens when the app starts: the PerfectTea splash hands over to
 * TeaTimer after two seconds, the timer lists the bundled teas in the device's language, and
 * start-up checks the database's version table and any missing tables. Most tests first set up a
 * state: they launch once, then change the database or the preferences through the AppStart
 * helpers. They then build PerfectTea or launch again, so the start-up code runs against that
 * state. Preferences set in one step still hold in the next.
 */
package com.obmefen.android.perfecttea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenTimerWithTheBundledTeas() throws Exception {
		TeaTimer timer = AppStart.launch().get();

		ListView list = timer.getListView();
		List<String> names = AppStart.names(list);
		// Nineteen bundled rows in a fixed order, with Yunnan first and Mate last at index 18.
		assertEquals(19, names.size());
		assertEquals("Yunnan Black Tea", names.get(0));
		assertEquals("Mate", names.get(18));
		View first = AppStart.rows(list).get(0);
		assertEquals("95 °C", AppStart.text(first, R.id.temperature));
		// The time text ends in a space, so the expected string keeps that space too.
		assertEquals("04:00 ", AppStart.text(first, R.id.time));
		assertEquals("6 g/cup", AppStart.text(first, R.id.amount));
		ImageView picture = (ImageView) first.findViewById(R.id.picture);
		// The picture is checked through the resource id that Robolectric records for the
		// drawable.
		assertEquals(R.drawable.teapot_gray, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// The countdown shows 02:00 while the first row's time is 04:00, so the starting value
		// does not come from row 0.
		assertEquals("02:00", AppStart.text(timer, R.id.countdown));
		// A first install marks the stored version as installed.
		assertEquals("1,1,1.0.5;", AppStart.query("SELECT _id, install, version FROM version"));
	}

	@Test
	public void splashOpensTheTimerOnlyAfterTwoSeconds() {
		PerfectTea splash = Robolectric.buildActivity(PerfectTea.class).setup().get();
		// 1900 ms of emulated time starts nothing; the next 100 ms reaches 2000 ms, and only then
		// is TeaTimer started and the splash finished.
		AppStart.idle(1900);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		AppStart.idle(100);
		assertTrue(splash.isFinishing());
		assertEquals(TeaTimer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void frenchLocaleListsTheFrenchTeas() throws Exception {
		// The fr-rFR qualifier gives the same 19 rows, named from the French resources.
		List<String> names = AppStart.names(AppStart.launch().get().getListView());
		assertEquals(19, names.size());
		assertEquals("Thé Noir Yunnan", names.get(0));
		assertEquals("Maté", names.get(18));
	}

	@Test
	public void olderVersionsGetTheDatabaseReplacedOthersOnlyTheirVersion() throws Exception {
		AppStart.launch();
		AppStart.addCustomTea(1, "Kept");
		// Version 1.0.9 keeps the custom tea: start only rewrites version to 1.0.5, and install
		// stays 1.
		AppStart.exec("UPDATE version SET version='1.0.9'");
		Robolectric.buildActivity(PerfectTea.class).setup();
		assertEquals("1,1.0.5;", AppStart.query("SELECT install, version FROM version"));
		assertEquals("Kept;", AppStart.query("SELECT name FROM custom_teas"));

		for (String older : new String[] { "1.0.1", "1.0.4" }) {
			// A new custom tea is added on each turn, because the previous turn's replacement left
			// custom_teas empty.
			AppStart.addCustomTea(2, "Lost");
			AppStart.exec("UPDATE version SET version='" + older + "'");
			Robolectric.buildActivity(PerfectTea.class).setup();
			assertEquals("1,1.0.5;", AppStart.query("SELECT install, version FROM version"));
			assertEquals("", AppStart.query("SELECT name FROM custom_teas"));
			// default_teas holds 38 rows, twice the 19 rows the list shows.
			assertEquals("38;", AppStart.query("SELECT count(*) FROM default_teas"));
		}
	}

	@Test
	public void startRepairsADatabaseThatLacksATable() throws Exception {
		AppStart.launch();
		// Both tables are dropped; on the next start custom_teas comes back empty,
		// backup_default_teas is refilled to 38 rows and default_teas keeps its 38.
		AppStart.exec("DROP TABLE custom_teas");
		AppStart.exec("DROP TABLE backup_default_teas");
		Robolectric.buildActivity(PerfectTea.class).setup();
		assertEquals("0;", AppStart.query("SELECT count(*) FROM custom_teas"));
		assertEquals("38;", AppStart.query("SELECT count(*) FROM backup_default_teas"));
		assertEquals("38;", AppStart.query("SELECT count(*) FROM default_teas"));
	}

	@Test
	public void timerListOrderFollowsSortAndHideSettings() throws Exception {
		// The first launch sets up the database that addCustomTea then writes to.
		AppStart.launch();
		AppStart.addCustomTea(1, "Zest");
		AppStart.addCustomTea(2, "Anise");

		List<String> names = AppStart.names(AppStart.launch().get().getListView());
		// With no sort setting, the 19 bundled teas come first and the custom ones follow at 19
		// and 20 in the order they were added: Zest, then Anise.
		assertEquals(Arrays.asList("Yunnan Black Tea", "Zest", "Anise"), Arrays.asList(names.get(0), names.get(19), names.get(20)));

		// SortName sorts each group by name: the bundled teas run from Assam to Yunnan at 18, then
		// Anise comes before Zest; the bundled teas still come first.
		AppStart.setPreference("SortName", true);
		names = AppStart.names(AppStart.launch().get().getListView());
		assertEquals(Arrays.asList("Assam Black Tea", "Yunnan Black Tea", "Anise", "Zest"),
				Arrays.asList(names.get(0), names.get(18), names.get(19), names.get(20)));

		// SortCollection, added to SortName, moves the custom teas ahead of the bundled ones.
		AppStart.setPreference("SortCollection", true);
		names = AppStart.names(AppStart.launch().get().getListView());
		assertEquals(Arrays.asList("Anise", "Zest", "Assam Black Tea"), names.subList(0, 3));

		// HideDefault leaves only the custom teas, and while some are left no warning dialog is
		// showing.
		AppStart.setPreference("HideDefault", true);
		assertEquals(Arrays.asList("Anise", "Zest"), AppStart.names(AppStart.launch().get().getListView()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// With HideDefault still on and no custom tea left, the list is empty and start shows the
		// hide-default warning.
		AppStart.exec("DELETE FROM custom_teas");
		assertEquals(0, AppStart.launch().get().getListView().getAdapter().getCount());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppStart.context().getString(R.string.pref_hidedefault_warning), shadowOf(warning).getMessage().toString());
	}
}

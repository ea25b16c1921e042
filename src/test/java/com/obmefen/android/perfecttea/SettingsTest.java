/*
 * Robolectric tests of the settings screen. They cover stored defaults and list summaries, their
 * effect on the timer, the reset, export, import and temperature-unit actions, and the ringtone
 * list. Actions that change teas ask a question first: yes presses its positive button. finish
 * then checks the wait dialog, lets the background task run until that dialog closes, and reads
 * the toast to tell success from failure. Data is seeded and inspected through AppStart's direct
 * database access, and the Ringtones provider, registered under the media store authority,
 * supplies the device tones.
 */
package com.obmefen.android.perfecttea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The settings screen, opened from the timer's menu as a user does. */
	private static Preferences openSettings() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		shadowOf(timer).clickMenuItem(R.id.item03);
		return AppStart.follow(timer, Preferences.class).get();
	}

	private static void click(Preferences settings, String key) {
		// performClick with the root screen runs the preference's click handling as a tap would,
		// including any dialog it opens.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	/** Answers the question with Yes, then waits for the task behind it. */
	private static void yes() throws InterruptedException {
		yes(R.string.pref_rei_ok);
	}

	private static void yes(int result) throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs the click's posted work, so the wait dialog exists before finish reads it.
		AppStart.idle(0);
		finish(result);
	}

	/** Waits for the running task: its wait dialog closes and its toast tells the result. */
	private static void finish() throws InterruptedException {
		finish(R.string.pref_rei_ok);
	}

	private static void finish(int result) throws InterruptedException {
		// The latest dialog must be the task's progress dialog. It closes only when the task is
		// done, so waiting on it puts the toast check after the work.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(AppStart.context().getString(R.string.pref_rei_wait), shadowOf(wait).getMessage().toString());
		AppStart.waitUntil(() -> !wait.isShowing());
		// The toast text tells success (pref_rei_ok) from failure (pref_rei_ko).
		assertEquals(AppStart.context().getString(result), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsScreenHoldsEveryKeyWithItsDefaultAndListSummaries() throws Exception {
		// Mounted external storage keeps export and import enabled, which is checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Preferences settings = openSettings();
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(settings);
		// Each entry is a key, its stored default value and the summary shown for it; the Timer
		// summary formats seconds as mm:ss, so 120 shows as 02:00.
		String[][] lists = { { "Timer", "120", "02:00" }, { "KeepRunning", "1", "Keep the timer running" },
				{ "Notification", "3", "Status bar and alert screen" }, { "Led", "Red", "Red" },
				{ "Sound", "android.resource://com.obmefen.android.perfecttea/2131034114", "Ding" },
				{ "IconsetDefault", "1", "Teapots" }, { "IconsetCustom", "2", "Tea leaves" } };
		for (String[] list : lists) {
			ListPreference pref = (ListPreference) settings.findPreference(list[0]);
			assertEquals(list[0], list[1], stored.getString(list[0], null));
			assertEquals(list[0], list[2], pref.getSummary().toString());
		}
		String[] on = { "UnitT", "UnitA", "KeepScreenOn", "Repeat" };
		String[] off = { "SortName", "SortCollection", "HideDefault", "Vibrator" };
		for (String key : on) {
			assertTrue(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
		}
		for (String key : off) {
			assertFalse(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
		}
		for (String key : new String[] { "ResetAllTeas", "ResetDefaultTeas", "ResetCustomTeas", "ExportCustomTeas", "ImportCustomTeas" }) {
			assertTrue(key, settings.findPreference(key).isEnabled());
		}

		((ListPreference) settings.findPreference("Timer")).setValue("300");
		// Changing a value updates the summary, so 300 s shows as 05:00.
		assertEquals("05:00", settings.findPreference("Timer").getSummary().toString());
		((ListPreference) settings.findPreference("Notification")).setValue("1");
		assertEquals("Status bar", settings.findPreference("Notification").getSummary().toString());
	}

	@Test
	public void settingsTakeEffectOnTheTimer() throws Exception {
		Preferences settings = openSettings();
		((ListPreference) settings.findPreference("Timer")).setValue("90");
		((ListPreference) settings.findPreference("IconsetDefault")).setValue("2");
		((CheckBoxPreference) settings.findPreference("UnitA")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("KeepScreenOn")).setChecked(false);

		TeaTimer timer = AppStart.launch().get();
		// 90 s shows as 01:30 on the countdown of a freshly launched timer.
		assertEquals("01:30", AppStart.text(timer, R.id.countdown));
		android.view.View yunnan = AppStart.rows(timer.getListView()).get(0);
		// Row 0 of the timer list reflects both UnitA off and icon set 2.
		assertEquals("6 teaspoons", AppStart.text(yunnan, R.id.amount));
		assertEquals(R.drawable.tea_gray, shadowOf(((ImageView) yunnan.findViewById(R.id.picture)).getDrawable()).getCreatedFromResId());
		timer.findViewById(R.id.start).performClick();
		// The keep-screen-on flag stays clear when the setting is off at start. Stop is pressed
		// each time so the next start begins from idle.
		assertEquals(0, timer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		timer.findViewById(R.id.stop).performClick();

		((CheckBoxPreference) settings.findPreference("KeepScreenOn")).setChecked(true);
		// The setting changed while the settings screen was still open, and the timer reads it on
		// this start.
		timer.findViewById(R.id.start).performClick();
		assertTrue((timer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		timer.findViewById(R.id.stop).performClick();
	}

	@Test
	public void resetsPutTheTeasBackAfterYes() throws Exception {
		Preferences settings = openSettings();
		AppStart.addCustomTea(1, "Rooibos");
		AppStart.exec("UPDATE default_teas SET name='Renamed' WHERE _id=1");

		click(settings, "ResetAllTeas");
		// No closes the question without starting a task, so the custom tea stays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle(0);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Rooibos;", AppStart.query("SELECT name FROM custom_teas"));

		click(settings, "ResetAllTeas");
		yes();
		assertEquals("", AppStart.query("SELECT name FROM custom_teas"));
		// Reset all clears the custom teas and restores the default rows and the version row.
		assertEquals("Yunnan Black Tea;", AppStart.query("SELECT name FROM default_teas WHERE _id=1"));
		assertEquals("1,1.0.5;", AppStart.query("SELECT install, version FROM version"));

		AppStart.addCustomTea(1, "Rooibos");
		// Rows above 100 are deleted, so the reset must recreate the full default list of 38.
		AppStart.exec("DELETE FROM default_teas WHERE _id > 100");
		AppStart.exec("UPDATE default_teas SET name='Renamed' WHERE _id=1");
		((CheckBoxPreference) settings.findPreference("UnitT")).setChecked(false);
		// With UnitT now unchecked, the reset writes default temperatures in that unit, 185 for
		// the first tea instead of 95.
		click(settings, "ResetDefaultTeas");
		yes();
		assertEquals("38;", AppStart.query("SELECT count(*) FROM default_teas"));
		assertEquals("Yunnan Black Tea,185;", AppStart.query("SELECT name, temperature FROM default_teas WHERE _id=1"));
		assertEquals("Rooibos;", AppStart.query("SELECT name FROM custom_teas"));

		// Reset custom teas empties only custom_teas, and the 38 defaults remain.
		click(settings, "ResetCustomTeas");
		yes();
		assertEquals("", AppStart.query("SELECT name FROM custom_teas"));
		assertEquals("38;", AppStart.query("SELECT count(*) FROM default_teas"));
	}

	@Test
	public void exportThenImportBringsTheSameCustomTeasBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Preferences settings = openSettings();
		AppStart.addCustomTea(1, "Rooibos");
		// The doubled quote is SQL escaping, so the stored name has one apostrophe; the & and
		// angle brackets must survive the XML round trip.
		AppStart.addCustomTea(4, "Grandma''s Mint");
		AppStart.addCustomTea(6, "Milk & <Honey>");
		String before = AppStart.query("SELECT * FROM custom_teas");

		click(settings, "ExportCustomTeas");
		yes();
		// Export writes into a perfecttea folder on external storage, and its XML holds the
		// custom_teas table only.
		File dir = new File(Environment.getExternalStorageDirectory(), "perfecttea");
		String xml = new String(Files.readAllBytes(new File(dir, "perfecttea.custom_teas.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<table name='custom_teas'><row><col name='_id'>1</col><col name='name'>Rooibos</col>"));
		assertFalse(xml, xml.contains("default_teas"));

		// Deleting row 1 and adding row 9 shows that import replaces the whole table, since
		// afterwards it equals the snapshot taken before export.
		AppStart.exec("DELETE FROM custom_teas WHERE _id=1");
		AppStart.addCustomTea(9, "Not in the file");
		click(settings, "ImportCustomTeas");
		yes();
		assertEquals(before, AppStart.query("SELECT * FROM custom_teas"));
		String sql = new String(Files.readAllBytes(new File(dir, "perfecttea.custom_teas.sql").toPath()), StandardCharsets.UTF_8);
		// The .sql file's INSERT keeps the doubled quote, so the name stays valid SQL text.
		assertTrue(sql, sql.contains("INSERT INTO custom_teas VALUES ( 4,'Grandma''s Mint',20,80,60,2,"));
	}

	@Test
	public void importOfAMissingOrBrokenFileKeepsTheCustomTeas() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Preferences settings = openSettings();
		AppStart.addCustomTea(1, "Rooibos");
		File file = new File(new File(Environment.getExternalStorageDirectory(), "perfecttea"), "perfecttea.custom_teas.xml");
		// null means no file at all, and the second string is XML cut off inside a row; both must
		// fail with pref_rei_ko and leave the table untouched.
		for (String content : new String[] { null, "<database name='x'><table name='custom_teas'><row>" }) {
			if (content != null) {
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
			}
			click(settings, "ImportCustomTeas");
			yes(R.string.pref_rei_ko);
			assertEquals("Rooibos;", AppStart.query("SELECT name FROM custom_teas"));
		}
	}

	/** The media store of a device with one ringtone. */
	public static class Ringtones extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Each query builds a new in-memory database holding one ringtone and one
			// non-ringtone, and the selection the app passes decides which rows come back.
			SQLiteDatabase db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE audio (_id INTEGER, title TEXT, is_ringtone INTEGER)");
			db.execSQL("INSERT INTO audio VALUES (42, 'Bells', 1), (43, 'Song', 0)");
			return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			// The provider's other operations return null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void soundListsTheDeviceRingtonesAfterTheOwnTonesAndKeepsNoClosedCursor() throws Exception {
		// Registering under MediaStore.AUTHORITY makes the settings screen's media query reach
		// this provider.
		Robolectric.buildContentProvider(Ringtones.class).create(MediaStore.AUTHORITY);
		Preferences settings = openSettings();
		ListPreference sound = (ListPreference) settings.findPreference("Sound");
		// Four built-in tones come first, then Bells; Song is left out, so the screen's query
		// selects ringtones only.
		assertEquals(5, sound.getEntries().length);
		assertEquals("Bells", sound.getEntries()[4].toString());
		// The entry value is the internal audio URI plus the row's _id.
		assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/42", sound.getEntryValues()[4].toString());
		// Leaving the screen and coming back requeries the cursors it still manages.
		for (Cursor managed : shadowOf(settings).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
	}

	@Test
	public void exportAndImportAreDisabledWithoutExternalStorage() throws Exception {
		// Unmounted storage disables both file actions.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Preferences settings = openSettings();
		assertFalse(settings.findPreference("ExportCustomTeas").isEnabled());
		assertFalse(settings.findPreference("ImportCustomTeas").isEnabled());
	}

	@Test
	public void temperatureUnitClickConvertsThereAndBack() throws Exception {
		Preferences settings = openSettings();
		// A custom tea at 110, so the conversion is checked on both tables.
		AppStart.exec("INSERT INTO custom_teas VALUES(1,'Hot',20,110,60,2,'','','','','','','en_US')");
		// Clicking UnitT runs the conversion task and shows the wait dialog directly, so finish is
		// used without a question.
		click(settings, "UnitT");
		finish();
		assertFalse(((CheckBoxPreference) settings.findPreference("UnitT")).isChecked());
		// Stored temperatures are rewritten in the new unit, 95 becoming 185.
		assertEquals("185;", AppStart.query("SELECT temperature FROM default_teas WHERE _id=1"));
		assertEquals("160;", AppStart.query("SELECT temperature FROM default_teas WHERE _id=7"));
		assertEquals("200;", AppStart.query("SELECT temperature FROM custom_teas"));
		assertEquals("185 °F", AppStart.text(AppStart.rows(AppStart.launch().get().getListView()).get(0), R.id.temperature));

		click(settings, "UnitT");
		finish();
		// Converting back restores every original value exactly: 95, 70 and 110.
		assertEquals("95;", AppStart.query("SELECT temperature FROM default_teas WHERE _id=1"));
		assertEquals("70;", AppStart.query("SELECT temperature FROM default_teas WHERE _id=7"));
		assertEquals("110;", AppStart.query("SELECT temperature FROM custom_teas"));
	}
}

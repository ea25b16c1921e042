package com.obmefen.android.perfecttea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	/** Answers the question with Yes, then waits for the task behind it. */
	private static void yes() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(0);
		finish();
	}

	/** Waits for the running task: its wait dialog closes and its toast tells the result. */
	private static void finish() throws InterruptedException {
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(AppStart.context().getString(R.string.pref_rei_wait), shadowOf(wait).getMessage().toString());
		AppStart.waitUntil(() -> !wait.isShowing());
		assertEquals(AppStart.context().getString(R.string.pref_rei_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsScreenHoldsEveryKeyWithItsDefaultAndListSummaries() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Preferences settings = openSettings();
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(settings);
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
		assertEquals("01:30", AppStart.text(timer, R.id.countdown));
		android.view.View yunnan = AppStart.rows(timer.getListView()).get(0);
		assertEquals("6 teaspoons", AppStart.text(yunnan, R.id.amount));
		assertEquals(R.drawable.tea_gray, shadowOf(((ImageView) yunnan.findViewById(R.id.picture)).getDrawable()).getCreatedFromResId());
		timer.findViewById(R.id.start).performClick();
		assertEquals(0, timer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		timer.findViewById(R.id.stop).performClick();

		((CheckBoxPreference) settings.findPreference("KeepScreenOn")).setChecked(true);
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
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle(0);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Rooibos;", AppStart.query("SELECT name FROM custom_teas"));

		click(settings, "ResetAllTeas");
		yes();
		assertEquals("", AppStart.query("SELECT name FROM custom_teas"));
		assertEquals("Yunnan Black Tea;", AppStart.query("SELECT name FROM default_teas WHERE _id=1"));
		assertEquals("1,1.0.5;", AppStart.query("SELECT install, version FROM version"));

		AppStart.addCustomTea(1, "Rooibos");
		AppStart.exec("DELETE FROM default_teas WHERE _id > 100");
		AppStart.exec("UPDATE default_teas SET name='Renamed' WHERE _id=1");
		((CheckBoxPreference) settings.findPreference("UnitT")).setChecked(false);
		click(settings, "ResetDefaultTeas");
		yes();
		assertEquals("38;", AppStart.query("SELECT count(*) FROM default_teas"));
		assertEquals("Yunnan Black Tea,185;", AppStart.query("SELECT name, temperature FROM default_teas WHERE _id=1"));
		assertEquals("Rooibos;", AppStart.query("SELECT name FROM custom_teas"));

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
		AppStart.addCustomTea(4, "Grandma''s Mint");
		String before = AppStart.query("SELECT * FROM custom_teas");

		click(settings, "ExportCustomTeas");
		yes();
		File dir = new File(Environment.getExternalStorageDirectory(), "perfecttea");
		String xml = new String(Files.readAllBytes(new File(dir, "perfecttea.custom_teas.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<table name='custom_teas'><row><col name='_id'>1</col><col name='name'>Rooibos</col>"));
		assertFalse(xml, xml.contains("default_teas"));

		AppStart.exec("DELETE FROM custom_teas WHERE _id=1");
		AppStart.addCustomTea(9, "Not in the file");
		click(settings, "ImportCustomTeas");
		yes();
		assertEquals(before, AppStart.query("SELECT * FROM custom_teas"));
		String sql = new String(Files.readAllBytes(new File(dir, "perfecttea.custom_teas.sql").toPath()), StandardCharsets.UTF_8);
		assertTrue(sql, sql.contains("INSERT INTO custom_teas VALUES ( 4,'Grandma''s Mint',20,80,60,2,"));
	}

	@Test
	public void exportAndImportAreDisabledWithoutExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Preferences settings = openSettings();
		assertFalse(settings.findPreference("ExportCustomTeas").isEnabled());
		assertFalse(settings.findPreference("ImportCustomTeas").isEnabled());
	}

	@Test
	public void temperatureUnitClickConvertsThereAndBack() throws Exception {
		Preferences settings = openSettings();
		AppStart.exec("INSERT INTO custom_teas VALUES(1,'Hot',20,110,60,2,'','','','','','','en_US')");
		click(settings, "UnitT");
		finish();
		assertFalse(((CheckBoxPreference) settings.findPreference("UnitT")).isChecked());
		assertEquals("185;", AppStart.query("SELECT temperature FROM default_teas WHERE _id=1"));
		assertEquals("160;", AppStart.query("SELECT temperature FROM default_teas WHERE _id=7"));
		assertEquals("200;", AppStart.query("SELECT temperature FROM custom_teas"));
		assertEquals("185 °F", AppStart.text(AppStart.rows(AppStart.launch().get().getListView()).get(0), R.id.temperature));

		click(settings, "UnitT");
		finish();
		assertEquals("95;", AppStart.query("SELECT temperature FROM default_teas WHERE _id=1"));
		assertEquals("70;", AppStart.query("SELECT temperature FROM default_teas WHERE _id=7"));
		assertEquals("110;", AppStart.query("SELECT temperature FROM custom_teas"));
	}
}

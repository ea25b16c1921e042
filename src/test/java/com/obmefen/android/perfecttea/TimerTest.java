/*
 * Robolectric tests of the timer screen and its alert path. They cover picking a tea, Plus, Minus
 * and Adjust, and Start, Pause and Stop with the alarm and ongoing notification 1357. They also
 * cover the end alert raised through TeaTimerReceiver and TeaTimerNotification as notification
 * 2468, turning the screen, reopening from the notification, the Back key, Quit and the
 * time-format helpers. The countdown ticks come from a thread of its own, so tests that watch it
 * use waitUntil or Thread.sleep together with AppStart.idle.
 */
package com.obmefen.android.perfecttea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	/**
	 * List positions passed to pick; they match the bundled list in its unsorted order, the only
	 * order these tests use.
	 */
	private static final int JAPANESE_GREEN_TEA = 6; // 70 °C, 02:00, 5 g/cup
	private static final int OOLONG_JASMINE_TEA = 13; // 95 °C, 02:30, 4 g/cup

	/**
	 * The tests look up notification id 1357 as the ongoing one while a countdown runs and 2468 as
	 * the end alert.
	 */
	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) AppStart.context().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * The next scheduled alarm's PendingIntent keeps the intent it wraps, which is where the tests
	 * read SetTime, SetText and SetNotification.
	 */
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) AppStart.context().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * performClick runs the click listener even on a disabled button, which is how Pause on a
	 * countdown that never started still answers with the pauseko toast.
	 */
	private static void click(TeaTimer timer, int id) {
		timer.findViewById(id).performClick();
	}

	/**
	 * Presses Pause on a running countdown. The ticks already posted are handled first, as the
	 * screen would have; a tick that the countdown's thread posts while Pause is handled is
	 * dropped, so that a test run under load does not see it turn the countdown back on.
	 */
	private static void pause(TeaTimer timer) throws Exception {
		// Runs the ticks already queued before Pause is pressed.
		AppStart.idle(0);
		click(timer, R.id.pause);
		// Gives the countdown's thread time to post the tick it may be sending. All messages with
		// what 0 on the private mHandler are then removed, so renaming that field or posting ticks
		// under another what breaks this helper.
		Thread.sleep(50);
		Field ticks = TeaTimer.class.getDeclaredField("mHandler");
		ticks.setAccessible(true);
		((Handler) ticks.get(timer)).removeMessages(0);
	}

	/** Opens the Adjust dialog. */
	private static CustomTimePickerDialog adjust(TeaTimer timer) {
		click(timer, R.id.adjust);
		// The cast fails with ClassCastException if Adjust opens any other dialog.
		return (CustomTimePickerDialog) ShadowDialog.getLatestDialog();
	}

	private static void pick(TeaTimer timer, int position) {
		// Clicks the row at that position through the list's item click listener, as a tap would.
		shadowOf(timer.getListView()).performItemClick(position);
	}

	private static int border(View view) {
		// Resource id the view's background drawable was created from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Four digits for Adjust, Start, Pause and Stop, in that order: 1100 when stopped, 0011 while
	 * running and 0101 when paused.
	 */
	private static String enabled(TeaTimer timer) {
		String out = "";
		for (int id : new int[] { R.id.adjust, R.id.start, R.id.pause, R.id.stop }) {
			out += timer.findViewById(id).isEnabled() ? "1" : "0";
		}
		return out;
	}

	@Test
	public void pickingATeaShowsItAndTakesItsTimeUnlessRunning() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		// The tea's 02:30 becomes the countdown as well as the shown infusion time.
		pick(timer, OOLONG_JASMINE_TEA);
		assertEquals("Oolong Jasmine Tea", AppStart.text(timer, R.id.selectedtea));
		assertEquals("95 °C", AppStart.text(timer, R.id.watertemperature));
		assertEquals("02:30 ", AppStart.text(timer, R.id.infusiontime));
		assertEquals("4 g/cup", AppStart.text(timer, R.id.amountpercup));
		assertEquals("02:30", AppStart.text(timer, R.id.countdown));

		click(timer, R.id.start);
		// While the countdown runs, a pick is refused with selectko and the shown tea stays.
		pick(timer, JAPANESE_GREEN_TEA);
		assertEquals(AppStart.context().getString(R.string.selectko), ShadowToast.getTextOfLatestToast());
		assertEquals("Oolong Jasmine Tea", AppStart.text(timer, R.id.selectedtea));

		// A paused countdown gives way to the tea picked next: Start runs that tea's whole time.
		pause(timer);
		pick(timer, JAPANESE_GREEN_TEA);
		assertEquals("02:00", AppStart.text(timer, R.id.countdown));
		assertEquals("1100", enabled(timer));
		click(timer, R.id.start);
		// 120000 ms is the Japanese tea's full 2 min, not what was left of the paused Oolong.
		assertEquals(120000, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("SetTime", 0));
		click(timer, R.id.stop);
	}

	@Test
	public void plusMinusAndAdjustSetTheCountdown() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		// Each Plus or Minus moves the countdown by one second: 02:00 goes to 02:01, then two
		// Minus give 01:59.
		click(timer, R.id.plus);
		assertEquals("02:01", AppStart.text(timer, R.id.countdown));
		click(timer, R.id.moins);
		click(timer, R.id.moins);
		assertEquals("01:59", AppStart.text(timer, R.id.countdown));
		click(timer, R.id.start);
		// 01:59 is 119 s, so the alarm carries 119000 ms.
		assertEquals(119000, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("SetTime", 0));
		click(timer, R.id.stop);

		pick(timer, OOLONG_JASMINE_TEA);
		CustomTimePickerDialog picker = adjust(timer);
		// The picker's saved hour and minute hold minutes and seconds: 02:30 gives hour 2 and
		// minute 30, and picking 3 and 5 gives 03:05.
		Bundle shown = picker.onSaveInstanceState();
		assertEquals(2, shown.getInt("hour"));
		assertEquals(30, shown.getInt("minute"));
		AppStart.pickTime(picker, 3, 5);
		assertEquals("03:05", AppStart.text(timer, R.id.countdown));

		click(timer, R.id.start);
		// Adjust is refused with adjustko while the countdown runs.
		click(timer, R.id.adjust);
		assertEquals(AppStart.context().getString(R.string.adjustko), ShadowToast.getTextOfLatestToast());
		click(timer, R.id.stop);
	}

	@Test
	public void countdownStaysWithinZeroAndOneDay() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		AppStart.pickTime(adjust(timer), 0, 1);
		// From 00:01, two Minus stop at 00:00 rather than going below zero.
		click(timer, R.id.moins);
		click(timer, R.id.moins);
		assertEquals("00:00", AppStart.text(timer, R.id.countdown));

		// 86399 s is one second short of a day. The first Plus reaches 86400 and the second is
		// held there; 86400 shows as 01:00:00, one day with the zero hours left out.
		timer.initCountdown(86399, 0);
		click(timer, R.id.plus);
		click(timer, R.id.plus);
		assertEquals("01:00:00", AppStart.text(timer, R.id.countdown));
	}

	@Test
	public void startPauseStopRunTheCountdownAlarmAndNotification() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		View border = timer.findViewById(R.id.border);
		assertEquals("1100", enabled(timer));
		assertEquals(R.drawable.borderblue, border(border));

		// Pause before any Start gives pauseko.
		click(timer, R.id.pause);
		assertEquals(AppStart.context().getString(R.string.pauseko), ShadowToast.getTextOfLatestToast());
		click(timer, R.id.start);
		assertEquals(AppStart.context().getString(R.string.startok), ShadowToast.getTextOfLatestToast());
		assertEquals("0011", enabled(timer));
		assertEquals(R.drawable.borderred, border(border));
		// The ongoing notification, flagged as an ongoing event, exists only while counting; Pause
		// and Stop below remove it.
		Notification ongoing = notifications().getNotification(1357);
		assertEquals(R.drawable.timer_notification, ongoing.icon);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The alarm is aimed at TeaTimerReceiver. With no tea picked and no preference set, it
		// carries mode 3, the 2 min in ms and an empty tea name.
		Intent alarm = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(TeaTimerReceiver.class.getName(), alarm.getComponent().getClassName());
		assertEquals("3", alarm.getStringExtra("SetNotification"));
		assertEquals(120000, alarm.getIntExtra("SetTime", 0));
		assertEquals("", alarm.getStringExtra("SetText"));
		// A second Start while running gives startko.
		click(timer, R.id.start);
		assertEquals(AppStart.context().getString(R.string.startko), ShadowToast.getTextOfLatestToast());

		// The countdown moves on real time, so the test waits for the first tick down from 02:00.
		AppStart.waitUntil(() -> AppStart.text(timer, R.id.countdown).equals("01:59"));
		pause(timer);
		String paused = AppStart.text(timer, R.id.countdown);
		assertEquals(AppStart.context().getString(R.string.pauseok), ShadowToast.getTextOfLatestToast());
		assertEquals("0101", enabled(timer));
		assertEquals(R.drawable.border, border(border));
		assertNull(alarms().peekNextScheduledAlarm());
		assertNull(notifications().getNotification(1357));
		// No tick reaches the screen in the 300 ms after Pause, so the countdown stays put.
		Thread.sleep(300);
		AppStart.idle(0);
		assertEquals(paused, AppStart.text(timer, R.id.countdown));

		click(timer, R.id.start);
		// Restarting schedules the alarm for what was left: for example, 01:59 at pause gives
		// 119000 ms after the current elapsedRealtime.
		assertEquals(AppStart.seconds(paused) * 1000, alarms().peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
		// Stop puts back the tea's full 02:00, returns to 1100 and the blue border, and clears
		// both alarm and notification.
		click(timer, R.id.stop);
		assertEquals(AppStart.context().getString(R.string.stopok), ShadowToast.getTextOfLatestToast());
		assertEquals("1100", enabled(timer));
		assertEquals(R.drawable.borderblue, border(border));
		assertEquals("02:00", AppStart.text(timer, R.id.countdown));
		assertNull(alarms().peekNextScheduledAlarm());
		assertNull(notifications().getNotification(1357));
		// Stop when nothing runs gives stopko.
		click(timer, R.id.stop);
		assertEquals(AppStart.context().getString(R.string.stopko), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countdownStopsAtZeroAndShowsTheDurationAgain() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		AppStart.pickTime(adjust(timer), 0, 1);
		click(timer, R.id.start);
		// A one-second countdown runs out by itself; the screen then shows the chosen 00:01 again,
		// not 00:00.
		AppStart.waitUntil(() -> !timer.isTimerRunning());
		assertEquals("00:01", AppStart.text(timer, R.id.countdown));
		assertEquals("1100", enabled(timer));
		assertEquals(R.drawable.borderblue, border(timer.findViewById(R.id.border)));
	}

	@Test
	public void ongoingNotificationReopensTheTimerStillCounting() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		pick(timer, OOLONG_JASMINE_TEA);
		click(timer, R.id.start);
		// The first tea is started and stopped first, so the second tea's notification must not
		// carry the first tea.
		click(timer, R.id.stop);
		// A second tea in the same screen: its own notification must carry its own tea and end.
		pick(timer, JAPANESE_GREEN_TEA);
		click(timer, R.id.start);
		// The notification's content intent is what reopens the timer; building TeaTimer with it
		// below stands for a tap on the notification.
		Intent back = shadowOf(notifications().getNotification(1357).contentIntent).getSavedIntent();
		// Moves the emulated clock 30 s on without real waiting.
		AppStart.idle(30000);

		ActivityController<TeaTimer> controller = Robolectric.buildActivity(TeaTimer.class, back).setup();
		TeaTimer reopened = controller.get();
		assertTrue(reopened.isTimerRunning());
		assertEquals("Japanese Green Tea", AppStart.text(reopened, R.id.selectedtea));
		assertEquals("70 °C", AppStart.text(reopened, R.id.watertemperature));
		AppStart.waitUntil(() -> !AppStart.text(reopened, R.id.countdown).equals("02:00"));
		// 30 s of the 2 min have passed: counting goes on from just under 90 s.
		int shown = AppStart.seconds(AppStart.text(reopened, R.id.countdown));
		// 120 s less 30 s is 90 s; the range leaves room for the tick and the real time spent
		// getting here.
		assertTrue(String.valueOf(shown), shown >= 87 && shown <= 89);

		// Turning the screen now keeps one countdown, going at one second a second.
		TeaTimer turned = controller.recreate().get();
		AppStart.waitUntil(() -> !AppStart.text(turned, R.id.countdown).equals("02:00"));
		int before = AppStart.seconds(AppStart.text(turned, R.id.countdown));
		Thread.sleep(2000);
		AppStart.idle(0);
		int passed = before - AppStart.seconds(AppStart.text(turned, R.id.countdown));
		// Two countdowns ticking together would show about 4 s gone in 2 s, above the allowed 3.
		assertTrue(String.valueOf(passed), passed >= 1 && passed <= 3);
		click(turned, R.id.stop);
		// Stop on the recreated screen clears the alarm and notification that the first screen set
		// up.
		assertNull(alarms().peekNextScheduledAlarm());
		assertNull(notifications().getNotification(1357));
	}

	@Test
	public void turningTheScreenKeepsTeaDurationAndCountdown() throws Exception {
		ActivityController<TeaTimer> controller = AppStart.launch();
		AppStart.pickTime(adjust(controller.get()), 3, 5);
		// An adjusted duration survives a recreate.
		assertEquals("03:05", AppStart.text(controller.recreate().get(), R.id.countdown));
		pick(controller.get(), OOLONG_JASMINE_TEA);
		click(controller.get(), R.id.start);
		AppStart.waitUntil(() -> AppStart.text(controller.get(), R.id.countdown).equals("02:29"));
		pause(controller.get());
		String paused = AppStart.text(controller.get(), R.id.countdown);

		TeaTimer turned = controller.recreate().get();
		assertEquals("Oolong Jasmine Tea", AppStart.text(turned, R.id.selectedtea));
		// The tea, the paused value and the paused buttons all survive turning the screen.
		assertEquals(paused, AppStart.text(turned, R.id.countdown));
		assertEquals("0101", enabled(turned));
		click(turned, R.id.start);

		TeaTimer running = controller.recreate().get();
		assertTrue(running.isTimerRunning());
		assertEquals("0011", enabled(running));
		// The restarted countdown keeps counting after a recreate and drops below the value it
		// paused at.
		AppStart.waitUntil(() -> AppStart.seconds(AppStart.text(running, R.id.countdown)) < AppStart.seconds(paused));
		click(running, R.id.stop);
		// Stop goes back to the picked tea's 02:30, not the 03:05 adjusted before the pick.
		assertEquals("02:30", AppStart.text(running, R.id.countdown));
		assertNull(alarms().peekNextScheduledAlarm());
		assertNull(notifications().getNotification(1357));
	}

	/** Starts a countdown with the given alert mode and lets its alarm go off. */
	private static void runToTheEnd(String mode) throws Exception {
		// Set before launch so the new timer reads it. fireAlarm below delivers the alarm's intent
		// at once instead of after 2 min, and idle(0) runs what that posts.
		AppStart.setPreference("Notification", mode);
		TeaTimer timer = AppStart.launch().get();
		pick(timer, JAPANESE_GREEN_TEA);
		click(timer, R.id.start);
		ShadowAlarmManager alarms = alarms();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		AppStart.idle(0);
		// Once the alarm has fired, the ongoing notification is gone.
		assertNull(notifications().getNotification(1357));
		click(timer, R.id.stop);
	}

	@Test
	public void timerEndAlertsAsTheNotificationSettingSays() throws Exception {
		// Mode 0 only shows the notification text as a toast and posts no notification 2468.
		runToTheEnd("0");
		assertTrue(ShadowToast.showedToast(AppStart.context().getString(R.string.notification)));
		assertNull(notifications().getNotification(2468));

		// Mode 2 opens TeaTimerNotification with the tea and its 120000 ms, and that screen posts
		// no 2468.
		runToTheEnd("2");
		Intent alert = shadowOf(AppStart.context()).getNextStartedActivity();
		assertEquals(TeaTimerNotification.class.getName(), alert.getComponent().getClassName());
		assertEquals("Japanese Green Tea", alert.getStringExtra("SetText"));
		assertEquals(120000, alert.getIntExtra("SetTime", 0));
		Robolectric.buildActivity(TeaTimerNotification.class, alert).setup();
		assertNull(notifications().getNotification(2468));

		// Mode 3 opens the same screen, which this time posts 2468 with the tea and its time.
		runToTheEnd("3");
		alert = shadowOf(AppStart.context()).getNextStartedActivity();
		assertEquals("3", alert.getStringExtra("SetNotification"));
		Robolectric.buildActivity(TeaTimerNotification.class, alert).setup();
		assertEquals("Japanese Green Tea 02:00", shadowOf(notifications().getNotification(2468)).getContentText().toString());

		// Mode 1 starts no screen and posts 2468 itself and vibrates. With Repeat off and Sound
		// empty, the notification has no sound, is not insistent and alerts once; it shows the red
		// icon and LED, as no Led setting is made here.
		AppStart.setPreference("Vibrator", true);
		AppStart.setPreference("Repeat", false);
		AppStart.setPreference("Sound", "");
		runToTheEnd("1");
		assertNull(shadowOf(AppStart.context()).getNextStartedActivity());
		Notification bar = notifications().getNotification(2468);
		assertEquals(R.drawable.notification_red, bar.icon);
		assertEquals(0xFFFF0000, bar.ledARGB);
		assertNull(bar.sound);
		assertEquals(0, bar.flags & Notification.FLAG_INSISTENT);
		assertTrue((bar.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
		assertNotNull(shadowOf((Vibrator) AppStart.context().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void statusBarAlertTakesSoundRepeatAndNoVibrationByDefault() {
		// Without preferences, mode 1 plays a sound, is insistent and does not vibrate; an empty
		// SetText gives the text Time followed by the time, with 90000 ms shown as 01:30.
		Intent end = new Intent(AppStart.context(), TeaTimerReceiver.class);
		end.putExtra("SetNotification", "1");
		end.putExtra("SetTime", 90000);
		end.putExtra("SetText", "");
		new TeaTimerReceiver().onReceive(AppStart.context(), end);
		Notification bar = notifications().getNotification(2468);
		assertEquals("android.resource://com.obmefen.android.perfecttea/2131034114", bar.sound.toString());
		assertTrue((bar.flags & Notification.FLAG_INSISTENT) != 0);
		assertEquals("Time 01:30", shadowOf(bar).getContentText().toString());
		assertFalse(shadowOf((Vibrator) AppStart.context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void alertScreenShowsTheTeaAndClosesWithOkOrTheAnimation() {
		Intent alert = new Intent(AppStart.context(), TeaTimerNotification.class);
		alert.putExtra("SetNotification", "3");
		alert.putExtra("SetTime", 150000);
		alert.putExtra("SetText", "Earl Grey Tea");
		TeaTimerNotification screen = Robolectric.buildActivity(TeaTimerNotification.class, alert).setup().get();
		assertEquals("Earl Grey Tea", AppStart.text(screen, R.id.tea_name));
		// 150000 ms shows as 02:30.
		assertEquals("02:30", AppStart.text(screen, R.id.timer));
		assertEquals(AppStart.context().getString(R.string.notification), AppStart.text(screen, R.id.text));
		AnimationDrawable animation = (AnimationDrawable) ((ImageView) screen.findViewById(R.id.tea_animation)).getBackground();
		// The animation is not running right after setup; it is running once 100 ms of queued work
		// has been run.
		assertFalse(animation.isRunning());
		AppStart.idle(100);
		assertTrue(animation.isRunning());
		assertNotNull(notifications().getNotification(2468));
		// OK finishes the screen and cancels notification 2468.
		screen.findViewById(R.id.OK).performClick();
		assertTrue(screen.isFinishing());
		assertNull(notifications().getNotification(2468));

		screen = Robolectric.buildActivity(TeaTimerNotification.class, alert).setup().get();
		// A tap on the animation closes the screen the same way.
		screen.findViewById(R.id.tea_animation).performClick();
		assertTrue(screen.isFinishing());
		assertNull(notifications().getNotification(2468));
	}

	@Test
	public void ledSettingChoosesTheColours() {
		// Five arrays read by the same index; Pink expects the same icon, light, background and
		// teapot as White.
		String[] leds = { "Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Magenta", "Purple", "White", "Pink" };
		int[] icons = { R.drawable.notification_red, R.drawable.notification_orange, R.drawable.notification_yellow,
				R.drawable.notification_green, R.drawable.notification_cyan, R.drawable.notification_blue,
				R.drawable.notification_magenta, R.drawable.notification_purple, R.drawable.notification_white, R.drawable.notification_white };
		int[] argb = { 0xFFFF0000, 0xFFFF9200, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFF6300FF, 0xFFFFFFFF, 0xFFFFFFFF };
		int[] backgrounds = { R.drawable.backgroundred, R.drawable.backgroundorange, R.drawable.backgroundyellow,
				R.drawable.backgroundgreen, R.drawable.backgroundcyan, R.drawable.backgroundblue, R.drawable.backgroundmagenta,
				R.drawable.backgroundpurple, R.drawable.backgroundwhite, R.drawable.backgroundwhite };
		int[] teapots = { R.drawable.teapot_tr_red, R.drawable.teapot_tr_orange, R.drawable.teapot_tr_yellow,
				R.drawable.teapot_tr_mediumgreen, R.drawable.teapot_tr_cyan, R.drawable.teapot_tr_blue, R.drawable.teapot_tr_magenta,
				R.drawable.teapot_tr_violet, R.drawable.teapot_tr_white, R.drawable.teapot_tr_white };
		for (int i = 0; i < leds.length; i++) {
			AppStart.setPreference("Led", leds[i]);
			Intent end = new Intent(AppStart.context(), TeaTimerReceiver.class);
			end.putExtra("SetNotification", "1");
			end.putExtra("SetText", "Mate");
			// In mode 1 the receiver sets the icon and light colour. The same intent, sent to
			// TeaTimerNotification in mode 3, then sets the screen's border, teapot and
			// notification icon.
			new TeaTimerReceiver().onReceive(AppStart.context(), end);
			Notification bar = notifications().getNotification(2468);
			// The colour name is the failure message, so a failing assertion names the colour.
			assertEquals(leds[i], icons[i], bar.icon);
			assertEquals(leds[i], argb[i], bar.ledARGB);

			end.putExtra("SetNotification", "3");
			end.setClass(AppStart.context(), TeaTimerNotification.class);
			TeaTimerNotification screen = Robolectric.buildActivity(TeaTimerNotification.class, end).setup().get();
			assertEquals(leds[i], backgrounds[i], border(screen.findViewById(R.id.border)));
			assertEquals(leds[i], teapots[i], shadowOf(((ImageView) screen.findViewById(R.id.tea_image)).getDrawable()).getCreatedFromResId());
			assertEquals(leds[i], icons[i], notifications().getNotification(2468).icon);
		}
	}

	@Test
	public void backKeyGoesHomeOrAsksToQuit() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		// By default, Back sends the app to the home screen and leaves the timer unfinished.
		timer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(timer).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(timer.isFinishing());

		// KeepRunning 2 makes Back ask whether to quit instead of going home.
		AppStart.setPreference("KeepRunning", "2");
		timer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(timer).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(AppStart.context().getString(R.string.quit), shadowOf(ask).getMessage().toString());
	}

	@Test
	public void quitWhileRunningWarnsAndNoKeepsCounting() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		click(timer, R.id.start);
		// Quit from the menu while counting warns under the running title; No keeps the countdown
		// and its alarm.
		shadowOf(timer).clickMenuItem(R.id.item99);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppStart.context().getString(R.string.quit_warning), shadowOf(ask).getMessage().toString());
		assertEquals(AppStart.context().getString(R.string.running), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs queued main-thread work before the dialog and timer are checked.
		AppStart.idle(0);
		assertFalse(ask.isShowing());
		assertTrue(timer.isTimerRunning());
		assertNotNull(alarms().peekNextScheduledAlarm());
		click(timer, R.id.stop);
	}

	@Test
	public void teaTimerDialogShowsItsTextsAndOkDismissesIt() {
		// The dialog is built on a plain Activity; before any setter is called it already shows
		// the notification string.
		TeaTimerDialog dialog = new TeaTimerDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		assertEquals(AppStart.context().getString(R.string.notification), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		dialog.setTeaName("Mate");
		dialog.setTimer("05:00");
		dialog.setText("Ready");
		dialog.setTeaImage(R.drawable.teapot_tr_blue);
		dialog.show();
		assertEquals(R.drawable.teapot_tr_blue, shadowOf(((ImageView) dialog.findViewById(R.id.tea_image)).getDrawable()).getCreatedFromResId());
		assertEquals("Mate", ((TextView) dialog.findViewById(R.id.tea_name)).getText().toString());
		assertEquals("05:00", ((TextView) dialog.findViewById(R.id.timer)).getText().toString());
		assertEquals("Ready", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		((Button) dialog.findViewById(R.id.OK)).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void convertSecToStrLeavesOutZeroDaysAndHours() {
		// 150 s is 02:30; 3725 s is 1 h 2 min 5 s; 90061 s is 1 day 1 h 1 min 1 s; 86405 s is 1
		// day and 5 s, where the zero hours between day and minutes are left out. All three
		// classes must agree.
		int[] seconds = { 0, 150, 3725, 90061, 86405 };
		String[] shown = { "00:00", "02:30", "01:02:05", "01:01:01:01", "01:00:05" };
		for (int i = 0; i < seconds.length; i++) {
			assertEquals(shown[i], TeaTimer.convertSecToStr(seconds[i]));
			assertEquals(shown[i], Collection.convertSecToStr(seconds[i]));
			assertEquals(shown[i], TeaItem.convertSecToStr(seconds[i]));
		}
	}

	@Test
	public void convertSecToMinSecDropsDays() {
		// 90061 s gives 1, 1, 1 for the three time parts with the day dropped, while the last
		// element keeps the full 90061000 ms.
		for (int[] minSec : new int[][] { TeaTimer.convertSecToMinSec(90061), TeaItem.convertSecToMinSec(90061) }) {
			assertEquals(1, minSec[0]);
			assertEquals(1, minSec[1]);
			assertEquals(1, minSec[2]);
			assertEquals(90061000, minSec[3]);
		}
	}

	@Test
	public void time2humanStrTakesMillisecondsAndKeepsHours() {
		// Input is in ms and is cut rather than rounded, so 150999 ms is 02:30; hours are not
		// turned into days, so 90061000 ms is 25:01:01.
		int[] millis = { 59000, 150999, 3725500, 90061000 };
		String[] shown = { "00:59", "02:30", "01:02:05", "25:01:01" };
		for (int i = 0; i < millis.length; i++) {
			assertEquals(shown[i], TeaTimer.time2humanStr(millis[i]));
			assertEquals(shown[i], TeaTimerReceiver.time2humanStr(millis[i]));
			assertEquals(shown[i], TeaTimerNotification.time2humanStr(millis[i]));
		}
	}
}

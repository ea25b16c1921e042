/*
 * Robolectric checks of the options menu that every screen shares, and of the help and about
 * screens it leads to. open clicks an entry on one screen and follows the intent it starts. texts
 * walks a view tree depth-first and collects every TextView's text, so content can be found
 * without layout ids. The main test builds each screen once and inflates its menu into a RoboMenu.
 * It selects each entry in ITEMS order, compares the started screen with the matching class in
 * opened, then opens the quit question and dismisses it.
 */
package com.obmefen.android.perfecttea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The order matches opened in the last test and the consecutive string ids item01 to item05.
	 */
	private static final int[] ITEMS = { R.id.item01, R.id.item02, R.id.item03, R.id.item04, R.id.item05 };

	private static <T extends Activity> T open(Activity from, int item, Class<T> screen) {
		shadowOf(from).clickMenuItem(item);
		return AppStart.follow(from, screen).get();
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void helpShowsTheHelpTexts() throws Exception {
		PerfectTeaHelp help = open(AppStart.launch().get(), R.id.item04, PerfectTeaHelp.class);
		// android.R.id.content is the root that holds each activity's inflated layout.
		List<String> shown = texts(help.findViewById(android.R.id.content));
		for (int text : new int[] { R.string.helptimer01, R.string.helptimer02, R.string.helpcollection01, R.string.helpcollection02 }) {
			assertTrue(shown.contains(help.getString(text)));
		}
	}

	@Test
	public void aboutShowsTheAppAndTheDevice() throws Exception {
		PerfectTeaAbout about = open(AppStart.launch().get(), R.id.item05, PerfectTeaAbout.class);
		List<String> shown = texts(about.findViewById(android.R.id.content));
		assertTrue(shown.contains(about.getString(R.string.app_name)));
		assertTrue(shown.contains(about.getString(R.string.version)));
		assertEquals(Build.BRAND + " " + Build.MODEL, AppStart.text(about, R.id.device_name));
		// The device lines come from Build, so the expected text is built the same way instead of
		// being fixed.
		assertEquals("Android " + Build.VERSION.RELEASE + " (SDK : " + Build.VERSION.SDK_INT + ")", AppStart.text(about, R.id.device_version));
	}

	@Test
	public void everyScreensMenuOpensTheOtherScreensAndAsksToQuit() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		TeaCollection collection = open(timer, R.id.item02, TeaCollection.class);
		// Row 0 opens a tea, so TeaItem joins the screens under test.
		shadowOf(collection.getListView()).performItemClick(0);
		Activity[] screens = { timer, collection, AppStart.follow(collection, TeaItem.class).get(),
				open(timer, R.id.item03, Preferences.class), open(timer, R.id.item04, PerfectTeaHelp.class),
				open(timer, R.id.item05, PerfectTeaAbout.class) };
		// TeaItem has no entry here, so on the item screen every menu entry starts another screen.
		Class<?>[] opened = { TeaTimer.class, TeaCollection.class, Preferences.class, PerfectTeaHelp.class, PerfectTeaAbout.class };

		for (Activity screen : screens) {
			String name = screen.getClass().getSimpleName();
			Menu menu = new RoboMenu(screen);
			assertTrue(name, screen.onCreateOptionsMenu(menu));
			// Five navigation entries plus the quit entry item99.
			assertEquals(name, 6, menu.size());
			for (int i = 0; i < ITEMS.length; i++) {
				// Relies on the item title strings having consecutive resource ids.
				assertEquals(name, screen.getString(R.string.item01 + i), menu.findItem(ITEMS[i]).getTitle().toString());
				assertTrue(name, screen.onOptionsItemSelected(menu.findItem(ITEMS[i])));
				Intent next = shadowOf(screen).getNextStartedActivity();
				// A screen's own entry opens nothing, but Settings opens itself again.
				if (opened[i] == screen.getClass() && !(screen instanceof Preferences)) {
					assertEquals(name, null, next);
				} else {
					assertEquals(name, opened[i].getName(), next.getComponent().getClassName());
				}
			}
			assertTrue(name, screen.onOptionsItemSelected(menu.findItem(R.id.item99)));
			AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(name, screen.getString(R.string.quit), shadowOf(quit).getMessage().toString());
			assertEquals(name, screen.getString(R.string.quit_yes), quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			// The negative button keeps the app running; idle(0) runs the posted dismissal before
			// isShowing is checked.
			quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			AppStart.idle(0);
			assertFalse(name, quit.isShowing());
		}
	}
}

/*
 * Robolectric tests of the tea collection and the single-tea screen, both reached through the
 * timer's menu as in the app. Each test launches the app, opens the collection and clicks a row to
 * open TeaItem. It then acts on that screen's views or dialogs and checks the stored rows with
 * AppStart.query. back hands the item's result to the collection, which finishes and starts again,
 * so the fresh instance shows the saved data. Row positions depend on the settings and on any
 * seeded custom teas: by default the 19 default rows come first, custom teas follow them and the
 * add entry is last.
 */
package com.obmefen.android.perfecttea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	/**
	 * Index 2 in the default list is the row with _id 3, which the SQL checks address.
	 */
	private static final int ASSAM = 2; // default tea 3: 95 °C, 04:00, 6 g/cup, picture 6

	/** The collection, opened from the timer's menu as a user does. */
	private static TeaCollection openCollection() throws Exception {
		TeaTimer timer = AppStart.launch().get();
		// item02 is the timer's menu entry that starts TeaCollection, as follow's class check
		// asserts.
		shadowOf(timer).clickMenuItem(R.id.item02);
		return AppStart.follow(timer, TeaCollection.class).get();
	}

	private static TeaItem openTea(TeaCollection collection, int position) {
		shadowOf(collection.getListView()).performItemClick(position);
		return AppStart.follow(collection, TeaItem.class).get();
	}

	/** Hands the tea screen's result back to the collection, which reloads itself. */
	private static TeaCollection back(TeaCollection collection, TeaItem item) {
		// receiveResult feeds the item's result code back to the collection. The collection is
		// expected to finish and start itself again, and follow returns that new instance.
		shadowOf(collection).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), null);
		assertTrue(collection.isFinishing());
		return AppStart.follow(collection, TeaCollection.class).get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void chooseItem(int item) {
		// Takes the alert dialog shown most recently, so it must be called right after the click
		// that opened the list.
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(item);
	}

	@Test
	public void collectionListsTheTeasThenTheAddEntry() throws Exception {
		TeaCollection collection = openCollection();
		List<View> rows = AppStart.rows(collection.getListView());
		// 19 tea rows plus the add entry, which comes last at position 19.
		assertEquals(20, rows.size());
		View assam = rows.get(ASSAM);
		assertEquals("Assam Black Tea", AppStart.text(assam, R.id.tea));
		assertEquals("Black Tea", AppStart.text(assam, R.id.category));
		assertEquals("Morning", AppStart.text(assam, R.id.moment));
		assertEquals("95 °C", AppStart.text(assam, R.id.temperature));
		// The list's time text ends with a space, unlike the tea screen's "04:00".
		assertEquals("04:00 ", AppStart.text(assam, R.id.time));
		assertEquals("6 g/cup", AppStart.text(assam, R.id.amount));
		assertEquals(R.drawable.teapot_lightbrown, shadowOf(((ImageView) assam.findViewById(R.id.picture)).getDrawable()).getCreatedFromResId());
		View add = rows.get(19);
		assertEquals(AppStart.context().getString(R.string.add_tea_plus), AppStart.text(add, R.id.tea));
		assertEquals("", AppStart.text(add, R.id.temperature));
		// The add entry shows no temperature and draws its name in its own opaque text colour,
		// checked here as an ARGB int.
		assertEquals(0xFF00AA00, ((TextView) add.findViewById(R.id.tea)).getCurrentTextColor());
	}

	@Test
	public void collectionOrderFollowsSortAndHideSettings() throws Exception {
		AppStart.launch();
		AppStart.addCustomTea(1, "Zest");
		AppStart.addCustomTea(2, "Anise");
		// With both keys on, custom teas come first and names are ordered alphabetically, so Anise
		// precedes Zest and the defaults start with Assam. The add entry moves to 21, after 2
		// custom rows and 19 default rows.
		AppStart.setPreference("SortName", true);
		AppStart.setPreference("SortCollection", true);
		List<String> names = AppStart.names(openCollection().getListView());
		assertEquals(Arrays.asList("Anise", "Zest", "Assam Black Tea"), names.subList(0, 3));
		assertEquals(AppStart.context().getString(R.string.add_tea_plus), names.get(21));

		// With defaults hidden and no custom teas left, only the add entry remains and the
		// collection shows a warning dialog.
		AppStart.setPreference("HideDefault", true);
		AppStart.exec("DELETE FROM custom_teas");
		names = AppStart.names(openCollection().getListView());
		assertEquals(Arrays.asList(AppStart.context().getString(R.string.add_tea_plus)), names);
		assertEquals(AppStart.context().getString(R.string.pref_hidedefault_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aTeaShowsItsDetailsAndInfoReturnsToThem() throws Exception {
		TeaCollection collection = openCollection();
		// Changed after the collection opens but before the tea opens, so the tea screen reads the
		// description from the database when it is created.
		AppStart.exec("UPDATE default_teas SET description='Malty' WHERE _id=3");
		TeaItem item = openTea(collection, ASSAM);
		assertEquals("Assam Black Tea", AppStart.text(item, R.id.tea));
		assertEquals("95 °C", AppStart.text(item, R.id.temperature));
		assertEquals("04:00", AppStart.text(item, R.id.time));
		assertEquals("6 g/cup", AppStart.text(item, R.id.amount));
		assertEquals("Black Tea", AppStart.text(item, R.id.category));
		assertEquals("Natural", AppStart.text(item, R.id.taste));
		assertEquals("Morning", AppStart.text(item, R.id.moment));
		assertEquals("India", AppStart.text(item, R.id.origin));
		assertEquals("Strong", AppStart.text(item, R.id.strength));
		assertEquals("Malty", AppStart.text(item, R.id.description));
		assertEquals(R.drawable.teapot_lightbrown, shadowOf(((ImageView) item.findViewById(R.id.picture)).getDrawable()).getCreatedFromResId());
		// In view mode back, add and edit show; delete stays hidden for a default tea, and save
		// only appears while editing.
		assertEquals("[true, true, true, false, false]", Arrays.toString(new boolean[] { shown(item, R.id.back), shown(item, R.id.add),
				shown(item, R.id.edit), shown(item, R.id.delete), shown(item, R.id.save) }));

		click(item, R.id.edit);
		// Edit swaps the read-only fields for editors and shows info; info switches back.
		assertTrue(shown(item, R.id.tea_edit) && shown(item, R.id.info) && !shown(item, R.id.tea));
		click(item, R.id.info);
		assertTrue(shown(item, R.id.tea) && shown(item, R.id.edit) && !shown(item, R.id.tea_edit) && !shown(item, R.id.info));
	}

	@Test
	public void editingATeaSavesItAndTheCollectionShowsIt() throws Exception {
		TeaCollection collection = openCollection();
		TeaItem item = openTea(collection, ASSAM);
		click(item, R.id.edit);
		((TextView) item.findViewById(R.id.tea_edit)).setText("Assam Second Flush");

		click(item, R.id.temperature_adjust);
		// The temperature list has 11 choices, and index 3 maps to 80 °C.
		assertEquals(11, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		chooseItem(3);
		assertEquals("80 °C", AppStart.text(item, R.id.temperature_adjust));

		click(item, R.id.time_adjust);
		CustomTimePickerDialog picker = (CustomTimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's hour field holds the minutes, which is 4 for 04:00.
		assertEquals(4, picker.onSaveInstanceState().getInt("hour"));
		// 3 min 15 s is stored as 3*60+15 = 195 seconds, as the SQL check below shows.
		AppStart.pickTime(picker, 3, 15);
		assertEquals("03:15", AppStart.text(item, R.id.time_adjust));

		click(item, R.id.amount_adjust);
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		// Index 2 of "1" to "10" is amount 3.
		chooseItem(2);

		click(item, R.id.picture_adjust);
		// Index 9 of the picture list is Red, stored as picture 9 in the default icon set.
		assertEquals("Red", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[9].toString());
		chooseItem(9);
		assertEquals(R.drawable.teapot_red, shadowOf(((ImageView) item.findViewById(R.id.picture_adjust)).getDrawable()).getCreatedFromResId());

		click(item, R.id.save);
		assertTrue(item.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
		// Saving writes name, picture 9, temperature 80, time 195 and amount 3 to the default
		// tea's own row.
		assertEquals("Assam Second Flush,9,80,195,3;", AppStart.query("SELECT name, picture, temperature, time, amount FROM default_teas WHERE _id=3"));
		assertEquals("Assam Second Flush", AppStart.names(back(collection, item).getListView()).get(ASSAM));
	}

	@Test
	public void addingATeaInsertsItAsCustomTea() throws Exception {
		AppStart.launch();
		AppStart.addCustomTea(7, "Rooibos");
		TeaCollection collection = openCollection();
		// With one custom tea the rows are 19 defaults, Rooibos at 19, then the add entry at 20.
		TeaItem item = openTea(collection, 20);
		assertTrue(shown(item, R.id.tea_edit) && shown(item, R.id.save) && !shown(item, R.id.delete));
		// The add entry opens straight into edit mode, with an empty name and no delete button.
		assertEquals("", AppStart.text(item, R.id.tea_edit));
		((TextView) item.findViewById(R.id.tea_edit)).setText("Sencha");
		((TextView) item.findViewById(R.id.origin_edit)).setText("Japan");
		click(item, R.id.save);

		// The new row takes id 8, one above the highest existing id 7, and keeps the screen's
		// starting values. Picture 18 is the blank code of icon set 2 from
		// pictureCodesMoveBetweenIconSets.
		assertEquals("8,Sencha,95,120,5,Japan,18,en_US;",
				AppStart.query("SELECT _id, name, temperature, time, amount, origin, picture, locale FROM custom_teas WHERE _id > 7"));
		assertEquals("Sencha", AppStart.names(back(collection, item).getListView()).get(20));
		// A fresh launch also lists the new tea at position 20 on the timer, so the row was
		// persisted.
		assertEquals("Sencha", AppStart.names(AppStart.launch().get().getListView()).get(20));
	}

	@Test
	public void firstCustomTeaTakesIdOne() throws Exception {
		// Without custom teas the add entry sits at 19.
		TeaItem item = openTea(openCollection(), 19);
		((TextView) item.findViewById(R.id.tea_edit)).setText("Genmaicha");
		click(item, R.id.save);
		// With an empty table the first id is 1.
		assertEquals("1,Genmaicha;", AppStart.query("SELECT _id, name FROM custom_teas"));
	}

	@Test
	public void deletingACustomTeaRemovesItCancelAndBackChangeNothing() throws Exception {
		AppStart.launch();
		AppStart.addCustomTea(1, "Rooibos");
		TeaCollection collection = openCollection();

		TeaItem item = openTea(collection, 19);
		click(item, R.id.edit);
		((TextView) item.findViewById(R.id.tea_edit)).setText("Changed");
		// Cancel from edit mode and back from view mode both return RESULT_CANCELED and write
		// nothing.
		click(item, R.id.cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(item).getResultCode());
		assertTrue(item.isFinishing());
		item = openTea(collection, 19);
		click(item, R.id.back);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(item).getResultCode());
		assertEquals("Rooibos;", AppStart.query("SELECT name FROM custom_teas"));

		item = openTea(collection, 19);
		assertTrue(shown(item, R.id.delete));
		click(item, R.id.delete);
		// Delete removes the row at once, and the reloaded list falls back to 19 teas plus the add
		// entry.
		assertEquals("", AppStart.query("SELECT name FROM custom_teas"));
		assertEquals(20, back(collection, item).getListView().getAdapter().getCount());
	}

	@Test
	public void pictureCodesMoveBetweenIconSets() throws Exception {
		TeaItem item = openTea(openCollection(), ASSAM);
		// Each icon set's codes are offset by 19 from the previous set, both for a coloured
		// picture and for the blank code; -1 is the blank code in set 1.
		int[] brown = { 5, 24, 43, 62 };
		int[] blank = { -1, 18, 37, 56 };
		int[][] drawables = { { R.drawable.teapot_brown, R.drawable.tea_brown, R.drawable.teapot_tea_brown, R.drawable.teapot_tr_brown },
				{ R.drawable.tea_na, R.drawable.tea_na, R.drawable.tea_na, R.drawable.tea_na } };
		for (int set = 0; set < 4; set++) {
			String iconSet = String.valueOf(set + 1);
			for (int from = 0; from < 4; from++) {
				// getPictureResourceId moves a code from any set into the requested set, so all
				// four brown codes map to brown[set].
				assertEquals(brown[set], item.getPictureResourceId(brown[from], iconSet));
				assertEquals(blank[set], item.getPictureResourceId(blank[from], iconSet));
				// Collection resolves a code from any set to the drawable of the icon set it is
				// given, and every blank code maps to tea_na.
				Collection tea = new Collection(1, 1, "Tea", 95, 60, 5, "", "", brown[from], true, true, iconSet, "en");
				assertEquals(drawables[0][set], tea.getPictureResource());
				tea = new Collection(1, 1, "Tea", 95, 60, 5, "", "", blank[from], true, true, iconSet, "en");
				assertEquals(drawables[1][set], tea.getPictureResource());
			}
			// getPictureResource is given a code that already belongs to the given set.
			assertEquals(drawables[0][set], item.getPictureResource(brown[set], iconSet));
			assertEquals(drawables[1][set], item.getPictureResource(blank[set], iconSet));
		}
	}

	@Test
	public void pictureChoiceFollowsTheIconSetOfTheTeasCollection() throws Exception {
		AppStart.setPreference("IconsetDefault", "3");
		AppStart.setPreference("IconsetCustom", "4");
		AppStart.launch();
		AppStart.addCustomTea(1, "Rooibos");
		TeaCollection collection = openCollection();
		TeaItem item = openTea(collection, ASSAM);
		click(item, R.id.edit);
		// Under default icon set 3, picture 9 is stored as 47, which is 9 plus two offsets of 19,
		// and shown with set 3's drawable.
		item.setTeaPictureEdit(9);
		assertEquals("47", AppStart.text(item, R.id.picture_edit));
		assertEquals(R.drawable.teapot_tea_red, shadowOf(((ImageView) item.findViewById(R.id.picture_adjust)).getDrawable()).getCreatedFromResId());

		item = openTea(collection, 19);
		click(item, R.id.edit);
		// A custom tea uses the custom icon set 4, so code 18 lands as 56, the blank code of set
		// 4, drawn as tea_na.
		item.setTeaPictureEdit(18);
		assertEquals("56", AppStart.text(item, R.id.picture_edit));
		assertEquals(R.drawable.tea_na, shadowOf(((ImageView) item.findViewById(R.id.picture_adjust)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void amountUnitTakesSingularAndPlural() throws Exception {
		// Turning UnitA off switches amounts from grams per cup to spoon units.
		AppStart.setPreference("UnitA", false);
		TeaItem item = openTea(openCollection(), ASSAM);
		assertEquals("teaspoon", item.getTeaAmountUnit(1));
		assertEquals("teaspoons", item.getTeaAmountUnit(2));
		assertEquals("6 teaspoons", AppStart.text(item, R.id.amount));
		// Collection picks the unit word by its locale argument and its second boolean, which
		// chooses grams over spoons; an amount of 1 takes the singular.
		assertEquals("1 teaspoon", new Collection(1, 1, "Tea", 95, 60, 1, "", "", 0, true, false, "1", "en").getAmountStr());
		assertEquals("2 cuillères à café", new Collection(1, 1, "Tea", 95, 60, 2, "", "", 0, true, false, "1", "fr").getAmountStr());
		assertEquals("1 cuillère à café", new Collection(1, 1, "Tea", 95, 60, 1, "", "", 0, true, false, "1", "fr").getAmountStr());
		assertEquals("2 g/tasse", new Collection(1, 1, "Tea", 95, 60, 2, "", "", 0, true, true, "1", "fr").getAmountStr());
	}
}

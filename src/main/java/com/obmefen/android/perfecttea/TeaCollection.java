/*
 * Lists the teas of up to two collections read from the database, sorted and filtered by user
 * preferences. onCreate reads the shared preferences and resolves the locale first, then
 * initTeaCollection queries each collection. It appends a trailing entry for adding a tea and
 * installs the list adapter. Tapping a row copies all of that tea's fields into a Bundle and opens
 * the item screen for a result. Any activity result, whatever its code, finishes this activity and
 * relaunches it, so the list is rebuilt with fresh data and settings. The options menu opens the
 * timer, preferences, help and about screens, or asks before exiting.
 */
package com.obmefen.android.perfecttea;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class TeaCollection extends ListActivity implements View.OnClickListener {

	/** static definition **/
	private static final String LOG_TAG = "TeaCollection";
	/**
	 * While this is false, log() emits nothing.
	 */
	private static final boolean LOG_ENABLED = false;

	/** static intent **/
	private static final int ACTIVITY_TIMER = 12;
	/**
	 * onActivityResult never checks these codes, so every returning screen is handled the same
	 * way.
	 */
	private static final int ACTIVITY_LIST = 23;
	private static final int ACTIVITY_ITEM = 34;
	private static final int ACTIVITY_PREF = 45;
	private static final int ACTIVITY_HELP = 56;
	private static final int ACTIVITY_ABOUT = 67;

	/** variables **/
	private String currentlocale = "en_US";
	/**
	 * Both defaults are overwritten by initLocaleLanguage before the list is built.
	 */
	private String currentlanguage = "en";
	private SharedPreferences settings;

	/** tea collection **/
	private ArrayList<Collection> collectionList = new ArrayList<Collection>();
	private Collection collection;
	private Collection collection2;
	private Collection addCollection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.main_collection);

		// Must run before initTeaCollection, which passes currentlocale to the query and
		// currentlanguage to every Collection.
		initLocaleLanguage();
		initTeaCollection();
	}

	/************************************************************************************************/
	/** Creation de l'onMenu OptionMenu **/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Exit goes through a confirmation dialog rather than quitting directly.
		case R.id.item99:
			exitTimer();
			return true;

		case R.id.item01:
			// This list is finished before the timer starts, so it is not left underneath the
			// timer.
			finish();

			/**
			 * Intent de l'activite TeaTimer (le Minuteur)
			 */

			Intent teaTimerIntent = new Intent(this, TeaTimer.class);
			startActivityForResult(teaTimerIntent, ACTIVITY_TIMER);
			return true;

		case R.id.item02:
			return true;

		case R.id.item03:

			/**
			 * Intent de l'activite Preferences
			 */

			Intent preferencesIntent = new Intent(this, Preferences.class);
			// When preferences returns, onActivityResult relaunches this screen, and that is how
			// changed sort, hide or unit settings take effect.
			startActivityForResult(preferencesIntent, ACTIVITY_PREF);

			return true;

		case R.id.item04:
			Intent teaHelpIntent = new Intent(this, PerfectTeaHelp.class);
			// Help and about are started without a result, so returning from them does not rebuild
			// the list.
			startActivity(teaHelpIntent);

			return true;

		case R.id.item05:
			Intent teaAboutIntent = new Intent(this, PerfectTeaAbout.class);
			startActivity(teaAboutIntent);

			return true;
		}
		// Returning false leaves unmatched items to the framework.
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// position indexes collectionList directly, which matches the rows because the adapter was
		// built from this same list in the same order.
		displayToast(collectionList.get(position).name);

		Intent teaItem = new Intent(this, TeaItem.class);

		Bundle bundle = new Bundle();

		bundle.putInt("IDCOLLECTION", collectionList.get(position).idcollection);
		bundle.putInt("ID", collectionList.get(position).id);
		bundle.putString("NAME", collectionList.get(position).name);

		bundle.putInt("TEMPERATURE", collectionList.get(position).temperature);
		bundle.putInt("TIME", collectionList.get(position).time);
		bundle.putInt("AMOUNT", collectionList.get(position).amount);

		bundle.putString("CATEGORY", collectionList.get(position).category);
		bundle.putString("TASTE", collectionList.get(position).taste);
		bundle.putString("MOMENT", collectionList.get(position).moment);
		bundle.putString("ORIGIN", collectionList.get(position).origin);
		bundle.putString("STRENGTH", collectionList.get(position).strength);

		bundle.putString("DESCRIPTION", collectionList.get(position).description);
		bundle.putInt("PICTURE", collectionList.get(position).picture);

		teaItem.putExtras(bundle);

		// Whatever TeaItem returns, onActivityResult reloads the whole list.
		startActivityForResult(teaItem, ACTIVITY_ITEM);
	}

	/**
	 * Minuteur
	 */
	public void exitTimer() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the back key cannot dismiss it; the user must pick yes or no.
		builder.setTitle(R.string.item99).setMessage(R.string.quit).setIcon(R.drawable.icon).setCancelable(false)

		.setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				exitTimerOK();
			}
		}).setNegativeButton(R.string.quit_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void exitTimerOK() {
		// Ends the whole process, not just this activity.
		System.exit(0);
	}

	/**
	 * Les tracages.
	 */

	private static void log(String log) {
		if (LOG_ENABLED) {
			Log.d(LOG_TAG, log);
		}
	}

	/**
	 * Affiche un message temporaire
	 * 
	 * @param msg
	 *            (en string) le texte a afficher
	 */
	private void displayToast(String msg) {
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Affiche une Dialog Alerte
	 * 
	 * @param msg
	 *            (en string) le texte a afficher
	 */
	private void displayDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.item02).setMessage(msg).setIcon(R.drawable.icon).setCancelable(false)

		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Do nothing
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Creation de la liste des infusions
	 */
	public void initTeaCollection() {
		log(" => initTeaCollection()");

		DataBaseHelper myDbHelper = new DataBaseHelper(getApplicationContext());
		myDbHelper = new DataBaseHelper(this);

		try {
			myDbHelper.close();
			myDbHelper.getReadableDatabase();

			myDbHelper.openDataBase();

			// Defaults: database order, collection 1 before 2, nothing hidden, both unit flags
			// true, icon sets "1" and "2", timer "120".
			boolean sortByName = settings.getBoolean("SortName", false);
			boolean sortByCollection = settings.getBoolean("SortCollection", false);
			boolean HideDefault = settings.getBoolean("HideDefault", false);
			boolean unitT = settings.getBoolean("UnitT", true);
			boolean unitA = settings.getBoolean("UnitA", true);
			String iconSetDefault = settings.getString("IconsetDefault", "1");
			String iconSetCustom = settings.getString("IconsetCustom", "2");
			String iconSetFirstCollection = iconSetDefault;
			String iconSetSecondCollection = iconSetCustom;
			// Throws NumberFormatException if the stored Timer value is not an integer string.
			Integer defaultTimer = Integer.valueOf(settings.getString("Timer", "120"));

			// Stays null unless sorting by name; it is passed to getAllLines for both collections.
			String flagSort = null;

			int firstCollection = 1;
			int secondCollection = 2;

			if (sortByName) {
				flagSort = "name ASC";
			}

			// Swaps the order and the icon sets together, so each collection keeps its own icon
			// set: collection 2 gets the custom set and is listed first.
			if (sortByCollection) {
				firstCollection = 2;
				secondCollection = 1;
				iconSetFirstCollection = iconSetCustom;
				iconSetSecondCollection = iconSetDefault;
			}

			// Checked last, so it overrides the swap. With both flags set, only collection 2 is
			// shown (first 2, second 0).
			if (HideDefault) {
				firstCollection = 2;
				secondCollection = 0;
				iconSetFirstCollection = iconSetCustom;
				iconSetSecondCollection = iconSetDefault;
			}

			Cursor mCursor = myDbHelper.getAllLines(firstCollection, currentlocale, flagSort);

			int nbLines = mCursor.getCount();
			int nbColumns = mCursor.getColumnCount();

			// These indexes come from the first cursor and are reused for the second, so both
			// queries must return their columns in the same positions.
			int iPos01 = mCursor.getColumnIndex("_id");
			int iPos02 = mCursor.getColumnIndex("name");
			int iPos04 = mCursor.getColumnIndex("temperature");
			int iPos05 = mCursor.getColumnIndex("time");
			int iPos06 = mCursor.getColumnIndex("amount");
			int iPos07 = mCursor.getColumnIndex("category");
			int iPos08 = mCursor.getColumnIndex("moment");
			int iPos03 = mCursor.getColumnIndex("picture");
			int iPos09 = mCursor.getColumnIndex("taste");
			int iPos10 = mCursor.getColumnIndex("origin");
			int iPos11 = mCursor.getColumnIndex("strength");
			int iPos12 = mCursor.getColumnIndex("description");

			@SuppressWarnings("unused")
			ArrayList<String> table = new ArrayList<String>();

			int i = 0;
			// On an empty cursor isFirst is false, so the loop is skipped and i stays 0.
			mCursor.moveToFirst();

			if (mCursor != null) {

				if (mCursor.isFirst()) {
					// Runs exactly nbLines times: with 3 rows, i goes 1, 2, 3 and the loop stops.
					do {
						i++;

						// Numeric columns are read as strings and parsed, so a null or non-numeric
						// value throws NumberFormatException.
						collection = new Collection(firstCollection, Integer.valueOf(mCursor.getString(iPos01)),
								mCursor.getString(iPos02), Integer.valueOf(mCursor.getString(iPos04)),
								Integer.valueOf(mCursor.getString(iPos05)), Integer.valueOf(mCursor.getString(iPos06)),
								mCursor.getString(iPos07), mCursor.getString(iPos08),
								Integer.valueOf(mCursor.getString(iPos03)), mCursor.getString(iPos09),
								mCursor.getString(iPos10), mCursor.getString(iPos11), mCursor.getString(iPos12),
								unitT, unitA, iconSetFirstCollection, currentlanguage);

						collectionList.add(collection);

						mCursor.moveToNext();

					} while (i < nbLines);
				}
			}
			mCursor.close();

			// i is 0 only when the first query returned no rows. So this warns when collection 1
			// is hidden and collection 2 is empty.
			if (secondCollection == 0 && i == 0) {
				displayDialog(getString(R.string.pref_hidedefault_warning));
			}

			// 0 marks the second collection as hidden.
			if (secondCollection > 0) {

				Cursor mCursor2 = myDbHelper.getAllLines(secondCollection, currentlocale, flagSort);

				nbLines = mCursor2.getCount();
				nbColumns = mCursor2.getColumnCount();

				table = new ArrayList<String>();

				mCursor2.moveToFirst();

				if (mCursor2 != null) {
					if (mCursor2.isFirst()) {
						i = 0;

						do {

							i++;

							collection2 = new Collection(secondCollection, Integer.valueOf(mCursor2.getString(iPos01)),
									mCursor2.getString(iPos02), Integer.valueOf(mCursor2.getString(iPos04)),
									Integer.valueOf(mCursor2.getString(iPos05)), Integer.valueOf(mCursor2
											.getString(iPos06)), mCursor2.getString(iPos07),
									mCursor2.getString(iPos08), Integer.valueOf(mCursor2.getString(iPos03)),
									mCursor2.getString(iPos09), mCursor2.getString(iPos10),
									mCursor2.getString(iPos11), mCursor2.getString(iPos12), unitT, unitA,
									iconSetSecondCollection, currentlanguage

							);

							collectionList.add(collection2);

							mCursor2.moveToNext();
						} while (i < nbLines);
					}
				}
				mCursor2.close();

			}

			int defaultTemperature;

			// The temperature unit flag picks the default temperature for the add entry: 95 when
			// true, 185 when false.
			if (unitT) {
				defaultTemperature = 95;
			} else {
				defaultTemperature = 185;
			}

			// Always last in the list. It is tagged collection 2 with id 0, uses the custom icon
			// set even when the order is swapped, and takes the Timer preference as its time and 5
			// as its amount.
			addCollection = new Collection(2, 0, getString(R.string.add_tea_plus), defaultTemperature, defaultTimer, 5,
					"", "", Collection.MYNA, "", "", "", "", unitT, unitA, iconSetCustom, currentlanguage

			);

			collectionList.add(addCollection);

			CollectionAdapter collectionAdapter = new CollectionAdapter(this, R.layout.collection_row_list,
					collectionList);
			setListAdapter(collectionAdapter);

			myDbHelper.close();

		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Finishing and starting a new instance makes it rerun onCreate, which re-reads
		// preferences and the database. For example, after SortName is turned on, the new list
		// comes back sorted by name.
		finish();

		Intent teaCollectionIntent = new Intent(this, TeaCollection.class);
		startActivityForResult(teaCollectionIntent, ACTIVITY_LIST);
	}

	public void initAbout() {
		// Requires the current content view to contain device_name and device_version; otherwise
		// these are null and setText throws.
		TextView textviewDeviceName = (TextView) findViewById(R.id.device_name);
		TextView textviewDeviceVersion = (TextView) findViewById(R.id.device_version);

		textviewDeviceName.setText(getBrand() + " " + getModel());
		textviewDeviceVersion.setText("Android " + getOSVersion() + " (SDK : " + getSDKVersion() + ")");
	}

	public String getBrand() {
		return Build.BRAND;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getSDKVersion() {
		// Build.VERSION.SDK is the API level as a string.
		return Build.VERSION.SDK;
	}

	public String getFingerprint() {
		return Build.FINGERPRINT;
	}

	public void initLocaleLanguage() {

		// Any default locale starting with "fr", such as "fr_CA", maps to fr_FR; every other
		// locale, such as "de_DE", maps to en_US.
		currentlocale = Locale.getDefault().toString();

		if (currentlocale.startsWith("fr")) {
			currentlocale = "fr_FR";
			currentlanguage = "fr";
		} else {
			currentlocale = "en_US";
			currentlanguage = "en";
		}
	}


}

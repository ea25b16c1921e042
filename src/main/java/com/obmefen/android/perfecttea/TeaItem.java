/*
 * Shows one tea record on a single screen that switches between a read-only view and an editable
 * form, and writes changes to the SQLite database through DataBaseHelper. On create it reads the
 * unit and icon-set preferences and binds the widgets. It then takes the collection and tea ids
 * from the launching Intent: collection 2 with id 0 opens an empty add form, and any other pair is
 * loaded by viewTeaItemUpdated and shown read-only by setTeaItem. Button-bar clicks switch between
 * the view, add and edit layouts by toggling visibility. The temperature, time, amount and icon
 * pickers write into the "_edit" text fields, which saveTeaItem and deleteTeaItem read back before
 * calling the helper, setting the result and finishing.
 */
package com.obmefen.android.perfecttea;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class TeaItem extends Activity implements View.OnClickListener {
	/**
	 * TEA_ID is the Bundle key that carries the id across activity recreation; DATABASE_TABLE_2
	 * names the table that saveTeaItem queries for the highest existing id.
	 */
	private static final String TEA_ID = "TEA_ID", DATABASE_TABLE_2="custom_teas";  
	private static final String LOG_TAG = "TeaItem";
	/**
	 * While this stays false, log() does nothing, so none of the debug messages reach logcat.
	 */
	private static final boolean LOG_ENABLED = false;
	/**
	 * Request codes handed to startActivityForResult by the options menu for the timer, collection
	 * and preferences screens.
	 */
	private static final int ACTIVITY_TIMER = 12, ACTIVITY_LIST = 23, ACTIVITY_ITEM = 34,  ACTIVITY_PREF = 45,  ACTIVITY_HELP = 56,  ACTIVITY_ABOUT = 67;  
	/**
	 * initLocaleLanguage sets these to either "fr_FR"/"fr" or "en_US"/"en". The locale string is
	 * passed to every DataBaseHelper query and update here, and the language picks the icon-name
	 * list in chooseIcon.
	 */
	private String currentlocale = "en_US",currentlanguage = "en";
	private SharedPreferences settings;
	private Collection collection;
	private ArrayList<Collection> collectionList = new ArrayList<Collection>();
	
    private ImageView iBack, iInfo, iAdd, iEdit, iDelete, iSave, iCancel;
    private TextView iBackText, iInfoText, iAddText, iEditText, iDeleteText, iSaveText, iCancelText;
    private Button temperature_adjust,time_adjust,amount_adjust;
    private ImageButton picture_adjust;
    private ImageView picture_view;

    /**
     * Collection number from the Intent. Collection 1 uses the default icon set and hides Delete;
     * any other number uses the custom set and shows Delete, and a new tea is written to
     * collection 2.
     */
    public int idcollection = 0;
    public int id = 0;
    public String name = null;
	public int temperature = 0;
	public int time = 0;
    public int amount = 0;
	public String category = null;
	public String taste = null;
	public String moment = null;
    public String origin = null;
    public String strength = null;
    public String description = null;
    /**
     * Starts as NA (-1), the blank icon of set "1"; setTeaItem replaces it with the id converted
     * into the active icon set.
     */
    public int picture = NA;
    public String iconSet = null;
       
    /**
     * Holds {hours, minutes, seconds, milliseconds} from convertSecToMinSec; only indexes 1 and 2
     * are handed to the time picker.
     */
    private int[] countdownMinSec = new int[4];
    /**
     * Brew time being edited, in seconds, plus its formatted text. adjustCountdown, the dialog
     * callbacks and setTeaTimeEdit all share these two fields.
     */
    private int countdownSec;
    private String countdownStr;
    /**
     * The "_view" widgets make up the read-only layout and the "_edit" widgets hold the values
     * that save and delete read back, even while hidden. teaidcollection_view also carries state,
     * because getTeaCollectionView parses its text to choose the icon set and whether Delete is
     * shown.
     */
    private TextView 
    teaidcollection_view, teaidcollection_edit, 
    teaid_view, teaid_edit, 
    tea_view,tea_edit, 
    category_view,category_edit, 
    taste_view,taste_edit, 
    moment_view,moment_edit,
    temperature_view,temperature_txt_plus,temperature_edit,
    time_view,time_txt_plus,time_edit, 
    amount_view,amount_txt_plus,amount_edit, 
    origin_view,origin_edit, 
    strength_view,strength_edit, 
    description_view,description_edit, 
    picture_edit;
    
	/**
	 * Name of the row id column, the same column used by the MAX(_id) query in saveTeaItem.
	 */
	public static final String KEY_ID = "_id";
	
	// Icon ID
	public static final int NA	= -1;
	// Teapot icon set
	public static final int WHITE  		= 	0;
	/**
	 * Ids in the four icon sets are spaced so that each entry sits exactly 19 above the same entry
	 * in the previous set: blanks are -1, 18, 37 and 56, whites 0, 19, 38 and 57, up to dark blues
	 * 17, 36, 55 and 74. getPictureResourceId relies on this spacing to move an icon between sets
	 * by adding or subtracting multiples of 19.
	 */
	public static final int LIGHTGRAY 	= 	1;
	public static final int GRAY 		= 	2;
	public static final int BLACK 		= 	3;
	public static final int DARKBROWN 	= 	4;
	public static final int BROWN 		= 	5;
	public static final int LIGHTBROWN 	= 	6;
	public static final int VIOLET 		= 	7;
	public static final int MAGENTA 	= 	8;
	public static final int RED 		= 	9;
	public static final int ORANGE 		= 	10;
	public static final int YELLOW 		= 	11;
	public static final int GREEN 		= 	12;
	public static final int MEDIUMGREEN	= 	13;
	public static final int DARKGREEN 	= 	14;
	public static final int CYAN 		= 	15;
	public static final int BLUE 		= 	16;
	public static final int DARKBLUE 	= 	17;
	// Tea icon set
	public static final int MYNA      = 18;
	public static final int MYWHITE      = 19;
	public static final int MYLIGHTGRAY      = 20;
	public static final int MYGRAY      = 21;
	public static final int MYBLACK      = 22;
	public static final int MYDARKBROWN      = 23;
	public static final int MYBROWN      = 24;
	public static final int MYLIGHTBROWN      = 25;
	public static final int MYVIOLET      = 26;
	public static final int MYMAGENTA      = 27;
	public static final int MYRED      = 28;
	public static final int MYORANGE      = 29;
	public static final int MYYELLOW      = 30;
	public static final int MYGREEN      = 31;
	public static final int MYMEDIUMGREEN      = 32;
	public static final int MYDARKGREEN      = 33;
	public static final int MYCYAN      = 34;
	public static final int MYBLUE      = 35;
	public static final int MYDARKBLUE      = 36;
	// Teapot and tea icon set
	public static final int MYNA2      = 37;
	public static final int MYWHITE2      = 38;
	public static final int MYLIGHTGRAY2      = 39;
	public static final int MYGRAY2      = 40;
	public static final int MYBLACK2      = 41;
	public static final int MYDARKBROWN2      = 42;
	public static final int MYBROWN2      = 43;
	public static final int MYLIGHTBROWN2      = 44;
	public static final int MYVIOLET2      = 45;
	public static final int MYMAGENTA2      = 46;
	public static final int MYRED2      = 47;
	public static final int MYORANGE2      = 48;
	public static final int MYYELLOW2      = 49;
	public static final int MYGREEN2      = 50;
	public static final int MYMEDIUMGREEN2      = 51;
	public static final int MYDARKGREEN2      = 52;
	public static final int MYCYAN2      = 53;
	public static final int MYBLUE2      = 54;
	public static final int MYDARKBLUE2      = 55;
	// Teapot (tr) icon set
	public static final int MYNA3      = 56;
	public static final int MYWHITE3      = 57;
	public static final int MYLIGHTGRAY3      = 58;
	public static final int MYGRAY3      = 59;
	public static final int MYBLACK3      = 60;
	public static final int MYDARKBROWN3      = 61;
	public static final int MYBROWN3      = 62;
	public static final int MYLIGHTBROWN3      = 63;
	public static final int MYVIOLET3      = 64;
	public static final int MYMAGENTA3      = 65;
	public static final int MYRED3      = 66;
	public static final int MYORANGE3      = 67;
	public static final int MYYELLOW3      = 68;
	public static final int MYGREEN3      = 69;
	public static final int MYMEDIUMGREEN3      = 70;
	public static final int MYDARKGREEN3      = 71;
	public static final int MYCYAN3      = 72;
	public static final int MYBLUE3      = 73;
	public static final int MYDARKBLUE3      = 74;

	/**
	 * Each list holds the 18 color ids of one set in the common color order, with that set's blank
	 * last, so a list position selects the same color in every set. For example, position 9 gives
	 * "9" in the teapot list and "28" (MYRED) in the tea list, and position 18 gives the blank.
	 */
	private final CharSequence[] pictureRangeTeapot = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "-1"};
	private final CharSequence[] pictureRangeTea = {"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36", "18"};
	private final CharSequence[] pictureRangeTeapotTea = {"38", "39", "40", "41", "42", "43", "44", "45", "46", "47", "48", "49", "50", "51", "52", "53", "54", "55", "37"};
	private final CharSequence[] pictureRangeTeapotTr = {"57", "58", "59", "60", "61", "62", "63", "64", "65", "66", "67", "68", "69", "70", "71", "72", "73", "74", "56"};
	/**
	 * Display names in the same order and of the same length (19) as the id lists above, so the
	 * position the user picks in chooseIcon indexes both.
	 */
	private final CharSequence[] pictureRangeEn = {"White", "Light Gray", "Gray", "Black", "Dark Brown", "Brown", "Light Brown", "Violet", "Magenta", "Red", "Orange", "Yellow", "Light Green", "Green", "Dark Green", "Cyan", "Blue", "Dark Blue", "(Blank)"};
	private final CharSequence[] pictureRangeFr = {"Blanc", "Gris clair", "Gris", "Noir", "Marron foncé", "Marron", "Marron clair", "Violet", "Magenta", "Rouge", "Orange", "Jaune", "Vert clair", "Vert", "Vert foncé", "Cyan", "Bleu", "Bleu foncé", "(Aucune)"};


	/**
	 * Points at the Celsius or Fahrenheit list according to unitT; initTeaItem assigns it before
	 * adjustTemperature can use it.
	 */
	private CharSequence[] temperatureRange = null;
	/**
	 * The picked string is stored as it is, with no conversion, so the saved number is in
	 * whichever unit was active when it was chosen.
	 */
	private final CharSequence[] temperatureRangeC = {"65", "70", "75", "80", "84", "85", "90", "95", "100", "105", "110"};
	private final CharSequence[] temperatureRangeF = {"155", "160", "165", "170", "175", "175", "180", "185", "190", "195", "200"};
	
	/**
	 * Amount choices from 1 to 10; the text of the chosen entry is parsed back to an int in
	 * setTeaAmountEdit to pick the singular or plural unit.
	 */
	private final CharSequence[] amountRange = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};	
	/**
	 * Both default to true (Celsius and the first amount unit) and are reloaded from the "UnitT"
	 * and "UnitA" preferences in initTeaItem.
	 */
	private boolean unitT=true, unitA=true;
	/**
	 * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog for the brew-time
	 * picker.
	 */
	static final int TIME_DIALOG_ID = 0;

	/**
	 * Icon-set codes "1" to "4" from preferences, defaulting to "1" for collection 1 and "2" for
	 * custom teas; getPictureResourceId and setTeaPictureEdit act only on these four codes.
	 */
	String iconSetDefault = null;
	String iconSetCustom = null;
	
	/**
	 * The order matters: settings must exist before initTeaItem reads preferences, the layout must
	 * be set before findViewById, and the locale must be known before viewTeaItemUpdated queries
	 * the database.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.collection_item);
		initLocaleLanguage();
		initTeaItem();
	}
	
	/**
	 * Runs after onCreate, so the screen has already been filled from the Intent and the database;
	 * only the id field is taken from the saved state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) { 
		log("onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState); 
		id = savedInstanceState.getInt(TEA_ID); 
	}
	
	/**
	 * Only the tea id is saved; every other value is read again from the Intent extras or the
	 * database when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) { 
		log("onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putInt(TEA_ID, id);
	}
	

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}
 
	/**
	 * Timer, collection and preferences are started for a result, while help and about are started
	 * plainly; item99 asks before quitting. Any other id returns false so the framework can handle
	 * it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false ; 
		Intent i = null;
		switch (item.getItemId()) { 
		case R.id.item01:
			i = new Intent(this, TeaTimer.class);
			startActivityForResult(i, ACTIVITY_TIMER);
			result = true;
			break;
		case R.id.item02:
			i = new Intent(this, TeaCollection.class);
			startActivityForResult(i, ACTIVITY_LIST);
			result = true;
			break;
		case R.id.item03:
			i = new Intent(this, Preferences.class);
			startActivityForResult(i, ACTIVITY_PREF);
			result = true;
			break;
		case R.id.item04:
			i = new Intent(this, PerfectTeaHelp.class);
			startActivity(i);
			result = true;
			break;
		case R.id.item05:
			i = new Intent(this, PerfectTeaAbout.class);
			startActivity(i);
			result = true;
			break;
		case R.id.item99:
			exitTimer();
			result = true;
			break;
		} 
		return result; 
	}

	/**
	 * Compares the clicked view by identity against each stored widget. Back and Cancel close with
	 * RESULT_CANCELED; Info returns to view mode through viewTeaItem, which rewrites the edit
	 * fields from the Intent extras, so unsaved changes are dropped. The four adjust buttons only
	 * change the edit fields, and nothing reaches the database until Save.
	 */
	public void onClick(View v) {
		log(" => onClick(View v)");
		if (v == iBack) {
			displayToast(getResources().getString(R.string.back_tea));
			setResult(RESULT_CANCELED);
			finish();
			}
		if (v == iInfo) {
			displayToast(getResources().getString(R.string.info_tea));
			viewTeaItem();
			}
		if (v == iAdd) {
			displayToast(getResources().getString(R.string.add_tea));
			addTeaItem();
			}
		if (v == iEdit) {
			displayToast(getResources().getString(R.string.edit_tea));
			editTeaItem();
			}
		if (v == iDelete) {
			displayToast(getResources().getString(R.string.delete_tea));
			deleteTeaItem();
			}
		if (v == iSave) {
			displayToast(getResources().getString(R.string.save_tea));
			saveTeaItem();
			}
		if (v == iCancel) {
			displayToast(getResources().getString(R.string.cancel_tea));
			cancelTeaItem();
			}
		if (v == temperature_adjust) {
			adjustTemperature();
			}
		if (v == time_adjust) {
			adjustCountdown();
			}
		if (v == amount_adjust) {
			adjustAmount();
			}
		if (v == picture_adjust) {
			chooseIcon();
			}
	}
	
	/**
	 * Shows a confirmation dialog that cannot be dismissed by back or an outside touch; "yes"
	 * calls exitTimerOK and "no" only closes the dialog.
	 */
	public void exitTimer() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.item99)
	    .setMessage(R.string.quit)
	    .setIcon(R.drawable.icon)
	    .setCancelable(false)
	    .setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	exitTimerOK();
	        }
	    })
	    .setNegativeButton(R.string.quit_no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	dialog.cancel();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * finish() closes this screen, then System.exit(0) ends the whole application process, not
	 * only this activity.
	 */
	public void exitTimerOK() {
		this.finish();
		System.exit(0);
	}
	
	private static void log(String log) {
		if (LOG_ENABLED) {
			Log.d(LOG_TAG, log);
		}
	}
	
	/**
	 * Short toast on the base context; every button in onClick announces its action through this.
	 */
	private void displayToast(String msg) {
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs once from onCreate after the layout is set. It loads preferences, binds every widget
	 * and registers this activity as the click listener, then fills the screen in view mode or add
	 * mode depending on the Intent ids.
	 */
	public void initTeaItem() {
		
		// Preference keys with their fallbacks when they have never been set: Celsius and the
		// first amount unit, icon set "1" for the default collection and "2" for custom teas.
		unitT = settings.getBoolean("UnitT", true);
		unitA = settings.getBoolean("UnitA", true);
		iconSetDefault = settings.getString("IconsetDefault", "1");
		iconSetCustom = settings.getString("IconsetCustom", "2");
		
		// Temperature Unit
		if (unitT) { temperatureRange = temperatureRangeC; }
		else { temperatureRange = temperatureRangeF; }

		// Button bar init
		iBack = (ImageView) findViewById(R.id.back);
		// Each of the seven bar icons is routed to onClick; the matching text labels take no
		// clicks and are only shown or hidden with their icon.
		iBack.setOnClickListener(this);
		iBackText = (TextView) findViewById(R.id.back_txt);
		iInfo = (ImageView) findViewById(R.id.info);
		iInfo.setOnClickListener(this);
		iInfoText = (TextView) findViewById(R.id.info_txt);
		iAdd = (ImageView) findViewById(R.id.add);
		iAdd.setOnClickListener(this);
		iAddText = (TextView) findViewById(R.id.add_txt);
		iEdit = (ImageView) findViewById(R.id.edit);
		iEdit.setOnClickListener(this);
		iEditText = (TextView) findViewById(R.id.edit_txt);
		iDelete = (ImageView) findViewById(R.id.delete);
		iDelete.setOnClickListener(this);
		iDeleteText = (TextView) findViewById(R.id.delete_txt);
		iSave = (ImageView) findViewById(R.id.save);
		iSave.setOnClickListener(this);
		iSaveText = (TextView) findViewById(R.id.save_txt);
		iCancel = (ImageView) findViewById(R.id.cancel);
		iCancel.setOnClickListener(this);
		iCancelText = (TextView) findViewById(R.id.cancel_txt);
		    
	    // Details fields
		teaidcollection_view = (TextView) findViewById(R.id.teaidcollection);
		teaid_view = (TextView) findViewById(R.id.teaid);
		tea_view = (TextView) findViewById(R.id.tea);
		temperature_view = (TextView) findViewById(R.id.temperature);
		time_view = (TextView) findViewById(R.id.time);
		amount_view = (TextView) findViewById(R.id.amount);
		category_view = (TextView) findViewById(R.id.category);
		taste_view = (TextView) findViewById(R.id.taste);
		moment_view = (TextView) findViewById(R.id.moment);
	    origin_view = (TextView) findViewById(R.id.origin);
		strength_view = (TextView) findViewById(R.id.strength);
		description_view = (TextView) findViewById(R.id.description);
	    picture_view =  (ImageView) findViewById(R.id.picture);

	    // Button fields
		teaidcollection_edit = (TextView) findViewById(R.id.teaidcollection_edit);
		teaid_edit = (TextView) findViewById(R.id.teaid_edit);
		tea_edit = (TextView) findViewById(R.id.tea_edit);
		temperature_edit = (TextView) findViewById(R.id.temperature_edit);
		// The adjust buttons open pickers through onClick; the plain "_edit" text views next to
		// them hold the values that are saved.
		temperature_adjust = (Button) findViewById(R.id.temperature_adjust);
		temperature_adjust.setOnClickListener(this);
		temperature_txt_plus = (TextView) findViewById(R.id.temperature_txt_plus);
		time_edit = (TextView) findViewById(R.id.time_edit);
		time_adjust = (Button) findViewById(R.id.time_adjust);
		time_adjust.setOnClickListener(this);
		time_txt_plus = (TextView) findViewById(R.id.time_txt_plus);
		amount_edit = (TextView) findViewById(R.id.amount_edit);
		amount_adjust = (Button) findViewById(R.id.amount_adjust);
		amount_adjust.setOnClickListener(this);
		amount_txt_plus = (TextView) findViewById(R.id.amount_txt_plus);
		category_edit = (TextView) findViewById(R.id.category_edit);
		taste_edit = (TextView) findViewById(R.id.taste_edit);
		moment_edit = (TextView) findViewById(R.id.moment_edit);
	    origin_edit = (TextView) findViewById(R.id.origin_edit);
		strength_edit = (TextView) findViewById(R.id.strength_edit);
		description_edit = (TextView) findViewById(R.id.description_edit);
	    picture_edit =  (TextView) findViewById(R.id.picture_edit);	
	    picture_adjust = (ImageButton) findViewById(R.id.picture_adjust);
		picture_adjust.setOnClickListener(this);
		
		// The activity must be started with extras; a missing IDCOLLECTION or ID key reads as 0.
		Bundle bundle = getIntent().getExtras();
		idcollection = bundle.getInt("IDCOLLECTION");
		id = bundle.getInt("ID");

		// If tea is added, show edit mode
		if (idcollection==2 && id == 0) {
			viewTeaItem();
			addTeaItem();
		}
		else { viewTeaItemUpdated(); }	
	}

	/**
	 * Copies every tea value from the Intent extras into the fields and renders them with
	 * setTeaItem; a missing string key gives null and a missing int key gives 0, so a missing
	 * picture shows as WHITE.
	 */
	public void viewTeaItem() {
		// Read field from Bundle
		Bundle bundle = getIntent().getExtras();
		idcollection = bundle.getInt("IDCOLLECTION");
		id = bundle.getInt("ID");
		name = bundle.getString("NAME");
		temperature = bundle.getInt("TEMPERATURE");
		time = bundle.getInt("TIME");
		amount = bundle.getInt("AMOUNT");
		category = bundle.getString("CATEGORY");
		taste = bundle.getString("TASTE");
		moment = bundle.getString("MOMENT");
	    origin = bundle.getString("ORIGIN");
		strength = bundle.getString("STRENGTH");
		description = bundle.getString("DESCRIPTION");
	    picture = bundle.getInt("PICTURE");
	    
	    setTeaItem();
	}
	
	/**
	 * Reloads the tea from the database by collection, current locale and id instead of trusting
	 * the Intent extras, so values saved earlier are shown, then renders them through setTeaItem.
	 */
	public void viewTeaItemUpdated() {
		
		// Read field from Bundle
		Bundle bundle = getIntent().getExtras();
		idcollection = bundle.getInt("IDCOLLECTION");
		id = bundle.getInt("ID");

		new DataBaseHelper(getApplicationContext());
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		
		// Open the database
	    try {
	    	// The helper is closed, opened with getReadableDatabase and then opened again with
	    	// openDataBase before the query; delete and save use the same sequence without the
	    	// first close.
	    	myDbHelper.close();
	    	myDbHelper.getReadableDatabase();
			myDbHelper.openDataBase();
	    	// Numeric columns are read as strings and parsed with Integer.valueOf, so a null or
	    	// non-numeric value throws NumberFormatException.
	    	Cursor mCursor = myDbHelper.getOneLine(idcollection, currentlocale, id);
			int nbLines = mCursor.getCount();
			mCursor.getColumnCount();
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
			int i = 0;
			// With zero rows, moveToFirst fails, isFirst is false and the loop is skipped, so the
			// fields keep their previous values and setTeaItem shows those.
			mCursor.moveToFirst();
			if (mCursor != null && mCursor.isFirst()) {
				// Runs once per row; each pass overwrites the same fields, so with several rows
				// the last one wins.
				do {
					i++;
					name = mCursor.getString(iPos02);
					temperature = Integer.valueOf(mCursor.getString(iPos04));
					time = Integer.valueOf(mCursor.getString(iPos05));
					amount = Integer.valueOf(mCursor.getString(iPos06));
					category = mCursor.getString(iPos07);
					taste = mCursor.getString(iPos09);
					moment = mCursor.getString(iPos08);
					origin = mCursor.getString(iPos10);
					strength = mCursor.getString(iPos11);
					description = mCursor.getString(iPos12);
					picture = Integer.valueOf(mCursor.getString(iPos03));
					mCursor.moveToNext();
				} while (i<nbLines);
			}
			mCursor.close();
			myDbHelper.close(); 
  	    				    	
	    } catch (SQLException sqle) {
	    	throw sqle;
	    }
		setTeaItem();
	}
	
	/**
	 * Writes the current field values into both the view and edit widgets, resolves the icon for
	 * the active set, then switches the button bar and fields to view mode. It also serves as the
	 * reset after loading, which is why the edit fields are filled here too.
	 */
	public void setTeaItem() {

	    if (teaidcollection_view != null) {teaidcollection_view.setText(String.valueOf(idcollection));}
	    if (teaidcollection_edit != null) {teaidcollection_edit.setText(String.valueOf(idcollection));}
	    if (teaid_view != null) {teaid_view.setText(String.valueOf(id));}
	    if (teaid_edit != null) {teaid_edit.setText(String.valueOf(id));}
	    if (tea_view != null) {tea_view.setText(name);}
	    if (tea_edit != null) {tea_edit.setText(name);}
	    // The button shows the number with its unit (for example "80 " plus the Celsius unit
	    // string), while temperature_edit keeps the bare number that gets saved.
	    if (temperature_view != null) {temperature_view.setText(String.valueOf(temperature) + " " + getTeaTemperatureUnit());}
		if (temperature_edit != null) {temperature_edit.setText(String.valueOf(temperature));}
		if (temperature_adjust != null) {temperature_adjust.setText(String.valueOf(temperature) + " " + getTeaTemperatureUnit());}
		if (temperature_txt_plus != null) {temperature_txt_plus.setText(String.valueOf(temperature));}
		// The stored time is in seconds: 180 is shown as "03:00" through convertSecToStr, while
		// time_edit keeps "180".
		if (time_view != null) {time_view.setText(String.valueOf(convertSecToStr(time)));}
		if (time_edit != null) {time_edit.setText(String.valueOf(time));}
		if (time_adjust != null) {time_adjust.setText(String.valueOf(convertSecToStr(time)));}
		if (time_txt_plus != null) {time_txt_plus.setText(String.valueOf(convertSecToStr(time)));}
	    if (amount_view != null) {amount_view.setText(String.valueOf(amount) + " " + getTeaAmountUnit(amount));}
	    if (amount_edit != null) {amount_edit.setText(String.valueOf(amount));}
	    if (amount_adjust != null) {amount_adjust.setText(String.valueOf(amount) + " " + getTeaAmountUnit(amount));}
	    if (amount_txt_plus != null) {amount_txt_plus.setText(String.valueOf(amount));}
	    if (category_view != null) {category_view.setText(category);}
	    if (category_edit != null) {category_edit.setText(category);}
	    if (moment_view != null) {moment_view.setText(moment);}
	    if (moment_edit != null) {moment_edit.setText(moment);}
	    if (taste_view != null) {taste_view.setText(taste);}
	    if (taste_edit != null) {taste_edit.setText(taste);}
	    if (origin_view != null) {origin_view.setText(origin);}
	    if (origin_edit != null) {origin_edit.setText(origin);}
	    if (strength_view != null) {strength_view.setText(strength);}
	    if (strength_edit != null) {strength_edit.setText(strength);}
	    if (description_view != null) {description_view.setText(description);}
	    if (description_edit != null) {description_edit.setText(description);}
	    // This must follow the teaidcollection_view assignment at the top of the method, because
	    // getTeaCollectionView parses that text.
	    if (getTeaCollectionView()==1) {iconSet = iconSetDefault;}
	    else {iconSet = iconSetCustom;}
	    // The converted id is written back into picture, so picture_edit and a later save use the
	    // id from the active set. For example, 28 (MYRED) with set "1" becomes 9, which
	    // getPictureResource maps to teapot_red.
	    picture = getPictureResourceId(picture, iconSet);
	    if (picture_view != null) {picture_view.setImageResource(getPictureResource(picture, iconSet));}
	    if (picture_edit != null) {picture_edit.setText(String.valueOf(picture));}
	    if (picture_adjust != null) {picture_adjust.setImageResource(getPictureResource(picture, iconSet));}
	    
	    // View-mode bar: Back, Add and Edit are shown, Info, Save and Cancel are hidden, and
	    // Delete depends on the collection.
	    iBack.setVisibility(View.VISIBLE);
	    iBackText.setVisibility(View.VISIBLE);
	    
	    
	    iInfo.setVisibility(View.GONE);
	    iInfoText.setVisibility(View.GONE);
	    iAdd.setVisibility(View.VISIBLE);
	    iAddText.setVisibility(View.VISIBLE);
	    iEdit.setVisibility(View.VISIBLE);
	    iEditText.setVisibility(View.VISIBLE);
	    // Collection 1 never offers Delete in view mode; the same rule is repeated in editTeaItem.
	    if (getTeaCollectionView()==1) {
	    iDelete.setVisibility(View.GONE);
	    iDeleteText.setVisibility(View.GONE);
	    }
	    else {
	    	iDelete.setVisibility(View.VISIBLE);
		    iDeleteText.setVisibility(View.VISIBLE);
	    }
	    iSave.setVisibility(View.GONE);
	    iSaveText.setVisibility(View.GONE);
	    iCancel.setVisibility(View.GONE);
	    iCancelText.setVisibility(View.GONE);
	    
	    // View mode shows the "_view" widgets and hides the editors; the description widgets are
	    // not toggled here or in the add and edit modes.
	    tea_view.setVisibility(View.VISIBLE);
	    temperature_view.setVisibility(View.VISIBLE);
	    time_view.setVisibility(View.VISIBLE);
	    amount_view.setVisibility(View.VISIBLE);
	    category_view.setVisibility(View.VISIBLE);
	    taste_view.setVisibility(View.VISIBLE);
	    moment_view.setVisibility(View.VISIBLE);
	    origin_view.setVisibility(View.VISIBLE);
	    strength_view.setVisibility(View.VISIBLE);
	    
	    picture_view.setVisibility(View.VISIBLE);

	    tea_edit.setVisibility(View.GONE);
	    temperature_adjust.setVisibility(View.GONE);
	    time_adjust.setVisibility(View.GONE);
	    amount_adjust.setVisibility(View.GONE);
	    category_edit.setVisibility(View.GONE);
	    taste_edit.setVisibility(View.GONE);
	    moment_edit.setVisibility(View.GONE);
	    origin_edit.setVisibility(View.GONE);
	    strength_edit.setVisibility(View.GONE);
	    
	    picture_adjust.setVisibility(View.GONE);
	    
	}
	
	public void addTeaItem() {
		
		// Collection "2" and id "0" in the edit fields make saveTeaItem take the insert branch.
		// Only the name is cleared, so the other edit fields keep the values viewTeaItem put
		// there.
		teaidcollection_edit.setText("2");
	    teaid_edit.setText("0");
		tea_edit.setText("");
		
		// MYNA is the tea set's blank icon. It is converted to the custom icon set, so with set "1"
		// it becomes -1 and with set "3" it becomes 37.
		int r = MYNA;
		r = getPictureResourceId(r, iconSetCustom);
		picture_view.setImageResource(getPictureResource(r, iconSetCustom));
        picture_edit.setText(String.valueOf(r));
        picture_adjust.setImageResource(getPictureResource(r, iconSetCustom));

        // Add-mode bar offers only Back, Save and Cancel, so there is nothing to delete or return
        // to view mode from.
        iBack.setVisibility(View.VISIBLE);
        iBackText.setVisibility(View.VISIBLE);
        
	    iInfo.setVisibility(View.GONE);
	    iInfoText.setVisibility(View.GONE);
        iAdd.setVisibility(View.GONE);
	    iAddText.setVisibility(View.GONE);
        iEdit.setVisibility(View.GONE);
	    iEditText.setVisibility(View.GONE);
	    iDelete.setVisibility(View.GONE);
	    iDeleteText.setVisibility(View.GONE);
        iSave.setVisibility(View.VISIBLE);
	    iSaveText.setVisibility(View.VISIBLE);
        iCancel.setVisibility(View.VISIBLE);
	    iCancelText.setVisibility(View.VISIBLE);
	    
	    tea_view.setVisibility(View.GONE);
	    temperature_view.setVisibility(View.GONE);
	    time_view.setVisibility(View.GONE);
	    amount_view.setVisibility(View.GONE);
	    category_view.setVisibility(View.GONE);
	    taste_view.setVisibility(View.GONE);
	    moment_view.setVisibility(View.GONE);
	    origin_view.setVisibility(View.GONE);
	    strength_view.setVisibility(View.GONE);
	    picture_view.setVisibility(View.GONE);

	    tea_edit.setVisibility(View.VISIBLE);
	    temperature_adjust.setVisibility(View.VISIBLE);
	    time_adjust.setVisibility(View.VISIBLE);
	    amount_adjust.setVisibility(View.VISIBLE);
	    category_edit.setVisibility(View.VISIBLE);
	    taste_edit.setVisibility(View.VISIBLE);
	    moment_edit.setVisibility(View.VISIBLE);
	    origin_edit.setVisibility(View.VISIBLE);
	    strength_edit.setVisibility(View.VISIBLE);

	    picture_adjust.setVisibility(View.VISIBLE);

	}

	/**
	 * Changes only visibility, not any field value, so the edit fields still hold what setTeaItem
	 * wrote. Info is shown so the user can go back to view mode, and Delete follows the same
	 * collection-1 rule as view mode.
	 */
	public void editTeaItem() {
		
        iBack.setVisibility(View.VISIBLE);
        iBackText.setVisibility(View.VISIBLE);
        iInfo.setVisibility(View.VISIBLE);
        iInfoText.setVisibility(View.VISIBLE);
        iAdd.setVisibility(View.GONE);
        iAddText.setVisibility(View.GONE);
        iEdit.setVisibility(View.GONE);
        iEditText.setVisibility(View.GONE);
        if (getTeaCollectionView()==1) {
		    iDelete.setVisibility(View.GONE);
		    iDeleteText.setVisibility(View.GONE);
		    }
		    else {
		    	iDelete.setVisibility(View.VISIBLE);
			    iDeleteText.setVisibility(View.VISIBLE);
		    }
        iSave.setVisibility(View.VISIBLE);
	    iSaveText.setVisibility(View.VISIBLE);
        iCancel.setVisibility(View.VISIBLE);
	    iCancelText.setVisibility(View.VISIBLE);
	    
	    tea_view.setVisibility(View.GONE);
	    temperature_view.setVisibility(View.GONE);
	    time_view.setVisibility(View.GONE);
	    amount_view.setVisibility(View.GONE);
	    category_view.setVisibility(View.GONE);
	    taste_view.setVisibility(View.GONE);
	    moment_view.setVisibility(View.GONE);
	    origin_view.setVisibility(View.GONE);
	    strength_view.setVisibility(View.GONE);
	    picture_view.setVisibility(View.GONE);

	    tea_edit.setVisibility(View.VISIBLE);
	    temperature_adjust.setVisibility(View.VISIBLE);
	    time_adjust.setVisibility(View.VISIBLE);
	    amount_adjust.setVisibility(View.VISIBLE);
	    category_edit.setVisibility(View.VISIBLE);
	    taste_edit.setVisibility(View.VISIBLE);
	    moment_edit.setVisibility(View.VISIBLE);
	    origin_edit.setVisibility(View.VISIBLE);
	    strength_edit.setVisibility(View.VISIBLE);

	    picture_adjust.setVisibility(View.VISIBLE);

	}

	/**
	 * Leaves the database untouched and returns RESULT_CANCELED to the caller.
	 */
	public void cancelTeaItem() {
		
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void deleteTeaItem() {
		// The id comes from the hidden teaid_edit text, which setTeaItem or addTeaItem filled;
		// text that is not a number throws NumberFormatException.
		int check_teaid = Integer.valueOf(String.valueOf(teaid_edit.getText()));
		
		// Update DataBase
		new DataBaseHelper(getApplicationContext());
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		// Open the database
	    try {
	    	myDbHelper.getReadableDatabase();
			myDbHelper.openDataBase();
			// The row is identified by the collection in teaidcollection_edit, the current locale
			// and the parsed id.
			myDbHelper.deleteTea(getTeaCollectionEdit(), currentlocale, check_teaid);
	    	myDbHelper.close(); 
  	    				    	
	    } catch (SQLException sqle) {
	    	throw sqle;
	    }
	    
		// Reports RESULT_OK once deleteTea has returned, then closes the screen.
		setResult(RESULT_OK);
		finish();
	}

	public void saveTeaItem() {
		
		// An id of 0 here means the tea has no row yet; addTeaItem sets it for a new tea.
		int check_teaid = Integer.valueOf(String.valueOf(teaid_edit.getText()));
		
		// Update DataBase
		new DataBaseHelper(getApplicationContext());
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		// Open the database
		SQLiteDatabase mDb = null;
	    try {
	    	mDb = myDbHelper.getReadableDatabase();
			myDbHelper.openDataBase();
			// Id 0 inserts a new row, and any other id updates the existing row in the collection
			// read from teaidcollection_edit.
			if (check_teaid == 0) {
				// New tea: next id after the highest custom one
				Cursor mCursor = mDb.rawQuery("SELECT MAX(_id) FROM "+DATABASE_TABLE_2, null);					
				if (mCursor == null) {
					check_teaid = 1;
				}
				else {
					mCursor.moveToFirst();
					// If the highest id in the table is 7, the new tea gets id 8.
					check_teaid = mCursor.getInt(0) + 1;
					mCursor.close();
				}
				// Every value except the id is passed as the text of its edit field, so numbers
				// arrive as strings such as "80" or "180".
				myDbHelper.insertTea(getTeaCollectionEdit(), currentlocale, check_teaid, getTeaNameEdit(), getTeaTemperatureEdit(), getTeaTimeEdit(), getTeaAmountEdit(), getTeaCategoryEdit(), getTeaMomentEdit(), getTeaTasteEdit(), getTeaOriginEdit(), getTeaStrengthEdit(), getTeaDescriptionEdit(), getTeaPictureEdit());
			} else { 
				myDbHelper.updateTea(getTeaCollectionEdit(), currentlocale, check_teaid, getTeaNameEdit(), getTeaTemperatureEdit(), getTeaTimeEdit(), getTeaAmountEdit(), getTeaCategoryEdit(), getTeaMomentEdit(), getTeaTasteEdit(), getTeaOriginEdit(), getTeaStrengthEdit(), getTeaDescriptionEdit(), getTeaPictureEdit());
			}

	    	myDbHelper.close(); 
	    } catch (SQLException sqle) {
	    	throw sqle;
		}
	    
		// Both the insert and the update paths end with RESULT_OK and close the screen.
		setResult(RESULT_OK);
		finish();
	}

    /**
     * Parses the collection number from the view widget's text, which setTeaItem sets; this text
     * decides the icon set and whether Delete is offered.
     */
    public int getTeaCollectionView() {
    	return Integer.valueOf(String.valueOf(teaidcollection_view.getText()));
	}
    
    /**
     * Parses the collection number that save and delete use, which may differ from the view value
     * after addTeaItem writes "2".
     */
    public int getTeaCollectionEdit() {
    	return Integer.valueOf(String.valueOf(teaidcollection_edit.getText()));
	}

    public String getTeaNameEdit() {
    	return String.valueOf(tea_edit.getText());
	}
    
    public String getTeaTemperatureEdit() {
    	return String.valueOf(temperature_edit.getText());
	}
    
    /**
     * Picks the Celsius or Fahrenheit unit string from resources according to the unitT
     * preference.
     */
    public String getTeaTemperatureUnit() {
        String unit_tea_temperature = null;
    	if (unitT) {unit_tea_temperature = getResources().getString(R.string.temperature_txt_plus_1);}
        else {unit_tea_temperature = getResources().getString(R.string.temperature_txt_plus_2);}
		return unit_tea_temperature;
	}
    
    public String getTeaTimeEdit() {
    	return String.valueOf(time_edit.getText());
	}
    
    public String getTeaAmountEdit() {
    	return String.valueOf(amount_edit.getText());
	}
    
    /**
     * With unitA the first unit is used whatever the count; otherwise amounts above 1 get the
     * plural string. For example, 1 gives amount_txt_plus_2 and 2 gives amount_txt_plus_2s.
     */
    public String getTeaAmountUnit(Integer amount) {
        String unit_tea_amount = null;
    	if (unitA) {unit_tea_amount = getResources().getString(R.string.amount_txt_plus_1);}
        else if (amount > 1) unit_tea_amount = getResources().getString(R.string.amount_txt_plus_2s);
        else unit_tea_amount = getResources().getString(R.string.amount_txt_plus_2);
		return unit_tea_amount;
	}
    
    public String getTeaCategoryEdit() {
    	return String.valueOf(category_edit.getText());
	}

    public String getTeaMomentEdit() {
    	return String.valueOf(moment_edit.getText());
	}

    public String getTeaTasteEdit() {
    	return String.valueOf(taste_edit.getText());
	}

    public String getTeaOriginEdit() {
    	return String.valueOf(origin_edit.getText());
	}
  
    public String getTeaStrengthEdit() {
    	return String.valueOf(strength_edit.getText());
	}

    public String getTeaDescriptionEdit() {
    	return String.valueOf(description_edit.getText());
	}
   
    public String getTeaPictureEdit() {
    	return String.valueOf(picture_edit.getText());
	}
   
    /**
     * Stores the bare value for saving and puts the value with its unit on the button and the
     * label.
     */
    public void setTeaTemperatureEdit( CharSequence valeur) {
		temperature_edit.setText(String.valueOf(valeur));
		temperature_adjust.setText(valeur + " " + getTeaTemperatureUnit());
    	temperature_txt_plus.setText(valeur + " " + getTeaTemperatureUnit());
	}

    /**
     * Copies countdownSec and countdownStr, so callers must set both before calling.
     */
    public void setTeaTimeEdit() {
		time_edit.setText(String.valueOf(countdownSec));
		time_adjust.setText(countdownStr);
    	time_txt_plus.setText(countdownStr);
	}
    
    /**
     * The value must parse as an int to choose between the singular and plural unit; the entries
     * of amountRange always do.
     */
    public void setTeaAmountEdit( CharSequence valeur) {
		amount_edit.setText(String.valueOf(valeur));
		amount_adjust.setText(valeur + " " + getTeaAmountUnit(Integer.valueOf(String.valueOf(valeur))));
    	amount_txt_plus.setText(valeur + " " + getTeaAmountUnit(Integer.valueOf(String.valueOf(valeur))));
	}
    	
    /**
     * The argument is a list position from 0 to 18. It is mapped to the id at that position in the
     * set of the collection being edited, written to picture_edit, and used to show the matching
     * drawable; it also updates the shared iconSet field.
     */
    public void setTeaPictureEdit( int valeur) {
    	String pictureval = null;
    	if (getTeaCollectionEdit()==1) {iconSet = iconSetDefault;}
	    else {iconSet = iconSetCustom;}
    	// For example, position 18 with set "3" gives "37" (MYNA2). A set code other than "1" to
    	// "4" leaves pictureval null, and Integer.valueOf then throws NumberFormatException.
    	if (iconSet.equalsIgnoreCase("1")) {pictureval = String.valueOf(pictureRangeTeapot[valeur]);}
    	else if (iconSet.equalsIgnoreCase("2")) {pictureval = String.valueOf(pictureRangeTea[valeur]);}   
    	else if (iconSet.equalsIgnoreCase("3")) {pictureval = String.valueOf(pictureRangeTeapotTea[valeur]);}   
    	else if (iconSet.equalsIgnoreCase("4")) {pictureval = String.valueOf(pictureRangeTeapotTr[valeur]);}
   
    	// The id is already in iconSet, so getPictureResourceId returns it unchanged; it is passed
    	// through only to reach getPictureResource.
    	int pictureid = getPictureResourceId(Integer.valueOf(pictureval), iconSet);
		picture_edit.setText(pictureval);
		picture_adjust.setImageResource(getPictureResource(pictureid,iconSet));
	}
	
	/**
	 * Shows the temperatures for the current unit as a list; a choice is announced in a toast and
	 * written to the edit widgets. For example, index 3 in Celsius stores "80".
	 */
	public void adjustTemperature() {
		log(" => adjustTemperature");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.temperature_txt) + " " + getTeaTemperatureUnit());
		builder.setItems(temperatureRange, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	displayToast(String.valueOf(temperatureRange[item]) + " " + getTeaTemperatureUnit());
		    	setTeaTemperatureEdit(temperatureRange[item]);
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Seeds the picker state from the seconds in time_edit and opens the time dialog. showDialog
	 * returns at once, so setTeaTimeEdit here only rewrites the current value; the picker's
	 * callback sets the new one later.
	 */
	public void adjustCountdown() {
		log(" => adjustCountdown");
		countdownSec = Integer.valueOf(getTeaTimeEdit());
		countdownStr = convertSecToStr(countdownSec);
		showDialog(TIME_DIALOG_ID);
		setTeaTimeEdit();
	}
	
	public void adjustAmount() {
		log(" => adjustAmount");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Passing 100 forces the plural unit in the title and toast when unitA is false.
		builder.setTitle(getResources().getString(R.string.amount_txt) + " " + getTeaAmountUnit(100));
		builder.setItems(amountRange, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        displayToast(String.valueOf(amountRange[item]) + " " + getTeaAmountUnit(100));
		        setTeaAmountEdit(amountRange[item]);
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Lists the icon color names; the position the user picks is passed to setTeaPictureEdit,
	 * which turns it into an id from the current collection's set.
	 */
	public void chooseIcon() {
		log(" => chooseIcon");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.picture_txt) + " " );
		String iconSet;
		CharSequence[] pictureRange = null;
		if (getTeaCollectionEdit()==1) {iconSet = iconSetDefault;}
	    else {iconSet = iconSetCustom;}
    	if (iconSet.equalsIgnoreCase("1")) {pictureRange = pictureRangeTeapot;}
    	else if (iconSet.equalsIgnoreCase("2")) {pictureRange = pictureRangeTea;}   
    	else if (iconSet.equalsIgnoreCase("3")) {pictureRange = pictureRangeTeapotTea;}   
    	else if (iconSet.equalsIgnoreCase("4")) {pictureRange = pictureRangeTeapotTr;}
    	// The list shows color names in the current language
    	if (currentlanguage.equalsIgnoreCase("fr")) {pictureRange = pictureRangeFr;}
    	else {pictureRange = pictureRangeEn;}
    	// A final copy so the anonymous listener can read the same labels for its toast.
    	final CharSequence[] sequences = pictureRange;
		builder.setItems(pictureRange, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        displayToast(String.valueOf(sequences[item]));
		        setTeaPictureEdit(item);
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The managed-dialog mechanism calls this once for each id. The picker's hour field receives
	 * minutes and its minute field receives seconds: 210 seconds gives {0, 3, 30, 210000}, shown
	 * as 3:30.
	 */
	protected Dialog onCreateDialog(int id) {
		log(" => onCreateDialog");
		Dialog dialog = null;
		switch(id) {
		    case TIME_DIALOG_ID:
		    	countdownMinSec = convertSecToMinSec(countdownSec); 
		        dialog = new CustomTimePickerDialog(this, mTimeSetListener	, countdownMinSec[1], countdownMinSec[2], true);
		        break;
		}
		return dialog;
	}

	/**
	 * Called each time the reused dialog is shown, so the picker is reset to the current
	 * countdownSec instead of the value it had when first created.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		log(" => onPrepareDialog");
		switch(id) {
		    case TIME_DIALOG_ID:
		    	countdownMinSec = convertSecToMinSec(countdownSec); 
		        ((TimePickerDialog) dialog).updateTime(countdownMinSec[1], countdownMinSec[2]);
		        break;
		}
	}
  
    /**
     * Moves an icon id into the target set: the range it falls in shows its source set, and the id
     * is shifted by the gap between the two sets. For example, 47 (MYRED2) becomes 66 (MYRED3) for
     * set "4" and 28 (MYRED) for set "2". Ids outside -1 to 74, or a set code other than "1" to
     * "4", come back unchanged.
     */
    public int getPictureResourceId( int picture, String iconSet) {
    	if (iconSet.equalsIgnoreCase("1")) { 
    		if (picture >= NA && picture <= DARKBLUE) {} // Teapot
    		else if (picture >= MYNA && picture <= MYDARKBLUE) {picture = picture - 19;} // Tea -> Teapot
    		else if (picture >= MYNA2 && picture <= MYDARKBLUE2) {picture = picture - 38;} // Teapot+Tea -> Teapot
    		else if (picture >= MYNA3 && picture <= MYDARKBLUE3) {picture = picture - 57;} // Teapot (tr) -> Teapot
    	}
    	else if (iconSet.equalsIgnoreCase("2")) {
    		if (picture >= NA && picture <= DARKBLUE) {picture = picture + 19;} // Teapot -> Tea
    		else if (picture >= MYNA && picture <= MYDARKBLUE) {} // Tea
    		else if (picture >= MYNA2 && picture <= MYDARKBLUE2) {picture = picture - 19;} // Teapot+Tea -> Tea
    		else if (picture >= MYNA3 && picture <= MYDARKBLUE3) {picture = picture - 38;} // Teapot (tr) -> Tea	
    	}
    	else if (iconSet.equalsIgnoreCase("3")) {
    		if (picture >= NA && picture <= DARKBLUE) {picture = picture + 38;} // Teapot -> Teapot+Tea
    		else if (picture >= MYNA && picture <= MYDARKBLUE) {picture = picture + 19;} // Tea -> Teapot+Tea
    		else if (picture >= MYNA2 && picture <= MYDARKBLUE2) {} // Teapot+Tea
    		else if (picture >= MYNA3 && picture <= MYDARKBLUE3) {picture = picture - 19;} // Teapot (tr) -> Teapot+Tea
    	}
    	else if (iconSet.equalsIgnoreCase("4")) {
    		if (picture >= NA && picture <= DARKBLUE) {picture = picture + 57;} // Teapot -> Teapot (tr)
    		else if (picture >= MYNA && picture <= MYDARKBLUE) {picture = picture + 38;} // Tea -> Teapot (tr)
    		else if (picture >= MYNA2 && picture <= MYDARKBLUE2) {picture = picture + 19;} // Teapot+Tea -> Teapot (tr)
    		else if (picture >= MYNA3 && picture <= MYDARKBLUE3) {} // Teapot (tr)
    	}
    	return picture;
    }
    
    /**
     * Maps an id from any set to its drawable. The blank of every set shows tea_na.
     */
    public int getPictureResource(int picture, String iconSet) {
    	int resource = R.drawable.tea_na;
		switch (picture) { 
		case NA:     		resource = R.drawable.tea_na;					break;
		case WHITE:     	resource = R.drawable.teapot_white;				break;
		case LIGHTGRAY:   	resource = R.drawable.teapot_lightgray;			break;
		case GRAY:   		resource = R.drawable.teapot_gray;				break;
		case BLACK:   		resource = R.drawable.teapot_black;				break;
		case DARKBROWN:   	resource = R.drawable.teapot_darkbrown;			break;
		case BROWN:   		resource = R.drawable.teapot_brown;				break;
		case LIGHTBROWN:   	resource = R.drawable.teapot_lightbrown;		break;
		case VIOLET:   		resource = R.drawable.teapot_violet;			break;
		case MAGENTA:   	resource = R.drawable.teapot_magenta;			break;
		case RED:   		resource = R.drawable.teapot_red;				break;
		case ORANGE:   		resource = R.drawable.teapot_orange;			break;
		case YELLOW:   		resource = R.drawable.teapot_yellow;			break;
		case GREEN:   		resource = R.drawable.teapot_green;				break;
		case MEDIUMGREEN:   resource = R.drawable.teapot_mediumgreen;		break;
		case DARKGREEN:   	resource = R.drawable.teapot_darkgreen;			break;
		case CYAN:   		resource = R.drawable.teapot_cyan;				break;
		case BLUE:   		resource = R.drawable.teapot_blue;				break;
		case DARKBLUE:   	resource = R.drawable.teapot_darkblue;			break;

		case MYNA:     		resource = R.drawable.tea_na;					break;
		case MYWHITE:     	resource = R.drawable.tea_white;				break;
		case MYLIGHTGRAY:   resource = R.drawable.tea_lightgray;			break;
		case MYGRAY:   		resource = R.drawable.tea_gray;				break;
		case MYBLACK:   	resource = R.drawable.tea_black;				break;
		case MYDARKBROWN:   resource = R.drawable.tea_darkbrown;			break;
		case MYBROWN:   	resource = R.drawable.tea_brown;				break;
		case MYLIGHTBROWN:  resource = R.drawable.tea_lightbrown;		break;
		case MYVIOLET:   	resource = R.drawable.tea_violet;			break;
		case MYMAGENTA:   	resource = R.drawable.tea_magenta;			break;
		case MYRED:   		resource = R.drawable.tea_red;				break;
		case MYORANGE:   	resource = R.drawable.tea_orange;			break;
		case MYYELLOW:   	resource = R.drawable.tea_yellow;			break;
		case MYGREEN:   	resource = R.drawable.tea_green;				break;
		case MYMEDIUMGREEN: resource = R.drawable.tea_mediumgreen;		break;
		case MYDARKGREEN:   resource = R.drawable.tea_darkgreen;			break;
		case MYCYAN:   		resource = R.drawable.tea_cyan;				break;
		case MYBLUE:   		resource = R.drawable.tea_blue;				break;
		case MYDARKBLUE:   	resource = R.drawable.tea_darkblue;			break;

		case MYNA2:     		resource = R.drawable.tea_na;					break;
		case MYWHITE2:     		resource = R.drawable.teapot_tea_white;			break;
		case MYLIGHTGRAY2:   	resource = R.drawable.teapot_tea_lightgray;		break;
		case MYGRAY2:   		resource = R.drawable.teapot_tea_gray;			break;
		case MYBLACK2:   		resource = R.drawable.teapot_tea_black;			break;
		case MYDARKBROWN2:   	resource = R.drawable.teapot_tea_darkbrown;		break;
		case MYBROWN2:   		resource = R.drawable.teapot_tea_brown;			break;
		case MYLIGHTBROWN2:  	resource = R.drawable.teapot_tea_lightbrown;	break;
		case MYVIOLET2:   		resource = R.drawable.teapot_tea_violet;			break;
		case MYMAGENTA2:   		resource = R.drawable.teapot_tea_magenta;		break;
		case MYRED2:   			resource = R.drawable.teapot_tea_red;			break;
		case MYORANGE2:   		resource = R.drawable.teapot_tea_orange;			break;
		case MYYELLOW2:   		resource = R.drawable.teapot_tea_yellow;			break;
		case MYGREEN2:   		resource = R.drawable.teapot_tea_green;			break;
		case MYMEDIUMGREEN2: 	resource = R.drawable.teapot_tea_mediumgreen;	break;
		case MYDARKGREEN2:   	resource = R.drawable.teapot_tea_darkgreen;		break;
		case MYCYAN2:   		resource = R.drawable.teapot_tea_cyan;			break;
		case MYBLUE2:   		resource = R.drawable.teapot_tea_blue;			break;
		case MYDARKBLUE2:   	resource = R.drawable.teapot_tea_darkblue;		break;
		
		case MYNA3:     		resource = R.drawable.tea_na;					break;
		case MYWHITE3:     		resource = R.drawable.teapot_tr_white;			break;
		case MYLIGHTGRAY3:   	resource = R.drawable.teapot_tr_lightgray;		break;
		case MYGRAY3:   		resource = R.drawable.teapot_tr_gray;			break;
		case MYBLACK3:   		resource = R.drawable.teapot_tr_black;			break;
		case MYDARKBROWN3:   	resource = R.drawable.teapot_tr_darkbrown;		break;
		case MYBROWN3:   		resource = R.drawable.teapot_tr_brown;			break;
		case MYLIGHTBROWN3:  	resource = R.drawable.teapot_tr_lightbrown;		break;
		case MYVIOLET3:   		resource = R.drawable.teapot_tr_violet;			break;
		case MYMAGENTA3:   		resource = R.drawable.teapot_tr_magenta;		break;
		case MYRED3:   			resource = R.drawable.teapot_tr_red;			break;
		case MYORANGE3:   		resource = R.drawable.teapot_tr_orange;			break;
		case MYYELLOW3:   		resource = R.drawable.teapot_tr_yellow;			break;
		case MYGREEN3:   		resource = R.drawable.teapot_tr_green;			break;
		case MYMEDIUMGREEN3: 	resource = R.drawable.teapot_tr_mediumgreen;	break;
		case MYDARKGREEN3:   	resource = R.drawable.teapot_tr_darkgreen;		break;
		case MYCYAN3:   		resource = R.drawable.teapot_tr_cyan;			break;
		case MYBLUE3:   		resource = R.drawable.teapot_tr_blue;			break;
		case MYDARKBLUE3:   	resource = R.drawable.teapot_tr_darkblue;		break;
			
		// Any id outside -1 to 74 falls back to the tea_white drawable.
		default: resource = R.drawable.tea_white;	break;	
		}
		return resource;
    }
    
	/**
	 * Splits the seconds into days, hours, minutes and seconds. Days and hours appear only when
	 * nonzero, and every part is padded to two digits, so 3725 gives "01:02:05" and 65 gives
	 * "01:05". Inputs above 2,147,483 seconds overflow the millisecond product.
	 */
	public static String convertSecToStr(int totalseconds) {
		log(" => convertSecToStr(int totalseconds)");
		int milliseconds = totalseconds*1000;
	    int seconds = (milliseconds / 1000);
	    int minutes = (seconds / 60);
	    seconds = seconds % 60;
	    int hours = (minutes / 60);
	    minutes = minutes % 60;
	    int days = (hours / 24);
	    hours = hours % 24;

	    String r = new String();	   
	    if (days != 0) {
	    	if (days <= 9) {r = r + "0"; }
	    	r = r + days; r = r + ":"; 
	    }   
	    if (hours != 0) {
	    	if (hours <= 9) {r = r + "0"; }
	    	r = r + hours; r = r + ":"; 
	    }
	    if (minutes <= 9) {r = r + "0"; }
	    r = r + minutes; r = r + ":";
	    if (seconds <= 9) {r = r + "0"; }
	    r = r + seconds;	
	    return r;      
	}
	
	/**
	 * Uses the same split as convertSecToStr but returns {hours modulo 24, minutes, seconds,
	 * milliseconds}; for example 90 gives {0, 1, 30, 90000}.
	 */
	public static int[] convertSecToMinSec(int totalseconds) {
		log(" => convertSecToMinSec ("+totalseconds+")");
		int milliseconds = totalseconds*1000;
	    int seconds = (milliseconds / 1000);
	    int minutes = (seconds / 60);
	    seconds = seconds % 60;
	    int hours = (minutes / 60);
	    minutes = minutes % 60;
	    int days = (hours / 24);
	    hours = hours % 24;

	    int[] timeVec = {hours,minutes,seconds,milliseconds};
	    return timeVec;      
	}
	
	/**
	 * Because the picker's hour field carries minutes and its minute field carries seconds,
	 * hourOfDay*60 + minute is a total in seconds. For example, 3 and 30 give 210 seconds,
	 * "03:30", and the edit widgets are then updated through setTeaTimeEdit.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
	        new TimePickerDialog.OnTimeSetListener() {
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                countdownSec = hourOfDay*60 + minute;
	                countdownStr = convertSecToStr(hourOfDay*60 + minute);
	                countdownMinSec = convertSecToMinSec(hourOfDay*60 + minute); 
	                setTeaTimeEdit();
	            }
	        };

    // About
    public void initAbout() {
		// Looks up device_name and device_version, which must exist in the current layout, and
		// fills them with the brand and model and with the OS release and SDK level.
		TextView textviewDeviceName =(TextView)findViewById(R.id.device_name);
	    TextView textviewDeviceVersion =(TextView)findViewById(R.id.device_version);
	    textviewDeviceName.setText(getBrand() + " " + getModel());
	    textviewDeviceVersion.setText("Android " + getOSVersion() + " (SDK : " + getSDKVersion() + ")");
    }
	
	public String getBrand() {
		return android.os.Build.BRAND;
	}

	public String getModel() {
		return android.os.Build.MODEL;
	}
	
	public String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getSDKVersion() {
		// The SDK level as a string, as exposed by android.os.Build.VERSION.SDK.
		return android.os.Build.VERSION.SDK;
	}
	
	public String getFingerprint() {
		return android.os.Build.FINGERPRINT;
	}

	/**
	 * Any default locale starting with "fr" (fr_FR, fr_CA and so on) becomes "fr_FR", and every
	 * other locale becomes "en_US", so only these two locale strings are ever sent to the
	 * database.
	 */
	public void initLocaleLanguage() {
	    	currentlocale = Locale.getDefault().toString();
			if (currentlocale.startsWith("fr")) {
				currentlocale = "fr_FR";
				currentlanguage = "fr";
			}
			else {
				currentlocale = "en_US";
				currentlanguage = "en";
			}
    }
	
}

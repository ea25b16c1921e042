/*
 * Keeps the app's SQLite store of teas. On first run it copies a bundled raw database file into
 * the app's database directory. On later runs it checks that six expected tables exist and
 * rebuilds any missing one from hard-coded SQL. After createDataBase, openDataBase must run to set
 * myDataBase, which every query, update, temperature conversion and XML method uses. Methods that
 * take a table id route through getTable, which sets the shared static DATABASE_TABLE_0 before
 * each statement. Export walks sqlite_master into XML through XmlBuilder and writes it to external
 * storage, and import parses that XML back into a table while writing a matching SQL script
 * through InsertBuilder.
 */
package com.obmefen.android.perfecttea;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Extends SQLiteOpenHelper for its file naming and getWritableDatabase; onCreate and onUpgrade are
 * empty, so the schema comes only from the copied raw file or from restoreTable.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Compile-time switch read by log(); while false every log call does nothing, though its
	 * string argument is still built.
	 */
	private static final boolean LOG_ENABLED = false;
	private static final String LOG_TAG = "DataBaseHelper";

	// The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.obmefen.android.perfecttea/databases/";

	private static String DB_NAME = "perfecttea.project";

	/**
	 * Subfolder of external storage where exportXml, importXml and writeToFile read and write
	 * their files.
	 */
	private static final String DATASUBDIRECTORY = "perfecttea";

	/**
	 * Holds a pristine copy of the default teas; restoreTable fills it with literal rows and
	 * copies it into default_teas, and restoreDefaultTeas copies it again.
	 */
	private static final String DATABASE_TABLE_99 = "backup_default_teas";
	private static final String DATABASE_TABLE_1 = "default_teas";
	private static final String DATABASE_TABLE_2 = "custom_teas";
	private static final String DATABASE_TABLE_3 = "all_teas";

	private static String DATABASE_TABLE_VERSION = "version";
	/**
	 * Table name chosen by getTable and read by every query, insert, update and delete that
	 * follows it; being static, it is shared by all instances, so a getTable call and its
	 * statement must not interleave with another caller's.
	 */
	private static String DATABASE_TABLE_0 = DATABASE_TABLE_1;

	/**
	 * Column names shared by queries and ContentValues; the tea tables declare them in the order
	 * _id, name, picture, temperature, time, amount, category, moment, taste, origin, strength,
	 * description, locale, which the unnamed INSERTs in restoreTable and importXml rely on.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_VERSION = "version";
	public static final String KEY_INSTALL = "install";
	public static final String KEY_LOCALE = "locale";
	public static final String KEY_NAME = "name";
	public static final String KEY_PICTURE = "picture";
	public static final String KEY_TEMPERATURE = "temperature";
	public static final String KEY_TIME = "time";
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_MOMENT = "moment";
	public static final String KEY_TASTE = "taste";
	public static final String KEY_ORIGIN = "origin";
	public static final String KEY_STRENGTH = "strength";
	public static final String KEY_DESCRIPTION = "description";

	private SQLiteDatabase myDataBase;
	private final Context myContext;
	/**
	 * Set by initLocaleLanguage to either fr_FR or en_US; holds en_US until then.
	 */
	private String currentlocale = "en_US";
	private String currentlanguage = "en";
	private SharedPreferences settings;
	/**
	 * Builder for the export in progress; exportXml replaces it and exportTable appends to it, so
	 * exportTable only works when called from exportXml.
	 */
	private XmlBuilder xmlBuilder;
	/**
	 * insertBuilder holds one row's statement and is recreated for every row; insertBuilderSQL
	 * gathers all rows of the imported table into the script saved as .sql.
	 */
	private InsertBuilder insertBuilder, insertBuilderSQL;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DataBaseHelper(Context context) {
		// Version 1 with no cursor factory; because onUpgrade does nothing, raising this number
		// would not migrate an existing copied database.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// Uses the platform's database directory for DB_NAME, so the raw file copy and later opens
		// target the same file SQLiteOpenHelper manages.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Returns null until openDataBase has run.
	 */
	public SQLiteDatabase getDb() {
	    return myDataBase;
	}	
	
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException {
		// Three outcomes: an openable file with all six tables is left as is, an openable one
		// missing tables is patched by repairDataBase, and an absent or unopenable file is
		// replaced by the raw resource. IO failures are rethrown as Error, which a catch of
		// Exception does not catch.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// Database already exist.
			log(" => => createDataBase() / database already exist");
			boolean dbComplete = checkDataBaseComplete();
			if (!dbComplete) {
				try {
					repairDataBase();
				} catch (IOException e) {
					throw new Error("Error repairing database");
				}
			}
		} else {
			// Database does not exist.
			log(" => => createDataBase() / copying database");
			// By calling this method an empty database will be created on the system
			// This will be overwritten with the file contained in the raw resources
			this.getWritableDatabase();
			// getWritableDatabase above creates the database file and its directory first, so the
			// FileOutputStream in copyDataBase has somewhere to write; the copy then overwrites
			// the whole file.
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		log(" => => checkDataBase()");
		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			// The read-only open serves only as an existence test; any SQLiteException, including
			// a missing file, leaves checkDB null and yields false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	private boolean checkDataBaseComplete() {
		log(" => => checkDataBaseComplete()");
		SQLiteDatabase checkDB = null;
		boolean bCheck = false;

		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			if (checkDB != null) {
				// A file that opens but lacks any one of the six tables counts as incomplete.
				bCheck = IsAllTableExists(checkDB);
			}
		} catch (SQLiteException e) {
			// database does't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null && bCheck;
	}

	public boolean IsAllTableExists(SQLiteDatabase db) {
		log(" => => IsAllTableExists()");
		// Stops at the first missing table, checking android_metadata, version,
		// backup_default_teas, default_teas, custom_teas and all_teas in that order.
		return IsTableExists(db, "android_metadata") && IsTableExists(db, DATABASE_TABLE_VERSION) && IsTableExists(db, DATABASE_TABLE_99) && IsTableExists(db, DATABASE_TABLE_1) && IsTableExists(db, DATABASE_TABLE_2) && IsTableExists(db, DATABASE_TABLE_3);
	}

	public boolean IsTableExists(SQLiteDatabase db, String table_name) {
		boolean bCheck = true;

		// Counts rows of type table with this name in sqlite_master; the name is placed inside
		// quotes in the SQL text, so it must contain no single quote.
		String query = "SELECT count() FROM sqlite_master WHERE type='table' AND name='" + table_name + "'";
		SQLiteStatement statement = db.compileStatement(query);
		// The single count comes back as a long: zero means absent, any other value present.
		long value = statement.simpleQueryForLong();
		statement.close();
		if (value == 0) {
			bCheck = false;
		}

		log(" => => IsTableExists(" + table_name + "=>" + String.valueOf(bCheck) + ")");

		return bCheck;
	}

	private void repairDataBase() throws IOException {
		log(" => => repairDataBase()");
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			// Opens its own read-write connection rather than using myDataBase, and closes it at
			// the end.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			if (checkDB != null) {
				if (!IsTableExists(checkDB, "android_metadata")) {
					restoreTable(checkDB, "android_metadata");
				}

				if (!IsTableExists(checkDB, DATABASE_TABLE_VERSION)) {
					restoreTable(checkDB, DATABASE_TABLE_VERSION);
				}

				// backup_default_teas is restored before default_teas because restoreTable fills
				// default_teas by copying from it; with the order reversed, that copy would fail
				// on a fresh database.
				if (!IsTableExists(checkDB, DATABASE_TABLE_99)) {
					restoreTable(checkDB, DATABASE_TABLE_99);
				}

				if (!IsTableExists(checkDB, DATABASE_TABLE_1)) {
					restoreTable(checkDB, DATABASE_TABLE_1);
				}

				if (!IsTableExists(checkDB, DATABASE_TABLE_2)) {
					restoreTable(checkDB, DATABASE_TABLE_2);
				}

				if (!IsTableExists(checkDB, DATABASE_TABLE_3)) {
					restoreTable(checkDB, DATABASE_TABLE_3);
				}
			}
		} catch (SQLiteException e) {
			// database can't be opened.
		}

		if (checkDB != null) {
			checkDB.close();
		}
	}

	/**
	 * Drops, recreates and seeds one named table, so its existing rows are lost; names matched by
	 * none of the branches do nothing, and the result is always true.
	 */
	public boolean restoreTable(SQLiteDatabase db, String table_name) {
		log(" => => restoreTable(" + table_name + ")");
		String sql;

		if (table_name.equalsIgnoreCase("android_metadata")) {
			sql = " DROP TABLE IF EXISTS android_metadata;";
			db.execSQL(sql);

			// Reseeded with both locales the tea rows use.
			sql = " CREATE TABLE IF NOT EXISTS android_metadata ('locale' TEXT DEFAULT 'en_US');";
			db.execSQL(sql);

			sql = " INSERT INTO android_metadata VALUES('en_US');";
			db.execSQL(sql);

			sql = " INSERT INTO android_metadata VALUES('fr_FR');";
			db.execSQL(sql);
		}

		if (table_name.equalsIgnoreCase(DATABASE_TABLE_VERSION)) {
			sql = " DROP TABLE IF EXISTS " + DATABASE_TABLE_VERSION + ";";
			db.execSQL(sql);

			sql = " CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_VERSION + " (_id INTEGER PRIMARY KEY, install NUMERIC, version TEXT);";
			db.execSQL(sql);

			// If the package lookup fails, versionName stays empty and an empty version string is
			// stored.
			String versionName = "";
			PackageManager packageManager = myContext.getPackageManager();
			try {
				PackageInfo pi = packageManager.getPackageInfo("com.obmefen.android.perfecttea", 0);
				versionName = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Seeds row _id 1 with install 0; getVersion and the update methods address this row
			// by its id.
			sql = " INSERT INTO " + DATABASE_TABLE_VERSION + " VALUES(1,0,'" + versionName + "');";
			db.execSQL(sql);
		}

		if (table_name.equalsIgnoreCase(DATABASE_TABLE_99)) {
			sql = " DROP TABLE IF EXISTS " + DATABASE_TABLE_99 + ";";
			db.execSQL(sql);

			// Same column layout as default_teas, custom_teas and all_teas, so INSERT ... SELECT *
			// between these tables maps columns by position.
			sql = " CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_99 + " (_id INTEGER PRIMARY KEY, name VARCHAR(250), picture INTEGER UNSIGNED, temperature INTEGER UNSIGNED, time INTEGER UNSIGNED, amount INTEGER UNSIGNED, category VARCHAR(250), moment VARCHAR(250), taste VARCHAR(250), origin VARCHAR(250), strength VARCHAR(250), description LONGTEXT, locale TEXT DEFAULT 'en_US');";
			db.execSQL(sql);

			// English rows take ids 1 to 19 and the French rows 101 to 119, with matching picture,
			// temperature, time and amount values, so both locales share one table without id
			// clashes.
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(1,'Yunnan Black Tea',2,95,240,6,'Black Tea','Afternoon','Natural','China','Mild','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(2,'Darjeeling Black Tea',7,95,180,8,'Black Tea','Morning','Natural','India','Strong','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(3,'Assam Black Tea',6,95,240,6,'Black Tea','Morning','Natural','India','Strong','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(4,'Ceylan Black Tea',5,95,240,6,'Black Tea','Morning','Natural','Sri Lanka','Strong','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(5,'Oolong Tea',4,95,360,4,'Oolong Tea','Evening','Natural','China (Wu-i)','Mild','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(6,'Chinese Green Tea',13,75,240,5,'Green Tea','Afternoon','Natural','China','Mild','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(7,'Japanese Green Tea',12,70,120,5,'Green Tea','Afternoon','Natural','Japan','Medium','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(8,'Red Tea',9,95,300,6,'Red Tea','Evening','Natural','South Africa','Mild','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(9,'White Tea',0,75,480,5,'White Tea','Afternoon','Natural','China','Mild','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(10,'Yellow Tea',11,75,180,4,'Yellow Tea','Afternoon','Natural','China','Medium','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(11,'Black Jasmine Tea',3,95,240,6,'Black Tea','Afternoon','Flavoured (Jasmine)','China','Mild','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(12,'Green Jasmine Tea',14,75,120,5,'Green Tea','Afternoon','Flavoured (Jasmine)','China','Mild','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(13,'White Jasmine Tea',1,85,360,7,'White Tea','Afternoon','Flavoured (Jasmine)','China','Mild','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(14,'Oolong Jasmine Tea',8,95,150,4,'OolongTea','Afternoon','Flavoured (Jasmine)','China (Wu-i)','Mild','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(15,'Earl Grey Tea',17,90,210,4,'Black Tea','Afternoon','Flavoured (Bergamot)','China','Mild','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(16,'English Breakfast Tea',16,95,210,3,'Black Tea','Morning','Blend','India, Sri Lanka','Strong','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(17,'Irish Breakfast Tea',15,95,210,3,'Black Tea','Morning','Blend','India','Strong','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(18,'Green Mint Tea',12,75,240,3,'Green Tea','Afternoon','Flavoured (Mint)','China','Medium','','en_US');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(19,'Mate',10,84,300,5,'Mate','Afternoon','Natural','South America','Medium','','en_US');";
			db.execSQL(sql);

			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(101,'Thé Noir Yunnan',2,95,240,6,'Thé Noir','Journée','Nature','Chine','Léger','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(102,'Thé Noir Darjeeling',7,95,180,8,'Thé Noir','Matin','Nature','Inde','Fort','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(103,'Thé Noir Assam',6,95,240,6,'Thé Noir','Matin','Nature','Inde','Fort','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(104,'Thé Noir Ceylan',5,95,240,6,'Thé Noir','Matin','Nature','Sri Lanka','Fort','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(105,'Thé Oolong',4,95,360,4,'Thé Oolong','Soirée','Nature','Chine (Wu-i)','Léger','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(106,'Thé Vert de Chine',13,75,240,5,'Thé Vert','Journée','Nature','Chine','Léger','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(107,'Thé Vert du Japon',12,70,120,5,'Thé Vert','Journée','Nature','Japon','Moyen','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(108,'Thé Rouge',9,95,300,6,'Thé Rouge','Soirée','Nature','Afrique du Sud','Léger','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(109,'Thé Blanc',0,75,480,5,'Thé Blanc','Journée','Nature','Chine','Léger','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(110,'Thé Jaune',11,75,180,4,'Thé Jaune','Journée','Nature','Chine','Moyen','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(111,'Thé Noir au Jasmin',3,95,240,6,'Thé Noir','Journée','Aromatisé (Jasmin)','Chine','Léger','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(112,'Thé Vert au Jasmin',14,75,120,5,'Thé Vert','Journée','Aromatisé (Jasmin)','Chine','Léger','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(113,'Thé Blanc au Jasmin',1,85,360,7,'Thé Blanc','Journée','Aromatisé (Jasmin)','Chine','Léger','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(114,'Thé Oolong au Jasmin',8,95,150,4,'Thé Oolong','Journée','Aromatisé (Jasmin)','Chine (Wu-i)','Léger','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(115,'Thé Earl Grey',17,90,210,4,'Thé Noir','Journée','Aromatisé (Bergamote)','Chine','Léger','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(116,'English Breakfast Tea',16,95,210,3,'Thé Noir','Matin','Mélange','Inde, Sri Lanka','Fort','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(117,'Irish Breakfast Tea',15,95,210,3,'Thé Noir','Matin','Mélange','Inde','Fort','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(118,'Thé Vert à la Menthe',12,75,240,3,'Thé Vert','Journée','Aromatisé (Menthe)','Chine','Moyen','','fr_FR');";
			db.execSQL(sql);
			sql = " INSERT INTO " + DATABASE_TABLE_99 + " VALUES(119,'Maté',10,84,300,5,'Maté','Journée','Nature','Amérique du Sud','Moyen','','fr_FR');";
			db.execSQL(sql);
		}

		if (table_name.equalsIgnoreCase(DATABASE_TABLE_1)) {
			sql = " DROP TABLE IF EXISTS " + DATABASE_TABLE_1 + ";";
			db.execSQL(sql);

			sql = " CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_1 + " (_id INTEGER PRIMARY KEY, name VARCHAR(250), picture INTEGER UNSIGNED, temperature INTEGER UNSIGNED, time INTEGER UNSIGNED, amount INTEGER UNSIGNED, category VARCHAR(250), moment VARCHAR(250), taste VARCHAR(250), origin VARCHAR(250), strength VARCHAR(250), description LONGTEXT, locale TEXT DEFAULT 'en_US');";
			db.execSQL(sql);

			// Copies every backup row of both locales, so the backup table has to exist and be
			// filled before this branch runs.
			sql = " INSERT INTO " + DATABASE_TABLE_1 + " SELECT * from " + DATABASE_TABLE_99 + ";";
			db.execSQL(sql);
		}

		if (table_name.equalsIgnoreCase(DATABASE_TABLE_2)) {
			sql = " DROP TABLE IF EXISTS " + DATABASE_TABLE_2 + ";";
			db.execSQL(sql);

			// Created empty; custom_teas and all_teas get no seed rows.
			sql = " CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_2 + " (_id INTEGER PRIMARY KEY, name VARCHAR(250), picture INTEGER UNSIGNED, temperature INTEGER UNSIGNED, time INTEGER UNSIGNED, amount INTEGER UNSIGNED, category VARCHAR(250), moment VARCHAR(250), taste VARCHAR(250), origin VARCHAR(250), strength VARCHAR(250), description LONGTEXT, locale TEXT DEFAULT 'en_US');";
			db.execSQL(sql);
		}

		if (table_name.equalsIgnoreCase(DATABASE_TABLE_3)) {
			sql = " DROP TABLE IF EXISTS " + DATABASE_TABLE_3 + ";";
			db.execSQL(sql);

			sql = " CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_3 + " (_id INTEGER PRIMARY KEY, name VARCHAR(250), picture INTEGER UNSIGNED, temperature INTEGER UNSIGNED, time INTEGER UNSIGNED, amount INTEGER UNSIGNED, category VARCHAR(250), moment VARCHAR(250), taste VARCHAR(250), origin VARCHAR(250), strength VARCHAR(250), description LONGTEXT, locale TEXT DEFAULT 'en_US');";
			db.execSQL(sql);
		}

		return true;
	}

	/**
	 * Copies your database from the raw resources to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring ByteStream.
	 * */
	private void copyDataBase() throws IOException {
		log(" => => copyDataBase()");

		// Open your local db as the input stream
		InputStream myInput = myContext.getResources().openRawResource(R.raw.perfecttea);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// Loops until read reports end of stream with -1; writing only length bytes keeps
		// leftovers from the previous chunk out of the last write.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Overwrites the current database file with the bundled one regardless of its contents, then
	 * converts temperatures. convertTemperature queries through myDataBase, so openDataBase must
	 * have run first.
	 */
	public void replaceDataBase() throws IOException {
		log(" => => replaceDataBase()");

		// Open your local db as the input stream
		InputStream myInput = myContext.getResources().openRawResource(R.raw.perfecttea);
		// Path to the existing db
		String outFileName = DB_PATH + DB_NAME;

		// Open the existing db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

		// Rewrites the freshly copied temperatures into the unit chosen in preferences.
		convertTemperature();
	}

	public void openDataBase() throws SQLException {
		log(" => => openDataBase()");

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// Sets the shared connection used by every later query; it must come before getDb,
		// getPath, the query and update methods and the XML import and export.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Closes the connection from openDataBase as well as any the base helper opened through
	 * getWritableDatabase.
	 */
	@Override
	public synchronized void close() {
		if (myDataBase != null)
			myDataBase.close();

		super.close();
	}

	/**
	 * Left empty because the schema comes from the copied raw file or restoreTable, not from the
	 * helper's creation callback.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Does nothing, so a version change keeps the existing tables and data as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Throws NullPointerException if openDataBase has not run.
	 */
	public String getPath() {
		log(" => => getPath()");

		return myDataBase.getPath();
	}

	/**
	 * Maps 99, 3, 2 and 1 to their tables; any other id, such as 0 or 5, falls back to
	 * default_teas. The choice is stored in DATABASE_TABLE_0 rather than returned.
	 */
	public void getTable(int tableId) {
		if (tableId == 99) {
			DATABASE_TABLE_0 = DATABASE_TABLE_99; // backup_default_teas
		} else {
			if (tableId == 3) {
				DATABASE_TABLE_0 = DATABASE_TABLE_3; // all_teas
			} else {
				if (tableId == 2) {
					DATABASE_TABLE_0 = DATABASE_TABLE_2; // custom_teas
				} else {
					if (tableId == 1) {
						DATABASE_TABLE_0 = DATABASE_TABLE_1; // default_teas
					} else {
						DATABASE_TABLE_0 = DATABASE_TABLE_1; // default_teas
					}
				}
			}
		}
	}

	public Cursor getAllLines(int tableId, String order) {
		log(" => => getAllLines()");

		// get selected table name
		getTable(tableId);

		// Distinct query over all columns, locale included, with no filter; order goes straight
		// into the ORDER BY clause, and null leaves the order to SQLite.
		return myDataBase.query(true, DATABASE_TABLE_0, new String[] { KEY_ID, KEY_NAME, KEY_PICTURE, KEY_TEMPERATURE, KEY_TIME, KEY_AMOUNT, KEY_CATEGORY, KEY_MOMENT, KEY_TASTE, KEY_ORIGIN, KEY_STRENGTH, KEY_DESCRIPTION, KEY_LOCALE }, null, null, null, null, order, null);
	}

	public Cursor getAllLines(int tableId, String locale, String order) {
		log(" => => getAllLines()");

		// get selected table name
		getTable(tableId);

		// Same columns, limited to rows whose locale equals the bound argument.
		return myDataBase.query(true, DATABASE_TABLE_0, new String[] { KEY_ID, KEY_NAME, KEY_PICTURE, KEY_TEMPERATURE, KEY_TIME, KEY_AMOUNT, KEY_CATEGORY, KEY_MOMENT, KEY_TASTE, KEY_ORIGIN, KEY_STRENGTH, KEY_DESCRIPTION, KEY_LOCALE }, KEY_LOCALE + "=?", new String[] { String.valueOf(locale) }, null, null, order, null);
	}

	public Cursor getOneLine(int tableId, String locale, long rowId) throws SQLException {
		log(" => => getOneLine()");

		// get selected table name
		getTable(tableId);
		// The locale is bound as an argument while rowId is concatenated into the clause; locale
		// is not among the returned columns here.
		return myDataBase.query(true, DATABASE_TABLE_0, new String[] { KEY_ID, KEY_NAME, KEY_PICTURE, KEY_TEMPERATURE, KEY_TIME, KEY_AMOUNT, KEY_CATEGORY, KEY_MOMENT, KEY_TASTE, KEY_ORIGIN, KEY_STRENGTH, KEY_DESCRIPTION }, KEY_LOCALE + "=? AND " + KEY_ID + "=" + rowId, new String[] { String.valueOf(locale) }, null, null, null, null);
	}

	public Cursor getVersion(long rowId) throws SQLException {
		log(" => => getVersion()");

		// Reads the version-table row with the given _id; this table is fixed, so getTable is not
		// involved.
		return myDataBase.query(true, DATABASE_TABLE_VERSION, new String[] { KEY_ID, KEY_VERSION, KEY_INSTALL }, KEY_ID + "=" + rowId, null, null, null, null, null);
	}

	public boolean updateVersion(long rowId, String version) {
		log(" => => updateVersion()");

		ContentValues args = new ContentValues();
		args.put(KEY_VERSION, version);
		// True when at least one row matched the id; a missing row leaves the table unchanged and
		// gives false.
		return (myDataBase.update(DATABASE_TABLE_VERSION, args, KEY_ID + "=" + rowId, null) > 0);
	}

	public boolean updateInstall(long rowId, String install) {
		log(" => => updateInstall()");

		ContentValues args = new ContentValues();
		// install arrives as a string; the column's NUMERIC affinity lets SQLite store numeric
		// text as a number.
		args.put(KEY_INSTALL, install);
		return (myDataBase.update(DATABASE_TABLE_VERSION, args, KEY_ID + "=" + rowId, null) > 0);
	}

	public boolean updateVersionInstall(long rowId, String version, String install) {
		log(" => => updateVersionInstall()");

		ContentValues args = new ContentValues();
		args.put(KEY_VERSION, version);
		args.put(KEY_INSTALL, install);
		return (myDataBase.update(DATABASE_TABLE_VERSION, args, KEY_ID + "=" + rowId, null) > 0);
	}

	/**
	 * Inserts with an explicit _id, so a duplicate id in the chosen table makes insert return -1
	 * and the method false. temperature, time, amount and picture must be decimal integer strings,
	 * or Integer.valueOf throws NumberFormatException.
	 */
	public boolean insertTea(int tableId, String locale, long rowId, String name, String temperature, String time, String amount, String category, String moment, String taste, String origin, String strength, String description, String picture) {
		log(" => => insertTea()");

		getTable(tableId);

		ContentValues args = new ContentValues();
		args.put(KEY_ID, rowId);
		args.put(KEY_NAME, name);
		args.put(KEY_TEMPERATURE, Integer.valueOf(temperature));
		args.put(KEY_TIME, Integer.valueOf(time));
		args.put(KEY_AMOUNT, Integer.valueOf(amount));
		args.put(KEY_CATEGORY, category);
		args.put(KEY_MOMENT, moment);
		args.put(KEY_TASTE, taste);
		args.put(KEY_ORIGIN, origin);
		args.put(KEY_STRENGTH, strength);
		args.put(KEY_DESCRIPTION, description);
		args.put(KEY_PICTURE, Integer.valueOf(picture));
		args.put(KEY_LOCALE, locale);

		return (myDataBase.insert(DATABASE_TABLE_0, null, args) > 0);
	}

	/**
	 * Matches the row by _id alone; locale is accepted but neither filtered on nor written, so the
	 * row keeps its locale.
	 */
	public boolean updateTea(int tableId, String locale, long rowId, String name, String temperature, String time, String amount, String category, String moment, String taste, String origin, String strength, String description, String picture) {
		log(" => => updateTea()");

		getTable(tableId);

		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(KEY_TEMPERATURE, Integer.valueOf(temperature));
		args.put(KEY_TIME, Integer.valueOf(time));
		args.put(KEY_AMOUNT, Integer.valueOf(amount));
		args.put(KEY_CATEGORY, category);
		args.put(KEY_MOMENT, moment);
		args.put(KEY_TASTE, taste);
		args.put(KEY_ORIGIN, origin);
		args.put(KEY_STRENGTH, strength);
		args.put(KEY_DESCRIPTION, description);
		args.put(KEY_PICTURE, Integer.valueOf(picture));

		return (myDataBase.update(DATABASE_TABLE_0, args, KEY_ID + "=" + rowId, null) > 0);
	}

	/**
	 * Deletes by _id alone; locale plays no part in the filter.
	 */
	public boolean deleteTea(int tableId, String locale, long rowId) {
		log(" => => copyDataBase()");

		getTable(tableId);

		return (myDataBase.delete(DATABASE_TABLE_0, KEY_ID + "=" + rowId, null) > 0);
	}

	/**
	 * Empties the whole chosen table across every locale; returns false when it was already empty.
	 */
	public boolean deleteTeas(int tableId, String locale) {
		log(" => => deleteTeas()");

		getTable(tableId);

		return (myDataBase.delete(DATABASE_TABLE_0, null, null) > 0);
	}

	/**
	 * Appends every backup row to default_teas without clearing it first, so the table must be
	 * emptied beforehand, for example with deleteTeas(1, ...); otherwise the explicit _id values
	 * collide and execSQL throws.
	 */
	public boolean restoreDefaultTeas() {
		log(" => => restoreDefaultTeas()");

		initLocaleLanguage();

		String sql = "INSERT INTO " + DATABASE_TABLE_1 + " SELECT * FROM " + DATABASE_TABLE_99;
		myDataBase.execSQL(sql);
		// The copied rows carry the stored temperatures, so they are converted to the preferred
		// unit.
		convertTemperature();

		return true;
	}

	public boolean updateTemperature(int tableId, long rowId, String temperature) {
		log(" => => updateTemperature()");

		// UnitT reads as true when unset.
		settings = PreferenceManager.getDefaultSharedPreferences(myContext);
		boolean unitT = settings.getBoolean("UnitT", true);
		getTable(tableId);

		ContentValues args = new ContentValues();
		String newTemperature = temperature;
		// The arrays pair up by index: with UnitT true, a value found in the second array becomes
		// its partner in the first, and with UnitT false the reverse; a value in neither array is
		// written back unchanged.
		CharSequence[] temperatureRangeC = { "65", "70", "75", "80", "84", "85", "90", "95", "100", "105", "110" };
		CharSequence[] temperatureRangeF = { "155", "160", "165", "170", "175", "175", "180", "185", "190", "195", "200" };
		// The loop does not stop at a match, so the last match wins: with UnitT true, 175 matches
		// index 4 and sets 84, then index 5 sets 85. With UnitT false, 95 matches index 7 and
		// becomes 185.
		for (int i = 0; i < temperatureRangeC.length; i++) {
			if (!unitT) {
				if (temperature.equals(String.valueOf(temperatureRangeC[i]))) {
					newTemperature = String.valueOf(temperatureRangeF[i]);
					log("       tableId=" + String.valueOf(tableId) + ", rowId=" + String.valueOf(rowId) + ", " + temperature + "°C = " + newTemperature + "°F");
				}
			}
			if (unitT) {
				if (temperature.equals(String.valueOf(temperatureRangeF[i]))) {
					newTemperature = String.valueOf(temperatureRangeC[i]);
					log("       tableId=" + String.valueOf(tableId) + ", rowId=" + String.valueOf(rowId) + ", " + temperature + "°F = " + newTemperature + "°C");
				}
			}
		}

		// The value is written as text even when unchanged, and the row is matched by _id only.
		args.put(KEY_TEMPERATURE, newTemperature);
		return (myDataBase.update(DATABASE_TABLE_0, args, KEY_ID + "=" + rowId, null) > 0);
	}

	public boolean convertTemperature() {
		log(" => => convertTemperature()");

		initLocaleLanguage();

		// Visits default_teas, custom_teas and all_teas; id 99 is outside this range, so
		// backup_default_teas keeps the values it was created with.
		for (int tableId = 1; tableId <= 3; tableId++) {
			// rowId is SQLite's alias for the INTEGER PRIMARY KEY column _id, so rows come back in
			// id order.
			Cursor mCursor = getAllLines(tableId, "rowId ASC");
			int nbLines = mCursor.getCount();

			int iPos01 = mCursor.getColumnIndex(KEY_ID);
			int iPos04 = mCursor.getColumnIndex(KEY_TEMPERATURE);

			// On an empty table moveToFirst fails, isFirst is false and the loop is skipped;
			// otherwise it runs exactly getCount times.
			mCursor.moveToFirst();
			int i = 0;
			if (mCursor != null && mCursor.isFirst()) {
				do {
					i++;
					// _id is read as text and parsed to an int; updateTemperature calls getTable
					// again with the same id, so DATABASE_TABLE_0 stays on this loop's table.
					updateTemperature(tableId, Integer.valueOf(mCursor.getString(iPos01)).intValue(), mCursor.getString(iPos04));
					mCursor.moveToNext();
				} while (i < nbLines);
			}
			mCursor.close();
		}

		return true;
	}

	/**
	 * Builds one XML document whose root carries dbName and writes it to fileName.xml in the
	 * external subfolder; a null or empty tableNameToExport exports every table that passes the
	 * filter, otherwise only the named one.
	 */
	public void exportXml(String dbName, String fileName, String tableNameToExport) throws IOException {
		log("exporting database - dbName=" + dbName + " - fileName=" + fileName + " - tableNameToExport=" + tableNameToExport);
		log("exporting database - path=" + myDataBase.getPath());

		xmlBuilder = new XmlBuilder();
		xmlBuilder.start(dbName);

		// sqlite_master lists every schema object, not only tables, so entries are filtered by
		// name below rather than by type.
		String sql = "select * from sqlite_master";
		Cursor c = myDataBase.rawQuery(sql, new String[0]);
		log("select * from sqlite_master, cur size " + c.getCount());

		if (c.moveToFirst()) {
			do {
				String tableName = c.getString(c.getColumnIndex("name"));
				log("table name " + tableName);
				// skip metadata, sequence, index and version tables
				if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence") && !tableName.startsWith("uidx") && !tableName.startsWith("version")) {
					if (tableNameToExport == null || tableNameToExport.equals("")) {
						exportTable(tableName);
					} else {
						if (tableName.equals(tableNameToExport))
							exportTable(tableName);
					}
				}
			} while (c.moveToNext());
		}
		c.close();
		// end closes the root element and returns the whole document, which is built in memory.
		String xmlString = xmlBuilder.end();
		writeToFile(xmlString, fileName + ".xml");

		log("exporting database complete");
	}

	/**
	 * Appends one table element holding a row element per record and a col element per column, in
	 * the table's column order.
	 */
	private void exportTable(String tableName) throws IOException {
		// we have the table name now, lets create the elements
		log("exporting table - " + tableName);

		xmlBuilder.openTable(tableName);

		int rows = 0, cols = 0;
		String sql;

		sql = "select * from " + tableName;
		Cursor c = myDataBase.rawQuery(sql, new String[0]);
		if (c.moveToFirst()) {
			// The column count is read once at the first row and reused for every row.
			cols = c.getColumnCount();
			do {
				rows++;
				xmlBuilder.openRow();
				for (int i = 0; i < cols; i++) {
					// getString gives integer columns as their decimal text, so the XML keeps no
					// type information.
					xmlBuilder.addColumn(c.getColumnName(i), c.getString(i));

				}
				xmlBuilder.closeRow();
			} while (c.moveToNext());
		}
		c.close();
		xmlBuilder.closeTable();
		log("exporting table - " + String.valueOf(rows) + " rows / " + String.valueOf(cols) + " cols");
	}

	/**
	 * Reads fileName.xml from the external subfolder and appends every row of the table element
	 * named tableNameToImport to that table; a row whose _id already exists makes execSQL throw.
	 * The same rows go to fileName.sql as a script, and a missing XML file raises
	 * FileNotFoundException.
	 */
	public void importXml(String dbName, String fileName, String tableNameToImport) throws IOException, Exception {
		log("importing database - dbName=" + dbName + " - fileName=" + fileName + " - tableNameToImport=" + tableNameToImport);
		log("importing database - path=" + myDataBase.getPath());

		NodeList listeTables, listeLignes, listeCols, listeNl2;
		Element E1, E3;
		Node noeud2;
		int nbTables, nbLignes, nbCols, nbNl2;
		String nomRacine = null, nomTable = null, sql = null, nomCol = null;

		// Creates the folder if absent, in which case the file check below fails and
		// FileNotFoundException is thrown.
		File dir = new File(Environment.getExternalStorageDirectory(), DATASUBDIRECTORY);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, fileName + ".xml");
		if (file.exists()) {
			log("file exists");

			BufferedReader br = new BufferedReader(new FileReader(dir + "/" + fileName + ".xml"));
			// Instanciation Constructeur
			InputSource source = new InputSource(br);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Entity references stay as reference nodes rather than being replaced by their text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder constructeur = factory.newDocumentBuilder();
			Element racine;
			try {
				// The reader is closed in finally whether or not parsing succeeds.
				racine = constructeur.parse(source).getDocumentElement(); // racine = <database>
			} finally {
				br.close();
			}
			nomRacine = racine.getNodeName();
			log("NomRacine : " + nomRacine);

			// Only a root named database, as XmlBuilder writes it, is processed; any other root
			// imports nothing and returns normally.
			if (nomRacine.equals("database")) {
				listeTables = racine.getChildNodes();
				nbTables = listeTables.getLength(); // nombre de Tables
				for (int i = 0; i < nbTables; i++) { // Parcours des Tables
					// E1 = <table i>
					E1 = (Element) listeTables.item(i);

					nomTable = E1.getAttribute("name");
					log(" NomTable (" + String.valueOf(i + 1) + "/" + String.valueOf(nbTables) + ") : " + nomTable);

					if (nomTable.equals(tableNameToImport)) {
						insertBuilderSQL = new InsertBuilder();
						insertBuilderSQL.start(tableNameToImport);

						listeLignes = listeTables.item(i).getChildNodes();
						nbLignes = listeLignes.getLength(); // Nombre de Lignes dans Table
						for (int j = 0; j < nbLignes; j++) { // Parcours des Lignes

							// A fresh builder per row, so its end() below returns only this row's
							// statement.
							insertBuilder = new InsertBuilder();
							insertBuilder.startInsert(tableNameToImport);
							insertBuilderSQL.startInsert(tableNameToImport);
							ArrayList<String> rowValues = new ArrayList<String>();

							log("  Row " + String.valueOf(j + 1) + "/" + String.valueOf(nbLignes));
							listeCols = listeLignes.item(j).getChildNodes();
							nbCols = listeCols.getLength(); // Nombre de Cols dans Ligne

							for (int k = 0; k < nbCols; k++) { // Parcours des Cols

								// E3 = <col k>
								E3 = (Element) listeCols.item(k);
								nomCol = E3.getAttribute("name");

								listeNl2 = listeCols.item(k).getChildNodes();
								nbNl2 = listeNl2.getLength(); // Nombre de Nl dans Col
								// An empty col element has no child node and becomes an empty
								// string.
								if (nbNl2 == 0) {
									log("   Name : " + nomCol + " / Value : ");
									insertBuilder.addColumn(nomCol, "");
									insertBuilderSQL.addColumn(nomCol, "");
									rowValues.add("");
								} else {
									// Each child node of a col contributes one value to the row,
									// in document order.
									for (int kk = 0; kk < nbNl2; kk++) { // Parcours des Nl
										noeud2 = listeNl2.item(kk); // <String>
										log("   Name : " + nomCol + " / Value : " + noeud2.getNodeValue());
										insertBuilder.addColumn(nomCol, noeud2.getNodeValue());
										insertBuilderSQL.addColumn(nomCol, noeud2.getNodeValue());
										// The bound value collapses doubled single quotes to one;
										// the XML parser has already turned the escaped entities
										// from the export back into characters.
										rowValues.add(noeud2.getNodeValue().replaceAll("''", "'"));
									}
								}
							}

							insertBuilder.endInsert();
							insertBuilderSQL.endInsert();

							sql = insertBuilder.end();
							log("   Requete : " + sql);
							// One placeholder per collected value; the statement names no columns,
							// so values must come in the table's declared column order, which is
							// the order exportTable wrote them in.
							StringBuilder placeholders = new StringBuilder();
							for (int v = 0; v < rowValues.size(); v++) {
								if (v > 0)
									placeholders.append(",");
								placeholders.append("?");
							}
							// Values are bound as arguments rather than spliced into the SQL, so
							// quotes in tea text reach the table as they are; only the table name
							// is concatenated.
							myDataBase.execSQL("INSERT INTO " + tableNameToImport + " VALUES ( " + placeholders + " );", rowValues.toArray());
						}
						String xmlString = insertBuilderSQL.end();
						// The script is written only when the named table was found; its
						// statements quote values through InsertBuilder and are saved, not
						// executed.
						writeToFile(xmlString, fileName + ".sql");
					}
				}
			}
		} else { // fin file exist
			throw new FileNotFoundException(file.getPath());
		}
		log("importing database complete");
	}

	/**
	 * Writes the string into the external subfolder, creating the folder when needed.
	 */
	private void writeToFile(String xmlString, String exportFileName) throws IOException {
		log("writeToFile : " + Environment.getExternalStorageDirectory() + "/perfecttea/" + exportFileName);

		File dir = new File(Environment.getExternalStorageDirectory(), DATASUBDIRECTORY);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, exportFileName);
		// createNewFile does nothing when the file exists; the FileOutputStream then truncates it,
		// so any earlier content is replaced.
		file.createNewFile();

		// getBytes without an argument encodes with the platform default charset.
		ByteBuffer buff = ByteBuffer.wrap(xmlString.getBytes());
		FileChannel channel = new FileOutputStream(file).getChannel();
		try {
			channel.write(buff);
		} finally {
			if (channel != null) {
				channel.close();
			}
		}
	}

	/**
	 * Shows msg briefly through the application context.
	 */
	private void displayToast(String msg) {
		Context context = myContext.getApplicationContext();
		CharSequence text = msg;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	private static void log(String log) {
		if (LOG_ENABLED) {
			Log.d(LOG_TAG, log);
		}
	}

	/**
	 * Reduces the default locale to one of two values: any locale starting with fr, such as fr_CA,
	 * becomes fr_FR, and every other, such as de_DE, becomes en_US.
	 */
	public void initLocaleLanguage() {
		currentlocale = Locale.getDefault().toString();
		if (currentlocale.startsWith("fr")) {
			currentlocale = "fr_FR";
			currentlanguage = "fr";
		} else {
			currentlocale = "en_US";
			currentlanguage = "en";
		}
	}

	/**
	 * Appends XML text to one buffer in call order; callers must pair start with end, openTable
	 * with closeTable and openRow with closeRow, since nothing checks the nesting.
	 */
	class XmlBuilder {
		private final StringBuilder sb = new StringBuilder();

		private static final String OPEN_XML_STANZA = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		/**
		 * Database, table and column names go into single-quoted attributes without escaping, so
		 * they must not contain a single quote.
		 */
		private static final String DB_OPEN = "<database name='";
		private static final String CLOSE_WITH_TICK = "'>";
		private static final String DB_CLOSE = "</database>";
		private static final String TABLE_OPEN = "<table name='";
		private static final String TABLE_CLOSE = "</table>";
		private static final String ROW_OPEN = "<row>";
		private static final String ROW_CLOSE = "</row>";
		private static final String COL_OPEN = "<col name='";
		private static final String COL_CLOSE = "</col>";

		public XmlBuilder() throws IOException {
		}

		void start(String dbName) {
			sb.append(OPEN_XML_STANZA);
			sb.append(DB_OPEN + dbName + CLOSE_WITH_TICK);
		}

		String end() throws IOException {
			sb.append(DB_CLOSE);
			return sb.toString();
		}

		void openTable(String tableName) {
			sb.append(TABLE_OPEN + tableName + CLOSE_WITH_TICK);
		}

		void closeTable() {
			sb.append(TABLE_CLOSE);
		}

		void openRow() {
			sb.append(ROW_OPEN);
		}

		void closeRow() {
			sb.append(ROW_CLOSE);
		}

		void addColumn(String name, String val) throws IOException {
			// Only the value is escaped, turning characters such as < and ' into entities; the
			// column name goes in raw.
			sb.append(COL_OPEN + name + CLOSE_WITH_TICK + TextUtils.htmlEncode(val) + COL_CLOSE);
		}
	}

	/**
	 * Builds INSERT text with values written as literals, without column names, in the order
	 * addColumn is called.
	 */
	class InsertBuilder {
		private final StringBuilder sb = new StringBuilder();

		/**
		 * Repeat the outer class's column names with the same values.
		 */
		private static final String KEY_ID = "_id";
		private static final String KEY_LOCALE = "locale";
		private static final String KEY_NAME = "name";
		private static final String KEY_PICTURE = "picture";
		private static final String KEY_TEMPERATURE = "temperature";
		private static final String KEY_TIME = "time";
		private static final String KEY_AMOUNT = "amount";
		private static final String KEY_CATEGORY = "category";
		private static final String KEY_MOMENT = "moment";
		private static final String KEY_TASTE = "taste";
		private static final String KEY_ORIGIN = "origin";
		private static final String KEY_STRENGTH = "strength";
		private static final String KEY_DESCRIPTION = "description";

		private static final String OPEN_INSERT_1 = "INSERT INTO ";
		private static final String OPEN_INSERT_2 = " VALUES ( ";
		private static final String CLOSE_INSERT = ");";
		private static final String COMMA_INSERT = ",";
		private static final String QUOTE_INSERT = "'";

		public InsertBuilder() throws IOException {
		}

		void start(String dbName) {
			sb.append("");
		}

		String end() throws IOException {
			return sb.toString();
		}

		void startInsert(String dbName) {
			sb.append(OPEN_INSERT_1 + dbName + OPEN_INSERT_2);
		}

		/**
		 * Every column except locale is followed by a comma, so locale must be the last addColumn
		 * call of each row, or the statement ends with a dangling comma.
		 */
		void addColumn(String name, String val) throws IOException {
			// numeric columns are written without quotes
			if (name.equals(KEY_ID) || name.equals(KEY_PICTURE) || name.equals(KEY_TEMPERATURE) || name.equals(KEY_TIME) || name.equals(KEY_AMOUNT))
				sb.append("" + stringWithoutQuote(val) + "");
			else
				sb.append(QUOTE_INSERT + stringWithoutQuote(val) + QUOTE_INSERT);

			// locale is the last column
			if (name.equals(KEY_LOCALE))
				sb.append(" ");
			else
				sb.append(COMMA_INSERT);
		}

		void endInsert() {
			// Adds a newline so each row sits on its own line of the .sql script.
			sb.append(CLOSE_INSERT + "\n");
		}

		/**
		 * Normalises, then escapes: doubled quotes are collapsed first and every quote is then
		 * doubled, so both O'Neil and O''Neil become O''Neil and input that is already escaped is
		 * not escaped twice.
		 */
		String stringWithoutQuote(String val) {
			val = val.replaceAll("''", "'");
			val = val.replaceAll("'", "''");
			return val;
		}
	}
}

/*
 * Builds a settings screen whose list choices are filled in code: timer length, keep-running mode,
 * notification, LED color, sound and two icon sets. Each list gets French or English labels,
 * chosen from the device locale. onCreate fills the lists and wires the click handlers. The reset,
 * export, import and temperature entries each start a CustomTask, which runs the named database
 * job off the UI thread behind a progress dialog and reports the outcome in a toast. onResume
 * writes each list's summary and registers for preference changes, and onPause unregisters, so
 * summaries follow changes only while the screen is in front.
 */
package com.obmefen.android.perfecttea;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * Acts as its own shared-preference listener so that a list's summary switches to the label of a
 * newly chosen value.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String LOG_TAG = "Preferences";
    private static final boolean LOG_ENABLED = false;
    private static final String DATASUBDIRECTORY = "perfecttea";
    /**
     * Concatenated with DB_NAME, this path is passed as the database argument to the export and
     * import tasks.
     */
    private static String DB_PATH = "/data/data/com.obmefen.android.perfecttea/databases/";
    private static String DB_NAME = "perfecttea.project";

    /**
     * Each key is looked up with findPreference and the result is cast and used at once, so a key
     * missing from R.xml.preferences gives a null preference and an exception in onCreate.
     */
    public static final String KEY_LIST_TIMER = "Timer";
    public static final String KEY_LIST_NOTIFICATION = "Notification";
    public static final String KEY_LIST_KEEPRUNNING = "KeepRunning";
    public static final String KEY_LIST_COLOR = "Led";
    public static final String KEY_LIST_TONE = "Sound";
    public static final String KEY_LIST_ICONSET_DEFAULT = "IconsetDefault";
    public static final String KEY_LIST_ICONSET_CUSTOM = "IconsetCustom";

    /**
     * Request codes passed to startActivityForResult from the options menu.
     */
    private static final int ACTIVITY_TIMER = 12;
    private static final int ACTIVITY_LIST = 23;
    private static final int ACTIVITY_ITEM = 34;
    private static final int ACTIVITY_PREF = 45;
    private static final int ACTIVITY_ABOUT = 67;
    private static final int ACTIVITY_HELP = 56;

    /**
     * These are assigned in onCreate and read in onResume, which the activity lifecycle always
     * runs afterwards.
     */
    private ListPreference timer = null;
    private ListPreference keeprunning = null;
    private ListPreference notification = null;
    private ListPreference color = null;
    private ListPreference tone = null;
    private ListPreference iconsetDefault = null;
    private ListPreference iconsetCustom = null;
    /**
     * These defaults hold until initLocaleLanguage runs. currentlocale limits the database resets
     * and the import to one locale's teas, and currentlanguage picks the label arrays.
     */
    private String currentlocale = "en_US";
    private String currentlanguage = "en";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Must run before any label array is chosen, because each choice below reads
        // currentlanguage.
        initLocaleLanguage();

        timer = (ListPreference) findPreference(KEY_LIST_TIMER);
        // The French and English labels are identical. Values are seconds paired by index with the
        // labels, so "02:30" stores "150" (2×60+30), and all three arrays must keep the same
        // length and order.
        final CharSequence[] entriesTimerFr = { "00:30", "01:00", "01:30", "02:00", "02:30", "03:00", "03:30", "04:00", "04:30", "05:00" };
        final CharSequence[] entriesTimerEn = { "00:30", "01:00", "01:30", "02:00", "02:30", "03:00", "03:30", "04:00", "04:30", "05:00" };
        final CharSequence[] entryValuesTimer = { "30", "60", "90", "120", "150", "180", "210", "240", "270", "300" };
        if (currentlanguage.equalsIgnoreCase("fr"))
            timer.setEntries(entriesTimerFr);
        else
            timer.setEntries(entriesTimerEn);
        timer.setEntryValues(entryValuesTimer);

        final CharSequence[] entriesKeeprunning = { getString(R.string.pref_keeprunning_1), getString(R.string.pref_keeprunning_2) };
        // The stored value is the string "1" or "2", paired by index with the two localized
        // labels.
        final CharSequence[] entryValuesKeeprunning = { "1", "2" };
        keeprunning = (ListPreference) getPreferenceScreen().findPreference(KEY_LIST_KEEPRUNNING);
        keeprunning.setEntries(entriesKeeprunning);
        keeprunning.setEntryValues(entryValuesKeeprunning);

        final CharSequence[] entriesNotification = { getString(R.string.pref_notification_1), getString(R.string.pref_notification_3) };
        // Only two choices exist, storing "1" or "3" and paired with pref_notification_1 and
        // pref_notification_3.
        final CharSequence[] entryValuesNotification = { "1", "3" };
        notification = (ListPreference) getPreferenceScreen().findPreference(KEY_LIST_NOTIFICATION);
        notification.setEntries(entriesNotification);
        notification.setEntryValues(entryValuesNotification);

        color = (ListPreference) findPreference(KEY_LIST_COLOR);
        final CharSequence[] entriesColorFr = { "Rouge", "Orange", "Jaune", "Vert", "Cyan", "Bleu", "Magenta", "Pourpre", "Blanc" };
        final CharSequence[] entriesColorEn = { "Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Magenta", "Purple", "White" };
        // The stored values are the English words in both languages, so a saved color reads the
        // same whatever the locale; only the display labels change.
        final CharSequence[] entryValuesColor = { "Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Magenta", "Purple", "White" };
        if (currentlanguage.equalsIgnoreCase("fr"))
            color.setEntries(entriesColorFr);
        else
            color.setEntries(entriesColorEn);
        color.setEntryValues(entryValuesColor);

        // //////////////////////////////////////////////GESTION DES SONS
        tone = (ListPreference) findPreference(KEY_LIST_TONE);
        // Asks the internal media store for rows flagged as ringtones, returning each row's id and
        // title; managedQuery ties the cursor to this activity.
        String[] ringtonesCol = { Media._ID, Media.TITLE };
        Cursor ringtonesCur = managedQuery(Media.INTERNAL_CONTENT_URI, ringtonesCol, Media.IS_RINGTONE + "==1", null, null);
        CharSequence[] items = null;
        CharSequence[] itemsUri = null;

        // ajout des ringtones
        if ((ringtonesCur != null) && (ringtonesCur.getCount() > 0)) {
            items = new CharSequence[ringtonesCur.getCount()];
            itemsUri = new CharSequence[ringtonesCur.getCount()];
            int titleColumnIndex = ringtonesCur.getColumnIndex(Media.TITLE);
            int idColumnIndex = ringtonesCur.getColumnIndex(Media._ID);
            // The cursor starts before the first row; each pass moves one row forward and fills
            // slot i, and the loop stops once the cursor sits on the last row. With 3 rows, slots
            // 0, 1 and 2 are filled.
            for (int i = 0; !ringtonesCur.isLast(); i++) {
                ringtonesCur.moveToNext();
                items[i] = ringtonesCur.getString(titleColumnIndex);
                itemsUri[i] = Media.INTERNAL_CONTENT_URI + "/" + ringtonesCur.getLong(idColumnIndex);
            }
            if (ringtonesCur != null) {
                // Released from the activity first, which would otherwise requery it on return.
                stopManagingCursor(ringtonesCur);
                ringtonesCur.close();
            }
        }

        // ajout des sonneries par defaut
        final CharSequence[] entriesFr = { "Aucun son", "Ding", "Chimes 1", "Chimes 2" };
        final CharSequence[] entriesEn = { "No sound", "Ding", "Chimes 1", "Chimes 2" };
        // The four built-in sounds always come first, with values that are android.resource URIs
        // built from raw resource ids, so ringtone i ends up at list index 4+i.
        final CharSequence[] entryValues = { "", "android.resource://com.obmefen.android.perfecttea/" + R.raw.ding, "android.resource://com.obmefen.android.perfecttea/" + R.raw.chimes1, "android.resource://com.obmefen.android.perfecttea/" + R.raw.chimes2 };

        // When ringtones were found, labels and values are both built with concat in the same
        // order, keeping each label paired with its URI. Otherwise the list holds only the four
        // built-ins.
        if ((items != null) && (items.length > 0)) {
            if (currentlanguage.equalsIgnoreCase("fr")) {
                tone.setEntries(concat(entriesFr, items));
            } else {
                tone.setEntries(concat(entriesEn, items));
            }
            tone.setEntryValues(concat(entryValues, itemsUri));
        } else {
            if (currentlanguage.equalsIgnoreCase("fr"))
                tone.setEntries(entriesFr);
            else
                tone.setEntries(entriesEn);
            tone.setEntryValues(entryValues);
        }
        // fin de gestion des sons

        Preference unitTconvert = findPreference("UnitT");
        // Returning true marks the click handled; the conversion runs in a CustomTask with no
        // confirmation step.
        unitTconvert.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                new CustomTask().execute("ConvertTemperature", "", "", "");
                return true;
            }
        });

        // Both icon-set lists share the same labels and the values "1" to "4". They differ only in
        // their key and in the default summary shown by onResume.
        final CharSequence[] entriesIconset = { getString(R.string.pref_iconset_1), getString(R.string.pref_iconset_2), getString(R.string.pref_iconset_3), getString(R.string.pref_iconset_4) };
        final CharSequence[] entryValuesIconset = { "1", "2", "3", "4" };

        iconsetDefault = (ListPreference) getPreferenceScreen().findPreference(KEY_LIST_ICONSET_DEFAULT);
        iconsetDefault.setEntries(entriesIconset);
        iconsetDefault.setEntryValues(entryValuesIconset);
        iconsetCustom = (ListPreference) getPreferenceScreen().findPreference(KEY_LIST_ICONSET_CUSTOM);
        iconsetCustom.setEntries(entriesIconset);
        iconsetCustom.setEntryValues(entryValuesIconset);

        // ###################################
        // RAZ complete des the
        // ###################################
        Preference customResetAll = findPreference("ResetAllTeas");
        // The confirmation is not cancelable, so only Yes or No closes it, and only Yes starts the
        // reset task.
        customResetAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
                builder
                    .setTitle(R.string.item02)
                    .setMessage(getString(R.string.pref_resetall_summary) + "?")
                    .setIcon(R.drawable.icon)
                    .setCancelable(false)
                    .setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new CustomTask().execute("ResetAllTeas", "", "", "");
                        }
                    })
                    .setNegativeButton(R.string.quit_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
            }
        });

        // ###################################
        // RAZ des the definis par defaut
        // ###################################
        Preference customResetDefault = findPreference("ResetDefaultTeas");
        // Yes deletes the current locale's teas of group 1 and then restores the defaults, in one
        // background task.
        customResetDefault.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
                builder.setTitle(R.string.item02).setMessage(getString(R.string.pref_resetdefault_summary) + "?").setIcon(R.drawable.icon).setCancelable(false).setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new CustomTask().execute("ResetDefaultTeas", "", "", "");
                    }
                }).setNegativeButton(R.string.quit_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
            }
        });

        // ###################################
        // RAZ des the perso
        // ###################################
        Preference customResetCustom = findPreference("ResetCustomTeas");
        // Yes deletes the current locale's teas of group 2, with no restore step afterwards.
        customResetCustom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
                builder.setTitle(R.string.item02).setMessage(getString(R.string.pref_resetcustom_summary) + "?").setIcon(R.drawable.icon).setCancelable(false).setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new CustomTask().execute("ResetCustomTeas", "", "", "");
                    }
                }).setNegativeButton(R.string.quit_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
            }
        });

        // ###################################
        // Exportation des the perso
        // ###################################
        Preference customExportCustom = findPreference("ExportCustomTeas");
        // Storage state is read once here to grey out the entry. It is checked again on Yes
        // because the card can be unmounted after onCreate.
        if (isExternalStorageAvail() == false) {
            customExportCustom.setEnabled(false);
        }
        customExportCustom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
                builder
                    .setTitle(R.string.item02)
                    .setMessage(getString(R.string.pref_exportcustom_summary) + "?")
                    .setIcon(R.drawable.icon)
                    .setCancelable(false)
                    .setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The three extra arguments are the database path, the file name and
                            // the table name, in the order doInBackground reads them as args[1] to
                            // args[3].
                            if (isExternalStorageAvail())
                                new CustomTask().execute("ExportCustomTeas", DB_PATH + DB_NAME, "perfecttea.custom_teas", "custom_teas");
                            else
                                displayToast(getString(R.string.pref_rei_ko_export));
                        }
                    })
                    .setNegativeButton(R.string.quit_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
            }
        });

        // ###################################
        // Importation des the perso
        // ###################################
        Preference customImportCustom = findPreference("ImportCustomTeas");
        // Same storage check as export, for the same reason; import uses the same file name and
        // table as export.
        if (isExternalStorageAvail() == false) {
            customImportCustom.setEnabled(false);
        }
        customImportCustom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
                builder
                    .setTitle(R.string.item02)
                    .setMessage(getString(R.string.pref_importcustom_summary) + "?")
                    .setIcon(R.drawable.icon)
                    .setCancelable(false)
                    .setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Failure here shows the same export failure message as the export
                            // entry does.
                            if (isExternalStorageAvail())
                                new CustomTask().execute("ImportCustomTeas", DB_PATH + DB_NAME, "perfecttea.custom_teas", "custom_teas");
                            else
                                displayToast(getString(R.string.pref_rei_ko_export));
                        }
                    })
                    .setNegativeButton(R.string.quit_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // getEntry is null when the stored value matches no entry value or nothing is stored. The
        // summary then falls back to the raw stored string, or to the given default when the key
        // is absent; e.g. a timer with nothing stored shows "02:00".
        if (timer.getEntry() == null)
            timer.setSummary(timer.getSharedPreferences().getString(KEY_LIST_TIMER, "02:00"));
        else
            timer.setSummary(timer.getEntry().toString());

        if (keeprunning.getEntry() == null)
            keeprunning.setSummary(keeprunning.getSharedPreferences().getString(KEY_LIST_KEEPRUNNING, getString(R.string.pref_keeprunning_1)));
        else
            keeprunning.setSummary(keeprunning.getEntry().toString());

        if (notification.getEntry() == null)
            notification.setSummary(notification.getSharedPreferences().getString(KEY_LIST_NOTIFICATION, getString(R.string.pref_notification_3)));
        else
            notification.setSummary(notification.getEntry().toString());

        // The fallback color label follows the current language, matching the labels chosen in
        // onCreate.
        if (color.getEntry() == null) {
            if (currentlanguage.equalsIgnoreCase("fr"))
                color.setSummary(color.getSharedPreferences().getString(KEY_LIST_COLOR, "Rouge"));
            else
                color.setSummary(color.getSharedPreferences().getString(KEY_LIST_COLOR, "Red"));
        } else
            color.setSummary(color.getEntry().toString());

        // The fallback label "Ding" is the same in both languages, matching the built-in entry at
        // index 1.
        if (tone.getEntry() == null)
            tone.setSummary(tone.getSharedPreferences().getString(KEY_LIST_TONE, "Ding"));
        else
            tone.setSummary(tone.getEntry().toString());

        if (iconsetDefault.getEntry() == null)
            iconsetDefault.setSummary(iconsetDefault.getSharedPreferences().getString(KEY_LIST_ICONSET_DEFAULT, getString(R.string.pref_iconset_1)));
        else
            iconsetDefault.setSummary(iconsetDefault.getEntry().toString());
        if (iconsetCustom.getEntry() == null)
            iconsetCustom.setSummary(iconsetCustom.getSharedPreferences().getString(KEY_LIST_ICONSET_CUSTOM, getString(R.string.pref_iconset_2)));
        else
            iconsetCustom.setSummary(iconsetCustom.getEntry().toString());

        // Registered only after every summary is set; changes made while the screen is paused are
        // caught by the next onResume instead.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no callback reaches this activity while it
        // is not in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Runs for every changed key. Only list preferences get a new summary, set to the label of the
     * new value; other preferences keep theirs.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        }
    }

    private boolean isExternalStorageAvail() {
        // True only for MEDIA_MOUNTED; a read-only or absent card gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for ids not handled below, so the selection falls through to the default
        // handling.
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.item01:
            Intent teaTimerIntent = new Intent(this, TeaTimer.class);
            startActivityForResult(teaTimerIntent, ACTIVITY_TIMER);
            result = true;
            break;
        case R.id.item02:
            Intent teaCollectionIntent = new Intent(this, TeaCollection.class);
            startActivityForResult(teaCollectionIntent, ACTIVITY_LIST);
            result = true;
            break;
        case R.id.item03:
            // Opens a new copy of this same settings screen on top of the current one.
            Intent preferencesIntent = new Intent(this, Preferences.class);
            startActivityForResult(preferencesIntent, ACTIVITY_PREF);
            result = true;
            break;
        case R.id.item04:
            Intent teaHelpIntent = new Intent(this, PerfectTeaHelp.class);
            startActivity(teaHelpIntent);
            result = true;
            break;
        case R.id.item05:
            Intent teaAboutIntent = new Intent(this, PerfectTeaAbout.class);
            startActivity(teaAboutIntent);
            result = true;
            break;
        // Goes through a confirmation dialog first; the process ends only if the user answers Yes.
        case R.id.item99:
            exitTimer();
            result = true;
            break;
        }
        return result;
    }

    /**
     * Returns a new array of length A.length + B.length holding A and then B, leaving both inputs
     * untouched; e.g. 4 built-ins plus 3 ringtones gives 7 items, with B[j] at index 4+j.
     */
    private static CharSequence[] concat(CharSequence[] A, CharSequence[] B) {
        CharSequence[] C = new CharSequence[A.length + B.length];
        System.arraycopy(A, 0, C, 0, A.length);
        System.arraycopy(B, 0, C, A.length, B.length);
        return C;
    }

    /**
     * The dialog is not cancelable; Yes calls exitTimerOK and No only closes the dialog.
     */
    public void exitTimer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
        builder.setTitle(R.string.item99).setMessage(R.string.quit).setIcon(R.drawable.icon).setCancelable(false).setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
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
        finish();
        // System.exit ends the whole process, not only this activity, so the screens below it
        // close as well.
        System.exit(0);
    }

    /**
     * Arguments are the task name, database path, file name and table name; the reset and
     * conversion tasks pass empty strings for the last three. A null result means success;
     * otherwise it holds the exception message.
     */
    private class CustomTask extends AsyncTask<String, Void, String> {
        /**
         * Each task owns its progress dialog. An AsyncTask can be executed only once, which is why
         * every click creates a new CustomTask.
         */
        private final ProgressDialog dialog = new ProgressDialog(Preferences.this);

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the wait dialog is already showing
            // while the database work runs.
            dialog.setMessage(getString(R.string.pref_rei_wait));
            dialog.show();
        }

        @Override
        protected String doInBackground(final String... args) {
            DataBaseHelper myDbHelper;
            myDbHelper = new DataBaseHelper(getApplicationContext());
            myDbHelper = new DataBaseHelper(Preferences.this);

            try {
                String task = args[0];
                String dbName = args[1];
                String fileName = args[2];
                String tableName = args[3];

                // Any open handle is closed first, then the database is opened for writing and
                // through openDataBase. Task names not matched below do no work and still return
                // null, which reads as success.
                myDbHelper.close();
                myDbHelper.getWritableDatabase();
                myDbHelper.openDataBase();
                log("CustomTask : " + task);

                // Task names are matched exactly against the strings passed by the click handlers
                // in onCreate.
                if (task.equals("ResetAllTeas")) {
                    myDbHelper.replaceDataBase();
                    // After the whole database is replaced, updateInstall is called with 1L and
                    // "1".
                    myDbHelper.updateInstall(1L, "1");
                } else if (task.equals("ResetDefaultTeas")) {
                    // The first argument picks the tea group: 1 here and 2 for the custom tasks
                    // below. The reset is limited to the teas of currentlocale.
                    myDbHelper.deleteTeas(1, currentlocale);
                    myDbHelper.restoreDefaultTeas();
                } else if (task.equals("ResetCustomTeas")) {
                    myDbHelper.deleteTeas(2, currentlocale);
                } else if (task.equals("ExportCustomTeas")) {
                    // Export receives the full database path plus a file name and table name; it
                    // does no delete step, unlike import.
                    myDbHelper.exportXml(dbName, fileName, tableName);
                } else if (task.equals("ImportCustomTeas")) {
                    // Import replaces rather than merges: custom teas for the current locale are
                    // deleted before the file is read, in one transaction with the import, so a
                    // missing or broken file puts them back.
                    myDbHelper.getDb().beginTransaction();
                    try {
                        myDbHelper.deleteTeas(2, currentlocale);
                        myDbHelper.importXml(dbName, fileName, tableName);
                        myDbHelper.getDb().setTransactionSuccessful();
                    } finally {
                        myDbHelper.getDb().endTransaction();
                    }
                } else if (task.equals("ConvertTemperature")) {
                    myDbHelper.convertTemperature();
                }

                // The helper is closed on both the success path and the exception path, so no
                // handle stays open after the task.
                myDbHelper.close();
                return null;
            } catch (Exception errMsg) {
                myDbHelper.close();
                return errMsg.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String errMsg) {
            // Runs on the UI thread after doInBackground; the isShowing check keeps dismiss from
            // running on a dialog that is already closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The toast only says success or failure; the exception text itself is not shown.
            if (errMsg == null)
                displayToast(getString(R.string.pref_rei_ok));
            else
                displayToast(getString(R.string.pref_rei_ko));
        }
    }

    private void displayToast(String msg) {
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * With LOG_ENABLED false, calls write nothing; setting it to true sends them to the info log
     * under LOG_TAG.
     */
    private static void log(String log) {
        if (LOG_ENABLED)
            Log.i(LOG_TAG, log);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //// inutilise
    
    public void initAbout() {
        // Both views are looked up in the current content view, and the result is used without a
        // null check.
        TextView textviewDeviceName = (TextView) findViewById(R.id.device_name);
        TextView textviewDeviceVersion = (TextView) findViewById(R.id.device_version);

        // Produces text like "<brand> <model>" and "Android <release> (SDK : <sdk>)".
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
        // Build.VERSION.SDK is the string form of the SDK level.
        return Build.VERSION.SDK;
    }

    public String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public void initLocaleLanguage() {
        // Any default locale whose string starts with "fr" (fr_FR, fr_CA or plain fr) becomes
        // fr_FR, and every other locale becomes en_US. Only these two locale strings reach the
        // database calls.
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

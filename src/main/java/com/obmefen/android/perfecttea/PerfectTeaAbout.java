/*
 * About screen: onCreate sets the locale fields, shows the about layout and fills it with the
 * device brand, model and Android release. The options menu moves between screens. The timer and
 * collection entries finish this activity after starting theirs, preferences and help keep it
 * underneath, and its own about entry does nothing. The quit entry asks for confirmation before
 * ending the process.
 */
package com.obmefen.android.perfecttea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * @project Perfect Tea
 * @file PerfectTeaAbout.java
 * @package com.obmefen.android.perfecttea
 */

public class PerfectTeaAbout extends Activity implements View.OnClickListener
	{
		/* ---Properties--- */
		
		private static final String LOG_TAG = "PerfectTeaAbout";
		/**
		 * Constant false, so every log() call here is silent; set true to send the trace messages
		 * to Log.d under LOG_TAG.
		 */
		private static final boolean LOG_ENABLED = false;
		
		private String currentlocale = "en_US"; // locale (en_US)
		private String currentlanguage = "en"; // language (en)
		
	    /* Activity variables */
	    private static final int ACTIVITY_TIMER = 12;
		/**
		 * Request codes handed to startActivityForResult; this class passes only the timer, list
		 * and preferences ones.
		 */
		private static final int ACTIVITY_LIST = 23;
		private static final int ACTIVITY_ITEM = 34;
		private static final int ACTIVITY_PREF = 45;
		private static final int ACTIVITY_HELP = 56;
		private static final int ACTIVITY_ABOUT = 67;
		
		
		/* ---Methods--- */
		
		
		@Override
		public void onCreate(Bundle savedInstanceState) 
			{
				log(" => onCreate");
				super.onCreate(savedInstanceState);
				
				// Sets only the two locale fields and reads no views, so it may run before
				// setContentView; initAbout must come after it, because it looks its views up in
				// the about layout.
				initLocaleLanguage();
		        
		        // Set View
				setContentView(R.layout.about);
				
				// Layout initialisation
				initAbout();
				
		    }
		
		
		/* ----- Menu ----- */
	    
		// Inflate the menu from XML resource
		@Override
		public boolean onCreateOptionsMenu(Menu menu)
			{
				// Set menu layout
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.options_menu, menu);
				
				return true;
			}
		
		
		// OnSelect for Menu Items
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
			{
				boolean bResult = true;
				
				// Ids not matched here return false so the framework keeps handling them; item05
				// is this screen itself and is consumed with no action.
				switch (item.getItemId()) 
					{
						case R.id.item01:
							Intent teaTimerIntent = new Intent(this, TeaTimer.class);
							startActivityForResult(teaTimerIntent, ACTIVITY_TIMER);
							// finish() right after the start takes About off the back stack, so
							// Back from the timer does not return here; the collection entry does
							// the same.
							finish();
							break;
							
						case R.id.item02:
							Intent teaCollectionIntent = new Intent(this, TeaCollection.class);
							startActivityForResult(teaCollectionIntent, ACTIVITY_LIST);
							finish();
							break;
							
						case R.id.item03:
							Intent preferencesIntent = new Intent(this, Preferences.class);
							startActivityForResult(preferencesIntent, ACTIVITY_PREF);
							// Preferences and help leave About running underneath, so Back returns
							// to it.
							break;
							
						case R.id.item04:
							Intent teaHelpIntent = new Intent(this, PerfectTeaHelp.class);
							startActivity(teaHelpIntent);
							break;
							
						case R.id.item05:
							break;
							
						case R.id.item99:
							exitTimer();
							break;
							
						default:
							bResult = false;
							break;
						
					}
				return bResult;
			}
		
		
		public void onClick(View v) 
			{
			
			}
		
		
		public void exitTimer()
			{
				log(" => exitTimer");
				
				// Non-cancelable, so Back does not close it; Yes calls exitTimerOK, No only
				// cancels the dialog and leaves the screen as it was.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.item99)
				.setMessage(R.string.quit)
				.setIcon(R.drawable.icon)
				.setCancelable(false)
				.setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
							{
								PerfectTeaAbout.this.exitTimerOK();
					    	}
					})
				.setNegativeButton(R.string.quit_no, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
							{
								// Action for 'NO' Button
								dialog.cancel();
					    	}
					});
				
				AlertDialog alert = builder.create();
				alert.show();
				
			}
		
		
		public void exitTimerOK()
			{
				// Ends the process directly, without a finish() call first; the Yes button of
				// exitTimer is its only caller here.
				log(" => exitTimerOK");
				
				// quit
				System.exit(0);
			}
		
		
		/* ----- Tools ----- */
		
		
		private static void log(String log) 
			{
				if (LOG_ENABLED) 
					{
						Log.d(LOG_TAG, log);
					}
			}
		
		
		private void displayToast(String msg)
			{
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(getBaseContext(), msg, duration);
				toast.show();
			}
		
		
		/* ----- About ----- */
		
		
		public void initAbout()
			{
				TextView textviewDeviceName = (TextView) findViewById(R.id.device_name);
				TextView textviewDeviceVersion = (TextView) findViewById(R.id.device_version);
				
				// Produces text such as "htc Dream" and "Android 1.6 (SDK : 4)" from the Build
				// getters below.
				textviewDeviceName.setText(getBrand() + " " + getModel());
				textviewDeviceVersion.setText("Android " + getOSVersion() + " (SDK : " + getSDKVersion() + ")");
				
			}
		
		
		/*
	     * Returns the brand (e.g. htc)
	     */
	    public String getBrand()
			{
	    		return android.os.Build.BRAND;
			}
	    
	    
	    /*
	     * Returns the model (e.g. Dream)
	     */
	    public String getModel()
			{
	    		return android.os.Build.MODEL;
			}


	    /**
	     * Returns the OS Version (e.g. 1.6)
	     */
	    public String getOSVersion()
			{
	    		return android.os.Build.VERSION.RELEASE;
			}
	    
	    
	    /**
	     * Returns the SDK Version
	     */
	    public String getSDKVersion()
			{
	    		return android.os.Build.VERSION.SDK;
			}
	    
	    
	    /**
	     * Returns the Build Fingerprint
	     */
	    public String getFingerprint()
			{
	    		return android.os.Build.FINGERPRINT;
			}
	    
	    
	    /* ----- Locale/Language ----- */

		public void initLocaleLanguage()
			{
				// Only the prefix is tested: fr_CA becomes fr_FR/fr, while de_DE or any other
				// default becomes en_US/en.
				currentlocale = Locale.getDefault().toString(); // locale (en_US)
				
				if (currentlocale.startsWith("fr"))
					{
						currentlocale = "fr_FR";
						currentlanguage = "fr"; // language (fr)
					}
				else
					{
						currentlocale = "en_US";
						currentlanguage = "en"; // language (en)
					}
			}

		
	}

/*
 * Launch screen: onCreate shows the main layout, registers the remote stack-trace handler, then
 * runs checkDataBaseVersion synchronously. That method makes sure the database file exists, reads
 * the version and install columns of row 1, and compares them with the installed package's
 * versionName. From that it records a first install, replaces the database, or just stores the new
 * version. Only then is a STOPSPLASH message posted to splashHandler with a 2000 ms delay; when it
 * arrives, TeaTimer opens and this activity finishes, while onDestroy drops a message still
 * pending. onCreate calls none of the exit dialog, device-info or locale helpers.
 */
package com.obmefen.android.perfecttea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nullwire.trace.ExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @project Perfect Tea
 * @file PerfectTea.java
 * @package com.obmefen.android.perfecttea
 */

public class PerfectTea extends Activity implements View.OnClickListener
	{
		
		
		/* ---Properties--- */
		
		private static final String LOG_TAG = "PerfectTea";
		/**
		 * Constant false, so log() never writes and the install/update messages below never reach
		 * logcat; setting it true sends them to Log.d under LOG_TAG.
		 */
		private static final boolean LOG_ENABLED = false;
		
		/**
		 * Only initLocaleLanguage changes these two, mapping any French default locale to fr_FR/fr
		 * and every other locale to en_US/en.
		 */
		private String currentlocale = "en_US"; // locale (en_US)
		private String currentlanguage = "en"; // language (en)
		
		private LinearLayout border;
		
		/* Splash Screen */
	    private static final int STOPSPLASH = 0;
	    
	    //time in milliseconds
	    private static final long SPLASHTIME = 2000;
	    
	    
		/* ---Methods--- */
	    
	    
		@Override
		public void onCreate(Bundle savedInstanceState) 
			{
				super.onCreate(savedInstanceState);
				
				// display layout
				setContentView(R.layout.main);
				
				// Exception Handler
				ExceptionHandler.register(this, "http://stacktrace.example/android/android-remote-stacktrace.php");
				
				// check for database version
				checkDataBaseVersion();
				
				// launch timer activity with a timer
				Message msg = new Message();
	            // Posted only after checkDataBaseVersion has returned, so the 2000 ms splash delay
	            // starts after the database work rather than at activity start.
	            msg.what = STOPSPLASH;
	            splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	            
	            border = (LinearLayout) findViewById(R.id.border);
	            border.setBackgroundResource(R.drawable.backgroundgreen);
	            
	    }
	    
		
		public void onClick(View v) 
			{
			}
		
		
	    /**
	     * Built during construction on the main thread, so handleMessage runs on the UI thread. It
	     * holds a reference to this activity until the delayed message is delivered or removed.
	     */
	    private Handler splashHandler = new Handler() 
	    	{
	        	public void handleMessage(Message msg) 
	        		{
		            	switch (msg.what) 
			            	{
			                	case STOPSPLASH:
			                    	
			                    	
			                		// launch timer
			                    	Intent teaTimerIntent = new Intent(PerfectTea.this, TeaTimer.class);
				    				// TeaTimer is started before finish(), so the splash leaves
				    				// the back stack and Back from the timer does not come here.
				    				startActivity(teaTimerIntent);
			                    	
			                    	// close this activity
			                    	PerfectTea.this.finish();
			                   
			                    default:
	                        	break;
	            			}
		            	
		           		super.handleMessage(msg);
					}
				
				
	    	};
	    
	    
	    // Leaving the splash before SPLASHTIME, by Back or a screen turn, drops its pending switch,
	    // so TeaTimer is not opened after the user left, nor twice.
		@Override
		protected void onDestroy()
			{
				splashHandler.removeMessages(STOPSPLASH);
				super.onDestroy();
			}
	    
	    
	    private void displayToast(String msg)
			{
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(getBaseContext(), msg, duration);
				toast.show();
			}
	    
	    
	    public void checkDataBaseVersion()
			{
				DataBaseHelper myDbHelperVersion = new DataBaseHelper(this.getApplicationContext());
				DataBaseHelper myDbHelper = new DataBaseHelper(this);
				
				
				// Creates a empty database on the system and rewrites it with your own database
				try 
					{
						// Any IOException becomes an Error, so onCreate fails instead of
						// continuing without a database file.
						myDbHelper.createDataBase();
					} 
						catch (IOException ioe) 
							{
						throw new Error("Unable to create database");
							}
				
				// Open the database
				try 
					{
						myDbHelper.close();
						myDbHelper.getWritableDatabase();
						myDbHelper.openDataBase();
						
						// database Version
						int _idPosVersion01;
						int versionPosVersion02;
						int installPosVersion03;
						
						String versionVersion02 = "";
						String versionVersionA = "";
						String installVersion03 = "0";
						String installVersionA = "0";
						
						String[] colsVersion01 = new String[1];
						String[] colsVersion02 = new String[1];
						String[] colsVersion03 = new String[1];
						
						int iVersion;
						
						// init Cursor
						int mCursorVersionId = 1; // line 1
						Cursor mCursorVersion;
						
						// get version
						mCursorVersion = myDbHelper.getVersion(mCursorVersionId);
						
						int nbLinesVersion = mCursorVersion.getCount();
						int nbColsVersion = mCursorVersion.getColumnCount();
						
						colsVersion01[0] = "_id";
						iVersion = 0;
						_idPosVersion01 = mCursorVersion.getColumnIndex(colsVersion01[iVersion]); 
						
						colsVersion02[0] = "version";
						iVersion = 0;
						versionPosVersion02 = mCursorVersion.getColumnIndex(colsVersion02[iVersion]);
						
						colsVersion03[0] = "install";
						iVersion = 0;
						installPosVersion03 = mCursorVersion.getColumnIndex(colsVersion03[iVersion]);
						
						
						List<List<String>> rowsVersion = new ArrayList<List<String>>();
						
						mCursorVersion.moveToFirst();
						
						if (mCursorVersion != null) 
							{
								// On an empty cursor moveToFirst leaves it off the first row, so
								// the loop is skipped and the stored values keep "" and "0", which
								// the checks below treat as a first install; otherwise the loop
								// runs getCount times and the last row read wins.
								if (mCursorVersion.isFirst())
									{
										iVersion = 0;
										do
											{
												iVersion++;
												
												versionVersion02 = mCursorVersion.getString(versionPosVersion02);
												installVersion03 = mCursorVersion.getString(installPosVersion03);
												
												mCursorVersion.moveToNext();
											}
										while (iVersion < nbLinesVersion);
									}
							}
						
						PackageManager pm = getPackageManager();
				        try
				        	{
				        		// version displayed
				        		PackageInfo pi = pm.getPackageInfo("com.obmefen.android.perfecttea", 0);
				        		versionVersionA = pi.versionName;
				        		// installVersionA becomes "1" only when the package lookup
				        		// succeeds; on NameNotFoundException it stays "0" and
				        		// versionVersionA stays "".
				        		installVersionA = "1";
				        	}
				        catch (PackageManager.NameNotFoundException e)
				    		{
				        		e.printStackTrace();
				    		}
				    	
				    	// version and install flag set in DataBase vs version installed
				    	if (versionVersion02.equalsIgnoreCase(versionVersionA) && installVersion03.equalsIgnoreCase("1"))
				    		{
				    			// Reached when the stored version equals versionName ignoring case
				    			// and the flag is "1", e.g. stored "1.0.5"/"1" with 1.0.5
				    			// installed: nothing is written.
				    			log(" => initTeaList / no install/update");
				    		}
				    	else
				    		{
				    			if (installVersion03.equalsIgnoreCase("0"))
				    				{
				    					log(" => initTeaList / install");
				    					// Flag "0" means no install has been recorded yet,
				    					// including the empty-table case, so row 1 is updated with
				    					// installVersionA.
				    					myDbHelper.updateInstall(1, installVersionA);
				    				}
				    			else
				    				{
				    					log(" => initTeaList / update/replace");
				    					// Flag not "0" and version differs: a stored 1.0.1 to
				    					// 1.0.4 makes the whole database be replaced and the
				    					// install flag rewritten, e.g. "1.0.3" against 1.0.6; any
				    					// other stored version, e.g. "1.0.5" against 1.0.6, only
				    					// gets the new version name written to row 1.
				    					if (versionVersion02.equalsIgnoreCase("1.0.1") || versionVersion02.equalsIgnoreCase("1.0.2") || versionVersion02.equalsIgnoreCase("1.0.3") || versionVersion02.equalsIgnoreCase("1.0.4"))
				    						{
				    							try
				    			        			{
				    								myDbHelper.replaceDataBase();
				    								myDbHelper.updateInstall(1, installVersionA);
				    			        			} 
				    			        			catch (IOException ioe) 
					    			        			{
				    			        					throw new Error("Unable to replace database");
					    			        			} 
				    						}
				    					else
				    						{
				    							myDbHelper.updateVersion(1, versionVersionA);
				    						}
				    				}
				    		}
				    	
						mCursorVersion.close();
						
						myDbHelper.close();
					}
				catch(SQLException sqle)
					{
						// Rethrown unchanged, so an SQL failure aborts onCreate before the splash
						// timer is posted.
						throw sqle;
					}
		}
		
		
		public void exitTimer()
			{
				// Non-cancelable, so Back does not close it; the user must pick Yes, which calls
				// exitTimerOK, or No, which only cancels the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.item99)
				.setMessage(R.string.quit)
				.setIcon(R.drawable.icon)
				.setCancelable(false)
				.setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
							{
								PerfectTea.this.exitTimerOK();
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
				finish();
				// finish() alone would close just this activity; System.exit(0) then ends the
				// whole process.
				System.exit(0);
			}
		
		
		private static void log(String log) 
			{
				if (LOG_ENABLED) 
					{
						Log.d(LOG_TAG, log);
					}
			}


		/* ----- About ----- */
		
		
		public void initAbout()
			{
				TextView textviewDeviceName = (TextView) findViewById(R.id.device_name);
				TextView textviewDeviceVersion = (TextView) findViewById(R.id.device_version);
				
				// Produces text such as "htc Dream" and "Android 1.6 (SDK : 4)"; it needs a
				// content view holding both ids, or findViewById finds nothing.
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
				// Only the prefix is tested: fr_CA or fr_BE become fr_FR/fr, while de_DE or any
				// other locale becomes en_US/en.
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

/*
 * Runs a tea steeping countdown screen: a list of teas loaded from a database, a countdown
 * display, and buttons to adjust, start, pause and stop. Starting arms a wake-up alarm that
 * broadcasts to TeaTimerReceiver and posts an ongoing notification whose tap reopens this
 * activity. It also schedules a background Timer that lowers mTime every 100 ms and posts it to
 * mHandler, which redraws on the main thread and stops at zero. mCurrentState (RUNNING, PAUSED or
 * STOPPED) gates the buttons and list clicks, and is saved and restored with the duration and
 * labels, so a recreated screen resumes ticking against the alarm still pending. Preferences
 * choose the default duration, list order and visibility, units, screen-on and back-key behaviour.
 */
package com.obmefen.android.perfecttea;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({"deprecation","unused"})

public class TeaTimer extends ListActivity implements View.OnClickListener {
	
	private static final String LOG_TAG = "TeaTimer";
	private static final boolean LOG_ENABLED = false;
	
	// Request codes for startActivityForResult; onActivityResult does not check them and rebuilds
	// the list whatever comes back.
	private static final int ACTIVITY_LIST=23;
	private static final int ACTIVITY_ITEM=34;
	private static final int ACTIVITY_PREF=45;
	private static final int ACTIVITY_TIMER=12;
	private static final int ACTIVITY_HELP=56;
	private static final int ACTIVITY_ABOUT=67;
	// Notification id shared by notify in startTimerNotification and cancel in
	// stopTimerNotification, so a new run's notification replaces the previous one.
	private static final int HELLO_ID_RECEIVER_TIMER = 1357;
	
	// Keys into the saved-state Bundle; save and restore both refer to these constants, so only
	// their being distinct matters, not their string values.
	private static final String TIMER_STATE = "TIMER_STATE";
	private static final String TEA_DEFAULT_BLN = "TEA_DEFAULT_BLN";
	private static final String TEA_TIMER_CURRENT_SEC = "TEA_TIMER_CURRENT_SEC";
	private static final String TEA_TIMER_PASSED_SEC = "TEA_TIMER_PASSED_SEC";
	private static final String TEA_TIMER_STR = "TEA_TIMER_STR";
	private static final String TEA_TIMER_INIT_SEC = "TEA_TIMER_INIT_SEC";
	private static final String TEA_TIMER_MIN_SEC_S = "TEA_TIMER_MIN_SEC_S";
	private static final String TEA_TIMER_MIN_SEC_M = "TEA_TIMER_MIN_SEC_H";
	private static final String TEA_TIMER_SEC = "TEA_TIMER_SEC";
	private static final String TEA_NAME = "TEA_NAME";
	private static final String TEA_TEMPERATURE = "TEA_TEMPERATURE";
	private static final String TEA_INFUSION_TIME = "TEA_INFUSION_TIME";
    private static final String TEA_AMOUNT = "TEA_AMOUNT";
    
    private String currentlocale="en_US";
    private String currentlanguage="en";
    
    // Random tag for each instance, set at the end of onCreate and put into the notification's
    // Intent as SetUniqueID and as its action; onCreate compares the incoming value with this
    // field before adopting the notification's countdown.
    private double uniqueID;
    
	// True until a tea is chosen from the list; while true, a fresh screen starts from the Timer
	// preference, and the notification and alarm carry generic text instead of the tea's name.
	private boolean default_tea = true;
		
	NotificationManager mNM;
	private AlarmManager mAlarmMgr;
	private AudioManager mAudioMgr;
	private TextView countdown;
	private TextView selectedtea;
	private TextView watertemperature;
	private TextView infusiontime;
	private TextView amountpercup;
	private Button bAdjust;
	private Button bPlus;
	private Button bMoins;
	private Button bStart;
	private Button bPause;
	private Button bStop;
	private LinearLayout border;
	private LinearLayout borderplus;
	
	private Collection c; 
	private Collection c2;
	
	private SharedPreferences settings;

    // Default duration in seconds, replaced on a fresh start by the Timer preference; 120 is used
    // when that preference is absent.
    private int countdownInitSec = 120;    
    // Holds {hours, minutes, seconds, total ms} as made by convertSecToMinSec; startCountdown
    // rebuilds the run length in ms from the first three entries.
    private int[] countdownMinSec = new int[4];
    // countdownSec is the configured duration in seconds; countdownCurrentSec is the remaining
    // whole seconds last drawn by mHandler, which pause and restore resume from.
    private int countdownSec;
	private String countdownStr;
	private int countdownCurrentSec;
	private int countdownPassedSec;

	// Tick period in ms: each tick subtracts exactly this from mTime, so mTime follows real time
	// only as closely as scheduleAtFixedRate keeps its rate.
	private final int TIMER_TIC = 100;
	
	private enum State {
		RUNNING, PAUSED, STOPPED
	};
	private State mCurrentState = State.STOPPED;
	private PendingIntent mPendingIntent;
	private PowerManager.WakeLock mWakeLock;
    // mLastTime is the full run length in ms from the last fresh start, shown in the notification
    // and sent with the alarm; mTime is the remaining ms, lowered on the Timer thread and handed
    // to mHandler in each message.
    private int mLastTime = 0;
	private int mTime = 0;
	private Timer mTimer = null;
	
	private ArrayList<Collection> collectionList = new ArrayList<Collection>();
	
    // Created with the default constructor during construction on the main thread, so it binds to
    // the main looper; onTimerTic posts from the Timer thread and the views are touched only here.
    private Handler mHandler = new Handler() {
		
    	@Override
	    public void handleMessage(Message msg) {
			
			// arg1 is the remaining time in ms posted by onTimerTic. The mTimer checks make a zero
			// or negative tick act only once, since pauseCountdown and stopCountdown clear mTimer
			// and later queued ticks are then ignored.
			if (msg.arg1 <= 0) {
				if (mTimer != null) {
					stopCountdown();
					refreshCountdownStr();
					refreshButtons();
				}			
			} else if (mTimer != null) {
				// A positive tick keeps RUNNING. Display is whole seconds, e.g. 119900 ms shows
				// 119 s as "01:59". mTime is left to the timer thread, which counts it down.
				mCurrentState = State.RUNNING;
				countdownCurrentSec = msg.arg1 / 1000;
				countdown.setText(convertSecToStr(countdownCurrentSec));
			}
		}
	};
	
    // Settings and services are fetched before the views are built, because initTeaList and the
    // countdown code read them. On a recreation, countdownInitSec keeps its 120 default and
    // default_tea stays true here; onRestoreInstanceState, which runs after onCreate, then
    // replaces both along with the display.
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	log(" => onCreate");
    	
        super.onCreate(savedInstanceState);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        mAlarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                
        if (savedInstanceState == null) {
        	
        	log(" => onCreate / savedInstanceState ==  null");        	
        	log(" => onCreate / " + String.valueOf(default_tea));
        	
        	// The Timer preference is a string of seconds; a non-numeric value makes
        	// Integer.valueOf throw NumberFormatException and onCreate fails.
        	countdownInitSec = Integer.valueOf(settings.getString("Timer", String.valueOf(countdownInitSec)));
        	// setupViews must come first: it calls setContentView, which every findViewById in
        	// setupTea relies on.
        	setupViews();
        	setupTea();
        	
        } else {
        	
        	log(" => onCreate / savedInstanceState <> null");        	
        	log(" => onCreate / " + String.valueOf(default_tea));
        	
        	setupViews();
        	setupTea();   
        }
        
        // Only a fresh start takes the notification's extras: a recreated screen resumes from its
        // saved state in onRestoreInstanceState.
        Bundle extras = getIntent().getExtras();
		if(extras != null && savedInstanceState == null) {
        	
		double valueSetUniqueID = extras.getDouble("SetUniqueID");
        long valueSetTriggerAtTime = extras.getLong("SetTriggerAtTime");
    	int valueSetTime = extras.getInt("SetTime");
    	String valueSetText = extras.getString("SetText");
    	String valueSetTemperature = extras.getString("SetTemperature");	 
    	String valueSetInfusionTime = extras.getString("SetInfusionTime");
    	String valueSetAmount = extras.getString("SetAmount");
    	
		if (valueSetUniqueID != uniqueID ) {
			// Elapsed realtime keeps counting through sleep, as the alarm does. Integer division
			// truncates: a trigger 90500 ms ahead gives 90 s. If the trigger has passed, the value
			// is zero or negative, and the first tick then carries a non-positive mTime and stops
			// the countdown.
			int mNewTimeCurrent = (int) ((valueSetTriggerAtTime - SystemClock.elapsedRealtime())/1000);
			continueCountdownTimer(mNewTimeCurrent);
				
	    	selectedtea.setText(valueSetText);
	    	watertemperature.setText(valueSetTemperature);
	    	infusiontime.setText(valueSetInfusionTime);
	    	amountpercup.setText(valueSetAmount);	
	    	}	
        }
		// Set only after the extras check, so that check compares against this field's initial
		// value rather than a new random one.
		uniqueID = Math.random();   		   
    }

    // Inflates the timer layout and picks the locale that initTeaList passes to its queries.
    private void setupViews() {
    	
    	log(" => setupViews");
    	
    	setContentView(R.layout.main_timer);
		
		initLocaleLanguage();
    }
    
    // Binds the views and draws the starting duration, fills the tea list, then sets button states
    // from mCurrentState, which is STOPPED on a fresh start.
    private void setupTea() {
    	
    	log(" => setupTea");
    	
    	initTeaTimer(default_tea);
    	initTeaList();
    	refreshButtons();
    }
    
    // Stores labels as their shown text and the timer fields as ints; default_tea and the state go
    // in as strings, which onRestoreInstanceState parses back.
    @Override
	protected void onSaveInstanceState(Bundle outState) {
	
	log(" => onSaveInstanceState");
	
	super.onSaveInstanceState(outState);
	
	outState.putString(TEA_NAME, selectedtea.getText().toString());
	outState.putString(TEA_TEMPERATURE, watertemperature.getText().toString());	 
	outState.putString(TEA_INFUSION_TIME, infusiontime.getText().toString());	
    outState.putString(TEA_AMOUNT, amountpercup.getText().toString());
    
    outState.putInt(TEA_TIMER_INIT_SEC, countdownInitSec);
    outState.putInt(TEA_TIMER_SEC, countdownSec);	
	outState.putString(TEA_TIMER_STR, countdownStr);
    outState.putInt(TEA_TIMER_MIN_SEC_M, countdownMinSec[1]);
    outState.putInt(TEA_TIMER_MIN_SEC_S, countdownMinSec[2]);
	outState.putInt(TEA_TIMER_CURRENT_SEC, countdownCurrentSec);
	outState.putInt(TEA_TIMER_PASSED_SEC, countdownPassedSec);
    
    outState.putString(TEA_DEFAULT_BLN, String.valueOf(default_tea));
    
    if (mCurrentState == State.RUNNING) {
    	outState.putString(TIMER_STATE, "RUNNING"); 	
    } else if (mCurrentState == State.PAUSED) {
    	outState.putString(TIMER_STATE, "PAUSED");
    } else {
    	outState.putString(TIMER_STATE, "STOPPED");
    }
  
}

// Runs after onCreate has rebuilt the views with default values, so everything read here
// overwrites that setup.
@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
	log(" => onRestoreInstanceState");
	
	super.onRestoreInstanceState(savedInstanceState);
	
	selectedtea.setText(savedInstanceState.getString(TEA_NAME));
	watertemperature.setText(savedInstanceState.getString(TEA_TEMPERATURE));
	infusiontime.setText(savedInstanceState.getString(TEA_INFUSION_TIME));
	amountpercup.setText(savedInstanceState.getString(TEA_AMOUNT));
	 
	countdownInitSec = savedInstanceState.getInt(TEA_TIMER_INIT_SEC);
	countdownSec = savedInstanceState.getInt(TEA_TIMER_SEC);
	countdownStr = savedInstanceState.getString(TEA_TIMER_STR);
	countdownMinSec = convertSecToMinSec(savedInstanceState.getInt(TEA_TIMER_MIN_SEC_M)*60 + savedInstanceState.getInt(TEA_TIMER_MIN_SEC_S));
	countdownCurrentSec = savedInstanceState.getInt(TEA_TIMER_CURRENT_SEC);
	countdownPassedSec = savedInstanceState.getInt(TEA_TIMER_PASSED_SEC);
	
	default_tea = Boolean.valueOf(savedInstanceState.getString(TEA_DEFAULT_BLN));
	
	if ("RUNNING".equals(savedInstanceState.getString(TIMER_STATE))) {
		mCurrentState = State.RUNNING;
	} else if ("PAUSED".equals(savedInstanceState.getString(TIMER_STATE))) {
		mCurrentState = State.PAUSED;
	} else {
		mCurrentState = State.STOPPED;
	}
		
	// This resets countdownPassedSec to 0 and redraws the configured duration, as adjusted,
	// before a running or paused countdown is resumed below.
	initCountdown(countdownSec, 0);
	
	// RUNNING and PAUSED both go through continueCountdown, which branches on the mCurrentState
	// set above: RUNNING restarts the ticks from countdownCurrentSec, and PAUSED only redraws it.
	if ("RUNNING".equals(savedInstanceState.getString(TIMER_STATE))) {
		continueCountdown();
	} 
	
	if ("PAUSED".equals(savedInstanceState.getString(TIMER_STATE))) {
		 continueCountdown();
	}	
}
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.options_menu, menu);
    	return true;
	}

    // Returns true for each handled id and false for any other, so the framework can go on
    // handling those. item01 is consumed without action. item02 and item03 open for a result, so
    // onActivityResult reloads the list, while help and about open without one.
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onOptionsItemSelected=false;
    	switch (item.getItemId()) {
    	case R.id.item01:
			onOptionsItemSelected=true;
			break;
    	case R.id.item02:
    		Intent teaCollectionIntent = new Intent(this, TeaCollection.class);
    		startActivityForResult(teaCollectionIntent, ACTIVITY_LIST);
			onOptionsItemSelected=true;
			break;
    	case R.id.item03:
    		Intent preferencesIntent = new Intent(this, Preferences.class);
    		startActivityForResult(preferencesIntent, ACTIVITY_PREF);
			onOptionsItemSelected=true;
			break; 
    	case R.id.item04:
    		Intent teaHelpIntent = new Intent(this, PerfectTeaHelp.class);
			startActivity(teaHelpIntent);		
			onOptionsItemSelected=true;
			break;
    	case R.id.item05:
    		Intent teaAboutIntent = new Intent(this, PerfectTeaAbout.class);
			startActivity(teaAboutIntent);		
			onOptionsItemSelected=true;
			break;
    	case R.id.item99:
			exitTimer();
			onOptionsItemSelected=true;
			break;
		}
		return onOptionsItemSelected;
	}
    
    // Dispatches on the clicked button. Each guard matches what refreshButtons enables, so a click
    // in the wrong state shows the refusal toast instead of acting. refreshButtons runs after
    // every click to reflect the new state.
    @Override
    public void onClick(View v) {
    	
        if (v == bPlus) {
        	
        	log(" => onClick / bPlus");
        	
        	// Plus and minus keep countdownSec within 0 to 86400 s (24 h) in any state; while
        	// RUNNING, the next tick draws the remaining time over this value.
        	if (countdownSec < 86400) {
        		countdownSec = countdownSec + 1;
        		countdownStr = convertSecToStr(countdownSec);
        		countdownMinSec = convertSecToMinSec(countdownSec);
        		refreshCountdownStr();
        	}
        	
        } else if (v == bMoins) {
        	
        	log(" => onClick / bMoins");
        	
        	if (countdownSec >= 1) {
        		countdownSec = countdownSec - 1;
        		countdownStr = convertSecToStr(countdownSec);
        		countdownMinSec = convertSecToMinSec(countdownSec);
        		refreshCountdownStr();
        	}
        	
        } else if (v == bAdjust) {
        	
        	log(" => onClick / bAdjust");
        	
        	// The picker opens only when STOPPED; its result resets the duration through
        	// mTimeSetListener.
        	if (mCurrentState == State.STOPPED) {
        		adjustCountdown();
        	} else {
    			Toast.makeText(this, R.string.adjustko, Toast.LENGTH_SHORT).show();        		
        	}
        	
        } else if (v == bStart) {
        	
        	log(" => onClick / bStart");
        	
        	// From PAUSED this resumes from countdownCurrentSec; from STOPPED it starts the full
        	// configured duration.
        	if (mCurrentState == State.PAUSED || mCurrentState == State.STOPPED) {
        		Toast.makeText(this, R.string.startok, Toast.LENGTH_SHORT).show();
        		startCountdown();
        	} else {
        		Toast.makeText(this, R.string.startko, Toast.LENGTH_SHORT).show();
        	}
        	
        } else if (v == bPause) {
        	
        	log(" => onClick / bPause");
        	
        	if (mCurrentState == State.RUNNING) {
            	Toast.makeText(this, R.string.pauseok, Toast.LENGTH_SHORT).show();
        		pauseCountdown();
        	} else {
        		Toast.makeText(this, R.string.pauseko, Toast.LENGTH_SHORT).show();
        	} 	
        	
        } else if (v == bStop) {
        	
        	log(" => onClick / bStop");
        	
        	// stopCountdown resets the display and ends the ticks, notification and wake lock; the
        	// alarm is cancelled separately here, so the receiver does not fire after a manual
        	// stop.
        	if (mCurrentState == State.RUNNING || mCurrentState == State.PAUSED) {
        		Toast.makeText(this, R.string.stopok, Toast.LENGTH_SHORT).show();
        		stopCountdown(); 
        		stopCountdownReceiver();
        	} else {
        		Toast.makeText(this, R.string.stopko, Toast.LENGTH_SHORT).show();
        	} 
        	
        } else {
        	log(" => onClick");
        }
        refreshButtons();
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Selection is blocked only while RUNNING. A paused countdown can take a new tea, which
    	// stops it, so that Start runs the new tea's time.
    	if (mCurrentState == State.RUNNING) {
    		log(" => onListItemClick (" + mCurrentState + ")");
    		Toast.makeText(this, R.string.selectko, Toast.LENGTH_SHORT).show();
    	} else {
    		log(" => onListItemClick (" + mCurrentState + ")");
    		if (mCurrentState == State.PAUSED) {
    			stopCountdown();
    			refreshButtons();
    		}
    		// position indexes collectionList, the same list instance handed to TeaAdapter in
    		// initTeaList.
    		Toast.makeText(this, collectionList.get(position).name, Toast.LENGTH_SHORT).show();
    		selectedtea.setText(collectionList.get(position).name);
    		watertemperature.setText(collectionList.get(position).temperature + " " + getTeaTemperatureUnit());
    		// The tea's time is in seconds: 185 shows as "03:05 " and becomes the new countdownSec
    		// through initCountdown.
    		infusiontime.setText(convertSecToStr(collectionList.get(position).time) + " ");
    		amountpercup.setText(collectionList.get(position).amount + " " + getTeaAmountUnit(collectionList.get(position).amount));
    		initCountdown(collectionList.get(position).time, 0);	
    	    // Marks that a tea was chosen, so recreation keeps countdownSec and the notification
    	    // shows this tea's labels.
    	    default_tea = false;
    	}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
		boolean onKeyDown=false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
    			// With KeepRunning at its default "1", Back only shows the home screen and leaves
    			// this activity, its ticks, alarm and notification in place; any other value asks
    			// whether to quit.
    			if (settings.getString("KeepRunning", "1").equalsIgnoreCase("1")) {
    				Intent i = new Intent(Intent.ACTION_MAIN);
    				i.addCategory(Intent.CATEGORY_HOME);
    				startActivity(i);
    			} else {
    				exitTimer();
    			}
			onKeyDown=true;
			break;
		default:
			onKeyDown=super.onKeyDown(keyCode, event);
			break;
		}
		return onKeyDown;
	}
    
    public boolean isTimerRunning() {
    	log(" => checkTimerRunning");
    	return mCurrentState == State.RUNNING; 	
	}
    
    // Shows a non-cancelable confirm dialog, with a warning when a countdown is running; Yes calls
    // exitTimerOK and No closes the dialog.
    public void exitTimer() {
    	
    	log(" => exitTimer");
    	
        int titleID;
        int messageID;
      	// runnning
    	if (isTimerRunning()) {
          titleID = R.string.running;
          messageID = R.string.quit_warning;
    	// stopped
    	} else {
          titleID = R.string.item99;
          messageID = R.string.quit;
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(titleID)
           .setMessage(messageID)
           .setIcon(R.drawable.icon)
           .setCancelable(false)
           .setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    TeaTimer.this.exitTimerOK();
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
    
    // A running countdown is stopped through the Stop button's handler, which also cancels the
    // alarm, before System.exit ends the process. A paused one has no alarm left, because
    // pauseCountdown already cancelled it.
    public void exitTimerOK() {
        log(" => exitTimerOK");
    	if (isTimerRunning()) {
    		onClick(bStop);
    	}
    	System.exit(0);
    }
    
    // Writes to Logcat only while LOG_ENABLED is true; with it false, every call returns without
    // output.
    private static void log(String log) {
		if (LOG_ENABLED) {
			if (LOG_ENABLED && (log != null)) {
				Log.d(LOG_TAG, log);
			}
		}
	}
    
    private void displayToast(String msg) {
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	// Shows msg in a non-cancelable dialog titled with item01's string, which closes only through
	// its OK button.
	private void displayDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.item01)
           .setMessage(msg)
           .setIcon(R.drawable.icon)
           .setCancelable(false)
           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
               }
          });
       AlertDialog alert = builder.create();
       alert.show();
	}
    
    // Looks up every view and registers this activity as the click listener of the six buttons; it
    // needs setContentView to have run, as setupViews does first. A stopped timer shows the blue
    // border, and in landscape the second panel gets a gray one. initTeaCountDown then draws the
    // starting duration.
    public void initTeaTimer(boolean is_default_tea) {
    	
    	log(" => initTeaTimer");
		
		border = (LinearLayout) findViewById(R.id.border);
		borderplus = (LinearLayout) findViewById(R.id.borderplus);

    	countdown = (TextView) findViewById(R.id.countdown);
    	selectedtea = (TextView) findViewById(R.id.selectedtea);
    	watertemperature = (TextView) findViewById(R.id.watertemperature);
   		infusiontime = (TextView) findViewById(R.id.infusiontime);
    	amountpercup = (TextView) findViewById(R.id.amountpercup);
    	    		
    	bAdjust = (Button) findViewById(R.id.adjust);
        bAdjust.setOnClickListener(this);
        bPlus = (Button) findViewById(R.id.plus);
        bPlus.setOnClickListener(this);
        bMoins = (Button) findViewById(R.id.moins);
        bMoins.setOnClickListener(this);
        bStart = (Button) findViewById(R.id.start);
        bStart.setOnClickListener(this);
        bPause = (Button) findViewById(R.id.pause);
        bPause.setOnClickListener(this);
        bStop = (Button) findViewById(R.id.stop);
        bStop.setOnClickListener(this);
        
    	border.setBackgroundResource(R.drawable.borderblue);
    	  	
    	Configuration c = getResources().getConfiguration();
    	
    	if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {

    		// Nothing to do
    	
    	} else if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		
    		borderplus.setBackgroundResource(R.drawable.bordergray);
    	
    	}  	
    	
        // Initialize countdown
        initTeaCountDown(is_default_tea);
      
    	}

   	// Picks the duration to show: the preference default while no tea has been chosen, otherwise
   	// countdownSec, for example after a list selection. Either way countdownPassedSec becomes 0.
   	public void initTeaCountDown(boolean is_default_tea) {
   		
        log(" => initTeaCountDown");
        
        if (is_default_tea == true) {
        	initCountdown(countdownInitSec, 0);
        	log(" => initTeaTimer / is_default_tea == true");
        } else {
        	initCountdown(countdownSec, 0);
        	log(" => initTeaTimer / is_default_tea <> true");
        }
    }
    
    // Empties collectionList so initTeaList can refill it; without this, a reload would append a
    // second copy of every tea.
    public void resetTeaList() {
    	log(" => resetTeaList");
    	collectionList.clear();
    }
    
    // Reads the teas of up to two collections from the database, appends them to collectionList
    // and shows them through TeaAdapter. Preferences decide the order and which collections load.
    // Callers that reload go through resetTeaList first.
    public void initTeaList() {
    	
    	log(" => initTeaList");
    	
// CREATE DATABASE
	       
    	DataBaseHelper myDbHelper = new DataBaseHelper(getApplicationContext());
        myDbHelper = new DataBaseHelper(this);
 
	     try { 
	         
	 		myDbHelper.close();
	 		myDbHelper.getReadableDatabase();
             
	        } catch (SQLException sqle) {
	             throw sqle;
	        }

	     try {
	            
	        myDbHelper.openDataBase();
	 
	    	// Defaults: database order, the default collection first, both collections shown, both
	    	// unit settings on, and icon sets "1" and "2".
	    	boolean sortByName = settings.getBoolean("SortName", false);
	    	boolean sortByCollection = settings.getBoolean("SortCollection", false);
	    	boolean HideDefault = settings.getBoolean("HideDefault", false);
	    	boolean unitT = settings.getBoolean("UnitT", true);
	    	boolean unitA = settings.getBoolean("UnitA", true);
	    	String iconSetDefault = settings.getString("IconsetDefault", "1");
	    	String iconSetCustom = settings.getString("IconsetCustom", "2");
	    	
	    	String iconSetFirstCollection = iconSetDefault;
	    	String iconSetSecondCollection = iconSetCustom;
	    	
	    	String flagSort = null;
	    	
	    	int firstCollection = 1;
	    	int secondCollection = 2;
	    	
	    	// flagSort is passed to getAllLines as the order argument and stays null while
	    	// SortName is off.
	    	if (sortByName) {
	    		flagSort = "name ASC"; 
	    	}
			
	    	// Collections 1 and 2 swap, with their icon sets, under SortCollection. HideDefault is
	    	// checked last and wins: only collection 2 loads, and a secondCollection of 0 skips
	    	// the second query below. With both on, first is 2 and second is 0.
	    	if (sortByCollection) {
	    		firstCollection = 2;
	    		secondCollection = 1;
	    		iconSetFirstCollection = iconSetCustom;
	    		iconSetSecondCollection = iconSetDefault;
	    	}
	    	
	    	if (HideDefault) {
	    		firstCollection = 2;
	    		secondCollection = 0;
	    		iconSetFirstCollection = iconSetCustom;
	    		iconSetSecondCollection = iconSetDefault;
	    	}
	    	
    	    Cursor mCursor = myDbHelper.getAllLines(firstCollection, currentlocale, flagSort);
    	    
    	    int nbLines = mCursor.getCount();
    	    int nbColumns = mCursor.getColumnCount();
    	    
    	    String[] mIdArray={ "_id" };
    	    // Column positions are looked up once on the first cursor and reused for the second,
    	    // so both queries must return the same column layout.
    	    int iPos01 = mCursor.getColumnIndex("_id");
    	    
    	    String[] mNameArray={ "name" };
    	    int iPos02 = mCursor.getColumnIndex("name");
    	    
    	    String[] mTemperatureArray={ "temperature" };
    	    int iPos04 = mCursor.getColumnIndex("temperature");
    	    
    	    String[] mTimeArray={ "time" };
    	    int iPos05 = mCursor.getColumnIndex("time"); 
    		
    	    String[] mAmountArray={ "amount" };
    	    int iPos06 = mCursor.getColumnIndex("amount");	
    	    
    	    String[] mCategoryArray={ "category" };
    	    int iPos07 = mCursor.getColumnIndex("category");
    	    
    	    String[] mMomentArray={ "moment" };
    	    int iPos08 = mCursor.getColumnIndex("moment");
    	    
    	    String[] mPictureArray={ "picture" };
    	    int iPos03 = mCursor.getColumnIndex("picture");
    	    
    	    String[] mTasteArray={ "taste" };
    	    int iPos09 = mCursor.getColumnIndex("taste");
    	    
    	    String[] mOriginArray={ "origin" };
    	    int iPos10 = mCursor.getColumnIndex("origin");
    	    
    	    String[] mStrengthArray={ "strength" };
    	    int iPos11 = mCursor.getColumnIndex("strength");
    	    
    	    String[] mDescriptionArray={ "description" };
    	    int iPos12 = mCursor.getColumnIndex("description");
    	    
	        ArrayList<String> mResultList = new ArrayList<String>();
	        
		    	int i = 0;
		    	// The loop runs only when moveToFirst lands on a row, and stops after getCount
		    	// rows. Every value is read as a string, and numeric columns go through
		    	// Integer.valueOf, which throws NumberFormatException on non-numeric text.
		    	mCursor.moveToFirst();
		        if (mCursor != null) {
		        	if (mCursor.isFirst()) {
		        		do {
		        			i++;
		        			c = new Collection(firstCollection, Integer.valueOf(mCursor.getString(iPos01)), mCursor.getString(iPos02), Integer.valueOf(mCursor.getString(iPos04)), Integer.valueOf(mCursor.getString(iPos05)), Integer.valueOf(mCursor.getString(iPos06)), mCursor.getString(iPos07), mCursor.getString(iPos08), Integer.valueOf(mCursor.getString(iPos03)), mCursor.getString(iPos09), mCursor.getString(iPos10), mCursor.getString(iPos11), mCursor.getString(iPos12), unitT, unitA, iconSetFirstCollection, currentlanguage);
		        			collectionList.add(c);		    	
		    		    		    	
		    		    	mCursor.moveToNext();
		        		    	} 
		        			while (i < nbLines);
		        		  } 
		            	}
		        // Under HideDefault, i counts the custom teas loaded; with zero rows the warning
		        // dialog shows and the list stays empty.
		        if (secondCollection == 0) {
		        	if (i == 0) {
						displayDialog(getString(R.string.pref_hidedefault_warning));
		        	}	
		        }
		        mCursor.close();
		        if (secondCollection > 0) {
		        	Cursor mCursor2 = myDbHelper.getAllLines(secondCollection, currentlocale, flagSort);
		    	    
		    	    int nbLines2 = mCursor2.getCount();
		    	    int nbColumns2 = mCursor2.getColumnCount();
		    	    
			        ArrayList<String> mResultList2 = new ArrayList<String>();
		    		mCursor2.moveToFirst();
			        if (mCursor2 != null) {
			        	if (mCursor2.isFirst()) {
			        		// i is reset so that the second loop counts only its own rows against
			        		// nbLines2.
			        		i = 0;
			        		do {
			        			i++;
			        			c2 = new Collection(secondCollection, Integer.valueOf(mCursor2.getString(iPos01)), mCursor2.getString(iPos02), Integer.valueOf(mCursor2.getString(iPos04)), Integer.valueOf(mCursor2.getString(iPos05)), Integer.valueOf(mCursor2.getString(iPos06)), mCursor2.getString(iPos07), mCursor2.getString(iPos08), Integer.valueOf(mCursor2.getString(iPos03)), mCursor2.getString(iPos09), mCursor2.getString(iPos10), mCursor2.getString(iPos11), mCursor2.getString(iPos12), unitT, unitA, iconSetSecondCollection, currentlanguage);
			        			collectionList.add(c2);		    	
			    		    	mCursor2.moveToNext();  
			        		    } 
			        			while (i < nbLines2);
	        		    	} 
			        }
			        mCursor2.close();
		        }
		        	
		        
		        // The adapter receives the collectionList instance itself, so the positions in
		        // onListItemClick index the same data.
		        TeaAdapter teaAdapter = new TeaAdapter(this, R.layout.collection_row_grid, collectionList);
		        setListAdapter(teaAdapter);
		        teaAdapter.notifyDataSetChanged();

	        myDbHelper.close();
	        
	        } catch (SQLException sqle) {
	            
	            throw sqle;
	       
	            }
	          
    }
 
  	// Sets the configured duration and every value derived from it, then redraws. Example: 185
  	// gives countdownStr "03:05" and countdownMinSec {0, 3, 5, 185000}. mTime, the Timer and the
  	// alarm are untouched, so during a run only the configured value changes.
  	public void initCountdown(int seconds, int secondsPassed) {
    	log(" => initCountdown (" + seconds + ", " + secondsPassed + ")");
    	countdownSec = seconds;
    	countdownStr = convertSecToStr(seconds);
    	countdownMinSec = convertSecToMinSec(seconds);
    	countdownPassedSec = secondsPassed;
    	refreshCountdownStr();
    }
  	   
    // Draws countdownStr, the configured duration, not the remaining time that mHandler draws.
    public void refreshCountdownStr() {
    	log(" => refreshCountdownStr (" + countdownStr + ")");
    	countdown.setText(countdownStr);
    }
    
    // showDialog returns at once and the chosen time arrives later through mTimeSetListener, so
    // the redraw here still shows the current duration.
    public void adjustCountdown() {
    	log(" => adjustCountdown");
    	showDialog(TIME_DIALOG_ID);
        refreshCountdownStr();
    }
       
    // UnitT, default true, selects the first temperature suffix string; false selects the second.
    public String getTeaTemperatureUnit() {
    	String unit_tea_temperature;
   	    boolean unitT = settings.getBoolean("UnitT", true);
	    if (unitT) {
	    	unit_tea_temperature = getResources().getString(R.string.temperature_txt_plus_1);
		    } else { 
		    unit_tea_temperature = getResources().getString(R.string.temperature_txt_plus_2);
		}
    	return unit_tea_temperature;
    }
    
    // With UnitA on (the default), the first suffix is used for any amount. Otherwise an amount of
    // 1 or less takes the singular string and 2 or more the plural one.
    public String getTeaAmountUnit(Integer amount) {
    	String unit_tea_amount;
   	    boolean unitA = settings.getBoolean("UnitA", true);
	    
	    if (unitA) {
	    unit_tea_amount=getResources().getString(R.string.amount_txt_plus_1);
	    } else if (amount > 1) {
		unit_tea_amount=getResources().getString(R.string.amount_txt_plus_2s);
	    } else {
	    unit_tea_amount=getResources().getString(R.string.amount_txt_plus_2);	
	    }
    	return unit_tea_amount;
    }
    
    // Id shared by showDialog, onCreateDialog and onPrepareDialog for the duration picker.
    static final int TIME_DIALOG_ID = 0;

    // Builds the picker for TIME_DIALOG_ID in 24-hour mode. Its hour slot carries minutes and its
    // minute slot carries seconds, so 185 s opens as 3 and 5. Other ids return null.
    @Override
    protected Dialog onCreateDialog(int id) {
    	
		log(" => onCreateDialog");
		
        Dialog dialog = null;
        
    	switch(id) {
        case TIME_DIALOG_ID:
            countdownMinSec = convertSecToMinSec(countdownSec);
        	dialog = new CustomTimePickerDialog(this, mTimeSetListener, countdownMinSec[1], countdownMinSec[2], true);
            break;
        }
        return dialog;
    }

    // The framework reuses the dialog made by onCreateDialog, so this pushes the current
    // countdownSec into it before each showing.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
		log(" => onPrepareDialog");
		
    	switch(id) {
        case TIME_DIALOG_ID:
        	countdownMinSec = convertSecToMinSec(countdownSec);
        	((TimePickerDialog)dialog).updateTime(countdownMinSec[1], countdownMinSec[2]);	
            break;
        }
    }
    
    // Takes a dim-screen wake lock with ON_AFTER_RELEASE only when this instance has none, so a
    // repeated call does nothing and each acquire pairs with one release.
    private void acquireWakeLock() {
    	
    	log(" => acquireWakeLock");
        
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
         
        if (mWakeLock == null) {   
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TeaTimer");
            if (!mWakeLock.isHeld()) {
            	mWakeLock.acquire();
            	}          
            }
        }

    // Releases and forgets the lock so the next start creates a new one; without a held lock it
    // does nothing.
    private void releaseWakeLock() {
    	
        log(" => releaseWakeLock");
        
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock=null;
        	}
        }

    // Reads the picker back with the same mapping as onCreateDialog: hour 3 and minute 5 give 3 *
    // 60 + 5 = 185 seconds.
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	initCountdown(hourOfDay*60 + minute, 0);
            }
        };
    
    // From PAUSED, mTime resumes from the whole seconds last drawn, so a pause at 119900 ms
    // resumes at 119000 ms, and mLastTime keeps the first run's length. Otherwise the length is
    // rebuilt from countdownMinSec: {0, 3, 5, ...} gives 3 * 60000 + 5 * 1000 = 185000 ms. The
    // Timer starts at once, then the alarm is set mTime from now and the wake lock is taken.
    private void startCountdown() {
           	
    	log(" => startCountdown (" + mCurrentState + ")");
    	
    	if (mCurrentState == State.PAUSED) {
    		mTime = countdownCurrentSec*1000;
    	} else {
    		countdownPassedSec = 0;
    		
    		int hour = countdownMinSec[0];
        	int min = countdownMinSec[1];
        	int sec = countdownMinSec[2];
    		
    		mLastTime = 	hour 	* 	60 		* 	60 		* 1000
							+	min 			* 	60 			* 1000
							+	sec 			* 	1000;
    		mTime = mLastTime;
    	}
    	// KeepScreenOn, default true, adds the keep-screen-on window flag for the run.
    	boolean keepscreenon = settings.getBoolean("KeepScreenOn", true);	
    	if (keepscreenon) {    	
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}  	
    	mCurrentState = State.RUNNING;
    	border.setBackgroundResource(R.drawable.borderred);
    	mTimer = new Timer();
    	// onTimerTic runs on the Timer's own thread, first immediately and then every TIMER_TIC
    	// ms.
    	mTimer.scheduleAtFixedRate(new TimerTask() {
    		public void run() {
    			onTimerTic();
    			}
    		}, 0, TIMER_TIC);
    
    	startCountdownReceiver(mTime);
    	acquireWakeLock();
    }
    
    // Posts an ongoing, non-clearable notification that shows the run's full length from mLastTime
    // (185000 ms as 03:05) under the tea's name or a generic label. Its Intent reopens this
    // activity with the trigger time and the labels, which onCreate uses to resume the countdown.
    private void startTimerNotification(long mTriggerAtTime) {

    		log(" => startTimerNotification");
    		
    		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    		
    		// Set the icon, scrolling text and timestamp
    		CharSequence textLineOne = getText(R.string.running);   		
    		CharSequence textLineTwo;
    		
    		if (default_tea == true) {
        		textLineTwo = getText(R.string.time_txt)+" "+time2humanStr(mLastTime);
    		} else {
    			textLineTwo = selectedtea.getText().toString() + " " + time2humanStr(mLastTime);
    		}
    		
    		Notification notification = new Notification(R.drawable.timer_notification, textLineOne,
    		        System.currentTimeMillis());
    		
    		notification.flags |= Notification.FLAG_ONGOING_EVENT;	
    		notification.flags |= Notification.FLAG_NO_CLEAR;
    		    	    		
    		// The PendingIntent to launch our activity if the user selects this notification
    		 Intent intent = new Intent(this, TeaTimer.class);
    		 
    		 intent.putExtra("SetUniqueID", uniqueID);
    		 intent.putExtra("SetTriggerAtTime", mTriggerAtTime);
    		 intent.putExtra("SetTime", mLastTime);
    		 
    		 // For the default tea, the labels sent are fixed message strings rather than the text
    		 // on screen.
    		 if (default_tea == true) {
    			 intent.putExtra("SetText", getText(R.string.message02));
    			 intent.putExtra("SetTemperature", getText(R.string.message03));
    			 intent.putExtra("SetInfusionTime", getText(R.string.message04));
    			 intent.putExtra("SetAmount", getText(R.string.message05));
    		 } else {
    			 intent.putExtra("SetText", selectedtea.getText().toString());
    			 intent.putExtra("SetTemperature", watertemperature.getText().toString());
    			 intent.putExtra("SetInfusionTime", infusiontime.getText().toString());
    			 intent.putExtra("SetAmount", amountpercup.getText().toString());
    		 }

    		 // A distinct action per activity instance makes this PendingIntent differ from one
    		 // built by another instance, so its extras are not matched to an older one. Intent
    		 // matching ignores extras, so FLAG_UPDATE_CURRENT gives a later start here its own.
    		 intent.setAction(""+uniqueID);
    		 PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    		// Set the info for the views that show in the notification panel.
    		notification.setLatestEventInfo(this, textLineOne, textLineTwo,
    		        contentIntent);
    		
    		// Send the notification.
    		mNM.notify(HELLO_ID_RECEIVER_TIMER, notification);

    	}
    
    private void stopTimerNotification() {

    		log(" => stopTimerNotification");
    		
    		if (mNM != null) {
    			log(" => stopTimerNotification / mNM.cancel(HELLO_ID_RECEIVER_TIMER)");
    			mNM.cancel(HELLO_ID_RECEIVER_TIMER);
    		}

    	}
    
    // Arms a device-waking alarm mTimeCurrent ms from now on the elapsed-realtime clock. It
    // broadcasts to TeaTimerReceiver with the Notification preference (default "3"), the run
    // length and the tea name, which is empty for the default tea. FLAG_CANCEL_CURRENT replaces
    // any earlier PendingIntent with these extras, and the same trigger time goes to the
    // notification.
    private void startCountdownReceiver(int mTimeCurrent) {
    	
    	log(" => startCountdownReceiver (" + mCurrentState + ") : " + String.valueOf(mTimeCurrent));
    	
    	String Notification = settings.getString("Notification", "3");
    	Intent intent = new Intent(getApplicationContext(), TeaTimerReceiver.class);
    	
    	intent.putExtra("SetNotification", Notification);
    	intent.putExtra("SetTime", mLastTime);
    	if (default_tea == true) {
    		intent.putExtra("SetText", "");
    	} else {
    		intent.putExtra("SetText", selectedtea.getText().toString());
    	} 
    	
    	mPendingIntent = PendingIntent.getBroadcast(
    		getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    	
    	// Example: mTime 185000 at an elapsedRealtime of 1000000 sets the trigger at 1185000.
    	long triggerAtTime = SystemClock.elapsedRealtime() + mTimeCurrent;
    	mAlarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
    		triggerAtTime, mPendingIntent);
    			   	    	    	    	
    	log(" => startCountdownReceiver (" + Notification + ")");
    	    	    	
    	startTimerNotification(triggerAtTime);
    }
    
  
    // Stops ticking and cancels the alarm, notification and wake lock. The remaining time survives
    // only in countdownCurrentSec, which startCountdown reads back, and the plain border marks the
    // paused state.
    private void pauseCountdown() {
    	
    	log(" => pauseCountdown (" + mCurrentState + ")");
    	
    	mCurrentState = State.PAUSED;
    	border.setBackgroundResource(R.drawable.border);
    	if (mTimer != null) {
    		log(" => pauseCountdown / mTimer.cancel()");
    		mTimer.cancel();
    		mTimer = null;
    	} 
    	
    	stopCountdownReceiver();
    	stopTimerNotification();
    	
    	releaseWakeLock();
    }
    
    // Redraws the configured duration and ends the ticking, notification and wake lock. The alarm
    // is not touched here: the Stop button cancels it afterwards, while at zero the handler calls
    // only this, so the alarm set by startCountdownReceiver stays in place.
    private void stopCountdown() {
    	
    	log(" => stopCountdown (" + mCurrentState + ")");
    	mCurrentState = State.STOPPED;
    	border.setBackgroundResource(R.drawable.borderblue);
    	initCountdown(countdownSec, 0);
    	
    	stopCountdownTimer();
    	
		log(" <= stopCountdown (" + mCurrentState + ")");
    }
        
	// Cancels and clears the Timer so its thread stops ticking, then removes the notification and
	// releases the wake lock.
	private void stopCountdownTimer() {
		
		log(" => stopCountdownTimer (" + mCurrentState + ")");
    	if (mTimer != null) {
    		log(" => stopCountdownTimer / mTimer.cancel()");
	    	mTimer.cancel();
	    	mTimer = null;
    	}
    	stopTimerNotification();
    	
		releaseWakeLock();
    }
    
    // Cancels the alarm matching mPendingIntent, which startCountdownReceiver set or
    // continueCountdown fetched again.
    private void stopCountdownReceiver() {

    	log(" => stopCountdownReceiver (" + mCurrentState + ")");
    	
    	mAlarmMgr.cancel(mPendingIntent);
    	
		log(" <= stopCountdownReceiver (" + mCurrentState + ")");  	
    }
    
	// Restarts ticking only. It never re-arms the alarm or takes the wake lock, so it relies on
	// the alarm set by startCountdownReceiver still pending, and takes back its handle and the
	// notification manager so that Pause and Stop can cancel them.
	private void continueCountdown() {
		
		log(" => continueCountdown (" + mCurrentState + ") (" + countdownCurrentSec + ")");
		mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), TeaTimerReceiver.class), 0);
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	 	
	 	// RUNNING restarts the ticks from countdownCurrentSec, so 90 s becomes an mTime of 90000.
	 	if (mCurrentState == State.RUNNING) {

	 		boolean keepscreenon = settings.getBoolean("KeepScreenOn", true);	
	    	if (keepscreenon) {    	
	    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	}
	    	mTime = countdownCurrentSec*1000;
	    	border.setBackgroundResource(R.drawable.borderred);
	    	mTimer = new Timer();
	    	mTimer.scheduleAtFixedRate(new TimerTask() {
	    		public void run() {
	    			onTimerTic();
	    			}
	    		}, 0, TIMER_TIC);
	 	} else if (mCurrentState == State.PAUSED) {
	 		// PAUSED only primes mTime and shows the remaining time; Start later resumes from
	 		// countdownCurrentSec.
	 		mTime = countdownCurrentSec*1000;
	    	border.setBackgroundResource(R.drawable.border);       	
	    	countdown.setText(convertSecToStr(countdownCurrentSec));
	 	} else {
	 		// STOPPED recomputes the full run length as startCountdown does, without starting
	 		// anything.
	 		countdownPassedSec = 0;
	   		
	 		int hour = countdownMinSec[0];
        	int min = countdownMinSec[1];
        	int sec = countdownMinSec[2];
	 		
	    	mLastTime = 	hour 	* 	60 		* 	60 		* 1000
						+	min 			* 	60 			* 1000
						+	sec 			* 	1000;
	 		mTime = mLastTime;
	 		
	 	}
	 	refreshButtons();
	    }
	
	// Entry point for a notification tap: forces RUNNING with the remaining seconds computed in
	// onCreate, so continueCountdown restarts the ticks.
	private void continueCountdownTimer(int mNewTimeCurrent) {
    	
		log(" => continueCountdownTimer / mNewTimeCurrent="+String.valueOf(mNewTimeCurrent));
	
		mCurrentState = State.RUNNING;
		countdownCurrentSec = mNewTimeCurrent;
		continueCountdown();
		refreshButtons();
	}

    // Enables the buttons allowed in each state: RUNNING allows Pause and Stop, PAUSED allows
    // Start and Stop, and STOPPED allows Adjust and Start. The guards in onClick follow the same
    // table.
    private void refreshButtons() {
    	
    	log(" => refreshButtons");
    	
    	if (mCurrentState == State.RUNNING) {
    		bAdjust.setEnabled(false);
    		bStart.setEnabled(false);
    		bPause.setEnabled(true);
    		bStop.setEnabled(true);
    	} else if (mCurrentState == State.PAUSED) {
    		bAdjust.setEnabled(false);
    		bStart.setEnabled(true);
    		bPause.setEnabled(false);
    		bStop.setEnabled(true);
    	} else if (mCurrentState == State.STOPPED) {
    		bAdjust.setEnabled(true);
    		bStart.setEnabled(true);
    		bPause.setEnabled(false);
    		bStop.setEnabled(false);
    	}
    }
    
    // Runs on the Timer thread: lowers mTime by one tick and posts the new value as arg1. Starting
    // from 120000 ms, the ticks post 119900, 119800 and so on down to 0.
    protected void onTimerTic() {
    	
    	mTime -= TIMER_TIC;
    	if (mHandler != null) {
    		Message msg = new Message();
    		msg.arg1 = mTime;
    		mHandler.sendMessage(msg);
    	}
    }
    
    // Formats seconds as [DD:][HH:]MM:SS, leaving out days and hours when they are zero: 59 gives
    // "00:59" and 3725 gives "01:02:05". The 1000 * time products fit an int only up to 2147483 s.
    public static String convertSecToStr(int time) {
    	
        int millisecondes = 1000 * time;
        int secondes = ((1000 * time)/1000)%60;
        int minutes = (((1000 * time)/1000)/60)%60;
        int heures = (((((1000 * time)/1000)/60)/60)%24);
        int jours = ((((((1000 * time)/1000)/60)/60))/24);
        
        String r=new String();
        
        if (jours != 0) {
        	
        	if(jours <= 9) {r += "0";}
            r += jours;
        	r += ":";
        }
        
        if (heures != 0) {
        	
        	if(heures <= 9) {r += "0";}
            r += heures;
        	r += ":";
        }
        
        if(minutes <= 9) {r += "0";}
        r += minutes;
        r += ":";
        if(secondes <= 9) {r += "0";}
        r += secondes;
        
        return r;
	}
    
    // Splits seconds into {hours mod 24, minutes, seconds, total ms}, leaving days out; 3725 gives
    // {1, 2, 5, 3725000}.
    public static int[] convertSecToMinSec(int time) {
    	
        int millisecondes = 1000 * time;
        int secondes = ((1000 * time)/1000)%60;
        int minutes = (((1000 * time)/1000)/60)%60;
        int heures = (((((1000 * time)/1000)/60)/60)%24);
        int jours = ((((((1000 * time)/1000)/60)/60))/24);
               
        int[] r = {heures, minutes, secondes, millisecondes};
              
        return r;
	}
    
    // Splits milliseconds into {hours, minutes, seconds, ms} without wrapping the hours: 3725400
    // gives {1, 2, 5, 400}.
    public static int[] time2Mhs(int time) {
    	
        int ms = time%1000;
        int seconds = time/1000;
        int minutes = seconds/60;
        int hours = minutes/60;
        minutes %= 60;
        seconds %= 60;

        int[] r = {hours, minutes, seconds, ms};
        
        return r;
            
    }
    
    // Formats ms as [HH:]MM:SS and drops the part below a second: 185000 gives "03:05" and 3725000
    // gives "01:02:05".
    public static String time2humanStr(int time) {
        
        int[] timeVec = time2Mhs(time);
        
        int hours = timeVec[0];
        int minutes = timeVec[1];
        int seconds = timeVec[2];
        
        String r = new String();
        
        if (hours != 0) {
          r += 	(hours <= 9) ? "0"+hours : hours;
        	r += ":";
        }
        r += 	(minutes <= 9) ? "0"+minutes : minutes;
        r += ":";
        r += 	(seconds <= 9) ? "0"+seconds : seconds;
              
        return r;
    }
	
	// A screen turn destroys this instance while the countdown goes on in the next one, which
	// ticks from the saved state: this one's ticking and wake lock end here.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The alarm and notification are left in place, so the next instance or a tap on the
		// notification can pick up the run.
		if (mTimer != null) {
			mTimer.cancel();
		}
		releaseWakeLock();
	}

	// Rebuilds the list whatever request or result comes back, so changes made in the collection
	// screen or in preferences show at once.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
				log(" => onActivityResult");
				
				resetTeaList();
				initTeaList();
			}

	// Fills the device labels from Build; the current layout must contain the device_name and
	// device_version views.
	public void initAbout() {
	        
	        TextView textviewDeviceName=(TextView)findViewById(R.id.device_name);
	        TextView textviewDeviceVersion=(TextView)findViewById(R.id.device_version);
	        
	        textviewDeviceName.setText(getBrand()+" "+getModel());
	        textviewDeviceVersion.setText("Android "+getOSVersion()+" (SDK : "+getSDKVersion()+")"); 
	}
	
	public String getBrand(){
		return Build.BRAND;
	}
	
	public String getModel(){
		return Build.MODEL;
	}
	
	public String getOSVersion(){
		return Build.VERSION.RELEASE;
	}
	
	public String getSDKVersion(){
		return Build.VERSION.SDK;
	}
	
	public String getFingerprint(){
		return Build.FINGERPRINT;
	}
	
	// Any default locale starting with "fr" maps to fr_FR and fr, and every other one to en_US and
	// en; initTeaList passes these to its queries and to each Collection.
	public void initLocaleLanguage() {
		currentlocale = Locale.getDefault().toString();
		if (currentlocale.startsWith("fr")) {
			currentlocale = "fr_FR";
			currentlanguage="fr";
		} else {
			currentlocale = "en_US";
			currentlanguage="en";
		}
	}
	
}

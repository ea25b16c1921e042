/*
 * Receives the timer-finished broadcast, reads the mode, elapsed milliseconds and tea name from
 * its extras, and alerts the user in the way the mode selects. Before alerting it cancels the
 * notification under id 1357. Mode "0" shows a toast, and "1" builds a status bar notification
 * here from the stored sound, vibration, repeat and LED preferences. Modes "2" and "3" forward the
 * same three extras to TeaTimerNotification, which shows a full-screen alert and in mode "3" posts
 * the status bar notification itself. The fields are filled at the start of onReceive and every
 * alert method reads them, so those methods work only after onReceive has set them.
 */
package com.obmefen.android.perfecttea;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class TeaTimerReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "TeaTimerReceiver";
	private static final boolean LOG_ENABLED = false;
	/**
	 * Same id that TeaTimerNotification posts and cancels, so a post from either replaces the
	 * other's.
	 */
	private static final int HELLO_ID_RECEIVER = 2468;
	/**
	 * Id of a separate notification that onReceive cancels before alerting.
	 */
	private static final int HELLO_ID_RECEIVER_TIMER = 1357;
    /**
     * Set on each broadcast; the alert methods use it for resources, system services and starting
     * activities.
     */
    private Context mContext;
    
    String setNotification;
    int setTime;
    String setText;
    String setTimeStr;
    
	@Override
    public void onReceive(Context context, Intent intent) {
        // SetNotification and SetText must be present, because both are later compared with
        // equalsIgnoreCase, which cannot be called on a null string.
        setNotification = intent.getStringExtra("SetNotification");
        // A missing SetTime reads as 0, which time2humanStr shows as "00:00".
        setTime = intent.getIntExtra("SetTime", 0);
        setText = intent.getStringExtra("SetText");
        setTimeStr = time2humanStr(setTime);
        mContext = context;
  	    	
		log(" => onReceive (" + setNotification + " " + setText + " " + setTime + ")");

   	    // Cleared first so the timer's own notification is gone whichever mode follows; a mode
   	    // outside "0" to "3" does nothing more.
   	    stopTimerNotification();
   	    
		if (setNotification.equalsIgnoreCase("0"))
			onToastNotification();
		else if (setNotification.equalsIgnoreCase("1"))
			onStatusBarNotification();
		else if (setNotification.equalsIgnoreCase("2"))
			onAnimationNotification();
		else if (setNotification.equalsIgnoreCase("3"))
			onStatusBarAnimationNotification();
    }	
	
    /* ====================== onToast Notification ====================== */
	public void onToastNotification() {
		// If building the toast throws, a second string resource is shown instead and the stack
		// trace is printed.
		try {
	    	CharSequence text =  mContext.getResources().getString(R.string.notification);
	        Toast.makeText(mContext, text, Toast.LENGTH_SHORT ).show();
			}
		catch (Exception e) {
		    CharSequence text =  mContext.getResources().getString(R.string.pref_rei_ko);
		    Toast.makeText(mContext, text, Toast.LENGTH_SHORT ).show();
			e.printStackTrace();
		}
		
	}
    
    /* ====================== onStatusBar Notification ====================== */
    @SuppressWarnings("deprecation")
	public void onStatusBarNotification() {
    	SharedPreferences settings; 
    	boolean vibrate;
    	boolean repeat;
    	String ledColor;
    	String notificationUri;
    	Notification notification;
    	
    	NotificationManager mNM = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Same keys and defaults as TeaTimerNotification.getSettings; change both together, or the
    	// two status bar paths will act differently.
    	settings = PreferenceManager.getDefaultSharedPreferences(mContext);

        vibrate 			=		settings.getBoolean("Vibrator", false);
        repeat 				=		settings.getBoolean("Repeat", true);
        ledColor			=		settings.getString("Led", "Red");
        notificationUri		=		settings.getString("Sound", "android.resource://com.obmefen.android.perfecttea/" + R.raw.ding);
    	
    	CharSequence textLineOne = mContext.getText(R.string.notification);
    	CharSequence textLineTwo;
    	
    	// E.g. an empty name with 300000 ms gives the time label followed by "05:00".
    	if (setText.equalsIgnoreCase(""))
    		textLineTwo = mContext.getText(R.string.time_txt) + " " + setTimeStr;
    	else
    		textLineTwo = setText + " " + setTimeStr;
		
   		// Icon and LED colour are chosen by preference name, case-insensitively; any other name
   		// gets white.
   		if (ledColor.equalsIgnoreCase("Red")) {
   			notification = new Notification(R.drawable.notification_red, textLineOne, System.currentTimeMillis());
   	    	notification.ledARGB = 0xFFFF0000; // Red LED color
   		}
   		else if (ledColor.equalsIgnoreCase("Orange")) {
   			notification = new Notification(R.drawable.notification_orange, textLineOne, System.currentTimeMillis());
   	    	notification.ledARGB = 0xFFFF9200; // Orange LED color
   		}
   		else if (ledColor.equalsIgnoreCase("Yellow")) {
   			notification = new Notification(R.drawable.notification_yellow, textLineOne, System.currentTimeMillis());
   	    	notification.ledARGB = 0xFFFFFF00; // Yellow LED color
   		}
   		else if (ledColor.equalsIgnoreCase("Green")) {
   			notification = new Notification(R.drawable.notification_green, textLineOne, System.currentTimeMillis());
   	    	notification.ledARGB = 0xFF00FF00; // Green LED color
   		}
   		else if (ledColor.equalsIgnoreCase("Cyan")) {
   			notification = new Notification(R.drawable.notification_cyan, textLineOne, System.currentTimeMillis());
   	    	notification.ledARGB = 0xFF00FFFF; // Cyan LED color
   		}
   		else if (ledColor.equalsIgnoreCase("Blue")) {
   			notification = new Notification(R.drawable.notification_blue, textLineOne, System.currentTimeMillis());
   	    	notification.ledARGB = 0xFF0000FF; // Blue LED color
   		}
   		else if (ledColor.equalsIgnoreCase("Magenta")) {
   			notification = new Notification(R.drawable.notification_magenta, textLineOne, System.currentTimeMillis());
   	    	notification.ledARGB = 0xFFFF00FF; // Magenta LED color
   		}
   		else if (ledColor.equalsIgnoreCase("Purple")) {
   			notification = new Notification(R.drawable.notification_purple, textLineOne, System.currentTimeMillis());
   	    	notification.ledARGB = 0xFF6300FF; // Purple LED color
   		}
   		else if (ledColor.equalsIgnoreCase("White")) {
   			notification = new Notification(R.drawable.notification_white, textLineOne, System.currentTimeMillis());
   	    	notification.ledARGB = 0xFFFFFFFF; // White LED color
   		}
   		/* default */
   		else {
   			notification = new Notification(R.drawable.notification_white, textLineOne, System.currentTimeMillis());
   	    	notification.ledARGB = 0xFFFFFFFF; // White LED color
   		}
        
        notification.ledOnMS = 300; // Blink every 0.3s
        notification.ledOffMS = 1000; // Blink every 1s
        
        // Repeat chooses between a looping sound (FLAG_INSISTENT) and one alert per id
        // (FLAG_ONLY_ALERT_ONCE); both choices turn on the LED and auto-cancel on tap.
        if (repeat) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        }
        else {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;       	
        }
        
        // An empty sound preference means a silent notification.
        if (!"".equals(notificationUri))
            notification.sound =  Uri.parse(notificationUri);
        
		if (vibrate) {
	        final Vibrator vib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	        final int PATTERN_VIBRATE_MILLIS_1 = 100;							// Vibration time 1 in ms
	        final int PATTERN_VIBRATE_MILLIS_2 = 200;							// Vibration time 2 in ms
	        final int PATTERN_VIBRATE_MILLIS_3 = 300;							// Vibration time 3 in ms
	        final int PATTERN_VIBRATE_MILLIS = 500;								// Vibration time in ms

	        // Both branches play the roughly 3.1 s buzz pattern once; a repeat index of -1 means
	        // no looping.
	        if (repeat == true)
		        vib.vibrate( new long[] { 0, PATTERN_VIBRATE_MILLIS_1, 250, PATTERN_VIBRATE_MILLIS_2, 250, PATTERN_VIBRATE_MILLIS_3, 1500, PATTERN_VIBRATE_MILLIS }, -1);			// once
	        else
		        vib.vibrate( new long[] { 0, PATTERN_VIBRATE_MILLIS_1, 250, PATTERN_VIBRATE_MILLIS_2, 250, PATTERN_VIBRATE_MILLIS_3, 1500, PATTERN_VIBRATE_MILLIS }, -1);			// once
		}

       	Intent intent=new Intent(mContext, TeaTimer.class);
      	PendingIntent contentIntent=PendingIntent.getActivity(mContext, 0, intent, 0);

    	notification.setLatestEventInfo(mContext, textLineOne, textLineTwo, contentIntent);

    	// Replaces any alert already posted under HELLO_ID_RECEIVER.
    	mNM.notify(HELLO_ID_RECEIVER, notification);        
    }
    
    /* ====================== Animation Notification ====================== */
    @SuppressWarnings("unchecked")
	public void onAnimationNotification() {
    	// Extras use the keys TeaTimerNotification.onCreate reads; the mode value travels too, and
    	// there it decides whether a status bar notification is added.
    	Bundle args = new Bundle();
    	args.putString("SetNotification",setNotification);
    	args.putInt("SetTime", setTime);
    	args.putString("SetText", setText);
    	Intent teaTimerNotificationIntent = new Intent(mContext, TeaTimerNotification.class);
    	teaTimerNotificationIntent.addFlags(Intent.FLAG_FROM_BACKGROUND); 
    	teaTimerNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's non-activity
    	// context; SINGLE_TOP reuses an instance already at the top rather than stacking another.
    	teaTimerNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.startActivity(teaTimerNotificationIntent.putExtras(args));

    }
    
    /* ====================== onStatusBar Notification Animation ====================== */
    @SuppressWarnings("unchecked")
	public void onStatusBarAnimationNotification() {
    	// Same launch as onAnimationNotification; only the mode passed along differs, and mode "3"
    	// makes the activity post the status bar alert.
    	Bundle args = new Bundle();
    	args.putString("SetNotification",setNotification);
    	args.putInt("SetTime", setTime);
    	args.putString("SetText", setText);
    	Intent teaTimerNotificationIntent = new Intent(mContext, TeaTimerNotification.class);
    	teaTimerNotificationIntent.addFlags(Intent.FLAG_FROM_BACKGROUND); 
    	
    	teaTimerNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	teaTimerNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.startActivity(teaTimerNotificationIntent.putExtras(args));
    }
    
    /* ====================== Stop Timer Notification ====================== */
	private void stopTimerNotification() {
		/* Destroy alarm */
    	NotificationManager mNM = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id with nothing posted does nothing, so this runs on every broadcast
        // without a check.
        mNM.cancel(HELLO_ID_RECEIVER_TIMER);
    }        
    
    /* =================== Log ================ */
    private static void log(String log) {
    	// LOG_ENABLED is false at compile time, so this writes nothing.
    	if (LOG_ENABLED)
    		Log.d(LOG_TAG, log);
    }
    
    /* ====================== Time2Str ====================== */
    public static String time2str(int ms) {
    	// E.g. 125000 ms gives "02:05", and 7265000 ms gives "02:01:05".
    	int[] time = time2Mhs (ms);
    	
		if (time[0] == 0) {
			return String.format("%02d:%02d", time[1], time[2]); 
		} else
			return String.format("%02d:%02d:%02d", time[0], time[1], time[2]);
    }
    
    /* ====================== Time2mhs ====================== */
    public static int[] time2Mhs(int time) {
    	// Returns {hours, minutes, seconds, ms}; hours are not wrapped, so 360000000 ms gives 100
    	// hours.
    	int[] tmp = new int[4];
    	int ms, seconds, minutes, hour;
		
		ms = time % 1000;
		seconds = time / 1000;
		minutes = seconds / 60;
		hour = minutes / 60;
		
		minutes = minutes % 60;
		seconds = seconds % 60;
		
		tmp[0] = hour;
		tmp[1] = minutes;
		tmp[2] = seconds;
		tmp[3] = ms;
    	
		return tmp;
    }
    
    /* ====================== Time2HumanStr ====================== */    
    public static String time2humanStr(int time) {
    	int[] timeVec;
    	int hours, minutes, seconds;
    	
    	timeVec = time2Mhs(time);
		hours = timeVec[0];
		minutes = timeVec[1];
		seconds = timeVec[2];
		String r = new String();


		// Hours are shown only when non-zero, and each part is padded to at least two digits;
		// leftover milliseconds are dropped, so 59999 ms gives "00:59".
		if (hours != 0) {
			if (hours <= 9)
				r += "0";
			r += hours;
			r+=":";
		}

		if (minutes <= 9)
			r +="0";

		r += minutes;
		r +=":";
		if (seconds <= 9)
			r +="0";

		r += seconds;
    	
    	return r;
    }
}

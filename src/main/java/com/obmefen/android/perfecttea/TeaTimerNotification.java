/*
 * Shows a full-screen alert when a tea timer finishes. onCreate reads the notification mode, the
 * elapsed milliseconds and the tea name from the launching intent's extras, and loads the sound,
 * vibration, repeat and LED colour preferences. It then fills the layout and tints the border and
 * teapot image by that colour, and starts a frame animation shortly after the view is attached. In
 * mode "3" the activity also posts a status bar notification built from the same settings; the OK
 * button or a tap on the animation cancels it and closes the screen. The static helpers turn
 * milliseconds into "mm:ss" or "hh:mm:ss" text.
 */
package com.obmefen.android.perfecttea;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TimerTask;

public class TeaTimerNotification extends Activity implements View.OnClickListener {
	private static final String LOG_TAG = "TeaTimerNotification";
	private static final boolean LOG_ENABLED = false;
	/**
	 * Notification id for the finished-timer alert; TeaTimerReceiver posts its status bar alert
	 * under the same id, so a post from either replaces the other's.
	 */
	private static final int HELLO_ID_RECEIVER = 2468;
    private NotificationManager mNM;
    private LinearLayout border;
    private LinearLayout border_tea;
    private LinearLayout border_image;
    private ImageView tea_image;
    private ImageView tea_animation;
    private TextView tea_name;
    private TextView timer;
    private TextView text;
    private Button bOK;		
    private static Context mContext;
    
    /**
     * Mode string from the intent: "3" adds a status bar notification on top of this screen, and
     * "2" calls onAnimationNotification.
     */
    String setNotification;
    private SharedPreferences settings;
    boolean vibrate;
    boolean repeat;
    String ledColor;
    String notificationUri;
    /**
     * Drawable id of the teapot, picked in setupView from ledColor.
     */
    int teaImage;
    /**
     * Elapsed time in milliseconds; setTimeStr holds its time2humanStr text, e.g. 300000 gives
     * "05:00".
     */
    int setTime;
    String setText;
    String setTimeStr;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupView looks up its views.
        setContentView(R.layout.animation);
        
        mContext = getApplicationContext();
        // The extras must hold SetNotification and SetText as non-null strings, because both are
        // later compared with equalsIgnoreCase; TeaTimerReceiver fills all three keys.
        Bundle  bundle=getIntent().getExtras();
		setNotification = bundle.getString("SetNotification");
		setTime = bundle.getInt("SetTime");
		setText = bundle.getString("SetText");		
		// Computed before setupView and the status bar path, since both display it.
		setTimeStr = time2humanStr(setTime);
		
		log(" => onCreate (" + setNotification + " " + setText + " " + setTime + ")");
        
        // Must run before setupView, whose colour choice reads ledColor, and before the status bar
        // path, which reads all four settings.
        getSettings();

        /* Setup View */
        setupView();
        
		// Mode "3" posts a status bar notification and so sets mNM, which onClick then uses to
		// cancel it.
		if (setNotification.equalsIgnoreCase("2"))
			onAnimationNotification();
		else if (setNotification.equalsIgnoreCase("3"))
			onStatusBarAnimationNotification();
    }	
	
	/* ====================== On Click Button ====================== */
	public void onClick(View v) {
		/* Button OK*/
		if (v == bOK) {
    		log(" => onClick / bOK");
    		
    		// mNM is only set when a status bar notification was shown
    		if (mNM != null)
    			mNM.cancel(HELLO_ID_RECEIVER);
    		finish();
		}
		
        /* tea_animation */
        if (v == tea_animation) {
    		// Tapping the animation is a second way to dismiss, with the same steps as OK.
    		log(" => onClick / tea_animation");
    		
    		if (mNM != null)
    			mNM.cancel(HELLO_ID_RECEIVER);
    		finish();
		}
	}
	
	/* ================= get Shared Preferences data =================== */
	public void getSettings() {
		// Keys and defaults match those in TeaTimerReceiver.onStatusBarNotification, so both alert
		// paths treat an unset preference the same way: no vibration, repeat on, red LED.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
	
        vibrate 			=		settings.getBoolean("Vibrator", false);
        repeat 				=		settings.getBoolean("Repeat", true);
        ledColor			=		settings.getString("Led", "Red");
        // An empty stored string means no sound; the default points at the app's bundled ding
        // resource.
        notificationUri		=		settings.getString("Sound", "android.resource://com.obmefen.android.perfecttea/" + R.raw.ding);
	}
	
	/* ====================== Setup View ====================== */
	public void setupView() {
		/* Button OK*/
		bOK = (Button)findViewById(R.id.OK);
		bOK.setOnClickListener(this);
		
       	/* border */
       	border = (LinearLayout)findViewById(R.id.border);
        // A placeholder tint; the colour chain below replaces it.
        border.setBackgroundResource(R.drawable.backgroundgreen);
        
    	/* border tea */
    	border_tea = (LinearLayout)findViewById(R.id.border_tea);
        /* border image */
        border_image = (LinearLayout)findViewById(R.id.border_image);
		/* Tea image */
		tea_image = (ImageView)findViewById(R.id.tea_image);
        /* Tea name */
		tea_name = (TextView)findViewById(R.id.tea_name);
        /* Timer */
		timer = (TextView)findViewById(R.id.timer);
        /* Text */
		text = (TextView)findViewById(R.id.text);
		/* Tea animation image */
        tea_animation = (ImageView)findViewById(R.id.tea_animation);
        /* listeners */
        tea_animation.setOnClickListener(this);
        
        
       	/* Tea name */
		if (setText.equalsIgnoreCase(""))
			setTeaName("");
		else
			setTeaName(setText);
		
		// Shows the elapsed time, e.g. 90000 ms appears as "01:30".
		setTimer(setTimeStr);
		setText(getString(R.string.notification));
		
   		// Border and teapot drawable follow the LED preference, matched case-insensitively; an
   		// unknown name falls to white in the final else, and Purple uses the violet teapot.
   		if (ledColor.equalsIgnoreCase("Red")) {
            border.setBackgroundResource(R.drawable.backgroundred);
   			teaImage = R.drawable.teapot_tr_red;
   		}
   		else if (ledColor.equalsIgnoreCase("Orange")) {
            border.setBackgroundResource(R.drawable.backgroundorange);
   			teaImage = R.drawable.teapot_tr_orange;
   		}
   		else if (ledColor.equalsIgnoreCase("Yellow")) {
            border.setBackgroundResource(R.drawable.backgroundyellow);
   			teaImage = R.drawable.teapot_tr_yellow;
   		}
   		else if (ledColor.equalsIgnoreCase("Green")) {
            border.setBackgroundResource(R.drawable.backgroundgreen);
   			teaImage = R.drawable.teapot_tr_mediumgreen;
   		}
   		else if (ledColor.equalsIgnoreCase("Cyan")) {
            border.setBackgroundResource(R.drawable.backgroundcyan);
   			teaImage = R.drawable.teapot_tr_cyan;
   		}
   		else if (ledColor.equalsIgnoreCase("Blue")) {
            border.setBackgroundResource(R.drawable.backgroundblue);
   			teaImage = R.drawable.teapot_tr_blue;
   		}
   		else if (ledColor.equalsIgnoreCase("Magenta")) {
            border.setBackgroundResource(R.drawable.backgroundmagenta);
   			teaImage = R.drawable.teapot_tr_magenta;
   		}
   		else if (ledColor.equalsIgnoreCase("Purple")) {
            border.setBackgroundResource(R.drawable.backgroundpurple);
   			teaImage = R.drawable.teapot_tr_violet;
   		}
   		else if (ledColor.equalsIgnoreCase("White")) {
            border.setBackgroundResource(R.drawable.backgroundwhite);
   			teaImage = R.drawable.teapot_tr_white;
   		}
   		/* default */
   		else {
            border.setBackgroundResource(R.drawable.backgroundwhite);
   			teaImage = R.drawable.teapot_tr_white;
   		}
        setTeaImage(teaImage);
       
   		/* Animation image */
        tea_animation.setBackgroundResource(R.drawable.animation);
        
        // Runnable that starts the frame animation; MyAnimationRoutine2 is its counterpart that
        // stops it.
        MyAnimationRoutine mar = new MyAnimationRoutine();
        MyAnimationRoutine2 mar2 = new MyAnimationRoutine2();
        
        // The start is deferred by 100 ms because AnimationDrawable.start() called during onCreate
        // has no effect before the drawable is attached to the window. The view runs it on the UI
        // thread, after it is attached.
        tea_animation.postDelayed(mar, 100);
	}
		
	/* ================= set Tea Image ================== */
	public void setTeaImage(int newTeaImage) {
		tea_image.setImageResource(newTeaImage);
	}
	
	/* ================= set Tea Name ================== */
	public void setTeaName(String newTeaName) {
		tea_name.setText(newTeaName);
	}
	
	/* ================= set Timer ================== */
	public void setTimer(String newTimer) {
		timer.setText(newTimer);
	}
	
	/* ================= set Text ================== */
	public void setText(String newText) {
		text.setText(newText);
	}
	
    /* ====================== Animation Notification ====================== */
    @SuppressWarnings("deprecation")
	public void onAnimationNotification() {
    	
    }
    
    /* ====================== onStatusBar Notification Animation ====================== */
    @SuppressWarnings("deprecation")
	public void onStatusBarAnimationNotification() {
    	Notification notification;
    	
    	// Keeping the manager in the field lets onClick cancel this notification later.
    	mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	
    	CharSequence textLineOne = getText(R.string.notification);
    	CharSequence textLineTwo;
    	
    	// Second text line is the tea name, or the generic time label when the name is empty,
    	// followed by the elapsed time, e.g. "Green tea 03:00".
    	if (setText.equalsIgnoreCase(""))
    		textLineTwo = getText(R.string.time_txt) + " " + setTimeStr;
    	else
    		textLineTwo = setText + " " + setTimeStr;
		
   		// Icon and LED colour use the same names as the border chain in setupView; any other name
   		// gets the white icon and white LED.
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
        
        // With FLAG_SHOW_LIGHTS set, the LED cycles 300 ms on and 1000 ms off.
        notification.ledOnMS = 300; // Blink every 0.3s
        notification.ledOffMS = 1000; // Blink every 1s
        
        // With repeat on, FLAG_INSISTENT keeps the sound looping until the notification is
        // cancelled or opened; otherwise FLAG_ONLY_ALERT_ONCE stops a re-post under the same id
        // from alerting again. FLAG_AUTO_CANCEL removes it when tapped.
        if (repeat) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        }
        else {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;       	
        }
        
        // An empty sound preference leaves the notification silent; any other string, including
        // the default resource URI, is parsed as a URI.
        if (!"".equals(notificationUri))
            notification.sound =  Uri.parse(notificationUri);
        
		if (vibrate) {
	        final Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	        final int PATTERN_VIBRATE_MILLIS_1 = 100;						// Vibration time 1 in ms
	        final int PATTERN_VIBRATE_MILLIS_2 = 200;						// Vibration time 2 in ms
	        final int PATTERN_VIBRATE_MILLIS_3 = 300;						// Vibration time 3 in ms
	        final int PATTERN_VIBRATE_MILLIS = 500;							// Vibration time in ms

	        // The pattern alternates wait and buzz times: start at once, buzz 100, pause 250, buzz
	        // 200, pause 250, buzz 300, pause 1500, buzz 500, about 3.1 s in all; repeat index -1
	        // plays it a single time.
	        if (repeat == true)
		        vib.vibrate( new long[] { 0, PATTERN_VIBRATE_MILLIS_1, 250, 
		        		PATTERN_VIBRATE_MILLIS_2, 250, PATTERN_VIBRATE_MILLIS_3, 
		        		1500, PATTERN_VIBRATE_MILLIS }, -1);					// once
	        else
		        vib.vibrate( new long[] { 0, PATTERN_VIBRATE_MILLIS_1, 250, 
		        		PATTERN_VIBRATE_MILLIS_2, 250, PATTERN_VIBRATE_MILLIS_3, 
		        		1500, PATTERN_VIBRATE_MILLIS }, -1);					// once
		}

       	// Tapping the notification opens TeaTimer; request code 0 and flags 0 let the system hand
       	// back a matching existing PendingIntent.
       	Intent intent=new Intent(this, TeaTimer.class);
      	PendingIntent contentIntent=PendingIntent.getActivity(this, 0, intent, 0);

    	notification.setLatestEventInfo(this, textLineOne, textLineTwo, contentIntent);

    	// Posting under HELLO_ID_RECEIVER replaces any alert already showing under that id,
    	// including one from TeaTimerReceiver.
    	mNM.notify(HELLO_ID_RECEIVER, notification);        
    }
    
    /* =================== Log ================ */
    private static void log(String log) {
    	// LOG_ENABLED is a compile-time false, so nothing is written, though callers still build
    	// their message strings.
    	if (LOG_ENABLED)
    		Log.d(LOG_TAG, log);
    }
    
    /* ====================== Time2Str ====================== */
    public static String time2str(int ms) {
    	// Fixed-width form of the time: hours are dropped only when zero, e.g. 3725500 ms gives
    	// "01:02:05" and 65000 ms gives "01:05".
    	int[] time = time2Mhs (ms);
    	
		if (time[0] == 0)
			return String.format("%02d:%02d", time[1], time[2]); 
		else
			return String.format("%02d:%02d:%02d", time[0], time[1], time[2]);
    }
    
    /* ====================== Time2mhs ====================== */
    public static int[] time2Mhs(int time) {
    	// Slot order is hours, minutes, seconds, milliseconds.
    	int[] tmp = new int[4];
    	int ms, seconds, minutes, hour;
    	


		// Each unit is first the whole count of the one below; e.g. 3725500 gives ms 500, seconds
		// 3725, minutes 62 and hour 1.
		ms = time % 1000;
		seconds = time / 1000;
		minutes = seconds / 60;
		hour = minutes / 60;
		
		// Only minutes and seconds wrap to 0..59, giving 2 and 5 in the example; hours are never
		// reduced, so 100 hours or more stay as is.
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


		// Hours appear only when non-zero and are padded to two digits, so 36000000 ms gives
		// "10:00:00"; minutes and seconds are always padded.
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
    
	/* ====================== Animation Routine ====================== */    
    class MyAnimationRoutine extends TimerTask {
        /**
         * setupView posts this to run on the UI thread. The tea_animation background must be the
         * AnimationDrawable set in setupView, or the cast fails.
         */
        public void run() {
    		ImageView img;
    		AnimationDrawable frameAnimation;
    		img=(ImageView) findViewById(R.id.tea_animation);
    		frameAnimation = (AnimationDrawable)img.getBackground();
    		frameAnimation.start();
    	}
    }

    class MyAnimationRoutine2 extends TimerTask {
        public void run() {
    		ImageView img;
    		AnimationDrawable frameAnimation;
    		// Stops the same frame animation that MyAnimationRoutine starts, so the same
    		// background cast applies.
    		img=(ImageView) findViewById(R.id.tea_animation);
    		frameAnimation = (AnimationDrawable)img.getBackground();
    		frameAnimation.stop();   
        }
   }    
}

/*
 * Holds one tea entry (ids, brewing temperature, time and amount, descriptive text, a picture code
 * and display settings) and turns it into display values. The picture code is an int in one of
 * four groups of 19 codes (-1..17, 18..36, 37..55, 56..74). getPictureResource first shifts that
 * code into the group chosen by iconSet and then maps it to a drawable. Temperature, amount and
 * time strings are built from the unit flags, the language code and the static convertSecToStr
 * helper. iconSet and currentlanguage must be non-null before the picture or amount getters run.
 */
package com.obmefen.android.perfecttea;

import android.util.Log;

public class Collection
{
	private static final String LOG_TAG = "Collection";
	/**
	 * Guards log(); while false nothing reaches Logcat, though callers still build the message
	 * string before the call.
	 */
	private static final boolean LOG_ENABLED = false;

	/*
	 * teapot : 0-17
	 * tea    :18-36
	 */
	// Teapot pictures
	public static final int NA           =-1;
	/**
	 * Every group lists the same 19 colours in the same order, starting from an NA code, so adding
	 * or subtracting 19 moves a code to the same colour in a neighbouring group; e.g. RED 9 + 19 =
	 * MYRED 28.
	 */
	public static final int WHITE        = 0;
	public static final int LIGHTGRAY    = 1;
	public static final int GRAY         = 2;
	public static final int BLACK        = 3;
	public static final int DARKBROWN    = 4;
	public static final int BROWN        = 5;
	public static final int LIGHTBROWN   = 6;
	public static final int VIOLET       = 7;
	public static final int MAGENTA      = 8;
	public static final int RED          = 9;
	public static final int ORANGE       =10;
	public static final int YELLOW       =11;
	public static final int GREEN        =12;
	public static final int MEDIUMGREEN  =13;
	public static final int DARKGREEN    =14;
	public static final int CYAN         =15;
	public static final int BLUE         =16;
	public static final int DARKBLUE     =17;
	
	// Tea Leaves pictures
	public static final int MYNA         =18;
	public static final int MYWHITE      =19;
	public static final int MYLIGHTGRAY  =20;
	public static final int MYGRAY       =21;
	public static final int MYBLACK      =22;
	public static final int MYDARKBROWN  =23;
	public static final int MYBROWN      =24;
	public static final int MYLIGHTBROWN =25;
	public static final int MYVIOLET     =26;
	public static final int MYMAGENTA    =27;
	public static final int MYRED        =28;
	public static final int MYORANGE     =29;
	public static final int MYYELLOW     =30;
	public static final int MYGREEN      =31;
	public static final int MYMEDIUMGREEN=32;
	public static final int MYDARKGREEN  =33;
	public static final int MYCYAN       =34;
	public static final int MYBLUE       =35;
	public static final int MYDARKBLUE   =36;

	// Set2 Tea Leaves + Teapots pictures
	public static final int MYNA2         =37;
	public static final int MYWHITE2      =38;
	public static final int MYLIGHTGRAY2  =39;
	public static final int MYGRAY2       =40;
	public static final int MYBLACK2      =41;
	public static final int MYDARKBROWN2  =42;
	public static final int MYBROWN2      =43;
	public static final int MYLIGHTBROWN2 =44;
	public static final int MYVIOLET2     =45;
	public static final int MYMAGENTA2    =46;
	public static final int MYRED2        =47;
	public static final int MYORANGE2     =48;
	public static final int MYYELLOW2     =49;
	public static final int MYGREEN2      =50;
	public static final int MYMEDIUMGREEN2=51;
	public static final int MYDARKGREEN2  =52;
	public static final int MYCYAN2       =53; 
	public static final int MYBLUE2       =54;
	public static final int MYDARKBLUE2   =55; 

	// Set3 Tea Leaves + Teapots pictures
	public static final int MYNA3         =56;
	public static final int MYWHITE3      =57;
	public static final int MYLIGHTGRAY3  =58;
	public static final int MYGRAY3       =59;
	public static final int MYBLACK3      =60;
	public static final int MYDARKBROWN3  =61;
	public static final int MYBROWN3      =62;
	public static final int MYLIGHTBROWN3 =63;
	public static final int MYVIOLET3     =64;
	public static final int MYMAGENTA3    =65;
	public static final int MYRED3        =66;
	public static final int MYORANGE3     =67;
	public static final int MYYELLOW3     =68;
	public static final int MYGREEN3      =69;
	public static final int MYMEDIUMGREEN3=70;
	public static final int MYDARKGREEN3  =71;
	public static final int MYCYAN3       =72;
	public static final int MYBLUE3       =73;
	public static final int MYDARKBLUE3   =74;

	
	
	// Data
	public int    idcollection = 0;
	/**
	 * CollectionAdapter compares this with 0: rows with an id above 0 show brewing details, other
	 * rows show only the id values, the name and the picture.
	 */
	public int    id           = 0;
	public String name         = null;
	public int    temperature  = 0;
	public int    time         = 0;
	public int    amount       = 0;
	public String category     = null;
	public String moment       = null;
	public String taste        = null;
	public String origin       = null;
	public String strength     = null;
	public String description  = null;
	/**
	 * Holds a code from one of the four groups; getPictureResource rewrites this field in place,
	 * so after a call it holds the equivalent code in the group of the iconSet used.
	 */
	public int    picture      = NA; 
	/**
	 * True labels the temperature °C and false labels it °F; the stored number itself is never
	 * converted.
	 */
	public boolean unitT       = true;
	/**
	 * True shows the amount in grams per cup, false in teaspoons.
	 */
	public boolean unitA       = true;
	/**
	 * Compared with "1" to "4" ignoring case; any other non-null value leaves the picture code
	 * unshifted.
	 */
	public String iconSet      = null;
	public String currentlanguage = null;

	/**
	 * Full constructor including the four descriptive texts; picturename is stored as the raw
	 * picture code and is only resolved to a drawable in getPictureResource.
	 */
	public Collection(int idcollection,
			          int id,
			          String name,
			          int temperature,
			          int time,
			          int amount,
			          String category,
			          String moment,
			          int picturename,
			          
			          String taste,
			          String origin,
			          String strength,
			          String description,
					  boolean unitT,
					  boolean unitA,
					  String  iconSet,
					  String  currentlanguage)
	{
		this.idcollection = idcollection;
		this.id           = id;
		this.name         = name;
		this.temperature  = temperature;
		this.time         = time;
		this.amount       = amount;
		this.category     = category;
		this.moment       = moment;
		this.picture      = picturename;
		this.taste        = taste;
		this.origin       = origin;
		this.strength     = strength;
		this.description  = description;
		this.unitT        = unitT;
		this.unitA        = unitA;
		this.iconSet      = iconSet;
		this.currentlanguage = currentlanguage;
	}

	/**
	 * Leaves taste, origin, strength and description null, so their getters return null for
	 * entries built this way.
	 */
	public Collection(int idcollection,
            int id,
            String name,
            int temperature,
            int time,
            int amount,
            String category,
            String moment,
            int picturename,
            
            boolean unitT,
            boolean unitA,
            String  iconSet,
            String  currentlanguage)
	{
		this.idcollection = idcollection;
		this.id           = id;
		this.name         = name;
		this.temperature  = temperature;
		this.time         = time;
		this.amount       = amount;
		this.category     = category;
		this.moment       = moment;
		this.picture      = picturename;
		this.unitT        = unitT;
		this.unitA        = unitA;
		this.iconSet      = iconSet;
		this.currentlanguage = currentlanguage;
	}


	public int getTeaIdCollection()  { return idcollection;}
	public int getTeaId()     { return id;          }
	public String getTeaName(){ return name;        }
	public int getTemperature() { return temperature; }
	/**
	 * Appends the unit to the stored number as it is: 85 with unitT false gives "85 °F".
	 */
	public String getTemperatureStr() { 
		if (unitT) {
			return String.valueOf(this.temperature) + " " + "°C";
		}
		return String.valueOf(this.temperature) + " " + "°F";
		}
	public int getTime() { return time;}
	/**
	 * Formats the seconds through convertSecToStr and adds one trailing space, e.g. 180 gives
	 * "03:00 ".
	 */
	public String getTimeStr() {return convertSecToStr(time) + " ";}	
	public int getAmount() { return amount;}
		
	/**
	 * Uses French text when currentlanguage equals "fr" in any case and English otherwise; a null
	 * currentlanguage throws NullPointerException here. Only amounts above 1 take the plural, so 0
	 * and 1 both read as "teaspoon", while unitA false with amount 2 gives "2 teaspoons".
	 */
	public String         getAmountStr() {
		if (currentlanguage.equalsIgnoreCase("fr")) {
			if (unitA) {
				return String.valueOf(amount) + " " + "g/tasse";
			} else {
				if (amount > 1) {
					return String.valueOf(amount) + " " + "cuillères à café";
				}
				return String.valueOf(amount) + " " + "cuillère à café";
			}
		} else {
			if (unitA) {
				return String.valueOf(amount) + " " + "g/cup";
			} else {
				if (amount > 1) {
					return String.valueOf(amount) + " " + "teaspoons";
				}
				return String.valueOf(amount) + " " + "teaspoon";
			}
		}
	}
		
	public String getCategory() { return category; }	

	public String getTaste()       { return taste;      }
	public String getMoment()      { return moment;     }
	public String getOrigin()      { return origin;     }
	public String getStrength()    { return strength;   }
	public String getDescription() { return description;}
	
	/**
	 * Normalises picture into the group selected by iconSet, then switches on it. Every offset is
	 * a multiple of 19: with iconSet "3", MYRED 28 becomes 28 + 19 = 47 (MYRED2) and resolves to
	 * teapot_tea_red. The shifted value is written back to the field, so repeated calls with the
	 * same iconSet leave the code where it is. A code outside -1..74 is not shifted and falls
	 * through to the tea_white default.
	 */
	public int getPictureResource() {
		
		if (iconSet.equalsIgnoreCase("1")) {
			// iconSet "1" keeps teapot codes and moves the later groups down by 19, 38 or 57, e.g.
			// MYNA3 56 - 57 = NA -1.
			if (picture >= NA && picture <= DARKBLUE) {
				picture = picture;
			} else if (picture >= MYNA && picture <= MYDARKBLUE) {
				picture -= 19;
			} else if (picture >= MYNA2 && picture <= MYDARKBLUE2) {
				picture -= 38;
			} else if (picture >= MYNA2 && picture <= MYDARKBLUE3) {
				picture -= 57;
			}
		} else if (iconSet.equalsIgnoreCase("2")) {
			// iconSet "2" targets 18..36: teapot codes move up 19 and set-2 and set-3 codes move
			// down 19 and 38.
			if (picture >= NA && picture <= DARKBLUE) {
				picture += 19;
			} else if (picture >= MYNA && picture <= MYDARKBLUE) {
				picture = picture;
			} else if (picture >= MYNA2 && picture <= MYDARKBLUE2) {
				picture -= 19;
			} else if (picture >= MYNA2 && picture <= MYDARKBLUE3) {
				picture -= 38;
			}
		} else if (iconSet.equalsIgnoreCase("3")) {
			if (picture >= NA && picture <= DARKBLUE) {
				picture += 38;
			} else if (picture >= MYNA && picture <= MYDARKBLUE) {
				picture += 19;
			} else if (picture >= MYNA2 && picture <= MYDARKBLUE2) {
				picture = picture;
			} else if (picture >= MYNA2 && picture <= MYDARKBLUE3) {
				picture -= 19;
			}
		} else if (iconSet.equalsIgnoreCase("4")) {
			if (picture >= NA && picture <= DARKBLUE) {
				picture += 57;
			} else if (picture >= MYNA && picture <= MYDARKBLUE) {
				picture += 38;
			} else if (picture >= MYNA2 && picture <= MYDARKBLUE2) {
				picture += 19;
			} else if (picture >= MYNA2 && picture <= MYDARKBLUE3) {
				picture = picture;
			}
		}
		
		// The result when no case below matches, such as a code outside -1..74.
		int res = R.drawable.tea_white;
		switch (picture) {
		  // The first code of every group (NA, MYNA, MYNA2, MYNA3) maps to the same tea_na
		  // drawable.
		  case NA             : res =R.drawable.tea_na;break;
		  case 0              : res =R.drawable.teapot_white ;break;
		  case 1              : res =R.drawable.teapot_lightgray;break;
		  case 2              : res =R.drawable.teapot_gray  ;break;
		  case 3              : res =R.drawable.teapot_black ;break;
		  case 4              : res =R.drawable.teapot_darkbrown;break;
		  case 5              : res =R.drawable.teapot_brown ;break;
		  case 6              : res =R.drawable.teapot_lightbrown;break;
		  case 7              : res =R.drawable.teapot_violet;break;
		  case 8              : res =R.drawable.teapot_magenta;break;
		  case 9              : res =R.drawable.teapot_red   ;break;
		  case 10             : res =R.drawable.teapot_orange;break;
		  case 11             : res =R.drawable.teapot_yellow;break;
		  case 12             : res =R.drawable.teapot_green ;break;
		  case 13             : res =R.drawable.teapot_mediumgreen;break;
		  case 14             : res =R.drawable.teapot_darkgreen;break;
		  case 15             : res =R.drawable.teapot_cyan  ;break;
		  case 16             : res =R.drawable.teapot_blue  ;break;
		  case 17             : res =R.drawable.teapot_darkblue;break;
		   		
		  case MYNA           :res =R.drawable.tea_na;break;
		  case MYWHITE        :res =R.drawable.tea_white;break;
		  case MYLIGHTGRAY    :res =R.drawable.tea_lightgray;break;
		  case MYGRAY         :res =R.drawable.tea_gray;break;
		  case MYBLACK        :res =R.drawable.tea_black;break;
		  case MYDARKBROWN    :res =R.drawable.tea_darkbrown;break;
		  case MYBROWN        :res =R.drawable.tea_brown;break;
		  case MYLIGHTBROWN   :res =R.drawable.tea_lightbrown;break;
		  case MYVIOLET       :res =R.drawable.tea_violet;break;
		  case MYMAGENTA      :res =R.drawable.tea_magenta;break;
		  case MYRED          :res =R.drawable.tea_red;break;
		  case MYORANGE       :res =R.drawable.tea_orange;break;
		  case MYYELLOW       :res =R.drawable.tea_yellow;break;
		  case MYGREEN        :res =R.drawable.tea_green;break;
		  case MYMEDIUMGREEN  :res =R.drawable.tea_mediumgreen;break;
		  case MYDARKGREEN    :res =R.drawable.tea_darkgreen;break;
		  case MYCYAN         :res =R.drawable.tea_cyan;break;
		  case MYBLUE         :res =R.drawable.tea_blue;break;
		  case MYDARKBLUE     :res =R.drawable.tea_darkblue;break;		          
		   
		  case MYNA2           :res =R.drawable.tea_na;break;
		  case MYWHITE2        :res =R.drawable.teapot_tea_white;break;
		  case MYLIGHTGRAY2    :res =R.drawable.teapot_tea_lightgray;break;
		  case MYGRAY2         :res =R.drawable.teapot_tea_gray;break;
		  case MYBLACK2        :res =R.drawable.teapot_tea_black;break;
		  case MYDARKBROWN2    :res =R.drawable.teapot_tea_darkbrown;break;
		  case MYBROWN2        :res =R.drawable.teapot_tea_brown;break;
		  case MYLIGHTBROWN2   :res =R.drawable.teapot_tea_lightbrown;break;
		  case MYVIOLET2       :res =R.drawable.teapot_tea_violet;break;
		  case MYMAGENTA2      :res =R.drawable.teapot_tea_magenta;break;
		  case MYRED2          :res =R.drawable.teapot_tea_red;break;
		  case MYORANGE2       :res =R.drawable.teapot_tea_orange;break;
		  case MYYELLOW2       :res =R.drawable.teapot_tea_yellow;break;
		  case MYGREEN2        :res =R.drawable.teapot_tea_green;break;
		  case MYMEDIUMGREEN2  :res =R.drawable.teapot_tea_mediumgreen;break;
		  case MYDARKGREEN2    :res =R.drawable.teapot_tea_darkgreen;break;
		  case MYCYAN2         :res =R.drawable.teapot_tea_cyan;break; 
		  case MYBLUE2         :res =R.drawable.teapot_tea_blue;break;
		  case MYDARKBLUE2     :res =R.drawable.teapot_tea_darkblue;break; 
		  
		  case MYNA3           :res =R.drawable.tea_na;break;
		  case MYWHITE3        :res =R.drawable.teapot_tr_white;break;
		  case MYLIGHTGRAY3    :res =R.drawable.teapot_tr_lightgray;break;
		  case MYGRAY3         :res =R.drawable.teapot_tr_gray;break;
		  case MYBLACK3        :res =R.drawable.teapot_tr_black;break;
		  case MYDARKBROWN3    :res =R.drawable.teapot_tr_darkbrown;break;
		  case MYBROWN3        :res =R.drawable.teapot_tr_brown;break;
		  case MYLIGHTBROWN3   :res =R.drawable.teapot_tr_lightbrown;break;
		  case MYVIOLET3       :res =R.drawable.teapot_tr_violet;break;
		  case MYMAGENTA3      :res =R.drawable.teapot_tr_magenta;break;
		  case MYRED3          :res =R.drawable.teapot_tr_red;break;
		  case MYORANGE3       :res =R.drawable.teapot_tr_orange;break;
		  case MYYELLOW3       :res =R.drawable.teapot_tr_yellow;break;
		  case MYGREEN3        :res =R.drawable.teapot_tr_green;break;
		  case MYMEDIUMGREEN3  :res =R.drawable.teapot_tr_mediumgreen;break;
		  case MYDARKGREEN3    :res =R.drawable.teapot_tr_darkgreen;break;
		  case MYCYAN3         :res =R.drawable.teapot_tr_cyan;break; 
		  case MYBLUE3         :res =R.drawable.teapot_tr_blue;break;
		  case MYDARKBLUE3     :res =R.drawable.teapot_tr_darkblue;break;		  
		}

		return res;	
	}

	private static void log(String log)
	{
		if (LOG_ENABLED)
			Log.i(LOG_TAG,log);
	}
	
	/**
	 * Splits seconds into days, hours, minutes and seconds, joins them with colons and gives each
	 * part below 10 a leading zero. Minutes and seconds always appear, while days and hours appear
	 * only when non-zero. So 185 gives "03:05", 3725 gives "01:02:05", and 86405 gives "01:00:05"
	 * because the zero hours are dropped.
	 */
	public static String convertSecToStr(int totalseconds) 
	{
		log(" => => convertSecToStr (" + totalseconds + ")");
		
		// The value is converted to milliseconds and straight back, so the int product keeps
		// results correct only for inputs up to 2,147,483 seconds.
		int mseconds = totalseconds*1000;
		int mseconds2sec = mseconds / 1000;
		// Each step divides to carry whole units upward and keeps the remainder; for 3725 s this
		// gives 62 min and 5 s, then 1 h and 2 min.
		int mseconds2min = mseconds2sec / 60;
		mseconds2sec = mseconds2sec % 60;
		
		int mseconds2hour = mseconds2min / 60;
		mseconds2min = mseconds2min % 60;

		int mseconds2day = mseconds2hour / 24;
		mseconds2hour = mseconds2hour % 24;

		String r = new String();
		if (mseconds2day != 0) {
			if (mseconds2day <= 9) {
				r+="0";
			}
			r+=mseconds2day;
			r+=":";
		}
		if (mseconds2hour != 0) {
			if (mseconds2hour <= 9) {
				r+="0";
			}
			r+=mseconds2hour;
			r+=":";
		}
		if (mseconds2min <= 9)
			r+="0";
		r+=mseconds2min;
		r+=":";
		
		if (mseconds2sec <= 9)
			r+="0";
		r+=mseconds2sec;
		
		return r;
	}


}

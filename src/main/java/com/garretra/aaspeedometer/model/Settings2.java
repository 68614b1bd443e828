/*
 * Holds the app's settings in static fields, loaded from the default SharedPreferences and exposed
 * through static getters and setters. initContext must run first, because it stores the Context
 * that getPreferences needs and fills the unit label strings. loadPreferences then reads the
 * stored values, falls back to defaults for absent keys, writes a few values back, and rebuilds
 * the sorted speedLimits array. Most setters commit the new value to preferences synchronously and
 * update the field, so memory and storage agree once the call returns; setLanguage and
 * setSpeechRate change only the field. The label getters pick a string from the current unit.
 */
package com.garretra.aaspeedometer.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.garretra.aaspeedometer.R;
import com.garretra.middletier.utility.GraphicsUtils;

import java.util.Arrays;
import java.util.Comparator;

public class Settings2 {
    public static boolean debugMode = false;
    public static boolean testMode = false;
    
	private static Context appContext;
	
	
	public static boolean appEnabled = true;
	
	private static int speedometerBackgroundColor;
	private static int speedometerTextColor;
    /**
     * The label getters also accept 2, shown as knots and nautical miles, and treat any other
     * value as metres per second and metres.
     */
    private static int unit;        // 0 - km, 1 - mile
    private static boolean speechSpeed;
    private static boolean speechDistance;
    private static int speechSpeedFreq;
    private static int speechDistanceFreq;
    private static float maxSpeed;
    // min recording distance
    private static float minRecordingDistance;
    private static int sessionSave;
    private static boolean autoStartGps;
    private static boolean showStartMsg = true;
    private static boolean showSavedLocationMsg = true;
    private static boolean showFindLocationMsg = true;
	private static boolean keepScreenOn;
	private static boolean stopFlashingRecording;
	
	private static String mphLabel;
	private static String kphLabel;
	private static String knotLabel;	
	private static String mLabel;
	private static String ftLabel;
	private static String miLabel;
	private static String nmiLabel;
	private static String kmLabel; 
	private static String mpsLabel;
    
	private static int speedLimit1;
    private static int speedLimit2;
	private static int speedLimit3;
	private static int speedLimit1RingTone;
	private static int speedLimit2RingTone;
	private static int speedLimit3RingTone;
    
	private static int speedLimit1Color;
	private static int speedLimit2Color;
	private static int speedLimit3Color;
	
	private static int compassType;
	
	private static boolean speedLimit1On;
	private static boolean speedLimit2On;
	private static boolean speedLimit3On;
	private static boolean speedWholeNumber;
	private static int compassImageIndex;
	private static int speedDecimalPlaces;
	private static String language="-1";
	private static int timeFormat=1;
	
	private static boolean wikispeediaSpeedLimit;
	
	private static int startTestMethod=1;
	private static float measureTestEndSpeed;
	private static float measureTestEndDistance;
	private static boolean measureTestSpeed=true;

	private static float speechRate;
	
	/**
	 * Null until loadPreferences first runs; afterwards always three markers in ascending limit
	 * order, with each disabled limit present as limit 0 in the speedometer text colour.
	 */
	private static SpeedLimitMarker[] speedLimits;
	
	private static int selectedView;

	
	/**
	 * Raw pixel fallbacks used only before loadPreferences runs; it replaces them with stored
	 * values or dp-converted defaults. The getters take the P field when isPortrait is true and
	 * the L field otherwise.
	 */
	private static int speedViewWidthP=200, speedViewHeightP=100
			, speedViewXP=200, speedViewYP=100
			, speedViewWidthL=200, speedViewHeightL=100
			, speedViewXL=200, speedViewYL=100;
	/**
	 * These initial values equal the fallbacks loadPreferences passes for the same keys, so the
	 * colours are unchanged whether or not a value has been stored.
	 */
	private static int speedViewBorderColor=0xFFCCCCCC, speedViewBackgroundColor=0x66000000;
	
	private static int lockScreen;
	
	/**
	 * Returns the array itself, not a copy, so a caller that reorders or replaces entries changes
	 * what every other caller sees until the next loadPreferences.
	 */
	public static SpeedLimitMarker[] getSpeedLimits() {
		return speedLimits;
	}
	
	/**
	 * Commits synchronously before updating the field, so a stored value is never older than the
	 * one in memory; like the other setters it depends on initContext having set the Context.
	 */
	public static void setSpeedViewYL(int param) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("speedViewYL", param);
		editor.commit();		
		speedViewYL = param;
	}
	
	public static int getSpeedDecimalPlaces() {
		return speedDecimalPlaces;
	}
	

	public static void setSpeedViewYP(int param) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("speedViewYP", param);
		editor.commit();		
		speedViewYP = param;
	}	

	/**
	 * Maps the unit code to a speed label. For example, 2 gives the knot label, and an
	 * out-of-range value such as 5 falls to the metres-per-second label. All labels are null until
	 * initContext runs.
	 */
	public static String getSpeedUnitLabel() {
		int unit = getUnit();
		
		if (unit == 0)
			return kphLabel;
		else if (unit == 1)
			return mphLabel;
		else if (unit == 2)
			return knotLabel;
		else
			return mpsLabel;		
	}
	
	/**
	 * loadPreferences also calls this, so each load writes the stored value back to preferences. A
	 * true value makes that load force speedDecimalPlaces to 0.
	 */
	public static void setSpeedWholeNumber(boolean speedWholeNumber) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("speedWholeNumber", speedWholeNumber);
		editor.commit();		

		Settings2.speedWholeNumber = speedWholeNumber;
	}	
	
	public static int getSpeedViewBackgroundColor() {
		return speedViewBackgroundColor;
	}	
	
	public static int getSpeedViewBorderColor() {
		return speedViewBorderColor;
	}	
	
	public static int getSpeedViewHeight(boolean isPortrait) {
		if (isPortrait)
			return speedViewHeightP;
		else
			return speedViewHeightL;
	}
	
	public static int getSpeedViewWidth(boolean isPortrait) {		
		if (isPortrait)
			return speedViewWidthP;
		else
			return speedViewWidthL;
	}
	
	public static int getSpeedViewX(boolean isPortrait) {
		if (isPortrait)
			return speedViewXP;
		else
			return speedViewXL;
	}
	
	public static int getSpeedViewY(boolean isPortrait) {
		if (isPortrait)
			return speedViewYP;
		else
			return speedViewYL;		
	}

	public static int getSpeedometerBackgroundColor() {
		return speedometerBackgroundColor;
	}

	public static int getSpeedometerTextColor() {
		return speedometerTextColor;
	}

	public static int getStartTestMethod() {
		return startTestMethod;
	}
	
	public static int getTimeFormat() {
		return timeFormat;
	}

	/** The design file that the designer opens first; with none stored it opens the first file. */
	public static String getDesignFileName() {
		// Reads preferences on every call instead of a cached field, so a value committed
		// elsewhere is seen at once; returns null when the key has never been stored.
		return getPreferences().getString("designFileName", null);
	}
	
	public static int getUnit() {	
		return unit;
	}

	/**
	 * Must run before loadPreferences or any setter, since all of them reach getPreferences
	 * through the Context stored here. The labels are read once from the current resources and
	 * stay fixed until this is called again.
	 */
	public static void initContext(Context context) {
		Settings2.appContext = context;
		
		Resources res = appContext.getResources();
		mphLabel = res.getString(R.string.mphLabel);
		kphLabel = res.getString(R.string.kphLabel);
		knotLabel = res.getString(R.string.knotLabel);
		mLabel = res.getString(R.string.mLabel);
		ftLabel = res.getString(R.string.ftLabel);
		miLabel = res.getString(R.string.miLabel);
		nmiLabel = res.getString(R.string.nmiLabel);
		kmLabel = res.getString(R.string.kmLabel);
		mpsLabel = res.getString(R.string.mpsLabel);
	}

	public static boolean isAutoStartGps() {
		return autoStartGps;
	}
	
	public static boolean isSpeedLimit1On() {
		return speedLimit1On;
	}

	public static boolean isSpeedLimit2On() {
		return speedLimit2On;
	}	

	public static boolean isSpeedLimit3On() {
		return speedLimit3On;
	}	
	
	public static boolean isKeepScreenOn() {
		return keepScreenOn;
	}

  public static boolean isMeasureTestSpeed() {
		return measureTestSpeed;
  }

  public static boolean isShowFindLocationMsg() {
		return showFindLocationMsg;
	}

	public static boolean isShowSavedLocationMsg() {
		return showSavedLocationMsg;
	}
    
    public static boolean isShowStartMsg() {
		return showStartMsg;
	}
	public static boolean isSpeechDistance() {
		return speechDistance;
	}	
	
    public static boolean isSpeechSpeed() {
		return speechSpeed;
	}	

	/**
	 * Only unit 1 uses feet; 0, 2 and any other code all return the metre label.
	 */
	public static String getShortDistanceUnitLabel() {
		int unit = getUnit();
		
		if (unit == 0 || unit==2)
			return mLabel;
		else if (unit == 1)
			return ftLabel;	
		else
			return mLabel;				
	}

	public static boolean isSpeedWholeNumber() {
		return speedWholeNumber;
	}


	public static int getCompassImageIndex() {
		return compassImageIndex;
	}

	public static boolean isStopFlashingRecording() {
		return stopFlashingRecording;
	}

	public static int getCompassType() {
		return compassType;
	}

	public static boolean isWikispeediaSpeedLimit() {
		return wikispeediaSpeedLimit;
	}

	public static int getSpeedLimit1Color() {
		return speedLimit1Color;
	}	
	
    public static void loadPreferences()
    {
         SharedPreferences prefs = getPreferences();
         // Fallback values for a missing preferences object; the reads below still run after this
         // block.
         if (prefs == null) {
             wikispeediaSpeedLimit = false;

         	speedLimit1On = false;
         	speedLimit2On = false;
         	speedLimit3On = false;
         	
         	speedLimit1 =45;
         	speedLimit2 =45;
         	speedLimit3 =45;
         	
				// Integer.MIN_VALUE is the same value the ringtone reads below use when no key is
				// stored.
				speedLimit1RingTone=Integer.MIN_VALUE;
				speedLimit2RingTone=Integer.MIN_VALUE;
				speedLimit3RingTone=Integer.MIN_VALUE;
            	        	         
             unit = 0;
             speechSpeed = false;
             speechDistance = false;
             speechSpeedFreq = 30;
             speechDistanceFreq = 30;
             maxSpeed = 130;     
             minRecordingDistance = 40;
             sessionSave = 2;   
             autoStartGps = false;   
             showStartMsg = true;
             showSavedLocationMsg = true;
             showFindLocationMsg = true;
             keepScreenOn = true;  
             stopFlashingRecording = false;
             
             speedLimit1Color = Color.WHITE;
             speedLimit2Color = Color.WHITE;
             speedLimit3Color = Color.WHITE;
             
       	  	setCompassImageIndex(0);
             
        	startTestMethod=1;
        	
        	setSpeechRate(1.3f);
        	
        	speedDecimalPlaces=0;
         }
         
        wikispeediaSpeedLimit = prefs.getBoolean("wikispeediaSpeedLimitPref", false);

        speedLimit1On = prefs.getBoolean("speedLimit1OnOffPref", false);
        speedLimit2On = prefs.getBoolean("speedLimit2OnOffPref", false);
        speedLimit3On = prefs.getBoolean("speedLimit3OnOffPref", false);           
        
	      	// Limits are stored as strings; a stored value that is not an integer makes
	      	// Integer.parseInt throw NumberFormatException, which escapes loadPreferences and
	      	// leaves the later fields unloaded.
	      	speedLimit1 = Integer.parseInt(prefs.getString("speedLimit1Pref", "45"));            
	      	speedLimit2 = Integer.parseInt(prefs.getString("speedLimit2Pref", "45"));            
	      	speedLimit3 = Integer.parseInt(prefs.getString("speedLimit3Pref", "45"));
        
				speedLimit1RingTone = prefs.getInt("speedLimit1RingTonePref", Integer.MIN_VALUE);           
	      speedLimit2RingTone = prefs.getInt("speedLimit2RingTonePref", Integer.MIN_VALUE);        
	      speedLimit3RingTone = prefs.getInt("speedLimit3RingTonePref", Integer.MIN_VALUE);        
        
      // Goes through the setter, so the index read here is also committed back to preferences.
      setCompassImageIndex(prefs.getInt("compassImageIndex", 0));
         
	       // Picks the unit default from the device language, used only when unitPref is absent:
	       // an English locale defaults to 1 (mile), any other language to 0 (km).
	       String lang = appContext.getResources().getConfiguration().locale.getLanguage();
	       if (!lang.equals("en"))
	    	   unit = Integer.parseInt(prefs.getString("unitPref", "0"));
	       else
	    	   unit = Integer.parseInt(prefs.getString("unitPref", "1"));
	       
	       // Stores the resolved unit back, so the locale-based default from the first load stays
	       // fixed. For example, a first launch in English stores "1", and a later change of
	       // device language no longer alters the unit.
	       SharedPreferences.Editor prefExtrasEditor = prefs.edit();
	       prefExtrasEditor.putString("unitPref", ""+unit);
	       prefExtrasEditor.commit();

        speechSpeed = prefs.getBoolean("speechSpeedPref", false);
        speechDistance = prefs.getBoolean("speechDistancePref", false);
        speechSpeedFreq = Integer.parseInt(prefs.getString("speechSpeedFreqPref", "30"));
        speechDistanceFreq = Integer.parseInt(prefs.getString("speechDistanceFreqPref", "30"));
        maxSpeed = Float.parseFloat(prefs.getString("maxSpeedPref", "130"));      
        // A stored 140 is replaced by 130 in memory only, since nothing is written back: "140"
        // gives 130, while "150" stays 150.
        if (maxSpeed==140){
        	maxSpeed=130;
        }
        
        // A parse failure leaves minRecordingDistance at its previous value, which is 0 on a first
        // load.
        try {
        	minRecordingDistance = Float.parseFloat(prefs.getString("minRecordingDistancePref", "40"));
        } catch (Exception e) {}
        sessionSave = Integer.parseInt(prefs.getString("sessionSavePref", "2"));   
        autoStartGps = prefs.getBoolean("autoStartGPS", false);
        showStartMsg = prefs.getBoolean("showStartMsg", true);
        showSavedLocationMsg = prefs.getBoolean("showSavedLocationMsg", true);
        showFindLocationMsg = prefs.getBoolean("showFindLocationMsg", true);
        boolean showRatingDialog = prefs.getBoolean("showRatingDialog", true);
        // Reads the key exactly as spelled here; changing the string would ignore values already
        // stored under this spelling.
        stopFlashingRecording = prefs.getBoolean("stopFlashingRcording", false);
        
        keepScreenOn = prefs.getBoolean("keepScreenOn", true);       
        // This resource colour is the fallback for the three limit colours and the speedometer
        // text colour. The speedometer background falls back to a separate resource.
        int defaultTextColor = appContext.getResources().getColor(R.color.text);      
        
        speedLimit1Color = prefs.getInt("speedLimit1ColorPref", defaultTextColor);
        speedLimit2Color = prefs.getInt("speedLimit2ColorPref", defaultTextColor);
        speedLimit3Color = prefs.getInt("speedLimit3ColorPref", defaultTextColor);   
        
        speedometerTextColor = prefs.getInt("speedometerTextColorPref", defaultTextColor);
        speedometerBackgroundColor = prefs.getInt("speedometerBackgroundColorPref", 
        		appContext.getResources().getColor(R.color.background));
        
        // Rebuilt on each load so the markers track the current on/off flags. A disabled limit
        // becomes 0 with the text colour, which puts it first after sorting.
        speedLimits = new SpeedLimitMarker[3];
        if (isSpeedLimit1On()) {
        	speedLimits[0]=new SpeedLimitMarker(getSpeedLimit1(), getSpeedLimit1Color());
        } else {
        	speedLimits[0]=new SpeedLimitMarker(0, getSpeedometerTextColor());
        }
        
        if (isSpeedLimit2On()) {
        	speedLimits[1]=new SpeedLimitMarker(getSpeedLimit2(), getSpeedLimit2Color());
        } else {
        	speedLimits[1]=new SpeedLimitMarker(0, getSpeedometerTextColor());
        }        
        
        if (isSpeedLimit3On()) {
        	speedLimits[2]=new SpeedLimitMarker(getSpeedLimit3(), getSpeedLimit3Color());
        } else {
        	speedLimits[2]=new SpeedLimitMarker(0, getSpeedometerTextColor());
        }
        
        // Sorts ascending by limit. For example, limit 1 on at 60, limit 2 off and limit 3 on at
        // 45 give markers [0, 45, 60], with colours text, limit 3, limit 1.
        Arrays.sort(speedLimits, new Comparator<SpeedLimitMarker>() {
          public int compare(SpeedLimitMarker sl1, SpeedLimitMarker sl2) {
            return sl1.getSpeedLimit() - sl2.getSpeedLimit();
          }
        });
        
        // Unlike most keys, this one and the measure-test values below are stored as native int,
        // boolean and float, not strings, so they are read without parsing.
        startTestMethod = prefs.getInt("startTestMethod", 1);
        
        // The speech rate is stored as a string and parsed here; with no stored value it becomes
        // 1.3.
        setSpeechRate(Float.parseFloat(prefs.getString("speechRatePref", "1.3")));

        measureTestSpeed =  prefs.getBoolean("measureTestSpeed", true);	        
        measureTestEndSpeed = prefs.getFloat("measureTestEndSpeed", 60f);
        measureTestEndDistance = prefs.getFloat("measureTestEndDistance", 0.25f);
        
        // The fallbacks are dp values converted for the current screen and cast to int, which
        // drops any fraction: 200×100 dp for size and 20 dp for position, in both orientations.
        speedViewWidthP = prefs.getInt("speedViewWidthP", (int)GraphicsUtils.dpToPx(200, appContext));
        speedViewHeightP= prefs.getInt("speedViewHeightP", (int)GraphicsUtils.dpToPx(100, appContext));
        speedViewWidthL = prefs.getInt("speedViewWidthL", (int)GraphicsUtils.dpToPx(200, appContext));
        speedViewHeightL= prefs.getInt("speedViewHeightL", (int)GraphicsUtils.dpToPx(100, appContext));
        
        // The position fallbacks put the view 20 dp from the origin in both orientations.
        speedViewXP = prefs.getInt("speedViewXP", (int)GraphicsUtils.dpToPx(20, appContext));
        speedViewYP= prefs.getInt("speedViewYP", (int)GraphicsUtils.dpToPx(20, appContext));
        speedViewXL = prefs.getInt("speedViewXL", (int)GraphicsUtils.dpToPx(20, appContext));
        speedViewYL= prefs.getInt("speedViewYL", (int)GraphicsUtils.dpToPx(20, appContext));
        
        speedViewBorderColor=prefs.getInt("speedViewBorderColor", 0xFFCCCCCC);
        prefs.getInt("speedViewBorderWidth", 2);
        speedViewBackgroundColor=prefs.getInt("speedViewBackgroundColor", 0x66000000);
        
        // Must come before the decimal-places read, whose override below depends on the flag set
        // here.
        setSpeedWholeNumber(prefs.getBoolean("speedWholeNumber", false));
        
        // setLanguage only sets the field, so this load does not persist the language.
        setLanguage(prefs.getString("languagePref", "-1"));

        timeFormat = Integer.parseInt(prefs.getString("timeFormatPref", "1"));
        
        // With no stored value, speed shows zero decimal places.
        speedDecimalPlaces = Integer.parseInt(prefs.getString("speedDecimalPlacesPref", "0"));       
        
        // The whole-number setting wins over the stored precision. For example, "2" stored with
        // speedWholeNumber true gives 0.
        if (isSpeedWholeNumber())
        	speedDecimalPlaces=0;
        
        compassType = Integer.parseInt(prefs.getString("compassTypePref", "0"));       
        lockScreen = Integer.parseInt(prefs.getString("lockScreenPref", "0"));       
        
      }
    
    public static int getSpeedLimit2Color() {
		return speedLimit2Color;
	}
    
    /**
     * Writes under "autoStartGPS", the same key loadPreferences reads, so the value survives a
     * reload.
     */
    public static void setAutoStartGps(boolean param) {
    	SharedPreferences prefs = getPreferences();    	
    	SharedPreferences.Editor prefExtrasEditor = prefs.edit();
		prefExtrasEditor.putBoolean("autoStartGPS", param);
		prefExtrasEditor.commit();		
		autoStartGps = param;
    }

	public static int getSpeedLimit3Color() {
		return speedLimit3Color;
	}	
	
	/**
	 * loadPreferences calls this too, so each load rewrites the stored index with the value it
	 * just read.
	 */
	public static void setCompassImageIndex(int param) {
    	SharedPreferences prefs = getPreferences();    	
    	SharedPreferences.Editor prefExtrasEditor = prefs.edit();
    	prefExtrasEditor.putInt("compassImageIndex", param);
    	prefExtrasEditor.commit();
    	
    	Settings2.compassImageIndex = param;
    }

	public static int getSpeedLimit1() {
		return speedLimit1;
	}	
	
	/**
	 * Changes memory only. The next loadPreferences overwrites it from "languagePref", so a value
	 * set here without being stored elsewhere is lost on reload.
	 */
	public static void setLanguage(String language) {
		Settings2.language=language;
	}

	public static int getSpeedLimit1RingTone() {		
		return speedLimit1RingTone;
	}	
	
    /**
     * When there is no preferences object it returns at once, leaving both storage and the field
     * unchanged.
     */
    public static void setMeasureTestEndDistance(float param) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
        	return;
        }

        SharedPreferences.Editor prefExtrasEditor = prefs.edit();
        prefExtrasEditor.putFloat("measureTestEndDistance", param);
        prefExtrasEditor.commit();
        
	    measureTestEndDistance=param;
    }

	public static int getSpeedLimit2() {
		return speedLimit2;
	}	
	
    public static void setMeasureTestEndSpeed(float param) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
        	return;
        }

        SharedPreferences.Editor prefExtrasEditor = prefs.edit();
        prefExtrasEditor.putFloat("measureTestEndSpeed", param);
        prefExtrasEditor.commit();
        
	    measureTestEndSpeed=param;
    }

	public static int getSpeedLimit2RingTone() {		
		return speedLimit2RingTone;
	}	
	
    public static void setMeasureTestSpeed(boolean param) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
        	return;
        }

        SharedPreferences.Editor prefExtrasEditor = prefs.edit();
        prefExtrasEditor.putBoolean("measureTestSpeed", param);
        prefExtrasEditor.commit();
        
	    measureTestSpeed=param;
    }

	public static int getSpeedLimit3() {
		return speedLimit3;
	}

	/**
	 * Sets the field before persisting, the opposite order to the other setters. It stores the
	 * value as a string so loadPreferences can parse it with Integer.parseInt.
	 */
	public static void setSessionSave(int sessionSave) {
		Settings2.sessionSave = sessionSave;
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor prefExtrasEditor = prefs.edit();
		prefExtrasEditor.putString("sessionSavePref", ""+sessionSave);
		prefExtrasEditor.commit();			
	}	
	
	public static int getSpeedLimit3RingTone() {
		return speedLimit3RingTone;
	}

    /**
     * getSelectedView rereads this key on every call, so the committed value, not the field, is
     * what callers see.
     */
    public static void setSelectedView(int param) {
    	SharedPreferences prefs = getPreferences();    	
    	SharedPreferences.Editor prefExtrasEditor = prefs.edit();
    	prefExtrasEditor.putInt("selectedView", param);
    	prefExtrasEditor.commit();
    	
        selectedView=param;
    }
    
    /**
     * Maps the unit code to a long-distance label. For example, 2 gives nautical miles, and an
     * unknown code such as 3 gives metres, matching the metres-per-second speed label for that
     * code.
     */
    public static String getLongDistanceUnitLabel() {
  		int unit = getUnit();
  		
  		if (unit == 0)
  			return kmLabel;
  		else if (unit == 1)
  			return miLabel;
  		else if (unit == 2)
  			return nmiLabel;
  		else
  			return mLabel;  		
  	}

  	public static void setShowFindLocationMsg(boolean showFindLocationMsg) {
      	SharedPreferences prefs = getPreferences();    	
      	SharedPreferences.Editor prefExtrasEditor = prefs.edit();
      	prefExtrasEditor.putBoolean("showFindLocationMsg", showFindLocationMsg);
      	prefExtrasEditor.commit();
  		
  		Settings2.showFindLocationMsg = showFindLocationMsg;
  	}    
	
	public static String getLanguage() {		
		return language;
	}

  	public static void setShowSavedLocationMsg(boolean showSavedLocationMsg) {
      	SharedPreferences prefs = getPreferences();    	
      	SharedPreferences.Editor prefExtrasEditor = prefs.edit();
      	prefExtrasEditor.putBoolean("showSavedLocationMsg", showSavedLocationMsg);
      	prefExtrasEditor.commit();
  		
  		Settings2.showSavedLocationMsg = showSavedLocationMsg;
  	}

	public static int getLockScreen() {
		return lockScreen;
	}	
    
    public static void setShowStartMsg(boolean showStartMsg) {
      	SharedPreferences prefs = getPreferences();    	
      	SharedPreferences.Editor prefExtrasEditor = prefs.edit();
      	prefExtrasEditor.putBoolean("showStartMsg", showStartMsg);
      	prefExtrasEditor.commit();
  		
  		Settings2.showStartMsg = showStartMsg;
  	}

	public static float getMaxSpeed() {
		return maxSpeed;
	}

	/**
	 * Memory only; loadPreferences overwrites it from "speechRatePref".
	 */
	public static void setSpeechRate(float param) {
		speechRate=param;
	}
	
	public static float getMeasureTestEndDistance() {
		return measureTestEndDistance;
	}	
    
  /**
   * Dispatches on orientation to the portrait or landscape setter, each of which persists its own
   * key.
   */
  public static void setSpeedViewHeight(int param, boolean isPortrait) {
		if (isPortrait)
			setSpeedViewHeightP(param);
		else
			setSpeedViewHeightL(param);
	}

	public static float getMeasureTestEndSpeed() {
		return measureTestEndSpeed;
	}	

	
	public static void setSpeedViewHeightL(int param) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("speedViewHeightL", param);
		editor.commit();		
		speedViewHeightL = param;
	}

	public static float getMinRecordingDistance() {
		return minRecordingDistance;
	}

	public static void setSpeedViewHeightP(int param) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("speedViewHeightP", param);
		editor.commit();		
		speedViewHeightP = param;
	}	
	
	public static void setSpeedViewWidth(int param, boolean isPortrait) {
		if (isPortrait)
			setSpeedViewWidthP(param);
		else
			setSpeedViewWidthL(param);		
	}	

	/**
	 * The minimum time between location updates, in ms; always 0.
	 */
	public static long getMinUpdateTime() {
		return 0;
	}

	public static int getSessionSave() {
		return sessionSave;
	}	    
	
	public static void setSpeedViewWidthL(int param) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("speedViewWidthL", param);
		editor.commit();		
		speedViewWidthL = param;
	}

	

	/**
	 * Reads storage on every call and refreshes the cached field from it, falling back to 0 when
	 * there is no preferences object or no stored key.
	 */
	public static int getSelectedView() {
		SharedPreferences prefs = getPreferences();
		if (prefs==null){
			selectedView = 0;
		} else {
			selectedView = prefs.getInt("selectedView", 0);
		}
		return selectedView;
	}	

	public static void setSpeedViewWidthP(int param) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("speedViewWidthP", param);
		editor.commit();		
		speedViewWidthP = param;
	}
	
	/**
	 * Every read and write in this class goes through here, so all of them depend on initContext
	 * having stored the Context first.
	 */
	private static SharedPreferences getPreferences() {
    	return PreferenceManager.getDefaultSharedPreferences(appContext);
	}	 
	
	public static void setSpeedViewX(int param, boolean isPortrait){
		if (isPortrait)
			setSpeedViewXP(param);
		else
			setSpeedViewXL(param);
	}

	public static int getSpeechDistanceFreq() {
		return speechDistanceFreq;
	}	
    
	
	public static void setSpeedViewXL(int param) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("speedViewXL", param);
		editor.commit();		
		speedViewXL = param;
	}

	public static float getSpeechRate() {
		return speechRate;
	}	
	
	public static void setSpeedViewXP(int param) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("speedViewXP", param);
		editor.commit();		
		speedViewXP = param;
	}

	public static int getSpeechSpeedFreq() {
		return speechSpeedFreq;
	}	
	
	public static void setSpeedViewY(int param, boolean isPortrait){
		if (isPortrait)
			setSpeedViewYP(param);
		else
			setSpeedViewYL(param);
	}	
	

}

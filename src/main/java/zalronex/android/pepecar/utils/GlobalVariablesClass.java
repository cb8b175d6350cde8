/*
 * Holds state shared app-wide in static fields: the pickup-location response, one date picker and
 * one time picker dialog, the analytics helper, icon drawables, car images and intents keyed by
 * string, language and currency defaults, and push-registration values. Every field except
 * SENDER_ID can be reassigned, and nothing here synchronises access. The fields that start null,
 * including every drawable and googleAnalytics, must be assigned before anything reads them.
 */
package zalronex.android.pepecar.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.HashMap;
import java.util.Map;

import zalronex.android.pepecar.analytics.GoogleAnalyticsUtil;
import zalronex.android.pepecar.classesDeclaration.LocationClasses.PickupLocations_Response;
import zalronex.android.pepecar.customControls.CustomDatePickerFragment;
import zalronex.android.pepecar.customControls.CustomTimePickerFragment;

public class GlobalVariablesClass {
	public static PickupLocations_Response pickuplocations_Response=new PickupLocations_Response();
	/**
	 * Only one fragment instance exists, so every screen that shows the date picker reuses the
	 * same dialog object, and the same holds for the time picker below.
	 */
	public static SherlockDialogFragment datetimeFragmentDates=new CustomDatePickerFragment();
	public static SherlockDialogFragment datetimeFragmentTimes=new CustomTimePickerFragment();
	/**
	 * ServiceCommunication.PersistQuoteToWSDB calls trackPage on this field in its error paths, so
	 * it must be set before those paths run.
	 */
	public static GoogleAnalyticsUtil googleAnalytics;
	//icons
	public static Drawable initialMenuImage;
	public static Drawable automaticTransmitionIcon;
	public static Drawable debitcardIcon;
	public static Drawable aircIcon;
	public static Drawable dieselIcon;
	public static Drawable gpsIcon;
	public static Drawable manualTransmitionIcon;
	
	/**
	 * The door and passenger icons start null and are read as null until something loads them.
	 */
	public static Drawable door2=null;
	public static Drawable door3=null;
	public static Drawable door4=null;
	public static Drawable door5=null;
	
	public static Drawable pax2=null;
	public static Drawable pax3=null;
	public static Drawable pax4=null;
	public static Drawable pax5=null;
	public static Drawable pax7=null;
	public static Drawable pax9=null;
	public static Drawable pax10=null;
	public static Drawable pax52=null;
	public static Drawable pax72=null;
	
	public static Drawable pax22=null;
	public static Drawable pax61=null;
	public static Drawable pax81=null;
	
	//images
	public static Map<String, Drawable>carImagesMap=new HashMap<String, Drawable>();
	/**
	 * The language code and the currency code start with these defaults and can be changed at
	 * runtime, since neither is final.
	 */
	public static String language="es";
	
	public static String currency="EUR";
	public static Map<String, Intent>intentsMap=new HashMap<String, Intent>();
	public static Context welcomeActivityContext=null;
	
	//Pepecar Images
	public static Drawable pepeImageA7=null;
	public static Drawable pepeImageNotA7=null;
	
	//GCM
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Starts empty, so any code that sends this value must assign it first.
	 */
	public static String deviceID="";
	
	
}

/*
 * Runs a car-hire booking as a single screen whose ViewFlipper steps through pickup place, dropoff
 * place, dates and times, a loading view, the quote list with a filter drawer, quote details, the
 * customer form and a result page. User actions start worker threads that call
 * ServiceCommunication and hand their view updates back to the UI thread through handler. The
 * steps share state in fields: the selected locations, the dates and times stored by
 * datetimeValidate, the quote response with its display list, reservationQuote and
 * reservationPaymentInfo. mapThreads holds per-task run flags that cancel buttons, goBack and
 * generalShutDown clear, and carquotesListQuoteDisplayBlocked makes background image loaders
 * return while the display list is rebuilt. Each step reads what the one before stored, so the
 * order pickup, dropoff, dates, quotes, details, reservation has to hold.
 */
package zalronex.android.pepecar.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.IntegerValidator;
import org.apache.commons.validator.routines.LongValidator;
import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

import zalronex.android.pepecar.R;
import zalronex.android.pepecar.classesDeclaration.CountryClasses.GetCountries_Response;
import zalronex.android.pepecar.classesDeclaration.CustomClasses.MyDate;
import zalronex.android.pepecar.classesDeclaration.CustomClasses.MyPaymentInfo;
import zalronex.android.pepecar.classesDeclaration.CustomClasses.MyTime;
import zalronex.android.pepecar.classesDeclaration.LocationClasses.DropoffLocations_Response;
import zalronex.android.pepecar.classesDeclaration.LocationClasses.Location;
import zalronex.android.pepecar.classesDeclaration.LocationClasses.PickupLocations_Response;
import zalronex.android.pepecar.classesDeclaration.QuoteClasses.CarQuotesList_Response;
import zalronex.android.pepecar.classesDeclaration.QuoteClasses.Quote;
import zalronex.android.pepecar.classesDeclaration.QuoteClasses.QuoteDetails_Response;
import zalronex.android.pepecar.customAdapters.CustomExpandableListAdapter;
import zalronex.android.pepecar.customAdapters.CustomListViewCarQuotesAdapter;
import zalronex.android.pepecar.customAdapters.CustomListViewLocationSelectorAdapter;
import zalronex.android.pepecar.customAdapters.CustomListViewPaymentOptionsAdapter;
import zalronex.android.pepecar.customAdapters.CustomStringAdapterWithFilter;
import zalronex.android.pepecar.customAdapters.PaymentOptionDisplay;
import zalronex.android.pepecar.customAdapters.QuoteDisplay;
import zalronex.android.pepecar.customControls.CustomDatePickerFragmentNoCalendar;
import zalronex.android.pepecar.customControls.CustomSingleChoiceListFragment;
import zalronex.android.pepecar.customControls.CustomTermsFragment;
import zalronex.android.pepecar.customListeners.CustomBSeatsToggleButtonsBehavior;
import zalronex.android.pepecar.customListeners.CustomUserInputTextViewOnFocusGainedListener;
import zalronex.android.pepecar.utils.GlobalVariablesClass;
import zalronex.android.pepecar.utils.ServiceCommunication;
import zalronex.android.pepecar.utils.UtilsClass;

/**
 * Extends the ActionBarSherlock fragment activity, which supplies the support fragment manager,
 * the Sherlock menu inflater and the action bar used below; its fields are read and written from
 * worker threads as well as from the UI thread.
 */
public class MainActivity extends SherlockFragmentActivity 
{
	//Contexto de la actividad
	Context currentActivity;
	
	//Other stuff
	protected PowerManager.WakeLock mWakeLock;
	
	//Estado de la actividad
	private Boolean isActivityRunning;
	
	/**
	 * One client for every web request in the class; each of its ask and make calls below is made
	 * from a worker thread, not from the UI thread.
	 */
	ServiceCommunication service;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread, in
     * the order they were posted; worker threads post their dialog, text and screen changes here.
     */
    public Handler handler; 
	
	//Viewflipper
	ViewFlipper viewflipperGeneral;
	/**
	 * Child indexes of viewflipperGeneral, in layout order.
	 */
	public final int vfLAYOUT_PICKUP = 0;
	/**
	 * Being final ints with constant initializers, these fields are compile-time constants, which
	 * is what lets onOptionsItemSelected and goBack use them as case labels.
	 */
	public final int vfLAYOUT_DROPOFF = 1;
	public final int vfLAYOUT_DATETIME = 2;
	/**
	 * Shown while quotes are requested and while a reservation is sent; goBack leaves this screen
	 * as it is, so only the dialog buttons or the posted results move off it.
	 */
	public final int vfLAYOUT_LOADING = 3;
	public final int vfLAYOUT_CARQUOTES = 4;
	public final int vfLAYOUT_QUOTEDETAILS = 5;
	public final int vfLAYOUT_RESERVATION = 6;
	/**
	 * Result page filled by makeReservation; both Back and the Next action finish the activity
	 * from here.
	 */
	public final int vfLAYOUT_FINALSTEP = 7;
	
	//Mapa de hilos con la clave del nombre del hilo; false indica que debe pararse
	volatile Map<String, Boolean> mapThreads = new HashMap<String, Boolean>();
	
	//DATOS PICKUP LOCATION	
	AutoCompleteTextView pickuplocationsAutocompleteField;
	/**
	 * When checked, choosing a pickup place sets the same place as dropoff and jumps straight to
	 * the dates; goBack from the dates screen reads it too, to choose between the pickup and
	 * dropoff screens.
	 */
	CheckBox pickuplocationsCheckboxSame;
	/**
	 * Hidden until a search finds no exact pickup name; it then lists the partial matches, and
	 * tapping one selects that place. A tap on the search field hides it again.
	 */
	ListView pickuplocationsListviewLocationselector;
	TextView pickuplocationsTextviewtMaybe;
	//Nombres de localizaciones de recogida
	List<String> pickuplocationsNames = new LinkedList<String>();
	//Lista con todas los datos de las localizaciones de recogida
	PickupLocations_Response pickuplocations_Response;
	//Localizacion de recogida seleccionada
	Location pickuplocationsSelectedLocation = null;
	/**
	 * Made visible while pickuplocationsSearchkeyHit waits for the shared pickup list; it is
	 * hidden again only when the wait succeeds and the activity is still running.
	 */
	ProgressBar pickuplocationsProgressbarWaitinglocations;
	
	//DATOS DROPOFF LOCATION
	AutoCompleteTextView 	dropofflocationsAutocompleteField;
	/**
	 * Refilled in place by dropofflocationsLoad for the current pickup; its names list and its
	 * locations list are read with the same index, which evaluateSelectedDropofflocation depends
	 * on.
	 */
	DropoffLocations_Response dropofflocations_Response;
	//Mutex para controlar la lista filtrada que es calculada desde distintos hilos
	Boolean dropofflocationsMatchesMutex = false;
	/**
	 * Shows the chosen pickup name on the dropoff screen, set when the pickup is evaluated without
	 * the same-place box.
	 */
	TextView dropofflocationsTextviewInfoPickuplocation;
	//Localizacion de devolucion seleccionada
	Location dropofflocationsSelectedLocation;
	/**
	 * Lists the dropoff names that match the typed text; dropofflocationsLoad and
	 * dropofflocationsRefreshList each replace its adapter, and goBack empties and hides it when
	 * returning to pickup.
	 */
	ListView dropofflocationsListviewLocationsSelector;
	/**
	 * Shown while the dropoff request runs and hidden when its result is posted; on a request
	 * error it stays visible behind the error dialog.
	 */
	ProgressBar dropofflocationsProgressbarAutocomplete;
	Boolean dropofflocationsDropdownShowing;
	
	//DATETIME
	Button datetimeButtonDates;
	Button datetimeButtonTimes;
	Button datetimeButtonGetquotes;
	TextView datetimeTextviewInfoPickuplocation;
	TextView datetimeTextviewInfoDropofflocation;
	/**
	 * Set only by datetimeValidate from the date fragment's list, index 0 for pickup and 1 for
	 * dropoff; carquotesLoad and reloadAndApplyFilters read them, so a passing validation has to
	 * come first.
	 */
	MyDate pickupDate;
	MyDate dropoffDate;
	/**
	 * Also set by datetimeValidate, from the time fragment's list in the same order; the same-day
	 * check compares only their hours.
	 */
	MyTime pickupTime;
	MyTime dropoffTime;
	
	//CARQUOTES
	SlidingDrawer filtercarQuotesSlidingdrawer;
	
	/**
	 * Child 0 holds the quote list; filterApplyFilter moves to the next child while filtering
	 * runs, and applyFilters and goBack set it back to 0.
	 */
	ViewFlipper carquotesListviewFilterFlipper;
	//Respuesta del servicio. El primer quote no se pinta en el listview
	CarQuotesList_Response carquoteslist_Response;
	/**
	 * Display entries for the quotes: entry k stands for quote k+1 of carquoteslist_Response,
	 * because the build loops start at quote 1. It can be shorter than the response when the
	 * eight-second cut stops a loop. Image loaders write into its entries and applyFilters picks
	 * entries from it.
	 */
	List<QuoteDisplay> carquotesListQuoteDisplay;
	/**
	 * Set while reloadAndApplyFilters or applyFilters rebuilds or filters the display list; the
	 * background image loaders test it before and after each slow step and return once they see it
	 * set.
	 */
	Boolean carquotesListQuoteDisplayBlocked = false;
	ListView carquotesListviewQuotes;
	
	//FILTERCARQUOTES
	CustomExpandableListAdapter filtercarCategoriesAdapter;
	/**
	 * Adapters holding the filter choices; their getSelectedItems supply the categories and
	 * payment options applyFilters keeps, and goBack resets both when leaving the quote list.
	 */
	ExpandableListView filterCarquotesExpandablelistCarcategories;
	CustomExpandableListAdapter filterpaymentOptionsAdapter;
	ExpandableListView  filterCarquotesExpandablelistPaymentoptions;
	
	//QUOTEDETAILS
	ViewFlipper quotedetailsViewflipper;
	/**
	 * Replaced by a fresh object on each call of callServiceForQuoteDetails, which also takes
	 * reservationQuote from it.
	 */
	QuoteDetails_Response quoteDetails_Response;
	ListView quotedetailsListviewPaymentoptions;
	ImageView quotedetailsImageviewCar;
	ImageView quotedetailsImageviewDoors;
	ImageView quotedetailsImageviewPax;
	TextView quotedetailsTextviewPickuptext;
	TextView quotedetailsTextviewDropofftext;
	TextView quotedetailsTextviewCarnameText;
	ImageView quotedetailsImageviewTransmition;
	ImageView quotedetailsImageviewAC;
	ImageView quotedetailsImageviewGPS;
	ImageView quotedetailsImageviewDiesel;
	ImageView quotedetailsImageDebitCard;
	TextView quotedetailsTextImageAirportdesk;
	
	//RESERVATION
	ImageView reservationImageviewTransmition;
	ImageView reservationImageviewAC;
	ImageView reservationImageviewGPS;
	ImageView reservationImageviewDiesel;
	ImageView reservationImageviewCar;
	ImageView reservationImageviewDoors;
	ImageView reservationImageviewPax;
	TextView reservationTextviewPickuptext;
	TextView reservationTextviewDropofftext;
	TextView reservationTextviewCarnameText;
	TextView reservationTextImageAirportdesk;
	/**
	 * The reservation screen repeats the detail screen's car summary; loadQuoteDetails fills both
	 * sets of views in the same posted runnable.
	 */
	ImageView reservationImageDebitCard;
	
	//My Paymentinfo
	public MyPaymentInfo reservationPaymentInfo;
	
	//Countries
	GetCountries_Response getCountries_Response;
	//Edit texts
	EditText reservationEdittextName;
	/**
	 * These form fields are looked up only in reservationPrepareUserInput, after the countries
	 * request succeeds, so they are null until then; validateUserInput and makeReservation depend
	 * on that request having finished.
	 */
	EditText reservationEdittextLastName;
	EditText reservationEdittextEmail;
	EditText reservationEdittextRepeatEmail;
	EditText reservationEdittextPhone;
	AutoCompleteTextView reservationEdittextCountries;
	EditText reservationEdittextFlightNumber;
	public TextView reservationEdittextBirthday;
	EditText reservationEdittextPassportNumber;
	EditText reservationEdittextCardNumber;
	EditText reservationEdittextCardCVN;
	/**
	 * A click opens a CustomSingleChoiceListFragment with the choices; validateUserInput accepts
	 * these texts only when each equals an entry of its matching string array, so any other text
	 * fails.
	 */
	public TextView reservationEdittextCreditCardType;
	public TextView reservationEdittextExpiresMonth;
	public TextView reservationEdittextExpiresYear;
	EditText reservationEdittextCreditCardHolder;
	//BABY SEATINGS
	List<ToggleButton> reservationBS0to2;
	/**
	 * Three toggles per age group, in layout order; makeReservation sends the position of the
	 * first checked toggle in each group, or 0 when none is checked.
	 */
	List<ToggleButton> reservationBS2to5;
	List<ToggleButton> reservationBS5Plus;
	//Check accept terms
	CheckBox reservationAcceptConditions;
	//Cancel protection insurance
	CheckBox reservationCancellationInsurance;
	//Credit card layout
	RelativeLayout reservationEdittextCardDetailsLayout;
	//Credit card payment options and prices
	TextView reservationPaymentTypeText;
	/**
	 * Looked up in reservationLoad, not in onCreate, so reservationUpdatePaymentInfo can only run
	 * after reservationLoad has.
	 */
	TextView reservationPriceText;
	TextView reservationAproxPriceText;
	TextView reservationOtherPriceText;
	TextView reservationAproxOtherPriceText;
	
	//Fecha de nacimiento compartida con el picker
	public MyDate reservationBirthdayDate = null;
	//Reservation buttons
	Button reservationButtonConfirm;
	
	//Reservation object
	Quote reservationQuote;
	
	//FINAL STEP
	Button finalstepButtonCall;
	
	//Controles del action bar
	ImageButton navigationImagebuttonNext;
	ImageButton navigationImagebuttonPrevious;
	
	//Progress dialog to feed user while functions are called
	ProgressDialog progressDialog;
	
	//TextView mostrar mensaje de carga
	TextView loadingText;
	
	//Funciones Activities
	
	@Override
	public void onStart(){
		super.onStart();
		// Posted runnables test this flag so that dropdowns and dialogs are skipped while the
		// activity is stopped.
		isActivityRunning = true;
		// The screen is kept on only while the activity is visible.
		mWakeLock.acquire();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Cleared on stop so the same posted runnables skip their UI; the release pairs with the
		// acquire in onStart.
		isActivityRunning = false;
		mWakeLock.release();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack, which picks the previous step from the flipper's current
        // child rather than leaving the activity at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	goBack();
        }
        // Back goes only through goBack; other keys, such as volume, get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onDestroy()
	{
		// Releases the wake lock, whether or not onStop has already.
		mWakeLock.release();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// permitAll removes the thread-policy checks on API 9 and later, so disk or network work
		// done on the UI thread is neither reported nor rejected.
		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.ThreadPolicy policy =
					new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, at least dimmed, while held, which is from
        // onStart to onStop. It is not reference counted, so one release frees it.
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        this.mWakeLock.setReferenceCounted(false);
        
        // Kept as a Context for the anonymous classes below, in which this is the listener or
        // runnable, not the activity.
        currentActivity = this;
        
        service = new ServiceCommunication();
	
        // Created here, on the main thread, so its posts run there. The two mapThreads keys
        // registered next must exist before carquotesLoad or reloadAndApplyFilters look them up:
        // Map.get would return null, and unboxing a null Boolean in an if throws
        // NullPointerException.
        handler = new Handler();
        
        //Cargo el viewflipper para no tener que invocarlo todo el tiempo
        viewflipperGeneral = (ViewFlipper) findViewById(R.id.viewFlipperGeneral);
        
		//Apunto en mi mapa de threads por si necesito pararlo
		mapThreads.put("carquotesLoad", true);
				
        //Creo hilo de reload almacenado en mapa de hilos
      	mapThreads.put("reloadAndApplyFilters", true);
      	
        // Records the pickup screen with the shared analytics tracker; each later screen change
        // records its own page name the same way.
        GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/pickup");
        
        //Variable progress dialog para tenerlo disponible en todos los puntos
        progressDialog = new ProgressDialog(currentActivity);
        
        // <------------------------------------------- PICKUPLOCATIONS -------------------------------------------> 
        
        //Cargo progressbar
        pickuplocationsProgressbarWaitinglocations = (ProgressBar) findViewById(R.id.pickuplocationsProgressbarDropdown);
        
        //Cargo el autocomplete view referente a las localizaciones
        pickuplocationsAutocompleteField = (AutoCompleteTextView) findViewById(R.id.pickuplocationsAutocompleteField);
        
        //Espera en segundo plano a las localizaciones de recogida para poner el adaptador
        pickuplocationsSetAutocompleteAdapter();
        
        //Cargo textview Maybe para mostrar cuando hay sustitucion
        pickuplocationsTextviewtMaybe = (TextView) findViewById(R.id.textViewMaybe);
        
        //Muestro el desplegable cada vez que cambia el texto
        pickuplocationsAutocompleteField.addTextChangedListener(new TextWatcher() {
        	
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        	}
        	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The dropdown is posted open after each edit, so it reappears for every keystroke and
			// for text set from code.
			@Override
			public void afterTextChanged(Editable s) 
			{	 
				//Dado que voy a modificar la interfaz de usuario lanzo un post al handler		
	    		handler.post(new Runnable() 
	    		{
	                public void run() 
	                {
	                	//Muestro el dropdown de la lista
			    		pickuplocationsAutocompleteField.showDropDown();		                	
	                }
	            }
	            );
			}
		});

		//On item click of dropdown list
		pickuplocationsAutocompleteField.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
    		// The dropdown item is a name string; the place is evaluated from that name on a
    		// worker thread, with the keyboard hidden through a post first.
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    		{
    			//Cojo el objeto seleccionado en la lista desplegable para evaluarlo como seleccionado
    			final String nombreciudad = (String) parent.getItemAtPosition(position);
    			
        		// evaluateSelectedPickupLocation does no network work itself and posts its screen
        		// changes, so it can run on this worker thread.
        		new Thread(new Runnable() 
    	    	{
    			    public void run() 
    			    {
    			    	handler.post(new Runnable() 
    		    		{
    		                public void run() 
    		                {
    		                    //Hago ocultar el teclado
    		                	UtilsClass.hideKeyboard(currentActivity, pickuplocationsAutocompleteField);
    		                }
    		            });
    			    			
    			    	//Evaluo localizacion seleccionada
    			    	evaluateSelectedPickupLocation(nombreciudad);
    			    }   
    	    	}).start();	
    				
    		}
    	});
		
		//Tecla de busqueda del teclado
		pickuplocationsAutocompleteField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 // Only the search key starts a lookup; other editor actions do nothing here.
				 if(actionId == EditorInfo.IME_ACTION_SEARCH)
				 {
					//Oculto el teclado para que se muestre la lista desplegable
					UtilsClass.hideKeyboard(currentActivity,pickuplocationsAutocompleteField);
						
					//Lanzo la funcion que saca la lista buscada
					pickuplocationsSearchkeyHit();
				 }
				// Returning true marks every editor action as handled, so the keyboard's default
				// handling runs for none of them.
				return true;
			}
    	});
		
		pickuplocationsAutocompleteField.setOnClickListener(new View.OnClickListener() 
    	{
    		public void onClick(View view) 
    		{
    			//Oculto el listview con opciones de ciudades
        		if (pickuplocationsListviewLocationselector.getVisibility()==View.VISIBLE)
        		{
        			pickuplocationsListviewLocationselector.setVisibility(ListView.GONE);
        			pickuplocationsTextviewtMaybe.setVisibility(TextView.GONE);
        		}
    		}
    	});
		
        pickuplocationsCheckboxSame = (CheckBox) findViewById(R.id.pickuplocationsCheckboxSame);
        
        pickuplocations_Response = new PickupLocations_Response();
        
        pickuplocationsListviewLocationselector = (ListView) findViewById(R.id.pickuplocationsListviewLocationselector);
        pickuplocationsListviewLocationselector.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	          // The list holds the partial matches built by pickuplocationsSearchkeyHit; a
        	          // null item is skipped, otherwise the name is evaluated off the UI thread.
        	          final String location = (String) pickuplocationsListviewLocationselector.getItemAtPosition(position);
        	          
        	          if (location!=null)
        	          {
        	        	  new Thread(new Runnable() 
        		          {
        				    public void run() 
        				    {
        				    	//Evaluo localizacion seleccionada
        				    	evaluateSelectedPickupLocation(location);
        				    }   
        		          }).start();	
        	          }
        	        }
        	      });  
        
        // <------------------------------------------- DROPOFFLOCATIONS -------------------------------------------> 
        
        //Cargo textview para mostrar dato de localizacion de recogida
        dropofflocationsTextviewInfoPickuplocation = (TextView) findViewById(R.id.dropoffTextviewInfopickuplocation);
        
        // Created before any request, so the dropoff text watcher and the Next action have an
        // object to query from the first edit on.
        dropofflocations_Response = new DropoffLocations_Response();
        
        dropofflocationsProgressbarAutocomplete = (ProgressBar) findViewById(R.id.dropofflocationsProgressbarDropdown);
        
        dropofflocationsAutocompleteField = (AutoCompleteTextView) findViewById(R.id.dropofflocationsAutocompleteField);
        
        dropofflocationsAutocompleteField.addTextChangedListener(new TextWatcher() {
        	
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        	}
        	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				//Refresco la lista acotada que pinto en el listview
				dropofflocationsRefreshList();
			}
		});
        
		dropofflocationsAutocompleteField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				 // The search key only closes the keyboard here; the match list already follows
				 // each edit, and the Next action does the exact-name check.
				 if(actionId == EditorInfo.IME_ACTION_SEARCH)
				 {
					//Oculto el teclado
					UtilsClass.hideKeyboard(currentActivity, dropofflocationsAutocompleteField);
				 }
				return true;
			}
    	});
		
		dropofflocationsListviewLocationsSelector = (ListView) findViewById(R.id.dropoffListviewLocationselector);
		dropofflocationsListviewLocationsSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Items are names from the current match list; the dropoff is looked up by that
				// name on a worker thread.
				final String location = (String) dropofflocationsListviewLocationsSelector.getItemAtPosition(position);
				
				if (location!=null)
				{
				  new Thread(new Runnable() 
				  {
					   public void run() 
					   {
						   //Evaluo localizacion seleccionada
						   evaluateSelectedDropofflocation(location);
					   }   
				  }).start();
				}
			}
		});
        
        // <------------------------------------------- DATETIMES -------------------------------------------> 
        //Custom action bar
        ActionBar actionBar = getSupportActionBar();
        // DISPLAY_HOME_AS_UP makes the app icon send android.R.id.home to onOptionsItemSelected,
        // which stops all tasks and finishes.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    	BitmapDrawable bg = (BitmapDrawable)getResources().getDrawable(R.drawable.pepecar_action_bar_pattern);
        // Tiling the pattern in both directions fills the whole bar with repeats of the bitmap
        // instead of one stretched copy.
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        actionBar.setBackgroundDrawable(bg);
        
        //Cargo botones de escogida de fechas y de horas y añado onclick listener
        datetimeButtonDates = (Button) findViewById(R.id.datetimeButtonDates);
        datetimeButtonDates.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) 
    		{
    			datetimeShowDatePickerDialog();
    		}
    	});
        datetimeButtonTimes = (Button) findViewById(R.id.datetimeButtonTimes);
        datetimeButtonTimes.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) 
    		{
    			datetimeShowTimePickerDialog();
    		}
    	});       
        
        //Cargo labels con información a mostrar de origen y destino
        datetimeTextviewInfoPickuplocation = (TextView) findViewById(R.id.datetimeTextviewInfopickuplocation);
        datetimeTextviewInfoDropofflocation = (TextView) findViewById(R.id.datetimeTextviewInfodropofflocation);
        
        //Cargo botón obtener quotes y le añado escuchador
        datetimeButtonGetquotes = (Button) findViewById(R.id.datetimeButtonGetquotes);
        datetimeButtonGetquotes.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) 
    		{
    			 // carquotesLoad reads the dates and times that datetimeValidate stores, so it
    			 // runs only when validation passes.
    			 if (datetimeValidate())
    			 {
    				 carquotesLoad();  				 
    			 }
    		}
    	});       
        
        // <------------------------------------------- CARQUOTES -------------------------------------------> 

        //Cargo referencia al viewflipper para los filtros de la lista de coches y para la lista
        carquotesListviewFilterFlipper = (ViewFlipper) findViewById(R.id.carquoteslistViewflipper);
        
        carquotesListQuoteDisplay = new LinkedList<QuoteDisplay>(); 

        //Cargo Sliding drawer para manejar el objeto y darle listener 
        filtercarQuotesSlidingdrawer = (SlidingDrawer) findViewById(R.id.filterDrawer);
    	
    	//Car categories
    	ArrayList<String> expandableListTitleCarCategorias = new ArrayList<String>();
    	// Each filter list is an expandable list with a single titled group, whose children come
    	// from UtilsClass.
    	expandableListTitleCarCategorias.add(currentActivity.getString(R.string.expandablelist_Title_CarCategories));
    	filterCarquotesExpandablelistCarcategories = (ExpandableListView) findViewById(R.id.filterExpandableListviewCarCategories);
    	filtercarCategoriesAdapter = new CustomExpandableListAdapter(currentActivity, expandableListTitleCarCategorias, UtilsClass.loadCarCategories(currentActivity));
    	filterCarquotesExpandablelistCarcategories.setAdapter(filtercarCategoriesAdapter);
    	
        //Payment options
    	ArrayList<String> expandableListTitlePaymentOptions = new ArrayList<String>();
    	expandableListTitlePaymentOptions.add(currentActivity.getString(R.string.expandablelist_Title_PaymentOptions));
    	filterCarquotesExpandablelistPaymentoptions  = (ExpandableListView) findViewById(R.id.filterExpandableListviewPaymentTypes);
    	filterpaymentOptionsAdapter = new CustomExpandableListAdapter(currentActivity, expandableListTitlePaymentOptions, UtilsClass.loadPaymentOptions(currentActivity));
    	filterCarquotesExpandablelistPaymentoptions.setAdapter(filterpaymentOptionsAdapter);
        
    	//Al cerrar el panel aplico los filtros
    	filtercarQuotesSlidingdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
		    @Override
		    public void onDrawerClosed() {
		    	// Filtering runs each time the drawer closes, so the list only changes once the
		    	// user has finished choosing.
		    	filterApplyFilter();
		    }
		});
        
        RadioButton filterSelectedRadioButtonEUR = (RadioButton) findViewById(R.id.filterRadioCurrencyEUR);
        RadioButton filterSelectedRadioButtonGBP = (RadioButton) findViewById(R.id.filterRadioCurrencyGBP);
        RadioButton filterSelectedRadioButtonUSD = (RadioButton) findViewById(R.id.filterRadioCurrencyUSD);
        
        //Radiobuttons set segun la moneda actual
		filterSelectedRadioButtonEUR.setChecked(true);
		filterSelectedRadioButtonGBP.setChecked(false);
		filterSelectedRadioButtonUSD.setChecked(false);
		
		// EUR starts checked and is swapped for GBP or USD when the global currency equals either,
		// ignoring case; any other value leaves EUR checked. filterApplyFilter later compares the
		// checked button with the same global.
		if (GlobalVariablesClass.currency.equalsIgnoreCase("GBP"))
		{
			filterSelectedRadioButtonEUR.setChecked(false);
			filterSelectedRadioButtonGBP.setChecked(true);
			filterSelectedRadioButtonUSD.setChecked(false);
		}
		else if (GlobalVariablesClass.currency.equalsIgnoreCase("USD"))
		{
			filterSelectedRadioButtonEUR.setChecked(false);
			filterSelectedRadioButtonGBP.setChecked(false);
			filterSelectedRadioButtonUSD.setChecked(true);
		}
        
        //Cargo el listview de quotes
        carquotesListviewQuotes = (ListView) findViewById(R.id.carquotesListviewQuotes);
        carquotesListviewQuotes.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//Cojo el quotedisplay para evaluarlo
				final QuoteDisplay quote = (QuoteDisplay) carquotesListviewQuotes.getItemAtPosition(position);
				
				//Realizo acciones con el elemento pero mediante un hilo
				new Thread(new Runnable() {
			           // loadQuoteDetails posts its view updates before it returns, and the
			           // handler runs posts in order, so the detail views are filled before the
			           // detail screen below is shown.
			           public void run() {
			        	   //Cargo detalles del quote
			        	   loadQuoteDetails(quote);
			        	   
			        	   handler.post(new Runnable() 
		    		       {
		    		                public void run() 
		    		                {
		    		                	//Oculto el teclado
				                    	UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
				                    	
				                    	//Muestro el viewflipper con los detalles
			    		                viewflipperGeneral.setDisplayedChild(vfLAYOUT_QUOTEDETAILS);
			    		                GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/detalles_quote");
		    		                }
		    		   });
			           }   
				}).start();				
			}
        });
        
        carquoteslist_Response = new CarQuotesList_Response();
        
        // <------------------------------------------- QUOTEDETAILS -------------------------------------------> 
        quotedetailsImageviewAC = (ImageView) findViewById(R.id.quotedetailsImageAC);
        quotedetailsImageviewCar = (ImageView) findViewById(R.id.quotedetailsImageCar);
        quotedetailsImageviewDiesel = (ImageView) findViewById(R.id.quotedetailsImageDiesel);
        quotedetailsImageviewDoors = (ImageView) findViewById(R.id.quotedetailsImageDoor);
        quotedetailsImageviewGPS  = (ImageView) findViewById(R.id.quotedetailsImageGPS);
        quotedetailsImageviewPax  = (ImageView) findViewById(R.id.quotedetailsImagePax);
        quotedetailsImageviewTransmition = (ImageView) findViewById(R.id.quotedetailsImageTransmition);
        quotedetailsTextviewDropofftext = (TextView) findViewById(R.id.quotedetailsTextviewInfoDropoffText);
        quotedetailsTextviewPickuptext = (TextView) findViewById(R.id.quotedetailsTextviewInfoPickupText);
        quotedetailsTextviewCarnameText = (TextView) findViewById(R.id.quotedetailsTextviewInfoCarnameText);
        quotedetailsTextImageAirportdesk = (TextView) findViewById(R.id.quotedetailsAirportdeskText);
        quotedetailsImageDebitCard = (ImageView) findViewById(R.id.quotedetailsImageDebitcard);
        
        quotedetailsViewflipper = (ViewFlipper) findViewById(R.id.quotedetailsViewflipper);
        quotedetailsListviewPaymentoptions = (ListView) findViewById(R.id.quotedetailsListviewPayments);
        quotedetailsListviewPaymentoptions.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				new Thread(new Runnable() {
			           public void run() {
		    		       handler.post(new Runnable() 
		    		       {
		    		                public void run() 
		    		                {
		    		                	//Oculto el teclado
				                    	UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
				                    	
			    		                viewflipperGeneral.setDisplayedChild(vfLAYOUT_DATETIME);
			    		                GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/fecha_hora");
		    		                }
		    		   				});
			           }   
				}).start();				
			}
        });
        
        //<------------------------------------------- RESERVATION ------------------------------------------->
        reservationImageviewAC = (ImageView) findViewById(R.id.reservationImageAC);
        reservationImageviewCar = (ImageView) findViewById(R.id.reservationImageCar);
        reservationImageviewDiesel = (ImageView) findViewById(R.id.reservationImageDiesel);
        reservationImageviewDoors = (ImageView) findViewById(R.id.reservationImageDoor);
        reservationImageviewGPS  = (ImageView) findViewById(R.id.reservationImageGPS);
        reservationImageviewPax  = (ImageView) findViewById(R.id.reservationImagePax);
        reservationImageviewTransmition = (ImageView) findViewById(R.id.reservationImageTransmition);
        reservationTextviewDropofftext = (TextView) findViewById(R.id.reservationTextviewInfoDropoffText);
        reservationTextviewPickuptext = (TextView) findViewById(R.id.reservationTextviewInfoPickupText);
        reservationTextviewCarnameText = (TextView) findViewById(R.id.reservationTextviewInfoCarnameText);
        reservationTextImageAirportdesk = (TextView) findViewById(R.id.reservationAirportdeskText);
        reservationImageDebitCard = (ImageView) findViewById(R.id.reservationImageDebitcard);
        //Preparo el user input
        reservationPrepareUserInput();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the previous and next actions that onOptionsItemSelected handles.
        getSupportMenuInflater().inflate(R.menu.activity_user_input, menu);
        return true;
    }
	
    /**
     * Handles home, previous and next; Next does what the current screen's own confirm step does.
     * Every item id, known or not, is reported as handled by the final return true.
     */
    @SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
    		// Clears every run flag so loops that test mapThreads stop at their next check, then
    		// finishes.
    		generalShutDown();
    		finish();
            break;
        case R.id.action_bar_previous:
              	//Boton atras
            	goBack();
                break;
        case R.id.action_bar_next:
        	switch (viewflipperGeneral.getDisplayedChild())
           	 {
           	 	// On the pickup screen, Next runs the same search as the keyboard's search key.
           	 	case vfLAYOUT_PICKUP:
           	 		//Busco lo que haya escrito el usuario en el autocompletetextfield
           	 		pickuplocationsSearchkeyHit();
           	 		
           	 		//Oculto el teclado
   					UtilsClass.hideKeyboard(currentActivity, pickuplocationsAutocompleteField);
           	 		
           	 		break;
           	 	case vfLAYOUT_DROPOFF:
           	 		// The typed text must equal a name exactly, with case: List.contains uses
           	 		// equals, so "abc" does not match "Abc". On a match the name read at the found
           	 		// index is that same string.
           	 		if (dropofflocations_Response.getDropoffLocationsNames().contains(dropofflocationsAutocompleteField.getText().toString()))
           	 		{
           	 			int index = dropofflocations_Response.getDropoffLocationsNames().indexOf(dropofflocationsAutocompleteField.getText().toString());
               	 		
           	 			//Evaluo seleccion
           	 			evaluateSelectedDropofflocation(dropofflocations_Response.getDropoffLocationsNames().get(index));
           	 		}
           	 		else
           	 		{
           	 			//Aviso de que debe seleccionar una de las localizaciones del listado
           	 			UtilsClass.createErrorDialog(currentActivity.getString(R.string.error_SelectLocation_ListBelow),currentActivity);
           	 		}
           	 		
           	 		break;
           	 	case vfLAYOUT_DATETIME:
           	 		if (datetimeValidate())
        			 {
           	 			//Lanzo la búsqueda
        				 carquotesLoad();  				 
        			 } 
           	 		
           	 		break;
           	 	case vfLAYOUT_CARQUOTES:
           	 		// The list screens have no default row, so Next only explains that a row must
           	 		// be tapped.
           	 		UtilsClass.createErrorDialog(currentActivity.getString(R.string.error_SelectCar_ListBelow),currentActivity);
           	 		break;
           	 	case vfLAYOUT_QUOTEDETAILS:
           	 		UtilsClass.createErrorDialog(currentActivity.getString(R.string.error_SelectPaymentOption_ListBelow),currentActivity);
           	 		break;
           	 	case vfLAYOUT_RESERVATION:
           	 		//Llamamos a hacer Reserva
           	 		makeReservation();
           	 		break;
           	 	case vfLAYOUT_FINALSTEP:
           	 		//Cerramos la actividad
           	 		finish();
           	 		break;
           	 	default:
           	 		break;
           	 }
            break;
       default:
    	   break;
        }
        return true;
    }
    
    // <------------------------------------------- GENERAL -------------------------------------------> 
    
    private void pickuplocationsSetAutocompleteAdapter()
    {
    	//Creo hilo para setear el adaptador. 
    	Thread thread = new Thread(new Runnable()
        {
            public void run() 
            {
            	// Polls the shared pickup list once a second; i counts up before each sleep, so a
            	// list that stays empty leaves the loop with i at 121, after about two minutes.
            	int i=0;
            	//Mientras no tengamos informacion
            	while (GlobalVariablesClass.pickuplocations_Response.getPickupLocations().size() <=0 && i<=120)
            	{
            		i++;
	            	try
	    			{
	            		//Esperamos un segundo
    					Thread.sleep(1000);   					
    				} 
	            	catch (InterruptedException e)
	    			{
	    			}
            	}
            	
            	// Timeout path: a toast, then a two-second sleep inside the posted runnable, which
            	// holds the UI thread, and then finish.
            	if (i>=120)
            	{
            		handler.post(new Runnable() 
    	    		{
    	                public void run() 
    	                {
    	                	//Muestro mensaje que indique que es demasiado
        	            	Toast.makeText(currentActivity, getString(R.string.text_TooLong), Toast.LENGTH_LONG).show();
        	            	
        	            	try
        	    			{
            	            	Thread.sleep(2000);   					
        	    			} 
        	            	catch (InterruptedException e)
        	    			{
        	    			}
        	            	finish();
    	                }
    	             });
            	}
            	else
            	{
            		handler.post(new Runnable() 
    	    		{
    	                public void run() 
    	                {
    	                	// The adapter is set only once; a later call finds it present and
    	                	// keeps it. It is built over the global names list, which
    	                	// pickuplocationsSearchkeyHit also waits for.
    	                	if (pickuplocationsAutocompleteField.getAdapter()==null)
    	                	{
    	                		//Creamos nuevo adaptador
    	                		CustomStringAdapterWithFilter adapter = new CustomStringAdapterWithFilter(currentActivity, R.layout.autocomplete_dropdown_item_style ,R.id.dropdownItemStyleText, GlobalVariablesClass.pickuplocations_Response.getPickupLocationsNames());
    	                		//Seteamos adaptador
    	                		pickuplocationsAutocompleteField.setAdapter(adapter);
    	                	}
    	                }
    	             });
            	}
            }  
        });

        thread.start();
    }
    
    /**
     * With an empty shared pickup list it waits up to about a minute, then filters the
     * autocomplete adapter by the typed text and opens the dropdown. With a filled list it selects
     * an exact name, shows partial matches in the suggestion list, or reports that no place
     * matches. All of it runs on its own thread and posts view changes.
     */
    private void pickuplocationsSearchkeyHit()
    {
    	Thread pickuplocationsSearchkeyHitThread = new Thread(new Runnable()
   	    {
   	            public void run() 
   	            {
   	            	if (GlobalVariablesClass.pickuplocations_Response.getPickupLocations().size() <=0)
   	            	{
   	            		//Cargo progress bar
	            		handler.post(new Runnable() 
	    	    		{
	    	                public void run() 
	    	                {
	    	                	pickuplocationsProgressbarWaitinglocations.setVisibility(ProgressBar.VISIBLE);
	    	                }
	    	             });
   	            		
   	                	// Waits on the same shared list as pickuplocationsSetAutocompleteAdapter
   	                	// with half the limit; on timeout the loop leaves with i at 61.
   	                	int i=0;
   	                	//Mientras no tengamos informacion
   	                	while (GlobalVariablesClass.pickuplocations_Response.getPickupLocations().size() <=0 && i<=60)
   	                	{
   	                		i++;
   	    	            	try
   	    	    			{
   	    	            		//Esperamos un segundo
   	        					Thread.sleep(1000);   					
   	        				} 
   	    	            	catch (InterruptedException e)
   	    	    			{
   	    	    			}
   	                	}
   	                	// i below 60 means the list filled in time; the code then spins on
   	                	// getAdapter until the adapter posted by
   	                	// pickuplocationsSetAutocompleteAdapter is attached.
   	                	if (i<60)
   	                	{
   	                		CustomStringAdapterWithFilter filterAdapter = null;
   	                		
   	                		//Espero a que el adaptador este puesto
   	                		while (filterAdapter==null)
   	                			filterAdapter = (CustomStringAdapterWithFilter) pickuplocationsAutocompleteField.getAdapter();
   	                				
   	                		//Filtro acorde a lo escrito
   	                		filterAdapter.filterNow(pickuplocationsAutocompleteField.getText());
   	                		
   	                		// After filterNow, the dropdown is opened half a second later from a
   	                		// post.
   	                		try
   	    	            	{
   	        					Thread.sleep(500);   					
   	        				} 
   	    	            	catch (InterruptedException e)
   	    	    			{
   	    	    			}
   	                		
   	                		handler.post(new Runnable() 
   		    	    		{
   		    	                public void run() 
   		    	                {
   		    	                	// Skipped when the activity has stopped; the progress bar then
   		    	                	// stays visible.
   		    	                	if (isActivityRunning)
   		    	                	{
		    	                		pickuplocationsAutocompleteField.showDropDown();
		    	                		pickuplocationsProgressbarWaitinglocations.setVisibility(ProgressBar.GONE);
   		    	                	}
   		    	                }
   		    	             });	
   	                	}
   	                	else
   	                	{
   	                		//Ha salido por limite de intentos 
   	                		handler.post(new Runnable() 
    	    		    		{
    	    		                public void run() 
    	    		                {
    	    		                	if (isActivityRunning)
    	    		                	{
		    	    		                	//Muestro error
		    	    		                	UtilsClass.createErrorDialog(currentActivity.getString(R.string.error_NoPickuplocationsFound),currentActivity);
    	    		                	}
    	    		                }
    	    		             });
   	                	}
   	            	}
   	            	else
   	            	{
    	            	// An exact, case-sensitive name match selects the place at once;
    	            	// evaluateSelectedPickupLocation posts its own view changes, so calling it
    	            	// from this thread is enough.
    	            	if (GlobalVariablesClass.pickuplocations_Response.getPickupLocationsNames().contains(pickuplocationsAutocompleteField.getText().toString()))
    	            	{
    	            		//La localizacion esta dentro de las existentes
    	            		evaluateSelectedPickupLocation(pickuplocationsAutocompleteField.getText().toString());
    	            	}
    	            	else
    	            	{
    	            		//Busco coincidencias parciales
    	            		List<String> matches = UtilsClass.getPartialMatches(GlobalVariablesClass.pickuplocations_Response.getPickupLocationsNames(), pickuplocationsAutocompleteField.getText().toString());
    	            		
    	            		// Any partial match fills the suggestion list; the adapter is built
    	            		// here on the worker thread and attached from a post.
    	            		if (matches.size()>0)
    	            		{
    	                		//Genero adaptador con localizaciones que podrian coincidir y las pinto en un listview
    	            			final CustomListViewLocationSelectorAdapter adapter = new CustomListViewLocationSelectorAdapter(currentActivity, R.layout.custom_location_selector_list_item, matches);
    	            			
    	            			handler.post(new Runnable() 
    		    	    		{
    		    	                public void run() 
    		    	                {
    		    	                		pickuplocationsListviewLocationselector.setAdapter(adapter);
       	    	            				
    		    	                		//Muestro la lista con las de sustitución
    		    	                		pickuplocationsListviewLocationselector.setVisibility(ListView.VISIBLE);
    		    	                		pickuplocationsTextviewtMaybe.setVisibility(TextView.VISIBLE);
    		    	                		
    		    	                		// The autocomplete dropdown is closed so that only the
    		    	                		// suggestion list shows.
    		    	                		pickuplocationsAutocompleteField.dismissDropDown();							
    		    	                }
    		    	             });
    	            		}
    	            		else
    	            		{
    	            			// No exact and no partial match: an error dialog, and the field
    	            			// keeps its text.
    	            			handler.post(new Runnable() 
    			    		    {
    			    		                public void run() 
    			    		                {
    			    		                	//Muestro error
    			    		                	UtilsClass.createErrorDialog(currentActivity.getString(R.string.error_NotExistingLocation),currentActivity);
    			    		                }
    			    		    });
    	            		}
    	            	}
   	            	}
   	            } 
   	    });

   	    pickuplocationsSearchkeyHitThread.start();
    }
    
    /**
     * Looks the name up in the global names list and takes the location at the same index from the
     * global locations list, so the name must be an entry of that list: indexOf gives -1 otherwise
     * and get(-1) throws. Then it either copies the pickup to the dropoff and goes to dates, or
     * loads dropoff places for this pickup.
     */
    private void evaluateSelectedPickupLocation(String pickupLocation)
    {
		//Sacamos index
		int indexSelectedPickuplocation = GlobalVariablesClass.pickuplocations_Response.getPickupLocationsNames().indexOf(pickupLocation);
		//Cargamos datos de localizacion seleccionada
		pickuplocationsSelectedLocation = GlobalVariablesClass.pickuplocations_Response.getPickupLocations().get(indexSelectedPickuplocation);
		
		//Si esta marcado entonces devolucion en la misma localizacion
		if (pickuplocationsCheckboxSame.isChecked())
		{						
			//Cargo mismo valor en origenes y dropoffs
			dropofflocationsSelectedLocation = pickuplocationsSelectedLocation;
							
			// Same place for both ends: the date picker opens and both date-screen labels show the
			// pickup name.
			handler.post(new Runnable() 
  	    	{
  	                public void run() 
  	                {
  	                	//Cargo el calendario de seleccion de días
  	        			datetimeSequence();

  	                	//Coloco texto en las cajas de texto informativas
  	                	datetimeTextviewInfoPickuplocation.setText(pickuplocationsSelectedLocation.getName());
  	                	datetimeTextviewInfoDropofflocation.setText(pickuplocationsSelectedLocation.getName());

  	                	//Oculto el teclado
  	                	UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());

		                viewflipperGeneral.setDisplayedChild(vfLAYOUT_DATETIME);
		                GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/fecha_hora");
  	                }
  	             });
		}
		else
		{
			//Hay que seleccionar la localización de devolución
			handler.post(new Runnable() 
  	    	{
  	                // dropofflocationsLoad runs here on the UI thread but only starts threads, so
  	                // the screen switch below is not held up by the request.
  	                public void run() 
  	                {
  	                	//Coloco la info
  	                	dropofflocationsTextviewInfoPickuplocation.setText(pickuplocationsSelectedLocation.getName());
  	                	
  	                	//Lanzo petición dropoffs
  	                	dropofflocationsLoad();
  	                	
  	                	//Oculto el teclado
  	                	UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());

		                viewflipperGeneral.setDisplayedChild(vfLAYOUT_DROPOFF);
		                GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/dropoff_one_way");
  	                }
  	             });
		}		
    }
    
    // <------------------------------------------- DROPOFFLOCATIONS -------------------------------------------> 
    
    public void dropofflocationsLoad()
    {
    	//Reseteo posible localizacion seleccionada
    	dropofflocationsSelectedLocation = null;
    	
		// The reset is posted from its own thread; setText("") also fires the dropoff text
		// watcher, which starts a refresh against whatever response is held at that moment.
		new Thread(new Runnable() 
    	{
		    public void run() 
		    {
    		    handler.post(new Runnable() 
    		    {
    		                public void run() 
    		                {
    		                	//Muestro progressbar
    		                	dropofflocationsProgressbarAutocomplete.setVisibility(ProgressBar.VISIBLE);
    		                	
    		                	//Vacio el campo
    		                	dropofflocationsAutocompleteField.setAdapter(null);
    		                	dropofflocationsAutocompleteField.setText("");
    		                }
    		    });
		    }   
		}).start();	
		
		//Pido las localizaciones de devolucion al servicio
		new Thread(new Runnable() 
    	{
		    // Requests the dropoff places for the selected pickup and fills
		    // dropofflocations_Response in place.
		    public void run() 
		    {
		    	try
    	    	{
    				//Llamada a servicio web de localizaciones de devolucion
    		 		dropofflocations_Response.processServiceResponse(service.askDropoffLocations(GlobalVariablesClass.language, pickuplocationsSelectedLocation.getId()));
     	    		
    		 		//Espera activa mientras otro hilo usa la lista
    		 		while (dropofflocationsMatchesMutex)
    		 		{
    		 		}
    		 		
    		 		dropofflocationsMatchesMutex=true;
    		 		
    		 		// Matches are taken for the text in the field when the response arrives, so
    		 		// anything typed while waiting already filters the first list shown.
    		 		List<String> updatedList = UtilsClass.getPartialMatches(dropofflocations_Response.getDropoffLocationsNames(), dropofflocationsAutocompleteField.getText().toString());
    		 		
    		 		dropofflocationsMatchesMutex = false;
    		 		
    		 		// The adapter is created on the worker thread and only attached from the UI
    		 		// thread.
    		 		final CustomListViewLocationSelectorAdapter refreshedAdapter = new CustomListViewLocationSelectorAdapter(currentActivity, R.layout.custom_location_selector_list_item, updatedList);
		 		
    		 		handler.post(new Runnable() 
    		    	{
    		                public void run() 
    		                {
    		                	//Oculto progress
    		                	dropofflocationsProgressbarAutocomplete.setVisibility(ProgressBar.GONE);
    		                	
    		                	//Hay que evaluar si la lista es vacía
    		                	if (dropofflocations_Response.getDropoffLocationsNames().size()<=0)
    		                	{
    		                		// An empty response yields an error dialog and leaves the list
    		                		// hidden.
    		                		UtilsClass.createErrorDialog(currentActivity.getString(R.string.error_NoDropoffPointsRetrieved), currentActivity);
    		                	}
    		                	else
    		                	{
    		                		// Posting again from inside a posted runnable puts the adapter
    		                		// change after any runnables already queued.
    		                		handler.post(new Runnable() 
    		                	    {
    		                	         public void run() 
    		                	         {
    		                	        	 dropofflocationsListviewLocationsSelector.setAdapter(refreshedAdapter);
    		                	    		
    		                	        	 //Le digo que lo muestre
    		                        		dropofflocationsListviewLocationsSelector.setVisibility(ListView.VISIBLE);	                
    		                	         }
    		                	    });
    		                	}
    		                }
    		             });
    		 	} 
    	    	catch (ClientProtocolException e)
    	    	{
    	    		// Request errors show a dialog whose OK clears all run flags and finishes.
    	    		displayErrorAndTerminate(getString(R.string.error_ClientProtocol));
    	    	}
    			 catch (IOException e)
    			 {
    				 displayErrorAndTerminate(getString(R.string.error_NoConnection));
    			 }
		    }  
		}).start();		
    }
    
    /**
     * Runs the same match computation as dropofflocationsLoad for the current text, on a new
     * thread per call, and posts a fresh adapter, so each keystroke yields one new adapter.
     */
    public void dropofflocationsRefreshList()
    {	
    	new Thread(new Runnable() 
    	{
		    public void run() 
		    {
		    	//Espera activa mientras otro hilo usa la lista
	 			while (dropofflocationsMatchesMutex)
	 			{
	 			}
		 		
		 		dropofflocationsMatchesMutex=true;
		 		
		 		List<String> updatedList = UtilsClass.getPartialMatches(dropofflocations_Response.getDropoffLocationsNames(), dropofflocationsAutocompleteField.getText().toString());
		 		
		 		//Me libero del mutex
		 		dropofflocationsMatchesMutex = false;
		 		
				final CustomListViewLocationSelectorAdapter refreshedAdapter = new CustomListViewLocationSelectorAdapter(currentActivity, R.layout.custom_location_selector_list_item, updatedList);
				
				//Pinto el adaptador en el listview desde el hilo principal
				handler.post(new Runnable() 
		    	{
		                public void run() 
		                {
		                	  // Adapters are attached in the order their posts arrive, so the list
		                	  // shows whichever refresh posted last.
		                	  dropofflocationsListviewLocationsSelector.setAdapter(refreshedAdapter);
		                }
		             });
		    }   
		}).start();		
    }
    
    /**
     * Same lookup rule as for pickup: the name must be an entry of the response's names list, and
     * its index picks the location. The posted part opens the date picker, writes the name into
     * the field (which fires the text watcher once more), fills both date-screen labels and
     * switches to dates.
     */
    public void evaluateSelectedDropofflocation(final String dropoffLocation)
    {
		//Sacamos index
		int indexSelectedDropofflocation = dropofflocations_Response.getDropoffLocationsNames().indexOf(dropoffLocation);
						
		//Cargamos datos de localizacion seleccionada
		dropofflocationsSelectedLocation = dropofflocations_Response.getDropoffLocations().get(indexSelectedDropofflocation);
		
		handler.post(new Runnable() 
  	    {
  	                public void run() 
  	                {	                	  	                	
  	                	//Cargo el calendario de seleccion de días
  	        			datetimeSequence();

  	                	//Autocompletar la informacion del dropofflocationsAutocompleteField.
  	                	dropofflocationsAutocompleteField.setText(dropoffLocation);
  	                	
  	                	//Coloco texto en las cajas de texto informativas
  	                	datetimeTextviewInfoDropofflocation.setText(dropofflocationsSelectedLocation.getName());
  	                	datetimeTextviewInfoPickuplocation.setText(pickuplocationsSelectedLocation.getName());

  	                	//Oculto el teclado
  	                	UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());

		                viewflipperGeneral.setDisplayedChild(vfLAYOUT_DATETIME);
		                GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/fecha_hora");
  	                }
  	});
    }
    
	// <------------------------------------------- DATETIME -------------------------------------------> 
    
	public void datetimeShowDatePickerDialog()
	{
	    // The date and time fragments are single shared instances held in GlobalVariablesClass;
	    // the tags name them in the support fragment manager.
	    GlobalVariablesClass.datetimeFragmentDates.show(getSupportFragmentManager(), "Date dialog");
	}
	
	public void datetimeShowTimePickerDialog()
	{
		GlobalVariablesClass.datetimeFragmentTimes.show(getSupportFragmentManager(), "Time dialog");
	}
	
	/**
	 * Only the date picker opens here; the time picker opens from its own button.
	 */
	public void datetimeSequence()
	{
		//Muestro el selector de fechas
		datetimeShowDatePickerDialog();
	}
	
	/**
	 * Reads the chosen dates and times from the shared fragments through reflection:
	 * getDeclaredMethod finds getDates and getTimes only when they are declared on the fragments'
	 * exact classes, and setAccessible allows them even if not public. Any reflection failure
	 * returns false with no message. On success it stores pickupDate, dropoffDate, pickupTime and
	 * dropoffTime for the quote requests.
	 */
	@SuppressWarnings("unchecked")
	public Boolean datetimeValidate()
	{
		Boolean result = true;
		Method getMethod;
		List<MyDate> dates;
		List<MyTime> times;
		try 
		{
			//Invocacion mediante reflection de get de fragmento de fecha
			getMethod = GlobalVariablesClass.datetimeFragmentDates.getClass().getDeclaredMethod("getDates", null);
			getMethod.setAccessible(true);
			
			dates = (List<MyDate>)  getMethod.invoke(GlobalVariablesClass.datetimeFragmentDates, null);
			
			//Invocacion mediante reflection del get de fragmento de hora
			getMethod = GlobalVariablesClass.datetimeFragmentTimes.getClass().getDeclaredMethod("getTimes", null);
			getMethod.setAccessible(true);
			
			times = (List<MyTime>)  getMethod.invoke(GlobalVariablesClass.datetimeFragmentTimes, null);
			
			// Times are read before the date check, so the time list must hold two entries, pickup
			// first, even when no dates were picked.
			pickupTime = times.get(0);
			dropoffTime = times.get(1);
			
			// An empty date list means no range was picked; the user gets a short toast and the
			// method returns false.
			if (dates.size()==0)
			{
				Toast toast = Toast.makeText(currentActivity,currentActivity.getString(R.string.error_SelectPickupDropoffDates), Toast.LENGTH_SHORT);
    	        toast.show();
    	        
				result = false;
			}
			else
			{
				// A non-empty date list is read as two dates, pickup at index 0 and dropoff at
				// index 1.
				pickupDate = dates.get(0);
				dropoffDate = dates.get(1);	
				
				//Si se hace el mismo dia tiene que haber al menos una hora de renta
				if (pickupDate.equals(dropoffDate))
				{
					// On the same day only hours are compared: pickup 10:30 and dropoff 11:00 pass
					// since 10 < 11, while 10:00 and 10:45 fail since 10 >= 10.
					if (pickupTime.getHour() >= dropoffTime.getHour())
					{
						Toast toast = Toast.makeText(currentActivity,currentActivity.getString(R.string.error_RentForAtLeastOneHour), Toast.LENGTH_SHORT);
	    		        toast.show();
	    		        
						result = false;
					}
					else
					{
						result = true;
					}
				}	
				else
				{
					result = true;
				}
			}
		} 
		catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) 
		{
			result = false;
		}
		
		return result;
	}
	
	// <------------------------------------------- CARQUOTES -------------------------------------------> 

	public void carquotesLoad()
	{
		// This thread only posts the progress dialog and the loading screen; the request runs on
		// the second thread.
		new Thread(new Runnable() 
    	{
		    public void run() 
		    {
			    handler.post(new Runnable() 
			    {
			                public void run() 
			                {
			                	//Oculto el teclado
			                	UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
		
			                	//Creo dialogo con botón atrás
			                	progressDialog = new ProgressDialog(currentActivity);
			            		// Not cancelable, so back and outside taps are ignored and the
			            		// negative button is the only way out.
			            		progressDialog.setCancelable(false);
			                	progressDialog.setMessage(getString(R.string.text_SearchingBestRates));
			            		// The negative button returns to dates and clears the
			            		// carquotesLoad flag; the request already sent goes on, but the
			            		// flag checks below drop its result.
			            		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_Negative), new DialogInterface.OnClickListener() {
			            	           @Override
			            	           public void onClick(DialogInterface dialog, int which) {	
			            		            viewflipperGeneral.setDisplayedChild(vfLAYOUT_DATETIME);
			            		            GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/fecha_hora");
			            	        	    //Cierro hilo de búsqueda de carquotes
			            		            mapThreads.put("carquotesLoad", false);
			            		            
			            		            dialog.dismiss();
			            	           }
			            	     });
			            		progressDialog.show();
				                
				                viewflipperGeneral.setDisplayedChild(vfLAYOUT_LOADING);
			                }
			        });
		    }
    	}).start();
		
		new Thread(new Runnable() 
    	{
		    public void run() 
		    {
		    	// Sets the flag for this run, so a flag cleared by an earlier cancel does not
		    	// block a new search.
		    	mapThreads.put("carquotesLoad", true);
				//Coloco date correspondiente a los tiempos			
				String pickupDay = pickupDate.getDateForURL();
				// Date and time strings for the request come from the values datetimeValidate
				// stored.
				String dropoffDay = dropoffDate.getDateForURL();
				String pickupT = pickupTime.getTimeAsURL();
				String dropoffT= dropoffTime.getTimeAsURL();
				
				if (mapThreads.get("carquotesLoad"))
				{
				long t1 = System.currentTimeMillis();
		 		try 
		 		{
		 			//Pido la lista de quotes al servicio
		 			carquoteslist_Response.processServiceResponse(service.askCarQuotesList(GlobalVariablesClass.language, pickuplocationsSelectedLocation.getId(), dropofflocationsSelectedLocation.getId(), pickupDay, pickupT, dropoffDay, dropoffT, GlobalVariablesClass.currency));
					
		 			long t2 = System.currentTimeMillis();
		 			// Logs the request time in seconds, e.g. 2350 ms gives 2.35.
		 			Log.d("Total quote", String.valueOf((double)(t2-t1)/1000));
		 			
			    	// A cancel pressed during the request is seen here, after the response is
			    	// parsed; nothing is shown then.
			    	if (mapThreads.get("carquotesLoad") )
			    	{
			 			//Borro el listado anterior
			 			carquotesListQuoteDisplay.clear();
			 			
			 			// Collects the display indexes whose car image was not at hand, for the
			 			// image loader started once the list is shown.
			 			List<Integer> quotesLoadingCarImages = new LinkedList<Integer>();
			 			
			 			t1 = System.currentTimeMillis();
			 			// With one quote the loop below adds nothing, since quote 0 is skipped,
			 			// and an empty list is shown; an empty response goes to the else branch.
			 			if (carquoteslist_Response.getCarQuotesList().size()>0)
			 			{
			 				//Con esta variable controlo hacer un solo trackpage si hay alguna imagen con retardo
			 				Boolean delayedCarImages = false;
			 				
			 				//El primer quote no se muestra
			 				for (int i=1; i<carquoteslist_Response.getCarQuotesList().size() ; i++ )
			 				{
			 					//Cargo objeto de un coche
			 					Quote quote = carquoteslist_Response.getCarQuotesList().get(i);
			 					
			 					// getCarImage gives null when no image is at hand yet; the entry
			 					// then gets the loading icon and its display index i-1 is noted,
			 					// e.g. quote 3 becomes entry 2.
			 					Drawable carImage = UtilsClass.getCarImage(quote.getCar().getModelname());
			 					
			 					//Puede que no venga la imagen porque aun no la haya cargado; pongo la de carga y marco para cargarla luego
			 					if (carImage==null)
			 					{
			 						carImage = getResources().getDrawable(R.drawable.ic_menu_loading);
			 						quotesLoadingCarImages.add(i-1);
			 						
			 						// Only the first delayed image of a run is reported to
			 						// analytics.
			 						if(!delayedCarImages)
			 						{
			 							GlobalVariablesClass.googleAnalytics.trackPage("/WARNING/Carga imagen coche demorada");
			 							
			 							delayedCarImages = true;
			 						}
			 					}
			 					
			 					// Door and seat icons fall back to the shared door3 and pax4
			 					// drawables when UtilsClass gives null for the car's values.
			 					Drawable carDoorsImage = UtilsClass.getDoorsImage(quote.getCar().getDoors());
			 					
			 					if (carDoorsImage==null)
			 					{
			 						carDoorsImage = GlobalVariablesClass.door3;
			 					}
			 					
			 					Drawable carPaxImage = UtilsClass.getPaxImage(quote.getCar().getSpaces());
			 					
			 					if (carPaxImage==null)
			 					{
			 						carPaxImage = GlobalVariablesClass.pax4;
			 					}
			 					
			 					Drawable carTransmitionImage;
			 					
			 					if (quote.getCar().getAutomatictransmission())
			 					{
			 						carTransmitionImage = GlobalVariablesClass.automaticTransmitionIcon;
			 					}
			 					else
			 					{
			 						carTransmitionImage = GlobalVariablesClass.manualTransmitionIcon;
			 					}
			 					
			 					//Airconditioning
			 					Drawable carACImage = null;
			 					if (quote.getCar().getAirconditioning())
			 					{
			 						carACImage = GlobalVariablesClass.aircIcon;
			 					}
			 					
			 					//GPS
			 					Drawable carGPSImage = null;
			 					if (quote.getCar().getGps())
			 					{
			 						carGPSImage = GlobalVariablesClass.gpsIcon;
			 					}
			 					
			 					//carDiesel
			 					Drawable carDieselImage = null;
			 					if (quote.getCar().getDiesel())
			 					{
			 						carDieselImage = GlobalVariablesClass.dieselIcon;
			 					}
			 					
			 					//carPartnerImage
			 					Drawable carPartnerImage;
			 					// Provider code "A7" picks one partner badge and any other code
			 					// the other, compared without case.
			 					if (quote.getRealprovider().equalsIgnoreCase("A7"))
			 					{
			 						carPartnerImage = GlobalVariablesClass.pepeImageA7;
			 					}
			 					else
			 					{
			 						carPartnerImage = GlobalVariablesClass.pepeImageNotA7;
			 					}
			 					
			 					//Recorro opciones de pago
			 					Boolean hasFPM = false;
			 					Boolean hasPPM = false;
			 					Boolean hasPOA = false;
			 					
			 					// Payment codes map 0 to hasFPM, 1 to hasPOA and 2 to hasPPM;
			 					// other codes are ignored, e.g. codes {0, 2} set hasFPM and
			 					// hasPPM.
			 					for (int j=0; j<quote.getPossiblepaymentoptions().length; j++)
			 					{
			 						switch(quote.getPossiblepaymentoptions()[j]) 
									{
										case 0: hasFPM = true;
											   break;
										case 1: hasPOA = true;
											   break;
										case 2: hasPPM = true;
											  break;
										default: break;
									}
			 					}
			 					
			 					//car Debitcard
			 					Drawable carTarjetadebitoImage = null;
			 					if (quote.getPermite_tarjeta_debito())
			 					{
			 						carTarjetadebitoImage = GlobalVariablesClass.debitcardIcon;
			 					}
			 					
			 					//Precio por día
			 					Float priceByDay = quote.getTotal_paydestination_converted()/quote.getDays();
			 					
			 					//Añado el QuoteDisplay correspondiente
			 					carquotesListQuoteDisplay.add(new QuoteDisplay(carImage,carDoorsImage, carPaxImage ,carTransmitionImage, carACImage, carGPSImage, quote.getCar().getModelname(), Float.toString(quote.getTotal_paydestination_converted()),String.format("%.02f",priceByDay), hasFPM, hasPPM, hasPOA, quote.getCar().getAirportdesk(), carDieselImage, carTarjetadebitoImage, carPartnerImage, quote));	
			 					
			 					// The entry added above carries the total as Float.toString and
			 					// the per-day price formatted with %.02f in the default locale,
			 					// e.g. a total of 150.0 over 4 days gives 37.5, shown as "37.50",
			 					// or "37,50" where the locale uses a comma. A cleared flag ends
			 					// the run here without touching the views.
			 					if (!mapThreads.get("carquotesLoad"))
			 					{
			 						return;
			 					}
			 					
			 					//Si el bucle tarda demasiado lo corto
			 					long t2for = System.currentTimeMillis();
			 					// Entries are built for at most eight seconds from t1; quotes
			 					// after the cut get no entry, so the display list can end before
			 					// the response does, which applyFilters allows for.
			 					if ((double)(t2for-t1)/1000 > 8)
			 					{
			 						//Notifico a analytics
			 						GlobalVariablesClass.googleAnalytics.trackPage("WARNING/carquotes/Carga de imagenes demorada en for");
			 						break;
			 					}
			 				}
			 				
			 				t2 = System.currentTimeMillis();
			 				Log.d("For", String.valueOf((double)(t2-t1)/1000));
			 				
							// The adapter is built from the shared display list, the same list the
							// image loader later updates.
							final CustomListViewCarQuotesAdapter carquotesAdapter = new CustomListViewCarQuotesAdapter(currentActivity, R.layout.carquotes_list_item, carquotesListQuoteDisplay);
							
							if (mapThreads.get("carquotesLoad") )	
							{
								handler.post(new Runnable() 
								{
			    		                public void run() 
			    		                {
			    		                	carquotesListviewQuotes.setAdapter(carquotesAdapter);
    			    		                	
			    		                	//El de la izquierda
			    		                	TextView pickupInfo = (TextView)  findViewById(R.id.carquotesTextviewLayoutInfoPickupText);
			    		        			// The header labels read name, date and time;
			    		        			// loadQuoteDetails later copies their text to the
			    		        			// detail and reservation screens.
			    		        			pickupInfo.setText(pickuplocationsSelectedLocation.getName() + ", " + pickupDate.getDate() + " " + pickupTime.getTime());	
			    		        			//El de la derecha
			    		        			TextView dropoffInfo  =  (TextView) findViewById(R.id.carquotesTextviewLayoutInfoDropoffText);
			    		        			dropoffInfo.setText(dropofflocationsSelectedLocation.getName() + ", " + dropoffDate.getDate() + " " + dropoffTime.getTime());
			    		                	
			    		                	//Oculto el teclado
			    		                	UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
			    		                	viewflipperGeneral.setDisplayedChild(vfLAYOUT_CARQUOTES);
			    		                	
			    		                	//Cierro el filtro si esta abierto
			    		                	if (filtercarQuotesSlidingdrawer.isShown())
			    		                	{
			    		                		filtercarQuotesSlidingdrawer.close();
			    		                	}
			    		                	
			    		                	// Dismisses the dialog stored in progressDialog, which
			    		                	// this method replaced when it started.
			    		                	progressDialog.dismiss();
	    			    		                	
			    		                	GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/quotes");
			    		                	
			    		                	//Muestro el toast indicador
			    		                	Toast toast = Toast.makeText(currentActivity, currentActivity.getString(R.string.indication_SlidePannel), Toast.LENGTH_LONG);
			    		                	toast.setGravity(Gravity.CENTER, 0, 0);
			    		                	toast.setDuration(Toast.LENGTH_LONG);
			    		                	toast.show();	
			    		                }
								});
								
								//Log analytics Quote cargado
								GlobalVariablesClass.googleAnalytics.trackPage("INFO/quotes/Recogida: " + pickuplocationsSelectedLocation.getName() + "/Devolucion: " + dropofflocationsSelectedLocation.getName() + "/Fechas: " + pickupDate.getDate() + "-" + dropoffDate.getDate());
								
								// The image loader and the search record run only while the search
								// is still wanted.
								if (mapThreads.get("carquotesLoad"))
								{
									final List<Integer> quotesLoadingCarImagesFinal = quotesLoadingCarImages;
									
									//Hilo que carga las imagenes que no estaban disponibles
									new Thread(new Runnable() 
									{
										public void run() 
										{
											// This loader first retries the image cache, then
											// downloads the rest from each car's imgsrc. Each
											// image found updates its row in the shown list, and a
											// refresh is posted at the end. It returns as soon as
											// carquotesListQuoteDisplayBlocked is set, because the
											// display list may then be cleared and rebuilt under
											// it.
											if (carquotesListQuoteDisplayBlocked)
											{
												return;
											}
											//Lista de imagenes que aun no se han cargado
											List<Integer> quotesStillNotLoading = new LinkedList<Integer>();
											// Nothing to load when every image was at hand when
											// the list was built.
											if (quotesLoadingCarImagesFinal.size()>0)
											{
												for (int i : quotesLoadingCarImagesFinal)
												{
													final int index = i;
													if (carquotesListQuoteDisplayBlocked)
													{
														return;
													}
													
													// First pass: the image lookup is tried again, since
													// images may have arrived after the list was built;
													// hits update their row, misses go to the download
													// pass.
													final Drawable carImage = UtilsClass.getCarImage(carquotesListQuoteDisplay.get(i).quote.getCar().getModelname());
													
													if (carquotesListQuoteDisplayBlocked)
													{
														return;
													}
													
													// The entry takes the lookup result, null included.
													carquotesListQuoteDisplay.get(i).carImage = carImage;
													
													if (carImage!=null)
													{
														final CustomListViewCarQuotesAdapter adapter = (CustomListViewCarQuotesAdapter) carquotesListviewQuotes.getAdapter();
														// The list may show a filtered adapter, so the row is found by its entry.
														final int position = adapter.getPosition(carquotesListQuoteDisplay.get(index));
														handler.post(new Runnable() 
														{
															public void run() 
															{
																adapter.modifyCarImageOfItem(position, carImage);
															}
														});
													}
													else
													{
														//Marco que la imagen esta pendiente de seguir cargando
														quotesStillNotLoading.add(i);
													}
												}
												
												//Las que faltan las descargo de su URL
												for (int i : quotesStillNotLoading)
												{
													final int index = i;
													if (carquotesListQuoteDisplayBlocked)
													{
														return;
													}
													
													// Second pass downloads from the car's imgsrc; each
													// result is stored in carImagesMap by model name, so
													// later searches find it.
													final Drawable carImage = UtilsClass.getImagefromURL(carquotesListQuoteDisplay.get(i).getQuote().getCar().getImgsrc());
													
													if (carquotesListQuoteDisplayBlocked)
													{
														return;
													}
													
													carquotesListQuoteDisplay.get(i).carImage = carImage;
													
													//Incluyo en el hashmap de imagenes de coche la imagen
													GlobalVariablesClass.carImagesMap.put(carquotesListQuoteDisplay.get(i).getQuote().getCar().getModelname(), carImage);
													
													// Only a non-null download updates a row; the map
													// entry is written in both cases.
													if (carImage!=null)
													{
														final CustomListViewCarQuotesAdapter adapter = (CustomListViewCarQuotesAdapter) carquotesListviewQuotes.getAdapter();
														// The list may show a filtered adapter, so the row is found by its entry.
														final int position = adapter.getPosition(carquotesListQuoteDisplay.get(index));
														handler.post(new Runnable() 
														{
															public void run() 
															{
																adapter.modifyCarImageOfItem(position, carImage);
															}
														});
													}
												}
												
												// A last refresh of whatever adapter the list shows
												// then, which may be a filtered one.
												final CustomListViewCarQuotesAdapter adapter = (CustomListViewCarQuotesAdapter) carquotesListviewQuotes.getAdapter();
												handler.post(new Runnable() 
												{
													public void run() 
													{
														adapter.notifyDataSetChanged();
													}
												});
											}
										}
									}).start();
									
									// The search is recorded only after a result was shown and
									// while the flag is still set.
									persistQuoteInWSDB(pickuplocationsSelectedLocation, dropofflocationsSelectedLocation, pickupDate, dropoffDate);
								}
							}
			 			}
			 			else
			 			{
			 				// An empty response is reported with the places and dates searched.
			 				GlobalVariablesClass.googleAnalytics.trackPage("WARNING/quotes/0 resultados para: Recogida" + pickuplocationsSelectedLocation.getName() + " " + pickupDate.getDate() + " Devolucion: " + dropofflocationsSelectedLocation.getName() + " " + dropoffDate.getDate());
			 				// Back to the dates, saying why, instead of leaving the search up.
			 				handler.post(new Runnable() 
			 				{
			 					public void run() 
			 					{
			 						progressDialog.dismiss();
			 						viewflipperGeneral.setDisplayedChild(vfLAYOUT_DATETIME);
			 						UtilsClass.createErrorDialog(getString(R.string.error_NoCarQuotesFound), currentActivity);
			 					}
			 				});
			 			}
			    	}
			 	} 
		 		catch (ClientProtocolException e)
		 		{
		 			// Request errors show the error dialog, whose OK finishes the activity.
		 			displayErrorAndTerminate(getString(R.string.error_ClientProtocol));
		    	}
				 catch (IOException e)
				 {
					 displayErrorAndTerminate(getString(R.string.error_NoConnection));
				 }
				}
		    }
		}).start();	
	}
    
	/**
	 * Called when the filter drawer closes: marks the reload task as wanted, shows the
	 * filter-loading view, then on a worker chooses between a new request in the checked currency
	 * and a local filter of the current list.
	 */
	private void filterApplyFilter()
	{
		//Con esto indico que los hilos me reseteen
		mapThreads.put("reloadAndApplyFilters", true);
		
		new Thread(new Runnable() 
    	{
		    public void run() 
		    {
        		handler.post(new Runnable() 
    	    	{
    	                public void run() 
    	                {
    	            		//Muestro la carga del filtro
    	            		carquotesListviewFilterFlipper.showNext();
    	                }
    	            });
		    }   
		}).start();	
		
		new Thread(new Runnable() 
    	{
		    public void run() 
		    {		    
				RadioGroup radioGroup = (RadioGroup) findViewById(R.id.filterRadiogroupCurrency);

				// get selected radio button from radioGroup
				RadioButton selectedRadiobutton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());

				// The checked radio button's content description is taken as the currency code and
				// compared, without case, with the global currency.
				final String selectedCurrency = (String) selectedRadiobutton.getContentDescription();
				   
				//Si la moneda ha cambiado recargo los quotes
				if (!selectedCurrency.toLowerCase().equalsIgnoreCase(GlobalVariablesClass.currency.toLowerCase()))
				{
					// The global is updated before the reload so askCarQuotesList sends the new
					// currency; later searches in this activity use it too.
					GlobalVariablesClass.currency = selectedCurrency;
		
					reloadAndApplyFilters();
				}
				else
				{
					applyFilters();
				}
		    }
		}).start();
	}
	
	/**
	 * Fetches the quotes again, rebuilds the display list the same way carquotesLoad does, starts
	 * an image loader and then filters. It keeps carquotesListQuoteDisplayBlocked set meanwhile so
	 * older image loaders return, and clears it before each return in this method.
	 */
	private void reloadAndApplyFilters()
	{
		//Impide que se actualice el listado mientras se recarga
		carquotesListQuoteDisplayBlocked = true;
		
		//Coloco date correspondiente a los tiempos					
		String pickupDay = pickupDate.getDateForURL();
		String dropoffDay = dropoffDate.getDateForURL();
		String pickupT = pickupTime.getTimeAsURL();
		String dropoffT= dropoffTime.getTimeAsURL();
		
		// goBack from the quote list clears this flag, which skips the reload when seen here or
		// stops it at the checks below.
		if (mapThreads.get("reloadAndApplyFilters"))
		{
	 		try 
	 		{
	 			//Pido la lista de quotes al servicio con la nueva moneda
	 			carquoteslist_Response.processServiceResponse(service.askCarQuotesList(GlobalVariablesClass.language, pickuplocationsSelectedLocation.getId(), dropofflocationsSelectedLocation.getId(), pickupDay, pickupT, dropoffDay, dropoffT, GlobalVariablesClass.currency));
			
	 			//Borro el listado anterior
	 			carquotesListQuoteDisplay.clear();
	 			
	 			// The display list has already been cleared at this point, so a reload stopped
	 			// here leaves it empty until the next search.
	 			if (mapThreads.get("reloadAndApplyFilters"))
	 			{
					List<Integer> quotesLoadingCarImages = new LinkedList<Integer>();
					
					if (carquoteslist_Response.getCarQuotesList().size()>0)
					{
						long t1 = System.currentTimeMillis();
						
						//Booleano debug warning
						Boolean delayedCarImages = false;
						
						// Same build as in carquotesLoad: entry i-1 for quote i, the loading icon
						// and a noted index where no image is at hand, and the eight-second cut.
						for (int i=1; i<carquoteslist_Response.getCarQuotesList().size() ; i++ )
						{
							//Cargo objeto de un coche
							Quote quote = carquoteslist_Response.getCarQuotesList().get(i);
							
							Drawable carImage = UtilsClass.getCarImage(quote.getCar().getModelname());
							
							//Puede que no venga la imagen porque aun no la haya cargado; pongo la de carga y marco para cargarla luego
							if (carImage==null)
							{
								carImage = getResources().getDrawable(R.drawable.ic_menu_loading);
								quotesLoadingCarImages.add(i-1);
								
								if(!delayedCarImages)
		 						{
		 							GlobalVariablesClass.googleAnalytics.trackPage("WARNING/Carga imagen coche demorada");
		 							
		 							delayedCarImages = true;
		 						}
							}
							
							Drawable carDoorsImage = UtilsClass.getDoorsImage(quote.getCar().getDoors());
							
							if (carDoorsImage==null)
							{
								carDoorsImage = GlobalVariablesClass.door3;
							}
							
							Drawable carPaxImage = UtilsClass.getPaxImage(quote.getCar().getSpaces());
							
							if (carPaxImage==null)
							{
								carPaxImage = GlobalVariablesClass.pax4;
							}
							
							Drawable carTransmitionImage;
							
							if (quote.getCar().getAutomatictransmission())
							{
								carTransmitionImage = GlobalVariablesClass.automaticTransmitionIcon;
							}
							else
							{
								carTransmitionImage = GlobalVariablesClass.manualTransmitionIcon;
							}
							//Airconditioning
							Drawable carACImage = null;
							if (quote.getCar().getAirconditioning())
							{
								carACImage = GlobalVariablesClass.aircIcon;
							}
							
							//GPS
							Drawable carGPSImage = null;
							if (quote.getCar().getGps())
							{
								carGPSImage = GlobalVariablesClass.gpsIcon;
							}
							
							//carDiesel
							Drawable carDieselImage = null;
							if (quote.getCar().getDiesel())
							{
								carDieselImage = GlobalVariablesClass.dieselIcon;
							}
							
							//carPartnerImage
							Drawable carPartnerImage;
							if (quote.getRealprovider().equalsIgnoreCase("A7"))
							{
								carPartnerImage = GlobalVariablesClass.pepeImageA7;
							}
							else
							{
								carPartnerImage = GlobalVariablesClass.pepeImageNotA7;
							}
							
							//Recorro opciones de pago
							Boolean hasFPM = false;
							Boolean hasPPM = false;
							Boolean hasPOA = false;
							
							for (int j=0; j<quote.getPossiblepaymentoptions().length; j++)
							{
								switch(quote.getPossiblepaymentoptions()[j]) 
								{
									case 0: hasFPM = true;
										   break;
									case 1: hasPOA = true;
										   break;
									case 2: hasPPM = true;
										  break;
									default: break;
								}
							}
							
							//car Debitcard
							Drawable carTarjetadebitoImage = null;
							if (quote.getPermite_tarjeta_debito())
							{
								carTarjetadebitoImage = GlobalVariablesClass.debitcardIcon;
							}
							
							//Precio por día
							Float priceByDay = quote.getTotal_paydestination_converted()/quote.getDays();
							
							//Añado el QuoteDisplay correspondiente
							carquotesListQuoteDisplay.add(new QuoteDisplay(carImage,carDoorsImage, carPaxImage ,carTransmitionImage, carACImage, carGPSImage, quote.getCar().getModelname(), Float.toString(quote.getTotal_paydestination_converted()),String.format("%.02f",priceByDay), hasFPM, hasPPM, hasPOA, quote.getCar().getAirportdesk(), carDieselImage, carTarjetadebitoImage, carPartnerImage, quote));	
							
							if (!mapThreads.get("reloadAndApplyFilters"))
							{
								carquotesListQuoteDisplayBlocked = false;
								return;
							}
							
							//Si el bucle tarda demasiado lo corto
							long t2for = System.currentTimeMillis();
							if ((double)(t2for-t1)/1000 > 8)
							{
								//Notifico a analytics
								GlobalVariablesClass.googleAnalytics.trackPage("WARNING/carquotes/Carga de imagenes demorada en for");
								break;
							}
						}
						
						// A stop during the build returns before the image loader starts, with the
						// list left partly built.
						if (!mapThreads.get("reloadAndApplyFilters"))
						{
							carquotesListQuoteDisplayBlocked = false;
							return;
						}
						
						final List<Integer> quotesLoadingCarImagesFinal = quotesLoadingCarImages;
						
						//Hilo que carga las imagenes que no estaban disponibles
						new Thread(new Runnable() 
						{
							// Same two-stage image loader as in carquotesLoad: cache first, then
							// download, with updates posted to each row's position in the shown
							// list, and the same stop once carquotesListQuoteDisplayBlocked is set.
							public void run() 
							{
								//Lista de imagenes que aun no se han cargado
								List<Integer> quotesStillNotLoading = new LinkedList<Integer>();
								if (quotesLoadingCarImagesFinal.size()>0)
								{
									for (int i : quotesLoadingCarImagesFinal)
									{
										final int index = i;
										if (carquotesListQuoteDisplayBlocked)
										{
											return;
										}
										final Drawable carImage = UtilsClass.getCarImage(carquotesListQuoteDisplay.get(i).quote.getCar().getModelname());
										
										if (carquotesListQuoteDisplayBlocked)
										{
											return;
										}
										carquotesListQuoteDisplay.get(i).carImage = carImage;
										
										if (carImage!=null)
										{
											final CustomListViewCarQuotesAdapter adapter = (CustomListViewCarQuotesAdapter) carquotesListviewQuotes.getAdapter();
											// The list may show a filtered adapter, so the row is found by its entry.
											final int position = adapter.getPosition(carquotesListQuoteDisplay.get(index));
											handler.post(new Runnable() 
											{
												public void run() 
												{
													adapter.modifyCarImageOfItem(position, carImage);
												}
											});
										}
										else
										{
											//Marco que la imagen esta pendiente de seguir cargando
											quotesStillNotLoading.add(i);
										}
									}
									
									//Las que faltan las descargo de su URL
									for (int i : quotesStillNotLoading)
									{
										final int index = i;
										if (carquotesListQuoteDisplayBlocked)
										{
											return;
										}
										final Drawable carImage = UtilsClass.getImagefromURL(carquotesListQuoteDisplay.get(i).getQuote().getCar().getImgsrc());
										
										if (carquotesListQuoteDisplayBlocked)
										{
											return;
										}
										carquotesListQuoteDisplay.get(i).carImage = carImage;
										
										//Incluyo en el hashmap de imagenes de coche la imagen
										GlobalVariablesClass.carImagesMap.put(carquotesListQuoteDisplay.get(i).getQuote().getCar().getModelname(), carImage);
										
										if (carImage!=null)
										{
											final CustomListViewCarQuotesAdapter adapter = (CustomListViewCarQuotesAdapter) carquotesListviewQuotes.getAdapter();
											// The list may show a filtered adapter, so the row is found by its entry.
											final int position = adapter.getPosition(carquotesListQuoteDisplay.get(index));
											handler.post(new Runnable() 
											{
												public void run() 
												{
													adapter.modifyCarImageOfItem(position, carImage);
												}
											});
										}
									}
									
									final CustomListViewCarQuotesAdapter adapter = (CustomListViewCarQuotesAdapter) carquotesListviewQuotes.getAdapter();
									handler.post(new Runnable() 
									{
										public void run() 
										{
											adapter.notifyDataSetChanged();
										}
									});
								}
							}
						}).start();
					}
					
					// Unblocked before applyFilters, which sets the flag again while it builds the
					// filtered list.
					carquotesListQuoteDisplayBlocked = false;
					applyFilters();
	 			}
	 		}
	 		catch (ClientProtocolException e)
	 		{
	 			// Request errors end in the error dialog; the flag is still cleared after the
	 			// catch.
	 			displayErrorAndTerminate(getString(R.string.error_ClientProtocol));
	 		}
	 		catch (IOException e)
	 		{
	 			displayErrorAndTerminate(getString(R.string.error_NoConnection));
	 		}
		}
		// A reload stopped by goBack leaves the list unblocked too, so later image loaders run.
		carquotesListQuoteDisplayBlocked = false;
	}
	
	/**
	 * Builds a new list from the display entries whose quotes pass the drawer's choices and posts
	 * an adapter over it; the display list itself is left whole, so the next filter starts again
	 * from every entry.
	 */
	private void applyFilters()
	{
		//Con esto bloqueo los posibles updates del listview
		carquotesListQuoteDisplayBlocked = true;
		//Cargo conjunto de items a añadir
		List<QuoteDisplay> newQuoteDisplay = new LinkedList<QuoteDisplay>();
		//Cargo CarCategories seleccionados para filtrar por esto
		List<String> carCategoriesStrings = filtercarCategoriesAdapter.getSelectedItems();
		//Cargo PaymentOptions seleccionadas para filtrar por esto
		List<String> paymentOptionsStrings = filterpaymentOptionsAdapter.getSelectedItems();

		//Recorro los quotes saltando el primero, que no se muestra
		for (int i=1; i<carquoteslist_Response.getCarQuotesList().size() && i <= carquotesListQuoteDisplay.size(); i++ )
		{
			// Quote i pairs with entry i-1, and the loop stops at whichever list ends first, e.g.
			// 10 quotes but 5 entries after the time cut gives i from 1 to 5.
			Quote quote = carquoteslist_Response.getCarQuotesList().get(i);
			
			//La categoria tiene que estar seleccionada y alguna de las opciones de pago tambien
			if ( carCategoriesStrings.contains(quote.getCar().getCategory()) && !Collections.disjoint(quote.getPaymentOptionsAsString(), paymentOptionsStrings) )
			{
				//Checkeo si esta seleccionado el filtro de mostrador en aeropuerto
				final CheckBox filterCheckboxAirportdesk = (CheckBox) findViewById(R.id.filterCheckboxAirportdesk);
				
				// A quote is kept when its category is selected and at least one of its payment
				// options is selected; with the airport-desk box checked it must also have an
				// airport desk. E.g. categories {X} and payments {P}: a car in X offering P and Q
				// is kept.
				if (filterCheckboxAirportdesk.isChecked())
				{
					if (quote.getCar().getAirportdesk())
					{
						newQuoteDisplay.add(carquotesListQuoteDisplay.get(i-1));
					}
				}
				else
				{
					newQuoteDisplay.add(carquotesListQuoteDisplay.get(i-1));
				}
			}
		}
		
		//Vuelvo a cargar lista
		final CustomListViewCarQuotesAdapter carquotesAdapter = new CustomListViewCarQuotesAdapter(currentActivity, R.layout.carquotes_list_item, newQuoteDisplay);
		
   		handler.post(new Runnable() 
    	{
   			public void run() 
   			{	
   				//Seteo la lista filtrada
   				carquotesListviewQuotes.setAdapter(carquotesAdapter);	
   				
				carquotesListviewFilterFlipper.setDisplayedChild(0);								
				
				Toast toast = Toast.makeText(currentActivity, currentActivity.getString(R.string.indicator_FiltersApplied), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
   			}
   		});
    	
	   // The flag is cleared once the adapter is posted, not when it is attached.
	   carquotesListQuoteDisplayBlocked = false;
	}
	
	// <------------------------------------------- QUOTEDETAILS -------------------------------------------> 
	
	private void loadQuoteDetails(final QuoteDisplay quoteDisplay)
	{
		//Hilo que llama al servicio de detalles del quote
		new Thread(new Runnable() {
	           // Details are requested on their own thread while the car summary is posted right
	           // away from the chosen list entry.
	           public void run() {
		        	if (quoteDisplay!=null)
		        	{
		        		callServiceForQuoteDetails(quoteDisplay.quote);
		        	}
	           }
		}).start();			
		
		// The quote is taken from the entry before the post, for the runnable to read.
		final Quote quote = quoteDisplay.quote;
			
        handler.post(new Runnable() 
   	    	{
   	                public void run() 
   	                {
		        	//Asigno los iconos correspondientes
			        if (quote.getCar().getAutomatictransmission())
			        {
						quotedetailsImageviewTransmition.setImageDrawable(GlobalVariablesClass.automaticTransmitionIcon);
						reservationImageviewTransmition.setImageDrawable(GlobalVariablesClass.automaticTransmitionIcon);
			        }
			        else
			        {
						quotedetailsImageviewTransmition.setImageDrawable(GlobalVariablesClass.manualTransmitionIcon);
						reservationImageviewTransmition.setImageDrawable(GlobalVariablesClass.manualTransmitionIcon);
			        }			        
			        
			        //Show image view
			        quotedetailsImageviewTransmition.setVisibility(ImageView.VISIBLE);
			        reservationImageviewTransmition.setVisibility(ImageView.VISIBLE);
			        
			        if (quote.getCar().getAirconditioning())
			        {
			        	quotedetailsImageviewAC.setImageDrawable(GlobalVariablesClass.aircIcon);
			        	quotedetailsImageviewAC.setVisibility(ImageView.VISIBLE);
			        	
			        	reservationImageviewAC.setImageDrawable(GlobalVariablesClass.aircIcon);
			        	reservationImageviewAC.setVisibility(ImageView.VISIBLE);
			        }
			        else
			        {
			        	quotedetailsImageviewAC.setVisibility(ImageView.GONE);
			        	reservationImageviewAC.setVisibility(ImageView.GONE);
			        }
			        
			        if (quote.getCar().getGps())
			        {
			        	quotedetailsImageviewGPS.setImageDrawable(GlobalVariablesClass.gpsIcon);
			        	reservationImageviewGPS.setImageDrawable(GlobalVariablesClass.gpsIcon);
			        	
			        	quotedetailsImageviewGPS.setVisibility(ImageView.VISIBLE);
			        	reservationImageviewGPS.setVisibility(ImageView.VISIBLE);
			        }
			        else
			        {
			        	quotedetailsImageviewGPS.setVisibility(ImageView.GONE);
			        	reservationImageviewGPS.setVisibility(ImageView.GONE);
			        }
			        
			        if (quote.getCar().getDiesel())
			        {
			        	quotedetailsImageviewDiesel.setImageDrawable(GlobalVariablesClass.dieselIcon);
			        	quotedetailsImageviewDiesel.setVisibility(ImageView.VISIBLE);
			        	
			        	reservationImageviewDiesel.setImageDrawable(GlobalVariablesClass.dieselIcon);
			        	reservationImageviewDiesel.setVisibility(ImageView.VISIBLE);
			        }
			        else
			        {
			        	quotedetailsImageviewDiesel.setVisibility(ImageView.GONE);
			        	reservationImageviewDiesel.setVisibility(ImageView.GONE);			        
			        }
			        
			        // Images come from the display entry, so a car whose image had not loaded
			        // shows the same placeholder here.
			        quotedetailsImageviewDoors.setImageDrawable(quoteDisplay.carDoorsImage);
			        quotedetailsImageviewPax.setImageDrawable(quoteDisplay.carPaxImage);
			        quotedetailsImageviewCar.setImageDrawable(quoteDisplay.carImage);
			        
			        reservationImageviewDoors.setImageDrawable(quoteDisplay.carDoorsImage);
			        reservationImageviewPax.setImageDrawable(quoteDisplay.carPaxImage);
			        reservationImageviewCar.setImageDrawable(quoteDisplay.carImage);
						        
			        //Copio la info de recogida de la pantalla de quotes
			        TextView tv = (TextView)  findViewById(R.id.carquotesTextviewLayoutInfoPickupText);
			        // Pickup and dropoff text is copied from the quote list's header labels, which
			        // were set when the list was shown.
			        quotedetailsTextviewPickuptext.setText(tv.getText());
			        reservationTextviewPickuptext .setText(tv.getText());
			        
			        //Localizaciones
			        tv = (TextView)  findViewById(R.id.carquotesTextviewLayoutInfoDropoffText);
			        quotedetailsTextviewDropofftext.setText(tv.getText());
			        quotedetailsTextviewCarnameText.setText(quoteDisplay.carNameText);
			        
			        //Reservation
			        reservationTextviewDropofftext.setText(tv.getText());
			        reservationTextviewCarnameText.setText(quoteDisplay.carNameText);
			        
			        // carAirportDeskImage is the entry's airport-desk flag, shown as a text label
			        // on both screens.
			        if (quoteDisplay.carAirportDeskImage)
			        {
			        	quotedetailsTextImageAirportdesk.setVisibility(TextView.VISIBLE);
			        	reservationTextImageAirportdesk.setVisibility(TextView.VISIBLE);
			        }
			        else
			        {
			        	quotedetailsTextImageAirportdesk.setVisibility(TextView.GONE);
			        	reservationTextImageAirportdesk.setVisibility(TextView.GONE);
			        }
			        
			        if (quote.getPermite_tarjeta_debito())
			        {
			        	quotedetailsImageDebitCard.setImageDrawable(GlobalVariablesClass.debitcardIcon);
			        	quotedetailsImageDebitCard.setVisibility(ImageView.VISIBLE);
			        	
			        	reservationImageDebitCard.setImageDrawable(GlobalVariablesClass.debitcardIcon);
			        	reservationImageDebitCard.setVisibility(ImageView.VISIBLE);
			        }
			        else
			        {
			        	quotedetailsImageDebitCard.setVisibility(ImageView.GONE);
			        	reservationImageDebitCard.setVisibility(ImageView.GONE);
			        }
	        }
	    });
	}
	
	/**
	 * Shows a dialog while askQuoteDetails runs, stores the detailed quote as reservationQuote and
	 * lists one payment row per option string of that quote. The dialog button returns to the
	 * quote list without stopping the request; a late result still fills the list and dismisses
	 * whatever dialog progressDialog holds then.
	 */
	private void callServiceForQuoteDetails(Quote quote)
	{
        handler.post(new Runnable() 
	    {
	                public void run() 
	                {
	                	//Vuelvo a la primera vista de los detalles
	                	quotedetailsViewflipper.setDisplayedChild(0);
	                	
	                	//Creo dialogo con botón atrás
	                	progressDialog = new ProgressDialog(currentActivity);
	            		// Not cancelable, so only the negative button or the result closes it.
	            		progressDialog.setCancelable(false);
	                	progressDialog.setMessage(getString(R.string.text_ObtainingSelectionDetails));
	            		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_Negative), new DialogInterface.OnClickListener() {
	            	           @Override
	            	           public void onClick(DialogInterface dialog, int which) {	            	        	    
	            	        	    quotedetailsViewflipper.setDisplayedChild(0);
	            	        	    //Oculto el teclado
	            		            UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
	            		            viewflipperGeneral.setDisplayedChild(vfLAYOUT_CARQUOTES);
	            		            GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/quotes");
	           
	            		            dialog.dismiss();
	            	           }
	            	     });
	            		progressDialog.show();
	                }
	        });
        
        //Cargo objeto de respuesta
        quoteDetails_Response = new QuoteDetails_Response();
		//Hago llamada a servicio y me hago con las opciones de pago
		try 
 		{
			quoteDetails_Response.processServiceResponse(service.askQuoteDetails(quote.getLangISO(), quote.getIdquote(), quote.getIdquoteslist()));
		
			// reservationLoad and makeReservation read reservationQuote, so each new details
			// request replaces the quote to be booked.
			reservationQuote = quoteDetails_Response.getQuote();
			
			//Creo la lista de opciones de pago a mostrar
			List<PaymentOptionDisplay> paymentOptions = new LinkedList<PaymentOptionDisplay>(); 
			List<String> stringPaymentOptions = quoteDetails_Response.getQuote().getPaymentOptionsAsString();
			
			// One row per option string, e.g. a quote with two options gives two rows.
			for (String s : stringPaymentOptions)
			{
				paymentOptions.add(new PaymentOptionDisplay(quoteDetails_Response.getQuote(), s));
			}
			
			final CustomListViewPaymentOptionsAdapter paymentOptionsAdapter = new CustomListViewPaymentOptionsAdapter(currentActivity, R.layout.paymentoptions_list_item, paymentOptions);
		
			handler.post(new Runnable() 
	        {
	                  public void run() 
	                  {
	                	//Cargo nuevo valor
	                	quotedetailsListviewPaymentoptions.setAdapter(paymentOptionsAdapter);
	                	
	                	// Child 1 of the detail flipper holds the payment list; child 0 shows
	                	// while loading and after a cancel.
	                	quotedetailsViewflipper.setDisplayedChild(1);
	                	
	                	progressDialog.dismiss();
	                  }
	        }
	        );
 		}
		catch (ClientProtocolException e)
    	{
    		displayErrorAndTerminate(getString(R.string.error_ClientProtocol));
    	}
		 catch (IOException e)
		 {
			 displayErrorAndTerminate(getString(R.string.error_NoConnection));
		 }
	}
	
	// <------------------------------------------- RESERVATION -------------------------------------------> 
			
	private void reservationPrepareUserInput()
	{
		// The form needs the country names for its autocomplete and for validation, so its fields
		// are looked up and wired only after askCountries succeeds; a failure ends the activity
		// through the error dialog.
		new Thread(new Runnable() {
	           public void run() {
	        	   	
	        	   getCountries_Response = new GetCountries_Response();
	        	   
					try {
						getCountries_Response.processServiceResponse(service.askCountries(GlobalVariablesClass.language));
						
						//Cargar locators de los campos y listeners si lo necesitan
						//Full name
						reservationEdittextName = (EditText) findViewById(R.id.reservationFirstNameText);
						//Last Name
						reservationEdittextLastName = (EditText) findViewById(R.id.reservationLasttNameText);
						//Email
						reservationEdittextEmail = (EditText) findViewById(R.id.reservationEmailText);
						//Repeat email
						reservationEdittextRepeatEmail = (EditText) findViewById(R.id.reservationRepeatEmailText);
						//Phone
						reservationEdittextPhone = (EditText) findViewById(R.id.reservationPhoneText);
						//Country selection direct write
						reservationEdittextCountries = (AutoCompleteTextView) findViewById(R.id.reservationCountryText);
						//flight
						reservationEdittextFlightNumber = (EditText) findViewById(R.id.reservationFlightText);
						reservationEdittextFlightNumber.setOnFocusChangeListener(new CustomUserInputTextViewOnFocusGainedListener(currentActivity));
						//Birthday
						reservationEdittextBirthday = (TextView) findViewById(R.id.reservationBirthday);
						//Click para seleccionar la fecha
						reservationEdittextBirthday.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// The birthday picker is created with the activity and the key
								// "main"; validateUserInput reads reservationBirthdayDate, which
								// this class never sets itself.
								new CustomDatePickerFragmentNoCalendar(currentActivity, "main").show(getSupportFragmentManager(), "BDFragment");
							}
						});
						//BABY SEATING 0-2
						reservationBS0to2 = new LinkedList<ToggleButton>();
						// Toggle order here is the position sent by makeReservation, so the layout
						// ids must stay in this order.
						reservationBS0to2.add((ToggleButton) findViewById(R.id.reservationBS0to2_0));
						reservationBS0to2.add((ToggleButton) findViewById(R.id.reservationBS0to2_1));
						reservationBS0to2.add((ToggleButton) findViewById(R.id.reservationBS0to2_2));
						//BABY SEATING 2-5
						reservationBS2to5 = new LinkedList<ToggleButton>();
						reservationBS2to5.add((ToggleButton) findViewById(R.id.reservationBS2to5_0));
						reservationBS2to5.add((ToggleButton) findViewById(R.id.reservationBS2to5_1));
						reservationBS2to5.add((ToggleButton) findViewById(R.id.reservationBS2to5_2));
						//BABY SEATING +5
						reservationBS5Plus = new LinkedList<ToggleButton>();
						reservationBS5Plus.add((ToggleButton) findViewById(R.id.reservationBS5Plus_0));
						reservationBS5Plus.add((ToggleButton) findViewById(R.id.reservationBS5Plus_1));
						reservationBS5Plus.add((ToggleButton) findViewById(R.id.reservationBS5Plus_2));
						//Accept Conditions
						reservationAcceptConditions = (CheckBox) findViewById(R.id.reservationCheckboxAcceptTerms);
						//cancellation insurance
						reservationCancellationInsurance = (CheckBox) findViewById(R.id.reservationCheckBoxCancellationInsurance);
						
						//Listener de todos los ToggleButtons para coger su valor
						//Iterador de BS0-2
						Iterator<ToggleButton> it = reservationBS0to2.iterator();
						
						while (it.hasNext())
						{
							  ToggleButton toggle = it.next();
							  // Each toggle gets a behaviour object holding its whole group of
							  // three.
							  toggle.setOnClickListener(new CustomBSeatsToggleButtonsBehavior(reservationBS0to2));
						}
						//Iterador de BS2-5
						it = reservationBS2to5.iterator();
						
						while (it.hasNext())
						{
							  ToggleButton toggle = it.next();
							  toggle.setOnClickListener(new CustomBSeatsToggleButtonsBehavior(reservationBS2to5));
						}
						//Iterador de BS+5
						it = reservationBS5Plus.iterator();
						
						while (it.hasNext())
						{
							  ToggleButton toggle = it.next();
							  toggle.setOnClickListener(new CustomBSeatsToggleButtonsBehavior(reservationBS5Plus));
						}
						
						//Button confirm
						reservationButtonConfirm = (Button) findViewById(R.id.reservationButtonConfirm);
						
						reservationButtonConfirm.setOnClickListener(new View.OnClickListener() 
		   				 {
		   	    			public void onClick(View view) 
		   	    			{
		   	    				// Until reservationLoad replaces this listener, Confirm only
		   	    				// validates the form; after that, Confirm makes the reservation.
		   	    				validateUserInput();
		   	    			}
		   		        }
		   				 );
						
						//Adaptador de paises con los datos del servicio
						final ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(currentActivity, R.layout.autocomplete_dropdown_item_style ,R.id.dropdownItemStyleText, getCountries_Response.getCountryNames());
						
						//Cargo datos de credit card type
						reservationEdittextCreditCardType = (TextView) findViewById(R.id.reservationCreditCardType);
						
						reservationEdittextCreditCardType.setOnClickListener(new View.OnClickListener(){
	
							@Override
							public void onClick(View v) {
								// Each picker fragment gets a string array, a title, an icon, the
								// activity and a key naming the field, such as "creditcardtype".
								CustomSingleChoiceListFragment reservationCreditCardTypes = new CustomSingleChoiceListFragment(getResources().getStringArray(R.array.arrayCreditCardTypes), getString(R.string.text_SelectCreditCardType), R.drawable.ic_menu_credit_card, currentActivity, "creditcardtype");
								reservationCreditCardTypes.show(getSupportFragmentManager(), "Credit card type picker");
								}
							});
						
						//Cargo datos de credit card holder
						reservationEdittextCreditCardHolder = (EditText) findViewById(R.id.reservationCardHolder);
						//Pasaporte
						reservationEdittextPassportNumber = (EditText) findViewById(R.id.reservationPassport);
						//Card number
						reservationEdittextCardNumber = (EditText) findViewById(R.id.reservationCardNumber);
						//CVN
						reservationEdittextCardCVN = (EditText) findViewById(R.id.reservationCardCVN);
						//expiration Month and Year via desplegables
						reservationEdittextExpiresMonth = (TextView) findViewById(R.id.reservationCardExpiresMonth);
						reservationEdittextExpiresYear = (TextView) findViewById(R.id.reservationCardExpiresYear);
						reservationEdittextExpiresMonth.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								new CustomSingleChoiceListFragment(getResources().getStringArray(R.array.arrayExpirationMonth), "Select expiration month", R.drawable.ic_menu_calendar, currentActivity, "expirationdatemonth").show(getSupportFragmentManager(), "exp date month");
								}
						});
						reservationEdittextExpiresYear.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								new CustomSingleChoiceListFragment(getResources().getStringArray(R.array.arrayExpirationYear), "Select expiration year", R.drawable.ic_menu_calendar, currentActivity, "expirationdateyear").show(getSupportFragmentManager(), "exp date month");
								}
						});
						
						//Dado que voy a modificar la interfaz de usuario lanzo un post al handler		
			    		handler.post(new Runnable() 
			    		{
			                public void run() 
			                {
					        	//Le paso el adaptador al campo
					        	reservationEdittextCountries.setAdapter(countriesAdapter);
			                }
			             });
					} catch (ClientProtocolException e) {
						// Countries request errors end the activity through the error dialog,
						// leaving the form fields unset.
						displayErrorAndTerminate(getString(R.string.error_ClientProtocol));
					} catch (IOException e) {
						displayErrorAndTerminate(getString(R.string.error_NoConnection));
					}
	           }   
		}).start();	
	}
	
	/**
	 * Prepares the reservation screen for the chosen payment option in one posted runnable, then
	 * shows it. It needs reservationPaymentInfo and reservationQuote set and
	 * reservationPrepareUserInput finished, because it reads the insurance box and confirm button
	 * that method looks up.
	 */
	public void reservationLoad()
	{
		new Thread(new Runnable() {
	           public void run() {

	    				//Cargar paymentype y valor a pagar
	        	   		handler.post(new Runnable() 
	        	   		{
	        	                public void run() 
	        	                {
	        	            		// The price views are looked up here, which is what makes
	        	            		// reservationUpdatePaymentInfo usable.
	        	            		reservationPaymentTypeText = (TextView) findViewById(R.id.reservationPaymenttypeText);
	        	            		reservationPriceText = (TextView) findViewById(R.id.reservationPriceText);
	        	            		reservationAproxPriceText = (TextView) findViewById(R.id.reservationAproxPriceText);
	        	            		reservationOtherPriceText = (TextView) findViewById(R.id.reservationOtherPriceText);
	        	            		reservationAproxOtherPriceText = (TextView) findViewById(R.id.reservationAproxOtherPriceText);
	        	            		
	        	            		// All price lines are made visible first, since
	        	            		// reservationUpdatePaymentInfo only hides the ones it has no
	        	            		// amount for.
	        	            		reservationPaymentTypeText.setVisibility(TextView.VISIBLE);
	        	            		
		        	                //Cargo información de pago
	        	            		reservationPriceText.setVisibility(TextView.VISIBLE);
	        	            		reservationAproxPriceText.setVisibility(TextView.VISIBLE);
	        	            		reservationOtherPriceText.setVisibility(TextView.VISIBLE);
	        	            		reservationAproxOtherPriceText.setVisibility(TextView.VISIBLE);
	        	            		
	        	            		//cancellation insurance
	        	            		reservationCancellationInsurance.setChecked(true);
	        	            		// The box ends hidden and unchecked, the state kept for a
	        	            		// quote without insurance.
	        	            		reservationCancellationInsurance.setVisibility(TextView.GONE);
	        	            		reservationCancellationInsurance.setChecked(false);
	        	            		// Each tap recomputes the price lines with or without the
	        	            		// cancellation amounts.
	        	            		reservationCancellationInsurance.setOnClickListener(new View.OnClickListener() {
	        	        		     public void onClick(View v)
	        	        		     {
	        	        		      reservationUpdatePaymentInfo(reservationCancellationInsurance.isChecked());
	        	        		     }
	        	        		    });
	        	            		//Indice del seguro de cancelación según la opción de pago
	        	            		int cancelationIndex;
	        	            		// The insurance array is indexed by option: "FPM" 0, "PPM" 2
	        	            		// and any other option 1, compared without case; e.g. "ppm"
	        	            		// reads entry 2.
	        	            		if (reservationPaymentInfo.getReservationSelectedPaymentOption().equalsIgnoreCase("FPM"))
	        	            		{
	        	            			cancelationIndex = 0;
	        	            		}
	        	            		else if (reservationPaymentInfo.getReservationSelectedPaymentOption().equalsIgnoreCase("PPM"))
	        	            		{
	        	            			cancelationIndex = 2;
	        	            		}
	        	            		else
	        	            		{
	        	            			cancelationIndex = 1;
	        	            		}
	        	            		
	        	            		// A null array leaves the box hidden; a true entry shows it
	        	            		// and checks it, so prices start with insurance included.
	        	            		if (reservationQuote.getCancellation_insurance_by_payment()!=null)
	        	            			if (reservationQuote.getCancellation_insurance_by_payment()[cancelationIndex])
	        	            			{
	        	            				reservationCancellationInsurance.setVisibility(CheckBox.VISIBLE);
	        	            				
	        	            				//Marcamos por defecto
	        	            				reservationCancellationInsurance.setChecked(true);
	        	            			}
	        	            		
	        	            		//Calculando el precio en base al seguro
	        	                	reservationUpdatePaymentInfo(reservationCancellationInsurance.isChecked());
	        	                	
	        	                	//Dejo los campos de tarjeta visibles u ocultos
        	                		RelativeLayout creditCardDetailsLayout = (RelativeLayout) findViewById(R.id.reservationCreditCardDetailsLayout);
        	                		
        	                		// Card fields show for every option except "POA".
        	                		creditCardDetailsLayout.setVisibility(RelativeLayout.VISIBLE);
	        	            		
        	                		if (reservationPaymentInfo.getReservationSelectedPaymentOption().equalsIgnoreCase("POA"))
        	                    	{
        	                			creditCardDetailsLayout.setVisibility(RelativeLayout.GONE);
        	                    	}	
	        	            		
	        	                	//Cargar boton
	        	        			reservationButtonConfirm = (Button) findViewById(R.id.reservationButtonConfirm);
	        	        			reservationButtonConfirm.setOnClickListener(new View.OnClickListener() 
	        	        			 {
	        	        	    			public void onClick(View view) 
	        	        	    			{
        	                			  	makeReservation();
	        	        	    			} 
	        	        		        }
	        	        				 );
	        	        			
	        	        			//Enlace a las condiciones que abre un dialogo
	        	        			SpannableString link = new SpannableString(currentActivity.getString(R.string.text_TermsLink));
	        	        			// The span covers the whole link text; a tap shows the quote's
	        	        			// conditions, followed after a line break by the
	        	        			// cancel-protection conditions when present.
	        	        			link.setSpan(new ClickableSpan() {
	        	        				@Override
	        	        				public void onClick(View widget) {
	        	        					String text = reservationQuote.getConditions();
	        	        					if (reservationQuote.getConditions_cancelprotection() != null)
	        	        					{
	        	        						text = text + "\n" + reservationQuote.getConditions_cancelprotection();
	        	        					}
	        	        					SherlockDialogFragment termsFragment = new CustomTermsFragment(text);
	        	        					termsFragment.show(getSupportFragmentManager(), "Conditions");
	        	        				}
	        	        			}, 0, currentActivity.getString(R.string.text_TermsLink).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	        	        			
	        	        			TextView reservationTerms = (TextView) findViewById(R.id.reservatioinTermsTextView);
	        	        			reservationTerms.setText(currentActivity.getString(R.string.text_Terms));
	        	        			reservationTerms.append(" ");
	        	        			reservationTerms.append(link);
	        	        			// LinkMovementMethod is what lets the ClickableSpan receive
	        	        			// taps.
	        	        			reservationTerms.setMovementMethod(LinkMovementMethod.getInstance());
	        	        			
	        	        			//Oculto el teclado
	        	        			UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
	        	        			viewflipperGeneral.setDisplayedChild(vfLAYOUT_RESERVATION);
	        	        			GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/user_input");
	        	              	} 
	        	         });		  	
	           }   
		}).start();	
	}
	
	/**
	 * Writes the price lines for the selected payment option, with the cancellation amounts when
	 * insuranceChecked is true. "POA" and "FPM" show one total, "POA" the pay-later amount and
	 * "FPM" the pay-now amount; other options show pay-now plus pay-later on arrival. A converted
	 * amount of -1 means none, and its approximate line is hidden.
	 */
	private void reservationUpdatePaymentInfo(Boolean insuranceChecked)
	{
		if (!insuranceChecked)
		{
			String reservationOption = reservationPaymentInfo.getReservationSelectedPaymentOption();
			if (reservationOption.equalsIgnoreCase("POA") || reservationOption.equalsIgnoreCase("FPM"))
			{
				//Tarifa total con descuento
				reservationPaymentTypeText.setText(currentActivity.getString(R.string.reservation_TotalWithDiscount));
               	
               	reservationOtherPriceText.setVisibility(TextView.GONE);
               	reservationAproxOtherPriceText.setVisibility(TextView.GONE);
               	
               	if (reservationOption.equalsIgnoreCase("POA"))
               	{
               		//Pago en destino: sin datos de tarjeta ni seguro
               		RelativeLayout creditCardDetailsLayout = (RelativeLayout) findViewById(R.id.reservationCreditCardDetailsLayout);
               		creditCardDetailsLayout.setVisibility(RelativeLayout.GONE);
               		
               		reservationCancellationInsurance.setVisibility(TextView.GONE);
               		
               		// Amount and currency symbol are joined with no space, e.g. 120.5 and a symbol
               		// S give "120.5S".
               		reservationPriceText.setText(reservationPaymentInfo.getReservationPayLater() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayLaterCurrency()));
               		
               		//Mostrar precio convertido si lo hay
               		if (reservationPaymentInfo.getReservationPayLaterConverted() == -1)
               		{
               			reservationAproxPriceText.setVisibility(TextView.GONE);
               		}	
               		else
               		{
               			reservationAproxPriceText.setText("aprox " + reservationPaymentInfo.getReservationPayLaterConverted() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayLaterCurrencyConverted()));
               		}
               	}
               	else
               	{
               		// "FPM" has no converted line, so it is hidden whatever the amounts are.
               		reservationAproxPriceText.setVisibility(TextView.GONE);
               		
               		reservationPriceText.setText(reservationPaymentInfo.getReservationPayNow() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayNowCurrency()));	
               	}
			}
			else
			{
				//Tarifa online total.
				reservationPaymentTypeText.setText(currentActivity.getString(R.string.reservation_OnlineTotal));
               	
               	reservationPriceText.setText(reservationPaymentInfo.getReservationPayNow() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayNowCurrency()));
               	// The second line reads the Pay text, the pay-later amount with its symbol and the
               	// On arrival text, separated by spaces.
               	reservationOtherPriceText.setText(currentActivity.getString(R.string.reservation_Pay) + " " + reservationPaymentInfo.getReservationPayLater()+ UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayLaterCurrency()) + " " + currentActivity.getString(R.string.reservation_OnArrival));
               	
               	//Mostrar precios convertidos si los hay
               	if (reservationPaymentInfo.getReservationPayNowConverted() != -1)
               	{
               		reservationAproxPriceText.setText("aprox " + reservationPaymentInfo.getReservationPayNowConverted() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayNowCurrencyConverted()));
               	}
               	else
               	{
               		reservationAproxPriceText.setVisibility(TextView.GONE);
               	}
               	
               	if (reservationPaymentInfo.getReservationPayLaterConverted() != -1)
               	{
               		reservationAproxOtherPriceText.setText("aprox " + reservationPaymentInfo.getReservationPayLaterConverted() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayLaterCurrencyConverted()));
               	}
               	else
               	{
               		reservationAproxOtherPriceText.setVisibility(TextView.GONE);
               	}
			}
		}
		else
		{
			// Insured branch: same layout, but the card-option amounts use the WithCancellation
			// getters; "POA" shows the same pay-later amount as without insurance.
			String reservationOption = reservationPaymentInfo.getReservationSelectedPaymentOption();
			if (reservationOption.equalsIgnoreCase("POA") || reservationOption.equalsIgnoreCase("FPM"))
			{
				//Tarifa total con descuento
				reservationPaymentTypeText.setText(currentActivity.getString(R.string.reservation_TotalWithDiscount));
               	
               	reservationOtherPriceText.setVisibility(TextView.GONE);
               	reservationAproxOtherPriceText.setVisibility(TextView.GONE);
               	
               	if (reservationOption.equalsIgnoreCase("POA"))
               	{
               		//Pago en destino: sin datos de tarjeta ni seguro
               		RelativeLayout creditCardDetailsLayout = (RelativeLayout) findViewById(R.id.reservationCreditCardDetailsLayout);
               		creditCardDetailsLayout.setVisibility(RelativeLayout.GONE);
               		
               		reservationCancellationInsurance.setVisibility(TextView.GONE);
               		
               		reservationPriceText.setText(reservationPaymentInfo.getReservationPayLater() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayLaterCurrency()));
               		
               		//Mostrar precio convertido si lo hay
               		if (reservationPaymentInfo.getReservationPayLaterConverted() == -1)
               		{
               			reservationAproxPriceText.setVisibility(TextView.GONE);
               		}	
               		else
               		{
               			reservationAproxPriceText.setText("aprox " + reservationPaymentInfo.getReservationPayLaterConverted() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayLaterCurrencyConverted()));
               		}
               	}
               	else
               	{
               		reservationAproxPriceText.setVisibility(TextView.GONE);
               		
               		// "FPM" with insurance shows the pay-now amount including cancellation.
               		reservationPriceText.setText(reservationPaymentInfo.getReservationPayNowWithCancellation() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayNowCurrency()));	
               	}
			}
			else
			{
				//Tarifa online total.
				reservationPaymentTypeText.setText(currentActivity.getString(R.string.reservation_OnlineTotal));
               	
               	reservationPriceText.setText(reservationPaymentInfo.getReservationPayNowWithCancellation() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayNowCurrency()));
               	reservationOtherPriceText.setText(currentActivity.getString(R.string.reservation_Pay) + " " + reservationPaymentInfo.getReservationPayLaterWithCancellation()+ UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayLaterCurrency()) + " " + currentActivity.getString(R.string.reservation_OnArrival));
               	
               	//Mostrar precios convertidos si los hay
               	if (reservationPaymentInfo.getReservationPayNowConverted() != -1)
               	{
               		// The converted line shows the cancellation amount, while the -1 test still
               		// reads the plain converted amount.
               		reservationAproxPriceText.setText("aprox " + reservationPaymentInfo.getReservationPayNowConvertedWithCancellation() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayNowCurrencyConverted()));
               	}
               	else
               	{
               		reservationAproxPriceText.setVisibility(TextView.GONE);
               	}
               	
               	if (reservationPaymentInfo.getReservationPayLaterConverted() != -1)
               	{
               		reservationAproxOtherPriceText.setText("aprox " + reservationPaymentInfo.getReservationPayLaterConvertedWithCancellation() + UtilsClass.getCurrencySymbol(reservationPaymentInfo.getReservationPayLaterCurrencyConverted()));
               	}
               	else
               	{
               		reservationAproxOtherPriceText.setVisibility(TextView.GONE);
               	}
			}
		}
	}
	
	//Reservation
	private Boolean validateUserInput()
	{
		// <------------------------------------------- USER INPUT VALIDATION -------------------------------------------> 
		Boolean result = true;
		
		//Nombre field
		if (reservationEdittextName.getText().toString().equalsIgnoreCase(""))
		{
			// Checks run in a fixed order and stop at the first failure, which posts one error
			// dialog and focuses the field where there is one. The name counts as missing only
			// when empty: equalsIgnoreCase("") is true only for "", so spaces pass.
			handler.post(new Runnable() 
			{
               public void run() 
               {
            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_IntroduceName),currentActivity);
   					reservationEdittextName.requestFocus();
               }
            }
           );
			
			result = false;
		}
		else
		{
			//Apellidos
			if (reservationEdittextLastName.getText().toString().equalsIgnoreCase(""))
			{
				handler.post(new Runnable() 
				{
	               public void run() 
	               {
	            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_IntroduceLastName),currentActivity);
	   					reservationEdittextLastName.requestFocus();
	               }
	            }
	           );
				
				result = false;
			}
			else
			{
				//Evaluar formato email
				Boolean validEmail = EmailValidator.getInstance().isValid(reservationEdittextEmail.getText().toString());
				
				// Email format is checked with the Commons Validator EmailValidator.
				if (!validEmail)
				{
					handler.post(new Runnable() 
					{
		               public void run() 
		               {
		            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_Email),currentActivity);
		   					reservationEdittextEmail.requestFocus();
		               }
		            }
		           );
					
					result = false;
				}
				else
				{
					//Ahora evaluo si los emails son iguales
					if (!reservationEdittextEmail.getText().toString().equals(reservationEdittextRepeatEmail.getText().toString()))
					{
						handler.post(new Runnable() 
						{
			               public void run() 
			               {
			            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_EmailMatch),currentActivity);
			   					reservationEdittextRepeatEmail.requestFocus();
			               }
			            }
			           );
						
						result = false;
					}
					else
					{
						//Validamos el campo telefono con el org commons validator
						if (!LongValidator.getInstance().isValid(reservationEdittextPhone.getText().toString()))
						{
							// The phone number must parse as a long, which holds numbers of up to
							// 18 digits.
							handler.post(new Runnable() 
							{
				               public void run() 
				               {
				            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_Phone),currentActivity);
				   					reservationEdittextPhone.requestFocus();
				               }
				            }
				           );
							
							result = false;
						}
						else
						{
							//Validamos que el pais escrito existe
							if (!getCountries_Response.getCountryNamesLowerCase().contains(reservationEdittextCountries.getText().toString().toLowerCase()))
							{
								// The country must equal a known name ignoring case, e.g. "SPAIN"
								// matches "Spain"; makeReservation finds its id the same way.
								handler.post(new Runnable() 
								{
					               public void run() 
					               {
					            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_Country),currentActivity);
					   					reservationEdittextCountries.requestFocus();
					               }
					            }
					           );
								
								result = false;
							}
							else
							{
								//Ahora validamos que se ha seleccionado el campo Birthday
								if (reservationBirthdayDate==null)
								{
									// The birthday counts only once reservationBirthdayDate is
									// set; this check has no field to focus.
									handler.post(new Runnable() 
									{
						               public void run() 
						               {
						            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_Birthday),currentActivity);
						               }
						            }
						           );
									
									result = false;
								}
								else
								{
									//Compruebo que el año de nacimiento este entre 1910 y 1992 ambos incluidos
									if (reservationBirthdayDate.getYear()<1910 || reservationBirthdayDate.getYear()>1992)
									{
										// Birth years from 1910 to 1992, both included, are
										// accepted: 1992 passes, 1993 fails.
										handler.post(new Runnable() 
										{
							               public void run() 
							               {
							            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_Birthday),currentActivity);
							               }
							            }
							           );
										
										result = false;
									}
									else
									{
										//Ahora validamos que se han aceptado las condiciones
										if (!reservationAcceptConditions.isChecked())
										{
											handler.post(new Runnable() 
											{
								               public void run() 
								               {
								            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_Terms),currentActivity);
								   					reservationAcceptConditions.requestFocus();
								               }
								            }
								           );
											
											result = false;
										}
										else
										{
											//Evalúo la informacion de tarjeta si se muestra
											RelativeLayout creditCardDetailsLayout = (RelativeLayout) findViewById(R.id.reservationCreditCardDetailsLayout);
											// Card checks apply only while the card layout is
											// visible, which reservationLoad hides for "POA"; they
											// return at once instead of going through result.
											if (creditCardDetailsLayout.getVisibility()==RelativeLayout.VISIBLE)
											{
												//Pasaporte
												if (reservationEdittextPassportNumber.getText().toString().equalsIgnoreCase(""))
												{
													handler.post(new Runnable() 
													{
										               public void run() 
										               {
										            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_Passport),currentActivity);
										   					reservationEdittextPassportNumber.requestFocus();
										               }
										            }
										           );
													
													return false;
												}
												
												//Evaluación del numero de tarjeta con long
												if (!LongValidator.getInstance().isValid(reservationEdittextCardNumber.getText().toString())) 
												{
													handler.post(new Runnable() 
													{
										               public void run() 
										               {
										            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_CardNumber),currentActivity);
										   					reservationEdittextCardNumber.requestFocus();
										               }
										            }
										           );
													
													return false;
												}
												else
												{
													//Evaluar si tiene 16 dígitos
													if (reservationEdittextCardNumber.getText().toString().length()!=16)
													{
														// After the long check, exactly 16 characters are
														// required, e.g. a 15-digit number fails.
														handler.post(new Runnable() 
														{
											               public void run() 
											               {
											            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_CardNumber),currentActivity);
											               }
											            }
											           );
														
														return false;
													}
												}
												
												//Evaluación de CVN
												if (!IntegerValidator.getInstance().isValid(reservationEdittextCardCVN.getText().toString())) 
												{
													handler.post(new Runnable() 
													{
										               public void run() 
										               {
										            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_CardCVN),currentActivity);
										   					reservationEdittextCardCVN.requestFocus();
										               }
										            }
										           );
													
													return false;
												}
												else
												{
													//Evaluar si tiene 3 dígitos
													if (reservationEdittextCardCVN.getText().toString().length()!=3)
													{
														// The CVN must parse as an integer and have three
														// characters, so "12" fails and so does "0123".
														handler.post(new Runnable() 
														{
											               public void run() 
											               {
											            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_CardCVN),currentActivity);
											   					reservationEdittextCardCVN.requestFocus();
											               }
											            }
											           );
														
														return false;
													}
												}
												
												//Evaluación del tipo de tarjeta contra el array de tipos
												String cardType = reservationEdittextCreditCardType.getText().toString();
												// The card type text must equal one entry of
												// arrayCreditCardTypes exactly.
												List<String> listCreditCardTypes = Arrays.asList(getResources().getStringArray(R.array.arrayCreditCardTypes));
												
												if (!listCreditCardTypes.contains(cardType)) 
												{
													handler.post(new Runnable() 
													{
										               public void run() 
										               {
										            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_CardType),currentActivity);
										               }
										            }
										           );
													
													return false;
												}
												
												//Evaluación de mes y año de caducidad
												if (!Arrays.asList(getResources().getStringArray(R.array.arrayExpirationMonth)).contains(reservationEdittextExpiresMonth.getText().toString()) || !Arrays.asList(getResources().getStringArray(R.array.arrayExpirationYear)).contains(reservationEdittextExpiresYear.getText().toString()))
												{
													// Month and year must each equal an entry of their
													// own array.
													handler.post(new Runnable() 
													{
										               public void run() 
										               {
										            	   UtilsClass.createErrorDialog(getString(R.string.reservation_error_CardExpiration),currentActivity);
										               }
										            }
										           );
													return false;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Validates the form, then on a worker shows the loading screen and dialog, collects the form
	 * values and calls service.makeReservation. "POA" sends empty card fields and no cancel
	 * protection; other options send the card fields and the insurance choice. The response's
	 * first item decides success, and the result page is filled to match.
	 */
	private void makeReservation()
	{
		 // <------------------------------------------- MAKE RESERVATION -------------------------------------------> 
		if (validateUserInput())
		{
			new Thread(new Runnable() {
		           public void run() {
		            	handler.post(new Runnable() 
	    		    	{
	    		                public void run() 
	    		                {
	    		                	//Oculto el teclado y muestro loading
	    	    			    	UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
	    	    			    	UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
	    	    			    	
	    	    			    	progressDialog = new ProgressDialog(currentActivity);
	    	    			    	// With no buttons and not cancelable, this dialog closes only
	    	    			    	// when the success or failure runnable below dismisses it.
	    	    			    	progressDialog.setCancelable(false);
	    	    			    	progressDialog.setMessage(getString(R.string.indicator_processingRservationText));
	    	    			    	progressDialog.setCancelable(false);
	    	    			    	progressDialog.show();
	    	    			    	
	    	    			    	viewflipperGeneral.setDisplayedChild(vfLAYOUT_LOADING);
	    		                }
	    		            });
		        	   
		        	   List<String> response;

		        	   // Read from reservationPaymentInfo, which this class never assigns.
		        	   String reservationOption = reservationPaymentInfo.getReservationSelectedPaymentOption();
		        	   
		        	   final String birthday = reservationBirthdayDate.getDateForService();
		        	   
		        	   //Obtengo indice del país y lo utilizo para obtener el id
		        	   // Matched without case, as validateUserInput accepts it. The lower-case names
		        	   // list has the same indexes as getCountries.
		        	   int countryIndex = getCountries_Response.getCountryNamesLowerCase().indexOf(reservationEdittextCountries.getText().toString().toLowerCase());
		        	   // The id comes from the same index in getCountries; validation has already
		        	   // found the name, so the index is not -1.
		        	   String countryId = getCountries_Response.getCountries().get(countryIndex).getId();
		        	   
		        	   String flightInfo = reservationEdittextFlightNumber.getText().toString();
		        	   
		        	   // The literal "Flight number" is replaced with an empty string before
		        	   // sending.
		        	   if (flightInfo.equalsIgnoreCase("Flight number"))
		        	   {
		        		   //Lo cambio a vacío para no mandar el texto por defecto al servicio
		        		   flightInfo = "";
		        	   }
		        	   
		        	   //Baby seats
		        	   int BS0to2 = 0;
		        	   int BS2to5 = 0;
		        	   int BS5Plus = 0;
		        	   
		        	   //Obtengo el indice del baby seat de 0 a 2 seleccionado
		        	   for (int i=0; i<reservationBS0to2.size();i++)
		        	   {
		        		   // Sends the first checked toggle's position in each group, 0 when none
		        		   // is checked; e.g. the third toggle checked gives "2".
		        		   if (reservationBS0to2.get(i).isChecked())
		        		   {
		        			   BS0to2 = i;
		        			   break;
		        		   }
		        	   }
		        	   //Obtengo el indice del baby seat de 2 a 5 seleccionado
		        	   for (int i=0; i<reservationBS2to5.size();i++)
		        	   {
		        		   if (reservationBS2to5.get(i).isChecked())
		        		   {
		        			   BS2to5 = i;
		        			   break;
		        		   }
		        	   }
		        	   //Obtengo el indice del baby seat de +5 seleccionado
		        	   for (int i=0; i<reservationBS5Plus.size();i++)
		        	   {
		        		   if (reservationBS5Plus.get(i).isChecked())
		        		   {
		        			   BS5Plus = i;
		        			   break;
		        		   }
		        	   }
		        	   
		        	   // The call button is bound here, before the request, and is made visible
		        	   // only on failure.
		        	   finalstepButtonCall = (Button) findViewById(R.id.finalstepCallButton);
		        	   finalstepButtonCall.setOnClickListener(new View.OnClickListener(){
		        		   public void onClick(View v) {		   				    		        
		        			   Intent callIntent = new Intent(Intent.ACTION_CALL);
		        			   callIntent.setData(Uri.parse("tel:" + "555010000"));
		        			   startActivity(callIntent);
		        		   }
		        	   });
		        	   
		        	   try
		        	   {
		    				// "POA" request: customer_id and every card field are empty strings,
		    				// and cancel protection is sent as false.
		    				if (reservationOption.equalsIgnoreCase("POA"))
		    				{
			    				response = service.makeReservation(
			    								//quote_idquote
			    								reservationQuote.getIdquote(),
									        	//customer_first_name
			    								reservationEdittextName.getText().toString(),
    											//customer_language
			    								GlobalVariablesClass.language,
									        	//customer_last_name
			    								reservationEdittextLastName.getText().toString(),
			    								//customer_birthday
			    								birthday,
									        	//customer_country
			    								countryId,
									        	//customer_id
			    								"",
									        	//customer_email
			    								reservationEdittextEmail.getText().toString(),
									        	//customer_phone
			    								reservationEdittextPhone.getText().toString(),
									        	//customer_flight
			    								flightInfo,
									        	//customer_baby_seating1
			    								String.valueOf(BS0to2),
									        	//customer_baby_seating2
			    								String.valueOf(BS2to5),
									        	//customer_baby_seating3
			    								String.valueOf(BS5Plus),
									        	//quote_payment
			    								"POA",
									        	//card_holder_name
			    								"",
									        	//card_holder_number
			    								"",
									        	//card_holder_type
			    								"",
									        	//card_holder_cvn
			    								"",
									        	//quote_expiry_month
			    								"",
									        	//quote_expiry_year
			    								"",
									        	//customer_accept_terms
			    								String.valueOf(false),
			    								//quote_cancel_protection
			    								String.valueOf(false),
			    								reservationQuote.getIdquoteslist()
    										);
	    						// response holds a status at index 0 and, at index 1, the
	    						// reservation number on success or the error text otherwise; any
	    						// status other than "false", ignoring case, counts as success.
	    						if (!response.get(0).equalsIgnoreCase("false"))
	    						{
				    				final String res = response.get(1);
				    				
				    				handler.post(new Runnable() 
						    		{
			    						public void run() 
			    						{
			    							//Oculto botón de llamada
					    			    	finalstepButtonCall.setVisibility(Button.GONE);
			    			    	   
			    			    		    TextView tv = (TextView) findViewById(R.id.finalstepSentEmailText);
			    			    		    tv.setVisibility(TextView.VISIBLE);
			    			    		    
			    			    		    tv = (TextView) findViewById(R.id.finalstepTextviewMessage);
			    			    		    tv.setText(getString(R.string.reservation_Succesful));
			    			    		    
			    			    		    ImageView iv = (ImageView) findViewById(R.id.finalstepImage);
			    			    		    iv.setImageResource(R.drawable.ic_menu_gesture_ok);
			    			    		    
			    			    		    //Añado el numero de reserva
			    			    		    tv = (TextView) findViewById(R.id.finalstepReservationNumberText);
			    			    		    tv.setText(res);
			    			    		    
			    			    		    //Muestro el voucher
			    			    		    WebView wv = (WebView) findViewById(R.id.finalstepImagePDF);
			    			    		    wv.getSettings().setBuiltInZoomControls(true);
			    			    		    wv.setVisibility(WebView.VISIBLE);
			    			    		    wv.getSettings().setLoadWithOverviewMode(true);
			    					        wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			    			    		    
			    			    		    // Loads the voucher image for the reservation number,
			    			    		    // with the email encoded by Uri.encode and the
			    			    		    // service-format birthday and the language as query
			    			    		    // values.
			    			    		    wv.loadUrl("https://vouchers.example/voucher/getvoucherimg.ashx?idreservation=" + res + "&email=" + Uri.encode(reservationEdittextEmail.getText().toString()) + "&birthdate=" +  birthday + "&lang=" +  GlobalVariablesClass.language + "&imgHighRes=true");
			    			    		    
			    			    		    //Oculto el teclado
			    			    		    UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
			    			    		    
			    			    		    //Las reservas bajo petición no tienen voucher
			    			    		    if (res.startsWith("RQ"))
			    			    		    {
			    			    		    	// Numbers starting with "RQ" hide the voucher view
			    			    		    	// again.
			    			    		    	wv.setVisibility(WebView.GONE);
			    			    		    }
			    			    		    
				    					    progressDialog.dismiss();
				    					    
						    		        viewflipperGeneral.setDisplayedChild(vfLAYOUT_FINALSTEP);
						    		        
						    		        //Log analytics reserva exitosa
						    		        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						    		        
						    		        // The page name carries the local time as yyyy/MM/dd
						    		        // HH:mm:ss.
						    		        GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/reserva_exitosa/" + dateFormat.format(Calendar.getInstance().getTime()));
			    					    }					
				    				});
	    						}
			    				else
			    				{
			    					// Failure: the error text goes to the sent-email label, the
			    					// reservation number row is hidden and the call button is
			    					// shown.
			    					final String res = response.get(1);
			    					handler.post(new Runnable() 
						    		{ 
			    						public void run() 
			    						{
					    			    	//Muestro el botón de llamada
					    			    	finalstepButtonCall.setVisibility(Button.VISIBLE);
			    			    	   
			    			    		    TextView tv = (TextView) findViewById(R.id.finalstepSentEmailText);
			    			    		    tv.setText(res);
			    			    		    
			    			    		    tv = (TextView) findViewById(R.id.finalstepTextviewMessage);
			    			    		    tv.setText(getString(R.string.reservation_Failed));
			    			    		    
			    			    		    ImageView iv = (ImageView) findViewById(R.id.finalstepImage);
			    			    		    iv.setImageResource(R.drawable.ic_menu_error);
			    			    		    
			    			    		    //Oculto el numero de reserva
			    			    		    LinearLayout ll = (LinearLayout) findViewById(R.id.finalstepReservationNumberLayout);
			    			    		    ll.setVisibility(LinearLayout.GONE);
			    			    		    
			    			    		    WebView wv = (WebView) findViewById(R.id.finalstepImagePDF);
			    			    		    wv.getSettings().setBuiltInZoomControls(true);
			    					        wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			    			    		    wv.setVisibility(WebView.GONE);
			    			    		    
			    			    		    //Oculto el teclado
			    			    		    UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
			    			    		    
				    					    progressDialog.dismiss();
				    					    
						    		        viewflipperGeneral.setDisplayedChild(vfLAYOUT_FINALSTEP);
				    					    
			    					    // Failures are reported with the quote id and the pickup
			    					    // and dropoff names of reservationQuote.
			    					    GlobalVariablesClass.googleAnalytics.trackPage("ERROR/RESERVA/" + res + "/[idquote:" + reservationQuote.getIdquote() + "][origen:" + reservationQuote.getLocationpickup().getName() + "][destino:" + reservationQuote.getLocationdropoff().getName() + "]");
   		    			   			}					
				    			 });
	        					}
		    				}
		    				else
		    				{
		    					String ptype;
		    					// Normalises the option to upper case: "ppm" gives "PPM", "fpm"
		    					// gives "FPM", and any other text gives "POA".
		    					if (reservationOption.equalsIgnoreCase("PPM"))
		    					{
		    						ptype = "PPM";
		    					}
		    					else
		    					{
		    						ptype = reservationOption.equalsIgnoreCase("FPM") ? "FPM" : "POA";
		    					}
		    					
		    					// Card request: the passport number goes in as customer_id and the
		    					// card fields as typed or picked.
		    					response = service.makeReservation(
			    								//quote_idquote
		    											reservationQuote.getIdquote(),
									        	//customer_first_name
		    											reservationEdittextName.getText().toString(),
    													//customer_language
		    											GlobalVariablesClass.language,
									        	//customer_last_name
		    											reservationEdittextLastName.getText().toString(),
			    										//customer_birthday
		    											birthday,
									        	//customer_country
		    											countryId,
									        	//customer_id
		    											reservationEdittextPassportNumber.getText().toString(),
									        	//customer_email
		    											reservationEdittextEmail.getText().toString(),
									        	//customer_phone
		    											reservationEdittextPhone.getText().toString(),
									        	//customer_flight
		    											flightInfo,
									        	//customer_baby_seating1
		    											String.valueOf(BS0to2),
									        	//customer_baby_seating2
		    											String.valueOf(BS2to5),
									        	//customer_baby_seating3
		    											String.valueOf(BS5Plus),
									        	//quote_payment
		    											ptype,
									        	//card_holder_name
		    											reservationEdittextCreditCardHolder.getText().toString(),
									        	//card_holder_number
		    											reservationEdittextCardNumber.getText().toString(),
									        	//card_holder_type
		    											reservationEdittextCreditCardType.getText().toString(),
									        	//card_holder_cvn
		    											reservationEdittextCardCVN.getText().toString(),
									        	//quote_expiry_month
		    											reservationEdittextExpiresMonth.getText().toString(),
									        	//quote_expiry_year
		    											reservationEdittextExpiresYear.getText().toString(),
									        	//customer_accept_terms
		    											String.valueOf(false),
		    											//quote_cancel_protection: solo si el seguro se muestra y esta marcado
		    											String.valueOf(reservationCancellationInsurance.getVisibility()==CheckBox.VISIBLE && reservationCancellationInsurance.isChecked()),
		    											reservationQuote.getIdquoteslist()
    										);
	    						// Same status rule as the "POA" request.
	    						if (!response.get(0).equalsIgnoreCase("false"))
	    						{
				    				final String res = response.get(1);
				    				
				    				handler.post(new Runnable() 
						    		{
			    						public void run() 
			    						{
			    					    	//Oculto botón de llamada
					    			    	finalstepButtonCall.setVisibility(Button.GONE);
			    			    	   
			    			    		    TextView tv = (TextView) findViewById(R.id.finalstepSentEmailText);
			    			    		    tv.setVisibility(TextView.VISIBLE);
			    			    		    
			    			    		    tv = (TextView) findViewById(R.id.finalstepTextviewMessage);
			    			    		    tv.setText(getString(R.string.reservation_Succesful));
			    			    		    
			    			    		    ImageView iv = (ImageView) findViewById(R.id.finalstepImage);
			    			    		    iv.setImageResource(R.drawable.ic_menu_gesture_ok);
			    			    		    
			    			    		    //Añado el numero de reserva
			    			    		    tv = (TextView) findViewById(R.id.finalstepReservationNumberText);
			    			    		    tv.setText(res);
			    			    		    
			    			    		    //Muestro el voucher
			    			    		    WebView wv = (WebView) findViewById(R.id.finalstepImagePDF);
			    			    		    wv.getSettings().setBuiltInZoomControls(true);
			    					        wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			    			    		    wv.setVisibility(WebView.VISIBLE);
			    			    		    
			    			    		    wv.loadUrl("https://vouchers.example/voucher/getvoucherimg.ashx?idreservation=" + res + "&email=" + Uri.encode(reservationEdittextEmail.getText().toString()) + "&birthdate=" +  birthday + "&lang=" +  GlobalVariablesClass.language + "&imgHighRes=true");
			    			    		    
			    			    		    //Oculto el teclado
			    			    		    UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
			    			    		    
			    			    		    //Las reservas bajo petición no tienen voucher
			    			    		    if (res.startsWith("RQ"))
			    			    		    {
			    			    		    	wv.setVisibility(WebView.GONE);
			    			    		    }
			    			    		    
				    					    progressDialog.dismiss();
				    					    
						    		        viewflipperGeneral.setDisplayedChild(vfLAYOUT_FINALSTEP);
		    			    				
						    		        //Log analytics reserva exitosa
						    		        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						    		        
						    		        GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/reserva_exitosa/" + dateFormat.format(Calendar.getInstance().getTime()));
			    					    }					
				    				});
		        				}
			    				else
			    				{
			    					final String res = response.get(1);
			    					handler.post(new Runnable() 
						    		{ 
			    						public void run() 
			    						{
			    					    	//Muestro el botón de llamada
					    			    	finalstepButtonCall.setVisibility(Button.VISIBLE);
			    			    	   
			    			    		    TextView tv = (TextView) findViewById(R.id.finalstepSentEmailText);
			    			    		    tv.setText(res);
			    			    		    
			    			    		    tv = (TextView) findViewById(R.id.finalstepTextviewMessage);
			    			    		    tv.setText(getString(R.string.reservation_Failed));
			    			    		    
			    			    		    ImageView iv = (ImageView) findViewById(R.id.finalstepImage);
			    			    		    iv.setImageResource(R.drawable.ic_menu_error);
			    			    		    
			    			    		    //Oculto el numero de reserva
			    			    		    LinearLayout ll = (LinearLayout) findViewById(R.id.finalstepReservationNumberLayout);
			    			    		    ll.setVisibility(LinearLayout.GONE);
			    			    		    
			    			    		    WebView wv = (WebView) findViewById(R.id.finalstepImagePDF);
			    			    		    wv.getSettings().setBuiltInZoomControls(true);
			    					        wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			    			    		    wv.setVisibility(WebView.GONE);
			    			    		    
			    			    		    //Oculto el teclado
			    			    		    UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
			    			    		    
				    					    progressDialog.dismiss();
				    					    
						    		        viewflipperGeneral.setDisplayedChild(vfLAYOUT_FINALSTEP);
				    					    
				    					    GlobalVariablesClass.googleAnalytics.trackPage("ERROR/RESERVA/" + res + "/[idquote:" + reservationQuote.getIdquote() + "][origen:" + reservationQuote.getLocationpickup().getName() + "][destino:" + reservationQuote.getLocationdropoff().getName() + "]");
   		    			   			}					
				    			 });
			    				}
		    				} 
						} catch (IOException e){
			            	// Connection failures end the activity through the error dialog; the
			            	// loading dialog stays up behind it.
			            	displayErrorAndTerminate(getString(R.string.error_NoConnection));
						}      	    	
						catch (XmlPullParserException e){
							// A parse failure is also logged as fatal before the same kind of
							// error dialog.
							GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Reserva XML parser exception");
							
							displayErrorAndTerminate(getString(R.string.error_ClientProtocol));
						}
		    	   }   
			}).start();		
		}
	}
	
	// <------------------------------------------- GENERAL -------------------------------------------> 	
	
	public void generalShutDown()
	{
		 // Iterate over the map using the entrySet method
        for (Map.Entry<String, Boolean> entry : mapThreads.entrySet()) {
         
         // Set all functions to false
         entry.setValue(false);
        }
	}
	
	/**
	 * Shows one error dialog and finishes on OK after clearing all run flags; when the activity is
	 * stopped no dialog appears and nothing else happens.
	 */
	private void displayErrorAndTerminate(final String message)
	{		
		 //Muestro el error y cierro la actividad al aceptar
	    handler.post(new Runnable() 
		    {
		            public void run() 
		            {
						if (isActivityRunning)
						{
			    			 AlertDialog.Builder alertFecha = new AlertDialog.Builder(currentActivity);
			    		     alertFecha.setMessage(message);
			    		     alertFecha.setTitle("Ooops");
			    		     alertFecha.setIcon(R.drawable.ic_menu_warning);
			    		     
			    		     alertFecha.setPositiveButton("OK",
			    		       new DialogInterface.OnClickListener() {
			    		       public void onClick(DialogInterface dialog,int which) {
			    		        dialog.dismiss();
			    		        generalShutDown();
			    		        
			    		        finish();
			    		       }
			    		      });
			    		     AlertDialog alert = alertFecha.create();
			    		     alert.show();
						}
		            }   
		  });
	}
	
	/**
	 * Back finishes from the first and last screens.
	 */
	private void goBack()
	{
        //Cojo el estado en el que me encuentro
        switch (viewflipperGeneral.getDisplayedChild())
        {
        	// Back on the first screen leaves the activity.
        	case vfLAYOUT_PICKUP: //Cerrar ventana desde pickuplocations
        		finish();        		
        		break;
        		
        	// Returning to pickup selects the typed place for overwriting, opens the keyboard and
        	// empties the dropoff list so stale matches are not shown next time.
        	case vfLAYOUT_DROPOFF: //Viniendo desde dropofflocation
        		//Oculto el teclado
            	UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
            	
            	//Muestro el viewflipper de origen
        		viewflipperGeneral.setDisplayedChild(vfLAYOUT_PICKUP);
                //Selecciono todo el texto del autocomplete field
                pickuplocationsAutocompleteField.selectAll();
                UtilsClass.showKeyboard(currentActivity, pickuplocationsAutocompleteField);
                
                //Me aseguro de que la lista no tenga nada y no se muestre
                dropofflocationsListviewLocationsSelector.setAdapter(null);
				dropofflocationsListviewLocationsSelector.setVisibility(ListView.GONE);
            	break;
        
        	// Back from dates goes to pickup when the same-place box is checked, since the dropoff
        	// screen was skipped, and to dropoff otherwise.
        	case vfLAYOUT_DATETIME: //Venia desde fecha      		
        		if (pickuplocationsCheckboxSame.isChecked())
        		{
        			//Oculto el teclado y vuelvo a pickup locations
        			UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
        			
        			viewflipperGeneral.setDisplayedChild(vfLAYOUT_PICKUP);
                    pickuplocationsAutocompleteField.selectAll();
                    
                    UtilsClass.showKeyboard(currentActivity, pickuplocationsAutocompleteField);
        		}
        		else
        		{
        			//Oculto el teclado y vuelvo a dropoff locations
        			UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
        			
        			viewflipperGeneral.setDisplayedChild(vfLAYOUT_DROPOFF);
                    GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/dropoff_one_way");
        		}
        		break;        		
        		
        	// Back is ignored on the loading screen.
        	case vfLAYOUT_LOADING: //Loading
        		break;
        		
        	// Leaving the quote list stops a running filter reload, shows the list child again and
        	// resets categories, payment types and the airport-desk box, so the next search starts
        	// unfiltered.
        	case vfLAYOUT_CARQUOTES: //Venia desde carquotes.
        		//Paro la recarga de filtros
        		mapThreads.put("reloadAndApplyFilters", false);
        		
        		//Me aseguro de que el filtro vuelve a la lista
        		carquotesListviewFilterFlipper.setDisplayedChild(0);
        		
        		//Limpio selección de tipo de coches y metodo de pago
        		filtercarCategoriesAdapter.restablishcarCategories();
        		filterpaymentOptionsAdapter.restablishPaymentTypes();
        		
        		CheckBox filterCheckboxAirportdesk = (CheckBox) findViewById(R.id.filterCheckboxAirportdesk);
        		filterCheckboxAirportdesk.setChecked(false);
        		
        		//Oculto el teclado y vuelvo a fechas
    			UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
    			
    			viewflipperGeneral.setDisplayedChild(vfLAYOUT_DATETIME);
                GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/fecha_hora");
        		break;
        	
        	// The detail flipper is reset to its loading child before returning to the quote list.
        	case vfLAYOUT_QUOTEDETAILS: //Venia desde detalles de solicitud
    		    quotedetailsViewflipper.setDisplayedChild(0);
    			UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
    			
    			viewflipperGeneral.setDisplayedChild(vfLAYOUT_CARQUOTES);
                GlobalVariablesClass.googleAnalytics.trackPage("PANTALLA/quotes");
        		break;
        	
        	case vfLAYOUT_RESERVATION: //Venia desde formulario de reserva
    			UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
    			
    			viewflipperGeneral.setDisplayedChild(vfLAYOUT_QUOTEDETAILS);
                GlobalVariablesClass.googleAnalytics.trackPage("PANTALLAS/detalles_quote");
        		break;
        		
        	case vfLAYOUT_FINALSTEP: //Venia desde final step
        		finish();
        		break;
        	default:
        		break;
        }
	}
	
	/**
	 * Records the searched places and dates with the service from a worker, but only when a device
	 * id is known.
	 */
	private void persistQuoteInWSDB(final Location pickup, final Location dropoff, final MyDate date_pickup, final MyDate date_dropoff)
	{
		//Guardo la busqueda en el servicio si hay identificador de dispositivo
		new Thread(new Runnable() 
		{
			public void run() 
			{
				if (!GlobalVariablesClass.deviceID.equalsIgnoreCase(""))
				{
					// The place sent is the trimmed second comma-separated part of the name, e.g.
					// "North, Port" gives "Port"; a name with no comma makes index 1 out of range
					// and this thread ends with an exception.
					String pickupLocation = pickup.getName().split(",")[1].trim();
					String dropoffLocation = dropoff.getName().split(",")[1].trim();
					service.PersistQuoteToWSDB(GlobalVariablesClass.deviceID, pickupLocation, dropoffLocation, date_pickup.getDateForURL(), date_dropoff.getDateForURL());
				}
			}
		}).start();
	}
}

/*
 * Shows a splash screen that, after three seconds, flips to a two-button menu, while background
 * threads fill static fields in GlobalVariablesClass with language, currency, icons and pickup
 * locations. onCreate also registers with GCM when the network is up and installs the analytics
 * helper. Both buttons open their next screen only while UtilsClass.isNetworkUp() holds; otherwise
 * displayErrorAndTerminate posts an error dialog to the UI thread whose OK button closes this
 * activity. onStart and onStop keep isActivityRunning, so that dialog appears only while the
 * activity is visible. The loader threads finish in no fixed order, so the static fields can still
 * be unset when the menu appears.
 */
package zalronex.android.pepecar.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

import zalronex.android.pepecar.R;
import zalronex.android.pepecar.analytics.GoogleAnalyticsUtil;
import zalronex.android.pepecar.classesDeclaration.LocationClasses.PickupLocations_Response;
import zalronex.android.pepecar.utils.GlobalVariablesClass;
import zalronex.android.pepecar.utils.ServiceCommunication;
import zalronex.android.pepecar.utils.UtilsClass;

public class WelcomeActivity extends SherlockActivity {

	Button welcome_carHireButton;
	Button welcome_reservationManagementButton;
	Context currentActivity;
	Handler handler;
	Boolean isActivityRunning;
	ViewFlipper welcome_viewflipperGeneral;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		ActionBar ab = getSupportActionBar();
        ab.hide();
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		// StrictMode.ThreadPolicy exists only from API 9; permitAll lets blocking work such as
		// network I/O run on the main thread, which covers anything done directly in onCreate.
		if (Build.VERSION.SDK_INT >= 9){
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy); 
		}
		
		// Fetches the menu logo off the UI thread; the splash-ending runnable uses it only if it
		// has arrived within the three seconds, otherwise the layout's own image stays.
		new Thread(new Runnable(){
			public void run(){
				
				String logoMenuUrl="http://assets.example/androidappicons/brand_menu_image.png";
				GlobalVariablesClass.initialMenuImage=UtilsClass.getImagefromURL(logoMenuUrl);

			}
		}).start();		
		
		// The activity is kept as a Context so the anonymous runnables and listeners below can
		// build dialogs and intents with it.
		currentActivity=this;
		
		/*seteamos este contexto como el de referencia para WelcomeActivity*/
		GlobalVariablesClass.welcomeActivityContext=currentActivity;
		
		handler=new Handler();
		
		welcome_viewflipperGeneral = (ViewFlipper)findViewById(R.id.welcome_ViewflipperGeneral);
		
		/*GCM*/
		if (UtilsClass.isNetworkUp()){
			GCMRegistrar.checkManifest(this);
			GCMRegistrar.checkDevice(this);
			// The receiver is registered only inside this network branch, so it may never be
			// registered at all; onDestroy catches the exception unregisterReceiver then throws.
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
	                "zalronex.android.pepecar.DISPLAY_MESSAGE")); 
	        final String regId = GCMRegistrar.getRegistrationId(this);
	        // An empty registration id means GCM has not issued one yet, so register requests it;
	        // an existing id is sent to the server if not yet recorded there, and only in that
	        // branch is deviceID set.
	        if (regId.equals("")) {
	            GCMRegistrar.register(this, GlobalVariablesClass.SENDER_ID);
	        } else {
	            if (!GCMRegistrar.isRegisteredOnServer(this)) {
	            	ServiceCommunication.RegisterDeviceID(currentActivity, regId);
	            }
	            GlobalVariablesClass.deviceID=regId;
	        }
		}
        /*eou GCM*/
        
        /* Set google analytics tracker */
		GlobalVariablesClass.googleAnalytics=new GoogleAnalyticsUtil(currentActivity);
		
        	
        /*hilo para preparar todo*/
		new Thread(new Runnable(){
			public void run(){
				
				// For example, locale en_US gives "en" and "USD", en_GB gives "en" and "GBP", and
				// any other display language, such as Spanish or French, gives "es" and "EUR".
				if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english")){
					GlobalVariablesClass.language="en";
					if (Locale.getDefault().toString().equalsIgnoreCase("en_US")){
						GlobalVariablesClass.currency="USD";
					}else{
						GlobalVariablesClass.currency="GBP";
					}
				}else{
					GlobalVariablesClass.language="es";
					GlobalVariablesClass.currency="EUR";
				}
							
				// Runs after language is set, because loadPickupLocations requests locations in
				// GlobalVariablesClass.language.
				loadAll();
			}
		}).start();	
		
		
		
		/*hilo que espera 3 segundos y muestra la app*/
		new Thread(new Runnable(){
			public void run(){
				
				try {
					// A fixed three-second delay: it does not wait for the loading threads to
					// finish.
					Thread.sleep(3000);
					
					// handler was created on the UI thread in onCreate, so this runnable can
					// safely touch views.
					handler.post(new Runnable(){
						@Override
						public void run() {
							
							if (GlobalVariablesClass.initialMenuImage!=null){

								ImageView imgLogo=(ImageView)findViewById(R.id.welcome_presentationMenuLogo);
								imgLogo.setImageDrawable(GlobalVariablesClass.initialMenuImage);	
							}
							
							// Switches the flipper from its first child to its second.
							welcome_viewflipperGeneral.setDisplayedChild(1);
							
							// Si existe un mensaje desde google lo muestro
							Bundle extras = getIntent().getExtras();
					 		
							// Not on a screen that Back has already closed during the splash.
							if (extras!=null && !isFinishing()){
								// Non-empty extras are shown as a push message built from the
								// message_body and message_title keys.
								if (!extras.isEmpty()){
									UtilsClass.createCustomDialog(extras.getString("message_body"),extras.getString("message_title"),R.drawable.ic_menu_logo_pepecar,currentActivity);
								}
							}
						}
					});
				} catch (InterruptedException e) {
				}
			}
		}).start();	
		
		/* Pantalla de reserva de vehículo */
		welcome_carHireButton=(Button) findViewById(R.id.welcome_ButtonReservation);
		welcome_carHireButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Connectivity is checked on every click, not just once at start-up.
				if (UtilsClass.isNetworkUp()){
					
					Intent carHireIntent=new Intent(getApplicationContext(),MainActivity.class);
					startActivity(carHireIntent);
					
				}else{
					displayErrorAndTerminate(getString(R.string.error_NoConnection));
				}

			}
		});
		
		/* Pantalla de gestion de reserva */
		welcome_reservationManagementButton=(Button) findViewById(R.id.welcome_ButtonReservationManagement);
		welcome_reservationManagementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				if (UtilsClass.isNetworkUp()){
					
					Intent reservationManagementIntent=new Intent(getApplicationContext(),ReservationManagementActivity.class);
					startActivity(reservationManagementIntent);
					
				}else{
					displayErrorAndTerminate(getString(R.string.error_NoConnection));
				}
			}
		});
	}
	
	/**
	 * Starts two independent threads; icons are requested with the fixed code "es", while
	 * locations use the detected language.
	 */
	private void loadAll(){
		
		//imagenes
		new Thread(new Runnable(){
			public void run(){
				loadIcons("es");
			}
		}).start();
		
		//ubicaciones	
		new Thread(new Runnable(){
			public void run(){
				loadPickupLocations(GlobalVariablesClass.language);
			}
		}).start();
	}
	
	/**
	 * Spawns yet another thread, so the caller never blocks on the service request.
	 */
	private void loadPickupLocations(final String langISO) {
		
		new Thread(new Runnable(){
			public void run(){
				
				PickupLocations_Response pickupLocations_Response = new PickupLocations_Response();
		    	
		    	ServiceCommunication serviceCommunication=new ServiceCommunication();
		    	
		    	try{
		    		
		    		pickupLocations_Response.processServiceResponse(serviceCommunication.askPickupLocations(langISO));
		    
		    	}
		    	catch (ClientProtocolException e1) {
		    		// Errors are posted to the UI thread by displayErrorAndTerminate, because this
		    		// runs on a worker thread.
		    		displayErrorAndTerminate(getString(R.string.error_ClientProtocol));
		    	} catch (IOException e1) {
		    		displayErrorAndTerminate(getString(R.string.error_NoConnection));
		    	}
		    	
		    	// Stored even after an exception, so the global then holds a response that was
		    	// never fully processed.
		    	GlobalVariablesClass.pickuplocations_Response=pickupLocations_Response;
		    	
			}
		}).start();
		
	}
	
	/**
	 * Four threads download in parallel; the first stores its images in GlobalVariablesClass,
	 * while the getDoorsImage and getPaxImage return values are not used here.
	 */
	private void loadIcons(final String langISO){
	    	
		Runnable threadimg1;
		threadimg1 =new Runnable(){
			public void run(){
				
				GlobalVariablesClass.aircIcon = UtilsClass.getImagefromURL("http://assets.example/androidappicons/AC.png");
				GlobalVariablesClass.automaticTransmitionIcon = UtilsClass.getImagefromURL("http://assets.example/androidappicons/AT.png");
				GlobalVariablesClass.manualTransmitionIcon = UtilsClass.getImagefromURL("http://assets.example/androidappicons/MT.png");
				GlobalVariablesClass.gpsIcon = UtilsClass.getImagefromURL("http://assets.example/androidappicons/GPS.png");
				GlobalVariablesClass.dieselIcon = UtilsClass.getImagefromURL("http://assets.example/androidappicons/DIESEL.png");	
				GlobalVariablesClass.debitcardIcon = UtilsClass.getImagefromURL("http://assets.example/androidappicons/debitcard_"+langISO+".png");
				//pilla imagenes de partners
				GlobalVariablesClass.pepeImageA7 = UtilsClass.getImagefromURL("http://assets.example/partners/A7_sm.gif");
				GlobalVariablesClass.pepeImageNotA7 = UtilsClass.getImagefromURL("http://assets.example/partners/00_partner_pp_es_sm.gif");
				
			}
		};
		new Thread(threadimg1).start();
		
		Runnable threadimg2;
	    threadimg2 =new Runnable(){
			public void run(){
				
				UtilsClass.getDoorsImage(3);
				UtilsClass.getDoorsImage(2);
				UtilsClass.getDoorsImage(4);
				UtilsClass.getDoorsImage(5);
			}
		};
		new Thread(threadimg2).start();
	    
		Runnable threadimg3;
	    threadimg3 =new Runnable(){
			public void run(){
				
				UtilsClass.getPaxImage("4");
				UtilsClass.getPaxImage("2");
				UtilsClass.getPaxImage("3");
				UtilsClass.getPaxImage("5");
				UtilsClass.getPaxImage("7");
				UtilsClass.getPaxImage("9");
				UtilsClass.getPaxImage("10");
			}
		};
		new Thread(threadimg3).start();
		
		Runnable threadimg4;
	    threadimg4 =new Runnable(){
			public void run(){
				
				// Seat counts such as "5+2" are passed as strings, unlike the integer door counts.
				UtilsClass.getPaxImage("5+2");
				UtilsClass.getPaxImage("7+2");
				UtilsClass.getPaxImage("2+2");
				UtilsClass.getPaxImage("6+1");
				UtilsClass.getPaxImage("8+1");
		    	
			}
		};
		new Thread(threadimg4).start();
	    
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// isActivityRunning is a Boolean that stays null until the first onStart.
		isActivityRunning=true;
	}
	
	@Override
	public void onStop(){
		super.onStop();
		isActivityRunning=false;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // BACK closes the splash or menu directly.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();//Termina la actividad actual
	    	}
		// Only BACK is consumed here; other keys, such as volume, get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.activity_welcome, menu);
	    return true;
	}
	
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mHandleMessageReceiver);
			// Unregistering happens first, so if it throws, this GCM cleanup is skipped.
			if (GCMRegistrar.isRegistered(currentActivity)) {
				GCMRegistrar.onDestroy(this);
			}
			super.onDestroy();
			
		} catch (Exception e) {
			// Keeps super.onDestroy from being skipped when unregisterReceiver throws for a
			// receiver that was never registered.
			super.onDestroy();
		}
	}
	
	/*GCM*/
	/**
     * Receiving push messages
     * */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
    		@Override
            public void onReceive(Context context, Intent intent) {
                intent.getExtras().getString("el mensaje que sea");
            }
    };
    
    /**
     * Callable from any thread: the dialog is built on the UI thread, and only while the activity
     * is started; otherwise nothing is shown and the activity is not finished.
     */
    private void displayErrorAndTerminate(final String message){
    	
    	handler.post(new Runnable(){
			@Override
			public void run() {
				
				if(isActivityRunning){
					//PLANTEAMIENTO DEL MENSAJE
					AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
					builder.setMessage(message);
					builder.setTitle("Ooops");
					builder.setIcon(R.drawable.ic_menu_warning);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//ACCIONES AL CERRAR DIALOGO
							dialog.dismiss();
							// Closing the dialog ends the activity, so an error leaves no
							// half-loaded screen behind.
							finish();
						}
					});
			
					//CREACIÓN DEL MENSAJE
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
    	});
	}
}

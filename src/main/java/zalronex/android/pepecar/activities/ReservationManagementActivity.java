package zalronex.android.pepecar.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;
import org.apache.http.client.ClientProtocolException;

import zalronex.android.pepecar.R;
import zalronex.android.pepecar.classesDeclaration.CustomClasses.MyDate;
import zalronex.android.pepecar.classesDeclaration.UserClasses.Reservation;
import zalronex.android.pepecar.classesDeclaration.UserClasses.Reservations_Response;
import zalronex.android.pepecar.customAdapters.CustomListViewReservationAdapter;
import zalronex.android.pepecar.customAdapters.ReservationDisplay;
import zalronex.android.pepecar.customControls.CustomDatePickerFragmentNoCalendar;
import zalronex.android.pepecar.utils.GlobalVariablesClass;
import zalronex.android.pepecar.utils.ServiceCommunication;
import zalronex.android.pepecar.utils.UtilsClass;

/**
 * Five-page ViewFlipper flow: enter email and birthday, wait while loading, pick a reservation
 * from the list, act on it (voucher, cancellation or invoice), then see the outcome. Network calls
 * run on worker threads, and every UI change is posted through the handler.
 */
public class ReservationManagementActivity extends SherlockFragmentActivity {
	// ViewFlipper layout positions
	final private int vfLAYOUT_INITIAL = 0;
	final private int vfLAYOUT_LOADING = 1;
	final private int vfLAYOUT_RESERVATIONS = 2;
	final private int vfLAYOUT_FINAL = 3;
	final private int vfLAYOUT_INFOFINAL = 4;
	
	Context currentActivity;								// Reference to the current Activity
	Handler handler;										// Handler for this current Thread
	
	public Button initialButtonBirthday;					// Button to retrieve Customer's birthday
	Button initialButtonGetUserReservations;				// Button to get Customer's reservations
	EditText initialEdittextEmail;							// Edittext to retrieve Customer's email for processing the reservation request
	ViewFlipper viewflipperGeneral;							// ViewFlipper containing all possible Views
	/**
	 * Stays null until a birthday is chosen. The search will not run while it is null, and the
	 * voucher URL and cancellation request read it without a check.
	 */
	public MyDate initialMyDateBirthday = null;				// Customer's birthday in complete format (Date object with format)
	ProgressDialog progressDialog;							// Progress Dialog to display "in progress" message during the validation process
	ServiceCommunication service;							// New Instance of the Web Services communicator
	Reservations_Response reservationsResponse;				// New Instance of the Get Reservations response's processor
	ListView reservationsListViewReservations;				// ListView displaying Customer's reservations
	
	/**
	 * Set true when a search starts. Set false by the dialog's cancel button and by shutdown().
	 * Posted runnables check it so a cancelled search does not replace the page, show dialogs or
	 * dismiss the progress dialog.
	 */
	Boolean threadGetReservations = true;					// Flag to control the Thread retrieving and displaying Customer's reservations
	
	// ViewFlipper 3 - Reservation
	Button cancelationButtonCancelReservation;				// Button to cancel the selected reservation
	Button cancelationButtonInvoice;						// Button to call the customer care center to ask for invoice
	
	
	// Activity's creation
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_management);
		
		// ACTION BAR CONFIGURATION
        //
        
        // Retrieve parent's Action Bar
        ActionBar actionBar = getSupportActionBar();
        
        // Set Action Bar type inside this Activity
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        
        // Tiled background pattern for the Action Bar
        BitmapDrawable bg = (BitmapDrawable)getResources().getDrawable(R.drawable.pepecar_action_bar_pattern);
        // Repeat the bitmap in both directions so the pattern tiles across the bar instead of
        // stretching.
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        actionBar.setBackgroundDrawable(bg);
        
        // END ACTION BAR
		
		handler = new Handler();
		
		// Set context current Activity
		currentActivity = this;
				
		// Initialize service automatic communication manager
		service = new ServiceCommunication();
		
		// ViewFlipper containing all views				
		viewflipperGeneral = (ViewFlipper) findViewById(R.id.management_ViewFlipperGeneral);
		
		// Progress dialog for background processes
        progressDialog = new ProgressDialog(currentActivity);
		 		
		// Object to call to process the response from webService getting reservations
		reservationsResponse = new Reservations_Response();
		
		// Birthday button	
		initialButtonBirthday = (Button) findViewById(R.id.management_initial_ButtonBirthday);
        initialButtonBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Show the DatePicker Dialog
            	new CustomDatePickerFragmentNoCalendar(currentActivity, "account").show(getSupportFragmentManager(), "BDFragment");
            }
        });
                
        // "Reservations List" button (right of Birthday button in Initial layout)
		initialButtonGetUserReservations = (Button) findViewById(R.id.management_initial_ButtonGetReservations);
        initialButtonGetUserReservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Obtain customer's reservations and display a list to let him choose which one to manage
            	initial_GetUserReservations();
            }
        });
      
		// Email Edittext
		initialEdittextEmail = (EditText) findViewById(R.id.management_initial_EditextEmail);
		
		// ListView containing the Customer's reservations retrieved from the service
		reservationsListViewReservations = (ListView) findViewById(R.id.management_reservations_ListviewReservations);
				
		// ViewFlipper 3 - "Cancel reservation" button
		// 
		
		// Reservation cancelation button
		cancelationButtonCancelReservation = (Button) findViewById(R.id.management_final_cancelation_ButtonCancelReservation);
		cancelationButtonCancelReservation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelReservation();
			}
		});
		
		// "Call us" button (for invoice petition)
		
		cancelationButtonInvoice = (Button) findViewById(R.id.management_final_invoice_ButtonCall);
		cancelationButtonInvoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// ACTION_CALL places the call directly rather than opening the dialer, so the app
				// needs the CALL_PHONE permission.
				callIntent.setData(Uri.parse("tel:900000000"));
			    startActivity(callIntent);
			}
		});
		
		// Track the page view
		GlobalVariablesClass.googleAnalytics.trackPage("GESTION_RESERVAS");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add items from XML (reservation_management_action_bar) to the Action Bar
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.activity_reservation_management, menu);
		
		return true;
	}
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	shutdown();
                break;
            case R.id.reservation_management_action_bar_previous:
            	goBack();
                break;
            case R.id.reservation_management_action_bar_next:
            	// "Next" moves forward only from the initial page.
            	switch (viewflipperGeneral.getDisplayedChild()) {
	    			case vfLAYOUT_INITIAL:
	    				initial_GetUserReservations();
	    				break;
	    			case vfLAYOUT_LOADING:
	    				// Ignored while loading. The search thread decides which page comes next.
	    				break;
	    			case vfLAYOUT_RESERVATIONS:
	    				handler.post(new Runnable() {										
	    					public void run() {
	    						// On the list page, a choice must come from the list, so this only
	    						// shows a hint.
	    						UtilsClass.createErrorDialog(getString(R.string.text_SelectActionFromList), currentActivity);
	    					}
	    				});
	    				break;
	    			case vfLAYOUT_FINAL:
	    				handler.post(new Runnable() {										
	    					public void run() {
	    						// Voucher and invoice views close the Activity; the cancellation view asks for confirmation first
	    						ViewFlipper innerViewFlipper = (ViewFlipper) findViewById(R.id.management_final_viewFlipper);
	    						// The inner flipper's children are 0 voucher, 1 cancellation and 2
	    						// invoice. Voucher and invoice close the Activity. Cancellation,
	    						// which default covers, needs the cancel button. The position of
	    						// default among the cases does not change which case matches.
	    						switch (innerViewFlipper.getDisplayedChild()) {
	    							case 0:
	    								shutdown();
	    								break;
	    							default:
	    								UtilsClass.createErrorDialog(getString(R.string.text_ConfirmCancellation), currentActivity);
	    								break;
	    							case 2:
	    								shutdown();
	    								break;
	    						}
	    					}
	    				});
	    				break;
	    			case vfLAYOUT_INFOFINAL:
	    				shutdown();
	    				break;
            	}
            	break;
            default:
                break;
        }
        
        return true;
    }
    
    ///
    /// INITIAL LAYOUT (0) FUNCTIONS
    ///
    
    private void initial_GetUserReservations() {
    	// Runs off the UI thread because the service call blocks. Views are touched only inside
    	// handler.post runnables.
    	new Thread(new Runnable() {
    		public void run() {
    			// Threading variables
    			threadGetReservations = true;
    			
    			// Get the reservations associated to the user, if validated, and display the result in a list. Catch any exception resulting
    	    	// from the webservice communication
    			//
    			
    			// Check the customer's email is valid before trying to get the customer's reservations
    			Boolean validEmail = EmailValidator.getInstance().isValid(initialEdittextEmail.getText().toString());
    			// Email is checked before birthday, so with both missing only the email error
    			// appears.
    			if (!validEmail) {
    				handler.post(new Runnable() {										
    					public void run() {
    						UtilsClass.createErrorDialog(getString(R.string.reservation_error_Email), currentActivity);
    					}
    				});    	    		
    	    	}
    			else {
    				// Check if there is a selected birthday to be sent to the service
    	    		if (initialMyDateBirthday == null) {
    					// If not, shows a dialog message requesting user to select one
    					handler.post(new Runnable() {										
    						public void run() {
    							UtilsClass.createErrorDialog(getString(R.string.reservation_error_Birthday), currentActivity);
    						}
    					});
    	    		} 
    	    		else {
    	    			// A fresh object per search so reservations from an earlier search are
    	    			// never shown again.
    	    			reservationsResponse = new Reservations_Response();
    					try {
    						// Post runnable to display the "Getting Reservations" progress bar in the UI thread
    						handler.post(new Runnable() {									
    							public void run() {
    								// A new dialog per search. The field is reassigned so later
    								// dismiss() calls reach the dialog that is showing.
    								progressDialog = new ProgressDialog(currentActivity);
    		    					// Not cancelable with Back or an outside tap. Only the
    		    					// negative button ends the wait, and it also clears the flag
    		    					// and returns to the initial page.
    		    					progressDialog.setCancelable(false);
    		    		    		progressDialog.setMessage(getString(R.string.text_SearchingReservations));
    		    		    		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_Negative), new DialogInterface.OnClickListener() {
    		    		    			public void onClick(DialogInterface dialog, int which) {
    		    		    				threadGetReservations = false;
    		    		    				viewflipperGeneral.setDisplayedChild(vfLAYOUT_INITIAL);
    		    		    				progressDialog.dismiss();
    		    		    			}
    		    		    		});
    		    		        	progressDialog.show();    	        	
    		    	        		viewflipperGeneral.setDisplayedChild(vfLAYOUT_LOADING);
    							}
    						});
    						
    						// Retrieve the Customer's reservations from the service
    						if (threadGetReservations) {
	    						// The birthday is sent in getDateForURL() format. Both service
	    						// methods here use it, while the voucher URL uses
	    						// getDateForService().
	    						reservationsResponse.processServiceResponse(service.askUserReservations(initialEdittextEmail.getText().toString(), initialMyDateBirthday.getDateForURL()));
	    						
	    						// Zero reservations is reported as an error and returns the user
	    						// to the initial page.
	    						if (reservationsResponse.getReservations().size() > 0) {
	    							List<ReservationDisplay> reservationsDiplayList = new LinkedList<ReservationDisplay>();
	    	    					for (Reservation reservation: reservationsResponse.getReservations()) {
	    	    						reservationsDiplayList.add(new ReservationDisplay(reservation));
	    	    					}
	    	    					final CustomListViewReservationAdapter adapter = new CustomListViewReservationAdapter(currentActivity, R.layout.reservations_info_list_item, reservationsDiplayList);
	    	    					
	    	    					// Post Runnable to display the ListView with reservations in the UI thread
	    	    					if (threadGetReservations) {
		    	    					handler.post(new Runnable() {
		    								public void run() {
		    									// Set the new data in the list's adapter
		    									if (threadGetReservations) {
			    									// The adapter is attached on the UI thread. Only the
			    									// adapter is built on the worker thread.
			    									reservationsListViewReservations.setAdapter(adapter);
			    									
			    									// Set customer's information at the reservation's list header
			    									TextView tvemail = (TextView) findViewById(R.id.management_reservations_TextViewEmail);
		    		    					        if (threadGetReservations) {
		    		    					        	tvemail.setText(initialEdittextEmail.getText().toString());
		    		    					        
		    		    					        	TextView tvfecnac = (TextView) findViewById(R.id.management_reservations_TextViewBirthday);
		    		    					        	if (threadGetReservations) {
		    		    					        		tvfecnac.setText(initialMyDateBirthday.getDate());    							    									
	    								    					
		    		    					        		// Dismiss the Dialog, but only if the search hasn't been cancelled
		    		    					        		if (threadGetReservations) {
		    		    					        			// Dismissed only after the list and header are
		    		    					        			// filled, so the reservations page is never shown
		    		    					        			// half-populated.
		    		    					        			progressDialog.dismiss();
				    		    								viewflipperGeneral.setDisplayedChild(vfLAYOUT_RESERVATIONS);
		    		    					        		}
		    		    					        	}
		    		    					        }
		    		    					    }
		    								}
		    	    					});
	    	    					}
	    						}
	    						else {
	    							// Post runnable to display an error dialog box and return to initial screen through UI thread
	    							handler.post(new Runnable() {									
	    		    					public void run() {
	    		    						if (threadGetReservations) {
		    		    						UtilsClass.createErrorDialog(getString(R.string.text_NoReservationsRetrieved), currentActivity);
		    		    						if (threadGetReservations) {
			    		    						progressDialog.dismiss();
				    								viewflipperGeneral.setDisplayedChild(vfLAYOUT_INITIAL);
		    		    						}
	    		    						}
	    		    					}
	    		    				});
	    						}
    						}
	    					
    				        
    					} catch (ClientProtocolException e) {
    						searchFailed(R.string.error_ClientProtocol);
    					} catch (IOException e) {
    						searchFailed(R.string.error_NoConnection);
    					}    				
    				}
    			}    	
    		}
    	}).start();
        
    }
    
    
    /**
     * Shows why the search failed and returns to the initial page, unless it was cancelled.
     */
    private void searchFailed(final int message) {
    	handler.post(new Runnable() {
    		public void run() {
    			if (threadGetReservations) {
    				UtilsClass.createErrorDialog(getString(message), currentActivity);
    				progressDialog.dismiss();
    				viewflipperGeneral.setDisplayedChild(vfLAYOUT_INITIAL);
    			}
    		}
    	});
    }
    
    ///
    /// GO BACK
    ///
    //
    
    private void goBack() {
		// Check Displayed Child and move backwards
		switch (viewflipperGeneral.getDisplayedChild()) {
			// Go previous from Initial Layout: shutdown Activity
			case vfLAYOUT_INITIAL:
				// Back from the first page leaves the Activity.
				shutdown();
				break;
				
			// Go previous from Loading Layout: not authorized
			case vfLAYOUT_LOADING:
				// Back is ignored while loading. Cancelling goes through the progress dialog's
				// button, which also stops the search.
				break;
				
			// Go previous from Reservations Layout: Initial View
			case vfLAYOUT_RESERVATIONS:
				handler.post(new Runnable() {										
					public void run() {
						viewflipperGeneral.setDisplayedChild(vfLAYOUT_INITIAL);
					}
				});
				break;
				
			// Go previous from Final Layout: Reservations View
			case vfLAYOUT_FINAL:
				handler.post(new Runnable() {										
					public void run() {
						viewflipperGeneral.setDisplayedChild(vfLAYOUT_RESERVATIONS);
					}
				});
				break;
				
			// Go previous from InfoFinal Layout: shutdown Activity
			case vfLAYOUT_INFOFINAL:
				shutdown();
				break;
		}
	}
    
    ///
    /// SHUTDOWN (end this Activity)
    ///	
    //
    
    private void shutdown() {
    	// Cleared before finish() so runnables still queued on the handler do nothing once the
    	// Activity is closing.
    	threadGetReservations = false;
		finish();
    }
    
    /**
     * Back is routed to goBack() so it steps through pages instead of finishing at once. Other
     * keys, such as volume, get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	switch(keyCode){
    	case KeyEvent.KEYCODE_BACK:
    		goBack();
    	}
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
   
    
    ///
    /// CARGAR VOUCHER
    ///
    //
    // Load the layout displaying the voucher of the selected reservation
    public void cargaLayoutVoucher(final String resid, final String pickup, final String dropoff) {
    	// Public and posted to the handler, so it can be called from any thread.
    	handler.post(new Runnable() {
			public void run() {
		    	// Set Pickup and Dropoff dates
				TextView tv = (TextView) findViewById(R.id.management_final_TextViewPickup);
				tv.setText(pickup);
				TextView tv1 = (TextView) findViewById(R.id.management_final_TextViewDropoff);
				tv1.setText(dropoff);
				// Set Reservation Number
		        TextView tv2 = (TextView) findViewById(R.id.management_final_TextViewReservationNumber);
		        tv2.setText(resid);
    			
    			// Switch innerView to display inner details of the VIEW 3
    			ViewFlipper finalInnerViewFlipper = (ViewFlipper) findViewById(R.id.management_final_viewFlipper);
		    	// Inner page 0 is the voucher. The "next" action on this page closes the Activity.
		    	finalInnerViewFlipper.setDisplayedChild(0);
		    	
		    	// Load voucher image into the WebView
		    	WebView wv = (WebView) findViewById(R.id.management_final_voucherWebView);
		    	wv.getSettings().setBuiltInZoomControls(true);
		    	wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		    	wv.setVisibility(View.VISIBLE);
		    	// The email is escaped with Uri.encode. The reservation id, birthdate and language
		    	// are appended as they are. The birthdate uses getDateForService(), not
		    	// getDateForURL().
		    	wv.loadUrl("https://cloud.vehicle-hire.example/voucher/getvoucherimg.ashx"+"?idreservation="+resid+"&email="+Uri.encode(initialEdittextEmail.getText().toString())+"&birthdate="+initialMyDateBirthday.getDateForService()+"&lang="+GlobalVariablesClass.language+"&imgHighRes=true");
				
		        
		        // Change viewFlipper general to display VIEW 3
		        viewflipperGeneral.setDisplayedChild(vfLAYOUT_FINAL);
			}
		});
    }
    
    
    ///
    /// CARGAR CANCELACIÓN
    ///
    //
    // Load the layout for cancelling the selected reservation    
    public void cargaLayoutCancellation(final String resid, final String pickup, final String dropoff) {
    	handler.post(new Runnable() {
			public void run() {
		    	// Set Pickup and Dropoff dates
				TextView tv = (TextView) findViewById(R.id.management_final_TextViewPickup);
				tv.setText(pickup);
				TextView tv1 = (TextView) findViewById(R.id.management_final_TextViewDropoff);
				tv1.setText(dropoff);
				// Set Reservation Number
		        TextView tv2 = (TextView) findViewById(R.id.management_final_TextViewReservationNumber);
		        tv2.setText(resid);
		        // Set Reservation Number in Note
		        TextView tv3 = (TextView) findViewById(R.id.management_final_cancelation_TextViewReservationNumber);
			    tv3.setText(resid);
			    
				// Switch innerView to display inner details of the VIEW 3
				ViewFlipper finalInnerViewFlipper = (ViewFlipper) findViewById(R.id.management_final_viewFlipper);
				// Inner page 1 is cancellation. "Next" here only asks for confirmation, and the
				// request is sent by the cancel button.
				finalInnerViewFlipper.setDisplayedChild(1);	    
		        
		        // Give focus to reason Edittext
		        EditText reason = (EditText) findViewById(R.id.management_final_cancelation_EdittextReason);
		        // Focus is set before the page switch so showKeyboard targets the reason field.
		        reason.requestFocus();
		        
		        // Change viewFlipper general to display VIEW 3
		        viewflipperGeneral.setDisplayedChild(vfLAYOUT_FINAL);
		        
		        // Display keyboard
				UtilsClass.showKeyboard(currentActivity, reason);
			}
		});
    }
    
    // Load the layout for requesting the invoice of the selected reservation
    public void cargaLayoutFactura(final String resid, final String pickup, final String dropoff) {
    	handler.post(new Runnable() {
			public void run() {
		    	// Set Pickup and Dropoff dates
				TextView tv = (TextView) findViewById(R.id.management_final_TextViewPickup);
				tv.setText(pickup);
				TextView tv1 = (TextView) findViewById(R.id.management_final_TextViewDropoff);
				tv1.setText(dropoff);
				// Set Reservation Number
		        TextView tv2 = (TextView) findViewById(R.id.management_final_TextViewReservationNumber);
		        tv2.setText(resid);
		        // Set Reservation Number in Note
		        TextView tv3 = (TextView) findViewById(R.id.management_final_cancelation_TextViewReservationNumber);
			    tv3.setText(resid);
			    
				// Switch innerView to display inner details of the VIEW 3
				ViewFlipper finalInnerViewFlipper = (ViewFlipper) findViewById(R.id.management_final_viewFlipper);
				// Inner page 2 is the invoice page, which "next" treats like the voucher by
				// closing.
				finalInnerViewFlipper.setDisplayedChild(2);	    
		        
		        // Change viewFlipper general to display VIEW 3
		        viewflipperGeneral.setDisplayedChild(vfLAYOUT_FINAL);
			}
		});
    }
    
    
    
    ///
    /// CANCEL RESERVATION
    ///
    //
    // Sends a request to the ws to cancel the selected reservation
    
    public void cancelReservation() {
    	// The cancellation call blocks, so it runs off the UI thread. The loading page is shown
    	// meanwhile, and goBack ignores Back there.
    	new Thread(new Runnable() {
    		public void run() {
    	    	// Post runnable in UI thread to hide the keyboard, and display the progress dialog box and the sending view
				handler.post(new Runnable() {										
					public void run() {
						// Hide keyboard
						UtilsClass.hideKeyboard(currentActivity, getCurrentFocus());
						
						// Show progress dialog box
						progressDialog = new ProgressDialog(currentActivity);
				    	// Not cancelable. The dialog stays until the service answers and the
				    	// result runnable dismisses it.
				    	progressDialog.setCancelable(false);
				    	progressDialog.setMessage(getString(R.string.text_ProcessingRequest));
				    	progressDialog.show();
				    	
				    	// Change the view to the sending one
				    	viewflipperGeneral.setDisplayedChild(vfLAYOUT_LOADING);
					}
				});
	
		        // Retrieve the views containing the reservation number and the cancellation reason
		        TextView idreservation = (TextView) findViewById(R.id.management_final_TextViewReservationNumber);
		        EditText reason = (EditText) findViewById(R.id.management_final_cancelation_EdittextReason);
		        
				// Calls the webService to cancel the reservation and retrieves whether it succeeded
				final Boolean response = service.cancelReservation(initialEdittextEmail.getText().toString(), initialMyDateBirthday.getDateForURL(), idreservation.getText().toString(), reason.getText().toString());
				
				// Posted after the request returns, so it runs after the runnable that created
				// progressDialog. The dismiss below therefore closes the dialog created for this
				// request.
				handler.post(new Runnable() {										
					public void run() {
				    	// The response to sending the request is positive
				    	if (response) {
				    		// Change message text for a success message
				    		TextView tv = (TextView) findViewById(R.id.management_infofinal_TextViewMessage);
				    		tv.setText(getString(R.string.text_CancelationSucessful));
				    		TextView tv1 = (TextView) findViewById(R.id.management_infofinal_TextViewEmailSent);
				    		tv1.setVisibility(View.VISIBLE);
				    		// Change drawable on top of the layout
				    		ImageView iv = (ImageView) findViewById(R.id.management_infofinal_ImageViewTop);
				    		iv.setImageResource(R.drawable.ic_menu_gesture_ok);
				    		// Hide the "contact us" button
				    		Button buttonCall = (Button) findViewById(R.id.management_infofinal_ButtonCall);
				    		buttonCall.setVisibility(View.GONE);
				    	}
				    	else {
				    		// Change message text for a failure message
				    		TextView tv = (TextView) findViewById(R.id.management_infofinal_TextViewMessage);
				    		tv.setText(getString(R.string.text_CancelationIncomplete));
				    		TextView tv1 = (TextView) findViewById(R.id.management_infofinal_TextViewEmailSent);
				    		tv1.setVisibility(View.GONE);
				    		// Change drawable on top of the layout
				    		ImageView iv = (ImageView) findViewById(R.id.management_infofinal_ImageViewTop);
				    		iv.setImageResource(R.drawable.ic_menu_error);
				    		// Set the button to contact us and show it
				    		Button buttonCall = (Button) findViewById(R.id.management_infofinal_ButtonCall);
				    		// The listener is set on each failure and replaces any earlier one.
				    		buttonCall.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent callIntent = new Intent(Intent.ACTION_CALL);
									callIntent.setData(Uri.parse("tel:900000000"));
								    startActivity(callIntent);
								}
							});
				    		buttonCall.setVisibility(View.VISIBLE);				    			
				    	}
				    	// Dismissed in both outcomes. Either way the flow ends on the information
				    	// page, from which Back or "next" closes the Activity.
				    	progressDialog.dismiss();
				    	viewflipperGeneral.setDisplayedChild(vfLAYOUT_INFOFINAL);
					}
				});
				
    		}
    	}).start();

    }
}

/*
 * Static helpers for an Android app: turning remote images into Drawables, formatting JSON dates
 * and currency codes, showing or hiding the soft keyboard, building alert dialogs with a custom
 * coloured title bar, loading localized option lists and ranking autocomplete matches. Door and
 * passenger icons are fetched with getImagefromURL, which first passes the URL through codeForURL,
 * and are kept in static fields of GlobalVariablesClass so that each icon is downloaded once and
 * then reused. getCarImage only reads the shared carImagesMap and never fills it. isNetworkUp
 * depends on GlobalVariablesClass.welcomeActivityContext being set before it is called.
 */
package zalronex.android.pepecar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import zalronex.android.pepecar.R;

/**
 * Every method here is static and keeps no state of its own; shared state lives in
 * GlobalVariablesClass.
 */
public class UtilsClass {

    //Gets a drawable image from a URL string
    public static Drawable getImagefromURL (String urlPath) {
        // Stays null, and null is returned, when the URL is malformed, the connection or read
        // fails, or the bytes do not decode as an image; these exceptions are swallowed, so
        // callers must check for null. The download runs on the calling thread, and Android
        // rejects network access on the main thread.
        Drawable d = null;
        try {
            // Spaces become %20 before the URL is built, so "my car.png" is requested as
            // "my%20car.png".
            URL url = new URL(codeForURL(urlPath));
            InputStream is = (InputStream) url.getContent();
	    // Drawable.createFromStream returns null rather than throwing when the data is not a
	    // decodable image.
	    d = Drawable.createFromStream(is, "srcImage");
	    is.close();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }  return d;
    }

    //Gets string in the format /Date(milisec)/ and converts it to dd/MM/yyyy-HH:mm
    public static String fromJsonToDate (String jsonStringDate) {
        // Only the literal markers are removed, so "/Date(123)/" becomes "123"; anything else left
        // between them, such as an offset suffix, makes parseLong throw NumberFormatException, and
        // a null argument throws NullPointerException.
        long timeMilis = Long.parseLong(jsonStringDate.replace("/Date(","").replace(")/",""));
        Date date = new Date(timeMilis);
        // The pattern is applied in the device's default time zone and locale, and a new formatter
        // is made on each call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy-HH:mm");
        String retorno = formatter.format(date);
        return retorno;
    }
    //Returns the currency symbol from an ISO shortcut
    public static String getCurrencySymbol (String isoString){
        // Matching ignores case, so "eur" also gives the euro sign; any other code, such as "CHF",
        // is returned unchanged, and a null argument throws NullPointerException.
        if (isoString.equalsIgnoreCase("EUR")) {
            isoString= "€";
        } else if (isoString.equalsIgnoreCase("GBP")) {
            isoString= "£";
        } else if (isoString.equalsIgnoreCase("USD")) {
            isoString= "$";
        } return isoString;
    }

    //Encodes a string to do a valid http request
     public static String codeForURL (String urlString){
        String finalString;
        // Only spaces are encoded; every other reserved character passes through as is, for
        // example "a b&c" becomes "a%20b&c".
        finalString = urlString.replaceAll(" ","%20");
        return finalString;
    }


    //Hides the Soft keyboard from an AutoCompleteTextView or EditText. This one needs the context for using getSystemService
    public static void hideKeyboard(Context c, View mView) {
        // The class check is exact equality, so subclasses of EditText or AutoCompleteTextView do
        // not match and their keyboard is left open; a null view does nothing.
        if (mView!= null) {if (mView.getClass() == AutoCompleteTextView.class||mView.getClass() == EditText.class) {InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);}}
    } 

    //Shows the softkeyboard for a view. This one needs the context for using getSystemService
    public static void showKeyboard(Context c, View mView) {
    // Neither argument is null-checked, so both the context and the view must be non-null.
    InputMethodManager methodManager = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
    methodManager.showSoftInput(mView, 0);
    }
    //Creates an error dialog showing the given string in the given context
    public static void createErrorDialog (String s, Context c){
              // Always titled with the fixed "Ooops" text and the warning icon; only the body text
              // comes from the argument.
              AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(c);           
            TextView myMsg = new TextView(c);
            myMsg.setText("Ooops");
            myMsg.setTextColor(c.getResources().getColor(R.color.White));                  
            // Applied after setTextColor, so any text colour defined by this appearance style
            // replaces the white set just above.
            myMsg.setTextAppearance(c, android.R.style.TextAppearance_Medium);
            myMsg.setBackgroundColor(c.getResources().getColor(R.color.PepecarRed));
            myMsg.setTypeface(null, Typeface.BOLD);
            myMsg.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            myMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_warning, 0, 0, 0);
            errorDialogBuilder.setCustomTitle(myMsg);    
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // applied; the layout must contain a TextView with id errorText or the next line
            // returns null.
            View myView1 = inflater.inflate(R.layout.custom_error_layout, null); 
                    TextView myText=(TextView) myView1.findViewById(R.id.errorText);          
            myText.setText(s);
            errorDialogBuilder.setView(myView1); 

            // Add the buttons
            errorDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {
                                  dialog.dismiss();
                                  // User clicked OK button
                             }
                         }); AlertDialog errorDialog;
                        errorDialog=errorDialogBuilder.create();
                        // Showing the dialog needs a context backed by a live Activity window;
                        // with another kind of context show() throws a window token error.
                        errorDialog.show();
    }
   
     //Create a custom dialog recieving a string to show, a title, an icon and the context it should be shown in, and extracts the url to convert it in a clickable link    
    public static void createCustomDialog (String s, String title, int icono, Context c){
              // Builds the same title bar as createErrorDialog, but the title text and left icon
              // resource come from the arguments.
              AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(c);           
            TextView myMsg = new TextView(c);
            myMsg.setText(title);
            myMsg.setTextColor(c.getResources().getColor(R.color.White));                  
            myMsg.setTextAppearance(c, android.R.style.TextAppearance_Medium);
            myMsg.setBackgroundColor(c.getResources().getColor(R.color.PepecarRed));
            myMsg.setTypeface(null, Typeface.BOLD);
            myMsg.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            myMsg.setCompoundDrawablesWithIntrinsicBounds(icono, 0, 0, 0);
            errorDialogBuilder.setCustomTitle(myMsg);    
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            View myView1 = inflater.inflate(R.layout.custom_error_layout, null); 
                    TextView myText=(TextView) myView1.findViewById(R.id.errorText);  
                    // Lower-cases before testing, so any text that holds "http" in any case takes
                    // the link branch; the "https" test can never add a match that "http" does not
                    // already give.
                    if (s.toLowerCase().contains("http")||s.toLowerCase().contains("https")){
                        final String _linkString;
                        String linkString=null;
                        String antes="";
                        String despues="";
                        String[] cadenaDividida=s.split(" ");
                        boolean yaEncontrado=false;
                        for (String parteCadena:cadenaDividida){
                            // Only the first link is made clickable; any later one stays in the text.
                            if (!yaEncontrado && (parteCadena.contains("http")||parteCadena.contains("https"))){
                                linkString=parteCadena;
                                yaEncontrado=true;
                            } else {
                                if(yaEncontrado){
                                    despues+=" "+parteCadena;
                                } else {
                                    antes+=" "+parteCadena;
                                }
                            }
                        }
                        
                        // When no word matched, the empty string avoids a NullPointerException in
                        // the SpannableString constructor and in length() below, leaving an empty,
                        // non-clickable link.
                        if (linkString==null) {
                            linkString="";  
                            
                        } 
                            // The anonymous ClickableSpan can only capture a final local, hence
                            // this copy of linkString.
                            _linkString=linkString;
                            SpannableString link = new SpannableString(linkString);
                            ClickableSpan clickableSpan = new ClickableSpan()
                            {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        //hacer intent web
                                          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_linkString));
                                                        c.startActivity(browserIntent);
                                    }
                            };
                            // The span covers the whole link text, from index 0 to its length.
                            link.setSpan(clickableSpan, 0, _linkString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            myText.setText(antes);
                            myText.append(" ");
                            myText.append(link);
                            myText.append(" ");
                            myText.append(despues);
                    
                    } else {
                        myText.setText(s);
                    }
                    // Without LinkMovementMethod the TextView does not route taps to the
                    // ClickableSpan; it is set in both branches, so plain text is also handled by
                    // it.
                    myText.setMovementMethod(LinkMovementMethod.getInstance());
                    errorDialogBuilder.setView(myView1); 

                    // Add the buttons
                    errorDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int id) {
                                          dialog.dismiss();
                                          // User clicked OK button
                                     }
                                 });                               
                    AlertDialog errorDialog = errorDialogBuilder.create();
                    errorDialog.show();
    }

    //Retuns the possible categories to the context 
     public static ArrayList<ArrayList<String>> loadCarCategories(Context c){
            ArrayList<ArrayList<String>> carCategoriesLis=new ArrayList<ArrayList<String>>();
            carCategoriesLis.add(new ArrayList<String>());
            carCategoriesLis.get(0).add(c.getString(R.string.cartypeEconomic));
            carCategoriesLis.get(0).add(c.getString(R.string.cartypeFamily));
            carCategoriesLis.get(0).add(c.getString(R.string.cartypeFull));
            carCategoriesLis.get(0).add(c.getString(R.string.cartypeWagons));
            carCategoriesLis.get(0).add(c.getString(R.string.cartypeAutomatic));
            carCategoriesLis.get(0).add(c.getString(R.string.cartypeCarriers));
            carCategoriesLis.get(0).add(c.getString(R.string.cartypeSpecial));
            carCategoriesLis.get(0).add(c.getString(R.string.cartypeTrucks));
           return carCategoriesLis;
       }

     /**
      * Same shape as loadCarCategories: one outer list whose index 0 holds the three localized
      * payment option labels in this order.
      */
     public static ArrayList<ArrayList<String>> loadPaymentOptions(Context c){
            ArrayList<ArrayList<String>> paymentOptionsList=new ArrayList<ArrayList<String>>();
            paymentOptionsList.add(new ArrayList<String>());
            paymentOptionsList.get(0).add(c.getString(R.string.paymentoptionPOA));
            paymentOptionsList.get(0).add(c.getString(R.string.paymentoptionFPM));
            paymentOptionsList.get(0).add(c.getString(R.string.paymentoptionPPM));

           return paymentOptionsList;
       }

     //Returns the entries starting with the term first, then those only containing it, ignoring case
     public static List<String> getPartialMatches(List<String> data, String term) {
          		// The loop reads from this copy, so neither list argument is changed.
          		List<String> aux=new LinkedList<String>();
                aux.addAll(data);

                  List<String> resultado=new LinkedList<String>();
                  List<String> actual1=new LinkedList<String>();
                  List<String> actual2=new LinkedList<String>();
                  // Lower-casing uses the default locale; an empty term makes every entry start
                  // with it, so all entries are returned in their original order.
                  String term1=term.toLowerCase();

                for (String s : aux) {
                  String s1=s.toLowerCase();
                    if (s1.startsWith(term1))
                        actual1.add(s);
                    else {
                    	if (s1.contains(term1))
                        actual2.add(s);
                    }
                }
                // Starts-with matches come before contains matches, each keeping input order; for
                // data [Roma, Madrid, Malaga] and term "ma" the result is [Madrid, Malaga, Roma],
                // and entries matching neither are dropped.
                resultado.addAll(actual1);
                resultado.addAll(actual2);
                return resultado;
            }

       /**
        * Each supported door count has its own cache field in GlobalVariablesClass; the first
        * request downloads the icon and later ones reuse it.
        */
       public static Drawable getDoorsImage(int doors) {
             Drawable door=null;
			// If a download fails the field stays null, so the next call for that count tries the
			// network again; any count other than 2 to 5 returns null without a download.
			switch(doors) {
			case 2:
				if (GlobalVariablesClass.door2!=null) {door=GlobalVariablesClass.door2;} else {GlobalVariablesClass.door2=getImagefromURL("http://icons.rental-app.example/androidappicons/2doors.png");door=GlobalVariablesClass.door2;}
				break;
			case  3:
				if (GlobalVariablesClass.door3!=null) {door=GlobalVariablesClass.door3;} else {GlobalVariablesClass.door3=getImagefromURL("http://icons.rental-app.example/androidappicons/3doors.png");door=GlobalVariablesClass.door3;}
				break;
			case 4:
				if (GlobalVariablesClass.door4!=null) {door=GlobalVariablesClass.door4;} else {GlobalVariablesClass.door4=getImagefromURL("http://icons.rental-app.example/androidappicons/4doors.png");door=GlobalVariablesClass.door4;}
				break;
			case 5:
				if (GlobalVariablesClass.door5!=null) {door=GlobalVariablesClass.door5;} else {GlobalVariablesClass.door5=getImagefromURL("http://icons.rental-app.example/androidappicons/5doors.png");door=GlobalVariablesClass.door5;}
				break;
			default:
				break;
			}
				return door;
       } 

       /**
        * Combined seat labels are first rewritten to a number string, for example "7plus2" becomes
        * "72" and "5+" becomes "52", and that number selects the cached icon.
        */
       public static Drawable getPaxImage(String p) {
             int pax;
             String paxS=p;
             if (p.equalsIgnoreCase("5+2")||p.equalsIgnoreCase("5plus2")||p.equalsIgnoreCase("5+")){paxS="52";}
             if (p.equalsIgnoreCase("7+2")||p.equalsIgnoreCase("7plus2")){paxS="72";}
             if (p.equalsIgnoreCase("2+2")||p.equalsIgnoreCase("2plus2")){paxS="22";}
             if (p.equalsIgnoreCase("6+1")||p.equalsIgnoreCase("6plus1")){paxS="61";}
             if (p.equalsIgnoreCase("8+1")||p.equalsIgnoreCase("8plus1")){paxS="81";}

             // Any label left that is not a plain integer, such as "4+1", makes Integer.valueOf
             // throw NumberFormatException.
             pax=Integer.valueOf(paxS);
             Drawable paxImage=null;
			// Recognised values are 2, 3, 4, 5, 7, 9, 10, 22, 52, 61, 72 and 81, each cached in
			// its own field the same way as the door icons; any other number, such as 6, returns
			// null.
			switch(pax) {
			case 2:
				if (GlobalVariablesClass.pax2!=null) {paxImage=GlobalVariablesClass.pax2;} else {GlobalVariablesClass.pax2=getImagefromURL("http://icons.rental-app.example/androidappicons/2pax.png");paxImage=GlobalVariablesClass.pax2;}
				break;
			case  3:
				if (GlobalVariablesClass.pax3!=null) {paxImage=GlobalVariablesClass.pax3;} else {GlobalVariablesClass.pax3=getImagefromURL("http://icons.rental-app.example/androidappicons/3pax.png");paxImage=GlobalVariablesClass.pax3;}
				break;
			case 4:
				if (GlobalVariablesClass.pax4!=null) {paxImage=GlobalVariablesClass.pax4;} else {GlobalVariablesClass.pax4=getImagefromURL("http://icons.rental-app.example/androidappicons/4pax.png");paxImage=GlobalVariablesClass.pax4;}
				break;
			case 5:
				if (GlobalVariablesClass.pax5!=null) {paxImage=GlobalVariablesClass.pax5;} else {GlobalVariablesClass.pax5=getImagefromURL("http://icons.rental-app.example/androidappicons/5pax.png");paxImage=GlobalVariablesClass.pax5;}
				break;
            case 7:
				if (GlobalVariablesClass.pax7!=null) {paxImage=GlobalVariablesClass.pax7;} else {GlobalVariablesClass.pax7=getImagefromURL("http://icons.rental-app.example/androidappicons/7pax.png");paxImage=GlobalVariablesClass.pax7;}
				break;
            case 9:
				if (GlobalVariablesClass.pax9!=null) {paxImage=GlobalVariablesClass.pax9;} else {GlobalVariablesClass.pax9=getImagefromURL("http://icons.rental-app.example/androidappicons/9pax.png");paxImage=GlobalVariablesClass.pax9;}
				break;
            case 22:
				if (GlobalVariablesClass.pax22!=null) {paxImage=GlobalVariablesClass.pax22;} else {GlobalVariablesClass.pax22=getImagefromURL("http://icons.rental-app.example/androidappicons/2+2pax.png");paxImage=GlobalVariablesClass.pax22;}
				break;
            case 10:
				if (GlobalVariablesClass.pax10!=null) {paxImage=GlobalVariablesClass.pax10;} else {GlobalVariablesClass.pax10=getImagefromURL("http://icons.rental-app.example/androidappicons/10pax.png");paxImage=GlobalVariablesClass.pax10;}
				break;
            case 52:
					if (GlobalVariablesClass.pax52!=null) {paxImage=GlobalVariablesClass.pax52;} else {GlobalVariablesClass.pax52=getImagefromURL("http://icons.rental-app.example/androidappicons/5+2pax.png");paxImage=GlobalVariablesClass.pax52;}
					break;
            case 72:
				if (GlobalVariablesClass.pax72!=null) {paxImage=GlobalVariablesClass.pax72;} else {GlobalVariablesClass.pax72=getImagefromURL("http://icons.rental-app.example/androidappicons/7+2pax.png");paxImage=GlobalVariablesClass.pax72;}
				break;
            case 81:
				if (GlobalVariablesClass.pax81!=null) {paxImage=GlobalVariablesClass.pax81;} else {GlobalVariablesClass.pax81=getImagefromURL("http://icons.rental-app.example/androidappicons/8+1pax.png");paxImage=GlobalVariablesClass.pax81;}
				break;
            case 61:
				if (GlobalVariablesClass.pax61!=null) {paxImage=GlobalVariablesClass.pax61;} else {GlobalVariablesClass.pax61=getImagefromURL("http://icons.rental-app.example/androidappicons/6+1pax.png");paxImage=GlobalVariablesClass.pax61;}
				break;
			default:
				break;
			}
            return paxImage;
       } 

        //Waits up to two seconds for the image to appear in the cache map
        public static Drawable getCarImage(String imageUrl){
                    // The loop spins continuously without sleeping, re-reading the map; on the
                    // main thread it blocks the UI for up to two seconds.
                    long t1=System.currentTimeMillis();
                    double total =0.0;
                    while (GlobalVariablesClass.carImagesMap.get(imageUrl)==null) {
                        long t2=System.currentTimeMillis();
                        // Converts elapsed milliseconds to seconds, so 2500 ms gives 2.5, which
                        // exceeds 2.0 and ends the wait with null.
                        total =(((double) t2-t1))/(1000);
                        if(total > 2.0){
                            return null;
                        }
    
                    }
                    long t2=System.currentTimeMillis();
                    double total1 =(((double) t2-t1))/(1000);
                    // Logs how many seconds the image took to appear, with a tag built from the
                    // URL.
                    Log.d("La imagen " + imageUrl +"demororo: ", String.valueOf(total1));
                    return GlobalVariablesClass.carImagesMap.get(imageUrl);
           
        } 
        
       /**
        * Needs GlobalVariablesClass.welcomeActivityContext to be non-null before the call, or
        * getSystemService throws NullPointerException.
        */
       public static Boolean isNetworkUp() {
            ConnectivityManager cm = (ConnectivityManager) GlobalVariablesClass.welcomeActivityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
             NetworkInfo activeNetwork = cm.getActiveNetworkInfo();   
           // Any non-null active network counts as up; NetworkInfo.isConnected() is not checked.
           if (activeNetwork != null) { // connected to the internet               
               return true;
           }
           else                
           { return false;}
       }
   }

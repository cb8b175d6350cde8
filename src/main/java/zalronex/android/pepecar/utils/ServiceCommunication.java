/*
 * Talks to the booking web service. Each ask method builds a GET URL on the jsproxy endpoint from
 * a mode parameter and query values, runs it on a new DefaultHttpClient, and returns a JsonReader
 * over the UTF-8 body for the caller to parse and close. cancelReservation and the device
 * register/unregister methods read or discard the body themselves and turn failures into false.
 * makeReservation instead sends a SOAP 1.1 call through ksoap2 and returns a two-item list of
 * status and data. PersistQuoteToWSDB sends a record request and only reports failures to
 * analytics.
 */
package zalronex.android.pepecar.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceCommunication {
    // The service addresses are settings (Java system properties); the defaults are the production ones.
    private final static String localURL=System.getProperty("pepecar.service.url", "https://api.service.example/");
    /**
     * Sent as affiliateid in most requests and as the app value in device registration.
     */
    private final static String affiliate="YOUR_AFFILIATE_ID";
    
    
    /**
     * Most query values are appended as given, with no URL encoding, so callers must pass values
     * that need none. The returned reader keeps the HTTP stream open until it is closed.
     */
    public JsonReader askPickupLocations(String langISO) throws ClientProtocolException, IOException
    {
    	HttpClient httpclient = new DefaultHttpClient();
    	String URL=localURL+"jsproxy/jsproxy.ashx?mode=PickupLocations&lang="+langISO+"&affiliateid="+affiliate+"&userid=0&industrial_tool=&is_agency=0";
    	
        HttpGet httpget = new HttpGet(URL);
		

        HttpResponse response = httpclient.execute(httpget);
		
        // Any HTTP status is accepted here, so a non-JSON error body shows up only when the caller
        // parses it.
        JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
        

        return reader;
    }
    
    public JsonReader askDropoffLocations(String langISO,String idofi) throws ClientProtocolException, IOException
    {
    	HttpClient httpclient = new DefaultHttpClient();
    	// Unlike the pickup request, this one sends no affiliate id.
    	String URL=localURL+"jsproxy/jsproxy.ashx?mode=DropoffLocations&lang="+langISO+"&idofi="+idofi;
    	
        HttpGet httpget = new HttpGet(URL);
		

        HttpResponse response = httpclient.execute(httpget);
		
        JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

        return reader;
    }
    
    /**
     * Asks for the quote list for one pickup and drop-off office pair and its dates and times,
     * priced in the given currency.
     */
    public JsonReader askCarQuotesList(String lang,String pickupofficeid,String dropofficeid,String pickupday,String pickuptime,String dropoffday,String dropofftime,String currency) throws ClientProtocolException, IOException
    {
    	HttpClient httpclient = new DefaultHttpClient();
    	String URL=localURL+"jsproxy/jsproxy.ashx?mode=CarQuotesListAndroid&pickupofficeid="+pickupofficeid+"&dropoffofficeid="+dropofficeid+"&pickupday="+pickupday+"&pickuptime="+pickuptime+"&dropoffday="+dropoffday+"&dropofftime="+dropofftime+"&affiliateid="+affiliate+"&lang="+lang+"&currency="+currency;

        HttpGet httpget = new HttpGet(URL);
		
        // The time spent waiting for the response is logged in seconds under the tag Get. For
        // example, 2350 ms gives 2.35.
        long start = System.currentTimeMillis();		
        HttpResponse response = httpclient.execute(httpget);
        long end = System.currentTimeMillis();
        double f=((double)end - (double)start)/1000.0;
        Log.d("Get", String.valueOf(f));
        
        JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

        return reader;
    }
    
    public JsonReader askQuoteDetails(String langISO,String idquote, String idquotelist) throws ClientProtocolException, IOException
    {
    	HttpClient httpclient = new DefaultHttpClient();
    	String URL=localURL+"jsproxy/jsproxy.ashx?mode=CarQuoteDetails&lang="+langISO+"&idquote="+idquote+"&affiliateid="+affiliate+"&idquotelist="+idquotelist;
        HttpGet httpget = new HttpGet(URL);
	
        HttpResponse response = httpclient.execute(httpget);
        
        
        JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

        return reader;
    }
    
    /**
     * Returns the country code list in the given language.
     */
    public JsonReader askCountries(String langISO) throws ClientProtocolException, IOException
    {
    	HttpClient httpclient = new DefaultHttpClient();
    	String URL=localURL+"/jsproxy/jsproxy.ashx?mode=CountryCodes&lang="+langISO;
        HttpGet httpget = new HttpGet(URL);
	
        HttpResponse response = httpclient.execute(httpget);
        JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

        return reader;
    }
    
    /**
     * Looks up a user's reservations by email and birthday.
     */
    public JsonReader askUserReservations(String email,String birthday) throws ClientProtocolException, IOException
    {
    	HttpClient httpclient = new DefaultHttpClient();
    	// Only the email is encoded with Uri.encode; the birthday is appended as given.
    	String URL=localURL+"/jsproxy/jsproxy.ashx?mode=UserReservations&affiliateid="+affiliate+"&emailuser="+Uri.encode(email)+"&birthdayuser="+birthday;
        HttpGet httpget = new HttpGet(URL);
	
        HttpResponse response = httpclient.execute(httpget);
        JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

        return reader;
    }  
    
    /**
     * Returns true when the first line of the body exists and is not "false" in any case. For
     * example, a body of "true" or "OK" gives true, and an empty body gives false because readLine
     * returns null. Protocol, network and read errors all give false instead of throwing.
     */
    public Boolean cancelReservation(String email,String birthday,String idreservation,String reason)
    {
        Boolean reservaCancelada;
    	HttpClient httpclient = new DefaultHttpClient();
    	String URL = localURL+"/jsproxy/jsproxy.ashx?mode=CancelReservation&affiliateid="+affiliate+"&emailuser="+Uri.encode(email)+"&birthdayuser="+birthday+"&reason="+Uri.encode(reason)+"&idreservation="+idreservation;
        HttpGet httpget = new HttpGet(URL);
	
        HttpResponse response;
		try {
			response = httpclient.execute(httpget);
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		try {
			BufferedReader rd = new BufferedReader(
			        new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
			String answer = rd.readLine();
			rd.close();
			if(answer==null || answer.equalsIgnoreCase("false"))
				reservaCancelada=false;
			else
				reservaCancelada=true;
		} catch (IllegalStateException e) {
			reservaCancelada=false;
		} catch (IOException e) {
			reservaCancelada=false;
		}
        return reservaCancelada;
    }  
    
    /**
     * Sends the booking, passenger and card fields as one SOAP request. It returns a list of two
     * strings: "true" or "false", taken from the service's status, followed by the trimmed data
     * value. Network errors surface as IOException, and malformed replies as
     * XmlPullParserException.
     */
    public List<String>makeReservation(
    		String idQuote,
			String name,String langISO,String surname,String birthday,String countrycode,String passport,
			String email,String mobilephone,String flighthotelInfo,String bs0to2,String bs2to5,String bs5plus,
			String selectedpaymentoption,String cardholder,String cardnumber,String cardtype,String cardcvn,String cardmonthexpire,String cardyearexpire,
			String acceptsmailing,String cancellationinsurance,String idquoteslist) throws IOException, XmlPullParserException
	    {
    	    String NAMESPACE = "http://ws.service.example/";
    	    String URL=System.getProperty("pepecar.soap.url", "https://soap.service.example/AffService.svc");
	        String METHOD_NAME = "MakeReservationRequestService";
	        String SOAP_ACTION = "http://ws.service.example/IService/MakeReservationRequestService";
	        
	        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        // The dotNet flag makes ksoap2 encode the request the way .NET SOAP services expect.
	        envelope.dotNet=true;
	        
	        request.addProperty("usr","YOUR_AFFILIATE_ID");
	        request.addProperty("pwd","YOUR_PASSWORD");
	        request.addProperty("langISO", langISO);
	        request.addProperty("idquote",idQuote);
	        // Gender is always sent as "0".
	        request.addProperty("gender", "0");
	        request.addProperty("name", name);
	        request.addProperty("surname", surname);
	        request.addProperty("birthday", birthday);
	        request.addProperty("countrycode",countrycode);
	        request.addProperty("PassportIdnumber",passport);
	        request.addProperty("email", email);
	        request.addProperty("mobilephone", mobilephone);
	        request.addProperty("flighthotelinfo", flighthotelInfo);
	        request.addProperty("babyseats0to2years", bs0to2);
	        request.addProperty("babyseats2to5years", bs2to5);
	        request.addProperty("babyseats5tomoreyears", bs5plus);
	        request.addProperty("selectedpaymentoption", selectedpaymentoption);
	        request.addProperty("cardholder", cardholder);
	        request.addProperty("cardtype", cardtype);
	        request.addProperty("cardnumber",cardnumber);
	        request.addProperty("cardcvn", cardcvn);
	        request.addProperty("cardmonthexpires", cardmonthexpire);
	        request.addProperty("cardyearexpires",cardyearexpire);
	        request.addProperty("acceptmailing", acceptsmailing);
	        request.addProperty("cancellationinsurance", cancellationinsurance);
	        request.addProperty("idquoteslist", idquoteslist);
	        
	        // The log repeats the request fields but leaves out the name, contact details and card
	        // number, holder and CVN.
	        Log.d("usr","YOUR_AFFILIATE_ID");
	        Log.d("langISO", langISO);
	        Log.d("idquote",idQuote);
	        Log.d("gender", "0");
	        Log.d("countrycode",countrycode);
	        Log.d("babyseats0to2years", bs0to2);
	        Log.d("babyseats2to5years", bs2to5);
	        Log.d("babyseats5tomoreyears", bs5plus);
	        Log.d("selectedpaymentoption", selectedpaymentoption);
	        Log.d("cardtype", cardtype);
	        Log.d("cardmonthexpires", cardmonthexpire);
	        Log.d("cardyearexpires",cardyearexpire);
	        Log.d("acceptmailing", acceptsmailing);
	        Log.d("cancellationinsurance", cancellationinsurance);
	        Log.d("idquoteslist", idquoteslist);
	        
	        envelope.setOutputSoapObject(request);
	 
	        // The second argument is the ksoap2 timeout in milliseconds. 1000000000 ms is about
	        // 11.6 days, so the call in effect waits as long as the connection stays open.
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,1000000000);
	        
	        androidHttpTransport.call(SOAP_ACTION, envelope);
	
	        // The result is cast to SoapObject and read by property name, so the reply must carry
	        // both status and data.
	        SoapObject response = (SoapObject)envelope.getResponse();
	        List<String>addedElements=new LinkedList<String>();
	        String reservationCode;
	        // Status is trimmed and compared without case, so " True " also counts as success.
	        if(response.getProperty("status").toString().trim().equalsIgnoreCase("true"))
	        {
	        	reservationCode=response.getProperty("data").toString().trim();
	            addedElements.add("true");
	            addedElements.add(reservationCode);
	            return addedElements;
	        }
	        else
	        {
	        	reservationCode=response.getProperty("data").toString().trim();
	            addedElements.add("false");
	            addedElements.add(reservationCode);
	            return addedElements;
	       }     
	}
	
	/**
	 * Static, so it can run without an instance. As soon as any HTTP response arrives, whatever
	 * its status, the device is marked as unregistered in GCMRegistrar, and the body is closed
	 * without being read. It returns false only on a protocol or network error.
	 */
	public static Boolean UnRegisterDeviceID(Context context,String id)
	{
    	try {
		    HttpClient httpclient = new DefaultHttpClient();
			String URL= localURL+"/jsproxy/jsproxy.ashx?mode=UnRegisterAndroidDevice&deviceid="+id+"&app="+affiliate;
	        HttpGet httpget = new HttpGet(URL);
		
	        HttpResponse response = httpclient.execute(httpget);
			// Runs before the body is touched, so a later failure to open the body still leaves
			// the device marked as unregistered.
			GCMRegistrar.setRegisteredOnServer(context, false);
	        JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        reader.close();
			
	        return true;
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		}  
	}
	
	/**
	 * Device make and model go through UtilsClass.codeForURL, but the OS version and display
	 * language are appended as they are.
	 */
	public static Boolean RegisterDeviceID(Context context,String id)
	{
    	try {
		    HttpClient httpclient = new DefaultHttpClient();
		    
		    String manufacturer=android.os.Build.MANUFACTURER;
		    manufacturer=UtilsClass.codeForURL(manufacturer);
		    String model=android.os.Build.MODEL;
		    model=UtilsClass.codeForURL(model);
			String URL= localURL+"/jsproxy/jsproxy.ashx?" +
					"mode=RegisterAndroidDevice&" +
						"deviceid="+id+
						"&manufacturer="+manufacturer+
						"&model="+model+
						"&osversion="+System.getProperty("os.version")+
						"&language="+Locale.getDefault().getDisplayLanguage()+
						"&app="+affiliate;
	        HttpGet httpget = new HttpGet(URL);
		
	        HttpResponse response = httpclient.execute(httpget);
	        // Only a 200 answer counts, so a refused registration is sent again at the next start.
	        boolean registered = response.getStatusLine().getStatusCode() == 200;
			GCMRegistrar.setRegisteredOnServer(context, registered);
	        // The body is never parsed; the reader is only opened and closed.
	        JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        reader.close();
			
	        return registered;
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		}  
	}
	
	/**
	 * The response body is consumed and thrown away, so callers learn nothing of the result. A
	 * protocol or network failure only records an analytics page, which needs
	 * GlobalVariablesClass.googleAnalytics to be set, or a NullPointerException follows.
	 */
	public void PersistQuoteToWSDB(String deviceid,String pickup,String dropoff,String datepickup,String datedropoff)
	{
    	try {
    		HttpClient httpclient = new DefaultHttpClient();
    		String URL= localURL+"/jsproxy/jsproxy.ashx?mode=RegisterAndroidQuote&deviceid="+deviceid+"&pickup="+UtilsClass.codeForURL(pickup)+"&dropoff="+UtilsClass.codeForURL(dropoff)+"&datepickup="+datepickup+"&datedropoff="+datedropoff+"&affiliateid="+affiliate;
    		Log.d("URL", URL);
	        HttpGet httpget = new HttpGet(URL);
		
	         httpclient.execute(httpget).getEntity().consumeContent();
	         
		} catch (ClientProtocolException e) {
			GlobalVariablesClass.googleAnalytics.trackPage("/WARNING/No se pudo persistir la quote en WSDB");
		} catch (IOException e) {
			GlobalVariablesClass.googleAnalytics.trackPage("/WARNING/No se pudo persistir la quote en WSDB");
		}  
	}
}

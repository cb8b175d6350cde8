/*
 * Turns a streamed JSON array into a list of Quote objects, parsing one element at a time with
 * Gson. For each quote after the first whose car model has no picture in the shared image map, it
 * starts a background thread that downloads the picture and stores it under the model name. A
 * parse error at any element empties the list and reports an error page to analytics, so callers
 * get either every quote or none. The parse time is logged in seconds.
 */
package zalronex.android.pepecar.classesDeclaration.QuoteClasses;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import zalronex.android.pepecar.utils.GlobalVariablesClass;
import zalronex.android.pepecar.utils.UtilsClass;

public class CarQuotesList_Response {

	/**
	 * List of car quotes, filled in the order they appear in the JSON response.
	 */
	List<Quote> carQuotesList;

	
	/**
	 * Returns the live list, which the next processServiceResponse call clears and refills.
	 */
	public List<Quote> getCarQuotesList() {
		return carQuotesList;
	}

	/**
	 * Constructor de la clase 
	 */
	public CarQuotesList_Response(){
		super();
		this.carQuotesList = new LinkedList<Quote>();
	}
	
	
	public void processServiceResponse(JsonReader reader){
		
		// Cleared up front, so a null reader leaves an empty list rather than stale quotes.
		this.carQuotesList.clear();
		
		if (reader!=null){
			// Stays false while the first element is handled, so the image check is skipped for
			// the first quote and applies from the second onward.
			Boolean firstQuote=false;
			long t1= System.currentTimeMillis();
			this.carQuotesList.clear();
			Gson gson = new Gson();
			try{
				reader.beginArray();
			} catch (IOException e) {
				this.carQuotesList.clear();
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/CarQuotes locations JSON parsing exception");	
				return;
			}
			
			try{
				while (reader.hasNext())
				{
					Quote q = gson.fromJson(reader, Quote.class);
					
					// The thread checks the map again before downloading, because another thread
					// may have stored that model's picture in the meantime.
					if(firstQuote && GlobalVariablesClass.carImagesMap.get(q.getCar().getModelname())==null){
						
						new Thread(new Runnable() {
							public void run() {
								//If we don't have a picture of the car in our Hash, then we download it.
								Drawable drawable = GlobalVariablesClass.carImagesMap.get(q.getCar().getModelname());
								
								if (drawable == null) {

									drawable = UtilsClass.getImagefromURL(q.getCar().getImgsrc());
									GlobalVariablesClass.carImagesMap.put(q.getCar().getModelname(), drawable);
								}
							}
						}).start();
					}
					
					// Debit-card payment is forced off for every quote in this list, whatever the
					// JSON said.
					q.setPermite_tarjeta_debito(false);
					carQuotesList.add(q);

		        	if(!firstQuote){
		        		firstQuote=true;
		        	}
					
				}
				
			} catch (JsonIOException e) {
				// Quotes parsed before the failure are discarded as well.
				this.carQuotesList.clear();
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/CarQuotes locations JSON parsing exception");	
			} catch (JsonSyntaxException e) {
				this.carQuotesList.clear();
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/CarQuotes locations JSON parsing exception");	
			} catch (IOException e) {
				this.carQuotesList.clear();
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/CarQuotes locations JSON parsing exception");	
			}
			
			long t2= System.currentTimeMillis();
			
			// The millisecond difference is divided by 1000, so 1500 ms is logged as 1.5.
			Log.d("Procesar quote", String.valueOf(((double)(t2-t1)/1000.0)));
		}

	}
	
}

/*
 * Parses the quote-details service reply, a JSON array, with Gson and keeps a single Quote. The
 * quote is reset to null before parsing, so a null reader, an empty array or any parse error
 * leaves getQuote returning null, and failures are reported to analytics with the exception
 * message.
 */
package zalronex.android.pepecar.classesDeclaration.QuoteClasses;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import zalronex.android.pepecar.utils.GlobalVariablesClass;

public class QuoteDetails_Response {
	private Quote quote;
	
	public QuoteDetails_Response(){
		super();
		this.quote = new Quote();
	}
	
	//obtain the Json Response for the QuoteDetails request.
	public void processServiceResponse(JsonReader reader){
		// Discards the placeholder made by the constructor, so callers must check for null.
		this.quote = null;
		if (reader!=null){

			Gson gson ;
			try{
			
				gson = new Gson();
								
				reader.beginArray();
			

			} catch (IOException e) {
				this.quote=null;
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/QuoteDetails locations JSON parsing exception");	
				return;
			}
			
			
			try {
				// Each element overwrites the previous one, so with several elements only the last
				// is kept.
				while (reader.hasNext()){
					this.quote = gson.fromJson(reader, Quote.class);
				}
			} catch (JsonIOException e) {
				this.quote=null;
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/QuoteDetails locations JSON parsing exception 1 :"+e.getMessage());	
				
			} catch (JsonSyntaxException e) {
				this.quote=null;
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/QuoteDetails locations JSON parsing exception 2 :"+e.getMessage());	
				
			} catch (IOException e) {
				this.quote=null;
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/QuoteDetails locations JSON parsing exception 3 :"+e.getMessage());	
				
			}
		}
	}
	
	public Quote getQuote(){
		return this.quote;
	}

}

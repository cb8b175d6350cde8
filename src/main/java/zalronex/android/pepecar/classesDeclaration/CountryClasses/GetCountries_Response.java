/*
 * Parses a JSON array of country objects from a Gson JsonReader into three parallel lists: the
 * Country objects, their names, and the same names lower-cased. processServiceResponse empties all
 * three before reading, so each call replaces the last result instead of appending. On any read or
 * parse failure it empties them again and reports the failure through the shared analytics
 * tracker, so callers see either every parsed country or none. The getters hand out the live
 * lists, so they show whatever the latest call left.
 */
package zalronex.android.pepecar.classesDeclaration.CountryClasses;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import zalronex.android.pepecar.utils.GlobalVariablesClass;

public class GetCountries_Response {

    /**
     * Index i in all three lists refers to the same country, because each loop step appends to all
     * of them together.
     */
    List<Country> countries = new LinkedList<Country>();
    List<String> countryNames = new LinkedList<String>();
    List<String> countryNamesLowerCase = new LinkedList<String>();
    
    public void processServiceResponse(JsonReader json_reader)
    {    	    	
    	countries.clear();
    	countryNames.clear();
    	countryNamesLowerCase.clear();
    	
    	// A null reader leaves the lists empty and reports nothing.
    	if (json_reader!=null)
    	{
    		Gson gson = new Gson();	
    		
            try {
    			json_reader.beginArray();
    		} catch (IOException e1) {
    			countries.clear();
    			countryNames.clear();
    			
    			GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Countries JSON parsing exception");
    			return;
    		}
    				        									
	        try 
	        {
	        	// Each fromJson call consumes one array element and advances the reader, so an
	        	// array of two objects adds two entries to each list before hasNext turns false at
	        	// the closing bracket.
	        	while (json_reader.hasNext())
	        	{
	        		// Añadimos a las listas el objeto country parseado a partir del json
	        		Country c = gson.fromJson(json_reader, Country.class);
	        		countries.add(c);  
	        		countryNames.add(c.getName());
	        		countryNamesLowerCase.add(c.getName().toLowerCase());        			        		
	        	}	   
	        	
	        } 
	    	catch (JsonIOException e) 
	    	{
	    		countries.clear();
	    		countryNames.clear();
	    		countryNamesLowerCase.clear();
	    		
	    		GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Countries JSON parsing exception");
	    	} 
			catch (JsonSyntaxException e) 
			{
				countries.clear();
	    		countryNames.clear();
	    		countryNamesLowerCase.clear();
	    		
	    		GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Countries JSON parsing exception");
			}
			catch (IOException e) {
				countries.clear();
	    		countryNames.clear();
	    		countryNamesLowerCase.clear();
	    		
	    		GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Countries JSON parsing exception");
			}
        }        
    } 
    
    public List<Country> getCountries() {		
		return countries;
	}
    
    public List<String> getCountryNames() {		
		return countryNames;
	}
    
    public List<String> getCountryNamesLowerCase() {		
		return countryNamesLowerCase;
	}
}

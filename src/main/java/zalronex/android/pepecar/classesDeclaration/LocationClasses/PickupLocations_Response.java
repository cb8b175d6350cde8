/*
 * Parses a JSON array of location objects into a list of Location objects and a parallel list of
 * their names for pick-up choices, in the same way as the drop-off parser. Both lists are cleared
 * first, and a failure clears them again and reports a numbered error page with the exception
 * message to the shared analytics tracker. It also times the parse and writes the elapsed seconds
 * to the debug log.
 */
package zalronex.android.pepecar.classesDeclaration.LocationClasses;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import zalronex.android.pepecar.utils.GlobalVariablesClass;

public class PickupLocations_Response
{
	List<Location> pickupLocations = new LinkedList<Location>();
	List<String> pickupLocationsNames = new LinkedList<String>();
			
	public List<Location> getPickupLocations() 
	{
		return pickupLocations;
	}
	
	public List<String> getPickupLocationsNames()
	{
		return pickupLocationsNames;
	}	
	
	
    public void processServiceResponse(JsonReader json_reader)
    {     
    	// The start time is taken before clearing, so the logged duration covers the whole method.
    	long t1=System.currentTimeMillis();
    	
    	pickupLocations.clear();
		pickupLocationsNames.clear();
    	
    	if (json_reader!=null)
    	{
    		Gson gson = new Gson();		    		
    		
			try {
				json_reader.beginArray();
			} catch (IOException e) 
			{
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Pickuplocations JSON parsing exception 0 "+e.getMessage());
				pickupLocations.clear();
				pickupLocationsNames.clear();
				// Returning here skips the timing log, so a failure at the array start writes no
				// duration.
				return;
			}	        

	        try 
	        {
	        	while (json_reader.hasNext())
	        	{
	        		Location l = gson.fromJson(json_reader, Location.class);
	        		pickupLocations.add(l); 
	        		pickupLocationsNames.add(l.getName());
	        	}	
	        } 
	    	catch (JsonIOException e) 
	    	{
	    		pickupLocations.clear();
				pickupLocationsNames.clear();
				
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Pickuplocations JSON parsing exception 1 "+e.getMessage());	    	} 
			catch (JsonSyntaxException e) 
			{
				pickupLocations.clear();
				pickupLocationsNames.clear();
				
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Pickuplocations JSON parsing exception 2 "+e.getMessage());
			}
			catch (IOException e) {
				pickupLocations.clear();
				pickupLocationsNames.clear();
				
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Pickuplocations JSON parsing exception 3 "+e.getMessage());
			}		 
			
			long t2=System.currentTimeMillis();
			
			// Milliseconds become seconds, so a difference of 1250 ms logs 1.25; this runs for any
			// non-null reader, after success or after a caught failure.
			double t3=((double)(t2-t1))/1000.0;
			Log.d("Tiempo de proceso de pickup locations: ",String.valueOf(t3));			
        }    
    }
    
}

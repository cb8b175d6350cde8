/*
 * Parses a JSON array of location objects into a list of Location objects and a parallel list of
 * their names for drop-off choices. processServiceResponse clears both lists first, so each call
 * replaces earlier results. Any failure opening the array or reading an element clears them again
 * and sends an error page to the shared analytics tracker, numbered 0 to 3 by where it failed and
 * followed by the exception message.
 */
package zalronex.android.pepecar.classesDeclaration.LocationClasses;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import zalronex.android.pepecar.utils.GlobalVariablesClass;

public class DropoffLocations_Response 
{
	List<Location> dropoffLocations = new LinkedList<Location>();
	List<String> dropoffLocationsNames = new LinkedList<String>();
			
	public List<Location> getDropoffLocations() 
	{
		return dropoffLocations;
	}
	
	public List<String> getDropoffLocationsNames()
	{
		return dropoffLocationsNames;
	}	
	
	
    public void processServiceResponse(JsonReader json_reader)
    {
    	dropoffLocations.clear();
		dropoffLocationsNames.clear();
    	
    	// A null reader leaves both lists empty and reports no error.
    	if (json_reader!=null)
    	{
    		Gson gson = new Gson();		    		
    		
			try {
				json_reader.beginArray();
			} catch (IOException e) 
			{
				dropoffLocations.clear();
				dropoffLocationsNames.clear();
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Dropoff locations JSON parsing exception 0"+e.getMessage());
				return;
			}
			
			

	        try 
	        {
	        	// Each fromJson call consumes one array element, so index i of both lists always
	        	// refers to the same location.
	        	while (json_reader.hasNext())
	        	{	        		
	        		Location l = gson.fromJson(json_reader, Location.class);
	        		dropoffLocations.add(l);
	        		dropoffLocationsNames.add(l.getName());
	        	}	
	        } 
	    	catch (JsonIOException e) 
	    	{
				dropoffLocations.clear();
				dropoffLocationsNames.clear();
				
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Dropoff locations JSON parsing exception 1"+e.getMessage());
	    	} 
			catch (JsonSyntaxException e) 
			{
				dropoffLocations.clear();
				dropoffLocationsNames.clear();
				
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Dropoff locations JSON parsing exception 2"+e.getMessage());
			}
			catch (IOException e) {
				dropoffLocations.clear();
				dropoffLocationsNames.clear();
				
				GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/Dropoff locations JSON parsing exception 3"+e.getMessage());
			}		        
        }    
    } 
}

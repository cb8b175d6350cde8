/*
 * Turns a streamed JSON array of reservations into a list of Reservation objects, converting both
 * dates of each entry as it is read. The same list object is reused: each call empties it first,
 * and it is left filled only if the whole array parses.
 */
package zalronex.android.pepecar.classesDeclaration.UserClasses;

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

public class Reservations_Response
{
    List<Reservation> reservations = new LinkedList<Reservation>();


    public List<Reservation> getReservations()
    {

        return reservations;
    }

    public void processServiceResponse(JsonReader response)
    {
        long start_time = System.currentTimeMillis();
        // Cleared before anything else, so a null reader or a failure leaves an empty list rather
        // than results from an earlier call.
        reservations.clear();

        if(response == null)
        {
            return;
        }

        Gson gson = new Gson();

        try{
            response.beginArray();
        }catch(IOException ioe)
        {
            GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/UserReservations JSON parsing exception");
            reservations.clear();
            return;
        }

        try {

            while (response.hasNext())
            {
                // Gson consumes one array element per pass, and an element that cannot be mapped
                // ends the loop through the catch below.
                Reservation r = gson.fromJson(response,Reservation.class);
                r.setDropoffdate(UtilsClass.fromJsonToDate(r.getDropoffdate()));
                r.setPickupdate(UtilsClass.fromJsonToDate(r.getPickupdate()));
                reservations.add(r);
            }

        }catch(JsonIOException | JsonSyntaxException | IOException ioe)
        {
            // An error partway through also drops the reservations already added, so callers get
            // either the full array or nothing.
            reservations.clear();
            GlobalVariablesClass.googleAnalytics.trackPage("ERROR/FATAL/UserReservations JSON parsing exception");
        }

        long end_time = System.currentTimeMillis();

        // Elapsed milliseconds are divided by 1000, so a run of 250 ms is logged as 0.25.
        Log.d("Tiempo de proceso de reservations: ", String.valueOf((double)(end_time-start_time)/1000L));
    }

}

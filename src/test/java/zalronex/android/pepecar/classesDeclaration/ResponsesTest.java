/*
 * Checks how the app's response classes read the service's JSON. Quote turns numeric payment
 * option codes into labels. Reservations_Response turns /Date(ms)/ values into dd/MM/yyyy-HH:mm
 * text, and when the array fails to parse it keeps no reservations at all.
 */
package zalronex.android.pepecar.classesDeclaration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.List;

import zalronex.android.pepecar.analytics.GoogleAnalyticsUtil;
import zalronex.android.pepecar.classesDeclaration.QuoteClasses.Quote;
import zalronex.android.pepecar.classesDeclaration.UserClasses.Reservations_Response;
import zalronex.android.pepecar.utils.GlobalVariablesClass;

/** The rules of the service's answers as the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

    /**
     * Builds a Quote from JSON that holds only possiblepaymentoptions, so that is the only field
     * Gson sets from the input.
     */
    private static Quote quote(String paymentOptions) {
        return new Gson().fromJson("{\"possiblepaymentoptions\":" + paymentOptions + "}", Quote.class);
    }

    @Test
    public void paymentOptionsAreLabelledOnceEachInTheOrderPpmFpmPoa() {
        // The repeated 1 gives a single label, and the labels follow the fixed order PPM, FPM,
        // POA, not the input order; in the next line, [1,7] shows that 1 stands for POA and that
        // 7, a code with no label, is dropped.
        assertEquals(List.of("PPM", "FPM", "POA"), quote("[1,0,2,1]").getPaymentOptionsAsString());
        assertEquals(List.of("POA"), quote("[1,7]").getPaymentOptionsAsString());
        // A Quote from the no-argument constructor, with no options set, gives an empty list
        // rather than an exception.
        assertEquals(List.of(), new Quote().getPaymentOptionsAsString());
    }

    @Test
    public void reservationDatesAreConvertedAndABrokenAnswerGivesNoReservations() throws Exception {
        GlobalVariablesClass.googleAnalytics = new GoogleAnalyticsUtil(RuntimeEnvironment.getApplication());
        long pickup = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("02/03/2027 10:30").getTime();
        // The drop-off is 86400000 ms, one day, after the pickup, so it is expected as
        // 03/03/2027-10:30, the same time on the next day.
        String reservation = "{\"ID\":\"PC000007\",\"pickupdate\":\"/Date(" + pickup + ")/\",\"dropoffdate\":\"/Date("
                + (pickup + 86400000L) + ")/\",\"confirmed\":true}";
        Reservations_Response response = new Reservations_Response();
        response.processServiceResponse(new JsonReader(new StringReader("[" + reservation + "]")));
        assertEquals("02/03/2027-10:30", response.getReservations().get(0).getPickupdate());
        assertEquals("03/03/2027-10:30", response.getReservations().get(0).getDropoffdate());

        // The second element has "ID":[ with no closing bracket, so reading fails partway; the
        // result must be an empty list, dropping both the valid first element and the reservation
        // from the earlier call.
        response.processServiceResponse(new JsonReader(new StringReader("[" + reservation + ",{\"ID\":[}]")));
        assertTrue(response.getReservations().isEmpty());
    }
}

/*
 * Checks two UtilsClass helpers. getPartialMatches keeps the office names that contain the text,
 * ignoring case, and lists names that start with it before the others. createCustomDialog puts a
 * plain message into the dialog's errorText view without adding clickable links.
 */
package zalronex.android.pepecar.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import zalronex.android.pepecar.R;

@RunWith(RobolectricTestRunner.class)
public class UtilsClassTest {

    @Test
    public void partialMatchesPutPrefixesFirstIgnoringCaseAndKeepTheInput() {
        List<String> offices = new ArrayList<String>(List.of("Airport, Madrid, Spain", "Maria Zambrano station, Malaga, Spain",
                "Airport, Malaga, Spain", "Victoria, London, United Kingdom"));
        // For "MA", Maria Zambrano station matches at its start and comes first; the two Airport
        // names match further in and keep their input order; Victoria, London has no "ma" and is
        // left out.
        assertEquals(List.of("Maria Zambrano station, Malaga, Spain", "Airport, Madrid, Spain", "Airport, Malaga, Spain"),
                UtilsClass.getPartialMatches(offices, "MA"));
        assertEquals(List.of(), UtilsClass.getPartialMatches(offices, "paris"));
        // An empty text matches every name, and they come back in their original order.
        assertEquals(offices, UtilsClass.getPartialMatches(offices, ""));
        // The input list is unchanged: had the prefix-first ordering been done in place, Maria
        // Zambrano station would now be first.
        assertEquals("Airport, Madrid, Spain", offices.get(0));
    }

    @Test
    public void aMessageWithoutALinkIsShownAsItIs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UtilsClass.createCustomDialog("Our offices close early on the 24th", "Notice", R.drawable.ic_menu_logo_pepecar, activity);
        TextView text = (TextView) ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.errorText);
        assertEquals("Our offices close early on the 24th", text.getText().toString());
        // The cast requires the shown text to be Spanned, and finding no ClickableSpan shows that
        // text without a link is not turned into one.
        assertEquals(0, ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length);
    }
}

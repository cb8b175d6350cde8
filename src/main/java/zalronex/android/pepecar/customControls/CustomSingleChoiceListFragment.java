/*
 * Builds a titled single-choice list dialog from the given items. One tap copies the chosen item's
 * text into one of MainActivity's form fields and closes the dialog at once, with no OK step. The
 * who string picks the field, and every value other than the two matched names falls through to
 * the expiry-year field.
 */
package zalronex.android.pepecar.customControls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import zalronex.android.pepecar.activities.MainActivity;

/**
 * Single-choice list for the reservation form. The choice is written into the card type, expiry
 * month or expiry year field of MainActivity, as "who" says.
 */
public class CustomSingleChoiceListFragment extends SherlockDialogFragment {

	private String[] items;
	private String title;
	private int icon;
	private Context context;
	private String who;

	public CustomSingleChoiceListFragment(String[] items, String title, int icon, Context context, String who) {
		this.items = items;
		this.title = title;
		this.icon = icon;
		this.context = context;
		this.who = who;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setIcon(icon)
				.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The cast assumes the context given to the constructor is a MainActivity;
						// any other activity fails here on the first tap.
						MainActivity activity = (MainActivity) context;
						TextView field;
						if (who.equals("creditcardtype")) {
							field = activity.reservationEdittextCreditCardType;
						} else if (who.equals("expirationdatemonth")) {
							field = activity.reservationEdittextExpiresMonth;
						} else {
							field = activity.reservationEdittextExpiresYear;
						}
						field.setText(items[which]);
						dialog.dismiss();
					}
				})
				.create();
	}
}

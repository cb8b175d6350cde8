/*
 * Shows the text given at construction as the message of a dialog titled with the terms-link
 * string, closed by a single OK button that only dismisses it.
 */
package zalronex.android.pepecar.customControls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import zalronex.android.pepecar.R;

/**
 * Shows the rental conditions of the chosen quote.
 */
public class CustomTermsFragment extends SherlockDialogFragment {

	private String text;

	public CustomTermsFragment(String text) {
		this.text = text;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.text_TermsLink)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}

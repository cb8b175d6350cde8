/*
 * Gives an EditText a placeholder that clears itself. On first focus, the starting text is saved
 * and cleared. A later focus clears the field again if it still shows that text. Leaving an empty
 * field puts the text back in grey italics.
 */
package zalronex.android.pepecar.customListeners;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;

import zalronex.android.pepecar.R;

public class CustomUserInputTextViewOnFocusGainedListener implements View.OnFocusChangeListener {
	private String initial_text;
	Boolean initial;
	Context context;
	public CustomUserInputTextViewOnFocusGainedListener(Context context)
	{
		this.context=context;
		this.initial=true;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText=(EditText)v;
		if(hasFocus)
		{
			if(initial)
			{
				// Whatever text the field holds at its first focus becomes the placeholder
				// restored later.
				initial_text=editText.getText().toString();
				editText.setText("");
				editText.setTextColor(this.context.getResources().getColor(R.color.EditTextColors));
				editText.setTypeface(null,Typeface.NORMAL);
				initial=false;
			}
			else if(editText.getText().toString().equalsIgnoreCase(initial_text))
			{
				// A case-insensitive match means the user left the placeholder untouched, so it is
				// treated as empty.
				editText.setText("");
				editText.setTextColor(this.context.getResources().getColor(R.color.EditTextColors));
				editText.setTypeface(null,Typeface.NORMAL);
			}
		}
		else
		{
			if(editText.getText().toString().equalsIgnoreCase(""))
			{
				editText.setText(initial_text);
				// 0xFF7F7F7F is opaque mid grey in ARGB, which sets the placeholder apart from
				// typed text.
				editText.setTextColor(0xFF7F7F7F);
				editText.setTypeface(null,Typeface.ITALIC);
			}
		}
	}

}

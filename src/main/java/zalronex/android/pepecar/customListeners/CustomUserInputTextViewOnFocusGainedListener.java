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
		EditText reservation=(EditText)v;
		if(hasFocus)
		{
			if(initial)
			{
				initial_text=reservation.getText().toString();
				reservation.setText("");
				reservation.setTextColor(this.context.getResources().getColor(R.color.EditTextColors));
				reservation.setTypeface(null,Typeface.NORMAL);
				initial=false;
			}
			else if(reservation.getText().toString().equalsIgnoreCase(initial_text))
			{
				reservation.setText("");
				reservation.setTextColor(this.context.getResources().getColor(R.color.EditTextColors));
				reservation.setTypeface(null,Typeface.NORMAL);
			}
		}
		else
		{
			if(reservation.getText().toString().equalsIgnoreCase(""))
			{
				reservation.setText(initial_text);
				reservation.setTextColor(0xFF7F7F7F);
				reservation.setTypeface(null,Typeface.ITALIC);
			}
		}
	}

}

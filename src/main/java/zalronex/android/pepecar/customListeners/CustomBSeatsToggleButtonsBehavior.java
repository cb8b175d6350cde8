/*
 * Makes a list of toggle buttons act like radio buttons: checking one unchecks all others.
 */
package zalronex.android.pepecar.customListeners;

import android.view.View;
import android.widget.ToggleButton;

import java.util.List;

public class CustomBSeatsToggleButtonsBehavior implements View.OnClickListener{
	private List<ToggleButton> list;
	public CustomBSeatsToggleButtonsBehavior(List<ToggleButton> list)
	{
		this.list=list;
	}
	@Override
	public void onClick(View v) {
		ToggleButton buttonView=(ToggleButton)v;
		if(buttonView.isChecked())
		{
			for(ToggleButton button:list)
			{
				if(!button.equals(buttonView)){button.setChecked(false);}
			}
		}
		else
		{
			// Unchecking the checked button would leave none on, so the first button is checked
			// instead. An empty list throws here.
			list.get(0).setChecked(true);
			for(int i=1;i<list.size();i++)
			{
				list.get(i).setChecked(false);
			}
		}
		
	}
	
}

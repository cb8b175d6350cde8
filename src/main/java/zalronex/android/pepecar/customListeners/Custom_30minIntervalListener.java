/*
 * Snaps a TimePicker's minutes to whole or half hours whenever they change.
 */
package zalronex.android.pepecar.customListeners;

import android.widget.TimePicker;

public class Custom_30minIntervalListener implements TimePicker.OnTimeChangedListener {
	  boolean mIgnoreEvent = false;

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	      if (!mIgnoreEvent) {
	          if (minute % 30 != 0)  {
	              // For example, 29 (a step down from 30) gives mod 29 and falls to 0, while 31
	              // gives mod 1 and rises to 60.
	              int mod = minute % 30;
	              // a one-minute step up jumps to the next half hour, anything else falls back to the previous one
	              minute -= mod;
	              if (mod == 1) minute += 30;

	              // Setting the hour and minute below fires this listener again, so the flag keeps
	              // that second call from rounding.
	              mIgnoreEvent = true;
	              // Stepping up past the last half hour also moves on to the next hour.
	              if (minute == 60) { minute = 0; view.setCurrentHour((hourOfDay + 1) % 24); }
	              view.setCurrentMinute(minute);
	              mIgnoreEvent = false;
	          }
	      }
	}

	  
	         
}

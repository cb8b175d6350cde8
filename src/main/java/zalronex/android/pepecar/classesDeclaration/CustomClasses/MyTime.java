/*
 * Holds an hour and minute and caches two zero-padded strings, hour:minute and the same with the
 * colon percent-encoded as %3A; the constructor and both setters rebuild both.
 */
package zalronex.android.pepecar.classesDeclaration.CustomClasses;

public class MyTime 
{
	int hour;
	int minute;
	
	String time;
	String timeAsURL;
	
	public MyTime(int hour,int minute)
	{
		this.hour=hour;
		this.minute=minute;
		
		buildTimeAsString();
		buildTimeAsURL();
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
		
		buildTimeAsString();
		buildTimeAsURL();
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
		
		buildTimeAsString();
		buildTimeAsURL();
	}	
	
	public String getTime()
	{
		// Formato 14:35
		return time;
	}	
	
	public String getTimeAsURL()
	{
		// Formato 14%3A35
		return timeAsURL;
	}		
	
	private void buildTimeAsString()
	{
		// Hour 9 and minute 5 give 09:05 here and 09%3A05 in buildTimeAsURL; values are not
		// range-checked, so 25 or 75 pass through.
		String h = String.format("%02d",this.hour);
		String m = String.format("%02d",this.minute);
		
		this.time=h+":"+m;
	}	
	
	private void buildTimeAsURL()
	{
		String h = String.format("%02d",this.hour);
		String m = String.format("%02d",this.minute);
		
		this.timeAsURL=h+"%3A"+m;
	}			
}

/*
 * Holds a day, month and year and caches two strings built from them: day/month/year, and the same
 * with each slash percent-encoded as %2F for URLs. The constructor and every setter rebuild both
 * caches, so the getters never return stale text. getDateForService instead builds a
 * year-month-day form on each call.
 */
package zalronex.android.pepecar.classesDeclaration.CustomClasses;

public class MyDate {

	private int day;
	private int month;
	private int year;
	
	String date;
	String dateForURL;
	
	
	public MyDate(int day,int month,int year)
	{
		this.day=day;
		this.month=month;
		this.year=year;
		
		buildDateAsStringforURL();
		buildDateAsString();
	}
	
	
	private void buildDateAsString()
	{
		// %02d pads single digits, so day 2, month 8, year 2012 gives 02/08/2012; the year is not
		// padded.
		String day_str = String.format("%02d",day);
		String month_str = String.format("%02d",month);
		
		this.date=day_str+"/"+month_str+"/"+year;
	}
	
	private void buildDateAsStringforURL()
	{
		String day_str = String.format("%02d",day);
		String month_str = String.format("%02d",month);
		
		this.dateForURL=day_str+"%2F"+month_str+"%2F"+year;
	}
	
	public String getDate()
	{
		// En formato 02/08/2012
		return date;
	}	
	
	public String getDateForURL()
	{
		// En formato 02%2F08%2F2012
		return dateForURL;
	}	
	
	public void setDay(int day)
	{
		this.day=day;
		buildDateAsString();
		buildDateAsStringforURL();
	}
	public void setMonth(int month)
	{
		this.month=month;
		buildDateAsString();
		buildDateAsStringforURL();
	}
	public void setYear(int year)
	{
		this.year=year;
		buildDateAsString();
		buildDateAsStringforURL();
	}
	
	public int getDay()
	{
		return day;
	}
	public int getMonth()
	{
		return month;
	}
	public int getYear()
	{
		return year;
	}	

	/**
	 * This overloads rather than overrides Object.equals, so it applies only when the argument's
	 * static type is MyDate, and a null argument throws.
	 */
	public Boolean equals(MyDate date)
	{
		if (this.day==date.getDay() && this.month==date.getMonth() && this.year==date.getYear())
			return true;
		else
			return false;		
	}
	
	// Ej 2012-10-02
	public String getDateForService()
	{
		String day_str = String.format("%02d",day);
		String month_str = String.format("%02d",month);
		
		String m;
		m=String.valueOf(year)+"-"+month_str+"-"+day_str;
		return m;
	}
	
}

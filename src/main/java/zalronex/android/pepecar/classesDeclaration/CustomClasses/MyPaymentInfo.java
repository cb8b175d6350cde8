/*
 * Mutable container for reservation prices: a pay-now and a pay-later amount, each in an original
 * and a converted currency, the same four amounts with cancellation, and the chosen payment
 * option. Amounts are boxed Floats that start at -1, currencies start as the empty string, and the
 * selected option starts as null, so a caller can tell an amount was never set by its negative
 * value. The fields are public and also have plain getters and setters, so both access paths read
 * and write the same state.
 */
package zalronex.android.pepecar.classesDeclaration.CustomClasses;

public class MyPaymentInfo {
						
	/**
	 * -1 is the unset marker for every amount field; nothing in this class checks it or rejects
	 * other negative values.
	 */
	public Float reservationPayNow=(float)-1.0;
	/**
	 * Currency strings start empty rather than null, so string methods can be called on them
	 * before any setter runs.
	 */
	public String reservationPayNowCurrency="";
	public Float reservationPayLater=(float)-1.0;
	public String reservationPayLaterCurrency="";
	public Float reservationPayNowConverted=(float)-1.0;
	public String reservationPayNowCurrencyConverted="";
	public Float reservationPayLaterConverted=(float)-1.0;
	public String reservationPayLaterCurrencyConverted="";
	/**
	 * Unlike the other fields this one has no initial value and starts as null.
	 */
	public String reservationSelectedPaymentOption;
		
	/**
	 * No currency field is declared for these four amounts.
	 */
	public Float reservationPayNowWithCancellation=(float)-1.0;
	public Float reservationPayLaterWithCancellation=(float)-1.0;
	public Float reservationPayNowConvertedWithCancellation=(float)-1.0;
	public Float reservationPayLaterConvertedWithCancellation=(float)-1.0;
		
			
	/**
	 * The type is a boxed Float, so if a setter stores null here, a caller that unboxes the result
	 * to float gets an exception.
	 */
	public Float getReservationPayNow() 
	{
		return reservationPayNow;
	}
	public void setReservationPayNow(Float reservationPayNow) 
	{
		this.reservationPayNow = reservationPayNow;
	}
	public String getReservationPayNowCurrency() 
	{
		return reservationPayNowCurrency;
	}
	public void setReservationPayNowCurrency(String reservationPayNowCurrency)
	{
		this.reservationPayNowCurrency = reservationPayNowCurrency;
	}
	public Float getReservationPayLater() 
	{
		return reservationPayLater;
	}
	public void setReservationPayLater(Float reservationPayLater) 
	{
		this.reservationPayLater = reservationPayLater;
	}
	public String getReservationPayLaterCurrency()
	{
		return reservationPayLaterCurrency;
	}
	public void setReservationPayLaterCurrency(String reservationPayLaterCurrency) 
	{
		this.reservationPayLaterCurrency = reservationPayLaterCurrency;
	}
	public String getReservationSelectedPaymentOption() 
	{
		return reservationSelectedPaymentOption;
	}
	public void setReservationSelectedPaymentOption(String reservationSelectedPaymentOption)
	{
		this.reservationSelectedPaymentOption = reservationSelectedPaymentOption;
	}
	public Float getReservationPayNowConverted()
	{
		return reservationPayNowConverted;
	}
	public void setReservationPayNowConverted(Float reservationPayNowConverted)
	{
		this.reservationPayNowConverted = reservationPayNowConverted;
	}
	public String getReservationPayNowCurrencyConverted() 
	{
		return reservationPayNowCurrencyConverted;
	}
	public void setReservationPayNowCurrencyConverted(String reservationPayNowCurrencyConverted)
	{
		this.reservationPayNowCurrencyConverted = reservationPayNowCurrencyConverted;
	}
	public Float getReservationPayLaterConverted() 
	{
		return reservationPayLaterConverted;
	}
	public void setReservationPayLaterConverted(Float reservationPayLaterConverted)
	{
		this.reservationPayLaterConverted = reservationPayLaterConverted;
	}
	public String getReservationPayLaterCurrencyConverted()
	{
		return reservationPayLaterCurrencyConverted;
	}
	public void setReservationPayLaterCurrencyConverted(String reservationPayLaterCurrencyConverted) 
	{
		this.reservationPayLaterCurrencyConverted = reservationPayLaterCurrencyConverted;
	}
	public Float getReservationPayNowWithCancellation()
	{
		return reservationPayNowWithCancellation;
	}
	public Float getReservationPayLaterWithCancellation() 
	{
		return reservationPayLaterWithCancellation;
	}
	public Float getReservationPayNowConvertedWithCancellation() 
	{
		return reservationPayNowConvertedWithCancellation;
	}
	public Float getReservationPayLaterConvertedWithCancellation() 
	{
		return reservationPayLaterConvertedWithCancellation;
	}
	public void setReservationPayNowWithCancellation(Float reservationPayNowWithCancellation)
	{
		this.reservationPayNowWithCancellation = reservationPayNowWithCancellation;
	}
	public void setReservationPayLaterWithCancellation(Float reservationPayLaterWithCancellation) 
	{
		this.reservationPayLaterWithCancellation = reservationPayLaterWithCancellation;
	}
	public void setReservationPayNowConvertedWithCancellation(Float reservationPayNowConvertedWithCancellation) 
	{
		this.reservationPayNowConvertedWithCancellation = reservationPayNowConvertedWithCancellation;
	}
	public void setReservationPayLaterConvertedWithCancellation(Float reservationPayLaterConvertedWithCancellation) 
	{
		this.reservationPayLaterConvertedWithCancellation = reservationPayLaterConvertedWithCancellation;
	}
	
}

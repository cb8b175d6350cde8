/*
 * Holds the display data for one car in a quote list. It keeps drawables for the car and its
 * features, preformatted name and price texts, Boolean flags for the payment options and the
 * airport desk, and the Quote behind them. The fields are public and can be set through the full
 * constructor or directly; the no-arg constructor leaves every field null.
 */
package zalronex.android.pepecar.customAdapters;

import android.graphics.drawable.Drawable;

import zalronex.android.pepecar.classesDeclaration.QuoteClasses.Quote;

public class QuoteDisplay {
	public Drawable carImage;
	public Drawable carDoorsImage;
	public Drawable carPaxImage;
	public Drawable carTransmitionImage;
	public Drawable carACImage;
	public Drawable carGPSImage;
    public String carNameText;  
    public String carPriceText;
    public String carPriceByDayText;
    public Drawable carDieselImage;
    public Drawable carDebitCardImage;
    public Drawable carPartnerImage;
    
    /**
     * These are Boolean objects, so they can be null, for example after the no-arg constructor,
     * and unboxing a null throws.
     */
    public Boolean carPartialonlineImage;
    public Boolean carFullonlineImage;
    public Boolean carFullOnArrivalImage;
    public Boolean carAirportDeskImage;
    
    public Quote quote;

        public QuoteDisplay() {}
        
       /**
        * The parameter order differs from the field order: full-online comes before
        * partial-online, and the drawables for diesel, debit card and partner come after the
        * flags. Callers must follow the parameter order.
        */
       public QuoteDisplay(Drawable carImage,
    		   Drawable carDoorsImage,
    		   Drawable carPaxImage,
    		   Drawable carTransmitionImage,
    		   Drawable carACImage,
    		   Drawable carGPSImage,
               String carNameText, 
               String carPriceText, 
               String carPriceByDayText, 
               Boolean carFullonlineImage,
               Boolean carPartialonlineImage,
               Boolean carFullOnArrivalImage,
               Boolean carAirportDeskImage,
               Drawable carDieselImage,
               Drawable carDebitCardImage,
               Drawable carPartnerImage,
               Quote quote) 
       {
            this.carImage = carImage;
    		this.carDoorsImage = carDoorsImage;
    		this.carPaxImage = carPaxImage;
    		this.carTransmitionImage = carTransmitionImage;
    		this.carACImage = carACImage;
    		this.carGPSImage = carGPSImage;
            this.carNameText = carNameText;
            this.carPriceText = carPriceText;   
            this.carPriceByDayText=carPriceByDayText;
            this.carFullonlineImage=carFullonlineImage;
            this.carPartialonlineImage=carPartialonlineImage;
            this.carFullOnArrivalImage=carFullOnArrivalImage;
            this.carAirportDeskImage=carAirportDeskImage;
            this.carDieselImage=carDieselImage;
            this.carDebitCardImage=carDebitCardImage;
            this.carPartnerImage=carPartnerImage;
            this.quote=quote;
       }
       
       /**
        * Returns the same Quote reference that was stored, so changes to it are visible through
        * this object.
        */
       public Quote getQuote(){
    	   return this.quote;
       }
}

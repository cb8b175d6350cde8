/*
 * Pairs a Quote with the payment type code that CustomListViewPaymentOptionsAdapter branches on:
 * POA, FPM, or anything else, treated as partial.
 */
package zalronex.android.pepecar.customAdapters;

import zalronex.android.pepecar.classesDeclaration.QuoteClasses.Quote;

public class PaymentOptionDisplay {
	
    Quote quote;
    String paymentType;
    
        public PaymentOptionDisplay() {}
        
       public PaymentOptionDisplay(Quote quote, String paymentType) 
       {
    		this.quote = quote;
            this.paymentType = paymentType;
       }

}

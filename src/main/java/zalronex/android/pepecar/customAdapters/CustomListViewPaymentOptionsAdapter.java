/*
 * Builds one list row per payment option of a quote, and turns a tap on a row's select button into
 * a fresh MyPaymentInfo on the hosting MainActivity before calling its reservationLoad. Both
 * getView and the click listener branch on the same paymentType values: "POA", "FPM", and anything
 * else, which is handled as the partial option "PPM". They also read the same Quote totals, so the
 * amounts stored match the amounts shown. The context must be an Activity for inflation and a
 * MainActivity for the listener cast. The data list is kept by reference and indexed by row
 * position in both places.
 */
package zalronex.android.pepecar.customAdapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import zalronex.android.pepecar.R;
import zalronex.android.pepecar.activities.MainActivity;
import zalronex.android.pepecar.classesDeclaration.CustomClasses.MyPaymentInfo;
import zalronex.android.pepecar.classesDeclaration.QuoteClasses.Quote;
import zalronex.android.pepecar.utils.UtilsClass;

public class CustomListViewPaymentOptionsAdapter extends ArrayAdapter<PaymentOptionDisplay> {
	
	private Context context;
	private int layoutResourceId;	
	
    List<PaymentOptionDisplay> data=null;        
    
    /**
     * One listener instance is shared by every row's button, so it works out which row was tapped
     * at click time rather than capturing a position.
     */
    private View.OnClickListener buttonReserveClickListener = new View.OnClickListener() {                
    	public void onClick(View v) {
    		// This relies on the button's parent being the row root and that root's parent being
    		// the ListView; changing the nesting in the row layout breaks this cast.
    		ListView vwParentRow = (ListView)v.getParent().getParent();
    		
    		// getPositionForView maps the row view back to its current adapter index, which stays
    		// correct even after the row has been recycled for another item.
    		int position = vwParentRow.getPositionForView((View) v.getParent());
    		PaymentOptionDisplay payment = data.get(position);
    		Quote quote = payment.quote;
    		
			MainActivity activity = (MainActivity) context;
			
			// A new MyPaymentInfo replaces any earlier selection, so fields set by a previously
			// chosen option never leak into this one.
			activity.reservationPaymentInfo= new MyPaymentInfo();
    		if(payment.paymentType.equalsIgnoreCase("POA")){
    			activity.reservationPaymentInfo.reservationSelectedPaymentOption = "POA";
    			// For POA, the amount is due at pickup in the rate currency; the converted amount
    			// and client currency are added only when the two currencies differ.
    			activity.reservationPaymentInfo.setReservationPayLater(quote.getTotal_paydestination());
    			activity.reservationPaymentInfo.setReservationPayLaterCurrency(quote.getRate_currency());
    			
    			if(!quote.getRate_currency().equalsIgnoreCase(quote.getClient_currency())){
    				activity.reservationPaymentInfo.setReservationPayLaterConverted(quote.getTotal_paydestination_converted());
    				activity.reservationPaymentInfo.setReservationPayLaterCurrencyConverted(quote.getClient_currency());
    			}
    			
    		}else if(payment.paymentType.equalsIgnoreCase("FPM")){
    			// The rate-currency totals are stored first and then overwritten by the converted
    			// ones when the currencies differ. For example, with rate EUR and client GBP, both
    			// pay-now amounts become the converted totals and the currency becomes GBP.
    			activity.reservationPaymentInfo.reservationPayNow=quote.getTotal_payonline();
    			activity.reservationPaymentInfo.reservationPayNowWithCancellation=quote.getTotal_payonline_with_cancellationinsurance();    			
    			activity.reservationPaymentInfo.reservationSelectedPaymentOption = "FPM";
    			if(quote.getRate_currency().equalsIgnoreCase(quote.getClient_currency()))
    				activity.reservationPaymentInfo.reservationPayNowCurrency = quote.getRate_currency();
    			else{
    				// The amounts in the client currency, as the payment row shows them.
    				activity.reservationPaymentInfo.reservationPayNow=quote.getTotal_payonline_converted();
    				activity.reservationPaymentInfo.reservationPayNowWithCancellation=quote.getTotal_payonline_with_cancellationinsurance_converted();
    				activity.reservationPaymentInfo.reservationPayNowCurrency = quote.getClient_currency();    		
    		}
    		}else{
    			// Every paymentType other than POA or FPM is stored as PPM, split into a part paid
    			// now and a part paid on arrival.
    			activity.reservationPaymentInfo.reservationSelectedPaymentOption = "PPM";
    			
    			//Now
    			activity.reservationPaymentInfo.reservationPayNow=quote.getTotal_paypartial_now();
    			activity.reservationPaymentInfo.reservationPayNowWithCancellation=quote.getTotal_paypartial_now_with_cancellationinsurance();
    			// The pay-now part is always labelled with the client currency, matching the PPM
    			// row text in getView.
    			activity.reservationPaymentInfo.reservationPayNowCurrency = quote.getClient_currency();
    			
    			//POA component
    			activity.reservationPaymentInfo.reservationPayLater=quote.getTotal_paypartial_destination();
    			activity.reservationPaymentInfo.reservationPayLaterWithCancellation = quote.getTotal_paypartial_destination();
    			// The arrival part keeps the rate currency; the converted fields below are set
    			// only when the client currency differs.
    			activity.reservationPaymentInfo.reservationPayLaterCurrency = quote.getRate_currency();
    			
    			if(!quote.getRate_currency().equalsIgnoreCase(quote.getClient_currency())){
    				activity.reservationPaymentInfo.reservationPayLaterConverted=quote.getTotal_paypartial_destination_converted();
    				activity.reservationPaymentInfo.reservationPayLaterConvertedWithCancellation=quote.getTotal_paypartial_destination_converted();
    				activity.reservationPaymentInfo.reservationPayLaterCurrencyConverted=quote.getClient_currency();    			
    			}
    			
    		}
    		
    		// Called last, so reservationLoad sees the fully populated reservationPaymentInfo.
    		activity.reservationLoad();
    	}
    };
    
	
	/**
	 * The same list is handed to ArrayAdapter and kept in data, so the listener and getView index
	 * the list the base adapter counts.
	 */
	public CustomListViewPaymentOptionsAdapter(Context context, int layoutResourceId, List<PaymentOptionDisplay> data) {
        super(context, layoutResourceId, data);  
        this.layoutResourceId = layoutResourceId;  
        this.context = context;  
        this.data = data;  
    }  
	
	@Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        // Recycles convertView when given one. The holder is created and the listener attached
        // only when a row is inflated; recycled rows reuse both.
        View row = convertView;  
        PaymentOptionDisplayHolder holder = null;  
          
        if(row == null)  
        {  
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();  
            row = inflater.inflate(layoutResourceId, parent, false);  
              
            holder = new PaymentOptionDisplayHolder();  
            holder.paymentoptionAproxOtherPriceText = (TextView)row.findViewById (R.id.paymentoptionAproxOtherPriceText);
            holder.paymentoptionAproxPriceText = (TextView)row.findViewById (R.id.paymentoptionAproxPriceText);
            holder.paymentoptionButtonSelect =  (Button)row.findViewById (R.id.paymentoptionButtonSelect);
            holder.paymentoptionButtonSelect.setOnClickListener (buttonReserveClickListener);
            holder.paymentoptionOtherPriceText= (TextView)row.findViewById (R.id.paymentoptionOtherPriceText);
            holder.paymentoptionPaymentTypeText=(TextView)row.findViewById (R.id.paymentoptionPaymenttypeText);
            holder.paymentoptionPriceText = (TextView)row.findViewById (R.id.paymentoptionPriceText);
            holder.paymentoptionTopText = (TextView)row.findViewById (R.id.paymentoptionTopText);	
                              
            row.setTag(holder);  
        }else{  
            holder = (PaymentOptionDisplayHolder)row.getTag();
        }  
        // Every text view is reset to VISIBLE, because a recycled row may still have views hidden
        // by the option type it showed before.
        holder.paymentoptionAproxOtherPriceText.setVisibility(TextView.VISIBLE);
        holder.paymentoptionAproxPriceText.setVisibility(TextView.VISIBLE);
        holder.paymentoptionOtherPriceText.setVisibility(TextView.VISIBLE);
        holder.paymentoptionPaymentTypeText.setVisibility(TextView.VISIBLE);
        holder.paymentoptionPriceText.setVisibility(TextView.VISIBLE);
        holder.paymentoptionTopText.setVisibility(TextView.VISIBLE);

        PaymentOptionDisplay payment = data.get(position);         
        
		Quote quote = payment.quote;
        
		// POA shows only the amount due at pickup. The "aprox" line in the client currency appears
		// only when the rate currency differs from it; otherwise the price carries the client
		// currency symbol.
		if(payment.paymentType.equalsIgnoreCase("POA")){
			holder.paymentoptionOtherPriceText.setVisibility(TextView.GONE);
			holder.paymentoptionAproxOtherPriceText.setVisibility(TextView.GONE);
			holder.paymentoptionTopText.setText(context.getString(R.string.paymentoptionPOA));
			holder.paymentoptionPaymentTypeText.setText(context.getString(R.string.reservation_TotalWithDiscount));
			holder.paymentoptionButtonSelect.setText(context.getString(R.string.button_Select_POA));
				
			if(quote.getRate_currency().equalsIgnoreCase(quote.getClient_currency())){
				holder.paymentoptionAproxPriceText.setVisibility(TextView.GONE);
				holder.paymentoptionPriceText.setText(quote.getTotal_paydestination()+UtilsClass.getCurrencySymbol(quote.getClient_currency()));
			}else{
				holder.paymentoptionPriceText.setText(quote.getTotal_paydestination()+UtilsClass.getCurrencySymbol(quote.getRate_currency()));
				holder.paymentoptionAproxPriceText.setText("aprox "+quote.getTotal_paydestination_converted()+UtilsClass.getCurrencySymbol(quote.getClient_currency())	);
			}
		}else if(payment.paymentType.equalsIgnoreCase("FPM")){
			holder.paymentoptionTopText.setText(context.getString(R.string.text_PayOnlineNow));
			holder.paymentoptionPaymentTypeText.setText(context.getString(R.string.reservation_TotalWithDiscount));
			holder.paymentoptionButtonSelect.setText(context.getString(R.string.button_Select_FPM));
			holder.paymentoptionOtherPriceText.setVisibility(TextView.GONE);
			holder.paymentoptionAproxOtherPriceText.setVisibility(TextView.GONE);
			holder.paymentoptionAproxPriceText.setVisibility(TextView.GONE);
			
			// FPM shows a single online total: the rate-currency amount when the currencies match,
			// otherwise the converted amount with the client symbol.
			if(quote.getRate_currency().equalsIgnoreCase(quote.getClient_currency())){
				holder.paymentoptionPriceText.setText(quote.getTotal_payonline()+UtilsClass.getCurrencySymbol(quote.getRate_currency()));
			}else{
				holder.paymentoptionPriceText.setText(quote.getTotal_payonline_converted()+UtilsClass.getCurrencySymbol(quote.getClient_currency()));
			}
		
		}else{
					
			// Partial payment puts the pay-now amount in the main price and the arrival amount, in
			// the rate currency, in the other-price line. The "aprox" arrival line is shown only
			// when the client currency differs.
			holder.paymentoptionTopText.setText(context.getString(R.string.text_EnsureReservationNow));
			holder.paymentoptionPaymentTypeText.setText(context.getString(R.string.reservation_OnlineTotal));
			holder.paymentoptionButtonSelect.setText(context.getString(R.string.button_Select_PPM));			
			holder.paymentoptionAproxPriceText.setVisibility(TextView.GONE);			
			holder.paymentoptionPriceText.setText(quote.getTotal_paypartial_now()+UtilsClass.getCurrencySymbol(quote.getClient_currency()));
			
			if(quote.getRate_currency().equalsIgnoreCase(quote.getClient_currency())){
				holder.paymentoptionAproxOtherPriceText.setVisibility(TextView.GONE);
				holder.paymentoptionOtherPriceText.setText(context.getString(R.string.reservation_Pay)+" "+quote.getTotal_paypartial_destination()+UtilsClass.getCurrencySymbol(quote.getRate_currency())+" "+context.getString(R.string.reservation_OnArrival));
			}else{
				holder.paymentoptionOtherPriceText.setText(context.getString(R.string.reservation_Pay)+" "+quote.getTotal_paypartial_destination()+UtilsClass.getCurrencySymbol(quote.getRate_currency())+" "+context.getString(R.string.reservation_OnArrival));
				holder.paymentoptionAproxOtherPriceText.setText("aprox "+quote.getTotal_paypartial_destination_converted()+UtilsClass.getCurrencySymbol(quote.getClient_currency())+context.getString(R.string.reservation_OnArrival));
			}
		}
		
        return row;  
    }
	
	
    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * getView.
     */
    static class PaymentOptionDisplayHolder  
    {    	
    	TextView paymentoptionAproxOtherPriceText;
    	TextView paymentoptionAproxPriceText;
    	Button paymentoptionButtonSelect;
    	TextView paymentoptionOtherPriceText;
    	TextView paymentoptionPaymentTypeText;
    	TextView paymentoptionPriceText;
    	TextView paymentoptionTopText;
    }  
}

/*
 * Lists a user's reservations with pickup, drop-off, reservation number and confirmed state. Which
 * buttons each row shows depends on whether the drop-off date is already past. Three shared click
 * listeners map a tapped button back to its ReservationDisplay. Each passes the reservation ID,
 * "pickup location name,pickup date" and the drop-off date to ReservationManagementActivity, to
 * load the voucher, cancellation or invoice layout. The context must be that activity.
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

import java.util.Calendar;
import java.util.List;

import zalronex.android.pepecar.R;
import zalronex.android.pepecar.activities.ReservationManagementActivity;
import zalronex.android.pepecar.classesDeclaration.UserClasses.Reservation;

public class CustomListViewReservationAdapter extends ArrayAdapter<ReservationDisplay> {
	
	private Context context;
	private int layoutResourceId;	
	
    List<ReservationDisplay> data=null;        
    
    /**
     * Voucher and cancel walk three parents up to the ListView while invoice walks two, because
     * the buttons sit at different depths in the row layout. The position lookup uses the button's
     * direct parent, which the ListView resolves to its row.
     */
    private View.OnClickListener buttonGetVoucherClickListener = new View.OnClickListener() {                
    	public void onClick(View v) {
    		ListView vwParentRow = (ListView)v.getParent().getParent().getParent();
    		int position = vwParentRow.getPositionForView((View) v.getParent());

    		ReservationDisplay reservationDisplay = data.get(position);
    		Reservation reservation=reservationDisplay.reservation;
    		ReservationManagementActivity activity = (ReservationManagementActivity)context;
    		// The second argument joins the pickup location name and pickup date with a comma, the
    		// same pair each listener passes.
    		activity.cargaLayoutVoucher(reservation.getID(),((reservation.getPickuplocation().getName()+","+reservation.getPickupdate())), reservation.getDropoffdate());
    		    	}
    };    
    
    private View.OnClickListener buttonCancelReservationClickListener = new View.OnClickListener() {                
    	public void onClick(View v) {
    		ListView vwParentRow = (ListView)v.getParent().getParent().getParent();
    		int position = vwParentRow.getPositionForView((View) v.getParent());

    		ReservationDisplay reservationDisplay = data.get(position);
    		Reservation reservation=reservationDisplay.reservation;
    		ReservationManagementActivity activity = (ReservationManagementActivity)context;

    		activity.cargaLayoutCancellation(reservation.getID(),((reservation.getPickuplocation().getName()+","+reservation.getPickupdate())),reservation.getDropoffdate());    		
	}
    }; 
    
    private View.OnClickListener buttonInvoiceClickListener = new View.OnClickListener() {                
    	public void onClick(View v) {
    		ListView vwParentRow = (ListView)v.getParent().getParent();
    		int position = vwParentRow.getPositionForView((View) v.getParent());

    		ReservationDisplay reservationDisplay = data.get(position);
    		Reservation reservation=reservationDisplay.reservation;
    		ReservationManagementActivity activity = (ReservationManagementActivity)context;
    		activity.cargaLayoutFactura(reservation.getID(),((reservation.getPickuplocation().getName()+","+reservation.getPickupdate())), reservation.getDropoffdate());
    	}
    };    
	
	public CustomListViewReservationAdapter(Context context, int layoutResourceId, List<ReservationDisplay> data) {
        super(context, layoutResourceId, data);  
        this.context = context;  
        this.layoutResourceId = layoutResourceId;  
        this.data = data;  
    }  
	
	/**
	 * Rows are recycled through the holder; listeners are attached once when a row is inflated and
	 * find their position at click time.
	 */
	@Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        View row = convertView;  
        ReservationDisplayHolder holder = null;  
          
        if(row == null)  
        {  
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();  
            row = inflater.inflate(layoutResourceId, parent, false);  
              
            holder = new ReservationDisplayHolder();  
            holder.reservationCancel = (Button)row.findViewById (R.id.reservation_info_list_item_ButtonCancelReservation); 
            holder.reservationCancel.setOnClickListener(buttonCancelReservationClickListener);
            holder.reservationDropoff = (TextView)row.findViewById (R.id.reservation_info_list_item_TextViewDropoff);             
            holder.reservationNumber = (TextView)row.findViewById (R.id.reservation_info_list_item_TextViewReservationNumber);             
            holder.reservationPickup = (TextView)row.findViewById (R.id.reservation_info_list_item_TextViewPickup);             
            holder.reservationState = (TextView)row.findViewById (R.id.reservation_info_list_item_TextViewState);
            holder.reservationVoucher = (Button)row.findViewById (R.id.reservation_info_list_item_ButtonVoucher);
            holder.reservationVoucher.setOnClickListener(buttonGetVoucherClickListener);
            holder.reservationInvoice = (Button)row.findViewById (R.id.reservation_info_list_item_ButtonGetInvoice);
            holder.reservationInvoice.setOnClickListener(buttonInvoiceClickListener);
            
                              
            row.setTag(holder);  
        }else{  
            holder = (ReservationDisplayHolder)row.getTag();
        }  
        
        ReservationDisplay reservationDisplay = data.get(position);         
        
        Reservation reservation = reservationDisplay.reservation;
        
        holder.reservationPickup.setText(reservation.getPickuplocation().getName()+"\n"+reservation.getPickupdate());
        holder.reservationDropoff.setText(reservation.getDropoffdate());
        // A past drop-off shows only the invoice button; otherwise cancel and voucher are shown
        // and invoice is hidden. Both branches set all three buttons because a recycled row keeps
        // its previous visibility.
        if(previousToCurrent(reservation.getDropoffdate())){
        	holder.reservationCancel.setVisibility(Button.GONE);
        	holder.reservationVoucher.setVisibility(Button.GONE);
        	holder.reservationInvoice.setVisibility(Button.VISIBLE);
        }else{
        	holder.reservationCancel.setVisibility(Button.VISIBLE);
        	holder.reservationVoucher.setVisibility(Button.VISIBLE);
        	holder.reservationInvoice.setVisibility(Button.GONE);
        }
        holder.reservationNumber.setText(reservation.getID());
        // The state text is always overwritten, so a recycled row never shows the previous
        // reservation's state.
        if(reservation.getConfirmed())
        	holder.reservationState.setText("OK");
        else
        	holder.reservationState.setText("NO OK");
                
        return row;  
    }
	
	/**
	 * Takes the text before the first '-' as day/month/year and compares it with today, year
	 * first, then month, then day. It returns true only when the drop-off day is strictly before
	 * today. For example, with today in month 6 of year Y, a drop-off of 28/5/Y gives true and
	 * today's own date gives false. A string without two '/' separators throws.
	 */
	private Boolean previousToCurrent(String dropoffdate){
		Boolean res=false;
		String [] tmp=dropoffdate.split("-");
		String [] tmpDate=tmp[0].split("/");
		Calendar today = Calendar.getInstance();
		if(today.get(Calendar.YEAR)>Integer.valueOf(tmpDate[2])) // Año menor
			res=true;
		else if(today.get(Calendar.YEAR)==Integer.valueOf(tmpDate[2])){// Años iguales
			// Calendar.MONTH counts from 0, so 1 is added to compare it with the 1-based month in
			// the date text.
			if(today.get(Calendar.MONTH)+1 > Integer.valueOf(tmpDate[1]))
				res=true;
			else if(today.get(Calendar.MONTH)+1 == Integer.valueOf(tmpDate[1])){
				if(today.get(Calendar.DAY_OF_MONTH)>Integer.valueOf(tmpDate[0]))
					res=true;
			}
		}
		
		return res;
	}
	
	
	
    /**
     * Caches the row's child views and buttons so each lookup and listener assignment happens once
     * per inflated row.
     */
    static class ReservationDisplayHolder  
    {    	
    	Button reservationCancel;
    	TextView reservationDropoff;
    	TextView reservationNumber;
    	TextView reservationPickup;
    	TextView reservationState;
    	Button reservationVoucher;
    	Button reservationInvoice;
    }  
}

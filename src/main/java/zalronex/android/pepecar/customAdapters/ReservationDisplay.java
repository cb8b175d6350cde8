/*
 * Wraps one Reservation for CustomListViewReservationAdapter, which reads the package-private
 * field directly. The no-arg constructor leaves it null.
 */
package zalronex.android.pepecar.customAdapters;

import zalronex.android.pepecar.classesDeclaration.UserClasses.Reservation;

public class ReservationDisplay {
	
	Reservation reservation;
	
	
		public ReservationDisplay(){
		}
       public ReservationDisplay(Reservation reservation) 
       {
            this.reservation = reservation;            
       }
}

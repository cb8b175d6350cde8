/*
 * Serializable model of one rental quote as returned by the quote services: pickup and dropoff
 * locations, dates, many price totals in rate and converted currencies, cancellation-insurance
 * amounts, and nested Car, Affiliate and User objects. Gson builds it through the implicit no-arg
 * constructor, so the field initializers run first and any nested object the JSON omits stays an
 * empty instance rather than null. Apart from the debit-card flag it is read-only once parsed.
 * getPaymentOptionsAsString turns the numeric payment codes into labels in a fixed display order.
 */
package zalronex.android.pepecar.classesDeclaration.QuoteClasses;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import zalronex.android.pepecar.classesDeclaration.LocationClasses.Location;

public class Quote implements Serializable {
	
	private String idquote;
	private String idquoteslist;
	private String idprovider;
	private String idgroup;
	/**
	 * Initialised here so getLocationpickup and getLocationdropoff return an empty Location when
	 * the JSON has no such object.
	 */
	private Location locationpickup = new Location();
	private Location locationdropoff = new Location();
	private String pickupdatetime;
	private String dropoffdatetime;
	/**
	 * Numeric payment codes; getPaymentOptionsAsString maps 0, 1 and 2 and ignores any other
	 * value.
	 */
	private int[] possiblepaymentoptions;
	private int percent_completed;
	private Boolean isclient;
	private float total;
	private float total_paydestination;
	private float total_payonline;
	private float total_paypartial_now;
	private float total_paypartial_now_with_cancellationinsurance;
	private float total_paypartial_destination;
	private float total_payonline_with_cancellationinsurance;
	private float total_paypartial_now_with_cancellationinsurance_converted;
	private float total_paypartial_now_converted;
	private float total_paypartial_destination_converted;
	private float total_paypartial_destination_moneda;
	private float total_payonline_converted;
    private float total_payonline_with_cancellationinsurance_converted;
    private String langISO;
    private float total_paydestination_converted;
    private float total_rate_converted;
    private String client_currency;
    
    /*Permite pago con tarjeta de débito*/
    private Boolean permite_tarjeta_debito;

	
	private int days;
	private String conditions;
	private String conditions_cancelprotection;
	private String realprovider;
	private float total_rate;

	private String latitud;
	private String longitud;
	/**
	 * CarQuotesList_Response calls getCar().getModelname() on every parsed quote, so this default
	 * keeps that call from hitting a null car when the JSON omits it.
	 */
	private Car car = new Car();
	private Affiliate affiliate = new Affiliate();
	private User driver = new User();
	private String isocodedestino;

	private Boolean cancellationinsurance;
	private float cancellationinsurance_paypartial;
	private float cancellationinsurance_payonline;
	private float cancellationinsurance_paypartial_converted;
	private float cancellationinsurance_payonline_converted;
	
	private String providerimgsrc;
	private Boolean obligavuelo;
	private String rate_ppage;

	private int[] possiblepickupplaces;
	private String payment_type;
	private String pepe_payment_type;
	private String real_client_currency;
	private String datetime;
	private String datetimestring;
	private String rate_currency;

	/**
	 * Array of Booleans, not primitives, so entries may be null.
	 */
	private Boolean[] cancellation_insurance_by_payment;
	private String country_currency;
	
	private String colaborador_tarifa;
	private String colaborador_grupo;
	private String colaborador_pickup;
	private String colaborador_dropoff;
	private String hide_logo_partner_furgo;
	private String client_country;
	
	
	public Car getCar() {
		return car;
	}	

	public float getTotal() {
		return total;
	}	

	/**
	 * Returns the internal array itself, so changes made by the caller alter this quote.
	 */
	public int[] getPossiblepaymentoptions() {
		return possiblepaymentoptions;
	}		
	
	public String getIdquote() {
		return idquote;
	}
	public String getIdquoteslist() {
		return idquoteslist;
	}
	public Location getLocationpickup() {
		return locationpickup;
	}
	public Location getLocationdropoff() {
		return locationdropoff;
	}
	public String getDropoffdatetime() {
		return dropoffdatetime;
	}	
	public String getPickupdatetime() {
		return pickupdatetime;
	}
	public float getTotal_paydestination() {
		return total_paydestination;
	}
	public float getTotal_payonline() {
		return total_payonline;
	}
	public float getTotal_paypartial_now() {
		return total_paypartial_now;
	}
	public float getTotal_paypartial_destination() {
		return total_paypartial_destination;
	}
	public float getTotal_payonline_with_cancellationinsurance() {
		return total_payonline_with_cancellationinsurance;
	}
	public float getTotal_paypartial_now_with_cancellationinsurance() {
		return total_paypartial_now_with_cancellationinsurance;
	}
	public float getTotal_paypartial_now_with_cancellationinsurance_converted() {
		return total_paypartial_now_with_cancellationinsurance_converted;
	}
	public float getTotal_paypartial_now_converted() {
		return total_paypartial_now_converted;
	}
	public float getTotal_paypartial_destination_converted() {
		return total_paypartial_destination_converted;
	}
	public float getTotal_paypartial_destination_moneda() {
		return total_paypartial_destination_moneda;
	}
	public float getTotal_payonline_converted() {
		return total_payonline_converted;
	}
	public float getTotal_payonline_with_cancellationinsurance_converted() {
		return total_payonline_with_cancellationinsurance_converted;
	}
	public String getLangISO() {
		return langISO;
	}
	public float getTotal_paydestination_converted() {
		return total_paydestination_converted;
	}
	public float getTotal_rate_converted() {
		return total_rate_converted;
	}

	public String getClient_currency() {
		return client_currency;
	}
		
	public Boolean getPermite_tarjeta_debito() {
		return permite_tarjeta_debito;
	}
	/**
	 * Returns an empty list when no codes were sent. Otherwise it maps code 0 to FPM, 1 to POA and
	 * 2 to PPM, then builds a fresh list in the fixed order PPM, FPM, POA and removes each label
	 * that was not found. The input order and any repeated codes therefore have no effect: codes
	 * [1, 0, 1] give [FPM, POA], and [2, 1] give [PPM, POA].
	 */
	public List<String> getPaymentOptionsAsString(){
		
		List<String> result = new LinkedList<String>();
		if(possiblepaymentoptions!=null){
			for(int j=0; j<possiblepaymentoptions.length ;j++)
			{
				int index=possiblepaymentoptions[j];
				
				switch (index) {
	            case 0:  
	                 result.add("FPM");
	                 break;
	            case 1:  
	                result.add("POA");
	                break;
	            case 2:  
	            	 result.add("PPM");
	                break;
	            
	               }
			}
			//La openrtura amb la primera opció de pagament (CANTIDAD A PAGAR AHORA.. (PPM) -> FPM -> POA.
			//Ordena Result
			 List<String> results_ordered = new LinkedList<String>();
			 results_ordered.add("PPM");
			 results_ordered.add("FPM");
			 results_ordered.add("POA");
			 
			 //La quitamos si no existe
			 if(!result.contains("PPM"))
				 results_ordered.remove("PPM");
			 if(!result.contains("FPM"))
				 results_ordered.remove("FPM");
			 if(!result.contains("POA"))
				 results_ordered.remove("POA");
			
			 // The first list is only used for the contains checks; the ordered list is what the
			 // caller gets.
			 result = results_ordered;
			 
			return result;
		}else{
			return result;
		}
	}	

	public String getRate_currency() {
		return rate_currency;
	}
	public String getRate_ppage() {
		return rate_ppage;
	}
	public int getDays() {
		return days;
	}
	public String getConditions() {
		return conditions;
	}
	public String getConditions_cancelprotection() {
		return conditions_cancelprotection;
	}
	public String getRealprovider() {
		return realprovider;
	}
	public float getTotal_rate() {
		return total_rate;
	}	
	public Boolean[] getCancellation_insurance_by_payment() {
		return cancellation_insurance_by_payment;
	}

	public void setPermite_tarjeta_debito(Boolean permite_tarjeta_debito) {
		this.permite_tarjeta_debito = permite_tarjeta_debito;
	}
	
}

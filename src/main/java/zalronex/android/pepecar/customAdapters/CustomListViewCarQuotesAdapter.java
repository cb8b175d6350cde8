/*
 * Binds a list of car quotes to rows of icons and texts, one QuoteDisplay per row. getView
 * inflates a row only when no recycled one is passed in, and it caches the row's child views in a
 * holder kept as the row tag. It then sets or hides every optional field explicitly, so a reused
 * row keeps nothing from its previous item. Payment-type labels are packed into the first free
 * slots, and an item's car image can be swapped later through modifyCarImageOfItem.
 */
package zalronex.android.pepecar.customAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zalronex.android.pepecar.R;
import zalronex.android.pepecar.utils.UtilsClass;

public class CustomListViewCarQuotesAdapter extends ArrayAdapter<QuoteDisplay>{
	Context context;
	int layoutResourceId;
	List<QuoteDisplay> data = null;

	public CustomListViewCarQuotesAdapter(Context context, int layoutResourceId, List<QuoteDisplay> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		QuoteDisplayHolder holder = null;

		if (row == null) {
			// The context must be an Activity, since the inflater is taken from it and any other
			// context fails at this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Passing the parent with attachToRoot false applies its layout parameters while
			// leaving attachment of the row to the list.
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new QuoteDisplayHolder();

			holder.carImage = (ImageView) row.findViewById(R.id.carquotes_list_item_carImage);
			holder.carACImage = (ImageView) row.findViewById(R.id.carquotes_list_item_acImage);
			holder.carDoorsImage = (ImageView) row.findViewById(R.id.carquotes_list_item_doorImage);
			holder.carTransmitionImage = (ImageView) row.findViewById(R.id.carquotes_list_item_transmitionImage);
			holder.carGPSImage = (ImageView) row.findViewById(R.id.carquotes_list_item_gpsImage);
			holder.carNameText = (TextView) row.findViewById(R.id.carquotes_list_item_carName);
			holder.carPaxImage = (ImageView) row.findViewById(R.id.carquotes_list_item_paxImage);
			holder.carPriceText = (TextView) row.findViewById(R.id.carquotes_list_item_carPrice);
			holder.carAirportDeskText = (TextView) row.findViewById(R.id.carquotes_list_item_airportdeskText);
			holder.carpaymenttype1Text = (TextView) row.findViewById(R.id.carquotes_list_item_paymenttype1Text);
			holder.carpaymenttype2Text = (TextView) row.findViewById(R.id.carquotes_list_item_paymenttype2Text);
			holder.carpaymenttype3Text = (TextView) row.findViewById(R.id.carquotes_list_item_paymenttype3Text);
			holder.quoteSelected = (ImageView) row.findViewById(R.id.carquotes_list_item_selectImage);
			holder.carDieselImage = (ImageView) row.findViewById(R.id.carquotes_list_item_dieselImage);
			holder.carPartnerLogo = (ImageView) row.findViewById(R.id.carquotes_list_item_partnerLogo);
			holder.carDebitCardImage = (ImageView) row.findViewById(R.id.carquotes_list_item_debitcardImage);
			holder.carPriceByDayText = (TextView) row.findViewById(R.id.carquotes_list_item_carPriceByDay);
			row.setTag(holder);
		}
		else
		{
			// A recycled row already carries the holder set in the branch above, so the view
			// lookups are not repeated.
			holder = (QuoteDisplayHolder)row.getTag();
		}

		QuoteDisplay quoteDisplay = data.get(position);
		holder.carImage.setImageDrawable(quoteDisplay.carImage);
		// A null drawable hides its icon with GONE, which frees its space. The icon is made
		// visible again explicitly, because a recycled row may have hidden it.
		if (quoteDisplay.carPartnerImage == null) {
			holder.carPartnerLogo.setVisibility(View.GONE);
		} else {
			holder.carPartnerLogo.setVisibility(View.VISIBLE);
			holder.carPartnerLogo.setImageDrawable(quoteDisplay.carPartnerImage);
		}
		if (quoteDisplay.carDoorsImage == null) {
			holder.carDoorsImage.setVisibility(View.GONE);
		} else {
			holder.carDoorsImage.setVisibility(View.VISIBLE);
			holder.carDoorsImage.setImageDrawable(quoteDisplay.carDoorsImage);
		}
		holder.carTransmitionImage.setImageDrawable(quoteDisplay.carTransmitionImage);
		holder.carNameText.setText(quoteDisplay.carNameText);
		if (quoteDisplay.carPaxImage == null) {
			holder.carPaxImage.setVisibility(View.GONE);
		} else {
			holder.carPaxImage.setVisibility(View.VISIBLE);
			holder.carPaxImage.setImageDrawable(quoteDisplay.carPaxImage);
		}
		// Each price is the preformatted text followed by the symbol for the quote's client
		// currency. The per-day price also gets the day suffix from resources.
		holder.carPriceText.setText(quoteDisplay.carPriceText+UtilsClass.getCurrencySymbol(quoteDisplay.quote.getClient_currency()));
		holder.carPriceByDayText.setText(quoteDisplay.carPriceByDayText+UtilsClass.getCurrencySymbol(quoteDisplay.quote.getClient_currency())+context.getString(R.string.indicator_Day));

		// All three payment slots are hidden first, so slots a previous item used disappear. Each
		// accepted type then fills the next slot in turn.
		holder.carpaymenttype1Text.setVisibility(View.GONE);
		holder.carpaymenttype2Text.setVisibility(View.GONE);
		holder.carpaymenttype3Text.setVisibility(View.GONE);
		TextView carPaymentTextObject = holder.carpaymenttype1Text;
		int position_of_textview = 1;
		// Worked cases: with all three types, the labels land in slots 1, 2 and 3. With only full
		// online and partial online, they take slots 1 and 2. With on-arrival and partial online,
		// they also take slots 1 and 2.
		if (quoteDisplay.carFullOnArrivalImage == true) {
			carPaymentTextObject.setText(R.string.text_paymenttype_POA);
			carPaymentTextObject.setVisibility(View.VISIBLE);
			carPaymentTextObject = holder.carpaymenttype2Text;
			position_of_textview = 2;
		}
		if (quoteDisplay.carFullonlineImage == true) {
			carPaymentTextObject.setText(R.string.text_paymenttype_FPM);
			carPaymentTextObject.setVisibility(View.VISIBLE);
			// position_of_textview is 2 only when on-arrival took slot 1. In that case full online
			// sits in slot 2 and the next label moves to slot 3.
			if(position_of_textview == 2){
					carPaymentTextObject = holder.carpaymenttype3Text; 
			}else{
				carPaymentTextObject = holder.carpaymenttype2Text;
			}
		}
		if (quoteDisplay.carPartialonlineImage == true) {
			carPaymentTextObject.setText(R.string.text_paymenttype_PPM);
			carPaymentTextObject.setVisibility(View.VISIBLE);
		}
		// The airport desk entry is a flag rather than a drawable, so it only toggles the
		// visibility of the text.
		if (quoteDisplay.carAirportDeskImage == false) {
			holder.carAirportDeskText.setVisibility(View.GONE);
		} else {
			holder.carAirportDeskText.setVisibility(View.VISIBLE);
		}
		if (quoteDisplay.carACImage == null) {
			holder.carACImage.setVisibility(View.GONE);
		} else {
			holder.carACImage.setImageDrawable(quoteDisplay.carACImage);
			holder.carACImage.setVisibility(View.VISIBLE);
		}
		if (quoteDisplay.carDieselImage == null) {
			holder.carDieselImage.setVisibility(View.GONE);
		} else {
			holder.carDieselImage.setVisibility(View.VISIBLE);
			holder.carDieselImage.setImageDrawable(quoteDisplay.carDieselImage);
		}
		if (quoteDisplay.carGPSImage == null) {
			holder.carGPSImage.setVisibility(View.GONE);
		} else {
			holder.carGPSImage.setVisibility(View.VISIBLE);
			holder.carGPSImage.setImageDrawable(quoteDisplay.carGPSImage);
		}
		if (quoteDisplay.carDebitCardImage != null) {
			holder.carDebitCardImage.setImageDrawable(quoteDisplay.carDebitCardImage);
			holder.carDebitCardImage.setVisibility(View.VISIBLE);
		} else {
			holder.carDebitCardImage.setVisibility(View.GONE);
		}
		return row;
	}
	
	/**
	 * Replaces the stored drawable only for an in-range position and a non-null image. The list
	 * shows the new image when that row is next bound by getView.
	 */
	public void modifyCarImageOfItem(int itemPosition, Drawable carImage) {
		if (itemPosition >= 0 && itemPosition < data.size()) {
			if (carImage != null) {
				data.get(itemPosition).carImage = carImage;
			}
		}
	}

	/**
	 * Child views of one row, looked up once and stored as the row's tag.
	 */
	static class QuoteDisplayHolder {
		ImageView carImage;
		ImageView carDebitCardImage;
		ImageView carGPSImage;
		ImageView carDieselImage;
		ImageView carACImage;
		ImageView carTransmitionImage;
		ImageView carPaxImage;
		ImageView carDoorsImage;
		TextView carNameText ;
		ImageView carPartnerLogo;
		TextView carAirportDeskText ;
		TextView carPriceText;
		TextView carpaymenttype1Text;
		TextView carpaymenttype2Text;
		TextView carpaymenttype3Text;
		ImageView quoteSelected;
		TextView carPriceByDayText;
	}
}

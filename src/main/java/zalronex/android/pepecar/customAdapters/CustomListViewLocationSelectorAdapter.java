/*
 * Shows a list of strings, one per row, in a layout whose text view displays the string. Rows are
 * inflated only when none is recycled, and their views are cached in a holder kept as the row tag.
 */
package zalronex.android.pepecar.customAdapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zalronex.android.pepecar.R;

public class CustomListViewLocationSelectorAdapter extends ArrayAdapter<String>{
    Context context;
    int layoutResourceId;
    List<String> data = null;

    public CustomListViewLocationSelectorAdapter(Context context, int layoutResourceId, List<String> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row  = convertView;
        LocationSelectorDisplayHolder holder= null;
        if(row == null){
            // The context must be an Activity, because the inflater is obtained from it.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent,false);

            holder = new LocationSelectorDisplayHolder();
            holder.text = (TextView) row.findViewById(R.id.customLocationselectorText);
            holder.image = (ImageView) row.findViewById(R.id.customLocationselectorNext);

            row.setTag(holder);

        }else{
            holder = (LocationSelectorDisplayHolder) row.getTag();
        }

        // Only the text changes from row to row; the holder's image view keeps whatever the layout
        // defines.
        String locationSelectorDisplay = data.get(position);
        holder.text.setText(locationSelectorDisplay);
        return row;
    }

    static class LocationSelectorDisplayHolder{
        TextView text;
        ImageView image;
    }
}

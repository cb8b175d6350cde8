/*
 * Serves a fixed list of strings through a custom Filter and shows only the latest filter result.
 * Case-insensitive prefix matches come first, then substring matches. getCount and getItem read
 * filterData rather than ArrayAdapter's own storage. The inherited getView fetches items through
 * getItem, so it renders the filtered list. The adapter starts empty until filterNow or the
 * framework runs the filter.
 */
package zalronex.android.pepecar.customAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.LinkedList;
import java.util.List;

public class CustomStringAdapterWithFilter extends ArrayAdapter<String>{
	Context context;
	int resource;
	int textViewResourceId;
	List<String> allData = null;
	List<String> filterData;
	
	/**
	 * Filter calls performFiltering on a worker thread and publishResults on the UI thread, so
	 * filterData is swapped only on the UI thread.
	 */
	Filter myFilter = new Filter() {    
		@SuppressWarnings("unchecked")
		@Override    
		protected void publishResults(CharSequence constraint, FilterResults results) {     
			// No match empties filterData. Only a null constraint, which has no values, keeps the
			// previous contents and invalidates the view.
			if(results!=null && results.values != null) {      
				filterData = (List<String>)results.values;      
				notifyDataSetChanged();     
			}else{      
				notifyDataSetInvalidated();     
			}    
		}
	
	    @Override    
	    protected FilterResults performFiltering(CharSequence constraint) {     
	    	FilterResults filterResults = new FilterResults();     
	    	    if(constraint!=null) { 

	    	        // An item lands in at most one of the two lists, and each list keeps the order
	    	        // of allData. For example, "ma" against Madrid, Roma, Malaga gives Madrid,
	    	        // Malaga, Roma.
	    	        String constraintEvaluated=constraint.toString().toLowerCase();
	    	        List<String> startsWithList=new LinkedList<String>();
	    	        List<String> containsList=new LinkedList<String>();
	    	        for(String currentEvaluated:allData){
	    	        	String currentEvaluatedLowerCase=currentEvaluated.toLowerCase();
	    	        	if (currentEvaluatedLowerCase.startsWith(constraintEvaluated)) 
	    	        		startsWithList.add(currentEvaluated);
	    	        	else if (currentEvaluatedLowerCase.contains(constraintEvaluated))
	    	        		containsList.add(currentEvaluated);	    	        		
	    	        }

	    	        List<String> res = new LinkedList<String>();     
	    	        res.addAll(startsWithList);
	    	        res.addAll(containsList);
	    	        filterResults.values=res;	
	    	        filterResults.count=res.size();
	    	    }    
	    	    return filterResults;   
	    }   
	};	
	
	public CustomStringAdapterWithFilter(Context context, int resource, int textViewResourceId, List<String> data) {
		// No list is passed to the base adapter; the visible items come only from the getCount and
		// getItem overrides.
		super(context, resource, textViewResourceId);
		this.context = context;
		allData = data;
		this.resource = resource;		
		// Empty at first, so getCount returns 0 until the first filter result is published.
		filterData = new LinkedList<String>();
	}
	
	@Override    
	public int getCount() {     
		return filterData.size();    
	}
	
	@Override
	public String getItem(int index){
		return filterData.get(index);
	}
	
	@Override    
	public View getView(int position, View convertView, ViewGroup parent) {     
	return super.getView(position, convertView, parent);    
	}	
	
	@Override   
	public Filter getFilter() {     
		return myFilter;   
	}	
	
	/**
	 * Filtering is asynchronous; the list changes only after publishResults runs.
	 */
	public void filterNow(CharSequence constraint) {
	    getFilter().filter(constraint);    
	}	
	
}

/*
 * Backs an expandable list of checkbox options that serves either car categories or payment types,
 * with the mode chosen once from the size of the first child list. Each child row's checkbox reads
 * and writes a boolean array indexed by child position, so ticks survive row recycling and group
 * collapse. getSelectedItems then maps the ticked positions to fixed code strings, and the
 * restablish methods tick every entry again.
 */
package zalronex.android.pepecar.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import zalronex.android.pepecar.R;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    //declarations
    private Context context;
    private ArrayList<String> groups;
    private ArrayList<ArrayList<String>> children;
    private int who; //holds 0 for car categories, 1 for payment types
    private final int CARCATEGORIES=0;
    private final int PAYMENT_TYPES=1;

    //Preference variables
    private Boolean[] carCategoriesCheckStates = new Boolean[]{true,true,true,true,true,true,true,true};
    /**
     * One flag per child position, all true at start. Child positions must stay below eight for
     * categories and below three for payment types, because they index these arrays directly.
     */
    private Boolean[] paymentTypesCheckStates = new Boolean[]{true,true,true};

    //Constructor
    public CustomExpandableListAdapter(Context context, ArrayList<String>groups, ArrayList<ArrayList<String>> children){
        this.context=context;
        this.groups=groups;
        this.children = children;

        // Only the first group is inspected, and it must exist. For example, eight category
        // children give CARCATEGORIES, while three payment children fall to PAYMENT_TYPES; any
        // first group of three or fewer means payment types.
        if(children.get(0).size()>3){//more than 3 children means car categories
            who=CARCATEGORIES;
        }else{//otherwise it has to be payment types
            who =PAYMENT_TYPES;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position itself serves as the id, so ids are unique only within one group.
        return childPosition;
    }

    /**
     A view that displays the given expandable list child and respective checkbox
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view,
    ViewGroup parent) {

        //Declarations
        String child = (String)getChild(groupPosition,childPosition);
        //Because adapter view can be reused (called more than 1 child)
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.expandablelistview_child, null);

        }
        //Setup
        CheckBox child_checkbox = (CheckBox)view.findViewById(R.id.expandableCheckboxChild);

        //Set the retrieved text from string to checkbox.
        child_checkbox.setText(child);

        if(who==CARCATEGORIES){
            // The tick is set from stored state on every bind, because a reused view may still
            // show the tick of a different child.
            child_checkbox.setChecked(carCategoriesCheckStates[childPosition]);
        }else{
            child_checkbox.setChecked(paymentTypesCheckStates[childPosition]);
        }



        // A new listener is attached on every bind so that it captures this call's childPosition,
        // replacing the listener left on a recycled view. A CheckBox toggles itself before onClick
        // runs, so isChecked already holds the new state.
        child_checkbox.setOnClickListener(new View.OnClickListener(){
            //Set listener to keep track of the check/uncheck actions of the user.
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox)v;
                if(who==CARCATEGORIES){
                    carCategoriesCheckStates[childPosition] =checkBox.isChecked();
                }else{
                    paymentTypesCheckStates[childPosition] = checkBox.isChecked();
                }

            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // If the group lookup fails, for example because the position is out of range, this
        // reports zero children instead of throwing.
        int count = 0;
        try {
            count = children.get(groupPosition).size();
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

                String group_title = (String) getGroup(groupPosition);
                if(convertView==null){
                    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.expandablelistview_group, null);
                }

                TextView title = (TextView)convertView.findViewById(R.id.expandableTextviewGrouptitle);
                title.setText(group_title);

                return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * returns those car categories or payment types that user has selected
     */
    public List<String> getSelectedItems(){
        // The mode fixed in the constructor picks the mapping, so the result never mixes the two
        // lists.
        List<String> selectedItems;
        if(who==CARCATEGORIES){
            selectedItems = getSelectedCarCategories();
        }else{
            selectedItems = getSelectedPaymentTypes();
        }
        return selectedItems;
    }

    private List<String> getSelectedCarCategories(){
        List<String> selectedCarCategories = new LinkedList<>();

        // Position i of the state array maps to the i-th code here, so the order of the category
        // children must follow this order. With all eight ticked, every code is returned in this
        // sequence.
        if(carCategoriesCheckStates[0] == true){
            selectedCarCategories.add("AAA");
        }
        if(carCategoriesCheckStates[1]==true){
            selectedCarCategories.add("BBB");
        }
        if(carCategoriesCheckStates[2]==true){
            selectedCarCategories.add("CCC");
        }
        if(carCategoriesCheckStates[3] == true){
            selectedCarCategories.add("DDD");
        }
        if(carCategoriesCheckStates[4]==true){
            selectedCarCategories.add("EEE");
        }
        if(carCategoriesCheckStates[5]==true){
            selectedCarCategories.add("FFF");
        }
        if(carCategoriesCheckStates[6]==true){
            selectedCarCategories.add("GGG");
        }
        if(carCategoriesCheckStates[7]==true){
            selectedCarCategories.add("HHH");
        }

        return selectedCarCategories;
    }

    private List<String> getSelectedPaymentTypes(){
        List<String> selectedPaymentTypes = new LinkedList<>();
        // The three payment flags use the same positional mapping.
        if(paymentTypesCheckStates[0] == true){
            selectedPaymentTypes.add("POA");
        }
        if(paymentTypesCheckStates[1]==true){
            selectedPaymentTypes.add("FPM");
        }
        if(paymentTypesCheckStates[2]==true){
            selectedPaymentTypes.add("PPM");
        }
        return selectedPaymentTypes;
    }

    public void restablishcarCategories(){
        // Only the stored flags change. Checkbox views already on screen keep their displayed
        // state until they are next bound.
        for(int i=0;i<carCategoriesCheckStates.length;i++){
            carCategoriesCheckStates[i] = true;
        }
    }

    public void restablishPaymentTypes(){
        for(int i=0;i<paymentTypesCheckStates.length;i++){
            paymentTypesCheckStates[i] = true;
        }
    }
}

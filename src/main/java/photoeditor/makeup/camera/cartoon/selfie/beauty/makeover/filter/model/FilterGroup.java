/*
 * One filter category read by Gson, with its name and its filter items. removeIosOnlyFilters drops
 * items flagged iosOnly and records whether any remain, which isActive reports. applyGroupIndex
 * stamps the group's index on each item.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterGroup{

    @SerializedName("category")
    private String category;

    @SerializedName("filters")
    private ArrayList<FilterItem> filters;

    /**
     * Stays false until removeIosOnlyFilters runs, whatever the list holds.
     */
    private boolean hasFilters;

    public void removeIosOnlyFilters(){
        // filters must be non-null; Gson leaves it null when the key is missing from the JSON.
        Iterator<FilterItem> iterator = this.filters.iterator();
        while (iterator.hasNext())
        {
            FilterItem item = iterator.next();
            if(item.isIosOnly()){
                iterator.remove();
            }
        }
        hasFilters = filters.size()>0;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<FilterItem> getFilters() {
        return filters;
    }

    public ArrayList<String> getFilterNames() {
        ArrayList<String> names = new ArrayList<>();
        for(FilterItem item: filters){
            names.add(item.getName());
        }
        return names;
    }

    public int getFilterCount() {
        return filters.size();
    }

    public boolean isActive() {
        return hasFilters;
    }

    @Override
    public String toString() {
        return "FilterGroup{" +
                "\ncategory='" + category + '\'' +
                "\n, filters=\n" + filters +
                "\n}\n\n";
    }

    public void applyGroupIndex(int groupIndex) {
        for(FilterItem item: this.filters) {
            item.setGroupIndex(groupIndex);

        }
    }

    public void onIndexChanged(int index) {

    }
}

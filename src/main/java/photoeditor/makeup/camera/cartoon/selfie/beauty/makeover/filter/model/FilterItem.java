/*
 * A filter entry read by Gson with its name and iosOnly flag, plus the index of its group, which
 * FilterGroup.applyGroupIndex sets.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model;

import com.google.gson.annotations.SerializedName;

public class FilterItem{

    @SerializedName("name")
    private String name;

    @SerializedName("iosOnly")
    private boolean iosOnly;

    /**
     * Stays 0 until applyGroupIndex sets it.
     */
    private int groupIndex;

    public int getGroupIndex() {
        return groupIndex;
    }

    public boolean isIosOnly() {
        return iosOnly;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "FilterItem{" +
                "\nname='" + name + '\'' +
                "\n, iosOnly='" + iosOnly + '\'' +
                "\n, groupIndex='" + groupIndex + '\'' +
                "\n}\n\n";
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }
}

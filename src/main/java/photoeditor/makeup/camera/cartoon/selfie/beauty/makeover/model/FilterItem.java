/*
 * Gson model of one filter entry. Its order, premium flag, thumbnail and transform strings come
 * from JSON, while its position and success state are kept outside the JSON. Every field except
 * order has a getter, and reset does nothing.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model;

import com.google.gson.annotations.SerializedName;

/**
 * Only order, premium, thumb and transform carry SerializedName annotations. groupIndex, index and successful
 * are set through the setters below.
 */
public class FilterItem {
    @SerializedName("order")
    private int order;
    @SerializedName("premium")
    private boolean premium;
    @SerializedName("thumb")
    private String thumb;
    @SerializedName("transform")
    private String transform;

    private int groupIndex;
    private int index;
    private boolean successful;

    public int getGroupIndex() {
        return groupIndex;
    }
    public int getIndex() {
        return index;
    }
    public String getThumb() {
        return thumb;
    }
    public String getTransform() {
        return transform;
    }
    public boolean isPremium() {
        return premium;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        // index is left out of the printed form, while groupIndex and successful are printed
        // inside quotes.
        return "ArtBotItem{" +
                "\norder=" + order +
                "\n, premium=" + premium +
                "\n, thumb='" + thumb + '\'' +
                "\n, transform='" + transform + '\'' +
                "\n, groupIndex='" + groupIndex + '\'' +
                "\n, successful='" + successful + '\'' +
                "\n}\n\n";
    }

    /**
     * Empty, so calling it changes no field.
     */
    public void reset() {}

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}

/*
 * Groups a list of MaskInfo with a guid, a thumbnail and a default colour. setMaskInfoList fills
 * the list with fresh MaskInfo copies, while getMaskInfoList hands out the live list itself, so
 * callers that change it change this pattern. toString prints every field; list items use Object's
 * default text, because MaskInfo does not override toString.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern;

import java.util.ArrayList;

public class PatternInfo {
    /**
     * guid and thumbnail start empty rather than null, so toString and getThumbnail never see null
     * unless a setter passes one.
     */
    private String guid = "";
    private String thumbnail = "";
    private int defaultColor = 0;
    private ArrayList<MaskInfo> maskInfoList = new ArrayList<>();

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ArrayList<MaskInfo> getMaskInfoList() {
        return maskInfoList;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        return "PatternInfo{" +
                "guid='" + guid + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", maskInfoList=" + maskInfoList +
                ", defaultColor=" + defaultColor +
                '}';
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * A null argument throws NullPointerException in the copy constructor before anything is
     * cleared. A null element throws during the loop and leaves the list partly filled.
     */
    public void setMaskInfoList(ArrayList<MaskInfo> maskInfoList) {
        // Copied first, as the argument can be this pattern's own list, which is cleared below.
        maskInfoList = new ArrayList<>(maskInfoList);
        if (this.maskInfoList != null) {
            this.maskInfoList.clear();
        }
        for (int i = 0; i < maskInfoList.size(); i++) {
            // Each MaskInfo gets a new object, but the Point objects are shared with the source,
            // so moving a source Point also moves this copy's landmark. All 21 MaskInfo fields are
            // copied here.
            MaskInfo maskInfoNew = new MaskInfo();

            maskInfoNew.setRightEye(maskInfoList.get(i).rightEye);
            maskInfoNew.setMouth(maskInfoList.get(i).mouth);
            maskInfoNew.setNose(maskInfoList.get(i).nose);
            maskInfoNew.setLeftEye(maskInfoList.get(i).leftEye);
            maskInfoNew.setMaskUrl(maskInfoList.get(i).maskUrl);
            maskInfoNew.setMaskName(maskInfoList.get(i).maskName);
            maskInfoNew.setMaskIcon(maskInfoList.get(i).maskIcon);
            maskInfoNew.setMaskTitle(maskInfoList.get(i).maskTitle);
            maskInfoNew.setLeftCheek(maskInfoList.get(i).leftCheek);
            maskInfoNew.setLeftBrow(maskInfoList.get(i).leftBrow);
            maskInfoNew.setRightCheek(maskInfoList.get(i).rightCheek);
            maskInfoNew.setRightBrow(maskInfoList.get(i).rightBrow);
            maskInfoNew.setJawRight(maskInfoList.get(i).jawRight);
            maskInfoNew.setJawLeft(maskInfoList.get(i).jawLeft);
            maskInfoNew.setLipTop(maskInfoList.get(i).lipTop);
            maskInfoNew.setNoseTip(maskInfoList.get(i).noseTip);
            maskInfoNew.setLipBottom(maskInfoList.get(i).lipBottom);
            maskInfoNew.setMaskColor(maskInfoList.get(i).maskColor);
            maskInfoNew.setChin(maskInfoList.get(i).chin);
            maskInfoNew.setForehead(maskInfoList.get(i).forehead);
            maskInfoNew.setFaceType(maskInfoList.get(i).faceType);

            this.maskInfoList.add(maskInfoNew);
        }

    }
}

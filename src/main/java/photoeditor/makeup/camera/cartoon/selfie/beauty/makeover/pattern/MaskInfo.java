/*
 * Carries one mask's face landmark positions as android Points, together with its url, title,
 * name, colour and icon strings and an int faceType. Fields are package-private because
 * PatternInfo.setMaskInfoList copies every one of them by direct field access; a new field must be
 * added there too, or copies lose it. Chin, forehead, jaws, lips, nose tip, right brow and
 * faceType have setters but no getters, so code outside this package can write them but not read
 * them.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern;

import android.graphics.Point;

public class MaskInfo {
    /**
     * Every Point is null until its setter runs; nothing here checks that landmarks are set or
     * consistent.
     */
    Point leftEye, rightEye, nose, mouth, noseTip, leftCheek, leftBrow, rightCheek, rightBrow;
    Point jawLeft, jawRight;
    Point lipTop, lipBottom;
    Point chin, forehead;
    /**
     * Strings stay null until set; getMaskColor and getMaskUrl return that null as is.
     */
    String maskUrl, maskTitle, maskName, maskColor, maskIcon;
    /**
     * Defaults to 0 when never set.
     */
    int faceType;

    public void setMaskTitle(String maskTitle) {
        this.maskTitle = maskTitle;
    }

    public void setMaskIcon(String maskIcon) {
        this.maskIcon = maskIcon;
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
    }

    public String getMaskTitle() {
        return maskTitle;
    }

    public Point getLeftEye() {
        return leftEye;
    }

    public Point getRightEye() {
        return rightEye;
    }

    public Point getNose() {
        return nose;
    }

    public Point getMouth() {
        return mouth;
    }

    public String getMaskIcon() {
        return maskIcon;
    }

    public void setLeftEye(Point leftEye) {
        this.leftEye = leftEye;
    }

    public void setRightEye(Point rightEye) {
        this.rightEye = rightEye;
    }

    public void setNose(Point nose) {
        this.nose = nose;
    }

    public void setMouth(Point mouth) {
        this.mouth = mouth;
    }

    public void setChin(Point chin) {
        this.chin = chin;
    }

    public void setForehead(Point forehead) {
        this.forehead = forehead;
    }

    public Point getLeftCheek() {
        return leftCheek;
    }

    public Point getLeftBrow() {
        return leftBrow;
    }

    public Point getRightCheek() {
        return rightCheek;
    }

    public void setLipTop(Point lipTop) {
        this.lipTop = lipTop;
    }

    public void setMaskUrl(String maskUrl) {
        this.maskUrl = maskUrl;
    }

    public void setLipBottom(Point lipBottom) {
        this.lipBottom = lipBottom;
    }

    public void setLeftCheek(Point leftCheek) {
        this.leftCheek = leftCheek;
    }

    public void setLeftBrow(Point leftBrow) {
        this.leftBrow = leftBrow;
    }

    public void setRightCheek(Point rightCheek) {
        this.rightCheek = rightCheek;
    }

    public String getMaskColor() {
        return maskColor;
    }

    public String getMaskUrl() {
        return maskUrl;
    }

    public void setRightBrow(Point rightBrow) {
        this.rightBrow = rightBrow;
    }

    public void setJawRight(Point jawRight) {
        this.jawRight = jawRight;
    }

    public void setJawLeft(Point jawLeft) {
        this.jawLeft = jawLeft;
    }

    public void setMaskColor(String maskColor) {
        this.maskColor = maskColor;
    }

    public void setNoseTip(Point noseTip) {
        this.noseTip = noseTip;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }
}

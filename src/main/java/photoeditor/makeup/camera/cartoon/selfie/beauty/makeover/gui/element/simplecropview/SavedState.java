/*
 * Holds a snapshot of the crop view's settings (crop ratio, frame geometry, touch and guide modes,
 * grid, scale, flip, output and save options, and offsets) so they can be written to a Parcel and
 * rebuilt from it. writeToParcel and the private Parcel constructor must visit the fields in
 * exactly the same order and with matching types, because a Parcel carries no field names. CREATOR
 * hands each parcel to that constructor. Booleans travel as ints, while the enums and the compress
 * format travel as Serializable.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved view state
 */
class SavedState extends View.BaseSavedState {
    CropImageView.CropRatio cropShape;
    int frameWidth, frameHeight;
    int rotation;
    CropImageView.Mode touchMode;
    CropImageView.Mode guideMode;
    boolean fixAspectRatio;
    boolean drawOverlay;
    int aspectX, aspectY;
    float frameLeft, frameTop, frameRight, frameBottom;
    float touchRadius;
    boolean showGrid;
    int gridRows, gridColumns;
    float imageScale;
    float minScale;
    boolean flipped;

    int outputWidth, outputHeight;
    Uri sourceUri, outputUri;
    Bitmap.CompressFormat compressFormat;
    int quality;
    boolean saveSafely;
    int maxWidth, maxHeight;
    int exifWidth, exifHeight;
    boolean animated;

    int frameOffsetX, frameOffsetY;
    int viewOffsetX, viewOffsetY;

    /**
     * Android finds this static CREATOR field by name when it rebuilds the state. It is raw-typed,
     * so the methods return SavedState without generics.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public SavedState createFromParcel(Parcel parcel) {
            return new SavedState(parcel);
        }

        @Override
        public SavedState[] newArray(int i) {
            return new SavedState[i];
        }
    };

    /**
     * Wraps the parent view's state; each field keeps its Java default until it is set before the
     * parcel is written.
     */
    SavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The superclass state must go first, since the parcel constructor reads it back with
        // super(parcel) before any field.
        super.writeToParcel(parcel, flags);

        parcel.writeSerializable(cropShape);

        parcel.writeInt(frameWidth);
        parcel.writeInt(frameHeight);
        parcel.writeInt(rotation);
        parcel.writeSerializable(touchMode);
        parcel.writeSerializable(guideMode);
        // Booleans are written as 1 for true and 0 for false; reading maps any non-zero value back
        // to true.
        parcel.writeInt(fixAspectRatio ? 1 : 0);
        parcel.writeInt(drawOverlay ? 1 : 0);
        parcel.writeInt(aspectX);
        parcel.writeInt(aspectY);
        parcel.writeFloat(frameLeft);
        parcel.writeFloat(frameTop);
        parcel.writeFloat(frameRight);
        parcel.writeFloat(frameBottom);
        parcel.writeFloat(touchRadius);
        parcel.writeInt(showGrid ? 1 : 0);
        parcel.writeInt(gridRows);
        parcel.writeInt(gridColumns);

        parcel.writeFloat(imageScale);
        parcel.writeFloat(minScale);
        parcel.writeInt(flipped ? 1 : 0);
        parcel.writeInt(outputWidth);
        parcel.writeInt(outputHeight);
        // Uris are written as Parcelables and read back with Uri's class loader.
        parcel.writeParcelable(sourceUri, flags);
        parcel.writeParcelable(outputUri, flags);
        parcel.writeSerializable(compressFormat);
        parcel.writeInt(quality);
        parcel.writeInt(saveSafely ? 1 : 0);
        parcel.writeInt(maxWidth);
        parcel.writeInt(maxHeight);
        parcel.writeInt(exifWidth);
        parcel.writeInt(exifHeight);
        parcel.writeInt(animated ? 1 : 0);

        // A new field needs a write here and a read at the same position in the parcel
        // constructor; a mismatch shifts every later value.
        parcel.writeInt(frameOffsetX);
        parcel.writeInt(frameOffsetY);
        parcel.writeInt(viewOffsetX);
        parcel.writeInt(viewOffsetY);
    }

    /**
     * Reads in the order writeToParcel wrote. For example, after cropShape the next three ints are
     * frameWidth, frameHeight and rotation.
     */
    private SavedState(Parcel parcel) {
        super(parcel);

        cropShape = (CropImageView.CropRatio) parcel.readSerializable();

        frameWidth = parcel.readInt();
        frameHeight = parcel.readInt();
        rotation = parcel.readInt();
        touchMode = (CropImageView.Mode) parcel.readSerializable();
        guideMode = (CropImageView.Mode) parcel.readSerializable();
        fixAspectRatio = parcel.readInt() != 0;
        drawOverlay = parcel.readInt() != 0;
        aspectX = parcel.readInt();
        aspectY = parcel.readInt();
        frameLeft = parcel.readFloat();
        frameTop = parcel.readFloat();
        frameRight = parcel.readFloat();
        frameBottom = parcel.readFloat();
        touchRadius = parcel.readFloat();
        showGrid = parcel.readInt() != 0;
        gridRows = parcel.readInt();
        gridColumns = parcel.readInt();

        imageScale = parcel.readFloat();
        minScale = parcel.readFloat();
        flipped = parcel.readInt() != 0;
        outputWidth = parcel.readInt();
        outputHeight = parcel.readInt();
        sourceUri = parcel.readParcelable(Uri.class.getClassLoader());
        outputUri = parcel.readParcelable(Uri.class.getClassLoader());
        compressFormat = (Bitmap.CompressFormat) parcel.readSerializable();
        quality = parcel.readInt();
        saveSafely = parcel.readInt() != 0;
        maxWidth = parcel.readInt();
        maxHeight = parcel.readInt();
        exifWidth = parcel.readInt();
        exifHeight = parcel.readInt();
        animated = parcel.readInt() != 0;

        frameOffsetX = parcel.readInt();
        frameOffsetY = parcel.readInt();
        viewOffsetX = parcel.readInt();
        viewOffsetY = parcel.readInt();
    }
}

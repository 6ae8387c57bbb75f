/*
 * Reads the picture and the detected faces from the shared FaceEditState. drawFaces and pick both
 * build each face's box with faceBox, so the drawn frames and the areas a tap can hit always
 * match. With no picture the screen finishes at once without setting a result.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.selfix.FaceDetectEngine.FaceInfo;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

/**
 * Opened by the editor (request 304) when a picture has several faces: shows the picture with a
 * frame around each face found; a tap on a face makes it the selected face and closes the screen.
 */
public class FaceSelectActivity extends BaseActivity {
    private ImageView pictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_select);
        Bitmap picture = FaceEditState.getInstance().getCurrentBitmap();
        if (picture == null) {
            finish();
            return;
        }
        pictureView = findViewById(R.id.face_select_picture);
        pictureView.setImageBitmap(drawFaces(picture));
        // Selection waits for ACTION_UP; returning true for every event keeps the down and move
        // events, so the up arrives here.
        pictureView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                pick(event.getX(), event.getY());
            }
            return true;
        });
    }

    // A copy of the picture with the frames of the faces, the selected one in the accent colour
    private Bitmap drawFaces(Bitmap picture) {
        // A Canvas can only draw into a mutable bitmap, so the frames go onto a mutable ARGB_8888
        // copy and FaceEditState's bitmap is left untouched.
        Bitmap framed = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(framed);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 1/150 of the longer side, at least 2 px: a 3000×2000 picture gets 20 px,
        // while a 200 px picture gets 200 / 150 = 1, raised to 2.
        paint.setStrokeWidth(Math.max(2, Math.max(picture.getWidth(), picture.getHeight()) / 150));
        FaceEditState state = FaceEditState.getInstance();
        for (int i = 0; i < state.getFaceCount(); i++) {
            paint.setColor(ContextCompat.getColor(this, i == state.getSelectedIndex() ? R.color.colorAccent : R.color.white));
            canvas.drawRect(faceBox(state.getFace(i)), paint);
        }
        return framed;
    }

    // Maps the tap into the picture and selects the face under it
    private void pick(float x, float y) {
        Matrix toPicture = new Matrix();
        // The inverted image matrix maps view coordinates into bitmap coordinates, where the
        // landmark boxes are. The padding is subtracted first because the image matrix starts at
        // the content area.
        pictureView.getImageMatrix().invert(toPicture);
        float[] point = {x - pictureView.getPaddingLeft(), y - pictureView.getPaddingTop()};
        toPicture.mapPoints(point);
        FaceEditState state = FaceEditState.getInstance();
        // The first box that contains the point wins, so among overlapping faces the lower index
        // is chosen; a tap outside every box leaves the screen open.
        for (int i = 0; i < state.getFaceCount(); i++) {
            if (faceBox(state.getFace(i)).contains(point[0], point[1])) {
                state.setSelectedFace(i);
                setResult(RESULT_OK);
                getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                return;
            }
        }
    }

    // The box of a face's 68 landmarks
    private static RectF faceBox(FaceInfo face) {
        // The box starts as a zero-size rectangle at landmark 0 and grows by union over landmarks
        // 1 to 67, so the shape must hold at least 68 points.
        RectF box = new RectF(face.shape.points[0].x, face.shape.points[0].y, face.shape.points[0].x, face.shape.points[0].y);
        for (int i = 1; i < 68; i++) {
            box.union(face.shape.points[i].x, face.shape.points[i].y);
        }
        return box;
    }
}

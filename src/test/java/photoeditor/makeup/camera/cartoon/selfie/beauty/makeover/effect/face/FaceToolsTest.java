/*
 * Runs the face makeup and skin tools on FacePicture.grainy(), using the landmarks and face box
 * that the app's own detection stores in the shared FaceEditState, and checks where each tool
 * changes pixels. Setup builds the host views these tools receive. render() draws each tool onto a
 * fresh copy, so the picture field stays the reference. The main check is that a tool changes
 * something, only inside a region derived from the landmarks or face box, and nothing once its
 * strength is 0. Brush tools are also driven by a scripted L-shaped stroke and polled until their
 * background work reports it is done.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.ImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.TransparentCanvas;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.HorSquareImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TrailView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.MaskInfo;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.PatternInfo;

/** The part-1 tools on a face-like picture whose face the app's own detection found. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceToolsTest {
    /**
     * Must match the grainy picture's size, since render() and the blur test's circle use these
     * values for the whole picture.
     */
    private static final int WIDTH = 300, HEIGHT = 360;

    private Activity activity;
    private Bitmap picture;
    private PointF[] points;
    private Rect faceBox;
    private FilterToolsBar bar;
    private TextView label;
    private TrailView trail;
    private TouchImageView imageView;

    @Before
    public void findTheFace() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        picture = FacePicture.grainy();
        // As MainActivity does: face detection, then the landmarks of the selected face, then the lock.
        FaceEditState state = FaceEditState.getInstance();
        state.setResultBitmap(picture);
        assertEquals(1, FacePicture.detect(picture));
        points = state.getSelectedFace().shape.points;
        // A copy of the bounds, so growing it in a test leaves the stored face rectangle as it
        // was.
        faceBox = new Rect(state.getSelectedFace().shape.bounds);
        // The host's views: the seek bar in its container, the label, the trail and the photo view.
        FrameLayout container = new FrameLayout(activity);
        IndicatorSeekBar seekBar = new IndicatorSeekBar(activity, null);
        seekBar.setId(R.id.indicator_seekbar);
        container.addView(seekBar);
        bar = new FilterToolsBar(activity, container, new TransparentCanvas(activity, null), null);
        bar.setZoomValue(0.5f);
        label = new TextView(activity);
        trail = new TrailView(activity);
        imageView = new TouchImageView(activity);
    }

    // A pattern of one mask whose anchors are where the placeholder pictures have them.
    private static PatternInfo pattern(String maskUrl, String colourOrIcon) {
        // colourOrIcon is set as both the colour and the icon; the lash, liner, shadow and lid
        // tests pass null for it.
        MaskInfo mask = new MaskInfo();
        mask.setMaskUrl(maskUrl);
        mask.setMaskColor(colourOrIcon);
        mask.setMaskIcon(colourOrIcon);
        mask.setRightEye(new Point(60, 50));
        mask.setLeftEye(new Point(140, 50));
        mask.setNose(new Point(100, 80));
        mask.setMouth(new Point(100, 120));
        mask.setLeftCheek(new Point(10, 40));
        mask.setLeftBrow(new Point(50, 20));
        mask.setRightCheek(new Point(190, 40));
        PatternInfo pattern = new PatternInfo();
        pattern.getMaskInfoList().add(mask);
        return pattern;
    }

    // The tool's picture after a change of the whole picture, as the host renders it.
    private Bitmap render(ImageTool tool) {
        // A new mutable copy for every render, covering the whole WIDTH by HEIGHT picture.
        return tool.applyInRect(picture.copy(Bitmap.Config.ARGB_8888, true), new Rect(0, 0, WIDTH, HEIGHT));
    }

    // The box of the pixels where the result differs from the picture (empty when none does).
    private Rect changed(Bitmap result) {
        return FacePicture.changed(picture, result);
    }

    private Rect around(int from, int to, int margin) {
        // Passes two landmark indices and a margin in pixels, with the detected points, and leaves
        // the box to FacePicture.
        return FacePicture.around(points, from, to, margin);
    }

    private void assertChangesOnlyIn(Rect region, ImageTool tool) {
        Rect box = changed(render(tool));
        // An empty box would prove nothing about the tool, so that case fails first with its own
        // message.
        assertFalse(tool.overlay + " changes nothing", box.isEmpty());
        assertTrue(tool.overlay + " changes " + box + " out of " + region, region.contains(box));
    }

    private void assertUnchanged(ImageTool tool) {
        assertTrue(tool.overlay + " changes the picture at strength 0", changed(render(tool)).isEmpty());
    }

    @Test
    public void lipColourPaintsTheLips() {
        LipTool lips = new LipTool(activity, bar);
        lips.setSource(picture);
        // Color.RED is an int and 0.8f a float, so the two calls reach different onValueChanged
        // overloads.
        lips.onValueChanged(Color.RED);
        lips.onValueChanged(0.8f);
        assertChangesOnlyIn(around(48, 59, 12), lips);
        lips.onValueChanged(0f);
        assertUnchanged(lips);
        // A decoded photo is immutable.
        lips.setSource(picture.copy(Bitmap.Config.ARGB_8888, false));
        lips.onValueChanged(0.8f);
        assertChangesOnlyIn(around(48, 59, 12), lips);
    }

    @Test
    public void eyeColourBrightenAndBagsWorkOnTheEyes() {
        EyeColorFilter colour = new EyeColorFilter(activity, bar);
        colour.setListener(pattern("eye_contact/eye_contact_1_mask.png", "eye_contact/eye_contact_1.png"));
        colour.setSource(picture);
        colour.onValueChanged(0.9f);
        // A margin of 2 is the tightest here: the colour must stay almost on landmarks 36 to 47.
        assertChangesOnlyIn(around(36, 47, 2), colour);
        colour.onValueChanged(0f);
        assertUnchanged(colour);

        EyeBrightenFilter brighten = new EyeBrightenFilter(activity, bar);
        brighten.setSource(picture);
        brighten.setStrength(1f);
        assertChangesOnlyIn(around(36, 47, 8), brighten);
        brighten.setStrength(0f);
        assertUnchanged(brighten);

        EyeBagFilterTool bags = new EyeBagFilterTool(activity, bar);
        bags.setSource(picture);
        bags.setStrength(1f);
        // The margin is the horizontal distance from point 36 to point 39, so the allowed region
        // scales with the eye; a distance of 30.7 gives a margin of 30.
        Rect underEyes = around(36, 47, (int) (points[39].x - points[36].x));
        assertChangesOnlyIn(underEyes, bags);
        bags.setStrength(0f);
        assertUnchanged(bags);
    }

    @Test
    public void eyeColourWaitsForItsPattern() {
        EyeColorFilter colour = new EyeColorFilter(activity, bar);
        colour.setSource(picture);
        colour.onValueChanged(0.9f);
        // Without a pattern, the strength alone changes nothing.
        assertUnchanged(colour);
        colour.setListener(pattern("eye_contact/eye_contact_1_mask.png", "eye_contact/eye_contact_1.png"));
        // No new value is sent after the pattern arrives, so the 0.9 strength set earlier must be
        // kept and applied once setListener supplies the pattern.
        assertChangesOnlyIn(around(36, 47, 2), colour);
    }

    @Test
    public void eyeMakeupLaysItsTemplateOnTheEyesAndBrows() {
        // The cast applies to the difference before the division, so a distance of 81.6 between
        // points 36 and 45 becomes 81, then 40 by integer division.
        Rect eyes = around(36, 47, (int) (points[45].x - points[36].x) / 2);

        EyeLashEffect lash = new EyeLashEffect(activity, bar);
        lash.applyPattern(pattern("eye_lash/eye_lash_1.png", null));
        lash.setSource(picture);
        // Color.BLACK is an int, so this sends a colour, while the 0f below sends the float
        // strength.
        lash.onValueChanged(Color.BLACK);
        assertChangesOnlyIn(eyes, lash);
        lash.onValueChanged(0f);
        assertUnchanged(lash);

        EyeLinerEffect liner = new EyeLinerEffect(activity, bar);
        liner.applyPattern(pattern("eye_line/eye_line_1.png", null));
        liner.setSource(picture);
        liner.onValueChanged(Color.BLACK);
        assertChangesOnlyIn(eyes, liner);
        liner.onValueChanged(0f);
        assertUnchanged(liner);

        EyeShadowTool shadow = new EyeShadowTool(activity, bar);
        shadow.setPattern(pattern("eye_shadow/eye_shadow_1.png", null));
        shadow.setSource(picture);
        shadow.onValueChanged(Color.MAGENTA);
        assertChangesOnlyIn(eyes, shadow);
        shadow.onValueChanged(0f);
        assertUnchanged(shadow);

        EyeDoubleLidFilter lid = new EyeDoubleLidFilter(activity, bar);
        lid.setListener(pattern("eye_lid/eye_lid_1.png", null));
        lid.setSource(picture);
        lid.onValueChanged(Color.DKGRAY);
        assertChangesOnlyIn(eyes, lid);
        lid.onValueChanged(0f);
        assertUnchanged(lid);

        EyeBrowFilter brow = new EyeBrowFilter(activity, bar);
        brow.setListener(pattern("eye_brow/eye_brow_1_mask.png", "eye_brow/eye_brow_1.png"));
        brow.setSource(picture);
        brow.onValueChanged(Color.rgb(60, 40, 30));
        assertChangesOnlyIn(around(17, 26, 12), brow);
        // The brow is zeroed through setIntensity rather than the float onValueChanged the other
        // tools use.
        brow.setIntensity(0f);
        assertUnchanged(brow);
    }

    @Test
    public void skinToolsWorkOnTheFace() {
        Rect face = new Rect(faceBox);
        // A negative inset grows the box by 8 pixels on every side, so a 100 by 120 box becomes
        // 116 by 136.
        face.inset(-8, -8);

        SkinBrushTool skin = new SkinBrushTool(activity, bar, imageView, trail);
        skin.setSource(picture);
        skin.onValueChanged(Color.rgb(250, 200, 170));
        skin.onValueChanged(0.8f);
        assertChangesOnlyIn(face, skin);
        skin.onValueChanged(0f);
        assertUnchanged(skin);

        // Neither brush gets a strength before rendering, so its default amount must already
        // change the face. setImageTool comes first so the host's slider is tied to that brush.
        for (ImageTool brush : new ImageTool[]{new SmoothTool(activity, bar, label, imageView, trail),
                new DetailsFilterTool(activity, picture, bar, label, imageView, trail)}) {
            bar.setImageTool(brush);
            brush.setSource(picture);
            assertChangesOnlyIn(face, brush);
            // A slider callback at progress 0, reported as coming from the user, must leave the
            // brush changing nothing.
            brush.getListener().onSeekProgress(0, true);
            assertUnchanged(brush);
        }

        // The magic tool must also change the face at its default amount, without a value being
        // sent.
        MagicTool magic = new MagicTool(activity, picture, bar);
        magic.setSource(picture);
        assertChangesOnlyIn(face, magic);
        magic.onValueChanged(0f);
        assertUnchanged(magic);
    }

    // An L down the left and along the bottom, each move bringing a sample taken before it; the tool's picture once
    // its worker has stamped the stroke.
    private Bitmap strokeAnL(ImageTool tool) throws InterruptedException {
        // Set on the shared FaceEditState before any touch is sent, and left there afterwards.
        FaceEditState.getInstance().squareImageView = new HorSquareImageView(activity);
        tool.setPreviewMode(false);
        tool.setQuality(10);
        boolean[] stamped = {false};
        // The flag is raised by the first null rectangle the tool reports, and the OR keeps it
        // raised after that.
        tool.rectListener = rect -> stamped[0] |= rect == null;
        // The first move holds (40, 160) at time 10 as a historical sample and (40, 280) at time
        // 20 as its current one, so the path runs down from the down point (40, 40). The second
        // move carries (160, 280), then (260, 280), along the bottom.
        MotionEvent down = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 160, 0);
        down.addBatch(20, 40, 280, 1, 1, 0);
        MotionEvent along = MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 160, 280, 0);
        along.addBatch(40, 260, 280, 1, 1, 0);
        for (MotionEvent event : new MotionEvent[]{MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0), down,
                along, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 260, 280, 0)}) {
            tool.getTouchListener().onTouch(imageView, event);
        }
        // Waits at most 2000 rounds of 5 ms, about 10 seconds, idling the main looper each round
        // so callbacks posted from the worker run. If the flag never rises, rendering goes ahead
        // and the assertions decide.
        for (int i = 0; i < 2000 && !stamped[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return render(tool);
    }

    // The stroke is painted on its bottom arm and not inside its corner.
    private void assertPaintedAlongTheL(Bitmap result) {
        // (100, 280) lies on the bottom arm between x 40 and 260, while (100, 220) is 60 pixels
        // above it, inside the corner the stroke never crosses.
        assertTrue(picture.getPixel(100, 280) != result.getPixel(100, 280));
        assertEquals(picture.getPixel(100, 220), result.getPixel(100, 220));
    }

    @Test
    public void skinBrushPaintsAlongTheStroke() throws InterruptedException {
        SkinBrushTool skin = new SkinBrushTool(activity, bar, imageView, trail);
        skin.setSource(picture);
        assertPaintedAlongTheL(strokeAnL(skin));
    }

    @Test
    public void teethWhiteningWorksInTheMouth() throws InterruptedException {
        // Made from an immutable picture, as a decoded photo is.
        TeethWhitenTool teeth = new TeethWhitenTool(activity, picture.copy(Bitmap.Config.ARGB_8888, false), bar, label,
                imageView, trail);
        bar.setImageTool(teeth);
        teeth.setSource(picture);
        // Landmarks 60 to 67, with a 4 pixel margin, bound the whitened area.
        assertChangesOnlyIn(around(60, 67, 4), teeth);
        // onSeekProgress is called on the tool itself here, not through getListener().
        teeth.onSeekProgress(0, true);
        assertUnchanged(teeth);
        // By hand: the brush whitens along the stroke.
        assertPaintedAlongTheL(strokeAnL(teeth));
    }

    @Test
    public void focusBlurKeepsTheCircleAndCloneStampCopiesOntoTheTarget() {
        BlurBrushTool blur = new BlurBrushTool(activity, bar);
        blur.setSource(picture);
        Bitmap blurred = render(blur);
        // With no settings, the blur must still change something.
        assertFalse(changed(blurred).isEmpty());
        // The focus circle: around the centre, half the longer side across.
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // The centre is (150, 180) and the radius HEIGHT / 4 = 90: every pixel strictly
                // closer than 90 must keep its exact value.
                if (Math.hypot(x - WIDTH / 2.0, y - HEIGHT / 2.0) < HEIGHT / 4.0) {
                    assertEquals(picture.getPixel(x, y), blurred.getPixel(x, y));
                }
            }
        }

        FocusPointTool stamp = new FocusPointTool(activity, EditorTool.BLEMISH, bar, imageView);
        stamp.setSource(picture);
        // The handles as the first drawing lays them: the target at the centre, the source 100 pixels right and down.
        stamp.setPointsFromCanvas(new Canvas(picture.copy(Bitmap.Config.ARGB_8888, true)), new Matrix());
        // 21 by 21 pixels around the centre (150, 180): 140 to 161 across and 170 to 191 down,
        // with the right and bottom edges exclusive.
        Rect target = new Rect(WIDTH / 2 - 10, HEIGHT / 2 - 10, WIDTH / 2 + 11, HEIGHT / 2 + 11);
        assertChangesOnlyIn(target, stamp);
    }
}

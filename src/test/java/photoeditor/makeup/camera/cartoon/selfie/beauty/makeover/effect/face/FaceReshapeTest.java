/*
 * Runs the face reshape tools on a picture that FacePicture.detected() prepares before each test,
 * and checks each result against that unchanged picture using FacePicture's measures. Slider tools
 * get a strength and are rendered. Touch tools get a minimal host from bar() and receive raw
 * MotionEvents through their touch listener. Every render draws onto a fresh mutable copy, so a
 * result depends only on the tool's current settings and recorded touches, not on an earlier
 * render. bar() also sets squareImageView on the shared FaceEditState singleton before any touch
 * is sent.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import static org.junit.Assert.assertTrue;
import static photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.FacePicture.SIZE;
import static photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.FacePicture.dark;
import static photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.FacePicture.sameOutside;
import static photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.FacePicture.skin;
import static photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.FacePicture.x;
import static photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.FacePicture.y;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.ImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.TransparentCanvas;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.HorSquareImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TrailView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.helper.SeekBarAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.StrengthControl;

/**
 * The reshape tools on a detected face: a positive amount enlarges, widens or raises the feature (slims, for the slim
 * tool), a negative one does the opposite, 0 gives the picture back, and the picture away from the feature stays as
 * it was. The touch tools move the pixels around the touch: a tap enlarges, a drag pushes along it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceReshapeTest {
    /**
     * Robolectric's application; the slider tests build their tools with it, while the touch tests
     * build a real activity instead.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Bitmap picture;
    /**
     * Set by bar() so a test can move the host's slider directly; it stays null in tests that
     * never call bar().
     */
    private IndicatorSeekBar seekBar;

    @Before
    public void detectTheFace() {
        // A fresh picture for every test, used only as the reference that results are compared
        // with.
        picture = FacePicture.detected();
    }

    // The tool's picture, as the host redraws it after a change.
    private Bitmap render(ImageTool tool) {
        // Each render draws into a new mutable ARGB_8888 copy, so the picture field stays
        // untouched and a result reflects only the tool's current state. The rectangle covers the
        // whole SIZE by SIZE picture.
        return tool.applyInRect(picture.copy(Bitmap.Config.ARGB_8888, true), new Rect(0, 0, SIZE, SIZE));
    }

    /**
     * The cast throws ClassCastException for a tool without StrengthControl. The strength stays
     * set on the tool, so a later plain render keeps using it.
     */
    private Bitmap at(ImageTool tool, float strength) {
        ((StrengthControl) tool).setStrength(strength);
        return render(tool);
    }

    // The host's slider (in its container, its brush size set) and magnifier, for the touch tools.
    private FilterToolsBar bar(Activity activity) {
        // The slider gets the host's id and goes into its container before FilterToolsBar is
        // built. It is also kept in the field so the eye-scale test can set its progress.
        FrameLayout container = new FrameLayout(activity);
        seekBar = new IndicatorSeekBar(activity, null);
        seekBar.setId(R.id.indicator_seekbar);
        container.addView(seekBar);
        FilterToolsBar bar = new FilterToolsBar(activity, container, new TransparentCanvas(activity, null), null);
        bar.setZoomValue(0.5f);
        // This is a field of the singleton, so the value outlives this test and is shared with
        // every other test in the process.
        FaceEditState.getInstance().squareImageView = new HorSquareImageView(activity);
        return bar;
    }

    private static void touch(ImageTool tool, int action, float x, float y) {
        // The view passed is null, the down and event times are 0 and there is no meta state; the
        // listener's return value is ignored.
        tool.getTouchListener().onTouch(null, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void eyeSizeGrowsOrShrinksTheEyes() {
        EyeTool tool = new EyeTool(context, null, null);
        tool.setSource(picture);
        Bitmap bigger = at(tool, .5f);
        Bitmap smaller = at(tool, -.5f);
        // This is checked after both other strengths were rendered. Going back to 0 must restore
        // the exact picture as Bitmap.sameAs compares it, so strengths do not accumulate.
        assertTrue(at(tool, 0).sameAs(picture));
        float eye = dark(picture, x(.1f), y(.25f), x(.5f), y(.42f))[0];
        // Entry 0 for the eye box must rise by more than 10% for the bigger eyes and fall by more
        // than 10% for the smaller ones; from 50 that means above 55 and below 45.
        assertTrue(dark(bigger, x(.1f), y(.25f), x(.5f), y(.42f))[0] > eye * 1.1f);
        assertTrue(dark(smaller, x(.1f), y(.25f), x(.5f), y(.42f))[0] < eye * .9f);
        // Only the enlarged result is checked against the wider box; the shrunk one is not.
        assertTrue(sameOutside(bigger, picture, x(.05f), y(.15f), x(.95f), y(.5f)));
    }

    @Test
    public void eyebrowRaiseMovesTheBrowsUpOrDown() {
        EyebrowTool tool = new EyebrowTool(context, null);
        tool.setSource(picture);
        // The mode picks which of the tool's reshapes the strength drives, so it is chosen before
        // any strength is set.
        tool.setMode(EyebrowTool.EyebrowMode.EYEBROW_RAISE);
        Bitmap raised = at(tool, .5f);
        Bitmap lowered = at(tool, -.5f);
        assertTrue(at(tool, 0).sameAs(picture));
        float brow = dark(picture, x(.1f), y(.05f), x(.45f), y(.25f))[2];
        // Entry 2 must drop by more than 2 when raised and climb by more than 2 when lowered.
        assertTrue(dark(raised, x(.1f), y(.05f), x(.45f), y(.25f))[2] < brow - 2);
        assertTrue(dark(lowered, x(.1f), y(.05f), x(.45f), y(.25f))[2] > brow + 2);
        assertTrue(sameOutside(raised, picture, 0, y(.05f), SIZE, y(.3f)));
    }

    @Test
    public void lipsWidthWidensOrNarrowsTheMouth() {
        LipsTool tool = new LipsTool(context, null);
        tool.setSource(picture);
        tool.setLipsMode(LipsTool.LipsMode.LIPS_WIDTH);
        // Full strength both ways here, unlike the half strength the other slider tests use.
        Bitmap wider = at(tool, 1);
        Bitmap narrower = at(tool, -1);
        assertTrue(at(tool, 0).sameAs(picture));
        float[] mouth = dark(picture, x(.25f), y(.72f), x(.75f), y(.9f));
        float[] wide = dark(wider, x(.25f), y(.72f), x(.75f), y(.9f));
        float[] narrow = dark(narrower, x(.25f), y(.72f), x(.75f), y(.9f));
        // Widening must lower entry 3 and raise entry 4 by more than 2 each; narrowing must do the
        // reverse.
        assertTrue(wide[3] < mouth[3] - 2 && wide[4] > mouth[4] + 2);
        assertTrue(narrow[3] > mouth[3] + 2 && narrow[4] < mouth[4] - 2);
        assertTrue(sameOutside(wider, picture, x(.2f), y(.65f), x(.8f), y(.95f)));
    }

    @Test
    public void noseLiftMovesTheNoseUpOrDown() {
        NoseTool tool = new NoseTool(context, null, null);
        tool.setSource(picture);
        tool.setNoseMode(NoseTool.NoseMode.NOSE_LIFT);
        Bitmap lifted = at(tool, .5f);
        Bitmap lowered = at(tool, -.5f);
        assertTrue(at(tool, 0).sameAs(picture));
        float nose = dark(picture, x(.38f), y(.6f), x(.62f), y(.72f))[2];
        // The margins here are 1, tighter than the 2 used for the brows.
        assertTrue(dark(lifted, x(.38f), y(.6f), x(.62f), y(.72f))[2] < nose - 1);
        assertTrue(dark(lowered, x(.38f), y(.6f), x(.62f), y(.72f))[2] > nose + 1);
        assertTrue(sameOutside(lifted, picture, x(.25f), y(.55f), x(.75f), y(.8f)));
    }

    @Test
    public void slimDrawsTheJawInOrOutAndLiftsOrLowersTheChin() {
        SlimTool tool = new SlimTool(context, null);
        tool.setSource(picture);
        // The adapter switches the tool between its targets. Selecting the chin and zeroing its
        // strength before switching to width keeps any chin change out of the width results below.
        SeekBarAdapter seekBar = new SeekBarAdapter(tool, new IndicatorSeekBar(context, null));
        seekBar.onModeSelected(SlimTool.SlimTarget.SLIM_FACE_CHIN);
        tool.setStrength(0);
        seekBar.onModeSelected(SlimTool.SlimTarget.SLIM_FACE_WIDTH);
        Bitmap slimmer = at(tool, .5f);
        Bitmap wider = at(tool, -.5f);
        assertTrue(at(tool, 0).sameAs(picture));
        // The int from skin() for the band across the jaw must fall when slimmed and rise when
        // widened, with no margin.
        int jaw = skin(picture, 0, y(.65f), SIZE, y(.85f));
        assertTrue(skin(slimmer, 0, y(.65f), SIZE, y(.85f)) < jaw);
        assertTrue(skin(wider, 0, y(.65f), SIZE, y(.85f)) > jaw);
        // The chin's own strength: only the chin moves.
        seekBar.onModeSelected(SlimTool.SlimTarget.SLIM_FACE_CHIN);
        // The width strength was left at 0 by the check above, so this render reflects the chin
        // alone.
        Bitmap lifted = at(tool, .5f);
        int chin = skin(picture, x(.3f), y(.9f), x(.7f), SIZE);
        assertTrue(skin(lifted, x(.3f), y(.9f), x(.7f), SIZE) < chin);
        assertTrue(sameOutside(lifted, picture, x(.1f), y(.85f), x(.9f), SIZE));
        // The earlier slimmed result must leave everything above y(.45f) exactly as it was.
        assertTrue(sameOutside(slimmer, picture, 0, y(.45f), SIZE, SIZE));
    }

    @Test
    public void eyeScaleEnlargesBothEyesByTheSliderAndOneEyeWhereTapped() {
        // A real activity is built because the host views and the touch tool take it as their
        // context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterToolsBar bar = bar(activity);
        EyeScaleEffect tool = new EyeScaleEffect(activity, bar, new TextView(activity), new TouchImageView(activity),
                new TrailView(activity));
        bar.setImageTool(tool);
        tool.setSource(picture);
        // This tool gets its amount from the host's slider rather than a setStrength call, which
        // works because the tool was handed to the bar with setImageTool.
        seekBar.setProgress(40);
        Bitmap both = render(tool);
        float left = dark(picture, x(.1f), y(.25f), x(.5f), y(.42f))[0];
        float right = dark(picture, x(.5f), y(.25f), x(.9f), y(.42f))[0];
        // Both eye boxes, the left and right halves, must grow by more than 10%.
        assertTrue(dark(both, x(.1f), y(.25f), x(.5f), y(.42f))[0] > left * 1.1f);
        assertTrue(dark(both, x(.5f), y(.25f), x(.9f), y(.42f))[0] > right * 1.1f);
        assertTrue(sameOutside(both, picture, x(.05f), y(.15f), x(.95f), y(.5f)));

        // By hand: a tap enlarges the brush's circle around it.
        tool.setPreviewMode(false);
        // The radius is read from the bar after its zoom value was set, and it bounds the area the
        // tap may change.
        float x = x(.29f), y = y(.33f), radius = bar.getRadius();
        touch(tool, MotionEvent.ACTION_DOWN, x, y);
        touch(tool, MotionEvent.ACTION_UP, x, y);
        Bitmap tapped = render(tool);
        assertTrue(dark(tapped, x(.1f), y(.25f), x(.5f), y(.42f))[0] > left * 1.1f);
        // The box is the brush circle's bounding square grown by one pixel on each side, so
        // changes right at its rim are allowed.
        assertTrue(sameOutside(tapped, picture, x - radius - 1, y - radius - 1, x + radius + 1, y + radius + 1));
    }

    @Test
    public void reshapePushesThePixelsAlongTheDrag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterToolsBar bar = bar(activity);
        float radius = bar.getRadius();
        ReshapeTool tool = new ReshapeTool(activity, bar, new TouchImageView(activity));
        bar.setImageTool(tool);
        tool.setSource(picture);
        float x = x(.29f), y = y(.33f);
        // A down and an up at one point, with no move in between, must leave the picture exactly
        // as it was.
        touch(tool, MotionEvent.ACTION_DOWN, x, y);
        touch(tool, MotionEvent.ACTION_UP, x, y);
        assertTrue(render(tool).sameAs(picture));

        // Entry 1 in a box 120 wide and 60 high, centred on the touch point.
        float eye = dark(picture, x - 60, y - 30, x + 60, y + 30)[1];
        touch(tool, MotionEvent.ACTION_DOWN, x, y);
        // A single move 300 pixels to the right, then the lift at the same spot.
        touch(tool, MotionEvent.ACTION_MOVE, x + 300, y);
        touch(tool, MotionEvent.ACTION_UP, x + 300, y);
        Bitmap right = render(tool);
        float pushed = dark(right, x - 60, y - 30, x + 60, y + 30)[1];
        assertTrue(pushed > eye + 3);
        // Changed pixels must stay within the brush square around the start point, not along the
        // drag's path to its end.
        assertTrue(sameOutside(right, picture, x - radius - 1, y - radius - 1, x + radius + 1, y + radius + 1));

        // The second drag is applied on top of the first, so its result is compared with the
        // pushed value, not the original: entry 1 must fall more than 3 below it.
        touch(tool, MotionEvent.ACTION_DOWN, x, y);
        touch(tool, MotionEvent.ACTION_MOVE, x - 300, y);
        touch(tool, MotionEvent.ACTION_UP, x - 300, y);
        assertTrue(dark(render(tool), x - 60, y - 30, x + 60, y + 30)[1] < pushed - 3);
    }
}

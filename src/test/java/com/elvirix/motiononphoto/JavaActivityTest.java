/*
 * Robolectric tests of the photo editor with native graphics, so the pixels of the shown bitmap
 * can be checked. Each test opens a 200 × 100 grey PNG passed in the intent. It then drives the
 * real buttons, seek bar listeners and touch events, and checks the current tool, the shapes in
 * ShapeRegistry, view visibility and colours. Touch positions are given in photo pixels and
 * converted with the ImageView's matrix, the reverse of the activity's own conversion.
 */
package com.elvirix.motiononphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elvirix.motiononphoto.brush.BrushTool;
import com.elvirix.motiononphoto.brush.ShapeRegistry;
import com.elvirix.motiononphoto.drawing.TouchPoint;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JavaActivityTest {

    /**
     * The photo's colour; a pixel that is still GREY has nothing drawn on it.
     */
    private static final int GREY = Color.rgb(128, 128, 128);

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private JavaActivity activity;
    private BrushTool tool;
    private List<TouchPoint> shapes;

    private Uri photoUri() throws Exception {
        // The first test checks this width in ShapeRegistry after loading.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        File file = temporaryFolder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the decoded photo keeps exactly GREY.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    @Before
    public void openPhoto() throws Exception {
        // The Uri is passed as the intent's data, so onCreate loads the photo at once instead of
        // starting the picker.
        activity = Robolectric.buildActivity(JavaActivity.class, new Intent().setData(photoUri())).setup().get();
        tool = activity.brushTool;
        // The registry is shared and static. Loading the photo emptied it, so each test starts
        // with no shapes.
        shapes = ShapeRegistry.get().getShapes();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Touches the photo view at a point given in photo pixels. */
    private void touch(int action, float x, float y) {
        float[] point = {x, y};
        ((ImageView) view(R.id.photo)).getImageMatrix().mapPoints(point);
        // Down time and meta state are 0; only the action and position matter to the activity.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        view(R.id.photo).dispatchTouchEvent(event);
    }

    /**
     * Down, one move and up. Tools that act on ACTION_UP use the last point, and the sequence tool
     * sees the move.
     */
    private void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    private int shownPixel(int x, int y) {
        // The shown bitmap is the photo-sized copy the activity draws, so photo coordinates index
        // it directly.
        return ((BitmapDrawable) ((ImageView) view(R.id.photo)).getDrawable()).getBitmap().getPixel(x, y);
    }

    private float scale() {
        // The same measure getScale uses in the activity, so lengths agree with it.
        return ((ImageView) view(R.id.photo)).getImageMatrix().mapRadius(1);
    }

    @Test
    public void withoutAPhotoItAsksForOneAndTheToolsStayOffUntilTheResult() throws Exception {
        // The intent has no data, so the activity starts the picker.
        JavaActivity empty = Robolectric.buildActivity(JavaActivity.class).setup().get();
        Intent asked = shadowOf(empty).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        // No photo has been loaded yet, so the tools are still disabled.
        assertFalse(empty.findViewById(R.id.btMask).isEnabled());

        // Delivers the picked photo through onActivityResult, which loads it, enables the tools
        // and sets the registry's size.
        shadowOf(empty).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(photoUri()));
        assertTrue(empty.findViewById(R.id.btMask).isEnabled());
        assertEquals(200, ShapeRegistry.getWidth());
    }

    @Test
    public void eachToolButtonSetsItsToolSubToolsAndHover() {
        int[] buttons = {R.id.btMovimento, R.id.btEstabilizar, R.id.btMask, R.id.btSelect, R.id.btMovSequence,
                R.id.btApagarMascara, R.id.btZoom};
        int[] hovers = {R.id.btMovimento_hover, R.id.btEstabilizar_hover, R.id.btMask_hover, R.id.btSelect_hover,
                R.id.btMovSequence_hover, R.id.btApagarMascara_hover, R.id.btZoom_hover};
        for (int i = 0; i < buttons.length; i++) {
            view(buttons[i]).performClick();
            // Buttons are listed in tool-number order, so the i-th button selects tool i + 1.
            int expectedTool = i + 1;
            assertEquals(expectedTool, tool.getCurrentTool());
            for (int hover : hovers) {
                assertEquals(hover == hovers[i], view(hover).getVisibility() == View.VISIBLE);
            }
            // The brush bar shows for the mask, sequence and erasing tools. For the sequence tool
            // the mask settings view is not checked.
            boolean brushBar = expectedTool == 3 || expectedTool == 5 || expectedTool == 6;
            assertEquals(brushBar, view(R.id.subToolTamMascara).getVisibility() == View.VISIBLE);
            assertEquals(brushBar, view(R.id.layseekbars).getVisibility() == View.VISIBLE);
            if (expectedTool != 5) {
                assertEquals(expectedTool == 3 || expectedTool == 6, JavaActivity.maskSettingsView.getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void theBrushBarSetsRadiusOrWidthAndShowsThePreview() {
        SeekBar bar = (SeekBar) view(R.id.seekTamanhoPincel);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        view(R.id.btMask).performClick();
        // While the bar moves, the brush preview shows in the top detail view; releasing the bar
        // hides it.
        listener.onProgressChanged(bar, 97, true);
        assertEquals(100, tool.brushRadius);
        assertEquals(View.VISIBLE, view(R.id.detalhesTopo).getVisibility());
        listener.onStopTrackingTouch(bar);
        assertEquals(View.INVISIBLE, view(R.id.detalhesTopo).getVisibility());

        view(R.id.btApagarMascara).performClick();
        // Switching from the mask tool to the eraser keeps the bar where it was.
        assertEquals(97, bar.getProgress());
        listener.onProgressChanged(bar, 0, true);
        assertEquals(3, tool.brushRadius);

        view(R.id.btMovSequence).performClick();
        listener.onProgressChanged(bar, 216, true);
        assertEquals(240, tool.getSequenceWidth());
        // The sequence preview image is checked by its width only.
        assertEquals(250, ((BitmapDrawable) ((ImageView) view(R.id.detalhesTopo)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void playRunsThePreviewWithTheSpeedBarAndStopsAgain() {
        view(R.id.btMovimento).performClick();
        // One arrow from (20, 50) to (120, 50) along the photo's middle row.
        drag(20, 50, 120, 50);
        view(R.id.btPlay).performClick();
        assertTrue(tool.isPreviewRunning());
        assertFalse(view(R.id.btMovimento).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.subToolVelocidadePreview).getVisibility());

        SeekBar bar = (SeekBar) view(R.id.seekTempoVelocidade);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // Dragging the speed bar changes the loop length and the time label, and shows a preview
        // image.
        listener.onProgressChanged(bar, 2000, true);
        assertEquals(8000, tool.speedValue);
        assertEquals("8", BrushTool.timeLabel);
        assertTrue(((ImageView) view(R.id.detalhesTopo)).getDrawable() instanceof BitmapDrawable);
        listener.onStopTrackingTouch(bar);

        // The arrow's fill is drawn at its start, and at 1 s of 8 s it has not reached its middle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The loop runs for 1 s of uptime, so the fraction is 1000 / 8000 = 0.125 and the arrow
        // reaches x = 20 + 100 × 0.125 = 32.5. x 22 lies inside it and x 70 does not.
        assertNotEquals(GREY, shownPixel(22, 50));
        assertEquals(GREY, shownPixel(70, 50));

        view(R.id.btPlay).performClick();
        assertFalse(tool.isPreviewRunning());
        assertTrue(view(R.id.btMovimento).isEnabled());
        // After stopping, the arrow is drawn whole again, so its middle is coloured.
        assertNotEquals(GREY, shownPixel(70, 50));
    }

    @Test
    public void theMaskPaintsRedWhereDraggedAndTheEraserClearsIt() {
        view(R.id.btMask).performClick();
        // A drag of one pixel paints the mask around (100, 50).
        drag(100, 50, 101, 50);
        int masked = shownPixel(100, 50);
        assertTrue(Color.red(masked) > 200 && Color.green(masked) < 100);

        view(R.id.btApagarMascara).performClick();
        drag(100, 50, 101, 50);
        // Erasing over the same spot brings back the exact photo colour.
        assertEquals(GREY, shownPixel(100, 50));
    }

    @Test
    public void arrowsAndAPointAreSelectedByRectangleOrTapAndDeleted() {
        view(R.id.btMovimento).performClick();
        // Two horizontal arrows at y 20 and y 80, then a fixed point at (150, 50).
        drag(20, 20, 60, 20);
        drag(20, 80, 60, 80);
        view(R.id.btEstabilizar).performClick();
        // A tap with the point tool adds a point where the finger lifts.
        touch(MotionEvent.ACTION_DOWN, 150, 50);
        touch(MotionEvent.ACTION_UP, 150, 50);
        assertEquals(3, shapes.size());

        view(R.id.btSelect).performClick();
        // The rectangle from (10, 10) to (70, 30) holds only the first arrow.
        drag(10, 10, 70, 30);
        assertTrue(shapes.get(0).isSelected());
        assertFalse(shapes.get(1).isSelected() || shapes.get(2).isSelected());
        assertEquals(View.VISIBLE, view(R.id.btDelete).getVisibility());

        // A tap near the point selects it alone.
        touch(MotionEvent.ACTION_DOWN, 152, 50);
        touch(MotionEvent.ACTION_UP, 152, 50);
        assertTrue(shapes.get(2).isSelected());
        assertFalse(shapes.get(0).isSelected() || shapes.get(1).isSelected());

        // Only the point is selected, so deleting leaves the two arrows, both unselected, and
        // hides the delete button.
        view(R.id.btDelete).performClick();
        assertEquals(2, shapes.size());
        assertFalse(shapes.get(0).isSelected() || shapes.get(1).isSelected());
        assertEquals(View.INVISIBLE, view(R.id.btDelete).getVisibility());
    }

    @Test
    public void aSequenceDragAddsArrowsOfTheWidthEndToEnd() {
        view(R.id.btMovSequence).performClick();
        // The arrow length in photo pixels, the same value the activity computes.
        float length = tool.getSequenceWidth() / scale();
        // A drag of 2.5 lengths lays two whole arrows; the remaining half length is too short for
        // a third.
        drag(10, 50, 10 + 2.5f * length, 50);
        assertEquals(2, shapes.size());
        // The second arrow starts where the first one ends.
        assertEquals(shapes.get(0).getEndX(), shapes.get(1).getX(), 0.01);
        assertEquals(10 + 2 * length, shapes.get(1).getEndX(), 0.01);
    }

    @Test
    public void zoomDoublesUpToFourTimesThenGoesBack() {
        float fit = scale();
        view(R.id.btZoom).performClick();
        // The first two taps double the scale up to 4 times the fit, and the third goes back to
        // the fit.
        float[] expected = {2, 4, 1};
        for (float zoom : expected) {
            // The tap is placed at photo point (100, 50) through the current matrix, so it stays
            // on the same spot as the zoom grows.
            touch(MotionEvent.ACTION_DOWN, 100, 50);
            touch(MotionEvent.ACTION_UP, 100, 50);
            assertEquals(fit * zoom, scale(), 0.001);
        }
    }
}

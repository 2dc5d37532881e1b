/*
 * An editor that loads one photo and turns touches on it into shapes kept in ShapeRegistry, or
 * into BrushTool mask and selection actions. After each touch it redraws a copy of the photo with
 * those shapes. BrushTool owns the tool panel and calls back through ToolCallback for tool
 * changes, brush and sequence previews, deletion and playback. Playback replaces the still drawing
 * with a Handler loop that redraws every 40 ms with the arrows grown part way. Touches are
 * converted from view to photo pixels with the inverse of the ImageView's matrix, and line widths
 * are divided by its scale so they look the same at every zoom.
 */
package com.elvirix.motiononphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvirix.motiononphoto.brush.BrushTool;
import com.elvirix.motiononphoto.brush.ShapeRegistry;
import com.elvirix.motiononphoto.drawing.TouchPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * The photo editor: the photo with its shapes and mask, BrushTool's tool panel and the motion
 * preview.
 */
public class JavaActivity extends AppCompatActivity implements BrushTool.ToolCallback, View.OnTouchListener {

    /**
     * Request code of the picker started in onCreate; onActivityResult matches it.
     */
    private static final int PICK_PHOTO = 1;

    /** The mask settings panel, shown with the mask and erase-mask tools. */
    public static View maskSettingsView;
    /**
     * Static so that the static onToolSelected can reach them. They are filled in onCreate, which
     * must run first.
     */
    private static View[] hoverButtons;

    BrushTool brushTool;
    ImageView photoView;
    Bitmap photo;
    /**
     * downPoint is where the current gesture went down, and sequenceEnd is where the next sequence
     * arrow starts. Both are in photo pixels and both are reset on every ACTION_DOWN.
     */
    private TouchPoint downPoint, sequenceEnd;
    /**
     * Takes the values 1, 2 and 4, cycled by zoom().
     */
    private int zoom = 1;
    /**
     * Length of one preview loop in ms. previewStart is the uptime at which the loop started.
     */
    private int previewSpeed;
    private long previewStart;
    private final Handler handler = new Handler();

    /**
     * Draws each shape from its start to a point that runs to its end once every previewSpeed ms,
     * and reposts itself until its callbacks are removed.
     */
    private final Runnable previewUpdater = new Runnable() {
        @Override
        public void run() {
            // The elapsed time modulo previewSpeed, divided by previewSpeed, gives a fraction in
            // [0, 1) that wraps each loop. With a speed of 8000 and 1000 ms elapsed it is 0.125,
            // so an arrow from x 20 to x 120 is drawn to x 32.5.
            photoView.setImageBitmap(drawShapes((SystemClock.uptimeMillis() - previewStart) % previewSpeed / (float) previewSpeed));
            // Reposting every 40 ms keeps the loop going until onPlaybackStopped or onDestroy
            // removes it.
            handler.postDelayed(this, 40);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.java_activity);
        getSupportActionBar().hide();
        maskSettingsView = findViewById(R.id.maskSettings);
        hoverButtons = new View[]{findViewById(R.id.btMovimento_hover), findViewById(R.id.btMovSequence_hover),
                findViewById(R.id.btEstabilizar_hover), findViewById(R.id.btMask_hover),
                findViewById(R.id.btApagarMascara_hover), findViewById(R.id.btSelect_hover), findViewById(R.id.btZoom_hover)};
        // The panel is fetched for this activity, and this activity receives its callbacks.
        brushTool = BrushTool.getInstance(this);
        brushTool.setListener(this);
        for (View hover : hoverButtons) {
            // Each hover button covers its tool, the first view of the same slot.
            hover.setLayoutParams(((ViewGroup) hover.getParent()).getChildAt(0).getLayoutParams());
        }
        photoView = findViewById(R.id.photo);
        photoView.setOnTouchListener(this);
        findViewById(R.id.btClearMask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brushTool.setPreviewBitmap(null);
                showPhoto();
            }
        });
        findViewById(R.id.btPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button starts or stops the preview, depending on BrushTool's state.
                if (brushTool.isPreviewRunning()) {
                    brushTool.stopPreview();
                } else {
                    brushTool.startPreview();
                }
            }
        });
        // A photo passed in the intent is opened at once. Otherwise the picker starts and the
        // photo arrives in onActivityResult. Until then photo is null, touches are declined and
        // loadPhoto has not enabled the tools.
        if (getIntent().getData() != null) {
            loadPhoto(getIntent().getData());
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, leaves the editor without a photo.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            loadPhoto(data.getData());
        }
    }

    private void loadPhoto(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            // decodeStream gives null when the data cannot be decoded as an image, and then the
            // block below does not run.
            photo = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Log.e("JavaActivity", "The photo could not be read", e);
        }
        if (photo != null) {
            // Setting the size also empties the shapes drawn on an earlier photo.
            ShapeRegistry.setSize(photo.getWidth(), photo.getHeight());
            brushTool.setToolsEnabled(true);
            findViewById(R.id.btPlay).setEnabled(true);
            showPhoto();
        }
    }

    /** Screen pixels per photo pixel: the fit times the zoom. */
    private float getScale() {
        // mapRadius(1) is the on-screen length of one photo pixel under the image matrix, so it
        // tracks both the fit and the zoom. A 200-pixel-wide photo fitted to 600 screen pixels at
        // 2x zoom gives 3 × 2 = 6.
        return photoView.getImageMatrix().mapRadius(1);
    }

    /**
     * A copy of the photo with each shape drawn from its start to the given fraction of its way.
     */
    private Bitmap drawShapes(float fraction) {
        // The copy is mutable, so the shapes are drawn on it and photo itself is never drawn on.
        Bitmap copy = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        float scale = getScale();
        for (TouchPoint shape : ShapeRegistry.get().getShapes()) {
            // At fraction 1 the stored shape is drawn, so its selected colour shows. Otherwise a
            // new, unselected TouchPoint runs from the same start to start + (end − start) ×
            // fraction.
            TouchPoint drawn = fraction == 1 ? shape : new TouchPoint(shape.getX(), shape.getY(),
                    shape.getX() + (shape.getEndX() - shape.getX()) * fraction,
                    shape.getY() + (shape.getEndY() - shape.getY()) * fraction);
            // The stroke is drawn before the fill, so the narrower coloured line lies over the
            // white one.
            drawn.drawStroke(canvas, 255, scale);
            drawn.drawFill(canvas, 255, scale);
        }
        return copy;
    }

    void showPhoto() {
        Bitmap copy = drawShapes(1);
        // The overlay is drawn after the shapes, on top of them.
        brushTool.drawOverlay(copy, getScale());
        photoView.setImageBitmap(copy);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Without a photo, or while the preview runs, returning false declines the gesture.
        if (photo == null || brushTool.isPreviewRunning()) {
            return false;
        }
        // Inverting the image matrix takes the touch from view coordinates to photo pixels, the
        // space shapes are stored in.
        Matrix inverse = new Matrix();
        photoView.getImageMatrix().invert(inverse);
        float[] position = {event.getX(), event.getY()};
        inverse.mapPoints(position);
        TouchPoint point = new TouchPoint(position[0], position[1], position[0], position[1]);
        float scale = getScale();
        boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
        // Every gesture starts with ACTION_DOWN, which resets both the start point and the
        // sequence position.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPoint = point;
            sequenceEnd = point;
        }
        List<TouchPoint> shapes = ShapeRegistry.get().getShapes();
        // Tool numbers follow the button order: 1 arrow, 2 fixed point, 3 mask, 4 selection, 5
        // arrow sequence, 6 mask eraser, 7 zoom.
        switch (brushTool.getCurrentTool()) {
            case 1:
                // An arrow is added only on ACTION_UP and only if the finger moved, so a tap makes
                // no arrow. Moves before the up are not stored.
                if (up && downPoint.distanceTo(point) > 0) {
                    shapes.add(new TouchPoint(downPoint.getX(), downPoint.getY(), point.getX(), point.getY()));
                }
                break;
            case 2:
                // A fixed point is a TouchPoint whose start and end coincide, placed where the
                // finger lifts.
                if (up) {
                    shapes.add(point);
                }
                break;
            case 3:
                // The mask is painted at every event of the gesture. The brush circle shows while
                // the finger is down and hides on ACTION_UP.
                brushTool.renderMask(point.getX(), point.getY(), scale);
                brushTool.setCircleVisible(!up);
                break;
            case 4:
                // Called on every event with the rectangle from the down point to the current
                // point. On ACTION_UP the rectangle hides, and the delete button shows if any
                // shape came out selected.
                brushTool.beginSelection(downPoint, point, scale);
                if (up) {
                    brushTool.setRectVisible(false);
                    boolean selected = false;
                    for (TouchPoint shape : shapes) {
                        selected |= shape.isSelected();
                    }
                    brushTool.setDeleteVisible(selected);
                }
                break;
            case 5:
                // Arrows of the sequence width, one after another along the finger's path.
                float length = brushTool.getSequenceWidth() / scale;
                double distance;
                // Lays whole arrows from sequenceEnd toward the finger and moves sequenceEnd to
                // each arrow's end; a remainder shorter than length waits for the next move. With
                // width 240 at scale 2, length is 120 photo pixels, so a finger 300 pixels away
                // gives two arrows and leaves sequenceEnd 60 short.
                while ((distance = sequenceEnd.distanceTo(point)) >= length) {
                    // length over the remaining distance, so each arrow points at the finger and
                    // is exactly length long.
                    float fraction = (float) (length / distance);
                    float endX = sequenceEnd.getX() + (point.getX() - sequenceEnd.getX()) * fraction;
                    float endY = sequenceEnd.getY() + (point.getY() - sequenceEnd.getY()) * fraction;
                    shapes.add(new TouchPoint(sequenceEnd.getX(), sequenceEnd.getY(), endX, endY));
                    sequenceEnd = new TouchPoint(endX, endY, endX, endY);
                }
                break;
            case 6:
                // The erasing circle follows the finger in the same way as the mask brush.
                brushTool.renderCircle(point.getX(), point.getY(), scale);
                brushTool.setCircleVisible(!up);
                break;
            case 7:
                if (up) {
                    // Raw view coordinates, because postScale pivots in view space.
                    zoom(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        // Every handled event redraws, so a move shows the tool's effect at once.
        showPhoto();
        return true;
    }

    /** Doubles the zoom about the tapped point up to 4x, then goes back to the fit. */
    private void zoom(float x, float y) {
        // Goes 1, 2, 4 and back to 1. Doubling multiplies the current matrix about the tapped
        // point, so that point stays where it is on screen.
        if (zoom < 4) {
            zoom *= 2;
            Matrix matrix = new Matrix(photoView.getImageMatrix());
            matrix.postScale(2, 2, x, y);
            // Without the MATRIX scale type, the ImageView would not keep the matrix set next.
            photoView.setScaleType(ImageView.ScaleType.MATRIX);
            photoView.setImageMatrix(matrix);
        } else {
            zoom = 1;
            // At FIT_CENTER the ImageView builds its fit matrix again, so getScale returns the
            // fit.
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /** Called before every tool change: hides the hover buttons. */
    public static void onToolSelected() {
        for (View hover : hoverButtons) {
            hover.setVisibility(View.INVISIBLE);
        }
    }

    private void showHover(int id) {
        // Runs after onToolSelected has hidden every hover button, so only one hover shows at a
        // time.
        findViewById(id).setVisibility(View.VISIBLE);
    }

    private void showToolPreview(Bitmap preview) {
        brushTool.topDetailView.setImageBitmap(preview);
        // A null preview hides the detail view.
        brushTool.topDetailView.setVisibility(preview == null ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onBrushChanged(int brushRadius, Bitmap brushPreview) {
        showToolPreview(brushPreview);
    }

    @Override
    public void onDelete() {
        // Removing through the iterator lets the list change while it is being walked.
        Iterator<TouchPoint> shapes = ShapeRegistry.get().getShapes().iterator();
        while (shapes.hasNext()) {
            if (shapes.next().isSelected()) {
                shapes.remove();
            }
        }
        brushTool.setDeleteVisible(false);
        showPhoto();
    }

    @Override
    public void onEraseMask() {
        showHover(R.id.btApagarMascara_hover);
    }

    @Override
    public void onMask() {
        showHover(R.id.btMask_hover);
    }

    @Override
    public void onMovSequence() {
        showHover(R.id.btMovSequence_hover);
    }

    @Override
    public void onMovement() {
        showHover(R.id.btMovimento_hover);
    }

    @Override
    public void onPlaybackStarted() {
        // Tools are off during playback, and the speed is read once here. Setting previewStart to
        // now makes the first frame's fraction 0.
        brushTool.setToolsEnabled(false);
        previewSpeed = brushTool.speedValue;
        previewStart = SystemClock.uptimeMillis();
        handler.post(previewUpdater);
    }

    @Override
    public void onPlaybackStopped() {
        // Stops the loop. showPhoto then draws the arrows at full length with the overlay,
        // replacing the last preview frame.
        handler.removeCallbacks(previewUpdater);
        brushTool.setToolsEnabled(true);
        showPhoto();
    }

    @Override
    public void onSelect() {
        showHover(R.id.btSelect_hover);
    }

    @Override
    public void onSequenceChanged(int sequenceWidth, Bitmap sequencePreview) {
        showToolPreview(sequencePreview);
    }

    @Override
    public void onSpeedChanged(int speedValue) {
        // Changes the loop length while it runs. previewStart is kept, so the fraction jumps to
        // wherever the new speed places the elapsed time.
        previewSpeed = speedValue;
    }

    @Override
    public void onSpeedCommitted(int speedValue) {
        previewSpeed = speedValue;
    }

    @Override
    public void onStabilize() {
        showHover(R.id.btEstabilizar_hover);
    }

    @Override
    public void onZoom() {
        showHover(R.id.btZoom_hover);
    }

    @Override
    protected void onDestroy() {
        // The runnable is removed first, because otherwise it would keep reposting and drawing
        // into this activity's view.
        handler.removeCallbacks(previewUpdater);
        super.onDestroy();
    }
}

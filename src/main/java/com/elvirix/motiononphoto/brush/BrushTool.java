/*
 * Holds the editor's single shared tool state and wires the toolbar buttons, the
 * brush-size/sequence seek bar and the speed seek bar to it, reporting each change through
 * ToolCallback. getInstance must run first: it binds the activity, rebuilds every view reference
 * and paint, and replaces the mask cache. The inner PreviewCache keeps an offscreen mask bitmap
 * that renderMask paints circles into and renderCircle erases circles from, each returning only
 * the pixels it changed. drawOverlay then composites that mask, the dashed selection rectangle and
 * the brush outline onto a frame. Selection and deselection walk every TouchPoint in ShapeRegistry
 * with visitor classes.
 */
package com.elvirix.motiononphoto.brush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.elvirix.motiononphoto.JavaActivity;
import com.elvirix.motiononphoto.LayoutUtils;
import com.elvirix.motiononphoto.R;
import com.elvirix.motiononphoto.drawing.Dimens;
import com.elvirix.motiononphoto.drawing.TouchPoint;
import com.elvirix.motiononphoto.views.RelativeVisListener;

import java.text.NumberFormat;

/**
 * Registered as the click listener for every toolbar button and its hover twin in initViews, so a
 * single onClick handles all of them.
 */
public class BrushTool implements View.OnClickListener {

    /**
     * Replaced on every getInstance call; initViews looks up views in it and the speed listener
     * reads its resources for the badge color.
     */
    public static Activity activity;
    /**
     * Together with minSequenceWidth this bounds sequenceWidth to 24..240, because the seek bar
     * max is set to their difference (216) and its progress is offset by 24.
     */
    public static final int maxSequenceWidth = 240;
    public static final int minSequenceWidth = 24;
    /**
     * Used only as the starting sequenceWidth (64), not as a brush radius.
     */
    private static final int defaultBrushSize = 64;
    private static BrushTool instance = null;
    /**
     * Outline width in pixels at scale 1; drawOverlay divides it by the view scale, and
     * createBrushPreview uses it unscaled as the margin around the circle.
     */
    private static float strokeWidth = 4;

    /**
     * Set to the formatted seconds value, without the "s" suffix, each time the user drags the
     * speed bar.
     */
    public static String timeLabel = "6";
    private Paint circleStrokePaint;
    private Paint circleFillPaint;
    /**
     * showCircle and the touch coordinates are set by setCircleVisible and by
     * renderCircle/renderMask, and are read by drawOverlay to place the brush outline.
     */
    private boolean showCircle = false;
    private float touchX, touchY;

    private Paint rectPaint;
    private TouchPoint startPoint, endPoint;
    private boolean showRect = false;

    /**
     * Set by startPreview and cleared by stopPreview, initViews and the disabled-to-enabled
     * transition in setToolsEnabled.
     */
    private boolean previewRunning = false;
    private PreviewCache cache;
    /**
     * Kept within 3..100 while the user drags: the seek bar max is 97 and the listener adds 3 to
     * its progress.
     */
    public int brushRadius = 20;
    public int sequenceWidth = defaultBrushSize;
    /**
     * Always between 2000 and 10000 once the speed bar has moved; the badge shows it divided by
     * 1000 with an "s" suffix, so 6000 reads "6s".
     */
    public int speedValue = 10000;
    /**
     * Tool codes set by onClick: 1 movement, 2 stabilize, 3 mask, 4 select, 5 movement sequence, 6
     * erase mask, 7 zoom, and 0 for any other view id, including the hover buttons.
     */
    public int currentTool = 0;
    /**
     * Pushed into the cache's fill paint at the end of initViews, and returned by getCacheAlpha as
     * 150 even before an instance exists.
     */
    private int cacheAlpha = 150;

    public ToolCallback listener;
    public ImageView deleteButton, topDetailView;
    public RelativeVisListener brushSizeSubTool, speedSubTool;
    public SeekBar brushSizeSeekBar;
    private SeekBar speedSeekBar;
    RelativeLayout seekBarLayout;

    private ImageView movementButton, movSequenceButton, stabilizeButton, maskButton, eraseMaskButton, selectButton, zoomButton;
    private ImageButton movementButtonHover, movSequenceButtonHover, stabilizeButtonHover, selectButtonHover, maskButtonHover, eraseMaskButtonHover, zoomButtonHover;

    private boolean toolsEnabled = true;

    /**
     * Cleared on every click and set again only by the erase-mask button.
     */
    public boolean toolSelected = false;

    private BrushTool() {
    }

    /**
     * Lazily creates the singleton, then rebinds the activity and calls initViews on every call,
     * so all view references, paints and the mask cache are rebuilt each time.
     */
    public static BrushTool getInstance(Activity currentActivity) {
        if (instance == null) {
            instance = new BrushTool();
        }
        activity = currentActivity;
        instance.initViews();
        refresh();
        return instance;
    }

    public static void refresh() {
    }

    /**
     * Returns null both before getInstance and while the cache is empty, for example right after
     * setPreviewBitmap(null) or initViews.
     */
    public static Bitmap getPreviewBitmap() {
        if (instance != null) {
            return instance.cache.bitmap;
        } else {
            return null;
        }
    }

    /**
     * Unlike the other static getters, this one has no null check, so getInstance must have run
     * first.
     */
    public static int getBrushRadius() {
        return instance.brushRadius;
    }

    public static int getCacheAlpha() {
        if (instance == null) {
            return 150;
        }
        return instance.cacheAlpha;
    }

    /**
     * Returns the full ARGB color of the cache's fill paint, so the alpha set through setAlpha is
     * included, not just red.
     */
    public static int getCacheColor() {
        if (instance == null) {
            return Color.RED;
        }
        return instance.cache.getColor();
    }

    // Desenha o circulo
    public Bitmap renderCircle(float touchX, float touchY, float scale) {
        // The touch point is stored so that the next drawOverlay centers the outline circle on it;
        // the returned bitmap holds only the mask pixels this call erased, or null when no mask
        // exists yet.
        this.touchX = touchX;
        this.touchY = touchY;
        return cache.clearCircle(touchX, touchY, scale);
    }

    /**
     * Returns null only before initViews has created a cache.
     */
    public BlurMaskFilter getBlurFilter(float scale) {
        if (cache != null) {
            return cache.createBlurFilter(scale);
        } else {
            return null;
        }
    }

    /**
     * SeekBar skips its listener when the value is unchanged, so stepping to 1 and then 2 forces a
     * real change before the final value. The speed listener then recomputes speedValue as 10000
     * minus the bar progress: 6000 gives bar 4000, which gives back 6000. Inputs below 2000 exceed
     * the bar max of 8000, so the bar clamps there and the result becomes 2000.
     */
    public void setSpeedProgress(int progress) {
        speedValue = progress;
        speedSeekBar.setProgress(1);
        speedSeekBar.setProgress(2);
        speedSeekBar.setProgress(10000 - progress);
    }

    // Copia a bitmap para o cache ou limpa o cache
    public void setPreviewBitmap(Bitmap bitmap) {
        // A non-null bitmap is copied into the cache, so later painting never touches the caller's
        // bitmap.
        if (bitmap == null) {
            cache.clear();
        } else {
            cache.setBitmap(bitmap);
        }
    }

    // Desenha o Overlay do brush
    public void drawOverlay(Bitmap bitmap, float scale) {
        // The mask is composited first, so the rectangle and the outline circle land on top of it;
        // the caller's bitmap must be mutable because it is wrapped in a Canvas.
        cache.drawOnto(bitmap);
        Canvas canvas = new Canvas(bitmap);
        float rectStrokeWidth = strokeWidth / scale;
        // Keeps the outline a constant on-screen width while zooming, but never thinner than half
        // the base: at scale 0.5 it is 4/0.5 = 8, and at scale 4 the value 1 is raised to 2.
        rectStrokeWidth = rectStrokeWidth < (strokeWidth / 2) ? (strokeWidth / 2) : rectStrokeWidth;
        if (endPoint != null && startPoint != null && this.showRect) {
            // Dash and gap lengths are also divided by scale, so dashes look the same at any zoom;
            // each gap is twice the dash length.
            rectPaint.setPathEffect(new DashPathEffect(new float[]{Dimens.dashLength / scale, Dimens.dashLength * 2 / scale}, 0));
            rectPaint.setStrokeWidth(rectStrokeWidth);
            canvas.drawRect(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), rectPaint);
            Log.w("-----tamStroke", "" + rectStrokeWidth);
        }
        if (showCircle) {
            circleStrokePaint.setStrokeWidth(rectStrokeWidth);
            // The brush radius is divided by scale to convert it from screen pixels to bitmap
            // pixels, as PreviewCache does when painting.
            canvas.drawCircle(touchX, touchY, getBrushRadius() / scale, circleStrokePaint);
        }
    }

    // Seta o Listener
    public void setListener(ToolCallback listener) {
        this.listener = listener;
    }

    // Seleciona a area
    public void beginSelection(TouchPoint touchPoint1, TouchPoint touchPoint2, final float scale) {
        // The raw points are kept for drawOverlay's rectangle, while the selection test uses the
        // bounds below.
        startPoint = touchPoint1;
        endPoint = touchPoint2;
        // Sorts the two corners into left/top/right/bottom, so dragging in any direction gives a
        // valid rectangle.
        final Rect selectionBounds = new Rect(
                Math.round(touchPoint2.getX() < touchPoint1.getX() ? touchPoint2.getX() : touchPoint1.getX()),
                Math.round(touchPoint2.getY() < touchPoint1.getY() ? touchPoint2.getY() : touchPoint1.getY()),
                Math.round(touchPoint2.getX() > touchPoint1.getX() ? touchPoint2.getX() : touchPoint1.getX()),
                Math.round(touchPoint2.getY() > touchPoint1.getY() ? touchPoint2.getY() : touchPoint1.getY())
        );
        showRect = true;
        class SelectInBoundsAction implements ShapeRegistry.ShapeVisitor {
            @Override
            public void visit(TouchPoint touchPoint) {
                // Every shape point is overwritten, so points outside the new rectangle lose any
                // earlier selection. Rect.contains excludes the right and bottom edges.
                touchPoint.setSelected(selectionBounds.contains(Math.round(touchPoint.getX()), Math.round(touchPoint.getY())));
            }
        }
        ShapeRegistry.get().accept(new SelectInBoundsAction());

        // Checa se o touchPoint1 está no outro ponto
        double minDistance = 20d * scale;

        // A drag shorter than 20 * scale counts as a tap, so the rectangle is too small to catch
        // anything and points within that distance of the start are selected as well.
        if (touchPoint1.distanceTo(touchPoint2) <= minDistance) {
            class SelectAtPointAction implements ShapeRegistry.ShapeVisitor {
                @Override
                @SuppressLint("WrongConstant")
                public void visit(TouchPoint touchPoint) {

                    double minDistance = 20d * scale;
                    if (touchPoint.isWithin(touchPoint1, minDistance)) {
                        touchPoint.setSelected(true);
                        // Only this tap path shows the delete button; a point selected by the
                        // rectangle test alone does not make it visible.
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            ShapeRegistry.get().accept(new SelectAtPointAction());
        }
    }

    public void setRectVisible(boolean visible) {
        this.showRect = visible;
    }

    /**
     * Paints instead of erasing; the returned bitmap holds only the newly covered pixels, and the
     * mask bitmap is created on first use if it does not exist yet.
     */
    public Bitmap renderMask(float touchX, float touchY, float scale) {
        this.touchX = touchX;
        this.touchY = touchY;
        return cache.paintCircle(touchX, touchY, scale);
    }

    public void resetState() {
    }

    public void setCircleVisible(boolean visible) {
        showCircle = visible;
    }


    @SuppressLint("WrongConstant")
    public void setDeleteVisible(boolean visible) {
        deleteButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @SuppressLint("WrongConstant")
    public void setBrushSubToolVisible(boolean visible) {
        brushSizeSubTool.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Showing the speed controls always hides the brush-size controls, so both sub-tools are never
     * visible together from this call.
     */
    @SuppressLint("WrongConstant")
    public void setSpeedSubToolVisible(boolean visible) {
        if (visible) {
            brushSizeSubTool.setVisibility(View.INVISIBLE);
        }
        speedSubTool.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @SuppressLint("WrongConstant")
    public void setToolsEnabled(boolean enabled) {
        // The sub-tools and the delete button are hidden, and playback is marked stopped, only on
        // a disabled-to-enabled transition. The hover buttons are never toggled here, only the
        // seven main buttons.
        if (enabled && !toolsEnabled) {
            previewRunning = false;
            brushSizeSubTool.setVisibility(View.INVISIBLE);
            speedSubTool.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }
        toolsEnabled = enabled;
        stabilizeButton.setEnabled(enabled);
        movementButton.setEnabled(enabled);
        movSequenceButton.setEnabled(enabled);
        maskButton.setEnabled(enabled);
        eraseMaskButton.setEnabled(enabled);
        selectButton.setEnabled(enabled);
        zoomButton.setEnabled(enabled);
    }

    /**
     * The bitmap is 10 pixels taller and wider than the sequence, and the TouchPoint is built from
     * 5,5 to 5+sequenceWidth,5, leaving a 5-pixel margin on every side; width 64 gives a 74x10
     * bitmap.
     */
    public Bitmap createSequencePreview() {
        Bitmap sequenceBitmap = Bitmap.createBitmap(sequenceWidth + 10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sequenceBitmap);
        TouchPoint sequenceTool = new TouchPoint(5, 5, 5 + sequenceWidth, 5);
        int alpha = 255;
        float scale = 1;
        sequenceTool.drawStroke(canvas, alpha, scale);
        sequenceTool.drawFill(canvas, alpha, 1);
        return sequenceBitmap;
    }

    public Bitmap createBrushPreview() {
        // Each side is the diameter plus two stroke widths, so the stroke drawn half outside the
        // circle still fits: radius 20 gives a 48x48 bitmap centered at 24, and the outline
        // reaches 22.
        Bitmap brushBitmap = Bitmap.createBitmap(
                Math.round(getBrushRadius() * 2 + strokeWidth * 2),
                Math.round(getBrushRadius() * 2 + strokeWidth * 2),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(brushBitmap);
        circleStrokePaint.setStrokeWidth(strokeWidth);
        // Red for the mask tool (3) and green otherwise, which includes the erase-mask tool (6).
        circleFillPaint.setColor(currentTool == 3 ? Color.RED : Color.GREEN);
        canvas.drawCircle(Math.round(brushBitmap.getWidth() / 2f), Math.round(brushBitmap.getHeight() / 2f), getBrushRadius(), circleFillPaint);
        canvas.drawCircle(Math.round(brushBitmap.getWidth() / 2f), Math.round(brushBitmap.getHeight() / 2f), getBrushRadius(), circleStrokePaint);
        return brushBitmap;
    }

    @SuppressLint("WrongConstant")
    public void deselectAll() {
        // Clears the selection of every shape point in ShapeRegistry, then hides the delete button
        // that beginSelection may have shown.
        ShapeRegistry.get().accept(new DeselectAction(this));
        deleteButton.setVisibility(View.INVISIBLE);
    }

    public int getSequenceWidth() {
        return sequenceWidth;
    }

    public int getCurrentTool() {
        return currentTool;
    }

    public boolean isPreviewRunning() {
        return previewRunning;
    }

    /**
     * The listener is optional here, unlike in onClick, so this can run before setListener.
     */
    @SuppressLint("WrongConstant")
    public void stopPreview() {
        previewRunning = false;
        speedSubTool.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.onPlaybackStopped();
        }
    }

    /**
     * Entering playback swaps the brush-size controls for the speed controls and then notifies the
     * listener.
     */
    @SuppressLint("WrongConstant")
    public void startPreview() {
        previewRunning = true;
        speedSubTool.setVisibility(View.VISIBLE);
        brushSizeSubTool.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.onPlaybackStarted();
        }
    }

    @SuppressLint("WrongConstant")
    public void initViews() {
        // A new cache replaces the old one, so any mask painted before this call is dropped.
        cache = new PreviewCache(this);
        topDetailView = activity.findViewById(R.id.detalhesTopo);
        topDetailView.setVisibility(View.INVISIBLE);
        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setFilterBitmap(true);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStrokeWidth(strokeWidth);
        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setFilterBitmap(true);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setColor(Color.WHITE);
        circleStrokePaint.setStrokeWidth(strokeWidth);
        circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleFillPaint.setFilterBitmap(true);
        circleFillPaint.setStyle(Paint.Style.FILL);
        // The circle fill takes its alpha and color from the cache's fill paint, so the brush fill
        // matches the mask color.
        circleFillPaint.setAlpha(cache.getAlpha());
        circleFillPaint.setColor(cache.getColor());

        // Every tool button and its hover twin starts disabled; setToolsEnabled enables the seven
        // main buttons later.
        movementButton = activity.findViewById(R.id.btMovimento);
        movementButton.setEnabled(false);
        movementButton.setOnClickListener(this);
        movementButtonHover = activity.findViewById(R.id.btMovimento_hover);
        movementButtonHover.setEnabled(false);
        movementButtonHover.setOnClickListener(this);

        movSequenceButton = activity.findViewById(R.id.btMovSequence);
        movSequenceButton.setEnabled(false);
        movSequenceButton.setOnClickListener(this);
        movSequenceButtonHover = activity.findViewById(R.id.btMovSequence_hover);
        movSequenceButtonHover.setEnabled(false);
        movSequenceButtonHover.setOnClickListener(this);

        selectButton = activity.findViewById(R.id.btSelect);
        selectButton.setEnabled(false);
        selectButton.setOnClickListener(this);
        selectButtonHover = activity.findViewById(R.id.btSelect_hover);
        selectButtonHover.setEnabled(false);
        selectButtonHover.setOnClickListener(this);

        zoomButton = activity.findViewById(R.id.btZoom);
        zoomButton.setEnabled(false);
        zoomButton.setOnClickListener(this);
        zoomButtonHover = activity.findViewById(R.id.btZoom_hover);
        zoomButtonHover.setEnabled(false);
        zoomButtonHover.setOnClickListener(this);

        stabilizeButton = activity.findViewById(R.id.btEstabilizar);
        stabilizeButton.setEnabled(false);
        stabilizeButton.setOnClickListener(this);
        stabilizeButtonHover = activity.findViewById(R.id.btEstabilizar_hover);
        stabilizeButtonHover.setEnabled(false);
        stabilizeButtonHover.setOnClickListener(this);
        maskButton = activity.findViewById(R.id.btMask);
        maskButton.setEnabled(false);
        maskButton.setOnClickListener(this);
        maskButtonHover = activity.findViewById(R.id.btMask_hover);
        maskButtonHover.setEnabled(false);
        maskButtonHover.setOnClickListener(this);

        eraseMaskButton = activity.findViewById(R.id.btApagarMascara);
        eraseMaskButton.setEnabled(false);
        eraseMaskButton.setOnClickListener(this);
        eraseMaskButtonHover = activity.findViewById(R.id.btApagarMascara_hover);
        eraseMaskButtonHover.setEnabled(false);
        eraseMaskButtonHover.setOnClickListener(this);

        LayoutUtils.createParams(activity.getApplicationContext(), 210, 170);

        maskButton.setLayoutParams(LayoutUtils.createParams(activity.getApplicationContext(), 64, 47));
        eraseMaskButton.setLayoutParams(LayoutUtils.createParams(activity.getApplicationContext(), 62, 57));
        movementButton.setLayoutParams(LayoutUtils.createParams(activity.getApplicationContext(), 57, 57));
        movSequenceButton.setLayoutParams(LayoutUtils.createParams(activity.getApplicationContext(), 50, 57));
        stabilizeButton.setLayoutParams(LayoutUtils.createParams(activity.getApplicationContext(), 59, 57));
        selectButton.setLayoutParams(LayoutUtils.createParams(activity.getApplicationContext(), 51, 51));
        zoomButton.setLayoutParams(LayoutUtils.createParams(activity.getApplicationContext(), 57, 57));

        // The delete button starts hidden and is shown again only by a tap in beginSelection or by
        // setDeleteVisible.
        deleteButton = activity.findViewById(R.id.btDelete);
        deleteButton.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams layoutParams = LayoutUtils.createParams(activity.getApplicationContext(), 110, 110);
        deleteButton.setLayoutParams(layoutParams);
        deleteButton.setOnClickListener(this);

        brushSizeSeekBar = activity.findViewById(R.id.seekTamanhoPincel);
        brushSizeSeekBar.setOnSeekBarChangeListener(new BrushSizeListener(this));

        speedSeekBar = activity.findViewById(R.id.seekTempoVelocidade);
        // With max 8000, the speed listener maps progress 0 to 10000 and progress 8000 to 2000.
        speedSeekBar.setMax(8000);
        speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekListener(this));

        brushSizeSubTool = activity.findViewById(R.id.subToolTamMascara);
        brushSizeSubTool.setVisibility(View.INVISIBLE);
        speedSubTool = activity.findViewById(R.id.subToolVelocidadePreview);
        // Starts GONE, not INVISIBLE, unlike the brush-size sub-tool above.
        speedSubTool.setVisibility(View.GONE);

        seekBarLayout = activity.findViewById(R.id.layseekbars);
        RelativeLayout.LayoutParams layoutParams2 = LayoutUtils.createRelativeParams(activity.getApplicationContext(), 1000, 150);
        brushSizeSubTool.setLayoutParams(layoutParams2);
        speedSubTool.setLayoutParams(layoutParams2);

        brushSizeSubTool.setVisibilityChangeListener(new RelativeVisListener.VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int i) {
                // The shared seek-bar container collapses only when the sub-tool that changed
                // reports INVISIBLE and the other one is INVISIBLE as well; in any other case it
                // stays visible.
                seekBarLayout.setVisibility(i == View.INVISIBLE && speedSubTool.getVisibility() == View.INVISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        speedSubTool.setVisibilityChangeListener(new RelativeVisListener.VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int i) {
                seekBarLayout.setVisibility(i == View.INVISIBLE && brushSizeSubTool.getVisibility() == View.INVISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // Clearing and resetting the alpha here makes a rebuilt instance start with an empty mask
        // at alpha 150.
        cache.clear();
        this.cache.setAlpha(this.cacheAlpha);
        previewRunning = false;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // Every click first hides both sub-tools and the delete button, notifies the activity and
        // clears toolSelected; each case then reopens only what its tool needs.
        this.brushSizeSubTool.setVisibility(View.INVISIBLE);
        this.speedSubTool.setVisibility(View.INVISIBLE);
        this.deleteButton.setVisibility(View.INVISIBLE);
        JavaActivity.onToolSelected();
        toolSelected = false;
        // Hover buttons share this listener, but their ids match no case, so they fall into
        // default and reset currentTool to 0.
        switch (view.getId()) {
            case R.id.btApagarMascara:
                resetState();
                JavaActivity.maskSettingsView.setVisibility(View.VISIBLE);
                deselectAll();
                stopPreview();
                toolSelected = true;
                currentTool = 6;
                brushSizeSubTool.setVisibility(View.VISIBLE);
                // Max 97 with progress brushRadius - 3 puts the thumb on the current radius;
                // radius 20 sets progress 17. That setProgress is not from the user, so the size
                // listener leaves the radius unchanged.
                brushSizeSeekBar.setMax(97);
                brushSizeSeekBar.setProgress(brushRadius - 3);
                listener.onEraseMask();
                // The preview is built after currentTool is set, so it gets the erase color
                // (green) instead of the mask color.
                listener.onBrushChanged(getBrushRadius(), createBrushPreview());
                break;
            case R.id.btEstabilizar:
                deselectAll();
                resetState();
                JavaActivity.maskSettingsView.setVisibility(View.GONE);
                stopPreview();
                currentTool = 2;
                listener.onStabilize();
                break;
            case R.id.btMask:
                resetState();
                JavaActivity.maskSettingsView.setVisibility(View.VISIBLE);
                deselectAll();
                stopPreview();
                currentTool = 3;
                brushSizeSubTool.setVisibility(View.VISIBLE);
                brushSizeSeekBar.setMax(97);
                brushSizeSeekBar.setProgress(brushRadius - 3);
                // Here createBrushPreview sees tool 3 and fills the preview red.
                listener.onMask();
                listener.onBrushChanged(getBrushRadius(), createBrushPreview());
                break;
            case R.id.btMovSequence:
                deselectAll();
                resetState();
                stopPreview();
                currentTool = 5;
                brushSizeSubTool.setVisibility(View.VISIBLE);
                // Width = progress + minSequenceWidth with max 240 - 24 = 216, so the sequence
                // width is 24..240.
                brushSizeSeekBar.setMax(maxSequenceWidth - minSequenceWidth);
                brushSizeSeekBar.setProgress(sequenceWidth - minSequenceWidth);
                listener.onMovSequence();
                listener.onSequenceChanged(sequenceWidth, createSequencePreview());
                break;
            case R.id.btMovimento:
                deselectAll();
                resetState();
                JavaActivity.maskSettingsView.setVisibility(View.GONE);
                stopPreview();
                currentTool = 1;
                listener.onMovement();
                break;
            case R.id.btSelect:
                resetState();
                JavaActivity.maskSettingsView.setVisibility(View.GONE);
                deselectAll();
                stopPreview();
                currentTool = 4;
                listener.onSelect();
                break;
            case R.id.btZoom:
                resetState();
                JavaActivity.maskSettingsView.setVisibility(View.GONE);
                stopPreview();
                currentTool = 7;
                listener.onZoom();
                break;
            case R.id.btDelete:
                stopPreview();
                // No deselect here; the listener acts on the shapes still selected by
                // beginSelection.
                listener.onDelete();
                break;
            default:
                currentTool = 0;
        }
    }

    /**
     * Visitor that clears the selection of each shape point in ShapeRegistry.
     */
    class DeselectAction implements ShapeRegistry.ShapeVisitor {
        final BrushTool owner;

        DeselectAction(BrushTool brushTool) {
            owner = brushTool;
        }

        @Override
        public void visit(TouchPoint touchPoint) {
            touchPoint.setSelected(false);
        }
    }

    class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {
        final BrushTool owner;

        BrushSizeListener(BrushTool brushTool) {
            owner = brushTool;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change values, so the programmatic setProgress calls in onClick only
            // move the thumb and never alter the radius or width.
            if (fromUser) {
                switch (owner.currentTool) {
                    case 3:
                        // Progress 17 gives radius 20; the preview is rebuilt at once so the
                        // listener can show the new brush size while the user drags.
                        owner.brushRadius = progress + 3;
                        owner.listener.onBrushChanged(owner.brushRadius, owner.createBrushPreview());
                        break;
                    case 5:
                        // Progress 40 gives sequence width 64, the starting width.
                        owner.sequenceWidth = progress + minSequenceWidth;
                        owner.listener.onSequenceChanged(owner.sequenceWidth, owner.createSequencePreview());
                        break;
                    case 6:
                        owner.brushRadius = progress + 3;
                        owner.listener.onBrushChanged(owner.brushRadius, owner.createBrushPreview());
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Every drag end reports the current sequenceWidth with a null preview, whatever tool
            // is active.
            owner.listener.onSequenceChanged(owner.sequenceWidth, null);
        }
    }

    class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
        final BrushTool owner;

        SpeedSeekListener(BrushTool brushTool) {
            owner = brushTool;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for programmatic changes too, which setSpeedProgress relies on. With max 8000,
            // progress 4000 gives 10000 - 4000 = 6000, and progress 8000 gives 2000.
            owner.speedValue = 10000 - Math.round((float) progress / seekBar.getMax() * 8000);
            if (fromUser) {
                NumberFormat numberInstance = NumberFormat.getInstance();
                numberInstance.setMaximumFractionDigits(1);

                // The badge is sized to topDetailView, so that view must already be laid out with
                // a non-zero width and height when the user drags.
                Bitmap speedBmp = Bitmap.createBitmap(owner.topDetailView.getWidth(), owner.topDetailView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(speedBmp);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFilterBitmap(true);

                paint.setColor(ResourcesCompat.getColor(BrushTool.activity.getResources(), R.color.colorPrimaryDark, null));
                paint.setStyle(Paint.Style.FILL);
                // The circle radius is half the height less 2, so the 4-pixel white outline drawn
                // at the same radius stays inside the bitmap.
                canvas.drawCircle(speedBmp.getWidth() / 2, speedBmp.getHeight() / 2, canvas.getHeight() / 2 - 2, paint);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                canvas.drawCircle(speedBmp.getWidth() / 2, speedBmp.getHeight() / 2, canvas.getHeight() / 2 - 2, paint);

                Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint2.setColor(Color.WHITE);
                paint2.setTextAlign(Paint.Align.CENTER);
                paint2.setTextSize(30);
                paint2.setFakeBoldText(true);
                // At most one fraction digit, formatted in the default locale: 6500 becomes 6.5,
                // with a comma as separator in some locales.
                timeLabel = numberInstance.format(owner.speedValue / 1000f);
                canvas.drawText(numberInstance.format(owner.speedValue / 1000f) + "s", Math.round(canvas.getWidth() / 2f),
                        Math.round(canvas.getHeight() / 2f - ((paint2.descent() + paint2.ascent()) / 2)), paint2);
                owner.topDetailView.setImageBitmap(speedBmp);
                // Called on every user step; onSpeedCommitted below fires only once the drag ends.
                owner.listener.onSpeedChanged(owner.speedValue);
            }
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onStartTrackingTouch(SeekBar seekBar) {
            owner.topDetailView.setVisibility(View.VISIBLE);
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onStopTrackingTouch(SeekBar seekBar) {
            owner.topDetailView.setVisibility(View.INVISIBLE);
            // The badge shows only while the finger is on the bar; releasing it hides the badge
            // and commits the final speed.
            owner.listener.onSpeedCommitted(owner.speedValue);
        }
    }

    /**
     * Holds the mask as a mutable bitmap with a canvas bound to it. The bitmap is created lazily
     * by paintCircle at the ShapeRegistry size, or copied in by setBitmap, and dropped by clear.
     */
    private class PreviewCache {
        final BrushTool owner;
        public Bitmap bitmap;
        private Canvas canvas;
        private Paint strokePaint;
        private Paint fillPaint;
        /**
         * Factor applied to the on-bitmap brush radius to get the blur radius in createBlurFilter.
         */
        private float blurRadius = 0.1f;
        private BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);

        protected PreviewCache(BrushTool brush) {
            owner = brush;
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setAntiAlias(true);
            fillPaint.setFilterBitmap(true);
            fillPaint.setStyle(Paint.Style.FILL);
            // setAlpha after setColor gives a red of alpha 150; getColor and getAlpha return this
            // pair.
            fillPaint.setAlpha(150);
            fillPaint.setColor(Color.RED);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            fillPaint.setMaskFilter(blurFilter);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setFilterBitmap(true);
            strokePaint.setColor(Color.RED);
            strokePaint.setMaskFilter(blurFilter);
        }

        public int getColor() {
            return fillPaint.getColor();
        }

        /**
         * Returns only the part of the circle the mask did not already cover, then adds the whole
         * circle to the mask.
         */
        public Bitmap paintCircle(float touchX, float touchY, float scale) {
            if (bitmap == null) {
                // The first stroke after clear() allocates a fresh mask at the registry's size and
                // binds the shared canvas to it.
                bitmap = Bitmap.createBitmap(ShapeRegistry.getWidth(), ShapeRegistry.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
            strokePaint.setMaskFilter(createBlurFilter(scale));
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap2);
            // strokePaint is shared and clearCircle leaves CLEAR set on it, so every draw here sets
            // its xfermode first.
            strokePaint.setXfermode(null);
            canvas2.drawCircle(touchX, touchY, getBrushRadius() * (1 / scale), strokePaint);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // DST_OUT punches the existing mask out of the fresh circle, so overlapping strokes on
            // one spot return only their new pixels.
            canvas2.drawBitmap(bitmap, 0, 0, strokePaint);
            strokePaint.setXfermode(null);
            canvas.drawCircle(touchX, touchY, getBrushRadius() * (1 / scale), strokePaint);
            return bitmap2;
        }

        public BlurMaskFilter createBlurFilter(float scale) {
            // Blur grows with the on-bitmap radius: radius 20 at scale 2 draws a 10-pixel circle
            // with a blur of 10 * 0.1 = 1.
            return new BlurMaskFilter(getBrushRadius() * (1 / scale) * blurRadius, BlurMaskFilter.Blur.NORMAL);
        }

        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
        }

        public void setBitmap(Bitmap bmp) {
            // copy with mutable true is needed because the cache later draws into this bitmap
            // through a Canvas.
            bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bitmap);
        }

        public int getAlpha() {
            return fillPaint.getAlpha();
        }

        /**
         * Returns the part of the mask that lies under the circle, then erases that circle from
         * the mask; returns null when nothing has been painted yet.
         */
        public Bitmap clearCircle(float touchX, float touchY, float scale) {
            if (bitmap == null) {
                return null;
            }
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap2);
            strokePaint.setMaskFilter(createBlurFilter(scale));
            strokePaint.setXfermode(null);
            canvas2.drawCircle(touchX, touchY, getBrushRadius() * (1 / scale), strokePaint);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // DST_IN keeps the fresh circle only where the mask has pixels, so the result holds
            // exactly what is about to be erased.
            canvas2.drawBitmap(bitmap, 0, 0, strokePaint);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // The circle is cleared only after bitmap2 has sampled the mask, so the returned
            // bitmap still holds the erased pixels.
            canvas.drawCircle(touchX, touchY, getBrushRadius() * (1 / scale), strokePaint);
            return bitmap2;
        }

        public void drawOnto(Bitmap bitmap2) {
            if (bitmap != null) {
                // Composited with the fill paint, so the mask appears at the cache alpha (150
                // after initViews) with the blur filter applied.
                new Canvas(bitmap2).drawBitmap(bitmap, 0, 0, fillPaint);
            }
        }

        public void clear() {
            if (bitmap != null) {
                // Only the reference is dropped; the canvas stays bound to the old bitmap until
                // paintCircle or setBitmap creates a new one.
                bitmap = null;
            }
        }
    }

    /**
     * Receives tool switches from onClick, size, width and speed changes from the seek-bar
     * listeners, and playback start/stop from startPreview/stopPreview. onClick and the seek-bar
     * listeners call it without a null check, so it must be set before the user interacts.
     */
    public interface ToolCallback {
        void onBrushChanged(int brushRadius, Bitmap brushPreview);

        void onDelete();

        void onEraseMask();

        void onMask();

        void onMovSequence();

        void onMovement();

        void onPlaybackStarted();

        void onPlaybackStopped();

        void onSelect();

        void onSequenceChanged(int sequenceWidth, Bitmap sequencePreview);

        void onSpeedChanged(int speedValue);

        void onSpeedCommitted(int speedValue);

        void onStabilize();

        void onZoom();
    }
}

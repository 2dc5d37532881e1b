/*
 * A line segment in photo pixels with a mutable selected flag. It serves both as a stored shape
 * and as a touch position whose two ends coincide. It measures distances between starts or from a
 * point to the segment, and draws itself as a white stroke under a coloured fill whose widths are
 * divided by the screen scale.
 */
package com.elvirix.motiononphoto.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A shape on the photo from (x, y) to (endX, endY): a movement arrow, or a fixed point when both
 * ends are one point.
 */
public class TouchPoint {

    private final float x, y, endX, endY;
    /**
     * The only mutable state; the coordinates never change after construction.
     */
    private boolean selected;

    public TouchPoint(float x, float y, float endX, float endY) {
        this.x = x;
        this.y = y;
        this.endX = endX;
        this.endY = endY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Distance from this shape's start to the other's start.
     */
    public double distanceTo(TouchPoint other) {
        return Math.hypot(other.x - x, other.y - y);
    }

    /**
     * Whether the other's start lies within distance of any point of this shape.
     */
    public boolean isWithin(TouchPoint other, double distance) {
        // Projects the other start onto the segment and clamps the projection t to [0, 1], so the
        // nearest point is an end when the projection falls outside. A zero-length segment uses t
        // = 0, its start. For a segment from (0, 0) to (10, 0) and a point at (15, 3), t = 150 /
        // 100 is clamped to 1, giving hypot(5, 3) ≈ 5.83.
        float dx = endX - x, dy = endY - y;
        float lengthSquared = dx * dx + dy * dy;
        float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((other.x - x) * dx + (other.y - y) * dy) / lengthSquared));
        return Math.hypot(other.x - x - t * dx, other.y - y - t * dy) <= distance;
    }

    /**
     * A wide white line with round ends, 8 pixels wide at scale 1.
     */
    public void drawStroke(Canvas canvas, int alpha, float scale) {
        // Dividing by scale keeps the width constant on screen: at scale 2 the line is 4 photo
        // pixels wide, which shows as 8 screen pixels.
        draw(canvas, Color.WHITE, alpha, 8 / scale);
    }

    /**
     * A narrower line over the stroke, blue, or orange when selected.
     */
    public void drawFill(Canvas canvas, int alpha, float scale) {
        // Half the stroke's width, so at any scale a white edge shows on both sides of the
        // coloured line.
        draw(canvas, selected ? Color.rgb(255, 140, 0) : Color.rgb(30, 110, 255), alpha, 4 / scale);
    }

    private void draw(Canvas canvas, int color, int alpha, float width) {
        // A new Paint is made for each line. Round caps extend the line by half its width past
        // each end.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        canvas.drawLine(x, y, endX, endY, paint);
    }
}

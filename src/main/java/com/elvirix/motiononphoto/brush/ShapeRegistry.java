/*
 * One shared list of shapes, plus the current photo's size kept in static fields. The list is read
 * and changed directly by whoever calls getShapes. setSize marks a new photo and empties the list,
 * and accept hands each shape to a visitor in the order the shapes were added.
 */
package com.elvirix.motiononphoto.brush;

import com.elvirix.motiononphoto.drawing.TouchPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The one registry of the shapes drawn on the photo, and the photo's size.
 */
public class ShapeRegistry {

    private static final ShapeRegistry instance = new ShapeRegistry();
    private static int width, height;
    private final List<TouchPoint> shapes = new ArrayList<TouchPoint>();

    public static ShapeRegistry get() {
        return instance;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    /**
     * Sets the size of a new photo and drops the shapes of the last one.
     */
    public static void setSize(int photoWidth, int photoHeight) {
        width = photoWidth;
        height = photoHeight;
        instance.shapes.clear();
    }

    /**
     * The live list, not a copy: adding to or removing from it changes the registry.
     */
    public List<TouchPoint> getShapes() {
        return shapes;
    }

    public void accept(ShapeVisitor visitor) {
        for (TouchPoint shape : shapes) {
            visitor.visit(shape);
        }
    }

    public interface ShapeVisitor {
        void visit(TouchPoint touchPoint);
    }
}

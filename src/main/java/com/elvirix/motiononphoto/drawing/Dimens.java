package com.elvirix.motiononphoto.drawing;

/**
 * Sizes of the editor's drawings.
 */
public class Dimens {

    /**
     * Dash length of the selection rectangle, in photo pixels at scale 1.
     */
    public static final float dashLength = 10;
}

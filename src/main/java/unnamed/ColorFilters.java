/*
 * Each row gives one output channel, in the order R, G, B, A. The first four columns weight the
 * input channels and the fifth is an offset added after them. BASE leaves a pixel as it is, and
 * SEPIA mixes all three colour channels into each one.
 */
package unnamed;

/**
 * 4x5 colour matrices of the magnifier's modes. The mode matrices recolour the black-and-white
 * result of the threshold: INVERT shows dark parts white on black, YELLOW_BLACK and RED_BLACK
 * show them yellow, or red, on black.
 */
public class ColorFilters
{
    public static final float[] BASE = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0,
    };
    public static final float[] SEPIA = {
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0,
    };
    public static final float[] INVERT = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0,
    };
    /**
     * A black input pixel (0,0,0) comes out as (255,255,0), which is yellow, and a white one
     * (255,255,255) comes out as (0,0,0), which is black; blue is always zero.
     */
    public static final float[] YELLOW_BLACK = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, 0, 0, 0,
            0, 0, 0, 1, 0,
    };
    public static final float[] RED_BLACK = {
            -1, 0, 0, 0, 255,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 1, 0,
    };
}

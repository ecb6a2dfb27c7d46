package com.privenex.taflib.types;

/**
 * A width and height, stored in the prefs as "width,height".
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "," + height;
    }

    /**
     * Malformed input gives 0,0.
     */
    public static Size fromString(String str) {
        int[] values = Point2.parsePair(str);
        return new Size(values[0], values[1]);
    }
}

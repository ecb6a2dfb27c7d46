package com.privenex.taflib.types;

import android.graphics.Point;

/**
 * A point that is stored in the prefs as "x,y".
 */
public class Point2 {
    public int x;
    public int y;

    public Point2() {
    }

    public Point2(Point point) {
        x = point.x;
        y = point.y;
    }

    @Override
    public String toString() {
        return x + "," + y;
    }

    /**
     * Malformed input gives 0,0.
     */
    public static Point2 fromString(String str) {
        int[] values = parsePair(str);
        Point2 point = new Point2();
        point.x = values[0];
        point.y = values[1];
        return point;
    }

    static int[] parsePair(String str) {
        try {
            String[] parts = str.split(",");
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }
}

/*
 * Lists the tilt directions plus NONE, each with a lowercase text that toString returns and
 * fromString parses back case-insensitively.
 */
package com.privenex.carpus.tilt;

public enum Tilt {
    NONE("none"),
    FORWARD("forward"),
    BACKWARD("backward"),
    RIGHT("right"),
    LEFT("left");

    private final String text;

    private Tilt(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static Tilt fromString(String text) {
        if (text != null) {
            for (Tilt b : Tilt.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        // Null or unknown text throws rather than falling back to NONE.
        throw new IllegalArgumentException("No constant with text " + text + " found");
    }
};

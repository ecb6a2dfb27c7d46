/*
 * Holds one mutable static cap on gesture count, initially 7.
 */
package com.privenex.carpus.pro;

public final class ProConfig
{
    public static int RESTRICTION_MAX_GESTURES = 7;
}

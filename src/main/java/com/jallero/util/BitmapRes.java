package com.jallero.util;

/**
 * An entry of the application's image cache.
 */
public class BitmapRes {
}

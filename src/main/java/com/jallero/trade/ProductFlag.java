/*
 * An empty class with no fields or methods.
 */
package com.jallero.trade;

public class ProductFlag {
}

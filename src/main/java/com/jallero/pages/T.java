/*
 * Keeps the properties map by reference, exactly as passed to setM.
 */
package com.jallero.pages;

import java.util.Map;

/**
 * The properties of one resource.
 */
public class T {
	private Map<String, Object> m;

	public void setM(Map<String, Object> m) {
		this.m = m;
	}
}

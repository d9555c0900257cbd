/*
 * An item holding a T of properties plus an image URL, price, text and link; getFloat returns the
 * price.
 */
package com.jallero.pages;

/**
 * One item of a page: its properties and the image, price, text and link shown for it.
 */
public class Resource {
	private T property;
	private String imageURL;
	private float price;
	private String text;
	private String link;

	public void setProperty(T property) {
		this.property = property;
	}

	public String getImageURL() {
		return imageURL;
	}

	public float getFloat() {
		return price;
	}

	public String getText() {
		return text;
	}

	public String getLink() {
		return link;
	}
}

/*
 * Plain holder of two strings, a title and a url, each with a getter and a setter and null until
 * set.
 */
package com.cytevia.oocllite.model.entity;

/**
 * The extra of a custom push message: the page to open and its title.
 */
public class PushInformation {
	private String title;
	private String url;

	public String getTitle () {
		return this.title;
	}

	public String getUrl () {
		return this.url;
	}

	public void setTitle (String title) {
		this.title = title;
	}

	public void setUrl (String url) {
		this.url = url;
	}
}

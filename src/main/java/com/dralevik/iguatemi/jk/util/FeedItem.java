/*
 * Plain holder for one feed entry; toString gives the trimmed title, a blank line, then the
 * trimmed description, with a null part shown as empty.
 */
package com.dralevik.iguatemi.jk.util;

public class FeedItem {
	public String title;
	public String link;
	public String description;
	public String content;
	public String pubDate;
	public String creator;
	public String image;
	public String guid;

	@Override
	public String toString() {
		return (title == null ? "" : title.trim()) + "\n\n" + (description == null ? "" : description.trim());
	}
}

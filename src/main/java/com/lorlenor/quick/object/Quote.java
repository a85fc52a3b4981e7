/*
 * Holds one quote from a chapter. Its id, index and chapter id can be set, while only the content
 * and image are read back here.
 */
package com.lorlenor.quick.object;

public class Quote {
	private String id;
	private String quoteIndex;
	private String content;
	private String chapterId;
	private String image;

	public void setId(String id) {
		this.id = id;
	}

	public void setQuoteIndex(String quoteIndex) {
		this.quoteIndex = quoteIndex;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}

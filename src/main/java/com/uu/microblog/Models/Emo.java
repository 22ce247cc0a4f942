/*
 * Pairs an emoticon name with its resource id in public fields.
 */
package com.uu.microblog.Models;

public class Emo {

	public String name;
	public int emoResouceId;

	public Emo(String name, int emoResouceId) {
		this.name = name;
		this.emoResouceId = emoResouceId;
	}
}

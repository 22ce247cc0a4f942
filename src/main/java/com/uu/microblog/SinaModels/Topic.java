/*
 * Holds a topic id, its hot words and an integer count.
 */
package com.uu.microblog.SinaModels;

public class Topic {

	public String id;
	public String hot_words;
	public int count;

}

/*
 * Pairs a favorited status with its favorited time as text.
 */
package com.uu.microblog.SinaModels;

public class Favorites {
	public SinaStatuses status;
	public String favorited_time;
}

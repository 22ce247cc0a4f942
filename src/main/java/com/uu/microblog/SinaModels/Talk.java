/*
 * Holds one talk entry: its ids, text, source, user and status.
 */
package com.uu.microblog.SinaModels;

public class Talk {	

	public String created_at;

	public String id;

	public String mid;

	public String text;

	public String source;

	public SinaUser user;

	public SinaStatuses status;

}

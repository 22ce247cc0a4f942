/*
 * Holder filled through setters from the comment JSON; the status and user fields are themselves
 * model objects rather than raw values.
 */
package com.uu.microblog.SinaModels;

/** A Sina comment (comments/*.json) with the status it belongs to. */
public class Comment {
	private String created_at;
	/**
	 * Ids are held as long, which is wide enough for values beyond the int range.
	 */
	private long id;
	private long mid;
	private String source;
	private SinaStatuses status;
	private String text;
	private SinaUser user;

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setMid(long mid) {
		this.mid = mid;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setStatus(SinaStatuses status) {
		this.status = status;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setUser(SinaUser user) {
		this.user = user;
	}
}

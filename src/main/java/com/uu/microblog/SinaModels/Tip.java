/*
 * Holder of the unread counters, filled through setters and read through getters.
 */
package com.uu.microblog.SinaModels;

/** Unread counts of the current account. */
public class Tip {
	private int status;
	private int cmt;
	private int dm;
	private int follower;
	private int atme;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getCmt() {
		return cmt;
	}
	public void setCmt(int cmt) {
		this.cmt = cmt;
	}
	public int getDm() {
		return dm;
	}
	public void setDm(int dm) {
		this.dm = dm;
	}
	public int getFollower() {
		return follower;
	}
	public void setFollower(int follower) {
		this.follower = follower;
	}
	/**
	 * MainControllerActivity adds atme, cmt and dm together for the message badge and shows
	 * follower on the personal tab; status feeds neither badge.
	 */
	public int getAtme() {
		return atme;
	}
	public void setAtme(int atme) {
		this.atme = atme;
	}
}

/*
 * Plain holder for the fields of one release as the server sent them, all kept as strings.
 */
package com.uu.microblog.Models;

/** The newest release the server offers (checkupdate.php). */
public class UpdataInfo {
	private String id;
	private String filename;
	private String filepath;
	private String fileid;
	/**
	 * Kept as text as received, so no numeric meaning is applied to it here.
	 */
	private String version;
	private String dateline;
	private String uid;

	public void setId(String id) {
		this.id = id;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}

/*
 * Holds one notice with an id, a title, a date, body text, a read flag and a remark, all as
 * strings. The constructors fill progressively more of these, from title and date up to id, title,
 * date, content and read flag. remark is set only through setRemark.
 */
package com.calsatro.skydstore.domain;

public class Sysnotice {

	private String ggid;

	private String topical; // 公告标题

	/**
	 * Kept as a String, and no date parsing or format check happens here.
	 */
	private String notedate;

	private String content;

	private String rdbj; // 是否已读标识

	private String remark; // 备注

	/**
	 * ggid stays null with this constructor.
	 */
	public Sysnotice(String topical, String notedate) {
		super();
		this.topical = topical;
		this.notedate = notedate;
	}

	public Sysnotice(String topical, String notedate, String content) {
		super();
		this.topical = topical;
		this.notedate = notedate;
		this.content = content;
	}

	public Sysnotice(String ggid, String topical, String notedate,
			String content) {
		super();
		this.ggid = ggid;
		this.topical = topical;
		this.notedate = notedate;
		this.content = content;
	}

	public Sysnotice(String ggid, String topical, String notedate,
			String content, String rdbj) {
		super();
		this.ggid = ggid;
		this.topical = topical;
		this.notedate = notedate;
		this.content = content;
		this.rdbj = rdbj;
	}

	/**
	 * Leaves every field null so they can be filled through the setters.
	 */
	public Sysnotice() {
		super();
	}

	public String getGgid() {
		return ggid;
	}

	public void setGgid(String ggid) {
		this.ggid = ggid;
	}

	public String getTopical() {
		return topical;
	}

	public void setTopical(String topical) {
		this.topical = topical;
	}

	public String getNotedate() {
		return notedate;
	}

	public void setNotedate(String notedate) {
		this.notedate = notedate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRdbj() {
		return rdbj;
	}

	public void setRdbj(String rdbj) {
		this.rdbj = rdbj;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}

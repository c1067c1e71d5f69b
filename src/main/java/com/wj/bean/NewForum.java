/*
 * Eleven string fields for one forum entry, with identity defined by fid alone. equals and
 * hashCode look only at fid, so two instances with the same fid count as one in a HashSet or as a
 * HashMap key, even when every other field differs.
 */
package com.wj.bean;

public class NewForum {

	private String fid;
	private String fixed;
	private String name;
	private String ico;
	private String posts;
	private String subject;
	private String threads;
	private String lastpost;
	private String listtid;
	private String type;
	private String params;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFixed() {
		return fixed;
	}

	public void setFixed(String fixed) {
		this.fixed = fixed;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public void setPosts(String posts) {
		this.posts = posts;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setThreads(String threads) {
		this.threads = threads;
	}

	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}

	public void setListtid(String listtid) {
		this.listtid = listtid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof NewForum)) {
			return false;
		}
		NewForum other = (NewForum) o;
		// Null-safe: two null fids are equal, and a null fid never equals a non-null one. For
		// example, fid "12" against "12" with different names gives true.
		return fid == null ? other.fid == null : fid.equals(other.fid);
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only fid, with null mapping to 0; changing fid after insertion
		// into a hash collection leaves the entry under its old hash.
		return fid == null ? 0 : fid.hashCode();
	}
}

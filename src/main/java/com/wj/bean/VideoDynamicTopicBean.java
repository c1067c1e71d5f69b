/*
 * Holds one video dynamic entry as a mutable record: author and post text fields, int counters and
 * markers, and the image size. It also holds a list of thumb Strings, a nested VideoTypeBean, and
 * lists of CommentBean and DynamicSupportBean. Every accessor pair reads or writes its field
 * directly, with no checks and no copying. Callers reach the playable data through getVideo() and
 * then VideoTypeBean's own getters, so they must handle a null video first.
 */
package com.wj.bean;

import java.util.List;

public class VideoDynamicTopicBean {

	private String tid;
	private String fid;
	private String openId;
	private String author;
	private String avatar;
	private String formHash;
	private String dateline;
	private String vodMessage;
	private String shareLink;
	private String level;
	private String groupName;
	/**
	 * The int fields from sex down to imageH read 0 when never set, so an unset value can't be
	 * told apart from an explicit 0.
	 */
	private int sex;
	private int makeFriends;
	private int isSupport;
	private int isAttention;
	private int isFavid;
	private int isBlack;
	/**
	 * supports and replies are ints held as given; nothing here keeps them in step with the sizes
	 * of supportsUsers or comments.
	 */
	private int supports;
	private int replies;
	/**
	 * imageW and imageH are stored separately from video's width and height; setting one pair
	 * never changes the other.
	 */
	private int imageW;
	private int imageH;
	/**
	 * The lists are null until set, and the getters hand back the same list, so adding to
	 * getComments() changes this bean's comments.
	 */
	private List<String> thumbs;
	private VideoTypeBean video;
	private List<CommentBean> comments;
	private List<DynamicSupportBean> supportsUsers;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFormHash() {
		return formHash;
	}

	public void setFormHash(String formHash) {
		this.formHash = formHash;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getVodMessage() {
		return vodMessage;
	}

	public void setVodMessage(String vodMessage) {
		this.vodMessage = vodMessage;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getMakeFriends() {
		return makeFriends;
	}

	public void setMakeFriends(int makeFriends) {
		this.makeFriends = makeFriends;
	}

	public int getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(int isSupport) {
		this.isSupport = isSupport;
	}

	public int getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}

	public int getIsFavid() {
		return isFavid;
	}

	public void setIsFavid(int isFavid) {
		this.isFavid = isFavid;
	}

	public int getIsBlack() {
		return isBlack;
	}

	public void setIsBlack(int isBlack) {
		this.isBlack = isBlack;
	}

	public int getSupports() {
		return supports;
	}

	public void setSupports(int supports) {
		this.supports = supports;
	}

	public int getReplies() {
		return replies;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}

	public int getImageW() {
		return imageW;
	}

	public void setImageW(int imageW) {
		this.imageW = imageW;
	}

	public int getImageH() {
		return imageH;
	}

	public void setImageH(int imageH) {
		this.imageH = imageH;
	}

	public List<String> getThumbs() {
		return thumbs;
	}

	/**
	 * Keeps the caller's list itself, so later changes the caller makes to it show up here.
	 */
	public void setThumbs(List<String> thumbs) {
		this.thumbs = thumbs;
	}

	public VideoTypeBean getVideo() {
		return video;
	}

	public void setVideo(VideoTypeBean video) {
		this.video = video;
	}

	public List<CommentBean> getComments() {
		return comments;
	}

	public void setComments(List<CommentBean> comments) {
		this.comments = comments;
	}

	public List<DynamicSupportBean> getSupportsUsers() {
		return supportsUsers;
	}

	public void setSupportsUsers(List<DynamicSupportBean> supportsUsers) {
		this.supportsUsers = supportsUsers;
	}
}

/*
 * Six string fields plus one nested MyQuestionExamBean held in exam. The outer object and the
 * nested one are set separately, so exam can be null while the other fields are filled.
 */
package com.wj.bean;

public class MyQuestionListBean {

	private String userExamId;
	private String examId;
	/**
	 * isCommit, rightNum and wrongNum are kept as strings; comparing or adding them requires
	 * parsing in the caller, and each may be null when unset.
	 */
	private String isCommit;
	private String rightNum;
	private String wrongNum;
	private String dateline;
	private MyQuestionExamBean exam;

	public String getUserExamId() {
		return userExamId;
	}

	public void setUserExamId(String userExamId) {
		this.userExamId = userExamId;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getIsCommit() {
		return isCommit;
	}

	public void setIsCommit(String isCommit) {
		this.isCommit = isCommit;
	}

	public String getRightNum() {
		return rightNum;
	}

	public void setRightNum(String rightNum) {
		this.rightNum = rightNum;
	}

	public String getWrongNum() {
		return wrongNum;
	}

	public void setWrongNum(String wrongNum) {
		this.wrongNum = wrongNum;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public MyQuestionExamBean getExam() {
		return exam;
	}

	public void setExam(MyQuestionExamBean exam) {
		this.exam = exam;
	}
}

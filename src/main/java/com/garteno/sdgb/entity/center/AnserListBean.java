/*
 * Wraps the myQuestions list of AnswerBean entries; the list is null until setMyQuestions is
 * called.
 */
package com.garteno.sdgb.entity.center;

import java.util.ArrayList;

public class AnserListBean {
	
	private ArrayList<AnswerBean> myQuestions;
	
	
	
	public ArrayList<AnswerBean> getMyQuestions() {
		return myQuestions;
	}



	public void setMyQuestions(ArrayList<AnswerBean> myQuestions) {
		this.myQuestions = myQuestions;
	}

}

/*
 * Combines a post's detail, its answer list and its image list in one Serializable object.
 */
package com.garteno.sdgb.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization works only if the PostAnswerBean, PostContentMoreBean and ImageBean elements
 * are serializable too; no serialVersionUID is declared, so the stream id follows the class shape.
 */
public class PostContentBean implements Serializable{
	
	private ArrayList<PostAnswerBean> answerList;
	private PostContentMoreBean bbsDetail;
	private ArrayList<ImageBean> imgList;

	public ArrayList<ImageBean> getImgList() {
		return imgList;
	}
	public void setImgList(ArrayList<ImageBean> imgList) {
		this.imgList = imgList;
	}
	public ArrayList<PostAnswerBean> getAnswerList() {
		return answerList;
	}
	public void setAnswerList(ArrayList<PostAnswerBean> answerList) {
		this.answerList = answerList;
	}
	public PostContentMoreBean getBbsDetail() {
		return bbsDetail;
	}
	public void setBbsDetail(PostContentMoreBean bbsDetail) {
		this.bbsDetail = bbsDetail;
	}
	
}

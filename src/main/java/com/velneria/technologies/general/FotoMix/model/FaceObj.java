/*
 * Holds the landmarks of one face: its bounding Rect, eye, mouth and chin Points, a name, and an
 * isModel flag that the constructor sets to true.
 */
package com.velneria.technologies.general.FotoMix.model;

import java.io.Serializable;

import org.opencv.core.Point;
import org.opencv.core.Rect;

public class FaceObj implements Serializable, Cloneable{
    private Rect face;	  //人脸框
    private Point leftEye;	//左眼
    private Point RightEye;	//右眼
    private Point mouth;	//嘴巴
    private Point chin;		//下巴
    private boolean isModel;    //人脸模板需要使用 
    private String name;        //不同对象的名字
    
    public FaceObj(){
    	isModel = true;
    }

	public Rect getFace() {
		return face;
	}

	public void setFace(Rect face) {
		this.face = face;
	}

	public Point getLeftEye() {
		return leftEye;
	}

	public void setLeftEye(Point leftEye) {
		this.leftEye = leftEye;
	}

	public Point getRightEye() {
		return RightEye;
	}

	public void setRightEye(Point rightEye) {
		RightEye = rightEye;
	}

	public boolean isModel() {
		return isModel;
	}

	public void setModel(boolean isModel) {
		this.isModel = isModel;
	}

	public Point getMouth() {
		return mouth;
	}

	public void setMouth(Point mouth) {
		this.mouth = mouth;
	}

	public Point getChin() {
		return chin;
	}

	public void setChin(Point chin) {
		this.chin = chin;
	}
	
	@Override
	public FaceObj clone(){
		FaceObj n=null;
		try {
			// super.clone makes a shallow copy: the Rect and Point objects are shared, so changing
			// the clone's mouth.x also moves the original's mouth. The catch is reached only if
			// Cloneable is removed, and then null is returned.
			n= (FaceObj)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return n;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

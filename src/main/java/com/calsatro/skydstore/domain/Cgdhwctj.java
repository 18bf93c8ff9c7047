/*
 * Carries one progress row for an ordered ware: its name, number and the ordered, finished and
 * unfinished amounts, all kept as strings, with an optional colour or colour-and-size breakdown.
 * Each of the three constructors passes its arguments to the superclass constructor of the same
 * shape. It then assigns the same values to the inherited fields again, so nothing is converted or
 * checked here.
 */
package com.calsatro.skydstore.domain;

public class Cgdhwctj extends Wctj{

	public  Cgdhwctj(String wareName, String wareNo, String orderAmount
			,String finishAmount,String unfinishAmount){

		super(wareName,wareNo,orderAmount,finishAmount,unfinishAmount);
		this.wareName=wareName;
		this.wareNo=wareNo;
		this.orderAmount=orderAmount;
		this.finishAmount=finishAmount;
		this.unfinishAmount=unfinishAmount;
	}

	public  Cgdhwctj(String wareName, String wareNo, String colorName,String orderAmount
			,String finishAmount,String unfinishAmount){
		super(wareName,wareNo,colorName,orderAmount,finishAmount,unfinishAmount);
		this.wareName=wareName;
		this.wareNo=wareNo;
		this.colorName=colorName;
		this.orderAmount=orderAmount;
		this.finishAmount=finishAmount;
		this.unfinishAmount=unfinishAmount;
	}

	public  Cgdhwctj(String wareName, String wareNo, String colorName, String sizeName ,String orderAmount
			,String finishAmount,String unfinishAmount){
		super(wareName,wareNo,colorName,sizeName,orderAmount,finishAmount,unfinishAmount);
		this.wareName=wareName;
		this.wareNo=wareNo;
		this.colorName=colorName;
		this.sizeName=sizeName;
		this.orderAmount=orderAmount;
		this.finishAmount=finishAmount;
		this.unfinishAmount=unfinishAmount;
	}
}

/*
 * Describes one ware category as a serializable bean with an id and name, tree data (parent id,
 * lastnode, fullname) and a selection flag. Its constructors fill only id, name and optionally
 * lastnode, fullname and selbj.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * There is no no-arg constructor, and equals and hashCode come from Object, so two instances with
 * the same typeId stay distinct in sets and maps.
 */
public class WareType implements Serializable{

	private static final long serialVersionUID = 3658323958182622360L;
	//类型名称  上下级关系标志   选择的标志
	private String typeId;
	private String typeName;//分类名称 
	private String p_typeid;
	private String noused;
	private String lastnode;
	private String selbj;
	private String fullname;
	/**
	 * This int defaults to 0 because no constructor sets it; p_typeid and noused are likewise set
	 * only through their setters.
	 */
	private int accid;
	
	public WareType(String typeId, String typeName) {
		super();
		this.typeId = typeId;
		this.typeName = typeName;
	}
	
	public WareType(String typeId, String typeName, String lastnode, String selbj) {
		super();
		this.typeId = typeId;
		this.typeName = typeName;
		this.lastnode = lastnode;
		this.selbj = selbj;
	}
	
	/**
	 * selbj is the last argument in both longer constructors, with fullname slotted in before it
	 * here. All the parameters are String, so nothing but the caller checks the order.
	 */
	public WareType(String typeId, String typeName, String lastnode, String fullname, String selbj){
		super();
		this.typeId = typeId;
		this.typeName = typeName;
		this.lastnode = lastnode;
		this.fullname = fullname;
		this.selbj = selbj;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getP_typeid() {
		return p_typeid;
	}

	public void setP_typeid(String p_typeid) {
		this.p_typeid = p_typeid;
	}

	public String getNoused() {
		return noused;
	}

	public void setNoused(String noused) {
		this.noused = noused;
	}

	public String getLastnode() {
		return lastnode;
	}

	public void setLastnode(String lastnode) {
		this.lastnode = lastnode;
	}

	public String getSelbj() {
		return selbj;
	}

	public void setSelbj(String selbj) {
		this.selbj = selbj;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public int getAccid() {
		return accid;
	}

	public void setAccid(int accid) {
		this.accid = accid;
	}
	
}

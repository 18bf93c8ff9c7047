/*
 * Serializable id and name pair with no constructor or setters, so its fields keep 0 and null
 * unless deserialization fills them.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 栏目
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

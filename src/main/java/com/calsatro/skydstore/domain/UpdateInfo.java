/*
 * Holds a version string, a download URL and a description, each with a getter and a setter. Every
 * field starts null, and nothing here compares versions or checks the URL.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

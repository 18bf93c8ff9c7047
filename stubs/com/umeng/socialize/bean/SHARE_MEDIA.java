/*
 * Stand-in for the UMeng share SDK's SHARE_MEDIA (com.umeng.socialize.bean), which no registry
 * here serves: the platforms the app offers to share to, with the name the share panel shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QZONE("QQ空间"), QQ("QQ");

	private final String showWord;

	SHARE_MEDIA(String showWord) {
		this.showWord = showWord;
	}

	public String getShowWord() {
		return showWord;
	}
}

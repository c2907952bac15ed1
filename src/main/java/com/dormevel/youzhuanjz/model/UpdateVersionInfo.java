package com.dormevel.youzhuanjz.model;

/**
 * 版本更新信息
 */
public class UpdateVersionInfo {

	private String version;
	private String notice;
	private String link;// 安装包下载地址

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}

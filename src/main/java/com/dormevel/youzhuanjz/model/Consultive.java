package com.dormevel.youzhuanjz.model;

import java.io.Serializable;

/**
 * 消息（资讯、客服对话）
 */
public class Consultive implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String is_read = "1";// 0未读 1已读；客服对话不带此字段，按已读
	private String title;
	private String txt;
	private String time;
	private boolean del_choose;// 编辑时是否选中

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isDel_choose() {
		return del_choose;
	}

}

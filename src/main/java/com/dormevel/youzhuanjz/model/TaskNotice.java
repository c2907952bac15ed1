package com.dormevel.youzhuanjz.model;

/**
 * 任务通知
 */
public class TaskNotice {

	public String mid;
	public String job_id;
	public String id;
	private String title;
	private String img;
	private String txt;
	private String time;
	private String is_read;// 0未读 1已读
	private boolean del_choose;// 编辑时是否选中

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getJob_id() {
		return job_id;
	}

	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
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

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public boolean isDel_choose() {
		return del_choose;
	}

	public void setDel_choose(boolean del_choose) {
		this.del_choose = del_choose;
	}

}

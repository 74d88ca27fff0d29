/*
 * Holds a draft's title, ids and column fields through plain getters and setters, with no checks
 * or defaults, so any field left unset stays null. The example and the test fill only id, rid and
 * title before passing it to ondDeleteState.
 */
package com.zenbefen.android.factory.tuji.bean;

/**
 * 稿件基础信息
 */
public class BaseModuleBean {
	private String title;
	private String id;
	private String main_column_id;
	private String rid;
	private String struct_id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMain_column_id() {
		return main_column_id;
	}

	public void setMain_column_id(String main_column_id) {
		this.main_column_id = main_column_id;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getStruct_id() {
		return struct_id;
	}

	public void setStruct_id(String struct_id) {
		this.struct_id = struct_id;
	}
}

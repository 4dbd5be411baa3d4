/*
 * Mutable carrier for one BO record. Code and table are fixed at creation, while id, version and
 * page version are updated in place by saves and loads. A null id means the record is not yet
 * stored, and version follows the stored version after each save or load.
 */
package com.lc.ibps.base.bo.model;

import java.util.HashMap;
import java.util.Map;

/**
 * BO数据对象，data含每个字段。
 */
public class DataObjectModel {

	private final String code;
	private final String tableName;
	/**
	 * Held by reference, so edits made through getData() change this object itself.
	 */
	private final Map<String, Object> data;
	private final Map<String, Object> formOptions = new HashMap<>();
	private String id;
	/**
	 * 0 for a new object, so its first save writes version 1.
	 */
	private Integer version = 0;
	private Integer pageVersion = 0;

	public DataObjectModel(String code, String tableName, Map<String, Object> data) {
		this.code = code;
		this.tableName = tableName;
		this.data = data;
	}

	public String getCode() {
		return code;
	}

	public String getTableName() {
		return tableName;
	}

	public Map<String, Object> getData() {
		return data;
	}

	/** conflict（冲突检测）、validate（表单校验）等选项。 */
	public Map<String, Object> getFormOptions() {
		return formOptions;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	/** 页面上的数据版本，0表示不做冲突检测。 */
	public Integer getPageVersion() {
		return pageVersion;
	}

	public void setPageVersion(Integer pageVersion) {
		this.pageVersion = pageVersion;
	}

	@Override
	public String toString() {
		// Prints, e.g., pen[id=..., version=1, data={name=a, price=null, deleted=null}].
		return code + "[id=" + id + ", version=" + version + ", data=" + data + "]";
	}
}

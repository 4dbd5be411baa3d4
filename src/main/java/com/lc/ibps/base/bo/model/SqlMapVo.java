/*
 * Built during a save in BoInstance. Its values map is the one whose keys became the SQL columns,
 * so its order matches the statement.
 */
package com.lc.ibps.base.bo.model;

import java.util.Map;

/**
 * 主记录的动作（add / update）与字段值（含id、version）。
 */
public class SqlMapVo {

	private final String action;
	private final Map<String, Object> values;

	public SqlMapVo(String action, Map<String, Object> values) {
		this.action = action;
		this.values = values;
	}

	public String getAction() {
		return action;
	}

	public Map<String, Object> getValues() {
		return values;
	}
}

/*
 * Immutable outcome of a save: add or update, and the main record's id, which is newly generated
 * for an add.
 */
package com.lc.ibps.base.bo.model;

public class BoResultVo {

	private final String action;
	private final String id;

	public BoResultVo(String action, String id) {
		this.action = action;
		this.id = id;
	}

	public String getAction() {
		return action;
	}

	public String getId() {
		return id;
	}
}

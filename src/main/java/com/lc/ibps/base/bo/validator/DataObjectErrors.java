/*
 * Collects field errors for a data object in a MapBindingResult over an empty map named
 * dataObject. Messages are resolved through the given accessor only when printed, joined with a
 * full-width semicolon, e.g. name不能为空；name的长度不能超过5.
 */
package com.lc.ibps.base.bo.validator;

import java.util.HashMap;
import java.util.stream.Collectors;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.validation.MapBindingResult;

/**
 * 数据对象的校验错误，toString() 给出解析后的错误消息。
 */
public class DataObjectErrors extends MapBindingResult {

	/**
	 * transient keeps the accessor out of the serialized binding result.
	 */
	private final transient MessageSourceAccessor messages;

	public DataObjectErrors(MessageSourceAccessor messages) {
		super(new HashMap<>(), "dataObject");
		this.messages = messages;
	}

	@Override
	public String toString() {
		return getAllErrors().stream().map(messages::getMessage).collect(Collectors.joining("；"));
	}
}

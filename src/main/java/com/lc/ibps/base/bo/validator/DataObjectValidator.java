/*
 * Checks a data object against the column metadata of its table, read from an empty query.
 * Failures are recorded as Spring field errors with codes bo.field.required and bo.field.length,
 * for the message bundle to resolve.
 */
package com.lc.ibps.base.bo.validator;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;

import java.sql.ResultSetMetaData;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * 按数据表的列校验数据对象：非空列不能为空，字符串不能超过列长度。
 */
@Component
public class DataObjectValidator implements Validator {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public boolean supports(Class<?> clazz) {
		// Subclasses of DataObjectModel are accepted too.
		return DataObjectModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		DataObjectModel dataObject = (DataObjectModel) target;
		Map<String, Object> data = dataObject.getData();
		jdbcTemplate.query("select * from " + dataObject.getTableName() + " where 1 = 0", rs -> {
			ResultSetMetaData metaData = rs.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				String field = metaData.getColumnName(i).toLowerCase();
				// Columns without a matching field, such as id and version, are skipped.
				if (!data.containsKey(field)) {
					continue;
				}
				Object value = data.get(field);
				// Emptiness follows BeanUtils.isEmpty, so null or an empty string fails a NOT NULL
				// column, while a blank string or 0 passes.
				if (metaData.isNullable(i) == ResultSetMetaData.columnNoNulls && BeanUtils.isEmpty(value)) {
					errors.rejectValue(field, "bo.field.required", new Object[] { field }, null);
				} else if (value instanceof String s && s.length() > metaData.getPrecision(i)) {
					errors.rejectValue(field, "bo.field.length", new Object[] { field, metaData.getPrecision(i) }, null);
				}
			}
			// The extractor's result is unused; the recorded errors are the output.
			return null;
		});
	}
}

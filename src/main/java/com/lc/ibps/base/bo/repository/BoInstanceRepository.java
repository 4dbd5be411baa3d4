/*
 * Reads BO definitions and stored rows. bo_def maps a code and version to a data table, an empty
 * data object is built from that table's columns, and JSON or Java values are merged into it.
 * getDataObjectModel combines these steps to load one row by id, and checkSaveMode guards each
 * method here that takes a save mode.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.model.DataObjectModel;

import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

@Repository
public class BoInstanceRepository {

	/**
	 * The only save mode accepted; any other value makes checkSaveMode throw.
	 */
	public static final String SAVE_MODE_TABLE = "table";

	private final ObjectMapper objectMapper = new ObjectMapper();

	@Resource
	private JdbcTemplate jdbcTemplate;

	public void checkSaveMode(String saveMode) {
		if (!SAVE_MODE_TABLE.equals(saveMode)) {
			throw new BoBaseException("不支持的bo数据保存模式：" + saveMode);
		}
	}

	/**
	 * bo定义的数据表，version为空时取最新版本。
	 */
	public String getTableName(String code, Integer version) {
		// Descending order makes the first row the newest, e.g. pen with versions 1 and 2 resolves
		// to the table of version 2.
		List<String> tableNames = version == null
				? jdbcTemplate.queryForList("select table_name from bo_def where code = ? order by version desc", String.class, code)
				: jdbcTemplate.queryForList("select table_name from bo_def where code = ? and version = ?", String.class, code, version);
		if (tableNames.isEmpty()) {
			throw new BoBaseException("bo定义不存在：" + code + (version == null ? "" : "，版本" + version));
		}
		return tableNames.get(0);
	}

	public DataObjectModel getDataObjectModelByCode(String code) {
		// The cast picks the Integer overload, which builds an empty object, rather than the
		// overload that merges data.
		return getDataObjectModelByCode(code, (Integer) null);
	}

	/**
	 * 空的数据对象：字段为表中id、version以外的列（小写）。
	 */
	public DataObjectModel getDataObjectModelByCode(String code, Integer version) {
		String tableName = getTableName(code, version);
		// where 1 = 0 returns no rows but still exposes the column metadata, and the extractor
		// runs once even for the empty result.
		Map<String, Object> data = jdbcTemplate.query("select * from " + tableName + " where 1 = 0", rs -> {
			Map<String, Object> fields = new LinkedHashMap<>();
			ResultSetMetaData metaData = rs.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				// Lower-casing lets fields match JSON keys and the validator's column names
				// whatever case the database reports.
				fields.put(metaData.getColumnName(i).toLowerCase(), null);
			}
			fields.remove("id");
			fields.remove("version");
			return fields;
		});
		return new DataObjectModel(code, tableName, data);
	}

	public DataObjectModel getDataObjectModelByCode(String code, Object data) {
		return getDataObjectModelByCode(code, null, data);
	}

	public DataObjectModel getDataObjectModelByCode(String code, Integer version, Object data) {
		DataObjectModel dataObject = getDataObjectModelByCode(code, version);
		mergeDataObjectModel(dataObject, data);
		return dataObject;
	}

	/**
	 * data为JSON字符串或Java对象；id设置主键，其他字段以外的键忽略。
	 */
	@SuppressWarnings("unchecked")
	public void mergeDataObjectModel(DataObjectModel dataObject, Object data) {
		Map<String, Object> values;
		try {
			// A String is parsed as JSON and anything else, such as a Map or a bean, is converted
			// by Jackson; only JSON parse errors are wrapped in BoBaseException.
			values = data instanceof String json ? objectMapper.readValue(json, Map.class) : objectMapper.convertValue(data, Map.class);
		} catch (JsonProcessingException e) {
			throw new BoBaseException("bo数据格式错误：" + e.getOriginalMessage());
		}
		values.forEach((key, value) -> {
			// Keys are lowercased, so Name and name hit the same field and the later one wins.
			String field = key.toLowerCase();
			if ("id".equals(field)) {
				// An id key sets the primary key and a null value clears it, which decides add or
				// update on the next save.
				dataObject.setId(value == null ? null : value.toString());
			} else if (dataObject.getData().containsKey(field)) {
				dataObject.getData().put(field, value);
			}
		});
	}

	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code) {
		return getDataObjectModel(saveMode, bizId, code, null);
	}

	/**
	 * 按主键读取数据对象，无此数据时返回null。
	 */
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version) {
		checkSaveMode(saveMode);
		DataObjectModel dataObject = getDataObjectModelByCode(code, version);
		// Maps from queryForList look up columns case-insensitively, so lowercase names find H2's
		// uppercase columns.
		List<Map<String, Object>> rows = jdbcTemplate.queryForList("select * from " + dataObject.getTableName() + " where id = ?", bizId);
		if (rows.isEmpty()) {
			return null;
		}
		Map<String, Object> row = rows.get(0);
		dataObject.setId(bizId);
		// The model takes the stored version, so its next save writes that plus one.
		dataObject.setVersion(((Number) row.get("version")).intValue());
		// Each field takes the stored value of its column.
		dataObject.getData().replaceAll((field, value) -> row.get(field));
		return dataObject;
	}
}

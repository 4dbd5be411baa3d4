/*
 * Turns BO data objects into SQL and runs it through JdbcTemplate. A save builds one insert or
 * update for the main table from the object's id, version and fields, as a map from SQL text to
 * per-row parameter arrays, and the execute methods run each entry as a batch. The create...Sql
 * methods only build these maps, so callers can gather several and run them later; the save-mode
 * check happens while building. Deletes, physical or by setting deleted, resolve the table from
 * the BO code and version and bind one row per id.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * BO数据的保存与删除。SQL映射：SQL -> 每行的参数。
 */
@Component
public class BoInstance {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Resource
	private BoInstanceRepository boInstanceRepository;

	/**
	 * Defaults to false when bo.log.update is unset; these three settings are only exposed through
	 * getters here.
	 */
	@Value("${bo.log.update:false}")
	private boolean updateLogOpenning;

	@Value("${bo.log.updateSub:false}")
	private boolean updateSubLogOpenning;

	@Value("${bo.log.className:}")
	private String dataLoggerClassName;

	public boolean isUpdateLogOpenning() {
		return updateLogOpenning;
	}

	public boolean isUpdateSubLogOpenning() {
		return updateSubLogOpenning;
	}

	public String getDataLoggerClassName() {
		return dataLoggerClassName;
	}

	public BoResultVo saveDataObjectModel(String saveMode, DataObjectModel dataObject) {
		// Building assigns the id for an add, so dataObject.getId() is already set when the result
		// is made.
		Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> sqls = createSaveBoData2TableSql(saveMode, dataObject);
		saveBoData2Table(dataObject, sqls.getFirst(), sqls.getSecond().getSecond());
		return new BoResultVo(sqls.getSecond().getFirst().getAction(), dataObject.getId());
	}

	public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> createSaveBoData2TableSql(String saveMode, DataObjectModel dataObject) {
		// Any mode but table throws BoBaseException before an id is assigned or SQL built.
		boInstanceRepository.checkSaveMode(saveMode);
		List<String> modelNames = new ArrayList<>();
		// A fresh list receives the saved object's code and is returned as the first element.
		return Pair.of(modelNames, createSaveBoData2TableSql(modelNames, dataObject));
	}

	/**
	 * 无主键时新增，否则按主键更新；版本加1。
	 */
	public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> modelNames, DataObjectModel dataObject) {
		// A blank id, whitespace only included, counts as missing, so the object is added under a
		// new random UUID.
		String action = StringUtil.isNotBlank(dataObject.getId()) ? "update" : "add";
		if ("add".equals(action)) {
			dataObject.setId(UUID.randomUUID().toString());
		}
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("id", dataObject.getId());
		// Writes the model's version plus one, e.g. 0 becomes 1; the model itself is bumped only
		// after execution in saveBoData2Table.
		values.put("version", dataObject.getVersion() + 1);
		// id and version go first in this LinkedHashMap so they lead the column list, and the data
		// fields follow in their map order.
		values.putAll(dataObject.getData());
		// Each object built appends its code, so a caller-supplied list gathers the codes of
		// everything prepared.
		modelNames.add(dataObject.getCode());
		return Pair.of(new SqlMapVo(action, values), createSql(action, dataObject.getTableName(), values));
	}

	private Map<String, List<Object[]>> createSql(String action, String tableName, Map<String, Object> values) {
		// Columns and parameters come from the same map, so their orders match for any map passed
		// in.
		List<Object> params = new ArrayList<>(values.values());
		String sql;
		if ("add".equals(action)) {
			// For t_pen's fields this gives insert into t_pen (id, version, name, price, deleted)
			// values (?, ?, ?, ?, ?).
			sql = "insert into " + tableName + " (" + String.join(", ", values.keySet()) + ") values ("
					+ String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
		} else {
			// Every key, id included, is set, and the id is bound once more for the where clause.
			// For example, {id, name=z} gives set id = ?, name = ? where id = ? with params [id,
			// z, id]; without an id key, null is bound there and no row matches.
			sql = "update " + tableName + " set " + values.keySet().stream().map(column -> column + " = ?").collect(Collectors.joining(", "))
					+ " where id = ?";
			params.add(values.get("id"));
		}
		// One SQL with a single parameter row, in an immutable map.
		return Map.of(sql, Collections.singletonList(params.toArray()));
	}

	public void saveBoData2Table(DataObjectModel model, List<String> modelNames, Map<String, List<Object[]>> sqls) {
		saveBoData2Table(modelNames, sqls);
		// Bumped only after the SQL ran without throwing, so the model's version equals the one
		// just written.
		model.setVersion(model.getVersion() + 1);
	}

	public void saveBoData2Table(List<String> modelNames, Map<String, List<Object[]>> sqls) {
		execute(sqls);
	}

	public void execute(Map<String, List<Object[]>> values) {
		// Each SQL runs as one JdbcTemplate batch over its rows; several entries run in the map's
		// iteration order.
		values.forEach(jdbcTemplate::batchUpdate);
	}

	/**
	 * 以values新增（add）或按id更新（update），再执行子表SQL。
	 */
	public void execute(String action, DataObjectModel dataObject, Map<String, List<Object[]>> detailSqls, Map<String, Object> values) {
		// The main row is written before the detail SQL.
		execute(createSql(action, dataObject.getTableName(), values));
		execute(detailSqls);
	}

	public void executeUpload(List<DataObjectModel> uploadFiles, Map<String, List<Object[]>> values) {
		// Each file is saved in table mode, as an add or update by its id and with its version
		// bumped, before the SQL in values runs.
		for (DataObjectModel uploadFile : uploadFiles) {
			saveDataObjectModel(BoInstanceRepository.SAVE_MODE_TABLE, uploadFile);
		}
		execute(values);
	}

	public void removeDataObject(String saveMode, String code, Integer version, String[] dataInstIds) {
		execute(createRemoveDataObjectSql(saveMode, code, version, dataInstIds));
	}

	public Map<String, List<Object[]>> createRemoveDataObjectSql(String saveMode, String code, Integer version, String[] dataInstIds) {
		return createIdSql("delete from %s where id = ?", saveMode, code, version, dataInstIds);
	}

	/**
	 * 逻辑删除。这里没有搜索索引，isOpenEsSyncOnline 不起作用。
	 */
	public void removeDataObjectByLogic(String saveMode, String code, Integer version, String[] dataInstIds, boolean isOpenEsSyncOnline) {
		execute(createRemoveDataObjectByLogicSql(saveMode, code, version, dataInstIds, isOpenEsSyncOnline));
	}

	public Map<String, List<Object[]>> createRemoveDataObjectByLogicSql(String saveMode, String code, Integer version, String[] dataInstIds,
			boolean isOpenEsSyncOnline) {
		return createIdSql("update %s set deleted = 1 where id = ?", saveMode, code, version, dataInstIds);
	}

	private Map<String, List<Object[]>> createIdSql(String sql, String saveMode, String code, Integer version, String[] dataInstIds) {
		boInstanceRepository.checkSaveMode(saveMode);
		// One parameter row per id, so n ids run as one batch of n statements.
		List<Object[]> rows = Arrays.stream(dataInstIds).map(id -> new Object[] { id }).toList();
		// String.format puts the resolved table into %s; an unknown code or version throws
		// BoBaseException before any SQL exists.
		return Map.of(String.format(sql, boInstanceRepository.getTableName(code, version)), rows);
	}
}

/*
 * Exercises the BO service against the H2 context from BoConfig. Spring caches that context across
 * these tests, so tables and rows persist between them. pen has two definitions, version 1 on
 * t_old and version 2 on t_pen, so pen without a version resolves to t_pen. Several assertions
 * join multiple stored values into one string to compare them at once.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.exception.DataObjectException;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(BoConfig.class)
class BoInstanceServiceTest {

	@Autowired
	DefaultBoInstanceService service;

	@Autowired
	JdbcTemplate jdbc;

	@BeforeAll
	static void tables(@Autowired JdbcTemplate jdbc) {
		jdbc.execute("create table t_pen (id varchar(64) primary key, version int, name varchar(5) not null, price int, deleted int)");
		jdbc.execute("create table t_old (id varchar(64) primary key, version int, title varchar(9))");
		// bo_def rows are code, version and table; version 2 is newest, so unversioned pen calls
		// use t_pen.
		jdbc.update("insert into bo_def values ('pen', 1, 't_old'), ('pen', 2, 't_pen')");
	}

	DataObjectModel pen(String name) {
		// The other key has no column and is expected to be dropped, leaving only name set.
		return service.createDataObject("pen", "{\"name\":\"" + name + "\",\"other\":1}");
	}

	Object stored(DataObjectModel pen, String column) {
		// Column lookup in queryForList maps ignores case, and a missing row gives null.
		var rows = jdbc.queryForList("select * from t_pen where id = ?", pen.getId());
		return rows.isEmpty() ? null : rows.get(0).get(column);
	}

	@Test
	void createsAndMergesDataObjects() {
		var pen = service.createDataObject("pen");
		// Fields follow t_pen's column order, without id and version.
		assertEquals("{name=null, price=null, deleted=null}", pen.getData().toString());
		service.mergerDataObject(pen, "{\"price\":3}");
		assertEquals(3, pen.getData().get("price"));
		// Version 1 selects t_old, and the id key sets the id rather than a field.
		var old = service.createDataObject("pen", 1, Map.of("id", "x", "title", "t"));
		assertEquals("t_old x {title=t}", old.getTableName() + " " + old.getId() + " " + old.getData());
		assertThrows(BoBaseException.class, () -> service.createDataObject("pen", 9));
		// An explicit null version is expected to be rejected through this overload.
		assertThrows(BoBaseException.class, () -> service.createDataObject("pen", (Integer) null));
	}

	@Test
	void savesAndLoads() {
		var pen = pen("a");
		assertEquals("add", service.save("table", pen).getAction());
		pen = service.getDataObject("table", pen.getId(), "pen");
		pen.getData().put("name", "b");
		assertEquals("update", service.save("table", pen).getAction());
		// b2 means the update wrote the new name and raised the stored version from 1 to 2.
		assertEquals("b2", "" + stored(pen, "name") + stored(pen, "version"));
		assertNull(service.getDataObject("table", "missing", "pen"));
		assertThrows(BoBaseException.class, () -> service.save("other", pen("c")));
		assertThrows(BoBaseException.class, () -> service.getDataObject("table", "", "pen"));
	}

	@Test
	void runsSaveSql() {
		var a = pen("a");
		var sql = service.createSaveBoData2TableSql("table", a);
		// Building the SQL writes nothing yet.
		assertNull(stored(a, "name"));
		service.saveBoData2Table(a, sql.getFirst(), sql.getSecond().getSecond());
		// a1 means the name was stored and the model's version was bumped to 1 only after
		// execution.
		assertEquals("[pen] a1", sql.getFirst() + " " + stored(a, "name") + a.getVersion());
		var b = pen("b");
		List<String> names = new ArrayList<>();
		service.saveBoData2Table(names, service.createSaveBoData2TableSql(names, b).getSecond());
		assertEquals("[pen] b", names + " " + stored(b, "name"));
		var remove = service.createRemoveDataObjectSql("table", "pen", null, new String[] { b.getId() });
		// Updates a's name to z, then runs the delete built for b; version is not in the map, so
		// its column is left as it was.
		service.execute("update", a, remove, Map.of("id", a.getId(), "name", "z"));
		assertEquals("znull", "" + stored(a, "name") + stored(b, "name"));
		var upload = pen("u");
		service.executeUpload(List.of(upload), service.createRemoveDataObjectByLogicSql("table", "pen", null, new String[] { a.getId() }, false));
		// u1 means the upload was inserted and a was flagged deleted rather than removed.
		assertEquals("u1", "" + stored(upload, "name") + stored(a, "deleted"));
	}

	@Test
	void checksConflictAndFormOnValidatedSave() {
		var pen = pen("a");
		// Passes the same object twice to the varargs save.
		service.save("table", pen, pen);
		pen.setPageVersion(1);
		// Without the conflict option, the page version is not expected to block the save.
		service.save("table", pen, true);
		pen.getFormOptions().put("conflict", true);
		// With conflict on, page version 1 is expected to be stale and rejected with the conflict
		// message.
		assertEquals("数据已被他人修改，请刷新后重试", assertThrows(BoBaseException.class, () -> service.save("table", pen, true)).getMessage());
		pen.setPageVersion(3);
		// Page version 3 is expected to pass the conflict check at this point.
		service.save("table", pen, true);
		pen.setPageVersion(0);
		pen.getFormOptions().put("validate", true);
		pen.getData().put("name", null);
		// Validation messages come from the bundle through DataObjectValidator's codes.
		assertEquals("name不能为空", assertThrows(DataObjectException.class, () -> service.save("table", pen, true)).getMessage());
		pen.getData().put("name", "toolong");
		assertEquals("name的长度不能超过5", assertThrows(DataObjectException.class, () -> service.save("table", pen, true)).getMessage());
		// Without validation, the seven-character name reaches varchar(5) and H2 rejects it as a
		// DataAccessException.
		assertThrows(DataAccessException.class, () -> service.save("table", pen));
	}

	@Test
	void removesPhysicallyAndLogically() {
		DataObjectModel a = pen("a"), b = pen("b"), c = pen("c");
		service.save("table", a, b, c);
		// Version 2 is named explicitly here and resolves to the same t_pen as the latest.
		service.removeDataObject("table", "pen", 2, new String[] { a.getId(), b.getId() });
		service.removeDataObjectByLogic("table", "pen", null, new String[] { c.getId() }, false);
		// a and b are gone, while c stays with deleted set to 1.
		assertEquals("nullnullc1", "" + stored(a, "name") + stored(b, "name") + stored(c, "name") + stored(c, "deleted"));
	}

	/**
	 * Expects update logging on, sub logging off, and an empty logger class name from its default.
	 */
	@Test
	void readsLogSettingsFromSystemProperties() {
		// surefire sets -Dbo.log.update=true
		assertEquals("true false ", service.isUpdateLogOpenning() + " " + service.isUpdateSubLogOpenning() + " " + service.getDataLoggerClassName());
	}
}

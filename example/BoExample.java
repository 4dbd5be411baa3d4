/*
 * Runs one save-and-read round trip against the BO beans. It starts the Spring context, creates a
 * goods table and registers it in bo_def, saves the JSON given as the first argument, and prints
 * the action together with the object read back.
 */
import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Saves the JSON given as a "goods" BO object and prints it read back by id. */
public class BoExample {

	public static void main(String[] args) {
		// try-with-resources closes the context, and the embedded database shuts down with it.
		try (var context = new AnnotationConfigApplicationContext(BoConfig.class)) {
			JdbcTemplate jdbcTemplate = context.getBean(JdbcTemplate.class);
			// The table must exist before any goods object is built, because the fields of an
			// empty data object come from this table's columns.
			jdbcTemplate.execute("create table t_goods (id varchar(64) primary key, version int, name varchar(64), price int)");
			// Registers goods version 1 against t_goods, so goods without a version resolves to
			// this table.
			jdbcTemplate.update("insert into bo_def (code, version, table_name) values (?, ?, ?)", "goods", 1, "t_goods");

			DefaultBoInstanceService service = context.getBean(DefaultBoInstanceService.class);
			// args[0] must be present, or the array access throws before anything is saved.
			var result = service.save("table", service.createDataObject("goods", args[0]));
			// The object is read back by the id in the result, so the printout shows the stored
			// version and fields.
			System.out.println(result.getAction() + ": " + service.getDataObject("table", result.getId(), "goods"));
		}
	}
}

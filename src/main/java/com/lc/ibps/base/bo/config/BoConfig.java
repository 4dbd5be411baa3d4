/*
 * Wires the BO components for a Spring host. It provides an embedded H2 database seeded by
 * schema.sql, a JdbcTemplate over it, and the message bundle that validation codes are resolved
 * against. Component scanning over the BO package picks up the repository, domain, validator and
 * service beans.
 */
package com.lc.ibps.base.bo.config;

import javax.sql.DataSource;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * What a Spring host loads: the BO beans on an embedded H2 database.
 */
@Configuration
@ComponentScan("com.lc.ibps.base.bo")
public class BoConfig {

	@Bean
	public DataSource dataSource() {
		// A unique name gives each context its own in-memory database, so the test context and the
		// example never share tables; schema.sql runs once when the database is built.
		return new EmbeddedDatabaseBuilder().generateUniqueName(true).setType(EmbeddedDatabaseType.H2).addScript("schema.sql").build();
	}

	@Bean
	public JdbcTemplate jdbcTemplate(DataSource dataSource) {
		return new JdbcTemplate(dataSource);
	}

	@Bean
	public MessageSource messageSource() {
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		// Resolves codes such as bo.field.required from the messages bundle, and UTF-8 lets that
		// bundle carry Chinese text.
		messageSource.setBasename("messages");
		messageSource.setDefaultEncoding("UTF-8");
		return messageSource;
	}
}

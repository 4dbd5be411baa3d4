-- One row per BO definition version, naming the table that holds its data.
create table bo_def (
	code varchar(64) not null,
	version int not null,
	table_name varchar(64) not null,
	primary key (code, version)
);

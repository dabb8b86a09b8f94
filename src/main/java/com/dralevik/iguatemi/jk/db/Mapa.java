/*
 * ORMLite mapping of a mapa row: a named map whose image is referenced by the _id of a midia row
 * in midia_id.
 */
package com.dralevik.iguatemi.jk.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "mapa")
public class Mapa {
	@DatabaseField(columnName = "_id", id = true)
	private long id;
	@DatabaseField
	private String nome;
	@DatabaseField
	private long midia_id;

	public String getNome() {
		return nome;
	}

	public long getMidia_id() {
		return midia_id;
	}
}

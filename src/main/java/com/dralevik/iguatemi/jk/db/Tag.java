/*
 * ORMLite mapping of a tag row that exposes only tipo; nome and nome_en are not mapped.
 */
package com.dralevik.iguatemi.jk.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tag")
public class Tag {
	@DatabaseField(columnName = "_id", id = true)
	private long id;
	@DatabaseField
	private String tipo;

	public String getTipo() {
		return tipo;
	}
}

/*
 * ORMLite mapping of one sessao row: a showing, at horario, of the film whose _id is in filme_id.
 * sala_id and apresentacao are not mapped, and of all the fields only horario has a getter.
 */
package com.dralevik.iguatemi.jk.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sessao")
public class Sessao {
	@DatabaseField(columnName = "_id", id = true)
	private long id;
	@DatabaseField
	private long filme_id;
	@DatabaseField
	private String horario;
	// dias da semana em que a sessão passa (1 ou 0)
	@DatabaseField
	private int dom;
	@DatabaseField
	private int seg;
	@DatabaseField
	private int ter;
	@DatabaseField
	private int qua;
	@DatabaseField
	private int qui;
	@DatabaseField
	private int sex;
	@DatabaseField
	private int sab;

	public String getHorario() {
		return horario;
	}
}

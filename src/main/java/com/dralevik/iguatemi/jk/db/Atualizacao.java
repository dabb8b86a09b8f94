/*
 * ORMLite entity for the atualizacao table: one text value stored under a text key, codigo, which
 * is the row's primary key.
 */
package com.dralevik.iguatemi.jk.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "atualizacao")
public class Atualizacao {
	@DatabaseField(id = true)
	private String codigo;
	@DatabaseField
	private String valor;

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}

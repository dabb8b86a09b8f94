/*
 * ORMLite entity for a stored QR code reading. Callers set valor, data and link before creating
 * the row, and SQLite assigns _id through the autoincrement column (generatedId).
 */
package com.dralevik.iguatemi.jk.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "qr_code")
public class QrCode {
	@DatabaseField(columnName = "_id", generatedId = true)
	private long id;
	@DatabaseField
	private String valor;
	@DatabaseField
	private String data;
	@DatabaseField
	private long link;

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setLink(long link) {
		this.link = link;
	}
}

/*
 * Read-only ORMLite mapping of a filme row: each field binds to the column of the same name, and
 * id binds to _id. Only some columns are mapped, so codigo, imagem_url, titulo_en and
 * imagem_url_en are not loaded. With no setters, instances get their values only from ORMLite
 * queries.
 */
package com.dralevik.iguatemi.jk.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "filme")
public class Filme {
	@DatabaseField(columnName = "_id", id = true)
	private long id;
	@DatabaseField
	private String titulo;
	@DatabaseField
	private String sinopse;
	@DatabaseField
	private String trailer_codigo;
	@DatabaseField
	private String direcao;
	@DatabaseField
	private String duracao;
	@DatabaseField
	private String elenco;
	@DatabaseField
	private String titulo_original;
	@DatabaseField
	private String sinopse_en;
	@DatabaseField
	private String link_comprar;

	public String getTitulo() {
		return titulo;
	}

	public String getSinopse() {
		return sinopse;
	}

	public String getTrailer_codigo() {
		return trailer_codigo;
	}

	public String getDirecao() {
		return direcao;
	}

	public String getDuracao() {
		return duracao;
	}

	public String getElenco() {
		return elenco;
	}

	public String getTitulo_original() {
		return titulo_original;
	}

	public String getSinopse_en() {
		return sinopse_en;
	}

	public String getLink_comprar() {
		return link_comprar;
	}
}

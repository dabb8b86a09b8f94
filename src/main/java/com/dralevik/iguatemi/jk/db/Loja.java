/*
 * ORMLite mapping of a loja row, exposed only through getters. midia_id and mapa_id hold the _id
 * of related midia and mapa rows rather than the objects, so callers must look those rows up
 * separately. The milhas, tipo and descricao_clube_empresa columns are not mapped and are never
 * loaded here.
 */
package com.dralevik.iguatemi.jk.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "loja")
public class Loja {
	@DatabaseField(columnName = "_id", id = true)
	private long id;
	@DatabaseField
	private String nome;
	@DatabaseField
	private String codigo;
	@DatabaseField
	private String telefone;
	@DatabaseField
	private String descricao;
	@DatabaseField
	private String descricao_en;
	@DatabaseField
	private String website;
	@DatabaseField
	private long midia_id;
	@DatabaseField
	private String coordenadas;
	@DatabaseField
	private long mapa_id;
	@DatabaseField
	private boolean cardapio;

	public String getNome() {
		return nome;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getTelefone() {
		return telefone;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getDescricao_en() {
		return descricao_en;
	}

	public String getWebsite() {
		return website;
	}

	public long getMidia_id() {
		return midia_id;
	}

	public String getCoordenadas() {
		return coordenadas;
	}

	public long getMapa_id() {
		return mapa_id;
	}

	public boolean getCardapio() {
		return cardapio;
	}
}

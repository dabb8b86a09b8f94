/*
 * Creates the SQLite schema that this package's ORMLite entities map onto, in a database file with
 * a fixed name. SQLiteOpenHelper calls onCreate only when that file does not exist yet, so a
 * change to these statements reaches existing installs only through DATABASE_VERSION and
 * onUpgrade.
 */
package com.dralevik.iguatemi.jk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "iguatemijk.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions the
	 * next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 1;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// colunas na ordem dos inserts de Atualizar
		db.execSQL("create table tag (_id integer primary key, nome text, nome_en text, tipo text)");
		db.execSQL("create table loja (_id integer primary key, nome text, codigo text, telefone text, descricao text, descricao_en text, "
				+ "milhas integer, tipo text, website text, midia_id integer, coordenadas text, mapa_id integer, "
				+ "descricao_clube_empresa text, cardapio integer)");
		// Links lojas to tags many-to-many; it has no key or constraint, so duplicate pairs are
		// stored as given.
		db.execSQL("create table loja_tag (loja_id integer, tag_id integer)");
		db.execSQL("create table midia (_id integer primary key, url text)");
		db.execSQL("create table mapa (_id integer primary key, nome text, midia_id integer)");
		db.execSQL("create table filme (_id integer primary key, codigo text, titulo text, sinopse text, imagem_url text, trailer_codigo text, "
				+ "direcao text, duracao text, elenco text, titulo_original text, titulo_en text, sinopse_en text, imagem_url_en text, "
				+ "link_comprar text)");
		db.execSQL("create table sala (_id integer primary key, codigo text, nome text, sala text)");
		db.execSQL("create table sessao (_id integer primary key, sala_id integer, filme_id integer, horario text, apresentacao text, "
				+ "dom integer, seg integer, ter integer, qua integer, qui integer, sex integer, sab integer)");
		// Only this table autoincrements, matching QrCode's generatedId; the other entities carry
		// their own _id through id = true.
		db.execSQL("create table qr_code (_id integer primary key autoincrement, valor text, data text, link integer)");
		// Keyed by text rather than integer, matching Atualizacao, whose codigo is its id field.
		db.execSQL("create table atualizacao (codigo text primary key, valor text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

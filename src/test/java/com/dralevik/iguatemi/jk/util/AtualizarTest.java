/*
 * Tests Atualizar against one writable database from DbHelper. It checks three things: importing a
 * JSON catalogue from a stream, deciding through check_lojas whether the catalogue is stale, and
 * skipping a cinema fetch made within a minute of the last one. Each check reads or writes the
 * atualizacao table, which holds a formatted last-update time per code. The helper carimbo
 * rewrites those times so a test can set the last update to a chosen moment. Before each test,
 * App.servidor(true) is called.
 */
package com.dralevik.iguatemi.jk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.phone.App;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtualizarTest {
	private static final SimpleDateFormat FORMATO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Context context = RuntimeEnvironment.getApplication();
	private SQLiteDatabase db = new DbHelper(context).getWritableDatabase();

	@Before
	public void servidor() throws Exception {
		App.servidor(true);
	}

	/**
	 * Writes the last-update time for codigo as a FORMATO string, replacing any row that conflicts
	 * on the table's key.
	 */
	private void carimbo(String codigo, Date data) {
		db.execSQL("insert or replace into atualizacao values (?, ?)", new Object[] { codigo, FORMATO.format(data) });
	}

	@Test
	public void importsACatalogueFromAStream() throws Exception {
		String catalogo = "{\"tipos\":[{\"id\":1,\"codigo\":\"loja\"}],"
				+ "\"tags\":[{\"id\":7,\"nome\":\"Moda\",\"tipo_loja_id\":1}],"
				+ "\"lojas\":[{\"id\":3,\"nome\":\"Zara\",\"codigo\":\"zara\",\"telefone\":\"1\",\"descricao\":\"d\",\"descricao_en\":\"d\","
				+ "\"website\":\"w\",\"coordenadas\":\"1x2\",\"mapa_id\":4,\"midia_id\":5,\"descricao_clube_empresa\":\"\",\"tag_ids\":[7]}],"
				+ "\"midias\":[{\"id\":5,\"url\":\"http://localhost/5.png\"}],\"mapas\":[{\"id\":4,\"nome\":\"Piso 1\",\"midia_id\":5}]}";
		Atualizar.lojas(context, db, new ByteArrayInputStream(catalogo.getBytes("UTF-8")));

		// The store and the tag both expect tipo L because the tag's tipo_loja_id 1 points at the
		// type whose codigo is loja.
		assertEquals("Zara|L|4|5|0", DatabaseUtils.stringForQuery(db, "select nome||'|'||tipo||'|'||mapa_id||'|'||midia_id||'|'||cardapio from loja", null));
		assertEquals("Moda|L", DatabaseUtils.stringForQuery(db, "select nome||'|'||tipo from tag", null));
		assertEquals("3|7", DatabaseUtils.stringForQuery(db, "select loja_id||'|'||tag_id from loja_tag", null));
		assertEquals("Piso 1|5", DatabaseUtils.stringForQuery(db, "select nome||'|'||midia_id from mapa", null));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "midia"));
		// Only the first 10 characters, yyyy-MM-dd, are compared, so the exact time of the import
		// does not matter.
		String hoje = FORMATO.format(new Date()).substring(0, 10);
		assertTrue(DatabaseUtils.stringForQuery(db, "select valor from atualizacao where codigo = 'lojas'", null).startsWith(hoje));

		// Renaming the lojas key leaves a catalogue with no store list, and the one store imported
		// before must still be there.
		Atualizar.lojas(context, db, new ByteArrayInputStream(catalogo.replace("\"lojas\"", "\"x\"").getBytes("UTF-8")));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "loja"));
	}

	@Test
	public void checkLojasIsTrueOnlyWhenTheServerIsNewerOrSilent() throws Exception {
		// Formatting and parsing again drops the milliseconds, giving the time the server reports
		// for lojas.json.
		Date servidor = FORMATO.parse(FORMATO.format(new Date(new File("stubs/data/lojas.json").lastModified())));
		assertTrue(Atualizar.check_lojas(context));
		// A stamp one second older than the server's time still counts as stale.
		carimbo("lojas", new Date(servidor.getTime() - 1000));
		assertTrue(Atualizar.check_lojas(context));
		carimbo("lojas", servidor);
		assertFalse(Atualizar.check_lojas(context));
		// With the server silent, check_lojas still returns true.
		App.servidor(false);
		assertTrue(Atualizar.check_lojas(context));
		App.servidor(true);
	}

	@Test
	public void cinemaIsNotFetchedAgainWithinAMinute() throws Exception {
		Atualizar.cinema(context);
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "filme"));
		db.execSQL("delete from filme");
		Atualizar.cinema(context);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "filme"));
		// 61 seconds ago is just past the one-minute window, so this call fetches again.
		carimbo("cinema", new Date(System.currentTimeMillis() - 61 * 1000));
		Atualizar.cinema(context);
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "filme"));
		assertEquals(5, DatabaseUtils.queryNumEntries(db, "sessao"));
	}
}

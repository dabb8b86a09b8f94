/*
 * Keeps the store and cinema tables in step with a remote JSON service, using one Atualizacao row
 * per data set as a timestamp marker. check_lojas and lojas(Context) read the server's
 * "cliente.ultima_atualizacao" and compare it with the stored "lojas" marker; lojas(Context) then
 * downloads and imports the store data and saves the new marker. The three-argument lojas imports
 * from a given stream into a given database instead of the network. cinema refreshes the schedule
 * unless its marker is under a minute old. Each import empties its tables and refills them inside
 * one SQLite transaction.
 */
package com.dralevik.iguatemi.jk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateUtils;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dralevik.iguatemi.jk.db.Atualizacao;
import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.phone.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Atualizar {
	/**
	 * Returns false only when a "lojas" marker exists and the server timestamp is not later than
	 * it. It returns true when there is no marker, when the server is newer, or when any step
	 * throws, since the catch falls through to the final return. For example, a server value equal
	 * to the stored one gives compareTo 0 and so false.
	 */
	public static boolean check_lojas(Context context) {
		DbHelper dbh = new DbHelper(context);
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(
					context.getString(R.string.host)
							+ context.getString(R.string.url_check_lojas)
					);
	
			HttpResponse response = client.execute(get);
			InputStream atualizacoesStream = response.getEntity().getContent();
			String atualizacoesText = inputStreamToString(atualizacoesStream)
					.toString();
			
			try {
				// Closing failures are ignored because the text has already been read in full.
				atualizacoesStream.close();
			}catch (Exception e){
				/* do nothing */
			}
			
			JSONObject atualizacoesJson = (JSONObject) new JSONTokener(
					atualizacoesText).nextValue();
			
			// Throws JSONException if "cliente" or its "ultima_atualizacao" is missing, which the
			// outer catch turns into a true result.
			JSONObject atuaisJson = atualizacoesJson.getJSONObject("cliente");
			String ultimaAtualizacao = atuaisJson.getString("ultima_atualizacao");

			// Wraps the helper so ORMLite can build a DAO for Atualizacao rows keyed by their
			// string code.
			ConnectionSource cs = new AndroidConnectionSource(dbh);
			Dao<Atualizacao, String> atualizacoes = DaoManager.createDao(cs,
					Atualizacao.class);
			
			// Null when no marker has been recorded yet, which is treated as "update needed".
			Atualizacao lojas = atualizacoes.queryForId("lojas");
			// The same pattern parses the server value and the stored marker, and lojas and cinema
			// write markers with it, so the two values stay comparable.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date current_date = formatter.parse(ultimaAtualizacao);
			if (lojas != null) {
				Date lojas_date = formatter.parse(lojas.getValor());
				if (current_date.compareTo(lojas_date) <= 0)
					return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.close();
		}
		return true;
	}
	
	/**
	 * Runs the same comparison as check_lojas and then, only if the server is newer or no marker
	 * exists, imports the store data and saves the server timestamp as the new marker. Any
	 * exception is printed and swallowed.
	 */
	public static void lojas(Context context) {
		DbHelper dbh = new DbHelper(context);
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(
					context.getString(R.string.host)
							+ context.getString(R.string.url_check_lojas)
					);

			HttpResponse response = client.execute(get);
			InputStream atualizacoesStream = response.getEntity().getContent();
			String atualizacoesText = inputStreamToString(atualizacoesStream)
					.toString();
			
			JSONObject atualizacoesJson = (JSONObject) new JSONTokener(
					atualizacoesText).nextValue();

			JSONObject atuaisJson = atualizacoesJson.getJSONObject("cliente");
			String ultimaAtualizacao = atuaisJson.getString("ultima_atualizacao");

			ConnectionSource cs = new AndroidConnectionSource(dbh);
			Dao<Atualizacao, String> atualizacoes = DaoManager.createDao(cs,
					Atualizacao.class);
			
			Atualizacao lojas = atualizacoes.queryForId("lojas");
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date current_date = formatter.parse(ultimaAtualizacao);
			if (lojas != null) {
				Date lojas_date = formatter.parse(lojas.getValor());
				if (current_date.compareTo(lojas_date) <= 0)
					return;
			}

			// Must run before the marker is saved: if it throws, control jumps to the catch and
			// the old marker stays, so the next call tries again.
			atualizarLojas(context);

			if (lojas == null) {
				lojas = new Atualizacao();
				lojas.setCodigo("lojas");
			}
			
			// Stores the server's timestamp, reformatted, rather than the device clock, so later
			// comparisons set server time against server time.
			lojas.setValor(formatter.format(current_date));
			// createOrUpdate inserts the row built above on the first run and updates the existing
			// row afterwards.
			atualizacoes.createOrUpdate(lojas);	
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.close();
		}
	}
	
	/**
	 * Imports store data from a caller-supplied stream into a caller-supplied database without any
	 * network check, and stamps the marker with the device's current time. The marker is written
	 * before the import, so it remains even if the import throws. The database is not closed here,
	 * because atualizarLojas closes only databases it opened itself.
	 */
	public static void lojas(Context context, SQLiteDatabase database, InputStream input) {
		try {
			ConnectionSource cs = new AndroidConnectionSource(database);
			Dao<Atualizacao, String> atualizacoes = DaoManager.createDao(cs,
					Atualizacao.class);
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date current_date = new Date();

			Atualizacao lojas = new Atualizacao();
			lojas.setCodigo("lojas");
			lojas.setValor(formatter.format(current_date));
			atualizacoes.createOrUpdate(lojas);	
			
			atualizarLojas(context, database, input);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private static void atualizarLojas(Context context) throws Exception {
    	atualizarLojas(context, null, null);
    }
	
	/**
	 * Fills tag, loja, loja_tag, midia and mapa from one JSON object with "tipos", "tags",
	 * "lojas", "midias" and "mapas" arrays. With a null stream it downloads from the url_lojas
	 * address; with a null database it opens its own through DbHelper. Everything runs in one
	 * transaction, so a missing required key throws, endTransaction rolls the deletes back, and
	 * the old rows survive.
	 */
	private static void atualizarLojas(Context context, SQLiteDatabase database, InputStream lojasStream) throws Exception {
		String lojasText;
		
		if (lojasStream == null) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(context.getString(R.string.host) + context.getString(R.string.url_lojas));
	
			HttpResponse response = client.execute(get);
			lojasStream = response.getEntity().getContent();
			lojasText = inputStreamToString(lojasStream).toString();	
		}else {
			lojasText = inputStreamToString(lojasStream).toString();
		}
		
		JSONObject lojasJson = (JSONObject) new JSONTokener(lojasText).nextValue();
		
		DbHelper dbh = null;
		// dbh stays null when the caller passed a database, and the finally block uses that to
		// decide whether to close.
		if (database == null) {
			dbh = new DbHelper(context);		
			database = dbh.getWritableDatabase();
		}
		database.beginTransaction();
		try {
			// Old rows are cleared first so the import replaces rather than merges; the deletes
			// only take effect if the transaction is marked successful.
			database.execSQL("delete from tag");
			database.execSQL("delete from loja");
			database.execSQL("delete from loja_tag");
			database.execSQL("delete from midia");
			database.execSQL("delete from mapa");
			
			JSONArray tiposJson = lojasJson.getJSONArray("tipos");
			HashMap<Long,String> tiposMap = new HashMap<Long,String>();
			for (int i=0, length = tiposJson.length(); i<length; i++) {
				JSONObject tipoJson = tiposJson.getJSONObject(i);
				// Maps each type id to the upper-cased first letter of its code, so a code "abc"
				// becomes "A". An empty code makes substring throw and aborts the import.
				tiposMap.put(tipoJson.getLong("id"), tipoJson.getString("codigo").substring(0, 1).toUpperCase());
			}
			
			JSONArray tagsJson = lojasJson.getJSONArray("tags");
			SQLiteStatement stmtTags = database.compileStatement("insert into tag values (?, ?, ?, ?)");
			for (int i=0, length = tagsJson.length(); i<length; i++) {
				JSONObject tagJson = tagsJson.getJSONObject(i);
				
				stmtTags.bindLong(1, tagJson.getLong("id"));
				stmtTags.bindString(2, tagJson.getString("nome"));
				// optString gives an empty string when "nome_en" is absent, so the English name is
				// optional while "nome" is required.
				stmtTags.bindString(3, tagJson.optString("nome_en"));
				// Every tag's tipo_loja_id must be a key of tiposMap. A missing key yields null,
				// which bindString rejects with an IllegalArgumentException, and the import is
				// rolled back.
				stmtTags.bindString(4, tiposMap.get(tagJson.getLong("tipo_loja_id")));
				stmtTags.executeInsert();
			}
			stmtTags.close();
			
			JSONArray lojasJsonArray = lojasJson.getJSONArray("lojas");
			SQLiteStatement stmtLojas = database.compileStatement("insert into loja values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// Compiled once and reused; each bind by index overwrites the previous row's value
			// before executeInsert runs.
			SQLiteStatement stmLojaTags = database.compileStatement("insert into loja_tag values (?, ?)");
			for (int i=0, length = lojasJsonArray.length(); i<length; i++) {
				JSONObject lojaJson = lojasJsonArray.getJSONObject(i);

				long lojaId = lojaJson.getLong("id");

				stmtLojas.bindLong(1, lojaId);
				stmtLojas.bindString(2, lojaJson.getString("nome"));
				stmtLojas.bindString(3, lojaJson.getString("codigo"));
				stmtLojas.bindString(4, lojaJson.getString("telefone"));
				
				stmtLojas.bindString(5, lojaJson.getString("descricao"));
				stmtLojas.bindString(6, lojaJson.getString("descricao_en"));
				
				// The opt calls make these columns optional: a missing "milhas", "midia_id",
				// "mapa_id" or "cardapio" is stored as 0. A missing "tipo_loja_id" falls back to
				// type id 1, which must also exist in tiposMap.
				stmtLojas.bindLong(7, lojaJson.optLong("milhas"));
				stmtLojas.bindString(8, tiposMap.get(lojaJson.optLong("tipo_loja_id", 1)));
				
				stmtLojas.bindString(9, lojaJson.getString("website"));
				
				stmtLojas.bindLong(10, lojaJson.optLong("midia_id"));
				stmtLojas.bindString(11, lojaJson.getString("coordenadas"));
				stmtLojas.bindLong(12, lojaJson.optLong("mapa_id"));
				
				stmtLojas.bindString(13, lojaJson.getString("descricao_clube_empresa"));

				stmtLojas.bindLong(14, lojaJson.optLong("cardapio"));

				stmtLojas.executeInsert();
				
				JSONArray tagIds = lojaJson.getJSONArray("tag_ids");
				
				// Adds one loja_tag row per id in "tag_ids"; the array itself is required but may
				// be empty.
				for (int t=0, tagCount = tagIds.length(); t<tagCount; t++) {
					long tagId = tagIds.getLong(t);				
					stmLojaTags.bindLong(1, lojaId);
					stmLojaTags.bindLong(2, tagId);
					stmLojaTags.executeInsert();
				}
			}
			stmtLojas.close();
			stmLojaTags.close();
			
			JSONArray midiaJsonArray = lojasJson.getJSONArray("midias");
			SQLiteStatement stmMidias = database.compileStatement("insert into midia values (?, ?)");
			for (int i=0, length = midiaJsonArray.length(); i<length; i++) {
				JSONObject midiaJson = midiaJsonArray.getJSONObject(i);
				long id = midiaJson.getLong("id");
				
				// Only insert media that is not already stored
				Cursor c = database.rawQuery("select 1 from midia where _id = ?",
						new String[] { Long.toString(id) });
				// Because midia was emptied earlier in this transaction, this check only skips an
				// id repeated within the "midias" array, and the first occurrence's url is kept.
				if (c.getCount() == 0) {
					stmMidias.bindLong(1, id);
					stmMidias.bindString(2, midiaJson.getString("url"));
					stmMidias.executeInsert();
				}
				// Closed on each pass so that a cursor is not left open for every media entry.
				c.close();
			}
			stmMidias.close();
			
			JSONArray mapaJsonArray = lojasJson.getJSONArray("mapas");
			SQLiteStatement stmMapas = database.compileStatement("insert into mapa values (?, ?, ?)");
			for (int i=0, length = mapaJsonArray.length(); i<length; i++) {
				JSONObject mapaJson = mapaJsonArray.getJSONObject(i);
				stmMapas.bindLong(1, mapaJson.getLong("id"));
				stmMapas.bindString(2, mapaJson.getString("nome"));
				// midia_id is optional here and is stored as 0 when absent.
				stmMapas.bindLong(3, mapaJson.optLong("midia_id"));
				stmMapas.executeInsert();
			}
			stmMapas.close();
			// Reached only if every array was read and inserted without throwing; without it,
			// endTransaction rolls everything back.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			// Only a database opened above is closed; one passed in stays open for the caller.
			if (dbh != null) {
				database.close();
				dbh.close();
			}
		}
	}
	
	/**
	 * Refreshes the cinema tables unless the "cinema" marker is under a minute old, then stamps
	 * the marker with the device's current time. atualizarProgramacao catches its own exceptions,
	 * so the marker is saved whether or not the refresh succeeded.
	 */
	public static void cinema(Context context) {
		DbHelper dbh = new DbHelper(context);
		try {
			ConnectionSource cs = new AndroidConnectionSource(dbh);
			Dao<Atualizacao, String> atualizacoes = DaoManager.createDao(cs,
					Atualizacao.class);
			
			Atualizacao cinema = atualizacoes.queryForId("cinema");
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			Date current_date = new Date();
			if (cinema != null) {
				// The parsed marker plus one minute is the threshold. A marker of 10:00:00 gives
				// 10:01:00, so a call at 10:00:45 returns early, while a call at 10:01:00 or later
				// refreshes.
				Date cinema_date = formatter.parse(cinema.getValor());
				// Skip if the last update was less than a minute ago
				if (current_date.compareTo(new Date(cinema_date.getTime() + DateUtils.MINUTE_IN_MILLIS)) < 0)
					return;
			}

			atualizarProgramacao(context);

			if (cinema == null) {
				cinema = new Atualizacao();
				cinema.setCodigo("cinema");
			}
			
			cinema.setValor(formatter.format(current_date));
			atualizacoes.createOrUpdate(cinema);	
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.close();
		}
	}
	
	/**
	 * Downloads the url_cinema JSON and replaces filme, sala and sessao from its "filmes", "salas"
	 * and "sessoes" arrays in one transaction. Every field is read with get, so a missing key
	 * throws, the transaction rolls back, and the outer catch prints the error without the caller
	 * seeing it.
	 */
	private static void atualizarProgramacao(Context context) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(context.getString(R.string.host) + context.getString(R.string.url_cinema));

			HttpResponse response = client.execute(get);
			InputStream programacaoStream = response.getEntity().getContent();
			String programacaoText = inputStreamToString(programacaoStream).toString();
			
			JSONObject cinemaJson = (JSONObject) new JSONTokener(programacaoText).nextValue();
			
			DbHelper dbh = new DbHelper(context);
			SQLiteDatabase database = dbh.getWritableDatabase();
			
			database.beginTransaction();
			try {
				database.execSQL("delete from filme");
				database.execSQL("delete from sala");
				database.execSQL("delete from sessao");
				
				JSONArray filmesJson = cinemaJson.getJSONArray("filmes");
				SQLiteStatement stmtFilmes = database.compileStatement("insert into filme values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				for (int i=0, length = filmesJson.length(); i<length; i++) {
					JSONObject filmeJson = filmesJson.getJSONObject(i);
					stmtFilmes.bindLong(1, filmeJson.getLong("id"));
					stmtFilmes.bindString(2, filmeJson.getString("codigo"));
					stmtFilmes.bindString(3, filmeJson.getString("titulo"));
					stmtFilmes.bindString(4, filmeJson.getString("sinopse"));
					stmtFilmes.bindString(5, filmeJson.getString("imagem_url"));
					stmtFilmes.bindString(6, filmeJson.getString("trailer_codigo"));
					stmtFilmes.bindString(7, filmeJson.getString("direcao"));
					stmtFilmes.bindString(8, filmeJson.getString("duracao"));
					stmtFilmes.bindString(9, filmeJson.getString("elenco"));
					stmtFilmes.bindString(10, filmeJson.getString("titulo_original"));
					stmtFilmes.bindString(11, filmeJson.getString("titulo_en"));
					stmtFilmes.bindString(12, filmeJson.getString("sinopse_en"));
					stmtFilmes.bindString(13, filmeJson.getString("imagem_url_en"));
					stmtFilmes.bindString(14, filmeJson.getString("link"));
					
					stmtFilmes.executeInsert();
				}
				stmtFilmes.close();
				
				JSONArray salasJson = cinemaJson.getJSONArray("salas");
				SQLiteStatement stmtSalas = database.compileStatement("insert into sala values (?, ?, ?, ?)");
				for (int i=0, length = salasJson.length(); i<length; i++) {
					JSONObject salaJson = salasJson.getJSONObject(i);
					stmtSalas.bindLong(1, salaJson.getLong("id"));
					stmtSalas.bindString(2, salaJson.getString("codigo"));
					stmtSalas.bindString(3, salaJson.getString("nome"));
					stmtSalas.bindString(4, salaJson.getString("sala"));
					
					stmtSalas.executeInsert();
				}
				stmtSalas.close();
				
				JSONArray sessoesJson = cinemaJson.getJSONArray("sessoes");
				SQLiteStatement stmtSessoes = database.compileStatement("insert into sessao values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				for (int i=0, length = sessoesJson.length(); i<length; i++) {
					JSONObject sessaoJson = sessoesJson.getJSONObject(i);
					stmtSessoes.bindLong(1, sessaoJson.getLong("id"));
					stmtSessoes.bindLong(2, sessaoJson.getLong("sala_id"));
					stmtSessoes.bindLong(3, sessaoJson.getLong("filme_id"));
					stmtSessoes.bindString(4, sessaoJson.getString("horario"));
					stmtSessoes.bindString(5, sessaoJson.getString("apresentacao"));
					// Columns 6 to 12 take the integer flags dom through sab in that order; getInt
					// throws if one is missing or not numeric.
					stmtSessoes.bindLong(6, sessaoJson.getInt("dom"));
					stmtSessoes.bindLong(7, sessaoJson.getInt("seg"));
					stmtSessoes.bindLong(8, sessaoJson.getInt("ter"));
					stmtSessoes.bindLong(9, sessaoJson.getInt("qua"));
					stmtSessoes.bindLong(10, sessaoJson.getInt("qui"));
					stmtSessoes.bindLong(11, sessaoJson.getInt("sex"));
					stmtSessoes.bindLong(12, sessaoJson.getInt("sab"));
					
					stmtSessoes.executeInsert();
				}
				stmtSessoes.close();
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
				// endTransaction must come before these closes, since it needs the database still
				// open.
				database.close();
				dbh.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole stream line by line into one builder using the platform default charset,
	 * with an 8192-char buffer. readLine drops line terminators, so lines are joined with no
	 * separator: the two lines {"a": and 1} come back as {"a":1}, which is harmless for JSON.
	 * Closing the stream is left to callers.
	 */
	private static StringBuilder inputStreamToString(InputStream is)
			throws IOException {
		String line = "";
		StringBuilder total = new StringBuilder();
		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
		// Read response until the end
		while ((line = rd.readLine()) != null) {
			total.append(line);
		}
		// Return full string
		return total;
	}
}

/*
 * Gives the phone tests one way to run the content server on port 8080, launch the tab activity,
 * and read or touch the screen the home tab shows. It also counts table rows and open databases.
 * iniciar must run before atual and the helpers built on it, since they go through
 * HomeGroup.group.
 */
package com.dralevik.iguatemi.jk.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.servidor.ServidorConteudo;

import java.io.File;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app in its host against the content server stand-in, and waits for its background work. */
public class App {
	static ServidorConteudo servidor;

	public static void servidor(boolean ligado) throws Exception {
		// Does nothing when the server is already in the wanted state.
		if (ligado && servidor == null) {
			servidor = new ServidorConteudo(8080, new File("stubs/data"));
			servidor.start();
		} else if (!ligado && servidor != null) {
			servidor.stop();
			servidor = null;
		}
	}

	static IguatemiJKAndroidPhoneActivity iniciar() throws Exception {
		servidor(true);
		IguatemiJKAndroidPhoneActivity tabs = Robolectric.buildActivity(IguatemiJKAndroidPhoneActivity.class).setup().get();
		esperar();
		return tabs;
	}

	/** The screen the home tab shows. */
	static Activity atual() {
		// The content view's first child has the embedded activity as its context, so the activity
		// is taken from there.
		return (Activity) ((ViewGroup) HomeGroup.group.findViewById(android.R.id.content)).getChildAt(0).getContext();
	}

	static long linhas(String tabela) {
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		long linhas = DatabaseUtils.queryNumEntries(db.getReadableDatabase(), tabela);
		db.close();
		return linhas;
	}

	static void clicar(int id) {
		atual().findViewById(id).performClick();
		esperar();
	}

	static void tocarItem(int id, int posicao) {
		ListView lista = (ListView) atual().findViewById(id);
		lista.performItemClick(null, posicao, lista.getAdapter().getItemId(posicao));
		esperar();
	}

	/** The databases open in the process (SQLiteDatabase's own list). */
	static int bancosAbertos() {
		// Reads the platform's hidden list by reflection; tests compare it before and after a
		// screen's work to see that the screen closed what it opened.
		return ReflectionHelpers.<List<?>> callStaticMethod(SQLiteDatabase.class, "getActiveDatabases").size();
	}

	static String texto(int id) {
		return ((TextView) atual().findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the app's own threads have ended. */
	static void esperar() {
		// At most 400 rounds with a 10 ms sleep each, after which it returns without failing.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean trabalhando = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Unnamed threads get names starting with Thread-, so this also counts threads a
				// test starts itself.
				trabalhando |= t.getName().startsWith("Thread-") && t.isAlive();
			}
			if (!trabalhando) {
				// Idles once more so that results the ended threads posted to the main looper run.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

/*
 * Holds each embedded child in an id-keyed record with its own stage, plus the current id and the
 * group's stage. startActivity pauses the previous child, then reuses or rebuilds the one for the
 * id. The dispatch methods move the current child, or every child, and mover steps them one stage
 * at a time.
 */
package com.dralevik.iguatemi.jk.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The activities embedded in an ActivityGroup (TabActivity, HomeGroup), built by Robolectric in place of
 * ActivityThread.startActivityNow, which the SDK 35 sandbox can't run. Keeps the framework's rules: one
 * resumed child, children follow the group's lifecycle, the same id with FLAG_ACTIVITY_CLEAR_TOP or another
 * intent recreates the child.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	/**
	 * Ordered stages, so mover can compare them and step with ++ and --.
	 */
	private static final int INICIAL = 0, CRIADO = 1, INICIADO = 2, RETOMADO = 3;

	private static class Filho {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int estado;
	}

	private Activity parent;
	/**
	 * Insertion order makes stop and destroy visit children in the order they were first started.
	 */
	private final Map<String, Filho> filhos = new LinkedHashMap<String, Filho>();
	private String atual;
	private int estado = INICIAL;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Filho anterior = atual == null ? null : filhos.get(atual);
		Filho filho = filhos.get(id);
		// Only a resumed group has a resumed child to pause; reselecting the same id skips this
		// because anterior is that child.
		if (anterior != null && anterior != filho && estado == RETOMADO) {
			mover(anterior, INICIADO);
		}
		atual = id;
		// filterEquals ignores extras, so the same action, data and component without
		// FLAG_ACTIVITY_CLEAR_TOP keeps the running activity and only swaps in the new intent.
		if (filho != null && filho.intent.filterEquals(intent) && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
			filho.intent = intent;
			// A child is at least started even before the group resumes: with the group at CRIADO
			// it goes to INICIADO, and with the group at RETOMADO it resumes.
			mover(filho, Math.max(estado, INICIADO));
			return filho.controller.get().getWindow();
		}
		if (filho != null) {
			destruir(filho);
		}
		filho = new Filho();
		filho.intent = intent;
		try {
			filho.controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		Activity activity = filho.controller.get();
		// Set before create() so the child's onCreate already runs as an embedded activity of
		// parent.
		ReflectionHelpers.setField(Activity.class, activity, "mParent", parent);
		ReflectionHelpers.setField(Activity.class, activity, "mEmbeddedID", id);
		Shadows.shadowOf(activity).setParent(parent);
		// as on the platforms of its time, the child's views have the child as their context
		ReflectionHelpers.setField(activity.getWindow(), "mUseDecorContext", false);
		filhos.put(id, filho);
		filho.controller.create();
		filho.estado = CRIADO;
		mover(filho, Math.max(estado, INICIADO));
		return activity.getWindow();
	}

	/**
	 * Goes up by start plus postCreate, then resume, and down by pause, then stop. It never goes
	 * below CRIADO, and a child that finished in onCreate stays there.
	 */
	private void mover(Filho filho, int desejado) {
		while (filho.estado < desejado) {
			if (filho.estado == CRIADO) {
				if (filho.controller.get().isFinishing()) {
					return;
				}
				filho.controller.start().postCreate(null);
			} else {
				filho.controller.resume();
			}
			filho.estado++;
		}
		while (filho.estado > desejado && filho.estado > CRIADO) {
			if (filho.estado == RETOMADO) {
				filho.controller.pause();
			} else {
				filho.controller.stop();
			}
			filho.estado--;
		}
	}

	/**
	 * Steps down first so destroy follows pause and stop; the record stays mapped until it is
	 * replaced or cleared.
	 */
	private void destruir(Filho filho) {
		mover(filho, CRIADO);
		filho.controller.destroy();
		filho.estado = INICIAL;
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
		estado = CRIADO;
	}

	@Implementation
	protected void dispatchResume() {
		estado = RETOMADO;
		if (atual != null) {
			// Only the current child resumes; the others keep the stage startActivity left them
			// in.
			mover(filhos.get(atual), RETOMADO);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		estado = INICIADO;
		if (atual != null) {
			mover(filhos.get(atual), INICIADO);
		}
	}

	@Implementation
	protected void dispatchStop() {
		estado = CRIADO;
		// Stop reaches every child, not just the current one.
		for (Filho filho : filhos.values()) {
			mover(filho, CRIADO);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (Filho filho : new ArrayList<Filho>(filhos.values())) {
			destruir(filho);
		}
		filhos.clear();
		// With atual null, getCurrentActivity returns null, since the map holds no null key.
		atual = null;
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected Activity getActivity(String id) {
		Filho filho = filhos.get(id);
		return filho == null ? null : filho.controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(atual);
	}
}

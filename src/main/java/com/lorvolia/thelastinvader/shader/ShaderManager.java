/*
 * Keeps two ShaderType-keyed program maps, loaded and cached, and fills them through ShaderFactory
 * with a static Context that setContext must supply first. Creation only stores a program.
 * initialiseLoaded or initialiseCached later runs initialise on every stored one, so a GL context
 * must be current then. releaseAll deletes and empties only the cached map.
 */
package com.lorvolia.thelastinvader.shader;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

public class ShaderManager {
	public static HashMap cachedPrograms = new HashMap();
	private static Context context;
	static ShaderProgram create(ShaderType type) {
		return ShaderFactory.createShader(context, type);
	}
	
	/**
	 * Touches only cachedPrograms; programs in loadedPrograms keep their GL objects and their
	 * entries.
	 */
	public static void releaseAll() {
		for (Iterator i = cachedPrograms.values().iterator(); i.hasNext();) {
			((ShaderProgram)i.next()).release();
		}
		cachedPrograms.clear();
	}

	public static void setContext(Context context) {
		ShaderManager.context = context;
	}
	
	public static HashMap loadedPrograms = new HashMap();
	public static ShaderProgram createLoaded(ShaderType type) {
		ShaderProgram cachedProgram = create(type);
		// Replaces any earlier program stored under the same type.
		loadedPrograms.put(type, cachedProgram);
		return cachedProgram;
	}
	/**
	 * Calls initialise on every entry, so a GL context must be current.
	 */
	public static void initialiseLoaded() throws ShaderException {
		for (Iterator i = loadedPrograms.values().iterator(); i.hasNext();) {
			ShaderProgram sp = (ShaderProgram) i.next();
			sp.initialise();
		}
	}
	public static ShaderProgram createCached(ShaderType type) {
		ShaderProgram cachedProgram = create(type);
		cachedPrograms.put(type, cachedProgram);
		return cachedProgram;
	}
	
	public static void initialiseCached() throws ShaderException{
		for (Iterator i = cachedPrograms.values().iterator(); i.hasNext();) {
			ShaderProgram sp = (ShaderProgram) i.next();
			sp.initialise();
		}
	}
	
	public static ShaderProgram getLoaded(ShaderType type) {
		return (ShaderProgram) loadedPrograms.get(type);
	}
	
	/**
	 * A newly created program comes back without initialise having run. It is linked only by a
	 * later initialiseCached.
	 */
	public static ShaderProgram getOrCreateCached(ShaderType type) {
		ShaderProgram p = (ShaderProgram) cachedPrograms.get(type);
		// Only the first request for a type creates a program; later requests return that same
		// instance.
		if (p == null)
			p = createCached(type);
		return p;
	}

}

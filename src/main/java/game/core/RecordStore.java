/*
 * Saves and loads a named byte array through the static PreferenceStore, which forName selects
 * first. saveBytes is used when the record already holds data, and storeBytes when it is empty. An
 * exception gives false on save or null on load.
 */
package game.core;

import app.prefs.PreferenceStore;

public final class RecordStore {
	public static boolean saveRecord(String name, byte[] data) {
		boolean success = false;
		try {
			PreferenceStore.forName(name);
			if (PreferenceStore.size() > 0) {
				PreferenceStore.saveBytes(data);
			} else {
				PreferenceStore.storeBytes(data);
			}
			PreferenceStore.commit();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static byte[] loadRecord(String name) {
		byte[] data = null;
		try {
			PreferenceStore.forName(name);
			if (PreferenceStore.size() > 0) {
				data = PreferenceStore.loadBytes();
			}
			PreferenceStore.commit();
		} catch (Exception e) {
		}
		return data;
	}
}

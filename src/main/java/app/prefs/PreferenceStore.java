package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.view.GameView;

// Singleton class that will retrieve/store data from the SharedPreferences
public final class PreferenceStore {
    private static PreferenceStore instance = null;
    private static String prefsName;

    public static int size() {
		// Load the preferences
		SharedPreferences settings =
			GameView.instance.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Counts every entry in the file, not just the byte keys.
		return settings.getAll().size();
    }

    public static PreferenceStore forName(String name){
        // The name is static: each call redirects every later read and write, and the single
        // instance is reused.
        prefsName = name;
        if (instance == null) {
            instance = new PreferenceStore();
        }

        return instance;
    }


    // stores each byte under its index as key
    public static void saveBytes(byte[] data) {
        try {
 			// Load the preferences
 			SharedPreferences settings =
 				GameView.instance.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
 			SharedPreferences.Editor editor = settings.edit();
 			// Drops the bytes of a longer record saved before.
 			editor.clear();

 			// Save the data
 			for(int i=0;i<data.length;i++) {
 	            // Each byte is stored as an int under its decimal index, so {5, -1} becomes "0"=5
 	            // and "1"=-1.
 	            editor.putInt(String.valueOf(i), data[i]);
 			}

 			// Commit the changes
 			editor.commit();
        } catch(Exception e) {
        	e.printStackTrace();
        	// Passed on, so the caller does not report a failed save as done.
        	throw new RuntimeException(e);
        }
        return;
    }

    public static void commit() {
        try {
 			// Load the preferences
 			SharedPreferences settings =
 				GameView.instance.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
 			// The editor has no pending changes here.
 			SharedPreferences.Editor editor = settings.edit();
 			// Commit the changes
 			editor.commit();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return;
    }


    public static void storeBytes(byte[] data) {
        try {
			// Load the preferences
			SharedPreferences settings =
				GameView.instance.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			// Save the data
			for(int i=0;i<data.length;i++) {
	            editor.putInt(String.valueOf(i), data[i]);
			}

			// Commit the changes
			editor.commit();
        } catch(Exception e) {
        	e.printStackTrace();
        	// Passed on, so the caller does not report a failed save as done.
        	throw new RuntimeException(e);
        }
        return;
    }


    // returns null if there is no data
    // allocates a new array for the result
    public static byte[] loadBytes() {
		// Load the preferences
		SharedPreferences settings =
			GameView.instance.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// Retrieve the data
		int n = settings.getAll().size();
		// The array length is the total number of entries in the file. A missing index reads as 0,
		// and an empty store returns null.
		if (n != 0) {
			byte[] dest = new byte[n];
			for(int i=0;i<n;i++) {
				// The cast back to byte restores the stored value, so -1 stays -1.
				dest[i] = (byte)settings.getInt(String.valueOf(i), 0);
			}
			return dest;
		} else {
			return null;
		}
	}
}

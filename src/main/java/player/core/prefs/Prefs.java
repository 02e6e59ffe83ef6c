/*
 * Static wrappers over one private SharedPreferences file, opened when the class is first loaded.
 * Getters return the supplied default when a key is absent, and each putter writes one value in
 * its own edit.
 */
package player.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsavex.nico.video.player.LApplication;

public class Prefs {
		/**
		 * LApplication.instance must be set before this class is first used. Otherwise static
		 * initialization fails and the class cannot load.
		 */
		public static SharedPreferences prefs = LApplication
						.instance.getSharedPreferences("com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer", Context.MODE_PRIVATE);

		public static int getInt(String key, int defval){
				return prefs.getInt(key, defval);
		}

		public static String getString(String key, String defval){
				return prefs.getString(key, defval);
		}
		public static boolean getBoolean(String key, boolean defval){
				return prefs.getBoolean(key, defval);
		}

		public static void putInt(String key, int value){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(key, value);
				// apply updates the in-memory values at once but writes them to disk
				// asynchronously, so there is no result to check.
				editor.apply();
		}
		public static void putBoolean(String key, boolean value){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(key, value);
				editor.apply();
		}
}

/*
 * Each method opens the named private preferences file anew on every call, then either writes one
 * key and commits it or reads one key with a fixed default. A save and a get share nothing except
 * the prefname and key the caller passes, so both must match for a read to see an earlier write.
 */
package telmenix.music.videostatus.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrappers over SharedPreferences. commit() writes synchronously with its result ignored.
 */
public class Sp {

    /**
     * The boxed Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void saveBoolean(Context con, String prefname, String name, Boolean bool) {

        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(name, bool);
        editor.commit();
    }

    public static Boolean getBoolean(Context con, String prefname, String name) {

        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        // Returns false when the key is absent.
        return pref.getBoolean(name, false);

    }

    public static void saveInt(Context con, String prefname, String name, int i) {

        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(name, i);
        editor.commit();
    }

    public static int getInt(Context con, String prefname, String name) {

        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        // An absent key gives 0, which cannot be told apart from a stored 0.
        return pref.getInt(name, 0);

    }

    /**
     * The Long is unboxed for putLong, so a null argument throws NullPointerException.
     */
    public static void saveLong(Context con, String prefname, String name, Long i) {

        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(name, i);
        editor.commit();
    }

    public static Long getLong(Context con, String prefname, String name) {
        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        // The int 0 is widened to long as the default, and the result is boxed into a Long.
        return pref.getLong(name, 0);
    }

    public static void saveString(Context con, String prefname, String name, String s) {

        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, s);
        editor.commit();
    }

    public static String getString(Context con, String prefname, String name) {
        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        // A missing key yields the literal "default" instead of null, so an absence is distinct
        // from null but not from a stored "default".
        return pref.getString(name, "default");
    }

}

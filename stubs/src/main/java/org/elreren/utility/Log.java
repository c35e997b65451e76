// Stand-in for the 3D engine fork's logging helper (org.elreren.utility.Log): passes to android.util.Log.
package org.elreren.utility;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}

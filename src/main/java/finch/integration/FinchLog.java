/*
 * Sends info text to Log.d and error text to Log.e, each under its own fixed tag.
 */
package finch.integration;

import org.elreren.utility.Log;

public class FinchLog {
    public static void info(String input) {
        Log.d("VRidge-Finch-D", input);
    }

    public static void error(String input) {
        Log.e("VRidge-Finch-E", input);
    }
}

package com.obravio.vridge.api.client.java.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The API client has no logger of its own; the app adds listeners that write its errors out.
 */
public class APILogger {
    private static final List<ILog> listeners = new CopyOnWriteArrayList<ILog>();

    public static void AddLogListener(ILog listener) {
        listeners.add(listener);
    }

    public static void Error(String message) {
        for (ILog listener : listeners)
            listener.error(message);
    }
}

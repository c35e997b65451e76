package com.obravio.vridge.api.client.java.utils;

import com.google.gson.Gson;

import g.c.b_2;

public class SocketHelpers {
    /**
     * One shared Gson instance serves every call; Gson instances can be used from several threads.
     */
    public static Gson Serializer = new Gson();

    public static <T> T ReceiveByJson(b_2.d_2 conn, Class<T> targetClass){
        String str = conn.b();
        T result = Serializer.fromJson(str, targetClass);
        return result;
    }

    public static boolean SendAsJson(b_2.d_2 conn, Object obj){
        String str  = Serializer.toJson(obj);
        return conn.b(str);
    }
}

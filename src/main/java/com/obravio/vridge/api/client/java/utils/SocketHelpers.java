/*
 * Converts objects to and from JSON with one shared Gson instance and moves the text over ZeroMQ
 * sockets as single string messages.
 */
package com.obravio.vridge.api.client.java.utils;

import com.google.gson.Gson;

import org.zeromq.ZMQ;

public class SocketHelpers {
    public static Gson Serializer = new Gson();

    public static <T> T ReceiveByJson(ZMQ.Socket conn, Class<T> targetClass){
        String str = conn.recvStr();
        return Serializer.fromJson(str, targetClass);
    }

    public static boolean SendAsJson(ZMQ.Socket conn, Object obj){
        String str  = Serializer.toJson(obj);
        return conn.send(str);
    }
}

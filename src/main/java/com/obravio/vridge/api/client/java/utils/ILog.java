package com.obravio.vridge.api.client.java.utils;

public interface ILog {
    void error(String message);
}

package com.obravio.vridge.proto;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared read view of SessionSettings and its Builder. It declares no accessors.
 */
public interface SessionSettingsOrBuilder extends
        MessageLiteOrBuilder {
}

/*
 * Marker interface for EmptyProto and its Builder; it declares no members.
 */
package com.obravio.vridge.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface EmptyProtoOrBuilder extends
        MessageLiteOrBuilder {
}

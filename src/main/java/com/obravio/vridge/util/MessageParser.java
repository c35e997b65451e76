package com.obravio.vridge.util;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

/**
 * Parses a protobuf message from the first size bytes of a pooled packet buffer. The buffer is
 * usually larger than the message, so the length must be given.
 */
public class MessageParser {
    public static <T extends MessageLite> T parse(byte[] data, int size, Parser<T> parser) throws InvalidProtocolBufferException {
        return parser.parseFrom(data, 0, size);
    }
}

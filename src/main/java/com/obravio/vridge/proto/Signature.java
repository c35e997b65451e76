/*
 * Protobuf-lite message with no declared fields. Each field met while parsing is stored in
 * unknownFields, and getSerializedSize and writeTo work only from those stored bytes, so whatever
 * was read is written back. Both parser() and newBuilder() go through the shared, immutable
 * DEFAULT_INSTANCE. One parser is created lazily and reused after that.
 */
package com.obravio.vridge.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Section 610 of SessionSettings. The client reads none of its fields; what it holds is kept as
 * unknown fields and written back.
 */
public final class Signature extends GeneratedMessageLite<Signature, Signature.Builder> {
    /**
     * Empty instance frozen by the static block below; builders start from it and copy before any
     * write, so it never changes.
     */
    private static final Signature DEFAULT_INSTANCE = new Signature();
    /**
     * Assigned on the first GET_PARSER request; volatile so the double-checked lock shows other
     * threads a completely built parser.
     */
    private static volatile Parser<Signature> PARSER = null;

    private Signature() {
    }

    public static Signature getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<Signature> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed; once computed it is reused, since a built
        // message does not change.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Signature();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                Signature other = (Signature) arg1;
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // readTag yields 0 once the input is used up, which ends the loop without
                        // error.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (!parseUnknownField(tag, input)) {
                            // Only reached when parseUnknownField returns false, as for an
                            // end-group tag; otherwise it has already kept the field in
                            // unknownFields.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Checked exceptions cannot escape dynamicMethod, so the error is wrapped
                        // in a RuntimeException, carrying the message read so far.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (Signature.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Only the MERGE_FROM_STREAM branch reaches this return, after its break.
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Signature, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}

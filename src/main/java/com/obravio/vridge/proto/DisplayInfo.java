/*
 * Carries a display width and height in pixels as a protobuf-lite message with optional fields,
 * each tracked by a presence bit in bitField0_. Builders copy the shared default on their first
 * write and set each value together with its bit. Serialization emits only the present fields as
 * varint int32s, then any unknown fields, and parsing reads them back through the stream merge in
 * dynamicMethod.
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
 * Display size in pixels.
 */
public final class DisplayInfo extends GeneratedMessageLite<DisplayInfo, DisplayInfo.Builder> {
    private static final DisplayInfo DEFAULT_INSTANCE = new DisplayInfo();
    private static volatile Parser<DisplayInfo> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 width, 2 height.
     */
    private int bitField0_;
    private int width_;
    private int height_;

    private DisplayInfo() {
    }

    public static DisplayInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<DisplayInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public int getWidth() {
        // No presence query exists, so an unset width or height reads as 0, indistinguishable from
        // one explicitly set to 0.
        return this.width_;
    }

    public int getHeight() {
        return this.height_;
    }

    @Override
    public int getSerializedSize() {
        // Cached after the first computation; -1 means not yet computed. Example: width 1920 and
        // height 1080 each take a tag byte plus a two-byte varint, so the total is 6 bytes without
        // unknown fields.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            // A negative value is sign-extended to 64 bits on the wire and costs 10 varint bytes
            // plus the tag.
            size += CodedOutputStream.computeInt32Size(1, this.width_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeInt32Size(2, this.height_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Must check the same bits as getSerializedSize, so the written bytes agree with the
        // cached size used to frame enclosing messages.
        if ((this.bitField0_ & 1) == 1) {
            output.writeInt32(1, this.width_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeInt32(2, this.height_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new DisplayInfo();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                DisplayInfo other = (DisplayInfo) arg1;
                // For each field the visitor receives both presence flags and both values and
                // returns the one this message keeps.
                this.width_ = visitor.visitInt((this.bitField0_ & 1) == 1, this.width_, (other.bitField0_ & 1) == 1, other.width_);
                this.height_ = visitor.visitInt((this.bitField0_ & 2) == 2, this.height_, (other.bitField0_ & 2) == 2, other.height_);
                // Presence bits are unioned only for a merge; other visitors must not change them.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 8 is field 1 and tag 16 is field 2, both with the varint wire type;
                        // 0 means there is no more input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.bitField0_ |= 1;
                            // readInt32 takes the low 32 bits of the varint, so a sign-extended
                            // negative reads back as the same int.
                            this.width_ = input.readInt32();
                        } else if (tag == 16) {
                            this.bitField0_ |= 2;
                            this.height_ = input.readInt32();
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped unchecked because dynamicMethod declares no checked exceptions;
                        // the partly parsed message travels with the exception.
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
                // Double-checked locking on the volatile PARSER builds one parser lazily.
                if (PARSER == null) {
                    synchronized (DisplayInfo.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Only the stream merge reaches this point.
        return DEFAULT_INSTANCE;
    }

    static {
        // Freezes the shared default once it is created, so builders and default-instance callers
        // can share it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<DisplayInfo, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setWidth(int value) {
            copyOnWrite();
            this.instance.setWidth(value);
            return this;
        }

        public Builder setHeight(int value) {
            copyOnWrite();
            this.instance.setHeight(value);
            return this;
        }
    }

    /**
     * There is no range check: zero and negative sizes are stored and marked present like any
     * other value.
     */
    private void setWidth(int value) {
        this.bitField0_ |= 1;
        this.width_ = value;
    }

    private void setHeight(int value) {
        this.bitField0_ |= 2;
        this.height_ = value;
    }
}

/*
 * Carries two optional floats, a world scale and an eye offset, as a protobuf-lite message in
 * which a field counts as present only when its bit in bitField0_ is set. Builder setters copy the
 * default instance before writing and set each value together with its bit. getSerializedSize and
 * writeTo then emit each present field as a fixed 32-bit float, followed by any retained unknown
 * fields. Parsing and merging run through dynamicMethod.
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
 * Screen scale and eye offset within ServerMessage.
 */
public final class DisplayConfig extends GeneratedMessageLite<DisplayConfig, DisplayConfig.Builder> {
    private static final DisplayConfig DEFAULT_INSTANCE = new DisplayConfig();
    private static volatile Parser<DisplayConfig> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 world_scale, 2 eye_offset.
     */
    private int bitField0_;
    private float worldScale_;
    private float eyeOffset_;

    private DisplayConfig() {
    }

    public static DisplayConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<DisplayConfig> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public boolean hasWorldScale() {
        // Only the world scale exposes presence; eye offset has no such query, so an absent eye
        // offset reads the same as 0.0.
        return (this.bitField0_ & 1) == 1;
    }

    public float getWorldScale() {
        // Returns 0.0 when the field was never set or parsed, since worldScale_ keeps the Java
        // default.
        return this.worldScale_;
    }

    public float getEyeOffset() {
        return this.eyeOffset_;
    }

    @Override
    public int getSerializedSize() {
        // Each present float costs 5 bytes, one tag byte plus four fixed bytes, whatever its
        // value; with both fields set and no unknown fields the cached total is 10.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeFloatSize(1, this.worldScale_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeFloatSize(2, this.eyeOffset_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes in field-number order and must check the same bits as getSerializedSize, so the
        // written length matches the cached size.
        if ((this.bitField0_ & 1) == 1) {
            output.writeFloat(1, this.worldScale_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeFloat(2, this.eyeOffset_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new DisplayConfig();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                DisplayConfig other = (DisplayConfig) arg1;
                // For each float the visitor receives both presence flags and both values and
                // returns the one this message keeps.
                this.worldScale_ = visitor.visitFloat((this.bitField0_ & 1) == 1, this.worldScale_, (other.bitField0_ & 1) == 1, other.worldScale_);
                this.eyeOffset_ = visitor.visitFloat((this.bitField0_ & 2) == 2, this.eyeOffset_, (other.bitField0_ & 2) == 2, other.eyeOffset_);
                // Only a merge folds other's presence bits in; other visitors must leave this
                // message's bits unchanged.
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
                        // Tags are number*8+wire type, and wire type 5 is fixed 32-bit, so 13 is
                        // field 1 and 21 is field 2; 0 marks the end of input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 13) {
                            this.bitField0_ |= 1;
                            this.worldScale_ = input.readFloat();
                        } else if (tag == 21) {
                            this.bitField0_ |= 2;
                            this.eyeOffset_ = input.readFloat();
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Rethrown unchecked because dynamicMethod declares no checked exceptions,
                        // carrying the partly parsed message.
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
                    synchronized (DisplayConfig.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    static {
        // Freezes the shared default once it exists, so builders and callers of getDefaultInstance
        // can share it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<DisplayConfig, Builder> {
        private Builder() {
            // Builders start from the frozen default; copyOnWrite in each setter swaps in a
            // private copy before the first change.
            super(DEFAULT_INSTANCE);
        }

        public Builder setWorldScale(float value) {
            copyOnWrite();
            this.instance.setWorldScale(value);
            return this;
        }

        public Builder setEyeOffset(float value) {
            copyOnWrite();
            this.instance.setEyeOffset(value);
            return this;
        }
    }

    private void setWorldScale(float value) {
        // Any float is accepted, including NaN and negatives, and the field is always marked
        // present.
        this.bitField0_ |= 1;
        this.worldScale_ = value;
    }

    private void setEyeOffset(float value) {
        this.bitField0_ |= 2;
        this.eyeOffset_ = value;
    }
}

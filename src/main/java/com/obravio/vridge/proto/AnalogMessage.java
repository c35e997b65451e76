/*
 * Holds one analog control's two float axes, x and y, as a protobuf lite message. Values are
 * written only through Builder, which copies the shared frozen default instance before its first
 * write. Each setter sets a presence bit in bitField0_, and those bits decide what
 * getSerializedSize and writeTo emit. Parsing runs through dynamicMethod's MERGE_FROM_STREAM
 * branch, which the library's parser reaches through GET_PARSER; the other branches serve the
 * library's building, merging and freezing.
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
 * One analog axis pair.
 */
public final class AnalogMessage extends GeneratedMessageLite<AnalogMessage, AnalogMessage.Builder> {
    private static final AnalogMessage DEFAULT_INSTANCE = new AnalogMessage();
    /**
     * Created on first GET_PARSER with double-checked locking; volatile makes the parser published
     * by one thread visible to the others.
     */
    private static volatile Parser<AnalogMessage> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 x, 2 y.
     */
    private int bitField0_;
    private float x_;
    private float y_;

    private AnalogMessage() {
    }

    public static AnalogMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<AnalogMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public float getX() {
        return this.x_;
    }

    public float getY() {
        return this.y_;
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; the first call fills memoizedSerializedSize and later calls
        // return it.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // Only fields whose bit is set count, so an x explicitly set to 0 still costs 5 bytes (1
        // tag byte plus 4 float bytes) while an unset x costs nothing; both axes set gives 10
        // bytes plus any unknown fields.
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeFloatSize(1, this.x_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeFloatSize(2, this.y_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeFloat(1, this.x_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeFloat(2, this.y_);
        }
        // Unknown fields kept from parsing are written back after the known ones, so fields this
        // class does not know survive a parse and re-send.
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AnalogMessage();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                AnalogMessage other = (AnalogMessage) arg1;
                // In a merge, where other has the field its value wins, otherwise this value
                // stays; the OR below then records presence from both messages.
                this.x_ = visitor.visitFloat((this.bitField0_ & 1) == 1, this.x_, (other.bitField0_ & 1) == 1, other.x_);
                this.y_ = visitor.visitFloat((this.bitField0_ & 2) == 2, this.y_, (other.bitField0_ & 2) == 2, other.y_);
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
                        // readTag returns 0 at end of input; a tag is field number << 3 | wire
                        // type, so 13 is field 1 and 21 is field 2, both wire type 5 (32-bit),
                        // matching floats.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 13) {
                            this.bitField0_ |= 1;
                            this.x_ = input.readFloat();
                        } else if (tag == 21) {
                            this.bitField0_ |= 2;
                            this.y_ = input.readFloat();
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod cannot throw checked exceptions, so parse errors are
                        // wrapped unchecked; setUnfinishedMessage attaches the message as filled
                        // so far.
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
                    synchronized (AnalogMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // MERGE_FROM_STREAM breaks to here; its work is done in place on this, so the returned
        // value carries no result.
        return DEFAULT_INSTANCE;
    }

    static {
        // Builders start from DEFAULT_INSTANCE, so it is frozen when the class loads, before any
        // builder can use it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<AnalogMessage, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setX(float value) {
            // copyOnWrite gives the builder its own instance before the first write, so
            // DEFAULT_INSTANCE and messages already built are left unchanged.
            copyOnWrite();
            this.instance.setX(value);
            return this;
        }

        public Builder setY(float value) {
            copyOnWrite();
            this.instance.setY(value);
            return this;
        }
    }

    private void setX(float value) {
        // Setting the bit is what makes x serialized, even when value is 0.
        this.bitField0_ |= 1;
        this.x_ = value;
    }

    private void setY(float value) {
        this.bitField0_ |= 2;
        this.y_ = value;
    }
}

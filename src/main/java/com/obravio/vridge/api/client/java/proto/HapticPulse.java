/*
 * A protobuf-lite message with three uint32 fields, each tracked by a presence bit so that only
 * fields that were set get written. Parsing goes through the shared parser, which runs the stream
 * case of dynamicMethod on a new mutable instance. Building starts from the immutable default
 * instance, copies it on the first write and sets fields through the private setters.
 */
package com.obravio.vridge.api.client.java.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Haptic pulse broadcast by the PC API: controller id, pulse length and time stamp in microseconds.
 */
public final class HapticPulse extends GeneratedMessageLite<HapticPulse, HapticPulse.Builder> {
    /**
     * The static block freezes this instance, and both newBuilder and the parser start from it, so
     * it must never be changed.
     */
    private static final HapticPulse DEFAULT_INSTANCE = new HapticPulse();
    private static volatile Parser<HapticPulse> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 controller_id, 2 length_us, 4
     * timestamp_us.
     */
    private int bitField0_;
    private int controllerId_;
    private int lengthUs_;
    /**
     * These are read back as Java int, so a uint32 above 2147483647 comes out negative;
     * microseconds in 32 bits wrap after 4294967296 µs, about 71.6 minutes.
     */
    private int timestampUs_;

    private HapticPulse() {
    }

    public static HapticPulse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<HapticPulse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public int getControllerId() {
        return this.controllerId_;
    }

    public int getLengthUs() {
        return this.lengthUs_;
    }

    public int getTimestampUs() {
        return this.timestampUs_;
    }

    @Override
    public int getSerializedSize() {
        // A value of -1 marks the size as not yet computed, and the first result is cached. For
        // controller id 1 alone, one tag byte plus one varint byte gives 2.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeUInt32Size(1, this.controllerId_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeUInt32Size(2, this.lengthUs_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeUInt32Size(3, this.timestampUs_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeUInt32(1, this.controllerId_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeUInt32(2, this.lengthUs_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeUInt32(3, this.timestampUs_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new HapticPulse();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            // Every field is a plain int, so there is nothing to freeze.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                HapticPulse other = (HapticPulse) arg1;
                // The visitor chooses each value from the presence flags of both messages.
                this.controllerId_ = visitor.visitInt((this.bitField0_ & 1) == 1, this.controllerId_, (other.bitField0_ & 1) == 1, other.controllerId_);
                this.lengthUs_ = visitor.visitInt((this.bitField0_ & 2) == 2, this.lengthUs_, (other.bitField0_ & 2) == 2, other.lengthUs_);
                this.timestampUs_ = visitor.visitInt((this.bitField0_ & 4) == 4, this.timestampUs_, (other.bitField0_ & 4) == 4, other.timestampUs_);
                // Only a merge adds the other message's presence bits to this one's.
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
                        // A tag is the field number shifted left three bits plus wire type 0
                        // (varint), so 8, 16 and 24 are fields 1, 2 and 3; a tag of 0 means the
                        // input has ended.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.bitField0_ |= 1;
                            this.controllerId_ = input.readUInt32();
                        } else if (tag == 16) {
                            this.bitField0_ |= 2;
                            this.lengthUs_ = input.readUInt32();
                        } else if (tag == 24) {
                            this.bitField0_ |= 4;
                            this.timestampUs_ = input.readUInt32();
                        } else if (!parseUnknownField(tag, input)) {
                            // This branch is reached when parseUnknownField returns false, as at
                            // an end-group tag; other unrecognized fields are kept in
                            // unknownFields and written back by writeTo.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors come out wrapped in RuntimeException, with the partly read
                        // message attached to the protocol exception.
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
                // Double-checked locking on the volatile field creates one parser that all threads
                // share.
                if (PARSER == null) {
                    synchronized (HapticPulse.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // This line is reached only from MERGE_FROM_STREAM, which fills this instance in place.
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<HapticPulse, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setControllerId(int value) {
            // copyOnWrite copies the shared instance before the first change, so the default
            // instance stays untouched.
            copyOnWrite();
            this.instance.setControllerId(value);
            return this;
        }

        public Builder setLengthUs(int value) {
            copyOnWrite();
            this.instance.setLengthUs(value);
            return this;
        }

        public Builder setTimestampUs(int value) {
            copyOnWrite();
            this.instance.setTimestampUs(value);
            return this;
        }
    }

    private void setControllerId(int value) {
        // The bit is set even for 0, so a zero that was set on purpose is still serialized:
        // setLengthUs(0) writes tag 16 and a 0 byte, 2 bytes in all.
        this.bitField0_ |= 1;
        this.controllerId_ = value;
    }

    private void setLengthUs(int value) {
        this.bitField0_ |= 2;
        this.lengthUs_ = value;
    }

    private void setTimestampUs(int value) {
        this.bitField0_ |= 4;
        this.timestampUs_ = value;
    }
}

/*
 * Protobuf-lite message with two optional fields: a float in field 1 and an enum stored by number
 * in field 2. Parsing in dynamicMethod sets a presence bit for each field read. getSerializedSize
 * and writeTo emit only fields whose bit is set, then any unknown fields. An enum number with no
 * LatencyMode constant is not stored in latencyMode_ but kept among the unknown fields, so it
 * still goes back out on write. Builder setters copy the instance and delegate to the private
 * setters at the end.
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
 * Stream settings within ServerMessage: tracking rate in Hz and latency mode.
 */
public final class StreamSettings extends GeneratedMessageLite<StreamSettings, StreamSettings.Builder> {
    private static final StreamSettings DEFAULT_INSTANCE = new StreamSettings();
    private static volatile Parser<StreamSettings> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 tracking_frequency, 2
     * latency_mode.
     */
    private int bitField0_;
    /**
     * 0.0 until field 1 is read or set; hasTrackingFrequency tells an explicit 0.0 apart from an
     * absent value.
     */
    private float trackingFrequency_;
    /**
     * Holds the enum's number; only numbers that have a LatencyMode constant are stored here.
     */
    private int latencyMode_;

    private StreamSettings() {
    }

    public static StreamSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<StreamSettings> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public boolean hasTrackingFrequency() {
        return (this.bitField0_ & 1) == 1;
    }

    public float getTrackingFrequency() {
        return this.trackingFrequency_;
    }

    public LatencyMode getLatencyMode() {
        // The presence bit is not consulted: an absent field leaves 0 here, and whenever the
        // stored number has no constant the result is LatencyMode.Default.
        LatencyMode result = LatencyMode.forNumber(this.latencyMode_);
        return result == null ? LatencyMode.Default : result;
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; later calls reuse the cached size.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            // A float field always costs a 1-byte tag plus 4 fixed bytes, 5 in all, whatever its
            // value.
            size += CodedOutputStream.computeFloatSize(1, this.trackingFrequency_);
        }
        if ((this.bitField0_ & 2) == 2) {
            // 1 tag byte plus the number as a varint, so numbers 0 to 127 cost 2 bytes.
            size += CodedOutputStream.computeEnumSize(2, this.latencyMode_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeFloat(1, this.trackingFrequency_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeEnum(2, this.latencyMode_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new StreamSettings();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                StreamSettings other = (StreamSettings) arg1;
                // Each call gets both presence flags, so a merge takes other's value only where
                // other's bit is set.
                this.trackingFrequency_ = visitor.visitFloat((this.bitField0_ & 1) == 1, this.trackingFrequency_, (other.bitField0_ & 1) == 1, other.trackingFrequency_);
                this.latencyMode_ = visitor.visitInt((this.bitField0_ & 2) == 2, this.latencyMode_, (other.bitField0_ & 2) == 2, other.latencyMode_);
                // Only a merge ORs in other's bits; other visits leave bitField0_ unchanged.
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
                        int tag = input.readTag();
                        // 0 signals end of input; 13 is field 1 with wire type 5 (1 × 8 + 5, a
                        // fixed 32-bit value), and 16 is field 2 with wire type 0 (2 × 8 + 0, a
                        // varint).
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 13) {
                            this.bitField0_ |= 1;
                            this.trackingFrequency_ = input.readFloat();
                        } else if (tag == 16) {
                            int rawValue = input.readEnum();
                            // An unknown number is kept as an unknown varint and written back.
                            if (LatencyMode.forNumber(rawValue) == null) {
                                // Bit 2 stays clear and latencyMode_ keeps its earlier content, so
                                // getLatencyMode is unaffected, while writeTo re-emits the raw
                                // number from unknownFields.
                                super.mergeVarintField(2, rawValue);
                            } else {
                                this.bitField0_ |= 2;
                                this.latencyMode_ = rawValue;
                            }
                        } else if (!parseUnknownField(tag, input)) {
                            // Any other field goes to unknownFields; a false return, as for an
                            // end-group tag, ends the loop.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped because dynamicMethod cannot throw checked exceptions; the
                        // partly read message is attached.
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
                    synchronized (StreamSettings.class) {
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
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<StreamSettings, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setTrackingFrequency(float value) {
            // Copying first keeps messages already built from this builder unchanged.
            copyOnWrite();
            this.instance.setTrackingFrequency(value);
            return this;
        }

        public Builder setLatencyMode(LatencyMode value) {
            copyOnWrite();
            this.instance.setLatencyMode(value);
            return this;
        }
    }

    private void setTrackingFrequency(float value) {
        // Setting 0.0 still marks field 1 present, so it is written and hasTrackingFrequency
        // returns true.
        this.bitField0_ |= 1;
        this.trackingFrequency_ = value;
    }

    private void setLatencyMode(LatencyMode value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField0_ |= 2;
        // Only the constant's number is stored; a null constant is refused above before bit 2
        // changes.
        this.latencyMode_ = value.getNumber();
    }
}

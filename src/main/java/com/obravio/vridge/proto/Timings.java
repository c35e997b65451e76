/*
 * Protobuf-lite message carrying a trial status enum and an unsigned seconds count, both optional.
 * Builder setters copy the instance and set a presence bit in bitField0_. getSerializedSize and
 * writeTo emit only fields whose bit is set, and parsing runs through dynamicMethod with
 * MERGE_FROM_STREAM. A status number that TrialStatus does not list is kept among the unknown
 * fields rather than stored, so it survives a round trip without reaching getStatus.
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
 * Trial state (SessionSettings field 412).
 */
public final class Timings extends GeneratedMessageLite<Timings, Timings.Builder> {
    /**
     * Immutable default shared by builders, getDefaultInstance and the IS_INITIALIZED and
     * GET_DEFAULT_INSTANCE answers.
     */
    private static final Timings DEFAULT_INSTANCE = new Timings();
    /**
     * Created lazily in GET_PARSER; volatile and the class lock keep it to one instance that every
     * thread sees fully built.
     */
    private static volatile Parser<Timings> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 status, 2 seconds_remaining.
     */
    private int bitField0_;
    /**
     * Stores the enum's wire number rather than the constant, so parsing and merging can copy it
     * as a plain int.
     */
    private int status_;
    private int secondsRemaining_;

    private Timings() {
    }

    public static Timings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<Timings> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Converts the stored number on every call; a number with no constant falls back to
     * TrialTimeRemaining.
     */
    public TrialStatus getStatus() {
        TrialStatus result = TrialStatus.forNumber(this.status_);
        return result == null ? TrialStatus.TrialTimeRemaining : result;
    }

    /**
     * Read as uint32 into a Java int, so a count of 2^31 or more comes back negative;
     * Integer.toUnsignedLong recovers it.
     */
    public int getSecondsRemaining() {
        return this.secondsRemaining_;
    }

    @Override
    public int getSerializedSize() {
        // -1 marks a size not yet computed. Example: status number 1 and 300 seconds give 2 + 3 =
        // 5 bytes, since 300 needs a two-byte varint after its one-byte tag.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeEnumSize(1, this.status_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeUInt32Size(2, this.secondsRemaining_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes in the same field order and under the same bit tests as getSerializedSize; the
        // two must change together.
        if ((this.bitField0_ & 1) == 1) {
            output.writeEnum(1, this.status_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeUInt32(2, this.secondsRemaining_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Timings();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Neither field is a list or a message, so there is nothing to freeze.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                Timings other = (Timings) arg1;
                // visitInt gets each side's presence bit, so a merge takes the other's value only
                // where the other has the field set.
                this.status_ = visitor.visitInt((this.bitField0_ & 1) == 1, this.status_, (other.bitField0_ & 1) == 1, other.status_);
                this.secondsRemaining_ = visitor.visitInt((this.bitField0_ & 2) == 2, this.secondsRemaining_, (other.bitField0_ & 2) == 2, other.secondsRemaining_);
                // A merge ORs in the other's bits, so fields set on either side stay present.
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
                        // 8 is field 1 as a varint and 16 is field 2 as a varint; 0 ends input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            int rawValue = input.readEnum();
                            // An unknown number is kept as an unknown varint and written back.
                            if (TrialStatus.forNumber(rawValue) == null) {
                                super.mergeVarintField(1, rawValue);
                            } else {
                                // The bit is set only for a listed number, so an unlisted one
                                // leaves any earlier status and its presence as they were.
                                this.bitField0_ |= 1;
                                this.status_ = rawValue;
                            }
                        } else if (tag == 16) {
                            // A later occurrence overwrites an earlier one, as for each singular
                            // scalar here.
                            this.bitField0_ |= 2;
                            this.secondsRemaining_ = input.readUInt32();
                        } else if (!parseUnknownField(tag, input)) {
                            // Other tags go to the unknown fields; false comes back only for an
                            // end-group tag, which stops the loop.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors surface as a RuntimeException carrying the partly parsed message.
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
                    synchronized (Timings.class) {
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
        // Frozen at class load so the shared default cannot be changed.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Each setter copies the instance before writing, so messages already built from this builder
     * keep their values.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<Timings, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setStatus(TrialStatus value) {
            copyOnWrite();
            this.instance.setStatus(value);
            return this;
        }

        public Builder setSecondsRemaining(int value) {
            copyOnWrite();
            this.instance.setSecondsRemaining(value);
            return this;
        }
    }

    private void setStatus(TrialStatus value) {
        // Null is rejected before the bit is set, so a failed call leaves presence unchanged.
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField0_ |= 1;
        this.status_ = value.getNumber();
    }

    private void setSecondsRemaining(int value) {
        this.bitField0_ |= 2;
        this.secondsRemaining_ = value;
    }
}

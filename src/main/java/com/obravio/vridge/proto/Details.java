/*
 * Holds one control command as a protobuf-lite message with an enum type, a boolean flag and a
 * nested ServerMessage payload. Builders copy the shared default instance on their first write and
 * change it only through the private setters, which set a field and its presence bit together.
 * getSerializedSize and writeTo emit only fields whose bit is set, in field-number order, followed
 * by any retained unknown fields. Parsing, merging and parser creation all go through
 * dynamicMethod, which the GeneratedMessageLite base calls with a MethodToInvoke selector.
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
 * Control command (SessionSettings field 406). value is the flag of NotifyStreamActive and
 * ToggleReprojectionState; payload carries the settings of SetRemoteSetings.
 */
public final class Details extends GeneratedMessageLite<Details, Details.Builder> {
    private static final Details DEFAULT_INSTANCE = new Details();
    private static volatile Parser<Details> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 type, 2 value, 4 payload.
     */
    private int bitField0_;
    private int type_;
    private boolean value_;
    private ServerMessage payload_;

    private Details() {
    }

    public static Details getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<Details> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public ControlType getType() {
        // The presence bit is not consulted; when forNumber finds no constant for the stored
        // number, SwitchFromRegularToMoonlight is returned, so callers never receive null.
        ControlType result = ControlType.forNumber(this.type_);
        return result == null ? ControlType.SwitchFromRegularToMoonlight : result;
    }

    public boolean getValue() {
        return this.value_;
    }

    public ServerMessage getPayload() {
        // An unset payload reads as the shared default ServerMessage rather than null, so this
        // getter cannot tell an absent payload from an empty one.
        ServerMessage value = this.payload_;
        return value == null ? ServerMessage.getDefaultInstance() : value;
    }

    @Override
    public int getSerializedSize() {
        // -1 marks a size not yet computed; the result is then cached. Example: type set to a
        // constant numbered 5 and value set to false give 2 bytes (tag 8 plus varint 5) plus 2
        // bytes (tag 16 plus one bool byte), so 4.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // A field explicitly set to its default, such as value false, still has its bit set and is
        // counted and written.
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeEnumSize(1, this.type_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeBoolSize(2, this.value_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeMessageSize(3, getPayload());
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Must test exactly the same bits as getSerializedSize, because the cached size is what
        // enclosing messages use to frame this one.
        if ((this.bitField0_ & 1) == 1) {
            output.writeEnum(1, this.type_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeBool(2, this.value_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeMessage(3, getPayload());
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Details();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // No repeated or map fields exist, so there is nothing to freeze here.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                Details other = (Details) arg1;
                // For each field the visitor receives both presence flags and both values and
                // returns the value this message keeps.
                this.type_ = visitor.visitInt((this.bitField0_ & 1) == 1, this.type_, (other.bitField0_ & 1) == 1, other.type_);
                this.value_ = visitor.visitBoolean((this.bitField0_ & 2) == 2, this.value_, (other.bitField0_ & 2) == 2, other.value_);
                this.payload_ = visitor.visitMessage(this.payload_, other.payload_);
                // Only a merge must make other's fields count as present here; other visitors
                // leave the bits as they are.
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
                        // A tag packs field number and wire type as number*8+type, so 8 is field 1
                        // varint, 16 is field 2 varint and 26 is field 3 length-delimited; 0 means
                        // the input is exhausted.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            int rawValue = input.readEnum();
                            // An unknown number is kept as an unknown varint and written back.
                            if (ControlType.forNumber(rawValue) == null) {
                                super.mergeVarintField(1, rawValue);
                            } else {
                                this.bitField0_ |= 1;
                                this.type_ = rawValue;
                            }
                        } else if (tag == 16) {
                            this.bitField0_ |= 2;
                            this.value_ = input.readBool();
                        } else if (tag == 26) {
                            ServerMessage.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 4) == 4) {
                                subBuilder = this.payload_.toBuilder();
                            }
                            this.payload_ = input.readMessage(ServerMessage.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.payload_);
                                this.payload_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 4;
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so errors are rethrown
                        // unchecked with this partly parsed message attached.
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
                // Double-checked locking on the volatile PARSER creates a single parser lazily,
                // even under concurrent first calls.
                if (PARSER == null) {
                    synchronized (Details.class) {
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
        // Freezes the shared default instance once it is constructed above, so builders and
        // getDefaultInstance callers can share it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Details, Builder> {
        private Builder() {
            // Starts from the shared default; copyOnWrite in each setter gives this builder its
            // own instance before the first change.
            super(DEFAULT_INSTANCE);
        }

        public Builder setType(ControlType value) {
            copyOnWrite();
            this.instance.setType(value);
            return this;
        }

        public Builder setValue(boolean value) {
            copyOnWrite();
            this.instance.setValue(value);
            return this;
        }

        public Builder setPayload(ServerMessage value) {
            copyOnWrite();
            this.instance.setPayload(value);
            return this;
        }
    }

    private void setType(ControlType value) {
        // Null is rejected before any state changes, so a failed call leaves both the bit and the
        // stored number untouched.
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField0_ |= 1;
        this.type_ = value.getNumber();
    }

    private void setValue(boolean value) {
        this.bitField0_ |= 2;
        this.value_ = value;
    }

    private void setPayload(ServerMessage value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.payload_ = value;
        this.bitField0_ |= 4;
    }
}

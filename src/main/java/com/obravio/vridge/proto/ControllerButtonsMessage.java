/*
 * Carries one controller's button state as a protobuf lite message: three nested AnalogMessage
 * axis pairs, two 64-bit masks for pressed and touched buttons, and a packet number. Builder
 * setters copy the frozen default instance on first write, store the value and set a presence bit
 * in bitField0_; getSerializedSize and writeTo then emit only fields whose bit is set, in
 * field-number order. Parsing runs through dynamicMethod's MERGE_FROM_STREAM branch, where a
 * sub-message seen twice is merged rather than replaced. Message getters never return null: an
 * unset one yields AnalogMessage's default instance.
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
 * Controller button state: analog axes and 64-bit pressed and touched masks.
 */
public final class ControllerButtonsMessage extends GeneratedMessageLite<ControllerButtonsMessage, ControllerButtonsMessage.Builder> {
    private static final ControllerButtonsMessage DEFAULT_INSTANCE = new ControllerButtonsMessage();
    /**
     * Created on first GET_PARSER with double-checked locking; volatile makes the parser published
     * by one thread visible to the others.
     */
    private static volatile Parser<ControllerButtonsMessage> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 touchpad, 2 trigger, 4 grip, 8
     * ul_button_pressed, 16 ul_button_touched, 32 un_packet_num.
     */
    private int bitField0_;
    private AnalogMessage touchpad_;
    private AnalogMessage trigger_;
    private AnalogMessage grip_;
    /**
     * The wire type is uint64 but the field is a Java long, so a mask with bit 63 set reads as
     * negative; test buttons with bit masks, not with greater-than comparisons.
     */
    private long ulButtonPressed_;
    private long ulButtonTouched_;
    /**
     * The wire type is uint32 but the field is a Java int, so values above 2147483647 read as
     * negative.
     */
    private int unPacketNum_;

    private ControllerButtonsMessage() {
    }

    public static ControllerButtonsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<ControllerButtonsMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public AnalogMessage getTouchpad() {
        // Unset reads as AnalogMessage's default with both axes 0, so callers need no null check
        // but cannot tell an unset touchpad from one sent with both axes at 0.
        AnalogMessage value = this.touchpad_;
        return value == null ? AnalogMessage.getDefaultInstance() : value;
    }

    public AnalogMessage getTrigger() {
        AnalogMessage value = this.trigger_;
        return value == null ? AnalogMessage.getDefaultInstance() : value;
    }

    public AnalogMessage getGrip() {
        AnalogMessage value = this.grip_;
        return value == null ? AnalogMessage.getDefaultInstance() : value;
    }

    public long getUlButtonPressed() {
        return this.ulButtonPressed_;
    }

    public long getUlButtonTouched() {
        return this.ulButtonTouched_;
    }

    public int getUnPacketNum() {
        return this.unPacketNum_;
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
        if ((this.bitField0_ & 1) == 1) {
            // A nested message costs tag, length varint and body: a touchpad with both axes set is
            // 1 + 1 + 10 = 12 bytes.
            size += CodedOutputStream.computeMessageSize(1, getTouchpad());
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeMessageSize(2, getTrigger());
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeMessageSize(3, getGrip());
        }
        if ((this.bitField0_ & 8) == 8) {
            // Varint length grows with the value: a mask of 3 costs 1 + 1 = 2 bytes, while a mask
            // with bit 63 set (a negative long) costs 1 + 10 = 11.
            size += CodedOutputStream.computeUInt64Size(4, this.ulButtonPressed_);
        }
        if ((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeUInt64Size(5, this.ulButtonTouched_);
        }
        if ((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeUInt32Size(6, this.unPacketNum_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeMessage(1, getTouchpad());
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeMessage(2, getTrigger());
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeMessage(3, getGrip());
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeUInt64(4, this.ulButtonPressed_);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeUInt64(5, this.ulButtonTouched_);
        }
        if ((this.bitField0_ & 32) == 32) {
            output.writeUInt32(6, this.unPacketNum_);
        }
        // Unknown fields kept from parsing are written back after the known ones, so fields this
        // class does not know survive a parse and re-send.
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ControllerButtonsMessage();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                ControllerButtonsMessage other = (ControllerButtonsMessage) arg1;
                // Message fields go to visitMessage without presence bits; it works from the
                // references themselves, which are null when unset.
                this.touchpad_ = visitor.visitMessage(this.touchpad_, other.touchpad_);
                this.trigger_ = visitor.visitMessage(this.trigger_, other.trigger_);
                this.grip_ = visitor.visitMessage(this.grip_, other.grip_);
                this.ulButtonPressed_ = visitor.visitLong((this.bitField0_ & 8) == 8, this.ulButtonPressed_, (other.bitField0_ & 8) == 8, other.ulButtonPressed_);
                this.ulButtonTouched_ = visitor.visitLong((this.bitField0_ & 16) == 16, this.ulButtonTouched_, (other.bitField0_ & 16) == 16, other.ulButtonTouched_);
                this.unPacketNum_ = visitor.visitInt((this.bitField0_ & 32) == 32, this.unPacketNum_, (other.bitField0_ & 32) == 32, other.unPacketNum_);
                // In a merge the presence bits are ORed, so a field set in either message counts
                // as set afterwards.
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
                        // type, so 10, 18 and 26 are fields 1 to 3 as length-delimited messages,
                        // and 32, 40 and 48 are fields 4 to 6 as varints.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // Merging keeps axes the new occurrence lacks: a first touchpad with x
                            // = 0.5 followed by one with only y = 1 yields x = 0.5, y = 1, where
                            // plain replacement would drop x.
                            AnalogMessage.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 1) == 1) {
                                subBuilder = this.touchpad_.toBuilder();
                            }
                            // readMessage reads the length prefix and parses exactly that many
                            // bytes with AnalogMessage's parser.
                            this.touchpad_ = input.readMessage(AnalogMessage.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.touchpad_);
                                // The new occurrence is merged over the old one, so its set axes
                                // win; buildPartial skips the initialization check, which
                                // AnalogMessage always passes anyway.
                                this.touchpad_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 1;
                        } else if (tag == 18) {
                            AnalogMessage.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 2) == 2) {
                                subBuilder = this.trigger_.toBuilder();
                            }
                            this.trigger_ = input.readMessage(AnalogMessage.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.trigger_);
                                this.trigger_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 2;
                        } else if (tag == 26) {
                            AnalogMessage.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 4) == 4) {
                                subBuilder = this.grip_.toBuilder();
                            }
                            this.grip_ = input.readMessage(AnalogMessage.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.grip_);
                                this.grip_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 4;
                        } else if (tag == 32) {
                            this.bitField0_ |= 8;
                            this.ulButtonPressed_ = input.readUInt64();
                        } else if (tag == 40) {
                            this.bitField0_ |= 16;
                            this.ulButtonTouched_ = input.readUInt64();
                        } else if (tag == 48) {
                            this.bitField0_ |= 32;
                            this.unPacketNum_ = input.readUInt32();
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
                    synchronized (ControllerButtonsMessage.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<ControllerButtonsMessage, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setTouchpad(AnalogMessage value) {
            // copyOnWrite gives the builder its own instance before the first write, so
            // DEFAULT_INSTANCE and messages already built are left unchanged.
            copyOnWrite();
            this.instance.setTouchpad(value);
            return this;
        }

        /**
         * The sub-builder is built at the time of this call, so later changes to builderForValue
         * do not reach this message.
         */
        public Builder setTouchpad(AnalogMessage.Builder builderForValue) {
            copyOnWrite();
            this.instance.setTouchpad(builderForValue);
            return this;
        }

        public Builder setTrigger(AnalogMessage value) {
            copyOnWrite();
            this.instance.setTrigger(value);
            return this;
        }

        public Builder setTrigger(AnalogMessage.Builder builderForValue) {
            copyOnWrite();
            this.instance.setTrigger(builderForValue);
            return this;
        }

        public Builder setGrip(AnalogMessage value) {
            copyOnWrite();
            this.instance.setGrip(value);
            return this;
        }

        public Builder setGrip(AnalogMessage.Builder builderForValue) {
            copyOnWrite();
            this.instance.setGrip(builderForValue);
            return this;
        }

        public Builder setUlButtonPressed(long value) {
            copyOnWrite();
            this.instance.setUlButtonPressed(value);
            return this;
        }

        public Builder setUlButtonTouched(long value) {
            copyOnWrite();
            this.instance.setUlButtonTouched(value);
            return this;
        }

        public Builder setUnPacketNum(int value) {
            copyOnWrite();
            this.instance.setUnPacketNum(value);
            return this;
        }
    }

    private void setTouchpad(AnalogMessage value) {
        // Without this check the bit would be set over a null field, and writeTo would then send
        // an empty touchpad through getTouchpad's default.
        if (value == null) {
            throw new NullPointerException();
        }
        this.touchpad_ = value;
        this.bitField0_ |= 1;
    }

    private void setTouchpad(AnalogMessage.Builder builderForValue) {
        // builderForValue is not null-checked, so a null builder fails here with a
        // NullPointerException from the build call.
        this.touchpad_ = builderForValue.build();
        this.bitField0_ |= 1;
    }

    private void setTrigger(AnalogMessage value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.trigger_ = value;
        this.bitField0_ |= 2;
    }

    private void setTrigger(AnalogMessage.Builder builderForValue) {
        this.trigger_ = builderForValue.build();
        this.bitField0_ |= 2;
    }

    private void setGrip(AnalogMessage value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.grip_ = value;
        this.bitField0_ |= 4;
    }

    private void setGrip(AnalogMessage.Builder builderForValue) {
        this.grip_ = builderForValue.build();
        this.bitField0_ |= 4;
    }

    private void setUlButtonPressed(long value) {
        // The bit is set even for 0, so an explicit empty mask is still written, costing 2 bytes
        // (tag plus one varint byte).
        this.bitField0_ |= 8;
        this.ulButtonPressed_ = value;
    }

    private void setUlButtonTouched(long value) {
        this.bitField0_ |= 16;
        this.ulButtonTouched_ = value;
    }

    private void setUnPacketNum(int value) {
        // The bit is set even for 0, so a packet number of 0 set explicitly is still written.
        this.bitField0_ |= 32;
        this.unPacketNum_ = value;
    }
}

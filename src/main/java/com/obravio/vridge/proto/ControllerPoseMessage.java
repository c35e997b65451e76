/*
 * Carries one controller's motion as four float lists (acceleration, velocity, rotation,
 * position). It also holds tracking space and hand as enum numbers, a name, a timestamp, status, a
 * controller id and a nested buttons message, and converts all of these to and from the protobuf
 * wire format. Presence bits in bitField0_ decide which singular fields are sized and written,
 * while the lists are written entry by entry. While parsing, enum numbers with no constant go to
 * unknown fields, and a repeated buttons field merges into the earlier one. Builder setters reach
 * private setters through copyOnWrite, and dynamicMethod serves the runtime's requests.
 */
package com.obravio.vridge.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Pose and buttons of one controller. rotation is a quaternion x, y, z, w; position has three entries
 * for a 6DoF pose and none for 3DoF.
 */
public final class ControllerPoseMessage extends GeneratedMessageLite<ControllerPoseMessage, ControllerPoseMessage.Builder> {
    /**
     * Shared empty message, frozen by the static block; newBuilder, the Builder constructor and
     * the parser are all based on it.
     */
    private static final ControllerPoseMessage DEFAULT_INSTANCE = new ControllerPoseMessage();
    /**
     * Created lazily under the class lock in GET_PARSER; volatile so a thread that reads it as
     * non-null sees a fully built parser.
     */
    private static volatile Parser<ControllerPoseMessage> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 tracking_space, 2 name, 4
     * timestamp, 8 status, 16 controller_id, 32 hand, 64 buttons.
     */
    private int bitField0_;
    /**
     * The four float lists have no presence bits. Each starts as the list from emptyFloatList()
     * and gets a mutable copy before an add whenever it is not modifiable.
     */
    private Internal.FloatList acceleration_ = emptyFloatList();
    private Internal.FloatList velocity_ = emptyFloatList();
    private Internal.FloatList rotation_ = emptyFloatList();
    private Internal.FloatList position_ = emptyFloatList();
    /**
     * Stored as the enum's number, not the constant; getTrackingSpace maps it back and
     * setTrackingSpace stores getNumber().
     */
    private int trackingSpace_;
    private String name_ = "";
    /**
     * Written as a fixed 8-byte double, so its encoded size does not depend on the value.
     */
    private double timestamp_;
    private int status_;
    private int controllerId_;
    /**
     * Enum number, handled like trackingSpace_.
     */
    private int hand_;
    /**
     * Null until set or parsed; getButtons returns the nested type's default instance instead of
     * this null.
     */
    private ControllerButtonsMessage buttons_;

    private ControllerPoseMessage() {
    }

    public static ControllerPoseMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        // Starts from the default instance, so a new builder has no field present and all lists
        // empty.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<ControllerPoseMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public java.util.List<Float> getAccelerationList() {
        return this.acceleration_;
    }

    public int getAccelerationCount() {
        return this.acceleration_.size();
    }

    public float getAcceleration(int index) {
        return this.acceleration_.getFloat(index);
    }

    public java.util.List<Float> getVelocityList() {
        return this.velocity_;
    }

    public int getVelocityCount() {
        return this.velocity_.size();
    }

    public float getVelocity(int index) {
        return this.velocity_.getFloat(index);
    }

    public java.util.List<Float> getRotationList() {
        return this.rotation_;
    }

    public int getRotationCount() {
        return this.rotation_.size();
    }

    public float getRotation(int index) {
        return this.rotation_.getFloat(index);
    }

    public java.util.List<Float> getPositionList() {
        // Returns the live list; once MAKE_IMMUTABLE has run on this message, the list rejects
        // changes.
        return this.position_;
    }

    public int getPositionCount() {
        return this.position_.size();
    }

    public float getPosition(int index) {
        return this.position_.getFloat(index);
    }

    public TrackingSpace getTrackingSpace() {
        // forNumber returns null for a number with no constant, and IsInHeadSpace is used in that
        // case. The setter and the parser store only numbers that forNumber knows.
        TrackingSpace result = TrackingSpace.forNumber(this.trackingSpace_);
        return result == null ? TrackingSpace.IsInHeadSpace : result;
    }

    public String getName() {
        return this.name_;
    }

    public double getTimestamp() {
        return this.timestamp_;
    }

    public int getStatus() {
        return this.status_;
    }

    public int getControllerId() {
        return this.controllerId_;
    }

    public HandType getHand() {
        // Same mapping as getTrackingSpace, with Left used when the number has no constant.
        HandType result = HandType.forNumber(this.hand_);
        return result == null ? HandType.Left : result;
    }

    public ControllerButtonsMessage getButtons() {
        ControllerButtonsMessage value = this.buttons_;
        // Returns ControllerButtonsMessage's default instance when the field is unset;
        // getSerializedSize and writeTo both read the field through this getter.
        return value == null ? ControllerButtonsMessage.getDefaultInstance() : value;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize is -1 until a total has been stored; later calls return the
        // stored total without walking the fields again.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // Unpacked: each float costs its tag plus 4 bytes.
        size += (CodedOutputStream.computeTagSize(1) + 4) * this.acceleration_.size();
        // Unpacked: each float costs its tag plus 4 bytes.
        size += (CodedOutputStream.computeTagSize(2) + 4) * this.velocity_.size();
        // Unpacked: each float costs its tag plus 4 bytes.
        size += (CodedOutputStream.computeTagSize(3) + 4) * this.rotation_.size();
        // Unpacked: each float costs its tag plus 4 bytes.
        size += (CodedOutputStream.computeTagSize(4) + 4) * this.position_.size();
        // A quaternion rotation of four floats adds 4 × (1 + 4) = 20 bytes above, and a
        // three-entry position adds 15.
        if ((this.bitField0_ & 1) == 1) {
            // The stored number is counted as a varint behind a one-byte tag, so numbers 0 to 127
            // cost 2 bytes.
            size += CodedOutputStream.computeEnumSize(5, this.trackingSpace_);
        }
        if ((this.bitField0_ & 2) == 2) {
            // Tag byte, length varint and UTF-8 bytes; a 4-character ASCII name costs 6.
            size += CodedOutputStream.computeStringSize(6, this.name_);
        }
        if ((this.bitField0_ & 4) == 4) {
            // One tag byte plus 8 fixed bytes: 9 bytes whenever present.
            size += CodedOutputStream.computeDoubleSize(7, this.timestamp_);
        }
        if ((this.bitField0_ & 8) == 8) {
            // Negative status or id values are sign-extended to ten varint bytes plus the tag.
            size += CodedOutputStream.computeInt32Size(8, this.status_);
        }
        if ((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeInt32Size(9, this.controllerId_);
        }
        if ((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeEnumSize(10, this.hand_);
        }
        if ((this.bitField0_ & 64) == 64) {
            // Counts the tag, the nested message's length varint and the nested message's own
            // serialized size.
            size += CodedOutputStream.computeMessageSize(11, getButtons());
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Lists come first in field order 1 to 4, each float as its own fixed32 entry, then
        // singular fields 5 to 11 if present, matching getSerializedSize.
        for (int i = 0; i < this.acceleration_.size(); i++) {
            output.writeFloat(1, this.acceleration_.getFloat(i));
        }
        for (int i = 0; i < this.velocity_.size(); i++) {
            output.writeFloat(2, this.velocity_.getFloat(i));
        }
        for (int i = 0; i < this.rotation_.size(); i++) {
            output.writeFloat(3, this.rotation_.getFloat(i));
        }
        for (int i = 0; i < this.position_.size(); i++) {
            output.writeFloat(4, this.position_.getFloat(i));
        }
        if ((this.bitField0_ & 1) == 1) {
            output.writeEnum(5, this.trackingSpace_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeString(6, this.name_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeDouble(7, this.timestamp_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeInt32(8, this.status_);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeInt32(9, this.controllerId_);
        }
        if ((this.bitField0_ & 32) == 32) {
            output.writeEnum(10, this.hand_);
        }
        if ((this.bitField0_ & 64) == 64) {
            // The nested message is written as a length prefix followed by its bytes.
            output.writeMessage(11, getButtons());
        }
        // Unknown fields go last, including enum numbers that were kept during parsing, so they
        // survive a round trip.
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ControllerPoseMessage();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezes all four lists, so getXList results from a built message reject
                // additions.
                this.acceleration_.makeImmutable();
                this.velocity_.makeImmutable();
                this.rotation_.makeImmutable();
                this.position_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                ControllerPoseMessage other = (ControllerPoseMessage) arg1;
                // Under a merge each list gets other's entries appended: merging rotation [0, 0,
                // 0, 1] into the same list gives eight entries, not a replacement.
                this.acceleration_ = visitor.visitFloatList(this.acceleration_, other.acceleration_);
                this.velocity_ = visitor.visitFloatList(this.velocity_, other.velocity_);
                this.rotation_ = visitor.visitFloatList(this.rotation_, other.rotation_);
                this.position_ = visitor.visitFloatList(this.position_, other.position_);
                // Singular fields take other's value only where other's presence bit is set.
                this.trackingSpace_ = visitor.visitInt((this.bitField0_ & 1) == 1, this.trackingSpace_, (other.bitField0_ & 1) == 1, other.trackingSpace_);
                this.name_ = visitor.visitString((this.bitField0_ & 2) == 2, this.name_, (other.bitField0_ & 2) == 2, other.name_);
                this.timestamp_ = visitor.visitDouble((this.bitField0_ & 4) == 4, this.timestamp_, (other.bitField0_ & 4) == 4, other.timestamp_);
                this.status_ = visitor.visitInt((this.bitField0_ & 8) == 8, this.status_, (other.bitField0_ & 8) == 8, other.status_);
                this.controllerId_ = visitor.visitInt((this.bitField0_ & 16) == 16, this.controllerId_, (other.bitField0_ & 16) == 16, other.controllerId_);
                this.hand_ = visitor.visitInt((this.bitField0_ & 32) == 32, this.hand_, (other.bitField0_ & 32) == 32, other.hand_);
                // Under a merge, two non-null button messages are merged field by field rather
                // than one replacing the other.
                this.buttons_ = visitor.visitMessage(this.buttons_, other.buttons_);
                // Only a merge unions the presence bits; bits 1 and 64 here with 2 in other give
                // 67.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                // Each tag is field number times 8 plus wire type; tag 0 means end of input.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 13) {
                            if (!this.acceleration_.isModifiable()) {
                                this.acceleration_ = mutableCopy(this.acceleration_);
                            }
                            this.acceleration_.addFloat(input.readFloat());
                        } else if (tag == 10) {
                            // The packed form is accepted too, as proto2 parsers must.
                            int limit = input.pushLimit(input.readRawVarint32());
                            // Tag 10 is field 1 packed (1 * 8 + 2). The copy happens only if the
                            // block holds data, so a zero-length block leaves the list unchanged.
                            if (!this.acceleration_.isModifiable() && input.getBytesUntilLimit() > 0) {
                                this.acceleration_ = mutableCopy(this.acceleration_);
                            }
                            // A 16-byte block yields four floats, read until no bytes remain
                            // before the limit.
                            while (input.getBytesUntilLimit() > 0) {
                                this.acceleration_.addFloat(input.readFloat());
                            }
                            // Restores the enclosing limit so that the next tag is read from this
                            // message.
                            input.popLimit(limit);
                        } else if (tag == 21) {
                            if (!this.velocity_.isModifiable()) {
                                this.velocity_ = mutableCopy(this.velocity_);
                            }
                            this.velocity_.addFloat(input.readFloat());
                        } else if (tag == 18) {
                            // The packed form is accepted too, as proto2 parsers must.
                            int limit = input.pushLimit(input.readRawVarint32());
                            // Tags 18, 26 and 34 repeat this packed handling for velocity,
                            // rotation and position.
                            if (!this.velocity_.isModifiable() && input.getBytesUntilLimit() > 0) {
                                this.velocity_ = mutableCopy(this.velocity_);
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                this.velocity_.addFloat(input.readFloat());
                            }
                            input.popLimit(limit);
                        } else if (tag == 29) {
                            if (!this.rotation_.isModifiable()) {
                                this.rotation_ = mutableCopy(this.rotation_);
                            }
                            this.rotation_.addFloat(input.readFloat());
                        } else if (tag == 26) {
                            // The packed form is accepted too, as proto2 parsers must.
                            int limit = input.pushLimit(input.readRawVarint32());
                            if (!this.rotation_.isModifiable() && input.getBytesUntilLimit() > 0) {
                                this.rotation_ = mutableCopy(this.rotation_);
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                this.rotation_.addFloat(input.readFloat());
                            }
                            input.popLimit(limit);
                        } else if (tag == 37) {
                            if (!this.position_.isModifiable()) {
                                this.position_ = mutableCopy(this.position_);
                            }
                            this.position_.addFloat(input.readFloat());
                        } else if (tag == 34) {
                            // The packed form is accepted too, as proto2 parsers must.
                            int limit = input.pushLimit(input.readRawVarint32());
                            if (!this.position_.isModifiable() && input.getBytesUntilLimit() > 0) {
                                this.position_ = mutableCopy(this.position_);
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                this.position_.addFloat(input.readFloat());
                            }
                            input.popLimit(limit);
                        } else if (tag == 40) {
                            // Tag 40 is field 5 as a varint (5 * 8 + 0); the number is read first
                            // and checked after.
                            int rawValue = input.readEnum();
                            // An unknown number is kept as an unknown varint and written back.
                            if (TrackingSpace.forNumber(rawValue) == null) {
                                // The presence bit stays clear, so trackingSpace_ keeps its
                                // earlier value and the getter keeps its fallback.
                                super.mergeVarintField(5, rawValue);
                            } else {
                                this.bitField0_ |= 1;
                                this.trackingSpace_ = rawValue;
                            }
                        } else if (tag == 50) {
                            this.bitField0_ |= 2;
                            // Tag 50 is field 6, a length-delimited string.
                            this.name_ = input.readString();
                        } else if (tag == 57) {
                            this.bitField0_ |= 4;
                            // Tag 57 is field 7 with wire type 1: eight fixed bytes.
                            this.timestamp_ = input.readDouble();
                        } else if (tag == 64) {
                            this.bitField0_ |= 8;
                            // Tags 64 and 72 are fields 8 and 9 as int32 varints.
                            this.status_ = input.readInt32();
                        } else if (tag == 72) {
                            this.bitField0_ |= 16;
                            this.controllerId_ = input.readInt32();
                        } else if (tag == 80) {
                            int rawValue = input.readEnum();
                            // An unknown number is kept as an unknown varint and written back.
                            if (HandType.forNumber(rawValue) == null) {
                                // The presence bit stays clear, so hand_ keeps its earlier value.
                                super.mergeVarintField(10, rawValue);
                            } else {
                                this.bitField0_ |= 32;
                                this.hand_ = rawValue;
                            }
                        } else if (tag == 90) {
                            // Tag 90 is field 11, a length-delimited nested message.
                            ControllerButtonsMessage.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 64) == 64) {
                                // A builder of the earlier buttons is taken before the new ones
                                // overwrite buttons_.
                                subBuilder = this.buttons_.toBuilder();
                            }
                            this.buttons_ = input.readMessage(ControllerButtonsMessage.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                // Merging the new buttons into that builder keeps earlier fields
                                // the new bytes leave unset and lets the ones they set win.
                                subBuilder.mergeFrom(this.buttons_);
                                // buildPartial returns the merged result without an initialization
                                // check.
                                this.buttons_ = subBuilder.buildPartial();
                            }
                            // Set only after a successful read, so a failed nested parse leaves
                            // the bit as it was.
                            this.bitField0_ |= 64;
                        } else if (!parseUnknownField(tag, input)) {
                            // Reached when parseUnknownField returns false; other unrecognised
                            // tags are stored and parsing goes on.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled instance is attached before wrapping, so the fields
                        // read so far travel with the error.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Other I/O errors become the same protobuf exception type, with this
                        // instance attached.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking: the unlocked read skips the lock once the parser exists,
                // and the locked re-read stops two threads from each creating one.
                if (PARSER == null) {
                    synchronized (ControllerPoseMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Reached only after MERGE_FROM_STREAM breaks out of the switch; every other case returns
        // or throws.
        return DEFAULT_INSTANCE;
    }

    static {
        // Freezes the shared default instance's lists at class load, so no caller can add entries
        // to them.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Each setter first calls copyOnWrite, then changes the builder's own instance through the
     * private method of the same name.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<ControllerPoseMessage, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder addAcceleration(float value) {
            copyOnWrite();
            this.instance.addAcceleration(value);
            return this;
        }

        public Builder addVelocity(float value) {
            copyOnWrite();
            this.instance.addVelocity(value);
            return this;
        }

        public Builder addRotation(float value) {
            copyOnWrite();
            this.instance.addRotation(value);
            return this;
        }

        public Builder addPosition(float value) {
            copyOnWrite();
            this.instance.addPosition(value);
            return this;
        }

        public Builder setTrackingSpace(TrackingSpace value) {
            copyOnWrite();
            this.instance.setTrackingSpace(value);
            return this;
        }

        public Builder setName(String value) {
            copyOnWrite();
            this.instance.setName(value);
            return this;
        }

        public Builder setTimestamp(double value) {
            copyOnWrite();
            this.instance.setTimestamp(value);
            return this;
        }

        public Builder setStatus(int value) {
            copyOnWrite();
            this.instance.setStatus(value);
            return this;
        }

        public Builder setControllerId(int value) {
            copyOnWrite();
            this.instance.setControllerId(value);
            return this;
        }

        public Builder setHand(HandType value) {
            copyOnWrite();
            this.instance.setHand(value);
            return this;
        }

        public Builder setButtons(ControllerButtonsMessage value) {
            copyOnWrite();
            this.instance.setButtons(value);
            return this;
        }

        public Builder setButtons(ControllerButtonsMessage.Builder builderForValue) {
            copyOnWrite();
            this.instance.setButtons(builderForValue);
            return this;
        }
    }

    private void addAcceleration(float value) {
        // Copied first when not modifiable, for example after MAKE_IMMUTABLE; the same applies to
        // the other three lists.
        if (!this.acceleration_.isModifiable()) {
            this.acceleration_ = mutableCopy(this.acceleration_);
        }
        this.acceleration_.addFloat(value);
    }

    private void addVelocity(float value) {
        if (!this.velocity_.isModifiable()) {
            this.velocity_ = mutableCopy(this.velocity_);
        }
        this.velocity_.addFloat(value);
    }

    private void addRotation(float value) {
        if (!this.rotation_.isModifiable()) {
            this.rotation_ = mutableCopy(this.rotation_);
        }
        this.rotation_.addFloat(value);
    }

    private void addPosition(float value) {
        if (!this.position_.isModifiable()) {
            this.position_ = mutableCopy(this.position_);
        }
        this.position_.addFloat(value);
    }

    private void setTrackingSpace(TrackingSpace value) {
        // A null constant throws before the presence bit or the field changes.
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField0_ |= 1;
        // The constant's number is what reaches the wire, so getTrackingSpace can map it back.
        this.trackingSpace_ = value.getNumber();
    }

    private void setName(String value) {
        // A null name throws before the field or its presence bit changes.
        if (value == null) {
            throw new NullPointerException();
        }
        this.name_ = value;
        this.bitField0_ |= 2;
    }

    private void setTimestamp(double value) {
        this.bitField0_ |= 4;
        this.timestamp_ = value;
    }

    private void setStatus(int value) {
        this.bitField0_ |= 8;
        this.status_ = value;
    }

    private void setControllerId(int value) {
        this.bitField0_ |= 16;
        this.controllerId_ = value;
    }

    private void setHand(HandType value) {
        // A null hand throws before the presence bit or the field changes.
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField0_ |= 32;
        this.hand_ = value.getNumber();
    }

    private void setButtons(ControllerButtonsMessage value) {
        // A null message throws before the field or its presence bit changes.
        if (value == null) {
            throw new NullPointerException();
        }
        this.buttons_ = value;
        this.bitField0_ |= 64;
    }

    private void setButtons(ControllerButtonsMessage.Builder builderForValue) {
        // Calls build on the passed builder, so the message is taken as it stands at this call.
        this.buttons_ = builderForValue.build();
        this.bitField0_ |= 64;
    }
}

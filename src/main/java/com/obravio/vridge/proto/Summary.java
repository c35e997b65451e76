/*
 * Protobuf-lite message holding a head pose as a list of floats, a list of ControllerPoseMessage
 * entries and two flags, pose_valid and reset. Callers build one through Builder, whose setters
 * copy the instance before changing it, then serialize it with getSerializedSize and writeTo.
 * Parsing goes through parser(), which the library drives into dynamicMethod with
 * MERGE_FROM_STREAM. The two flags record their presence in bitField0_, so an unset flag is left
 * off the wire. The two lists have no presence bit and are written one entry per element. Both
 * lists start as shared empty lists and are swapped for mutable copies on the first add.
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
 * Tracking data sent to the PC (SessionSettings field 407): the head pose (16 floats, row-major) and
 * the controllers, or reset=true to reset the tracking origin.
 */
public final class Summary extends GeneratedMessageLite<Summary, Summary.Builder> {
    /**
     * Shared immutable empty message: the static block freezes it, builders start from it, and
     * dynamicMethod returns it for IS_INITIALIZED and GET_DEFAULT_INSTANCE.
     */
    private static final Summary DEFAULT_INSTANCE = new Summary();
    /**
     * Built lazily in GET_PARSER under double-checked locking; volatile makes the fully built
     * parser visible to every thread that reads it.
     */
    private static volatile Parser<Summary> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 pose_valid, 2 reset.
     */
    private int bitField0_;
    private boolean poseValid_;
    /**
     * Starts as the library's shared empty list, which must not be added to; every add path checks
     * isModifiable and swaps in a mutable copy first.
     */
    private Internal.FloatList pose_ = emptyFloatList();
    private Internal.ProtobufList<ControllerPoseMessage> controller_ = emptyProtobufList();
    private boolean reset_;

    private Summary() {
    }

    public static Summary getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<Summary> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public boolean getPoseValid() {
        return this.poseValid_;
    }

    /**
     * Returns the field itself rather than a copy.
     */
    public java.util.List<Float> getPoseList() {
        return this.pose_;
    }

    public int getPoseCount() {
        return this.pose_.size();
    }

    public float getPose(int index) {
        return this.pose_.getFloat(index);
    }

    public java.util.List<ControllerPoseMessage> getControllerList() {
        return this.controller_;
    }

    public int getControllerCount() {
        return this.controller_.size();
    }

    public ControllerPoseMessage getController(int index) {
        return this.controller_.get(index);
    }

    public boolean getReset() {
        return this.reset_;
    }

    @Override
    public int getSerializedSize() {
        // -1 marks a size not yet computed; the cached value stays valid because builders copy
        // before writing, so a built message does not change.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Example: pose_valid set, 16 pose floats and reset set, with no controllers, gives 2 + 16
        // × 5 + 2 = 84 bytes, each bool costing a one-byte tag and a one-byte value.
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeBoolSize(1, this.poseValid_);
        }
        // Unpacked: each float costs its tag plus 4 bytes.
        size += (CodedOutputStream.computeTagSize(2) + 4) * this.pose_.size();
        // Each controller costs its tag, a varint length and its own serialized size.
        for (int i = 0; i < this.controller_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(3, this.controller_.get(i));
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeBoolSize(4, this.reset_);
        }
        // Unknown fields kept from parsing are counted here and written back by writeTo, so a
        // round trip keeps them.
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Field order and bit tests match getSerializedSize one for one; the two must change
        // together or the precomputed size will not match the bytes written.
        if ((this.bitField0_ & 1) == 1) {
            output.writeBool(1, this.poseValid_);
        }
        for (int i = 0; i < this.pose_.size(); i++) {
            output.writeFloat(2, this.pose_.getFloat(i));
        }
        for (int i = 0; i < this.controller_.size(); i++) {
            output.writeMessage(3, this.controller_.get(i));
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeBool(4, this.reset_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Summary();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezing the lists makes any later add take the mutableCopy path instead of
                // changing a list that others may hold.
                this.pose_.makeImmutable();
                this.controller_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                Summary other = (Summary) arg1;
                // Singular flags pass both presence bits so the visitor can choose between this
                // value and the other's; the lists carry no bits and are handed over as whole
                // lists.
                this.poseValid_ = visitor.visitBoolean((this.bitField0_ & 1) == 1, this.poseValid_, (other.bitField0_ & 1) == 1, other.poseValid_);
                this.pose_ = visitor.visitFloatList(this.pose_, other.pose_);
                this.controller_ = visitor.visitList(this.controller_, other.controller_);
                this.reset_ = visitor.visitBoolean((this.bitField0_ & 2) == 2, this.reset_, (other.bitField0_ & 2) == 2, other.reset_);
                // Only a merge ORs in the other's presence bits, so a flag set on either side
                // stays set afterwards.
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
                        // A tag is the field number times eight plus the wire type: 8 is field 1
                        // varint, 21 field 2 fixed32, 18 field 2 length-delimited, 26 field 3
                        // length-delimited, 32 field 4 varint; 0 means end of input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.bitField0_ |= 1;
                            this.poseValid_ = input.readBool();
                        } else if (tag == 21) {
                            if (!this.pose_.isModifiable()) {
                                this.pose_ = mutableCopy(this.pose_);
                            }
                            this.pose_.addFloat(input.readFloat());
                        } else if (tag == 18) {
                            // The packed form is accepted too, as proto2 parsers must.
                            int limit = input.pushLimit(input.readRawVarint32());
                            // pushLimit confines the reads to the block's declared length, so a
                            // 64-byte block yields 16 floats; the copy is skipped for an empty
                            // block, leaving the shared empty list in place.
                            if (!this.pose_.isModifiable() && input.getBytesUntilLimit() > 0) {
                                this.pose_ = mutableCopy(this.pose_);
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                this.pose_.addFloat(input.readFloat());
                            }
                            // Restores the outer limit so that the message's remaining fields are
                            // read.
                            input.popLimit(limit);
                        } else if (tag == 26) {
                            if (!this.controller_.isModifiable()) {
                                this.controller_ = mutableCopy(this.controller_);
                            }
                            // Each occurrence of tag 26 appends one parsed controller; entries are
                            // never merged with each other.
                            this.controller_.add(input.readMessage(ControllerPoseMessage.parser(), extensionRegistryLite));
                        } else if (tag == 32) {
                            this.bitField0_ |= 2;
                            this.reset_ = input.readBool();
                        } else if (!parseUnknownField(tag, input)) {
                            // parseUnknownField stores any other tag among the unknown fields and
                            // returns false only for an end-group tag, which ends this message.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave the loop as a RuntimeException carrying the partly
                        // filled message, which the library unwraps for the caller.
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
                    synchronized (Summary.class) {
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
        // Frozen at class load so the shared default cannot be changed through any path.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Each setter calls copyOnWrite before changing instance, so a message already returned by
     * build keeps its values.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<Summary, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setPoseValid(boolean value) {
            copyOnWrite();
            this.instance.setPoseValid(value);
            return this;
        }

        public Builder addPose(float value) {
            copyOnWrite();
            this.instance.addPose(value);
            return this;
        }

        public Builder addController(ControllerPoseMessage value) {
            copyOnWrite();
            this.instance.addController(value);
            return this;
        }

        public Builder setReset(boolean value) {
            copyOnWrite();
            this.instance.setReset(value);
            return this;
        }
    }

    private void setPoseValid(boolean value) {
        this.bitField0_ |= 1;
        this.poseValid_ = value;
    }

    private void addPose(float value) {
        if (!this.pose_.isModifiable()) {
            this.pose_ = mutableCopy(this.pose_);
        }
        this.pose_.addFloat(value);
    }

    private void addController(ControllerPoseMessage value) {
        // Null is rejected before any list copy, so a failed add leaves the list as it was.
        if (value == null) {
            throw new NullPointerException();
        }
        if (!this.controller_.isModifiable()) {
            this.controller_ = mutableCopy(this.controller_);
        }
        this.controller_.add(value);
    }

    /**
     * Setting false still marks the field present, so reset=false is written, while a flag that
     * was never set is not.
     */
    private void setReset(boolean value) {
        this.bitField0_ |= 2;
        this.reset_ = value;
    }
}

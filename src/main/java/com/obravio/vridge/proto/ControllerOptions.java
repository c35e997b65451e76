/*
 * Holds controller on/off flags, a Finch controller type string, a calibration mode number and a
 * list of Finch head offset floats, and converts them to and from the protobuf wire format. The
 * presence bits in bitField0_ decide which singular fields getSerializedSize and writeTo emit, so
 * a field explicitly set to its initial value is still written. Builder calls reach the private
 * setters through copyOnWrite. dynamicMethod serves the runtime's requests for new instances,
 * freezing, merging, stream parsing and the parser. The shared default instance is frozen when the
 * class loads.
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
 * Controller settings within ServerMessage: the headset's controllers, Nolo, haptics and Finch.
 * Fields left unset keep their defaults: controllers, haptics and Finch startup on, the rest off.
 */
public final class ControllerOptions extends GeneratedMessageLite<ControllerOptions, ControllerOptions.Builder> {
    /**
     * Shared empty message, frozen by the static block at the end of the class; newBuilder, the
     * Builder constructor and the parser are all based on it.
     */
    private static final ControllerOptions DEFAULT_INSTANCE = new ControllerOptions();
    /**
     * Created lazily under the class lock in GET_PARSER. It is volatile so that a thread that
     * reads it as non-null also sees a fully built parser.
     */
    private static volatile Parser<ControllerOptions> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 controllers_enabled, 2
     * nolo_enabled, 4 haptics_enabled, 8 use_nolo_rotation, 16 swap_yz, 32 finch_startup_allowed,
     * 64 finch_enabled, 128 finch_controller_type, 256 finch_calibration_mode.
     */
    private int bitField0_;
    /**
     * Presence is tracked separately in bitField0_, so an unset field reads as these initial
     * values but is left out of the serialized bytes.
     */
    private boolean controllersEnabled_ = true;
    private boolean noloEnabled_ = false;
    private boolean hapticsEnabled_ = true;
    private boolean useNoloRotation_ = false;
    private boolean swapYz_ = false;
    private boolean finchStartupAllowed_ = true;
    private boolean finchEnabled_ = false;
    private String finchControllerType_ = "";
    private int finchCalibrationMode_ = 0;
    /**
     * Repeated field with no presence bit. It starts as the list from emptyFloatList() and is
     * replaced with a mutable copy before an add whenever it is not modifiable.
     */
    private Internal.FloatList finchHeadOffset_ = emptyFloatList();

    private ControllerOptions() {
    }

    public static ControllerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        // Starts from the default instance, so a new builder has no field marked present and its
        // getters read the initial values.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<ControllerOptions> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public boolean getControllersEnabled() {
        return this.controllersEnabled_;
    }

    public boolean getNoloEnabled() {
        return this.noloEnabled_;
    }

    public boolean getHapticsEnabled() {
        return this.hapticsEnabled_;
    }

    public boolean getUseNoloRotation() {
        return this.useNoloRotation_;
    }

    public boolean getSwapYz() {
        return this.swapYz_;
    }

    public boolean getFinchStartupAllowed() {
        return this.finchStartupAllowed_;
    }

    public boolean getFinchEnabled() {
        return this.finchEnabled_;
    }

    public String getFinchControllerType() {
        return this.finchControllerType_;
    }

    public int getFinchCalibrationMode() {
        return this.finchCalibrationMode_;
    }

    public java.util.List<Float> getFinchHeadOffsetList() {
        // Returns the live list; once MAKE_IMMUTABLE has run on this message, the list rejects
        // changes.
        return this.finchHeadOffset_;
    }

    public int getFinchHeadOffsetCount() {
        return this.finchHeadOffset_.size();
    }

    public float getFinchHeadOffset(int index) {
        // An index outside 0 to count minus 1 fails in the list's own bounds check.
        return this.finchHeadOffset_.getFloat(index);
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
        // Each bool costs one tag byte plus one value byte, so all seven flags set add 14 bytes.
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeBoolSize(1, this.controllersEnabled_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeBoolSize(2, this.noloEnabled_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeBoolSize(3, this.hapticsEnabled_);
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeBoolSize(4, this.useNoloRotation_);
        }
        if ((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeBoolSize(5, this.swapYz_);
        }
        if ((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeBoolSize(6, this.finchStartupAllowed_);
        }
        if ((this.bitField0_ & 64) == 64) {
            size += CodedOutputStream.computeBoolSize(7, this.finchEnabled_);
        }
        if ((this.bitField0_ & 128) == 128) {
            // Costs one tag byte, the length varint and the UTF-8 bytes; a 5-character ASCII type
            // adds 1 + 1 + 5 = 7 bytes.
            size += CodedOutputStream.computeStringSize(8, this.finchControllerType_);
        }
        if ((this.bitField0_ & 256) == 256) {
            // A negative mode is sign-extended to ten varint bytes and costs 11 with its tag; a
            // mode from 0 to 127 costs 2.
            size += CodedOutputStream.computeInt32Size(9, this.finchCalibrationMode_);
        }
        // Unpacked: each float costs its tag plus 4 bytes.
        size += (CodedOutputStream.computeTagSize(10) + 4) * this.finchHeadOffset_.size();
        // Three head offsets add 3 × (1 + 4) = 15 bytes above. Bytes of parsed but unrecognised
        // fields are counted too, because writeTo writes them back.
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields are written in field-number order, each only when its presence bit is set, so the
        // bytes match the total from getSerializedSize.
        if ((this.bitField0_ & 1) == 1) {
            output.writeBool(1, this.controllersEnabled_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeBool(2, this.noloEnabled_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeBool(3, this.hapticsEnabled_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeBool(4, this.useNoloRotation_);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeBool(5, this.swapYz_);
        }
        if ((this.bitField0_ & 32) == 32) {
            output.writeBool(6, this.finchStartupAllowed_);
        }
        if ((this.bitField0_ & 64) == 64) {
            output.writeBool(7, this.finchEnabled_);
        }
        if ((this.bitField0_ & 128) == 128) {
            output.writeString(8, this.finchControllerType_);
        }
        if ((this.bitField0_ & 256) == 256) {
            output.writeInt32(9, this.finchCalibrationMode_);
        }
        // Each offset is written as its own tag-10 fixed32 entry rather than as one packed block,
        // which matches the unpacked size count.
        for (int i = 0; i < this.finchHeadOffset_.size(); i++) {
            output.writeFloat(10, this.finchHeadOffset_.getFloat(i));
        }
        // Unknown fields go last, so fields this class does not know survive a parse-and-write
        // round trip.
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // This is the single entry point the protobuf runtime calls for creation, freezing,
        // merging, parsing and parser lookup; arg0 and arg1 mean different things in each case.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ControllerOptions();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Only the float list needs freezing; the other fields are primitives or a String.
                this.finchHeadOffset_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                ControllerOptions other = (ControllerOptions) arg1;
                // Each visit call gets both presence flags and both values and returns the value
                // to keep; under a merge, a field present in other replaces this one.
                this.controllersEnabled_ = visitor.visitBoolean((this.bitField0_ & 1) == 1, this.controllersEnabled_, (other.bitField0_ & 1) == 1, other.controllersEnabled_);
                this.noloEnabled_ = visitor.visitBoolean((this.bitField0_ & 2) == 2, this.noloEnabled_, (other.bitField0_ & 2) == 2, other.noloEnabled_);
                this.hapticsEnabled_ = visitor.visitBoolean((this.bitField0_ & 4) == 4, this.hapticsEnabled_, (other.bitField0_ & 4) == 4, other.hapticsEnabled_);
                this.useNoloRotation_ = visitor.visitBoolean((this.bitField0_ & 8) == 8, this.useNoloRotation_, (other.bitField0_ & 8) == 8, other.useNoloRotation_);
                this.swapYz_ = visitor.visitBoolean((this.bitField0_ & 16) == 16, this.swapYz_, (other.bitField0_ & 16) == 16, other.swapYz_);
                this.finchStartupAllowed_ = visitor.visitBoolean((this.bitField0_ & 32) == 32, this.finchStartupAllowed_, (other.bitField0_ & 32) == 32, other.finchStartupAllowed_);
                this.finchEnabled_ = visitor.visitBoolean((this.bitField0_ & 64) == 64, this.finchEnabled_, (other.bitField0_ & 64) == 64, other.finchEnabled_);
                this.finchControllerType_ = visitor.visitString((this.bitField0_ & 128) == 128, this.finchControllerType_, (other.bitField0_ & 128) == 128, other.finchControllerType_);
                this.finchCalibrationMode_ = visitor.visitInt((this.bitField0_ & 256) == 256, this.finchCalibrationMode_, (other.bitField0_ & 256) == 256, other.finchCalibrationMode_);
                // Under a merge, other's entries are appended after this list's: [0.1] merged with
                // [0.2, 0.3] gives [0.1, 0.2, 0.3].
                this.finchHeadOffset_ = visitor.visitFloatList(this.finchHeadOffset_, other.finchHeadOffset_);
                // Only a merge unions the presence bits; other visitors leave them unchanged. Bits
                // 1 and 4 here and bits 4 and 256 in other give 1 | 4 | 256 = 261.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                // Each tag is field number times 8 plus wire type. The loop ends on tag 0, which
                // marks the end of input, or when parseUnknownField returns false.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.bitField0_ |= 1;
                            this.controllersEnabled_ = input.readBool();
                        } else if (tag == 16) {
                            this.bitField0_ |= 2;
                            this.noloEnabled_ = input.readBool();
                        } else if (tag == 24) {
                            this.bitField0_ |= 4;
                            this.hapticsEnabled_ = input.readBool();
                        } else if (tag == 32) {
                            this.bitField0_ |= 8;
                            this.useNoloRotation_ = input.readBool();
                        } else if (tag == 40) {
                            this.bitField0_ |= 16;
                            this.swapYz_ = input.readBool();
                        } else if (tag == 48) {
                            this.bitField0_ |= 32;
                            this.finchStartupAllowed_ = input.readBool();
                        } else if (tag == 56) {
                            this.bitField0_ |= 64;
                            this.finchEnabled_ = input.readBool();
                        } else if (tag == 66) {
                            this.bitField0_ |= 128;
                            this.finchControllerType_ = input.readString();
                        } else if (tag == 72) {
                            this.bitField0_ |= 256;
                            this.finchCalibrationMode_ = input.readInt32();
                        } else if (tag == 85) {
                            // The list may be unmodifiable, so a mutable copy replaces it before
                            // the add.
                            if (!this.finchHeadOffset_.isModifiable()) {
                                this.finchHeadOffset_ = mutableCopy(this.finchHeadOffset_);
                            }
                            this.finchHeadOffset_.addFloat(input.readFloat());
                        } else if (tag == 82) {
                            // The packed form is accepted too, as proto2 parsers must.
                            int limit = input.pushLimit(input.readRawVarint32());
                            // Tag 82 is field 10 as one length-delimited block. The copy is made
                            // only when the block holds data, so a zero-length block leaves the
                            // list untouched.
                            if (!this.finchHeadOffset_.isModifiable() && input.getBytesUntilLimit() > 0) {
                                this.finchHeadOffset_ = mutableCopy(this.finchHeadOffset_);
                            }
                            // A 12-byte block yields three floats, read until no bytes remain
                            // before the limit.
                            while (input.getBytesUntilLimit() > 0) {
                                this.finchHeadOffset_.addFloat(input.readFloat());
                            }
                            // popLimit restores the enclosing limit so that reading continues with
                            // this message's next tag.
                            input.popLimit(limit);
                        } else if (!parseUnknownField(tag, input)) {
                            // Reached when parseUnknownField returns false; other unrecognised
                            // tags are stored as unknown fields and parsing goes on.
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
                    synchronized (ControllerOptions.class) {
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
        // Freezes the shared default instance's list at class load, so no caller can add offsets
        // to it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Each setter first calls copyOnWrite, then changes the builder's own instance through the
     * private setter of the same name.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<ControllerOptions, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setControllersEnabled(boolean value) {
            copyOnWrite();
            this.instance.setControllersEnabled(value);
            return this;
        }

        public Builder setNoloEnabled(boolean value) {
            copyOnWrite();
            this.instance.setNoloEnabled(value);
            return this;
        }

        public Builder setHapticsEnabled(boolean value) {
            copyOnWrite();
            this.instance.setHapticsEnabled(value);
            return this;
        }

        public Builder setUseNoloRotation(boolean value) {
            copyOnWrite();
            this.instance.setUseNoloRotation(value);
            return this;
        }

        public Builder setSwapYz(boolean value) {
            copyOnWrite();
            this.instance.setSwapYz(value);
            return this;
        }

        public Builder setFinchStartupAllowed(boolean value) {
            copyOnWrite();
            this.instance.setFinchStartupAllowed(value);
            return this;
        }

        public Builder setFinchEnabled(boolean value) {
            copyOnWrite();
            this.instance.setFinchEnabled(value);
            return this;
        }

        public Builder setFinchControllerType(String value) {
            copyOnWrite();
            this.instance.setFinchControllerType(value);
            return this;
        }

        public Builder setFinchCalibrationMode(int value) {
            copyOnWrite();
            this.instance.setFinchCalibrationMode(value);
            return this;
        }

        public Builder addFinchHeadOffset(float value) {
            copyOnWrite();
            this.instance.addFinchHeadOffset(value);
            return this;
        }
    }

    /**
     * Marks field 1 present before storing the value, so getSerializedSize and writeTo include it.
     */
    private void setControllersEnabled(boolean value) {
        this.bitField0_ |= 1;
        this.controllersEnabled_ = value;
    }

    /**
     * The bit makes even an initial value count: setNoloEnabled(false) still emits field 2 as 2
     * bytes.
     */
    private void setNoloEnabled(boolean value) {
        this.bitField0_ |= 2;
        this.noloEnabled_ = value;
    }

    private void setHapticsEnabled(boolean value) {
        this.bitField0_ |= 4;
        this.hapticsEnabled_ = value;
    }

    private void setUseNoloRotation(boolean value) {
        this.bitField0_ |= 8;
        this.useNoloRotation_ = value;
    }

    private void setSwapYz(boolean value) {
        this.bitField0_ |= 16;
        this.swapYz_ = value;
    }

    private void setFinchStartupAllowed(boolean value) {
        this.bitField0_ |= 32;
        this.finchStartupAllowed_ = value;
    }

    private void setFinchEnabled(boolean value) {
        this.bitField0_ |= 64;
        this.finchEnabled_ = value;
    }

    private void setFinchControllerType(String value) {
        // A null type throws before the presence bit or the field changes, so the message keeps
        // its earlier state.
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField0_ |= 128;
        this.finchControllerType_ = value;
    }

    private void setFinchCalibrationMode(int value) {
        this.bitField0_ |= 256;
        this.finchCalibrationMode_ = value;
    }

    private void addFinchHeadOffset(float value) {
        // Copied first when not modifiable, for example after MAKE_IMMUTABLE; with no presence
        // bit, the list size alone decides what is written.
        if (!this.finchHeadOffset_.isModifiable()) {
            this.finchHeadOffset_ = mutableCopy(this.finchHeadOffset_);
        }
        this.finchHeadOffset_.addFloat(value);
    }
}

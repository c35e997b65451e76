/*
 * Holds the settings message the client sends to the PC at session start, in protocol buffers lite
 * form, with its wire encoding, its decoding and a Builder. Each of the ten singular fields has a
 * presence bit in bitField0_; setters and the parser set the bit, and getSerializedSize and
 * writeTo encode only fields whose bit is set, in field-number order. dynamicMethod is the single
 * entry point that the protobuf runtime calls for parsing, merging, building and obtaining the
 * parser. Built messages are changed only through a Builder, which copies its instance before the
 * first change, so the shared default instance and any built message keep their values.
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
 * Client description sent to the PC when a session starts.
 */
public final class VridgeSettings extends GeneratedMessageLite<VridgeSettings, VridgeSettings.Builder> {
    /**
     * Shared empty message returned for defaults and used as the template for builders and the
     * parser; the static block at the end freezes it.
     */
    private static final VridgeSettings DEFAULT_INSTANCE = new VridgeSettings();
    /**
     * Created lazily under a class lock in GET_PARSER; volatile so that a thread seeing it
     * non-null also sees a fully built parser.
     */
    private static volatile Parser<VridgeSettings> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 refresh_rate, 2 sdk_version, 4
     * device_model, 8 supports_reprojection, 16 focus_mode, 32 app_version, 64 app_version_code,
     * 128 display, 256 fov, 512 fair_by_default.
     */
    private int bitField0_;
    /**
     * Fields hold their type's default until set, and getters return them whether or not the
     * presence bit is set, so a caller cannot tell an unset field from one set to the default
     * value.
     */
    private int refreshRate_;
    private int sdkVersion_;
    /**
     * Strings start empty rather than null, so the string getters never return null.
     */
    private String deviceModel_ = "";
    private boolean supportsReprojection_;
    private int focusMode_;
    private String appVersion_ = "";
    private int appVersionCode_;
    /**
     * Stays null until set or parsed; getDisplay and getFov substitute the default instance so
     * callers never see null.
     */
    private DisplayInfo display_;
    private FovInfo fov_;
    private boolean fairByDefault_;

    /**
     * Instances come only from the builder, the parser or NEW_MUTABLE_INSTANCE in dynamicMethod.
     */
    private VridgeSettings() {
    }

    public static VridgeSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        // The builder starts out pointing at the frozen default and copies it only on its first
        // setter call.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<VridgeSettings> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public int getRefreshRate() {
        return this.refreshRate_;
    }

    public int getSdkVersion() {
        return this.sdkVersion_;
    }

    public String getDeviceModel() {
        return this.deviceModel_;
    }

    public boolean getSupportsReprojection() {
        return this.supportsReprojection_;
    }

    /**
     * Numbers without a FocusMode constant fall back to Focus; parsing never stores such numbers
     * here, since it keeps them in the unknown fields instead.
     */
    public FocusMode getFocusMode() {
        FocusMode result = FocusMode.forNumber(this.focusMode_);
        return result == null ? FocusMode.Focus : result;
    }

    public String getAppVersion() {
        return this.appVersion_;
    }

    public int getAppVersionCode() {
        return this.appVersionCode_;
    }

    public DisplayInfo getDisplay() {
        DisplayInfo value = this.display_;
        return value == null ? DisplayInfo.getDefaultInstance() : value;
    }

    public FovInfo getFov() {
        FovInfo value = this.fov_;
        return value == null ? FovInfo.getDefaultInstance() : value;
    }

    public boolean isFairByDefault() {
        return this.fairByDefault_;
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet; the cached value is reused afterwards,
        // which is correct only because a built message's fields no longer change.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            // Each field costs one tag byte plus its value's varint, e.g. a refresh rate of 90
            // takes 1 + 1 = 2 bytes and 144 takes 1 + 2 = 3; a negative int32 takes 10 bytes of
            // varint.
            size += CodedOutputStream.computeInt32Size(1, this.refreshRate_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeInt32Size(2, this.sdkVersion_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeStringSize(3, this.deviceModel_);
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeBoolSize(4, this.supportsReprojection_);
        }
        if ((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeEnumSize(5, this.focusMode_);
        }
        if ((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeStringSize(6, this.appVersion_);
        }
        if ((this.bitField0_ & 64) == 64) {
            size += CodedOutputStream.computeInt32Size(7, this.appVersionCode_);
        }
        if ((this.bitField0_ & 128) == 128) {
            // getDisplay rather than display_ is passed, so a set bit with a null field would
            // encode the default instance instead of failing.
            size += CodedOutputStream.computeMessageSize(8, getDisplay());
        }
        if ((this.bitField0_ & 256) == 256) {
            size += CodedOutputStream.computeMessageSize(9, getFov());
        }
        if ((this.bitField0_ & 512) == 512) {
            size += CodedOutputStream.computeBoolSize(10, this.fairByDefault_);
        }
        // Unknown fields, including focus-mode numbers this build has no constant for, are counted
        // so that they survive a parse and re-encode.
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes must follow the same conditions and order as getSerializedSize, since callers
        // size the output buffer from that method.
        if ((this.bitField0_ & 1) == 1) {
            output.writeInt32(1, this.refreshRate_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeInt32(2, this.sdkVersion_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeString(3, this.deviceModel_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeBool(4, this.supportsReprojection_);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeEnum(5, this.focusMode_);
        }
        if ((this.bitField0_ & 32) == 32) {
            output.writeString(6, this.appVersion_);
        }
        if ((this.bitField0_ & 64) == 64) {
            output.writeInt32(7, this.appVersionCode_);
        }
        if ((this.bitField0_ & 128) == 128) {
            output.writeMessage(8, getDisplay());
        }
        if ((this.bitField0_ & 256) == 256) {
            output.writeMessage(9, getFov());
        }
        if ((this.bitField0_ & 512) == 512) {
            output.writeBool(10, this.fairByDefault_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new VridgeSettings();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // The message has no repeated or map fields, so there is nothing to freeze.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                // The same visit serves merging and comparing; each visitInt, visitString or
                // visitBoolean call passes both presence flags so the visitor can decide which
                // value wins.
                Visitor visitor = (Visitor) arg0;
                VridgeSettings other = (VridgeSettings) arg1;
                this.refreshRate_ = visitor.visitInt((this.bitField0_ & 1) == 1, this.refreshRate_, (other.bitField0_ & 1) == 1, other.refreshRate_);
                this.sdkVersion_ = visitor.visitInt((this.bitField0_ & 2) == 2, this.sdkVersion_, (other.bitField0_ & 2) == 2, other.sdkVersion_);
                this.deviceModel_ = visitor.visitString((this.bitField0_ & 4) == 4, this.deviceModel_, (other.bitField0_ & 4) == 4, other.deviceModel_);
                this.supportsReprojection_ = visitor.visitBoolean((this.bitField0_ & 8) == 8, this.supportsReprojection_, (other.bitField0_ & 8) == 8, other.supportsReprojection_);
                this.focusMode_ = visitor.visitInt((this.bitField0_ & 16) == 16, this.focusMode_, (other.bitField0_ & 16) == 16, other.focusMode_);
                this.appVersion_ = visitor.visitString((this.bitField0_ & 32) == 32, this.appVersion_, (other.bitField0_ & 32) == 32, other.appVersion_);
                this.appVersionCode_ = visitor.visitInt((this.bitField0_ & 64) == 64, this.appVersionCode_, (other.bitField0_ & 64) == 64, other.appVersionCode_);
                // Message fields are visited by reference without presence flags; for a merge, a
                // non-null field on both sides is combined field by field.
                this.display_ = visitor.visitMessage(this.display_, other.display_);
                this.fov_ = visitor.visitMessage(this.fov_, other.fov_);
                this.fairByDefault_ = visitor.visitBoolean((this.bitField0_ & 512) == 512, this.fairByDefault_, (other.bitField0_ & 512) == 512, other.fairByDefault_);
                // Only a merge unions the presence bits, so a field set in other becomes present
                // here; other visitors leave this message's bits alone.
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
                        // A tag packs field number and wire type as number * 8 + type, e.g. 26 is
                        // field 3 (24) with type 2, a length-delimited string, and 8 is field 1 as
                        // a varint.
                        int tag = input.readTag();
                        if (tag == 0) {
                            // Tag 0 marks the end of the input.
                            done = true;
                        } else if (tag == 8) {
                            this.bitField0_ |= 1;
                            this.refreshRate_ = input.readInt32();
                        } else if (tag == 16) {
                            this.bitField0_ |= 2;
                            this.sdkVersion_ = input.readInt32();
                        } else if (tag == 26) {
                            this.bitField0_ |= 4;
                            this.deviceModel_ = input.readString();
                        } else if (tag == 32) {
                            this.bitField0_ |= 8;
                            this.supportsReprojection_ = input.readBool();
                        } else if (tag == 40) {
                            int rawValue = input.readEnum();
                            // An unknown number is kept as an unknown varint and written back.
                            if (FocusMode.forNumber(rawValue) == null) {
                                super.mergeVarintField(5, rawValue);
                            } else {
                                this.bitField0_ |= 16;
                                this.focusMode_ = rawValue;
                            }
                        } else if (tag == 50) {
                            this.bitField0_ |= 32;
                            this.appVersion_ = input.readString();
                        } else if (tag == 56) {
                            this.bitField0_ |= 64;
                            this.appVersionCode_ = input.readInt32();
                        } else if (tag == 66) {
                            // Tag 66 is field 8 with length-delimited encoding.
                            DisplayInfo.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 128) == 128) {
                                // The earlier value is captured before readMessage replaces
                                // display_; merging the new value into it keeps fields from both,
                                // e.g. a first occurrence carrying only a width and a second
                                // carrying only a height give one value with both.
                                subBuilder = this.display_.toBuilder();
                            }
                            this.display_ = input.readMessage(DisplayInfo.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.display_);
                                this.display_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 128;
                        } else if (tag == 74) {
                            FovInfo.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 256) == 256) {
                                subBuilder = this.fov_.toBuilder();
                            }
                            this.fov_ = input.readMessage(FovInfo.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.fov_);
                                this.fov_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 256;
                        } else if (tag == 80) {
                            this.bitField0_ |= 512;
                            this.fairByDefault_ = input.readBool();
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached to the error so a caller can
                        // inspect what was read before the failure.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain I/O failures are turned into the protobuf parse error type so that
                        // callers handle one kind of exception.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking: the unlocked read avoids taking the lock on every call,
                // and the second check inside stops two threads from each creating a parser.
                if (PARSER == null) {
                    synchronized (VridgeSettings.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Only the stream merge reaches this point; its result is the fields now set on this
        // message.
        return DEFAULT_INSTANCE;
    }

    static {
        // Frozen before any builder or parser can use it, so that nothing can alter the shared
        // default.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<VridgeSettings, Builder> {
        private Builder() {
            // The builder works on a private copy: copyOnWrite in each setter duplicates the
            // current instance before the first change, so messages already built from this
            // builder are not changed.
            super(DEFAULT_INSTANCE);
        }

        public Builder setRefreshRate(int value) {
            copyOnWrite();
            this.instance.setRefreshRate(value);
            return this;
        }

        public Builder setSdkVersion(int value) {
            copyOnWrite();
            this.instance.setSdkVersion(value);
            return this;
        }

        public Builder setDeviceModel(String value) {
            copyOnWrite();
            this.instance.setDeviceModel(value);
            return this;
        }

        public Builder setSupportsReprojection(boolean value) {
            copyOnWrite();
            this.instance.setSupportsReprojection(value);
            return this;
        }

        public Builder setFocusMode(FocusMode value) {
            copyOnWrite();
            this.instance.setFocusMode(value);
            return this;
        }

        public Builder setAppVersion(String value) {
            copyOnWrite();
            this.instance.setAppVersion(value);
            return this;
        }

        public Builder setAppVersionCode(int value) {
            copyOnWrite();
            this.instance.setAppVersionCode(value);
            return this;
        }

        public Builder setDisplay(DisplayInfo value) {
            copyOnWrite();
            this.instance.setDisplay(value);
            return this;
        }

        /**
         * Takes the sub-builder's built value at the time of the call; later changes to that
         * builder are not reflected here.
         */
        public Builder setDisplay(DisplayInfo.Builder builderForValue) {
            copyOnWrite();
            this.instance.setDisplay(builderForValue);
            return this;
        }

        public Builder setFov(FovInfo value) {
            copyOnWrite();
            this.instance.setFov(value);
            return this;
        }

        public Builder setFov(FovInfo.Builder builderForValue) {
            copyOnWrite();
            this.instance.setFov(builderForValue);
            return this;
        }

        public Builder setFairByDefault(boolean value) {
            copyOnWrite();
            this.instance.setFairByDefault(value);
            return this;
        }
    }

    private void setRefreshRate(int value) {
        // The presence bit is set even for a default value, so e.g. setRefreshRate(0) still puts
        // field 1 on the wire as two bytes.
        this.bitField0_ |= 1;
        this.refreshRate_ = value;
    }

    private void setSdkVersion(int value) {
        this.bitField0_ |= 2;
        this.sdkVersion_ = value;
    }

    private void setDeviceModel(String value) {
        // The null check comes before any assignment, so a rejected call leaves both the field and
        // its presence bit unchanged.
        if (value == null) {
            throw new NullPointerException();
        }
        this.deviceModel_ = value;
        this.bitField0_ |= 4;
    }

    private void setSupportsReprojection(boolean value) {
        this.bitField0_ |= 8;
        this.supportsReprojection_ = value;
    }

    private void setFocusMode(FocusMode value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField0_ |= 16;
        // Only the enum's number is stored, which matches what the parser stores for known values.
        this.focusMode_ = value.getNumber();
    }

    private void setAppVersion(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.appVersion_ = value;
        this.bitField0_ |= 32;
    }

    private void setAppVersionCode(int value) {
        this.bitField0_ |= 64;
        this.appVersionCode_ = value;
    }

    private void setDisplay(DisplayInfo value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.display_ = value;
        this.bitField0_ |= 128;
    }

    private void setDisplay(DisplayInfo.Builder builderForValue) {
        // build() is called here rather than in the Builder, so the sub-message is captured at the
        // moment of the set call.
        this.display_ = builderForValue.build();
        this.bitField0_ |= 128;
    }

    private void setFov(FovInfo value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.fov_ = value;
        this.bitField0_ |= 256;
    }

    private void setFov(FovInfo.Builder builderForValue) {
        this.fov_ = builderForValue.build();
        this.bitField0_ |= 256;
    }

    private void setFairByDefault(boolean value) {
        this.bitField0_ |= 512;
        this.fairByDefault_ = value;
    }
}

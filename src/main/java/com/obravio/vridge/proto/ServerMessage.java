/*
 * Protobuf-lite message with four optional fields: a bool in field 2 and messages in fields 1, 3
 * and 4. Parsing in MERGE_FROM_STREAM sets a bit in bitField0_ for each field it reads.
 * getSerializedSize and writeTo test the same bits, so only fields that were read or set through
 * the Builder are emitted, followed by any unknown fields. Message getters never return null,
 * because an unset field falls back to its type's default instance. Builder setters copy the
 * instance before changing it and route to the private setters at the end, which reject null.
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
 * Settings the PC applies on the client (the payload of SetRemoteSetings).
 */
public final class ServerMessage extends GeneratedMessageLite<ServerMessage, ServerMessage.Builder> {
    /**
     * Shared instance with no field set; frozen by the static block at the end and used as every
     * Builder's starting point.
     */
    private static final ServerMessage DEFAULT_INSTANCE = new ServerMessage();
    private static volatile Parser<ServerMessage> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 display_config, 2
     * ar_core_enabled, 4 stream_settings, 8 controller_options.
     */
    private int bitField0_;
    /**
     * Null until field 1 is parsed or set; getDisplayConfig substitutes the default instance, so
     * callers never see null.
     */
    private DisplayConfig displayConfig_;
    /**
     * False until field 2 is read or set; no has-accessor exists for it, yet bit 2 still decides
     * serialization, so an explicit false is written while an unset value is not.
     */
    private boolean arCoreEnabled_;
    private StreamSettings streamSettings_;
    private ControllerOptions controllerOptions_;

    private ServerMessage() {
    }

    public static ServerMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<ServerMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public boolean hasDisplayConfig() {
        return (this.bitField0_ & 1) == 1;
    }

    public DisplayConfig getDisplayConfig() {
        DisplayConfig value = this.displayConfig_;
        return value == null ? DisplayConfig.getDefaultInstance() : value;
    }

    public boolean getArCoreEnabled() {
        return this.arCoreEnabled_;
    }

    /**
     * Reads the same field as getArCoreEnabled(); callers use both names.
     */
    public boolean usesArCoreTracking() {
        return getArCoreEnabled();
    }

    public boolean hasStreamSettings() {
        return (this.bitField0_ & 4) == 4;
    }

    public StreamSettings getStreamSettings() {
        StreamSettings value = this.streamSettings_;
        return value == null ? StreamSettings.getDefaultInstance() : value;
    }

    /**
     * Reads the same field as getStreamSettings(); callers use both names.
     */
    public StreamSettings getSettings() {
        return getStreamSettings();
    }

    public boolean hasControllerOptions() {
        return (this.bitField0_ & 8) == 8;
    }

    public ControllerOptions getControllerOptions() {
        ControllerOptions value = this.controllerOptions_;
        return value == null ? ControllerOptions.getDefaultInstance() : value;
    }

    @Override
    public int getSerializedSize() {
        // -1 means not computed yet; the cached size stays valid because a built message no longer
        // changes.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // Each branch mirrors one in writeTo, and both must test the same bits or the size would
        // not match the bytes written; with only field 2 set, computeBoolSize gives 1 tag byte + 1
        // value byte = 2.
        if ((this.bitField0_ & 1) == 1) {
            // Tag byte, length varint and nested bytes: an empty DisplayConfig costs 1 + 1 + 0 = 2
            // bytes.
            size += CodedOutputStream.computeMessageSize(1, getDisplayConfig());
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeBoolSize(2, this.arCoreEnabled_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeMessageSize(3, getStreamSettings());
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeMessageSize(4, getControllerOptions());
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields go out in number order 1 to 4, then unknown fields, so unknown content always
        // ends up last.
        if ((this.bitField0_ & 1) == 1) {
            output.writeMessage(1, getDisplayConfig());
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeBool(2, this.arCoreEnabled_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeMessage(3, getStreamSettings());
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeMessage(4, getControllerOptions());
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ServerMessage();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                ServerMessage other = (ServerMessage) arg1;
                // visitMessage receives the raw fields, which may be null, rather than the
                // getters' default instances.
                this.displayConfig_ = visitor.visitMessage(this.displayConfig_, other.displayConfig_);
                // The presence bits of both sides go in with the values, so a merge takes other's
                // flag only when other's bit 2 is set.
                this.arCoreEnabled_ = visitor.visitBoolean((this.bitField0_ & 2) == 2, this.arCoreEnabled_, (other.bitField0_ & 2) == 2, other.arCoreEnabled_);
                this.streamSettings_ = visitor.visitMessage(this.streamSettings_, other.streamSettings_);
                this.controllerOptions_ = visitor.visitMessage(this.controllerOptions_, other.controllerOptions_);
                // Only a merge changes this message's presence bits; other visits leave bitField0_
                // alone, and the OR keeps every field either side had.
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
                        // 0 means end of input. Each known tag is field number × 8 + wire type: 10
                        // is field 1 length-delimited, 16 is field 2 as a varint, 26 is field 3
                        // and 34 is field 4, both length-delimited.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            DisplayConfig.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 1) == 1) {
                                subBuilder = this.displayConfig_.toBuilder();
                            }
                            // readMessage reads the length prefix and parses exactly that many
                            // bytes with DisplayConfig's parser, replacing the field before any
                            // merge.
                            this.displayConfig_ = input.readMessage(DisplayConfig.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.displayConfig_);
                                this.displayConfig_ = subBuilder.buildPartial();
                            }
                            // The bit is set only after a successful read, so a failure inside
                            // readMessage leaves field 1 marked absent.
                            this.bitField0_ |= 1;
                        } else if (tag == 16) {
                            // A repeated bool simply overwrites the earlier value; there is
                            // nothing to merge.
                            this.bitField0_ |= 2;
                            this.arCoreEnabled_ = input.readBool();
                        } else if (tag == 26) {
                            StreamSettings.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 4) == 4) {
                                subBuilder = this.streamSettings_.toBuilder();
                            }
                            this.streamSettings_ = input.readMessage(StreamSettings.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                // Set fields of the later block win and unset ones keep the
                                // earlier values: a block with tracking_frequency 72 followed by
                                // one with only latency_mode yields one StreamSettings holding
                                // both, while a second tracking_frequency of 90 would replace 72.
                                subBuilder.mergeFrom(this.streamSettings_);
                                this.streamSettings_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 4;
                        } else if (tag == 34) {
                            ControllerOptions.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 8) == 8) {
                                subBuilder = this.controllerOptions_.toBuilder();
                            }
                            this.controllerOptions_ = input.readMessage(ControllerOptions.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.controllerOptions_);
                                this.controllerOptions_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 8;
                        } else if (!parseUnknownField(tag, input)) {
                            // Any other field is kept in unknownFields; a false return, as for an
                            // end-group tag, stops the loop.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod cannot throw checked exceptions, so the error is wrapped
                        // in a RuntimeException with the partly parsed message attached.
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
                    synchronized (ServerMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Reached only by MERGE_FROM_STREAM after its break.
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Each setter copies the instance first, so messages already built from this builder keep
     * their values.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<ServerMessage, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setDisplayConfig(DisplayConfig value) {
            copyOnWrite();
            this.instance.setDisplayConfig(value);
            return this;
        }

        public Builder setArCoreEnabled(boolean value) {
            copyOnWrite();
            this.instance.setArCoreEnabled(value);
            return this;
        }

        public Builder setStreamSettings(StreamSettings value) {
            copyOnWrite();
            this.instance.setStreamSettings(value);
            return this;
        }

        public Builder setControllerOptions(ControllerOptions value) {
            copyOnWrite();
            this.instance.setControllerOptions(value);
            return this;
        }
    }

    /**
     * null throws NullPointerException before any state changes, so neither the field nor bit 1 is
     * touched.
     */
    private void setDisplayConfig(DisplayConfig value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.displayConfig_ = value;
        this.bitField0_ |= 1;
    }

    private void setArCoreEnabled(boolean value) {
        // Setting false still marks field 2 present, so it will be written out.
        this.bitField0_ |= 2;
        this.arCoreEnabled_ = value;
    }

    private void setStreamSettings(StreamSettings value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.streamSettings_ = value;
        this.bitField0_ |= 4;
    }

    private void setControllerOptions(ControllerOptions value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.controllerOptions_ = value;
        this.bitField0_ |= 8;
    }
}

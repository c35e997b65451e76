/*
 * Protobuf-lite message for one frame: an unsigned frame number, a byte payload, a codec enum, a
 * nested FrameContext, and unsigned width and height, all optional. Each field's presence lives in
 * a bit of bitField0_. Builder setters set those bits, and getSerializedSize, writeTo and the
 * merge visitor read them to decide what to emit or combine. Parsing runs through dynamicMethod
 * with MERGE_FROM_STREAM; it keeps unlisted codec numbers as unknown fields and merges a repeated
 * context into the earlier one. The codec and context getters substitute a default when nothing
 * usable is stored.
 */
package com.obravio.vridge.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * One encoded video frame (SessionSettings field 403): its number, the codec data, and the head pose
 * it was rendered for. The first frame's codec and size configure the decoder.
 */
public final class Trailer extends GeneratedMessageLite<Trailer, Trailer.Builder> {
    /**
     * Immutable shared default; builders start from it and the static block freezes it.
     */
    private static final Trailer DEFAULT_INSTANCE = new Trailer();
    /**
     * Created lazily under double-checked locking in GET_PARSER.
     */
    private static volatile Parser<Trailer> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 frame_number, 2 data, 4 codec,
     * 8 context, 16 width, 32 height.
     */
    private int bitField0_;
    private int frameNumber_;
    /**
     * Starts as the empty ByteString, so getData never returns null even when the field is absent.
     */
    private ByteString data_ = ByteString.EMPTY;
    /**
     * Holds the enum's wire number; getCodec converts it on each call.
     */
    private int codec_;
    /**
     * Null until set or parsed; whether it is written is decided by bit 8.
     */
    private FrameContext context_;
    private int width_;
    private int height_;

    private Trailer() {
    }

    public static Trailer getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<Trailer> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Unsigned on the wire but returned as an int, so a number of 2^31 or more appears negative;
     * the same holds for width and height.
     */
    public int getFrameNumber() {
        return this.frameNumber_;
    }

    public ByteString getData() {
        return this.data_;
    }

    /**
     * A number with no CodecType constant falls back to H264.
     */
    public CodecType getCodec() {
        CodecType result = CodecType.forNumber(this.codec_);
        return result == null ? CodecType.H264 : result;
    }

    /**
     * Never returns null: an absent context yields the shared empty FrameContext, so callers need
     * not check presence first.
     */
    public FrameContext getContext() {
        FrameContext value = this.context_;
        return value == null ? FrameContext.getDefaultInstance() : value;
    }

    public int getWidth() {
        return this.width_;
    }

    public int getHeight() {
        return this.height_;
    }

    @Override
    public int getSerializedSize() {
        // -1 marks a size not yet computed. Example: frame 5, a 1000-byte payload, codec number 0,
        // width 1920 and height 1080 cost 2 + 1003 + 2 + 3 + 3 = 1013 bytes, the payload adding a
        // one-byte tag and a two-byte length.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeUInt32Size(1, this.frameNumber_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeBytesSize(2, this.data_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeEnumSize(3, this.codec_);
        }
        if ((this.bitField0_ & 8) == 8) {
            // Counts the tag, a length varint and the nested message's size, reading through
            // getContext as writeTo does.
            size += CodedOutputStream.computeMessageSize(4, getContext());
        }
        if ((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeUInt32Size(5, this.width_);
        }
        if ((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeUInt32Size(6, this.height_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Same field order and bit tests as getSerializedSize; the two must change together or the
        // precomputed size will not match the bytes written.
        if ((this.bitField0_ & 1) == 1) {
            output.writeUInt32(1, this.frameNumber_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeBytes(2, this.data_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeEnum(3, this.codec_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeMessage(4, getContext());
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeUInt32(5, this.width_);
        }
        if ((this.bitField0_ & 32) == 32) {
            output.writeUInt32(6, this.height_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Trailer();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // The fields are plain values, a ByteString or a nested message, so there is no
                // list to freeze.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                Trailer other = (Trailer) arg1;
                this.frameNumber_ = visitor.visitInt((this.bitField0_ & 1) == 1, this.frameNumber_, (other.bitField0_ & 1) == 1, other.frameNumber_);
                this.data_ = visitor.visitByteString((this.bitField0_ & 2) == 2, this.data_, (other.bitField0_ & 2) == 2, other.data_);
                this.codec_ = visitor.visitInt((this.bitField0_ & 4) == 4, this.codec_, (other.bitField0_ & 4) == 4, other.codec_);
                // visitMessage gets the raw references and no presence bit, so an unset context
                // takes part as null.
                this.context_ = visitor.visitMessage(this.context_, other.context_);
                this.width_ = visitor.visitInt((this.bitField0_ & 16) == 16, this.width_, (other.bitField0_ & 16) == 16, other.width_);
                this.height_ = visitor.visitInt((this.bitField0_ & 32) == 32, this.height_, (other.bitField0_ & 32) == 32, other.height_);
                // A merge ORs in the other's bits, keeping set every field that is set on either
                // side.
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
                        // A tag is the field number times eight plus the wire type: 8, 40 and 48
                        // are varints for fields 1, 5 and 6, 24 is the codec varint, and 18 and 34
                        // are the length-delimited fields 2 and 4; 0 ends input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.bitField0_ |= 1;
                            this.frameNumber_ = input.readUInt32();
                        } else if (tag == 18) {
                            this.bitField0_ |= 2;
                            // A later occurrence replaces the whole payload; the bytes are not
                            // appended.
                            this.data_ = input.readBytes();
                        } else if (tag == 24) {
                            int rawValue = input.readEnum();
                            // An unknown number is kept as an unknown varint and written back.
                            if (CodecType.forNumber(rawValue) == null) {
                                super.mergeVarintField(3, rawValue);
                            } else {
                                // Bit 4 is set only for a listed number, so an unlisted codec
                                // leaves the previous codec and its presence untouched.
                                this.bitField0_ |= 4;
                                this.codec_ = rawValue;
                            }
                        } else if (tag == 34) {
                            FrameContext.Builder subBuilder = null;
                            // A repeated occurrence merges into the earlier value.
                            if ((this.bitField0_ & 8) == 8) {
                                // The earlier context is copied into a builder before the new one
                                // is read over the field.
                                subBuilder = this.context_.toBuilder();
                            }
                            this.context_ = input.readMessage(FrameContext.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                // Fields set in the new context override the earlier ones, and
                                // fields it lacks keep their earlier values: if the earlier value
                                // set two fields and the new one sets only the second, the result
                                // keeps the first and takes the new second.
                                subBuilder.mergeFrom(this.context_);
                                this.context_ = subBuilder.buildPartial();
                            }
                            // Set after the read so the check above sees only earlier occurrences.
                            this.bitField0_ |= 8;
                        } else if (tag == 40) {
                            this.bitField0_ |= 16;
                            this.width_ = input.readUInt32();
                        } else if (tag == 48) {
                            this.bitField0_ |= 32;
                            this.height_ = input.readUInt32();
                        } else if (!parseUnknownField(tag, input)) {
                            // Unlisted tags go to the unknown fields; false comes back only for an
                            // end-group tag, which ends parsing.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors leave as a RuntimeException carrying the partly parsed frame.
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
                    synchronized (Trailer.class) {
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
     * copyOnWrite in each setter keeps frames already built unchanged.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<Trailer, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setFrameNumber(int value) {
            copyOnWrite();
            this.instance.setFrameNumber(value);
            return this;
        }

        public Builder setData(ByteString value) {
            copyOnWrite();
            this.instance.setData(value);
            return this;
        }

        public Builder setCodec(CodecType value) {
            copyOnWrite();
            this.instance.setCodec(value);
            return this;
        }

        public Builder setContext(FrameContext value) {
            copyOnWrite();
            this.instance.setContext(value);
            return this;
        }

        public Builder setWidth(int value) {
            copyOnWrite();
            this.instance.setWidth(value);
            return this;
        }

        public Builder setHeight(int value) {
            copyOnWrite();
            this.instance.setHeight(value);
            return this;
        }
    }

    private void setFrameNumber(int value) {
        this.bitField0_ |= 1;
        this.frameNumber_ = value;
    }

    private void setData(ByteString value) {
        // Null is rejected up front; an empty ByteString is accepted and still marks data present,
        // so it is written as a zero-length field.
        if (value == null) {
            throw new NullPointerException();
        }
        this.data_ = value;
        this.bitField0_ |= 2;
    }

    private void setCodec(CodecType value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField0_ |= 4;
        this.codec_ = value.getNumber();
    }

    private void setContext(FrameContext value) {
        // Null is rejected, and a set context replaces any earlier one whole rather than merging
        // as the parser does.
        if (value == null) {
            throw new NullPointerException();
        }
        this.context_ = value;
        this.bitField0_ |= 8;
    }

    private void setWidth(int value) {
        this.bitField0_ |= 16;
        this.width_ = value;
    }

    private void setHeight(int value) {
        this.bitField0_ |= 32;
        this.height_ = value;
    }
}

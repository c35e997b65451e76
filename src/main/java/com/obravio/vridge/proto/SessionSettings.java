/*
 * Holds one session-settings protobuf message in lite form: two scalar fields (kind, priority) and
 * fifteen nested messages, each with its presence recorded as one bit in bitField0_. The message
 * goes out through getSerializedSize() and writeTo() and comes in through the MERGE_FROM_STREAM
 * branch of dynamicMethod, which the protobuf lite runtime calls for parsing, merging, building
 * and getting the parser. Callers change values only through Builder. Each Builder setter first
 * copies the instance, then calls the matching private setter, which stores the value and sets its
 * presence bit. getSerializedSize(), writeTo() and the stream parser key on the same bit and
 * field-number table.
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
 * Stays immutable once built. Getters never return null for nested messages: an unset one comes
 * back as its type's default instance. Only kind, priority, trailer, extra, details and timings
 * have has-methods, so for the other fields presence can be told only from bitField0_.
 */
public final class SessionSettings extends
        GeneratedMessageLite<SessionSettings, SessionSettings.Builder> implements
        SessionSettingsOrBuilder {
    /**
     * Shared empty message for the default instance, the parser and every new Builder. The static
     * block below freezes it, so it must never be changed.
     */
    private static final SessionSettings DEFAULT_INSTANCE = new SessionSettings();
    /**
     * Built lazily in the GET_PARSER branch with double-checked locking. volatile makes a parser
     * set by one thread visible, fully built, to the others.
     */
    private static volatile Parser<SessionSettings> PARSER = null;
    /**
     * One presence bit per field, by field number: 1 kind (1), 2 priority (2), 4 header (401), 8
     * body (402), 16 trailer (403), 32 meta (404), 64 extra (405), 128 details (406), 256 summary
     * (407), 512 options (408), 1024 limits (410), 2048 stats (411), 4096 timings (412), 8192
     * labels (601), 16384 signature (610).
     */
    private int bitField0_;
    /**
     * Stores the numeric value of a Kind. Parsing assigns it only when Kind.forNumber knows the
     * number, and setKind assigns it only from a non-null Kind.
     */
    private int kind_;
    /**
     * Encoded as uint32, so a negative int set here goes on the wire as a large unsigned value.
     */
    private int priority_;
    /**
     * This and the other message fields stay null until set or parsed. Getters hide the null
     * behind a default instance.
     */
    private Header header_;
    private EmptyProto body_;
    private Trailer trailer_;
    private Meta meta_;
    private Extra extra_;
    private Details details_;
    private Summary summary_;
    private Options options_;
    private Limits limits_;
    private Stats stats_;
    private Timings timings_;
    private Labels labels_;
    private Signature signature_;

    /**
     * Private so that instances come only from the runtime through NEW_MUTABLE_INSTANCE, from
     * Builder, or from DEFAULT_INSTANCE.
     */
    private SessionSettings() {
    }

    /**
     * Gets its builder by calling toBuilder() on the empty default instance, so every field starts
     * unset.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Returns the same lazily created parser that the GET_PARSER branch hands out.
     */
    public static Parser<SessionSettings> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Reads bit 1, which the parser sets only for a Kind number it knows.
     */
    public boolean hasKind() {
        return (this.bitField0_ & 1) == 1;
    }

    /**
     * Falls back to Kind.TUnknown whenever Kind.forNumber returns null for the stored number.
     */
    public Kind getKind() {
        Kind kind = Kind.forNumber(this.kind_);
        return kind == null ? Kind.TUnknown : kind;
    }

    public boolean hasPriority() {
        return (this.bitField0_ & 2) == 2;
    }

    public int getPriority() {
        return this.priority_;
    }

    /**
     * Returns the default Header, not null, when unset. Use bit 4 of bitField0_, not a null check
     * on the result, to tell absence.
     */
    public Header getHeader() {
        Header header = this.header_;
        return header == null ? Header.getDefaultInstance() : header;
    }

    public EmptyProto getBody() {
        EmptyProto emptyProto = this.body_;
        return emptyProto == null ? EmptyProto.getDefaultInstance() : emptyProto;
    }

    /**
     * Trailer is field 403, whose presence is bit 16.
     */
    public boolean hasTrailer() {
        return (this.bitField0_ & 16) == 16;
    }

    public Trailer getTrailer() {
        Trailer trailer = this.trailer_;
        return trailer == null ? Trailer.getDefaultInstance() : trailer;
    }

    public Meta getMeta() {
        Meta meta = this.meta_;
        return meta == null ? Meta.getDefaultInstance() : meta;
    }

    public boolean hasExtra() {
        return (this.bitField0_ & 64) == 64;
    }

    public Extra getExtra() {
        Extra extra = this.extra_;
        return extra == null ? Extra.getDefaultInstance() : extra;
    }

    /**
     * Details presence is bit 128, set either by parsing tag 3250 or by setDetails.
     */
    public boolean hasDetails() {
        return (this.bitField0_ & 128) == 128;
    }

    public Details getDetails() {
        Details details = this.details_;
        return details == null ? Details.getDefaultInstance() : details;
    }

    public Summary getSummary() {
        Summary summary = this.summary_;
        return summary == null ? Summary.getDefaultInstance() : summary;
    }

    public Options getOptions() {
        Options options = this.options_;
        return options == null ? Options.getDefaultInstance() : options;
    }

    public Limits getLimits() {
        Limits limits = this.limits_;
        return limits == null ? Limits.getDefaultInstance() : limits;
    }

    public Stats getStats() {
        Stats stats = this.stats_;
        return stats == null ? Stats.getDefaultInstance() : stats;
    }

    /**
     * Timings is field 412, whose presence is bit 4096.
     */
    public boolean hasTimings() {
        return (this.bitField0_ & 4096) == 4096;
    }

    public Timings getTimings() {
        Timings timings = this.timings_;
        return timings == null ? Timings.getDefaultInstance() : timings;
    }

    public Labels getLabels() {
        Labels labels = this.labels_;
        return labels == null ? Labels.getDefaultInstance() : labels;
    }

    public Signature getSignature() {
        Signature signature = this.signature_;
        return signature == null ? Signature.getDefaultInstance() : signature;
    }

    @Override
    public int getSerializedSize() {
        // A memoized size of -1 means not yet computed. The message cannot change after it is
        // built, so one computed value serves every later call.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // Each set bit adds the tag size plus the encoded value. Nested messages also add a length
        // prefix ahead of their body. Keep these bit checks the same as in writeTo, so the size
        // reported matches the bytes written.
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeEnumSize(1, this.kind_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeUInt32Size(2, this.priority_);
        }
        if ((this.bitField0_ & 4) == 4) {
            // Field 401 needs a two-byte tag: (401 << 3) | 2 = 3210, which needs two varint bytes.
            size += CodedOutputStream.computeMessageSize(401, getHeader());
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeMessageSize(402, getBody());
        }
        if ((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeMessageSize(403, getTrailer());
        }
        if ((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeMessageSize(404, getMeta());
        }
        if ((this.bitField0_ & 64) == 64) {
            size += CodedOutputStream.computeMessageSize(405, getExtra());
        }
        if ((this.bitField0_ & 128) == 128) {
            size += CodedOutputStream.computeMessageSize(406, getDetails());
        }
        if ((this.bitField0_ & 256) == 256) {
            size += CodedOutputStream.computeMessageSize(407, getSummary());
        }
        if ((this.bitField0_ & 512) == 512) {
            size += CodedOutputStream.computeMessageSize(408, getOptions());
        }
        if ((this.bitField0_ & 1024) == 1024) {
            size += CodedOutputStream.computeMessageSize(410, getLimits());
        }
        if ((this.bitField0_ & 2048) == 2048) {
            size += CodedOutputStream.computeMessageSize(411, getStats());
        }
        if ((this.bitField0_ & 4096) == 4096) {
            size += CodedOutputStream.computeMessageSize(412, getTimings());
        }
        if ((this.bitField0_ & 8192) == 8192) {
            size += CodedOutputStream.computeMessageSize(601, getLabels());
        }
        if ((this.bitField0_ & 16384) == 16384) {
            size += CodedOutputStream.computeMessageSize(610, getSignature());
        }
        // Unknown fields kept from parsing, including unknown kind numbers, count toward the size
        // because writeTo sends them on again.
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes the set fields in field-number order, each with the same bit check that
        // getSerializedSize uses. writeMessage prefixes each nested message with its own
        // serialized size.
        if ((this.bitField0_ & 1) == 1) {
            output.writeEnum(1, this.kind_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeUInt32(2, this.priority_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeMessage(401, getHeader());
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeMessage(402, getBody());
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeMessage(403, getTrailer());
        }
        if ((this.bitField0_ & 32) == 32) {
            output.writeMessage(404, getMeta());
        }
        if ((this.bitField0_ & 64) == 64) {
            output.writeMessage(405, getExtra());
        }
        if ((this.bitField0_ & 128) == 128) {
            output.writeMessage(406, getDetails());
        }
        if ((this.bitField0_ & 256) == 256) {
            output.writeMessage(407, getSummary());
        }
        if ((this.bitField0_ & 512) == 512) {
            output.writeMessage(408, getOptions());
        }
        if ((this.bitField0_ & 1024) == 1024) {
            output.writeMessage(410, getLimits());
        }
        if ((this.bitField0_ & 2048) == 2048) {
            output.writeMessage(411, getStats());
        }
        if ((this.bitField0_ & 4096) == 4096) {
            output.writeMessage(412, getTimings());
        }
        if ((this.bitField0_ & 8192) == 8192) {
            output.writeMessage(601, getLabels());
        }
        if ((this.bitField0_ & 16384) == 16384) {
            output.writeMessage(610, getSignature());
        }
        // Writes preserved unknown fields last, so a message parsed and written again keeps the
        // data it did not understand.
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Protobuf lite sends its operations through this switch. A branch that breaks rather than
        // returns falls through to the final return of DEFAULT_INSTANCE.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                // Gives the runtime a fresh mutable message to fill when it parses or builds.
                return new SessionSettings();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                // Used for merging and comparing. arg0 chooses the visitor's behaviour, and arg1
                // is the other message.
                Visitor visitor = (Visitor) arg0;
                SessionSettings other = (SessionSettings) arg1;
                // Passes presence flags with the values so that the visitor can tell an unset
                // value from one set to zero.
                this.kind_ = visitor.visitInt(hasKind(), this.kind_, other.hasKind(), other.kind_);
                this.priority_ = visitor.visitInt((this.bitField0_ & 2) == 2, this.priority_, (other.bitField0_ & 2) == 2, other.priority_);
                // visitMessage combines the two nested messages as the visitor decides, for
                // example merging them.
                this.header_ = visitor.visitMessage(this.header_, other.header_);
                this.body_ = visitor.visitMessage(this.body_, other.body_);
                this.trailer_ = visitor.visitMessage(this.trailer_, other.trailer_);
                this.meta_ = visitor.visitMessage(this.meta_, other.meta_);
                this.extra_ = visitor.visitMessage(this.extra_, other.extra_);
                this.details_ = visitor.visitMessage(this.details_, other.details_);
                this.summary_ = visitor.visitMessage(this.summary_, other.summary_);
                this.options_ = visitor.visitMessage(this.options_, other.options_);
                this.limits_ = visitor.visitMessage(this.limits_, other.limits_);
                this.stats_ = visitor.visitMessage(this.stats_, other.stats_);
                this.timings_ = visitor.visitMessage(this.timings_, other.timings_);
                this.labels_ = visitor.visitMessage(this.labels_, other.labels_);
                this.signature_ = visitor.visitMessage(this.signature_, other.signature_);
                // Only a merge combines presence. The OR keeps every field set in either message,
                // so for instance bits 1 and 256 together give 257.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                // Reads tag after tag until end of input (tag 0) or until parseUnknownField asks
                // to stop. Fields may come in any order and more than once.
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            // Tag 8 is field 1 with varint wire type: (1 << 3) | 0.
                            int rawValue = input.readEnum();
                            // A number Kind does not know is kept as unknown varint field 1, not
                            // stored in kind_, so kind presence stays clear and the raw number is
                            // still written back out later.
                            if (Kind.forNumber(rawValue) == null) {
                                super.mergeVarintField(1, rawValue);
                            } else {
                                this.bitField0_ |= 1;
                                this.kind_ = rawValue;
                            }
                        } else if (tag == 16) {
                            // Tag 16 is field 2 as a varint. A repeated occurrence overwrites the
                            // earlier value.
                            this.bitField0_ |= 2;
                            this.priority_ = input.readUInt32();
                        } else if (tag == 3210) {
                            Header.Builder subBuilder = null;
                            // When header already came earlier in the stream, the earlier value is
                            // kept as a builder so that the new occurrence merges into it rather
                            // than replacing it, as protobuf merge rules require.
                            if ((this.bitField0_ & 4) == 4) {
                                subBuilder = this.header_.toBuilder();
                            }
                            // readMessage reads the length prefix and parses that many bytes with
                            // Header's parser.
                            this.header_ = input.readMessage(Header.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                // Merges the newly read header over the earlier one, so fields
                                // present in both take the new values. buildPartial lets the
                                // result skip the required-field check.
                                subBuilder.mergeFrom(this.header_);
                                this.header_ = subBuilder.buildPartial();
                            }
                            // The bit is set after the read, so the earlier-value check above sees
                            // only occurrences already parsed.
                            this.bitField0_ |= 4;
                        } else if (tag == 3218) {
                            // Tag 3218 is field 402: (402 << 3) | 2. Each message branch below
                            // repeats the read-then-merge steps for its own field and bit.
                            EmptyProto.Builder subBuilder = null;
                            if ((this.bitField0_ & 8) == 8) {
                                subBuilder = this.body_.toBuilder();
                            }
                            this.body_ = input.readMessage(EmptyProto.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.body_);
                                this.body_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 8;
                        } else if (tag == 3226) {
                            Trailer.Builder subBuilder = null;
                            if ((this.bitField0_ & 16) == 16) {
                                subBuilder = this.trailer_.toBuilder();
                            }
                            this.trailer_ = input.readMessage(Trailer.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.trailer_);
                                this.trailer_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 16;
                        } else if (tag == 3234) {
                            Meta.Builder subBuilder = null;
                            if ((this.bitField0_ & 32) == 32) {
                                subBuilder = this.meta_.toBuilder();
                            }
                            this.meta_ = input.readMessage(Meta.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.meta_);
                                this.meta_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 32;
                        } else if (tag == 3242) {
                            Extra.Builder subBuilder = null;
                            if ((this.bitField0_ & 64) == 64) {
                                subBuilder = this.extra_.toBuilder();
                            }
                            this.extra_ = input.readMessage(Extra.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.extra_);
                                this.extra_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 64;
                        } else if (tag == 3250) {
                            Details.Builder subBuilder = null;
                            if ((this.bitField0_ & 128) == 128) {
                                subBuilder = this.details_.toBuilder();
                            }
                            this.details_ = input.readMessage(Details.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.details_);
                                this.details_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 128;
                        } else if (tag == 3258) {
                            Summary.Builder subBuilder = null;
                            if ((this.bitField0_ & 256) == 256) {
                                subBuilder = this.summary_.toBuilder();
                            }
                            this.summary_ = input.readMessage(Summary.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.summary_);
                                this.summary_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 256;
                        } else if (tag == 3266) {
                            Options.Builder subBuilder = null;
                            if ((this.bitField0_ & 512) == 512) {
                                subBuilder = this.options_.toBuilder();
                            }
                            this.options_ = input.readMessage(Options.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.options_);
                                this.options_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 512;
                        } else if (tag == 3282) {
                            // Tag 3282 is field 410: (410 << 3) | 2. The field number jumps here,
                            // so the tag rises by 16, not 8.
                            Limits.Builder subBuilder = null;
                            if ((this.bitField0_ & 1024) == 1024) {
                                subBuilder = this.limits_.toBuilder();
                            }
                            this.limits_ = input.readMessage(Limits.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.limits_);
                                this.limits_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 1024;
                        } else if (tag == 3290) {
                            Stats.Builder subBuilder = null;
                            if ((this.bitField0_ & 2048) == 2048) {
                                subBuilder = this.stats_.toBuilder();
                            }
                            this.stats_ = input.readMessage(Stats.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.stats_);
                                this.stats_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 2048;
                        } else if (tag == 3298) {
                            Timings.Builder subBuilder = null;
                            if ((this.bitField0_ & 4096) == 4096) {
                                subBuilder = this.timings_.toBuilder();
                            }
                            this.timings_ = input.readMessage(Timings.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.timings_);
                                this.timings_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 4096;
                        } else if (tag == 4810) {
                            // Tag 4810 is field 601: (601 << 3) | 2 = 4810.
                            Labels.Builder subBuilder = null;
                            if ((this.bitField0_ & 8192) == 8192) {
                                subBuilder = this.labels_.toBuilder();
                            }
                            this.labels_ = input.readMessage(Labels.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.labels_);
                                this.labels_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 8192;
                        } else if (tag == 4882) {
                            // Tag 4882 is field 610: (610 << 3) | 2 = 4882.
                            Signature.Builder subBuilder = null;
                            if ((this.bitField0_ & 16384) == 16384) {
                                subBuilder = this.signature_.toBuilder();
                            }
                            this.signature_ = input.readMessage(Signature.parser(), extensionRegistryLite);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.signature_);
                                this.signature_ = subBuilder.buildPartial();
                            }
                            this.bitField0_ |= 16384;
                        } else if (!parseUnknownField(tag, input)) {
                            // parseUnknownField stores any other tag as an unknown field. It
                            // returns false at an end-group tag, and that ends this loop.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped in an unchecked exception because dynamicMethod cannot throw
                        // checked exceptions. setUnfinishedMessage attaches this partly parsed
                        // message for the caller.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain I/O failures are turned into InvalidProtocolBufferException first,
                        // so callers see a single exception type that carries the partial message.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking: the unsynchronized check keeps the common path free of
                // locking, and the second check stops two threads from both creating a parser.
                if (PARSER == null) {
                    synchronized (SessionSettings.class) {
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
        // Runs after DEFAULT_INSTANCE is assigned in field order. It freezes the shared default so
        // that builders and parsers cannot change it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Works on a private copy of a SessionSettings. Each setter calls copyOnWrite() before
     * changing anything, so a message already returned by build() is not altered by later calls.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<SessionSettings, Builder> implements SessionSettingsOrBuilder {
        /**
         * Starts from the frozen default instance, which copyOnWrite replaces with a copy on the
         * first change.
         */
        private Builder() {
            super(SessionSettings.DEFAULT_INSTANCE);
        }

        /**
         * A null Kind makes the private setKind throw NullPointerException, after copyOnWrite has
         * already run.
         */
        public Builder setKind(Kind value) {
            copyOnWrite();
            this.instance.setKind(value);
            return this;
        }

        public Builder setPriority(int value) {
            copyOnWrite();
            this.instance.setPriority(value);
            return this;
        }

        /**
         * Builds details from the given builder now, so later changes to that builder do not reach
         * this message.
         */
        public Builder setDetails(Details.Builder builderForValue) {
            copyOnWrite();
            this.instance.setDetails(builderForValue);
            return this;
        }

        public Builder setSummary(Summary value) {
            copyOnWrite();
            this.instance.setSummary(value);
            return this;
        }

        public Builder setSummary(com.obravio.vridge.proto.Summary.Builder builderForValue) {
            copyOnWrite();
            this.instance.setSummary(builderForValue);
            return this;
        }

        public Builder setOptions(com.obravio.vridge.proto.Options.Builder builderForValue) {
            copyOnWrite();
            this.instance.setOptions(builderForValue);
            return this;
        }

        public Builder setLabels(com.obravio.vridge.proto.Labels.Builder builderForValue) {
            copyOnWrite();
            this.instance.setLabels(builderForValue);
            return this;
        }

        public Builder setSignature(com.obravio.vridge.proto.Signature.Builder builderForValue) {
            copyOnWrite();
            this.instance.setSignature(builderForValue);
            return this;
        }
    }

    /**
     * Stores the enum's number and marks bit 1. A null value throws NullPointerException and
     * leaves the field unchanged.
     */
    private void setKind(Kind value) {
        if (value != null) {
            this.bitField0_ |= 1;
            this.kind_ = value.getNumber();
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Any int is accepted. Setting 0 still marks bit 2, so a zero priority is written out.
     */
    private void setPriority(int value) {
        this.bitField0_ |= 2;
        this.priority_ = value;
    }

    /**
     * Calls build() on the given builder and marks bit 128. A null builder fails on that call
     * before bit 128 is set.
     */
    private void setDetails(Details.Builder builderForValue) {
        this.details_ = builderForValue.build();
        this.bitField0_ |= 128;
    }

    /**
     * Stores the given Summary as it is and marks bit 256. Null throws NullPointerException before
     * any state changes.
     */
    private void setSummary(Summary value) {
        if (value != null) {
            this.summary_ = value;
            this.bitField0_ |= 256;
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Overload taking a builder: it stores builderForValue.build() and marks bit 256, the same bit
     * as the other summary setter.
     */
    private void setSummary(com.obravio.vridge.proto.Summary.Builder builderForValue) {
        this.summary_ = builderForValue.build();
        this.bitField0_ |= 256;
    }

    /**
     * Stores the built Options and marks bit 512, so writeTo emits field 408.
     */
    private void setOptions(com.obravio.vridge.proto.Options.Builder builderForValue) {
        this.options_ = builderForValue.build();
        this.bitField0_ |= 512;
    }

    /**
     * Stores the built Labels and marks bit 8192, which writeTo maps to field 601.
     */
    private void setLabels(com.obravio.vridge.proto.Labels.Builder builderForValue) {
        this.labels_ = builderForValue.build();
        this.bitField0_ |= 8192;
    }

    /**
     * Stores the built Signature and marks bit 16384, the highest bit in use, which writes field
     * 610.
     */
    private void setSignature(com.obravio.vridge.proto.Signature.Builder builderForValue) {
        this.signature_ = builderForValue.build();
        this.bitField0_ |= 16384;
    }
}

/*
 * Holds one repeated float field and keeps any other fields it reads as unknown fields, writing
 * those back after the floats. The list always goes out unpacked, one tag per float, but parsing
 * takes both the unpacked and the packed wire forms. The list starts as a shared empty list and is
 * copied into a mutable list before the first add, whether from the parser or from
 * Builder.addMatrix. MAKE_IMMUTABLE freezes the list, which is why every add checks isModifiable
 * first.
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
 * Head pose a frame was rendered for: 16 floats, a row-major 4x4 matrix, used for timewarp.
 */
public final class FrameContext extends GeneratedMessageLite<FrameContext, FrameContext.Builder> {
    private static final FrameContext DEFAULT_INSTANCE = new FrameContext();
    private static volatile Parser<FrameContext> PARSER = null;
    /**
     * Starts as the shared empty list, so every add path must copy it before the first write.
     */
    private Internal.FloatList matrix_ = emptyFloatList();

    private FrameContext() {
    }

    public static FrameContext getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<FrameContext> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public java.util.List<Float> getMatrixList() {
        return this.matrix_;
    }

    public int getMatrixCount() {
        return this.matrix_.size();
    }

    public float getMatrix(int index) {
        return this.matrix_.getFloat(index);
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // For a full 4x4 matrix this is (1 + 4) * 16 = 80 bytes before unknown fields; the result
        // is cached and relies on the list not changing after the first call.
        size = 0;
        // Unpacked: each float costs its tag plus 4 bytes.
        size += (CodedOutputStream.computeTagSize(1) + 4) * this.matrix_.size();
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Written in list order, so the matrix order read back matches the order it was built in.
        for (int i = 0; i < this.matrix_.size(); i++) {
            output.writeFloat(1, this.matrix_.getFloat(i));
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new FrameContext();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezing the list is what makes later adds hit the isModifiable check and copy.
                this.matrix_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                FrameContext other = (FrameContext) arg1;
                // For a merge the other message's floats are appended after this one's, so merging
                // two 16-entry matrices gives 32 entries.
                this.matrix_ = visitor.visitFloatList(this.matrix_, other.matrix_);
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 13) {
                            // Copy only when needed, so a list still mutable from earlier tags
                            // keeps growing in place.
                            if (!this.matrix_.isModifiable()) {
                                this.matrix_ = mutableCopy(this.matrix_);
                            }
                            this.matrix_.addFloat(input.readFloat());
                        } else if (tag == 10) {
                            // The packed form is accepted too, as proto2 parsers must.
                            int limit = input.pushLimit(input.readRawVarint32());
                            // pushLimit above caps reads at the packed length, and the copy
                            // happens only if that run has bytes, so an empty packed run does not
                            // copy the list.
                            if (!this.matrix_.isModifiable() && input.getBytesUntilLimit() > 0) {
                                this.matrix_ = mutableCopy(this.matrix_);
                            }
                            // For 16 floats the length is 64, so the loop reads 64 / 4 = 16
                            // values.
                            while (input.getBytesUntilLimit() > 0) {
                                this.matrix_.addFloat(input.readFloat());
                            }
                            // Restores the outer limit so fields after the packed run are read
                            // normally.
                            input.popLimit(limit);
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped since dynamicMethod cannot throw checked exceptions; the partial
                        // message rides along with the error.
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
                    synchronized (FrameContext.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Reached only after the merge case breaks out of the switch.
        return DEFAULT_INSTANCE;
    }

    static {
        // Freezes the default's list so builders starting from it must copy before adding.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<FrameContext, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder addMatrix(float value) {
            // copyOnWrite first gives the builder a private instance, so values already built are
            // not changed by later adds.
            copyOnWrite();
            this.instance.addMatrix(value);
            return this;
        }
    }

    private void addMatrix(float value) {
        // The copy covers both the shared empty list and a list frozen by MAKE_IMMUTABLE.
        if (!this.matrix_.isModifiable()) {
            this.matrix_ = mutableCopy(this.matrix_);
        }
        this.matrix_.addFloat(value);
    }
}

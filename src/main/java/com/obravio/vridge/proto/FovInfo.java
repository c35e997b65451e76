/*
 * Holds four optional float angles and a presence bit for each. Only the fields whose bit is set
 * are sized, written and merged, so a value read or set as 0 is still kept apart from one never
 * set. Setters on the outer class are private; callers change values through Builder, which copies
 * its instance before each write. Parsing sets bits and values together from the fixed32 tags, and
 * anything else ends up in the unknown fields and is written after the four floats.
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
 * Field of view as four half-angles in degrees.
 */
public final class FovInfo extends GeneratedMessageLite<FovInfo, FovInfo.Builder> {
    private static final FovInfo DEFAULT_INSTANCE = new FovInfo();
    private static volatile Parser<FovInfo> PARSER = null;
    /**
     * Presence bits, one per singular field in declaration order: 1 left, 2 right, 4 top, 8 bottom.
     */
    private int bitField0_;
    /**
     * Unset fields keep the Java default 0.0f, so a getter cannot tell an unset angle from a real
     * 0.
     */
    private float left_;
    private float right_;
    private float top_;
    private float bottom_;

    private FovInfo() {
    }

    public static FovInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<FovInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public float getLeft() {
        return this.left_;
    }

    public float getRight() {
        return this.right_;
    }

    public float getTop() {
        return this.top_;
    }

    public float getBottom() {
        return this.bottom_;
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; the cache relies on the message not changing once sized.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // Each set float costs a 1-byte tag plus 4 bytes, so with all four set the size is 4 * 5 =
        // 20 bytes plus the unknown fields.
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeFloatSize(1, this.left_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeFloatSize(2, this.right_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeFloatSize(3, this.top_);
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeFloatSize(4, this.bottom_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields go out in field-number order, then the unknown fields; the byte count must agree
        // with getSerializedSize, which uses the same bit tests.
        if ((this.bitField0_ & 1) == 1) {
            output.writeFloat(1, this.left_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeFloat(2, this.right_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeFloat(3, this.top_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeFloat(4, this.bottom_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new FovInfo();
            case IS_INITIALIZED:
                // No field is required, so the message is always initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                FovInfo other = (FovInfo) arg1;
                // For a merge, a value the other message has set replaces this one, and an unset
                // one leaves this value as it is.
                this.left_ = visitor.visitFloat((this.bitField0_ & 1) == 1, this.left_, (other.bitField0_ & 1) == 1, other.left_);
                this.right_ = visitor.visitFloat((this.bitField0_ & 2) == 2, this.right_, (other.bitField0_ & 2) == 2, other.right_);
                this.top_ = visitor.visitFloat((this.bitField0_ & 4) == 4, this.top_, (other.bitField0_ & 4) == 4, other.top_);
                this.bottom_ = visitor.visitFloat((this.bitField0_ & 8) == 8, this.bottom_, (other.bitField0_ & 8) == 8, other.bottom_);
                // Presence is ORed only for a merge, so a field set in either message stays marked
                // set afterwards.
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
                        int tag = input.readTag();
                        // Tags are field number shifted left 3 ORed with wire type 5 (fixed32):
                        // field 1 gives 13, 2 gives 21, 3 gives 29, 4 gives 37.
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 13) {
                            // The bit is set before the value is read, so if readFloat fails the
                            // partial message already marks this field present.
                            this.bitField0_ |= 1;
                            this.left_ = input.readFloat();
                        } else if (tag == 21) {
                            this.bitField0_ |= 2;
                            this.right_ = input.readFloat();
                        } else if (tag == 29) {
                            this.bitField0_ |= 4;
                            this.top_ = input.readFloat();
                        } else if (tag == 37) {
                            this.bitField0_ |= 8;
                            this.bottom_ = input.readFloat();
                        } else if (!parseUnknownField(tag, input)) {
                            // Only an end-group tag stops here; other unknown tags are stored and
                            // parsing goes on.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped because dynamicMethod cannot throw checked exceptions; the
                        // partial message travels with the error.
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
                    synchronized (FovInfo.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Only the merge case falls out of the switch to this return.
        return DEFAULT_INSTANCE;
    }

    static {
        // Once the shared default is frozen, builders made from it must copy before any write.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<FovInfo, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setLeft(float value) {
            // copyOnWrite gives this builder its own instance before the change, so messages
            // already built from it keep their values.
            copyOnWrite();
            this.instance.setLeft(value);
            return this;
        }

        public Builder setRight(float value) {
            copyOnWrite();
            this.instance.setRight(value);
            return this;
        }

        public Builder setTop(float value) {
            copyOnWrite();
            this.instance.setTop(value);
            return this;
        }

        public Builder setBottom(float value) {
            copyOnWrite();
            this.instance.setBottom(value);
            return this;
        }
    }

    /**
     * Each private setter marks its bit together with the value, which is what makes the field
     * count as set for sizing, writing and merging.
     */
    private void setLeft(float value) {
        this.bitField0_ |= 1;
        this.left_ = value;
    }

    private void setRight(float value) {
        this.bitField0_ |= 2;
        this.right_ = value;
    }

    private void setTop(float value) {
        this.bitField0_ |= 4;
        this.top_ = value;
    }

    private void setBottom(float value) {
        this.bitField0_ |= 8;
        this.bottom_ = value;
    }
}

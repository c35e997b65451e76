/*
 * A protobuf-lite message with no declared fields, so its only content is the unknown fields it
 * reads. GeneratedMessageLite calls dynamicMethod to create instances and builders, merge, parse
 * and get the parser. A single default instance is made immutable in the static block and returned
 * for the default and initialization queries. Size and writing cover only the unknown fields.
 */
package com.obravio.vridge.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class EmptyProto extends
        GeneratedMessageLite<
                EmptyProto, EmptyProto.Builder> implements
        EmptyProtoOrBuilder {
  /**
   * Builder with no setters; it can only build and merge the empty message.
   */
  public static final class Builder extends
          GeneratedMessageLite.Builder<
                  EmptyProto, Builder> implements
          EmptyProtoOrBuilder {
    private Builder() {
      super(defaultInstance);
    }
  }
  @Override
  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
          MethodToInvoke method,
          Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new EmptyProto();
      }
      case IS_INITIALIZED: {
        // There are no fields to check, so the non-null default instance is returned.
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // With no fields there is nothing to merge, so every visitor leaves this message unchanged.
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        EmptyProto other = (EmptyProto) arg1;
        if (visitor == MergeFromVisitor.INSTANCE) {
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
                (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // Tag 0 means the input has ended. Any other tag is kept as an unknown field until
            // parseUnknownField returns false, which also ends the loop.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors are rethrown unchecked, with this partly read message attached.
            throw new RuntimeException(e.setUnfinishedMessage(
                    this));
          } catch (IOException e) {
            throw new RuntimeException(
                    new InvalidProtocolBufferException(
                            e.getMessage()).setUnfinishedMessage(
                            this));
          } finally {
          }
        }
      }
      // MERGE_FROM_STREAM has no return, so after its loop it falls through to here and returns
      // the default instance.
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile field builds the parser once, even when several
        // threads ask for it.
        if (parserCache == null) {
          synchronized (EmptyProto.class) {
            if (parserCache == null) {
              parserCache =
                      new DefaultInstanceBasedParser(
                              getDefaultInstance());
            }
          }
        }
        return parserCache;
      }
    }
    // Any method value not handled above ends here.
    throw new UnsupportedOperationException();
  }
  public static EmptyProto getDefaultInstance() {
    return defaultInstance;
  }

  private EmptyProto() {
  }

  public static Parser<EmptyProto> parser() {
    return defaultInstance.getParserForType();
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 means not yet computed. The first call stores the unknown fields' size, and later calls
    // reuse it.
    if (size != -1) return size;

    size = 0;
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output)
          throws IOException {
    unknownFields.writeTo(output);
  }


  private static volatile Parser<EmptyProto> parserCache;

  private static final EmptyProto defaultInstance = new EmptyProto();

  static {
    // Freezing the shared default keeps later merges from changing the object that every caller
    // receives.
    defaultInstance.makeImmutable();
  }

}

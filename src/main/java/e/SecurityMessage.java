/*
 * Defines a protobuf-lite message with an enum-valued int at field 1 and a byte string at field 3.
 * dynamicMethod is the single hook the library calls to create instances and builders, merge from
 * another message, parse from a stream and supply the parser. getSerializedSize and writeTo encode
 * only fields that differ from their defaults. The shared DEFAULT_INSTANCE is made immutable at
 * class load and seeds both builders and the parser.
 */
package e;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class SecurityMessage extends GeneratedMessageLite<SecurityMessage, SecurityMessage.MessageBuilder> implements MessageLiteOrBuilder {
    /**
     * Created lazily under GET_PARSER; volatile so that a parser published by one thread is fully
     * visible to other threads that read it outside the lock.
     */
    private static volatile Parser<SecurityMessage> PARSER;
    /**
     * Shared empty message returned by getDefaultInstance; it must not change once the static
     * block makes it immutable.
     */
    private static final SecurityMessage DEFAULT_INSTANCE = new SecurityMessage();
    private int psuedoPublicKey_;
    /**
     * Starts as the shared EMPTY instance; VISIT treats a field that still holds that exact object
     * as unset.
     */
    private ByteString data_ = ByteString.EMPTY;

    private SecurityMessage() {
    }

    public static SecurityMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SecurityMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SecurityMessage();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new MessageBuilder();
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                SecurityMessage other = (SecurityMessage) arg1;
                // A zero key counts as absent, so a merge keeps this key unless the other
                // message's key is nonzero.
                boolean hasKey = this.psuedoPublicKey_ != 0;
                int i = this.psuedoPublicKey_;
                this.psuedoPublicKey_ = visitor.visitInt(hasKey, i, other.psuedoPublicKey_ != 0, other.psuedoPublicKey_);
                ByteString byteString = this.data_;
                ByteString empty = ByteString.EMPTY;
                boolean hasData = byteString != empty;
                this.data_ = visitor.visitByteString(hasData, byteString, other.data_ != empty, other.data_);
                MergeFromVisitor mergeFromVisitor = MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                while (!done) {
                    try {
                        // Each tag is (field number << 3) | wire type: 8 is field 1 as a varint,
                        // 26 is field 3 length-delimited, and 0 marks the end of input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.psuedoPublicKey_ = input.readEnum();
                        } else if (tag == 26) {
                            this.data_ = input.readBytes();
                        } else if (!input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The second null test inside the lock stops two threads that both passed the
                // first test from each creating a parser.
                if (PARSER == null) {
                    synchronized (SecurityMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public int getSerializedSize() {
        int size;
        // -1 means no size has been cached yet; after the first computation, the stored total is
        // returned without recounting.
        int memoizedSize = this.memoizedSerializedSize;
        if (memoizedSize != -1) {
            return memoizedSize;
        }
        // A key equal to Success's number is the default; it is not encoded and adds nothing to
        // the size.
        if (this.psuedoPublicKey_ != Status.Success.getNumber()) {
            size = 0 + CodedOutputStream.computeEnumSize(1, this.psuedoPublicKey_);
        } else {
            size = 0;
        }
        if (!this.data_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(3, this.data_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes fields in the same order, and skips the same default values, as
        // getSerializedSize, so the cached size matches the bytes written.
        if (this.psuedoPublicKey_ != Status.Success.getNumber()) {
            output.writeEnum(1, this.psuedoPublicKey_);
        }
        if (!this.data_.isEmpty()) {
            output.writeBytes(3, this.data_);
        }
    }

    public ByteString getData() {
        return this.data_;
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class MessageBuilder extends Builder<SecurityMessage, MessageBuilder> implements MessageLiteOrBuilder {
        private MessageBuilder() {
            super(SecurityMessage.DEFAULT_INSTANCE);
        }
    }
}

package e;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Lite protobuf message with no fields. It always serializes to zero bytes, and parsing accepts
 * any input by skipping every field it reads.
 */
public final class BearerScheme extends GeneratedMessageLite<BearerScheme, BearerScheme.MessageBuilder> implements MessageLiteOrBuilder {
    private static volatile Parser<BearerScheme> PARSER;
    private static final BearerScheme DEFAULT_INSTANCE = new BearerScheme();

    private BearerScheme() {
    }

    public static BearerScheme getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<BearerScheme> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BearerScheme();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new MessageBuilder();
            case VISIT:
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensions = (ExtensionRegistryLite) arg1;
                // Skips each field in turn. Stops at tag 0, the end of input, or when skipField
                // returns false, which marks an end-group tag.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag == 0 || !input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave as unchecked exceptions that carry this message as
                        // the partly read result.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked creation builds the parser only once. The volatile field makes
                // the finished parser visible to other threads.
                if (PARSER == null) {
                    synchronized (BearerScheme.class) {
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
        return 0;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
    }

    static {
        // Runs after DEFAULT_INSTANCE is assigned, so the shared default is frozen before any
        // caller can reach it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class MessageBuilder extends Builder<BearerScheme, MessageBuilder> implements MessageLiteOrBuilder {
        /**
         * Every builder starts from the shared default instance.
         */
        private MessageBuilder() {
            super(BearerScheme.DEFAULT_INSTANCE);
        }
    }
}

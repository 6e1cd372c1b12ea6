/*
 * Defines a protobuf-lite message holding a scheme-type enum at field 2, plus a oneof at fields 10
 * and 11 that carries either an ApiKeyScheme or a BearerScheme. The oneof shares one Object slot,
 * scheme_, and schemeCase_ records which field it holds. Code that reads scheme_ checks
 * schemeCase_ before casting it, and each oneof setter updates both fields together. Callers build
 * instances through newBuilder and the builder's setters, or parse them with fromBytes.
 * dynamicMethod serves the library for instances, merging, stream parsing and the parser, while
 * getSerializedSize and writeTo encode only non-default fields.
 */
package e;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class SecurityRequirement extends GeneratedMessageLite<SecurityRequirement, SecurityRequirement.MessageBuilder> implements MessageLiteOrBuilder {
    private static volatile Parser<SecurityRequirement> PARSER = null;
    private static final SecurityRequirement DEFAULT_INSTANCE = new SecurityRequirement();
    // Holds the oneof value; schemeCase_ tells which field is set.
    private Object scheme_;
    /**
     * Raw enum number for the scheme type. It can hold a number with no SecurityScheme constant
     * when it comes from setSecuritySchemeValue or from parsed input.
     */
    private int secSchemeType_;
    /**
     * 0 means no oneof field is set; 10 means scheme_ holds an ApiKeyScheme and 11 a BearerScheme,
     * matching the oneof field numbers.
     */
    private int schemeCase_;

    public enum SchemeCase implements Internal.EnumLite {
        SEC0(10),
        SEC1(11),
        PROTO_NOT_SET(0);
        
        private final int value;

        private SchemeCase(int value) {
            this.value = value;
        }

        @Deprecated
        public static SchemeCase valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null rather than throwing for any number other than 0, 10 and 11.
         */
        public static SchemeCase forNumber(int value) {
            switch (value) {
                case 0:
                    return PROTO_NOT_SET;
                case 10:
                    return SEC0;
                case 11:
                    return SEC1;
                default:
                    return null;
            }
        }

        @Override
        public int getNumber() {
            return this.value;
        }
    }

    /**
     * Each setter calls copyOnWrite first, so a message already built from this builder is not
     * changed by later calls.
     */
    public static final class MessageBuilder extends Builder<SecurityRequirement, MessageBuilder> implements MessageLiteOrBuilder {
        private MessageBuilder() {
            super(SecurityRequirement.DEFAULT_INSTANCE);
        }

        public MessageBuilder setSecurityScheme(SecurityScheme value) {
            copyOnWrite();
            ((SecurityRequirement) this.instance).setSecurityScheme(value);
            return this;
        }

        public MessageBuilder setPrimary(ApiKeyScheme value) {
            copyOnWrite();
            ((SecurityRequirement) this.instance).setPrimary(value);
            return this;
        }

        public MessageBuilder setSecondary(BearerScheme value) {
            copyOnWrite();
            ((SecurityRequirement) this.instance).setSecondary(value);
            return this;
        }

        /**
         * Stores the number unchecked; a value with no SecurityScheme constant is kept and is read
         * back by getSecurityScheme as UNRECOGNIZED.
         */
        public MessageBuilder setSecuritySchemeValue(int value) {
            copyOnWrite();
            ((SecurityRequirement) this.instance).setSecuritySchemeValue(value);
            return this;
        }
    }

    private SecurityRequirement() {
        this.schemeCase_ = 0;
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static MessageBuilder newBuilder() {
        // The builder starts from the empty default instance, so it has no scheme and a zero
        // scheme type until these are set.
        return (MessageBuilder) DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Parses the whole array through the MERGE_FROM_STREAM path and throws
     * InvalidProtocolBufferException when the bytes are malformed.
     */
    public static SecurityRequirement fromBytes(byte[] bts) throws InvalidProtocolBufferException {
        return (SecurityRequirement) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bts);
    }

    public SchemeCase getSchemeCase() {
        return SchemeCase.forNumber(this.schemeCase_);
    }

    /**
     * Setting either oneof member replaces whatever the other one held: after setSecondary, for
     * example, a call to setPrimary leaves schemeCase_ at 10 and the bearer value is gone.
     */
    private void setPrimary(ApiKeyScheme value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.scheme_ = value;
        this.schemeCase_ = 10;
    }

    private void setSecondary(BearerScheme value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.scheme_ = value;
        this.schemeCase_ = 11;
    }

    /**
     * When the oneof holds the api key or nothing, this returns the BearerScheme default instance
     * instead of null.
     */
    public BearerScheme getSecondary() {
        if (this.schemeCase_ == 11) {
            return (BearerScheme) this.scheme_;
        }
        return BearerScheme.getDefaultInstance();
    }

    public SecurityScheme getSecurityScheme() {
        // forNumber gives null for unknown numbers, so they come back as UNRECOGNIZED rather than
        // null.
        SecurityScheme result = SecurityScheme.forNumber(this.secSchemeType_);
        return result == null ? SecurityScheme.UNRECOGNIZED : result;
    }

    private void setSecurityScheme(SecurityScheme value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.secSchemeType_ = value.getNumber();
    }

    private void setSecuritySchemeValue(int value) {
        this.secSchemeType_ = value;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SecurityRequirement();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new MessageBuilder();
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                SecurityRequirement other = (SecurityRequirement) arg1;
                // Scalar merge: a zero scheme type counts as unset, so a nonzero value in other
                // takes its place.
                boolean z = this.secSchemeType_ != 0;
                int i = this.secSchemeType_;
                this.secSchemeType_ = visitor.visitInt(z, i, other.secSchemeType_ != 0, other.secSchemeType_);
                // The visitor sees scheme_ only for the case that other holds. z tells it whether
                // this message already holds the same case, so like messages can be combined
                // rather than replaced.
                switch (other.getSchemeCase()) {
                    case SEC0:
                        z = this.schemeCase_ == 10;
                        this.scheme_ = visitor.visitOneofMessage(z, this.scheme_, other.scheme_);
                        break;
                    case SEC1:
                        z = this.schemeCase_ == 11;
                        this.scheme_ = visitor.visitOneofMessage(z, this.scheme_, other.scheme_);
                        break;
                    case PROTO_NOT_SET:
                        z = this.schemeCase_ != 0;
                        visitor.visitOneofNotSet(z);
                        break;
                    default:
                        break;
                }
                // Only a merge adopts other's case number, and only when other has one set, so
                // merging an empty other keeps this message's current case.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    int otherSchemeCase = other.schemeCase_;
                    if (otherSchemeCase != 0) {
                        this.schemeCase_ = otherSchemeCase;
                    }
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensions = (ExtensionRegistryLite) arg1;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        Builder subBuilder;
                        ApiKeyScheme newApiKeyScheme;
                        BearerScheme newBearerScheme;
                        // Tags are (field number << 3) | wire type: 16 is field 2 as a varint, 82
                        // is field 10 and 90 is field 11 (both length-delimited), and 0 ends
                        // input.
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 16) {
                            this.secSchemeType_ = input.readEnum();
                        } else if (tag == 82) {
                            // If the oneof already holds an ApiKeyScheme, the one just read is
                            // merged into it, as protobuf does when a message field repeats.
                            // Otherwise the new value replaces scheme_, even if a BearerScheme was
                            // there.
                            subBuilder = null;
                            if (this.schemeCase_ == 10) {
                                subBuilder = ((ApiKeyScheme) this.scheme_).toBuilder();
                            }
                            newApiKeyScheme = input.readMessage(ApiKeyScheme.parser(), extensions);
                            this.scheme_ = newApiKeyScheme;
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(newApiKeyScheme);
                                this.scheme_ = subBuilder.buildPartial();
                            }
                            // The case is set only after scheme_ is assigned, so the two agree
                            // once the field has been read.
                            this.schemeCase_ = 10;
                        } else if (tag == 90) {
                            // Same rule for field 11: a repeated BearerScheme merges into the
                            // existing one, and any ApiKeyScheme is replaced.
                            subBuilder = null;
                            if (this.schemeCase_ == 11) {
                                subBuilder = ((BearerScheme) this.scheme_).toBuilder();
                            }
                            newBearerScheme = input.readMessage(BearerScheme.parser(), extensions);
                            this.scheme_ = newBearerScheme;
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(newBearerScheme);
                                this.scheme_ = subBuilder.buildPartial();
                            }
                            this.schemeCase_ = 11;
                        } else if (!input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly parsed message is attached before wrapping in
                        // RuntimeException, so the caller can recover what was read so far.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the class, together with the volatile field, creates a
                // single parser even when several threads ask at once.
                if (PARSER == null) {
                    synchronized (SecurityRequirement.class) {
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
        // -1 means the size has not been computed yet; after that, the cached total is returned
        // without recounting.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int serializedSize = 0;
        // The SecScheme0 number is the default and takes no bytes; any other value adds the tag
        // and the varint for field 2.
        if (this.secSchemeType_ != SecurityScheme.SecScheme0.getNumber()) {
            serializedSize = 0 + CodedOutputStream.computeEnumSize(2, this.secSchemeType_);
        }
        // schemeCase_ holds one value, so at most one of these two branches adds to the size.
        if (this.schemeCase_ == 10) {
            serializedSize += CodedOutputStream.computeMessageSize(10, (ApiKeyScheme) this.scheme_);
        }
        if (this.schemeCase_ == 11) {
            serializedSize += CodedOutputStream.computeMessageSize(11, (BearerScheme) this.scheme_);
        }
        this.memoizedSerializedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields are written in ascending field-number order, with the same skip rules as
        // getSerializedSize, which keeps the cached size equal to the bytes written.
        if (this.secSchemeType_ != SecurityScheme.SecScheme0.getNumber()) {
            output.writeEnum(2, this.secSchemeType_);
        }
        if (this.schemeCase_ == 10) {
            output.writeMessage(10, (ApiKeyScheme) this.scheme_);
        }
        if (this.schemeCase_ == 11) {
            output.writeMessage(11, (BearerScheme) this.scheme_);
        }
    }
}

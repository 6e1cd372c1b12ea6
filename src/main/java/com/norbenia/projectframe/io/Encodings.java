/*
 * Holds the single charset constant, US-ASCII, visible only within the io package.
 */
package com.norbenia.projectframe.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 读写流支持的编码
 */
class Encodings {
    static final Charset SUPPORTED = StandardCharsets.US_ASCII;
}

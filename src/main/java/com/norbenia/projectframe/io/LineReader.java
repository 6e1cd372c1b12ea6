/*
 * Reads '\n'-terminated lines from a byte stream through a fixed buffer and decodes each one with
 * the given charset, dropping a '\r' just before the '\n'. readLine scans the window between pos
 * and limit, and if that window holds no '\n' it copies the remainder into a growing output buffer
 * and refills until one appears. fill() overwrites the buffer from its start and throws
 * EOFException at end of stream. readLine and close both lock on the stream, and close sets buf to
 * null, which marks the reader as closed.
 */
package com.norbenia.projectframe.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * @description: 读取流，以lineend为每行结束符，依次读取
 */
class LineReader implements Closeable {
    private final InputStream in;
    private final Charset charset;
    /**
     * Null once closed; readLine and close both test this as the closed flag.
     */
    private byte[] buf;
    /**
     * pos is the next unread byte and limit is one past the last valid byte, so pos >= limit means
     * the window is used up.
     */
    private int pos;
    private int limit;

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    public LineReader(InputStream in, int capacity, Charset charset) {
        if ((in == null) || (charset == null)) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Only a charset equal to Encodings.SUPPORTED is accepted.
        if (!(charset.equals(Encodings.SUPPORTED))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.in = in;
        this.charset = charset;
        buf = new byte[capacity];
    }

    /**
     * Replaces the whole buffer, so any unread bytes must be copied out before this is called.
     */
    private void fill() throws IOException {
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        limit = result;
    }

    public void close() throws IOException {
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    public boolean isEof() {
        return (limit == -1);
    }

    public String readLine() throws IOException {
        synchronized (in) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }
            if (pos >= limit) {
                fill();
            }
            for (int i = pos; i != limit; i++) {
                if (buf[i] == '\n') {
                    // Strips a '\r' that sits directly before the '\n' in the same window; for
                    // example, the bytes "ab\r\n" give "ab".
                    int lineEnd = (i != pos && buf[(i - 1)] == '\r') ? i - 1 : i;
                    String result = new String(buf, pos, lineEnd - pos, this.charset.name());
                    pos = (i + 1);
                    return result;
                }
            }
            // The line runs past the window. Inside this subclass, buf and count are the
            // ByteArrayOutputStream's own fields, not the reader's, and toString trims a trailing
            // '\r' that one chunk ended with before the next began with '\n'.
            ByteArrayOutputStream out = new ByteArrayOutputStream(limit - pos + 80) {
                public String toString() {
                    int length = (count > 0) && (buf[(count - 1)] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            for (; ; ) {
                out.write(buf, pos, limit - pos);

                // If fill() throws EOFException, limit stays -1 and isEof() returns true; if it
                // succeeds, fill() overwrites limit.
                limit = -1;
                fill();

                for (int i = pos; i != limit; i++) {
                    if (buf[i] == '\n') {
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = (i + 1);
                        return out.toString();
                    }
                }
            }
        }
    }

}

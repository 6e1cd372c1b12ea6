package com.norbenia.projectframe.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LineReaderTest {

    @Test
    public void readsLinesAcrossTheBufferOnlyInAscii() throws Exception {
        byte[] journal = "libcore.io.DiskLruCache\r\n1\nCLEAN key 12 34\nDIRTY key".getBytes(StandardCharsets.US_ASCII);
        // A capacity of 8 bytes is shorter than the first line, so each line must be joined across
        // several buffer refills.
        LineReader reader = new LineReader(new ByteArrayInputStream(journal), 8, StandardCharsets.US_ASCII);
        // The CRLF ending is stripped just like the bare LF endings that follow.
        assertEquals("libcore.io.DiskLruCache", reader.readLine());
        assertEquals("1", reader.readLine());
        assertEquals("CLEAN key 12 34", reader.readLine());
        try {
            reader.readLine(); // the last line has no end
            fail();
        } catch (EOFException expected) {
        }
        reader.close();

        try {
            // UTF-8 is refused with IllegalArgumentException, even through the constructor with
            // the default capacity.
            new LineReader(new ByteArrayInputStream(journal), StandardCharsets.UTF_8);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}

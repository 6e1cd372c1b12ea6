/*
 * Thin wrapper over a namespace-aware XmlPullParser that reads XML from a string. Call setInput
 * first, then step with next and read tags with getName or nextText. If creating the parser fails,
 * the error is only logged and parser stays null.
 */
package com.galsania.avlib.util;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlReader {
    private XmlPullParser parser = null;

    public XmlReader() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
        } catch (Exception e) {
            Log.e("XmlReader", "create xml reader failed");
        }
    }

    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public String getName() {
        return parser.getName();
    }

    public int next() throws IOException, XmlPullParserException {
        return parser.next();
    }

    /**
     * Reads the text of the current start tag and moves to its end tag.
     */
    public String nextText() throws IOException, XmlPullParserException {
        return parser.nextText();
    }

    /**
     * Each call replaces the parser's input, and parsing begins again at the start of xmlData.
     */
    public void setInput(String xmlData)
            throws XmlPullParserException {
        parser.setInput(new StringReader(xmlData));
    }
}

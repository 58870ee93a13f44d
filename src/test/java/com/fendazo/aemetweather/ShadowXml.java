package com.fendazo.aemetweather;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Test-only stand-in, written for this project: android.util.Xml parses with the native Expat library, which
 * Robolectric does not load (UnsatisfiedLinkError), so its parse calls are made here with the JDK's SAX parser
 * (namespace-aware, as Android's reader is). Registered for every test in robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(String xml, ContentHandler handler) throws SAXException {
        read(new InputSource(new StringReader(xml)), handler);
    }

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
        InputSource source = new InputSource(in);
        source.setEncoding(encoding.name().replace('_', '-'));
        read(source, handler);
    }

    private static void read(InputSource source, ContentHandler handler) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(source);
        } catch (IOException | javax.xml.parsers.ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}

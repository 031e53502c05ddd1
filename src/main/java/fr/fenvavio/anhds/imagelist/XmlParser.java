/*
 * Parses an XML string into the image list that ImageListHandler builds. It sets up a
 * namespace-aware SAX parser factory, builds a parser, runs it over the string with a new handler
 * and returns that handler's list. Failures are logged under the "XML" tag rather than thrown, so
 * a null input or a failed parse returns null.
 */
package fr.fenvavio.anhds.imagelist;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XmlParser parse XML File
 * 
 */
public final class XmlParser {
	
	/**
	 * Parse a xml file
	 * 
	 * @param xml the xml to parse in string format
	 * @return the file list
	 */
	public static ArrayList parse(final String xml) {

		// Stays null unless the parse finishes, so any caught parse error leads to a null result.
		ArrayList data = null;
		
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = null;
        spf.setNamespaceAware(true); // ImageListHandler matches on localName, which needs this

        // If the factory rejects these features, the error is only logged and parsing goes ahead
        // with the factory's defaults.
        try {
            // external entities are not needed for the image list
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            Log.d("XML", "Parser Feature Error", e);
        }

        try {
            sp = spf.newSAXParser();
        } catch (ParserConfigurationException e) {
            Log.d("XML", "Parser Creation Error", e);
        } catch (SAXException e) {
            Log.d("XML", "Parser Creation Error", e);
        }

        try {
        	if (xml == null) {
                Log.d("XML", "XML String is null");
                return null;
        	}
        	// Each call gets a new handler, so each call returns its own list.
        	ImageListHandler ih = new ImageListHandler();
            sp.parse(new InputSource(new StringReader(xml)), ih);
            data = ih.getImages();
        } catch (MalformedURLException e) {
            Log.d("XML", "XML File URL Error:", e);
        } catch (SAXException e) {
            Log.d("XML", "XML SAX Exception:", e);
        } catch (IOException e) {
            Log.d("XML", "XML IO Exception:", e);
        }
        return data;

    }  
		
	}

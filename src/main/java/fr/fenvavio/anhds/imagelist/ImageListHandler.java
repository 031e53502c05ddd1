/*
 * Builds a list of ImageData from a SAX parse, one entry per "file" element. startDocument creates
 * the list. startElement resets the shared text buffer and, for a file tag, creates the current
 * entry from its size attribute. characters fills the buffer, and endElement gives the buffered
 * text to the current entry as its url and appends the entry.
 */
package fr.fenvavio.anhds.imagelist;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ImageListHandler is the SAX File Parser
 *
 */
public final class ImageListHandler extends DefaultHandler {

	private ArrayList images;
	private final String fileTag = "file";
	private final String sizeTag = "size";
	private ImageData current;

		
	/**
	 * Null until a parse starts; each new document replaces the list.
	 */
	public ArrayList getImages() {
		return images;
	}

	private StringBuffer text;  

	@Override  
	public void characters(char[] ch, int start, int length) throws SAXException {  
		super.characters(ch, start, length);   
		final String theString = new String(ch, start, length);  
		if(text != null) {  
			text.append(theString);  
		}  
	}    

	
	@Override  
	public void endElement(String uri, String localName, String qName) throws SAXException {  
		super.endElement(uri, localName, qName);  
		if (localName.equalsIgnoreCase(fileTag)) {  
			current.setUrl(text.toString());
			images.add(current);
			text = null; 
			}  
		}


	@Override  
	public void startDocument() throws SAXException {  
		super.startDocument();
		images = new ArrayList();
	}  


	@Override  
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {  
		super.startElement(uri, localName, qName, attributes);  
		text  = new StringBuffer();  
		if (localName.equalsIgnoreCase(fileTag)) {
			current = new ImageData();
			// For example, size="2048" gives 2048, and the text "photos/a.jpg" later splits into
			// destination "photos/" and file name "a.jpg".
			current.setSize(Long.parseLong(attributes.getValue(sizeTag)));
		}
	}  

}

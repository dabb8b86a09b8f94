/*
 * Parses an RSS-style feed from a URL with SAX and collects one FeedItem per "item" element.
 * readFeed creates a fresh handler for each call, so the list, the current item and the text
 * buffer are per-parse state. startDocument sets them up, characters fills the buffer, and
 * endElement copies the buffered text into the open item and then clears it.
 */
package com.dralevik.iguatemi.jk.util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FeedHandler extends DefaultHandler {
	/**
	 * Returns the items in document order; any failure, including network or parse errors, comes
	 * out as a RuntimeException wrapping the cause.
	 */
	public static List<FeedItem> readFeed(String feed) {
		try {
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			// Namespace awareness makes localName the part after the prefix, so "content:encoded"
			// and "dc:creator" match "encoded" and "creator" below.
			saxPF.setNamespaceAware(true);
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
			// Do not resolve external entities from the remote feed
			try {
				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				/* feature not supported by this parser */
			}
	
			FeedHandler fh = new FeedHandler();
			xmlR.setContentHandler(fh);
	
			InputStream feedInputStream = new URL(feed).openStream();
			InputSource is = new InputSource(feedInputStream);
			try {
				xmlR.parse(is);
			} finally {
				// Closed in finally so that a parse error still releases the connection.
				feedInputStream.close();
			}
			
			return fh.getItems();
		} catch (Exception e) {
			throw new RuntimeException("Erro ao buscar conteúdo", e);
		}
	}

	private List<FeedItem> mItems;
	private FeedItem mCurrentItem;
	
	private StringBuilder builder;

	public List<FeedItem> getItems() {
		return mItems;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		mItems = new ArrayList<FeedItem>();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase("item")) {
			mCurrentItem = new FeedItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Elements outside an item, such as the channel's own title, are ignored because no item
		// is open.
		if (mCurrentItem != null) {
			if (localName.equalsIgnoreCase("item")) {
				mItems.add(mCurrentItem);
				mCurrentItem = null;
			} else if (localName.equalsIgnoreCase("title")) {
				// The buffer holds all text since the previous end tag, including whitespace after
				// the item's start tag, so trim leaves only the element's own text.
				mCurrentItem.title = builder.toString().trim();
			} else if (localName.equalsIgnoreCase("link")) {
				mCurrentItem.link = builder.toString().trim();
			} else if (localName.equalsIgnoreCase("description")) {
				mCurrentItem.description = builder.toString().trim();
			} else if (localName.equalsIgnoreCase("encoded")) {
				mCurrentItem.content = builder.toString().trim();
			} else if (localName.equalsIgnoreCase("pubDate")) {
				mCurrentItem.pubDate = builder.toString().trim();
			} else if (localName.equalsIgnoreCase("creator")) {
				mCurrentItem.creator = builder.toString().trim();
			} else if (localName.equalsIgnoreCase("image")) {
				mCurrentItem.image = builder.toString().trim();
			} else if (localName.equalsIgnoreCase("guid")) {
				mCurrentItem.guid = builder.toString().trim();
			}
		}
		// Cleared after every end tag, so each field sees only the text that follows the last
		// closed element.
		builder.setLength(0);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}
}

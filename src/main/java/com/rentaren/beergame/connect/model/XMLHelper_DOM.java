/*
 * Turns a server's XML reply into a DOM Document and reads single values out of an element by tag
 * name, returning an empty Document, "" or 0 when the input is unusable.
 */
package com.rentaren.beergame.connect.model;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the server's XML replies. Never throws: an empty or malformed reply gives an empty
 * Document, a missing tag gives "" or 0.
 */
public class XMLHelper_DOM {

	public Document getDomElement(String xml) {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			try {
				// A leading byte-order mark and surrounding whitespace are stripped first. A null
				// reply also fails inside this inner try, so it too yields an empty Document.
				return db.parse(new InputSource(new StringReader(xml.replace("\uFEFF", "").trim())));
			} catch (Exception e) {
				return db.newDocument();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getString(Element e, String tag) {
		if (e == null)
			return "";
		Node n = e.getElementsByTagName(tag).item(0);
		return n == null ? "" : n.getTextContent();
	}

	public int getInt(Element e, String tag) {
		try {
			// " 12 " gives 12; "", "x" or a number past int range give 0.
			return Integer.parseInt(getString(e, tag).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

}

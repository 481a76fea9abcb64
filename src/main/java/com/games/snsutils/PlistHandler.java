/*
 * SAX callbacks build the tree with a stack. startElement pushes a fresh container and saves the
 * pending key, endElement pops it and attaches it to its parent under that saved key, and leaf
 * elements are added to the top container. The text buffer collects character data and is cleared
 * at every element start and end.
 */
package com.games.snsutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML property list: the top-level dict becomes a map of key to value, a value being a
 * String (string, integer, real, date), a Boolean, a nested map (dict) or a list (array).
 */
public class PlistHandler extends DefaultHandler {
	private HashMap<String, Object> mapResult = new HashMap<String, Object>();
	private final ArrayList<Object> containers = new ArrayList<Object>();
	private final ArrayList<String> pendingKeys = new ArrayList<String>();
	private final StringBuilder text = new StringBuilder();
	private String key = null;

	public HashMap<String, Object> getMapResult() {
		return mapResult;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if (qName.equals("dict") || qName.equals("array")) {
			// The pending key is saved because the container's own keys overwrite it; it is
			// restored on close, so <key>items</key><array>…</array> lands under "items".
			pendingKeys.add(key);
			key = null;
			containers.add(qName.equals("dict") ? new HashMap<String, Object>() : new ArrayList<Object>());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("key")) {
			key = text.toString();
		} else if (qName.equals("dict") || qName.equals("array")) {
			Object done = containers.remove(containers.size() - 1);
			key = pendingKeys.remove(pendingKeys.size() - 1);
			// Only the outermost container becomes the result, and only if it is a dict; a
			// top-level array leaves the result unchanged.
			if (containers.isEmpty()) {
				if (done instanceof HashMap)
					mapResult = (HashMap<String, Object>) done;
			} else {
				addValue(done);
			}
		} else if (qName.equals("true") || qName.equals("false")) {
			addValue(Boolean.valueOf(qName.equals("true")));
		} else if (!qName.equals("plist")) {
			// Every other element, such as integer, real, date or string, is stored as its raw
			// text, and an empty <string/> becomes "".
			addValue(text.toString());
		}
		text.setLength(0);
	}

	@SuppressWarnings("unchecked")
	private void addValue(Object value) {
		if (containers.isEmpty())
			return;
		Object top = containers.get(containers.size() - 1);
		if (top instanceof HashMap) {
			// A value reaching a dict with no pending key is dropped; the key is cleared after
			// each use so one key binds exactly one value.
			if (key != null)
				((HashMap<String, Object>) top).put(key, value);
			key = null;
		} else {
			((List<Object>) top).add(value);
		}
	}
}

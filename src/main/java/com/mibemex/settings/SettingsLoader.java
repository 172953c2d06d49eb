package com.mibemex.settings;

import android.content.Context;

import com.mibemex.slideshow.PrefsStore;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * Copies every non-root element of the settings.xml asset into PrefsStore prefs, keyed by the
 * element's local name, with its text as the value.
 */
public class SettingsLoader extends DefaultHandler {
	
	StringBuffer text = null;
	boolean started = false;
	boolean finished = false;
	Context context = null;

	public SettingsLoader(Context context) {
		this.context = context;
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		// The buffer restarts at every start tag, so an element's value is only the text after the
		// most recent start tag.
		text = new StringBuffer();
	}

	public void endElement(String namespaceURI, String localName, String qName) {
		// every element except the root one is stored as a setting
		if (!localName.equals("settings")) {
			PrefsStore.getInstance(context).putString(localName, text.toString());
		}
	}

	public void characters(char ch[], int start, int length) {
		this.text.append(ch, start, length);
	}

	public void load() throws IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();

		// ParserAdapter wraps the SAX1 parser as an XMLReader, so this handler gets SAX2 callbacks
		// with localName filled in for the key.
		ParserAdapter adapter = new ParserAdapter(sp.getParser());
		adapter.setContentHandler(this);

		InputStream stream = context.getResources().getAssets()
				.open("settings.xml");
		InputSource input = new InputSource(stream);
		input.setEncoding("UTF-8");

		try {
			adapter.parse(input);
		} finally {
			stream.close();
		}
	}
}

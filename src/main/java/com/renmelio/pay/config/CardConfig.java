/*
 * Exposes the card commit URL, read from the XML config through the dotted path
 * config.card.commiturl.
 */
package com.renmelio.pay.config;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CardConfig {

	private Element getConfigCard() throws ParserConfigurationException,
			SAXException, IOException {
		NodeList list = new Common().common().getElementsByTagName("config");
		Element config = (Element) list.item(0);
		Element card = (Element) config.getElementsByTagName("card").item(0);
		return card;
	}

	/**
	 * Reads the first child node value of the first datatype element under the first card element.
	 */
	private String getCardUrl(String datatype)
			throws ParserConfigurationException, SAXException, IOException {

		Element card = getConfigCard();
		Element data = (Element) card.getElementsByTagName(datatype).item(0);

		return data.getFirstChild().getNodeValue();
	}

	/**
	 * Returns null when the file cannot be parsed or the path matches no element.
	 */
	public String getCardCommitUrl() {
		String url = null;
		try {
			url = new Common().getValue("config.card.commiturl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}

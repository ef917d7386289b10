/*
 * Parses kspayconfig.xml from the app cache directory into a DOM Document and reads text values
 * from it by dotted tag paths. common() re-reads and re-parses the file on every call, so each
 * getValue or getValueList sees the file's current contents. PayApplication must already hold a
 * context.
 */
package com.renmelio.pay.config;

import com.renmelio.pay.util.PayApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Common {

	public Document common() throws ParserConfigurationException,
			SAXException, IOException {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// With this feature on, a file that contains a DOCTYPE declaration is rejected with a
			// SAXException instead of being parsed.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// parser does not support the feature; keep its defaults
		}
		DocumentBuilder db = dbf.newDocumentBuilder();

		String filename = "kspayconfig.xml";
		String savePath = PayApplication.getInstance().getContext().getCacheDir().getPath();
		return db.parse(new File(savePath + "/" + filename));
	}

	public String getValue(String path) throws ParserConfigurationException,
			SAXException, IOException {
		// When no element matches, or the match has no child, this throws NullPointerException
		// rather than a checked exception. optValue catches both.
		return ((Element) getNodeList(path).item(0)).getFirstChild()
				.getNodeValue();
	}

	/**
	 * getValue, or null when the file can't be read or the path is missing.
	 */
	public String optValue(String path) {
		try {
			return getValue(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private NodeList getNodeList(String path)
			throws ParserConfigurationException, SAXException, IOException {
		// Each dot-separated segment narrows the search by descendants, not direct children. For
		// "config.card.commiturl", the code finds the config elements, then the card elements
		// under the first config, then the commiturl elements under the first card.
		String[] arr = path.split("\\.");
		Document document = common();
		NodeList list = document.getElementsByTagName(arr[0]);
		for (int i = 1; i < arr.length; i++) {
			list = ((Element) list.item(0)).getElementsByTagName(arr[i]);
		}
		return list;
	}

	public List<String> getValueList(String path)
			throws ParserConfigurationException, SAXException, IOException {

		NodeList list = getNodeList(path);
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < list.getLength(); i++) {
			// Takes the first child node value of every match, so the list keeps document order
			// and may hold duplicates.
			data.add(list.item(i).getFirstChild().getNodeValue());
		}
		return data;
	}

}

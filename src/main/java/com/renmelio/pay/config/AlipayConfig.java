/*
 * Reads the order URL from the config/alipay section of the cached XML config file, returning null
 * when it cannot be read.
 */
package com.renmelio.pay.config;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AlipayConfig {
	/**
	 * Takes the first config element and its first alipay descendant. If either is missing, a
	 * later call throws NullPointerException.
	 */
	private Element getConfigAlipay() throws ParserConfigurationException, SAXException, IOException{
		NodeList list = new Common().common().getElementsByTagName("config");
			Element config = (Element)list.item(0);
				Element alipay = (Element)config.getElementsByTagName("alipay").item(0);
		return alipay;
	}
	
	private String getAlipayItem(String datatype) throws ParserConfigurationException, SAXException, IOException{
		
		Element alipay = getConfigAlipay();
		Element data = (Element) alipay.getElementsByTagName(datatype).item(0);
		
		return data.getFirstChild().getNodeValue();
	}
	
	/**
	 * Any exception, including a NullPointerException from a missing element, is printed and gives
	 * a null return.
	 */
	public String getAlipayOrderUrl(){
		String url = null;
		try {
			url = getAlipayItem("order");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

}

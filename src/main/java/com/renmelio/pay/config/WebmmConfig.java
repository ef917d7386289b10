/*
 * Reads settings from the mm section of the XML config: four URLs looked up by tag name and four
 * lists of item strings. The URL getters pass exceptions to the caller. The list getters print the
 * exception and return an empty list, because the assignment from the helper never runs when it
 * throws.
 */
package com.renmelio.pay.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WebmmConfig {
	
	public String getQueryUrl() throws ParserConfigurationException, SAXException, IOException, Exception{
		return getMMUrl("query");
	}
	
	public String getSmsCodeUrl() throws ParserConfigurationException, SAXException, IOException, Exception{
		return getMMUrl("getsmscode");
	}
	
	public String getVerifyUrl() throws ParserConfigurationException, SAXException, IOException, Exception{
		return getMMUrl("verify");
	}
	
	public String getFormUrl() throws ParserConfigurationException, SAXException, IOException, Exception{
		return getMMUrl("form");
	}
	
	private String getMMUrl(String tagName) throws ParserConfigurationException, SAXException, IOException, Exception{
		
		Element mm = getConfigMM();
		// Uses the first matching descendant's first child. An absent tag throws
		// NullPointerException, which reaches the caller through the declared Exception.
		String value = mm.getElementsByTagName(tagName).item(0).getFirstChild().getNodeValue();
		return value;
	}
	
	public List<String> getSmsCodeData(){
		
		List<String> list = new ArrayList<String>();
		try {
			list = getMMPageInputDataList("sendsmsdata");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	public List<String> getVerifyData(){
		
		List<String> list = new ArrayList<String>();
		
		try {
			list = getMMPageInputDataList("verifydata");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
		
	}
	
	public List<String> getFormIdData(){
		
		List<String> list = new ArrayList<String>();
		
		try {
			list = getMMPageInputDataList("form_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
		
	}
	
	public List<String> getFormNameData(){
		
		List<String> list = new ArrayList<String>();
		
		try {
			list = getMMPageInputDataList("form_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
		
	}
	
	//========================一些辅助方法======================
	
	private List<String> getMMPageInputDataList(String datatype) throws ParserConfigurationException, SAXException, IOException{
		
		List<String> list = new ArrayList<String>();
		
		Element mm = getConfigMM();
		// Finds the first datatype element under mm, then collects every item element beneath it
		// in document order. For example, a sendsmsdata element with three items yields a list of
		// three strings.
		NodeList nodelist = ((Element)mm.getElementsByTagName(datatype).item(0)).getElementsByTagName("item");
		System.out.println(nodelist.getLength());
		for(int i = 0;i<nodelist.getLength();i++){
			String item = nodelist.item(i).getFirstChild().getNodeValue();
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Parses the config file again on each call and takes the first mm element inside the first
	 * config element.
	 */
	private Element getConfigMM() throws ParserConfigurationException, SAXException, IOException{

		NodeList list = new Common().common().getElementsByTagName("config");
		Element config = (Element)list.item(0);
		Element mm = (Element)config.getElementsByTagName("mm").item(0);
		return mm;
	}

}

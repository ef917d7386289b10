/*
 * Scrapes the MM billing page and sends its input values back in the site's requests. getDescText
 * loads and parses the page into the static page field. sendSms, verifyCode and form each copy
 * chosen input values from that page, add mobile and code, and send them to the address
 * WebmmConfig gives. getDescText must run first: without a page, pageFields throws inside each
 * method's try, and the method returns null.
 */
package com.renmelio.pay.channel.webmm.model;

import com.renmelio.pay.config.WebmmConfig;
import com.renmelio.pay.util.HttpUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The MM billing page as MMControler drives it. MMControler makes a new Model for each step, so
 * the page that getDescText loaded is kept statically for the steps after it. Each request
 * returns the site's answer, or null when it could not be made.
 */
public class Model {

	private static Document page;

	/**
	 * Loads the page at weburl, the address the query answered; its description text.
	 */
	public String getDescText(String weburl) {
		// trim removes whitespace around the address, such as a trailing newline.
		String html = weburl == null ? null : HttpUtil.myhttpget(weburl.trim());
		// A failed load sets page to null, so a page left from an earlier pay is not reused.
		page = html == null ? null : Jsoup.parse(html);
		Element desc = page == null ? null : page.getElementById("desc");
		return desc == null ? null : desc.text();
	}

	/**
	 * Asks the site to send a code to phone, with the page fields that sendsmsdata names.
	 */
	public String sendSms(String phone) {
		try {
			WebmmConfig config = new WebmmConfig();
			// The same list serves as both ids and names, so each value is sent under its input's
			// own id.
			Map<String, String> fields = pageFields(config.getSmsCodeData(), config.getSmsCodeData());
			// This put comes after pageFields and replaces any page value under mobile, so the
			// phone passed in always wins.
			fields.put("mobile", phone);
			// Sent as a GET with the fields as the query string. pageFields builds a
			// LinkedHashMap, so the parameters follow the order of the config list.
			return HttpUtil.myhttpget(config.getSmsCodeUrl() + "?" + HttpUtil.encode(fields));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Asks the site to check the code, with the page fields that verifydata names.
	 */
	public String verifyCode(String phone, String code) {
		try {
			WebmmConfig config = new WebmmConfig();
			// As in sendSms, one list gives both ids and names. Here both mobile and code replace
			// any page values of the same name.
			Map<String, String> fields = pageFields(config.getVerifyData(), config.getVerifyData());
			fields.put("mobile", phone);
			fields.put("code", code);
			return HttpUtil.myhttpget(config.getVerifyUrl() + "?" + HttpUtil.encode(fields));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Posts the values of the page inputs whose ids form_id lists, under the names in form_name.
	 */
	public String form(String mobile, String code) {
		try {
			WebmmConfig config = new WebmmConfig();
			// Here ids and names differ: form_id gives the page inputs and form_name the keys they
			// are posted under, matched by position.
			Map<String, String> fields = pageFields(config.getFormIdData(), config.getFormNameData());
			fields.put("mobile", mobile);
			fields.put("code", code);
			// Posted form-encoded in the body rather than placed in the address.
			return HttpUtil.myhttppost(config.getFormUrl(), fields);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The value of the loaded page's input ids.get(i) under names.get(i).
	 */
	private Map<String, String> pageFields(List<String> ids, List<String> names) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (int i = 0; i < ids.size(); i++) {
			// Throws when page is null, when an id is missing from the page, or when names is
			// shorter than ids, and the callers' catch turns that into null. If two ids share a
			// name, the later value is kept.
			fields.put(names.get(i), page.getElementById(ids.get(i)).val());
		}
		return fields;
	}
}

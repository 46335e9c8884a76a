package com.drarivik.ksmglogin.common.log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that turns logprint elements into a list of Setting. startDocument starts a new
 * list. Each logprint start creates a Setting typed by its first attribute. Text inside isprint or
 * iswrite children sets the matching flag, and the logprint end adds the entry to the list. preTAG
 * holds the name of the element just opened and is cleared at every end tag, so text between
 * elements is ignored.
 */
public class SettingHandel extends DefaultHandler{
	private List<Setting> settingLists;
	private Setting setting;
	private String preTAG;
	/**
	 * @return List<Bean>
	 * Get the parsed data
	 */
	public List<Setting> getSettingLists() {
		return settingLists;
	}
	/**
	 *Receiving the contents of an element notification
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(preTAG!=null){
			String data=new String(ch, start, length);
			// parseBoolean returns true only for "true" in any case; any other text, including
			// whitespace, gives false.
			boolean iswriteorprint=Boolean.parseBoolean(data);
	        // isprint and iswrite must be nested in a logprint; elsewhere setting is null.
	        if("isprint".equals(preTAG)){
	        	setting.setIsprint(iswriteorprint);
			}
	        if("iswrite".equals(preTAG)){
	        	setting.setIswrite(iswriteorprint);
			}
	       
			
		}

	}
	/**
	 *Receive an element start notification
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {		
		// Matched on localName, which the parser fills in only when it is namespace-aware.
		if("logprint".equals(localName)){
			setting=new Setting();		
			// The type comes from the first attribute, so every logprint needs at least one
			// attribute.
			setting.setType(attributes.getValue(0).trim());	
		}				
		preTAG=localName;
	}
	/**
	 * Start parsing the XML document
	 */
	@Override
	public void startDocument() throws SAXException {
		settingLists = new ArrayList<Setting>();
	}
	/**
	 *Receive an element end notification
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("logprint".equals(localName)){
			settingLists.add(setting);	
			setting=null;
		}	
		// Cleared so that text after a closing tag is not taken as that element's value.
		preTAG=null;
	}

}

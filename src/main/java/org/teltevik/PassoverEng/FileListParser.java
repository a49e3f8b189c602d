/*
 * A SAX handler that turns item elements into an ArrayList of HashMaps keyed file_no and
 * file_size. startElement opens a FileItem for each item and marks which child is being read,
 * characters stores that child's text, and endElement copies the finished item into fileList,
 * which startDocument creates.
 */
package org.teltevik.PassoverEng;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class FileListParser extends DefaultHandler {

	private String currentTag = "";
	private FileItem current;
	public ArrayList fileList;

	public void characters (char ch[], int start, int length) {
		if (currentTag.equals("file_no")) {
			current.setFileNo(new String(ch, start, length).trim());
			// Clearing the marker means only the text right after a file_no or file_size start tag
			// is stored, not whitespace between later tags.
			currentTag = "";
		} else if (currentTag.equals("file_size")) {
			current.setFileSize(new String(ch, start, length).trim());
			currentTag = "";
		}
	}

	public void endDocument() {

	}

	public void endElement(String namespaceURI, String localName, String qName) {
		if (qName.equals("item")) {
			HashMap map = new HashMap();
			map.put("file_no", current.getFileNo());
			map.put("file_size", current.getFileSize());
			fileList.add(map);
		}
	}

	public void startDocument() {
		fileList = new ArrayList();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		if (qName.equals("item")) {
			current = new FileItem();
		} else if (qName.equals("file_no")) {
			currentTag = "file_no";
		} else if (qName.equals("file_size")) {
			currentTag = "file_size";
		}
	}

}

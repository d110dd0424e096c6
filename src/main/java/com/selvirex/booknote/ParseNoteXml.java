/*
 * Parses one note's XML so callers can read the root element's attributes and the serialized
 * markup of its children, and ParseNoteXmlData must run before either getter. Both fields are
 * reset at the start of every parse, so after a parse that throws, root is null and both getters
 * return empty strings.
 */
package com.selvirex.booknote;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * 笔记xml解析类，如
 * &lt;Note NoteID="" PageNum="" Type="" Time="" SelText=""&gt;&lt;Notes&gt;笔记&lt;/Notes&gt;&lt;/Note&gt;
 */
public class ParseNoteXml {
	// 笔记根节点
	private Element root;
	// 根节点所含的xml
	private String xmlData = "";

	public ParseNoteXml(Context context) {
	}

	// 解析一条笔记xml
	public void ParseNoteXmlData(String xml) {
		root = null;
		xmlData = "";
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			root = doc.getDocumentElement();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			// Each child is transformed on its own with no XML declaration, so <Note
			// ...><Notes>x</Notes></Note> yields <Notes>x</Notes>, and a self-closed Note yields
			// an empty string.
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				transformer.transform(new DOMSource(children.item(i)), new StreamResult(writer));
			}
			xmlData = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根节点的属性值，没有时为""
	public String GetAttributeValue(String name) {
		// DOM getAttribute gives an empty string for a missing attribute, so this never returns
		// null.
		return root == null ? "" : root.getAttribute(name);
	}

	public String GetXmlData() {
		return xmlData;
	}
}

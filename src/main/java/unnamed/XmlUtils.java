/*
 * Parses a whole XML string into a DOM Document in one call, using a new default
 * DocumentBuilderFactory each time.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {
	public static Document parseDocument(String content) throws ParserConfigurationException, SAXException, IOException {
		// Malformed input surfaces as SAXException.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(content)));
	}
}

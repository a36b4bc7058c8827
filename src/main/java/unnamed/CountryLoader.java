/*
 * Builds the country list from countries.xml, using the app-folder copy unless it reads as null or
 * empty, in which case the bundled resource is used. Each Country element becomes a CountryInfo
 * built from its Name and Code attributes.
 */
package unnamed;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CountryLoader {
	public static Vector<CountryInfo> getCountryList() {
		String countryFile = "countries.xml";

		String content = FileUtils.readFileAsString(AppConstants.FOLDER_APP,
				countryFile);

		if (AppUtils.isNullOrEmpty(content))
			content = FileUtils.readResourceAsString(countryFile);

		return getCountryListByContent(content);
	}

	public static Vector<CountryInfo> getCountryListByContent(String content) {
		Vector<CountryInfo> countryList = new Vector<CountryInfo>();
		try {
			Document doc = XmlUtils.parseDocument(content);

			// A null document, or a parse error caught below, yields an empty list.
			if (doc != null) {
				NodeList nodes = doc.getElementsByTagName("Country");
				for (int i = 0; i < nodes.getLength(); i++) {
					CountryInfo item = Populate((Element) nodes.item(i));
					countryList.add(item);
				}

			}

		} catch (Throwable e) {
			AppUtils.showDebugTrace(e);
		}

		return countryList;
	}

	/**
	 * Returns null if reading the attributes throws.
	 */
	public static CountryInfo Populate(Element n) {
		CountryInfo item = null;

		try {
			item = new CountryInfo();
			item.name = n.getAttribute("Name");
			item.code = n.getAttribute("Code");
		} catch (Throwable e) {
			item = null;
		}

		return item;
	}

}

/*
 * Every field is text, DisplayNumber included, so a fill by matching names needs no conversion.
 */
package unnamed;

/**
 * One AppDescriptor of houseAdsSettings.xml.
 */
public class HouseAd {
	public String AppId;
	public String AppURL;
	public String MessageTitle;
	public String Message;
	public String ShowButtonTitle;
	public String DisplayNumber;
}

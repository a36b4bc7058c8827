package unnamed;

/**
 * One entry of settings.xml: key is the element name, name and value its attributes.
 */
public class SettingInfo {
	public String key;
	public String name;
	public String value;
}

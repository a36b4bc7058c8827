package unnamed;

/**
 * A name and its value, kept as text.
 */
public class AppSetting extends KeyValuePair<String, String> {

	public AppSetting(String name, String value) {
		super(name, value);
	}

	public String getName() {
		return getKey();
	}
}

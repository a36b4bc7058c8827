package unnamed;

/**
 * A name and its value, kept as text.
 */
public class AppSetting {
	private String _name;
	private String _value;

	public AppSetting(String name, String value) {
		_name = name;
		_value = value;
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}
}

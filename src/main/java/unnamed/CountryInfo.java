/*
 * A country's display name paired with its code.
 */
package unnamed;

public class CountryInfo {
	public String name;
	public String code;
}

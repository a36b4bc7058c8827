/*
 * A genre's name, numeric code and thumbnail address.
 */
package unnamed;

public class GenreInfo {
	public String name;
	public int code;
	public String thumbnailUrl;
}

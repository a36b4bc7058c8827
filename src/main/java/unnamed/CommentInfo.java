/*
 * Holds one comment's author, title, text and modified date, all as plain strings.
 */
package unnamed;

public class CommentInfo {
	public String userName;
	public String title;
	public String content;
	public String modifiedDate;
}

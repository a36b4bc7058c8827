/*
 * Loads a Config from config.xml, preferring the copy in the app folder and falling back to the
 * bundled resource when that read is empty. populate fills each declared Config field by
 * reflection, except the names it skips. Each value comes from the value attribute of the first
 * element named after the field, converted by AppUtils.toObject.
 */
package unnamed;

import java.lang.reflect.Field;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SignalLoader {
	public static Config getSignal()
	{
		String content = FileUtils.readFileAsString(AppConstants.FOLDER_APP,
				"config.xml");
		if (AppUtils.isNullOrEmpty(content))
		{
			content = FileUtils.readResourceAsString("config.xml");
		}
		Config signal = null;
		if (!AppUtils.isNullOrEmpty(content))
		{
			signal = SignalLoader.getSignal(content);
		}
		return signal;
	}

	public static Config getSignal(String content)
	{
		try
		{
			Document root = XmlUtils.parseDocument(content);
			if (root != null)
			{
				return populate(new Config(), root.getDocumentElement());
			} else
			{
				return null;
			}
		} catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
			return null;
		}
	}

	/**
	 * A single missing element makes nodeItem null and throws, so the result is null rather than a
	 * partly filled Config.
	 */
	private static Config populate(Config signal, Element root)
	{
		try
		{
			for (Field field : signal.getClass().getDeclaredFields())
			{
				String name = field.getName();
				if (!name.equals("parseUserList")
						&& !name.equals("parseTrackList")
						&& !name.equals("parseSetList")
						&& !name.equals("parseGroupList")
						&& !name.equals("$change"))
				{
					Element nodeItem = (Element) root.getElementsByTagName(name)
							.item(0);
					String value = nodeItem.getAttribute("value");
					field.set(signal,
							AppUtils.toObject(field.getType(), value));
				}

			}
		} catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
			signal = null;
		}
		return signal;
	}
}

/*
 * Stores key/value settings in settings.xml in the app folder, each setting as an element named by
 * its key under Root with name and value attributes. saveSettingInfo creates or rewrites the file,
 * and getSettingInfo reads one key back. Both parse the whole file on every call.
 */
package unnamed;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettingManager
{

	/**
	 * Adds or updates the setting for info.key. Every error is swallowed, so callers get no sign
	 * that the save failed. info.key becomes an element name, so it must be a valid XML name, or
	 * createElement throws and nothing is written.
	 */
	public static void saveSettingInfo(SettingInfo info)
	{
		Document doc = null;
		String settingFile = "settings.xml";
		try
		{
			if (!FileUtils.isFileExist(AppConstants.FOLDER_APP,
					settingFile))
			{
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory
						.newDocumentBuilder();
				doc = docBuilder.newDocument();
				Element root = doc.createElement("Root");
				Element settingElement = doc.createElement(info.key);
				settingElement.setAttribute("name", info.name);
				settingElement.setAttribute("value", info.value);
				root.appendChild(settingElement);
				doc.appendChild(root);
			} else
			{
				String content = FileUtils.readFileAsString(
						AppConstants.FOLDER_APP,
						settingFile);
				doc = XmlUtils.parseDocument(content);

				NodeList settings = doc.getDocumentElement()
						.getElementsByTagName(info.key);

				// Only the first element with this name is updated; any later elements with the
				// same name are left as they are.
				if (settings.getLength() > 0)
				{
					Element setting = (Element) settings.item(0);
					setting.setAttribute("value", info.value);
					setting.setAttribute("name", info.name);
				} else
				{
					Element setting = doc.createElement(info.key);
					setting.setAttribute("name", info.name);
					setting.setAttribute("value", info.value);
					doc.getDocumentElement().appendChild(setting);
				}

			}

			if (doc != null)
			{
				FileUtils.saveFile(AppUtils.serializeDocument(doc).getBytes(),
						AppConstants.FOLDER_APP,
						settingFile);
			}
		} catch (Throwable e)
		{
		}
	}

	/**
	 * Returns null when the file or key is missing or reading fails. In the failure case it also
	 * deletes settings.xml, losing every stored setting.
	 */
	public static SettingInfo getSettingInfo(String key)
	{
		SettingInfo info = null;
		String settingFile = "settings.xml";
		AppUtils.combinePaths(AppConstants.FOLDER_APP,
				settingFile);

		if (!FileUtils.isFileExist(AppConstants.FOLDER_APP,
				settingFile))
		{
			return null;
		} else
		{
			try
			{
				String content = FileUtils.readFileAsString(
						AppConstants.FOLDER_APP,
						settingFile);
				Document doc = XmlUtils.parseDocument(content);
				NodeList settings = doc.getDocumentElement()
						.getElementsByTagName(key);

				if (settings.getLength() > 0)
				{
					Element setting = (Element) settings.item(0);
					info = new SettingInfo();
					info.key = key;
					info.name = setting.getAttribute("name");
					info.value = setting.getAttribute("value");
				} else
				{
					return null;
				}

			} catch (Throwable ex)
			{
				// the file could not be read, so drop it
				FileUtils.removeFile(AppConstants.FOLDER_APP,
						settingFile);
				return null;
			}
		}
		return info;
	}
}

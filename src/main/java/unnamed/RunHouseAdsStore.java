/*
 * Tracks house-ad app runs in runHouseAdsData.xml and reads ad settings from houseAdsSettings.xml,
 * both in the app folder. saveRunAdsInfo writes per-app run counters under an Apps element plus
 * ads_app_id and last_run_setting elements, and getRunHouseAdsInfo reads that same layout back, so
 * element and attribute names must match between them. getHouseAdsSettingInfo parses Version,
 * RotateTime and AppDescriptor entries. Both readers return null when their file is missing or any
 * expected element is absent or malformed.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RunHouseAdsStore {
    /**
     * Counts runs per app name in runHouseAdsData.xml and records appId as the last app, with the
     * current time in epoch milliseconds. Any failure is swallowed without a trace, and then
     * nothing is written.
     */
    public static void saveRunAdsInfo(String appId) {
        try {
            Document document;
            Element createElement;
            // Existing file: update it in place, then the whole document is rewritten below.
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "runHouseAdsData.xml")) {
                document = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "runHouseAdsData.xml"));
                NodeList appNodes = document.getDocumentElement().getElementsByTagName("App");
                boolean isKnownApp = false;
                // bump the run counter of an already known app
                for (int i = 0; i < appNodes.getLength(); i++) {
                    Element elt = (Element) appNodes.item(i);
                    if (elt.getAttribute("name").equals(appId)) {
                        // The stored counter is read with AppUtils.getInt, incremented and written
                        // back as a decimal string.
                        elt.setAttribute("value", Integer.toString(AppUtils.getInt(elt.getAttribute("value")) + 1));
                        isKnownApp = true;
                    }
                }
                // An unseen app starts at 1 and is appended under the first Apps element in the
                // document.
                if (!isKnownApp) {
                    createElement = document.createElement("App");
                    createElement.setAttribute("name", appId);
                    createElement.setAttribute("value", "1");
                    document.getElementsByTagName("Apps").item(0).appendChild(createElement);
                }
                ((Element) document.getDocumentElement().getElementsByTagName("ads_app_id").item(0)).setAttribute("value", appId);
                ((Element) document.getDocumentElement().getElementsByTagName("last_run_setting").item(0)).setAttribute("value", Long.toString(new Date().getTime()));
            } else {
                // Builds the layout getRunHouseAdsInfo expects: Root holding Apps with one App,
                // then ads_app_id and last_run_setting.
                Document newDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element rootElement = newDocument.createElement("Root");
                createElement = newDocument.createElement("Apps");
                Element createElement3 = newDocument.createElement("App");
                createElement3.setAttribute("name", appId);
                createElement3.setAttribute("value", "1");
                createElement.appendChild(createElement3);
                rootElement.appendChild(createElement);
                // The App variable is reused for the ads_app_id element once the App has been
                // attached.
                createElement3 = newDocument.createElement("ads_app_id");
                createElement3.setAttribute("value", appId);
                rootElement.appendChild(createElement3);
                createElement = newDocument.createElement("last_run_setting");
                createElement.setAttribute("value", Long.toString(new Date().getTime()));
                rootElement.appendChild(createElement);
                newDocument.appendChild(rootElement);
                document = newDocument;
            }
            if (document != null) {
                // The serialized document replaces the whole file.
                FileUtils.saveFile(AppUtils.serializeDocument(document).getBytes(), AppConstants.FOLDER_APP, "runHouseAdsData.xml");
            }
        } catch (Throwable th2) {
        }
    }

    /**
     * Returns null when the file is missing or any read fails, e.g. an absent ads_app_id or
     * last_run_setting element, or a last_run_setting value that does not parse as a long.
     */
    public static RunHouseAdsInfo getRunHouseAdsInfo() {
        RunHouseAdsInfo houseAdsInfo;
        try {
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "runHouseAdsData.xml")) {
                houseAdsInfo = new RunHouseAdsInfo();
                houseAdsInfo.appSettingList = new Vector<>();
                Document document = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "runHouseAdsData.xml"));
                houseAdsInfo.lastRunAppId = ((Element) document.getDocumentElement().getElementsByTagName("ads_app_id").item(0)).getAttribute("value");
                // The value is the epoch-millisecond time written by saveRunAdsInfo.
                houseAdsInfo.lastRunDate = Long.parseLong(((Element) document.getDocumentElement().getElementsByTagName("last_run_setting").item(0)).getAttribute("value"));
                NodeList appNodes = document.getDocumentElement().getElementsByTagName("App");
                for (int i = 0; i < appNodes.getLength(); i++) {
                    Element elt = (Element) appNodes.item(i);
                    String name = elt.getAttribute("name");
                    String value = elt.getAttribute("value");
                    // The run counter is kept as its raw string, not parsed here.
                    AppSetting appSetting = new AppSetting(name, value);
                    houseAdsInfo.appSettingList.add(appSetting);
                }
            } else {
                houseAdsInfo = null;
            }
        } catch (Throwable th) {
            houseAdsInfo = null;
        }
        return houseAdsInfo;
    }

    /**
     * Returns null when houseAdsSettings.xml is missing, when the Version or RotateTime element is
     * absent, or when RotateTime's text is not an integer.
     */
    public static HouseAdsSettingInfo getHouseAdsSettingInfo() {
        HouseAdsSettingInfo houseAdsSettingInfo;
        try {
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "houseAdsSettings.xml")) {
                houseAdsSettingInfo = new HouseAdsSettingInfo();
                houseAdsSettingInfo.adsAppList = new Vector<>();
                Document document = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "houseAdsSettings.xml"));
                // Version and RotateTime come from the text content of the first matching element,
                // not from an attribute.
                houseAdsSettingInfo.version = ((Element) document.getDocumentElement().getElementsByTagName("Version").item(0)).getTextContent();
                houseAdsSettingInfo.rotateTime = Integer.parseInt(((Element) document.getDocumentElement().getElementsByTagName("RotateTime").item(0)).getTextContent());
                NodeList appDescriptorNodes = document.getDocumentElement().getElementsByTagName("AppDescriptor");
                for (int i = 0; i < appDescriptorNodes.getLength(); i++) {
                    Element elt = (Element) appDescriptorNodes.item(i);
                    HouseAd houseAd = new HouseAd();
                    // Each AppDescriptor is filled by AppUtils.populateHouseAds and its result
                    // cast back to HouseAd.
                    houseAdsSettingInfo.adsAppList.add((HouseAd) AppUtils.populateHouseAds(houseAd, elt));
                }
            } else {
                houseAdsSettingInfo = null;
            }
        } catch (Throwable th) {
            houseAdsSettingInfo = null;
        }
        return houseAdsSettingInfo;
    }
}

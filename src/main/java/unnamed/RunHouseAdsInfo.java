package unnamed;

import java.util.Vector;

/**
 * What runHouseAdsData.xml holds: the last app shown, when, and the runs counted per app.
 */
public class RunHouseAdsInfo {
	public String lastRunAppId;
	public long lastRunDate;
	public Vector<AppSetting> appSettingList;
}

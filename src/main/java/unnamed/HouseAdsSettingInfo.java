/*
 * House-ad settings: a version string, a rotation time and the list of ads.
 */
package unnamed;

import java.util.Vector;

public class HouseAdsSettingInfo {
	public String version;
	public int rotateTime;
	public Vector<HouseAd> adsAppList;
}

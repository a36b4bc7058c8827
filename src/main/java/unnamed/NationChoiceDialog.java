/*
 * Builds a single-choice dialog that lists the countries from CountryLoader and preselects the
 * current nation from AppStateManager. Choosing an entry dismisses the dialog and saves that
 * country's name and code as the "nation_setting" setting. It then makes the country the current
 * nation and has MainActivity refresh its genre data. The click listener reads the same
 * _countryInfos field the names were built from, so a clicked position maps to the matching
 * country.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.music.MainActivity;

import java.util.Vector;

public class NationChoiceDialog{

	public Dialog createDialogNationChoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        _countryInfos = CountryLoader.getCountryList();
        int selectedIndex = 0;
        
        CharSequence[] nationNames = new CharSequence[_countryInfos.size()];
        for(int i=0; i<_countryInfos.size();i++){
        	nationNames[i] = _countryInfos.elementAt(i).name;
        	// Countries are matched by code. If no code matches, the first entry stays
        	// preselected; if several match, the last one wins.
        	if(_countryInfos.elementAt(i).code.equals(AppStateManager.getNation().code))
        		selectedIndex = i;
        }        
        
        builder.setTitle("Select a Nation")
               .setSingleChoiceItems(nationNames, selectedIndex,
            		   new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
            					if(_countryInfos != null){
            						SettingInfo setting = new SettingInfo();
            						setting.key = "nation_setting";
            						setting.name = _countryInfos.elementAt(i).name;
            						setting.value = _countryInfos.elementAt(i).code;
            						SettingManager.saveSettingInfo(setting);
            						AppStateManager.setNation(_countryInfos.elementAt(i));
            						MainActivity.getInstance().updateNewGenreData(true);
            					}								
							}
            		   });
        dialog = builder.create();
		return dialog;
	}
	private Vector<CountryInfo> _countryInfos = null;
	
	private Dialog dialog = null;
}

/*
 * Persists the player's shuffle and repeat modes through SettingManager as enum ordinals stored as
 * strings under fixed keys, and reads them back with fallbacks of Off and RepeatAll when a setting
 * is absent or unreadable.
 */
package unnamed;

public class PlayerSettings {
    /**
     * The ordinal is stored, so reordering the ToggleState constants changes what saved values
     * mean.
     */
    public static void SavePlayerShuffleSetting(AppConstants.ToggleState state) {
        SettingInfo settingInfo = new SettingInfo();
        settingInfo.key = "audio_shuffle_type";
        settingInfo.name = "audio_shuffle_type";
        // E.g. the third constant is saved as "2"; key and name share the same string.
        settingInfo.value = Integer.toString(state.ordinal());
        SettingManager.saveSettingInfo(settingInfo);
    }

    public static AppConstants.ToggleState getShuffleType() {
        AppConstants.ToggleState toggleState;
        SettingInfo settingInfo = SettingManager.getSettingInfo("audio_shuffle_type");
        if (settingInfo == null) {
            toggleState = AppConstants.ToggleState.Off;
        } else {
            try {
                // A non-numeric value throws NumberFormatException and an out-of-range ordinal
                // throws ArrayIndexOutOfBoundsException; both fall back to Off.
                toggleState = AppConstants.ToggleState.values()[Integer.parseInt(settingInfo.value)];
            } catch (Throwable th) {
                toggleState = AppConstants.ToggleState.Off;
            }
        }
        return toggleState;
    }

    /**
     * Stored as an ordinal under its own key, so reordering RepeatMode constants changes what
     * saved values mean.
     */
    public static void SavePlayerRepeatSetting(AppConstants.RepeatMode repeatMode) {
        SettingInfo settingInfo = new SettingInfo();
        settingInfo.key = "audio_repeat_type";
        settingInfo.name = "audio_repeat_type";
        settingInfo.value = Integer.toString(repeatMode.ordinal());
        SettingManager.saveSettingInfo(settingInfo);
    }

    public static AppConstants.RepeatMode getRepeatType() {
        AppConstants.RepeatMode repeatMode;
        SettingInfo settingInfo = SettingManager.getSettingInfo("audio_repeat_type");
        if (settingInfo == null) {
            repeatMode = AppConstants.RepeatMode.RepeatAll;
        } else {
            try {
                // Non-numeric or out-of-range stored values fall back to RepeatAll, the same
                // default used when the setting is missing.
                repeatMode = AppConstants.RepeatMode.values()[Integer.parseInt(settingInfo.value)];
            } catch (Throwable th) {
                repeatMode = AppConstants.RepeatMode.RepeatAll;
            }
        }
        return repeatMode;
    }
}

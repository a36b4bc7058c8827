/*
 * Collects the app-wide constants in one static holder: integer codes for HTTP methods and a
 * request code, base host addresses, XML node and attribute names, keys for settings, stored data
 * and passed parameters, file names and limits for downloads, paging sizes, and small enums for
 * toggle, list, repeat and storage modes. Nothing here runs logic. Other classes read these fields
 * directly, as DownloadVideoTask does with TIMEOUT_MESSAGE and ImageLoader does for its HTTP
 * timeouts. A few fields are non-final, so their values can change at runtime.
 */
package unnamed;

/**
 * Può contenere costanti comuni a tutto il suo contesto. Chiaramente dove AppUtils ha struttura statica.
 * 
 */
 
public class AppConstants {
	
	public static final String APP_NAME = "Music Tube";
	//Web service calls helpers
    public static final int HTTP_METHOD_GET = 0;
    /**
     * The four HTTP method codes are distinct values 0 to 3, so a caller can switch on them; keep
     * them unique when adding another.
     */
    public static final int HTTP_METHOD_POST = 1;
    public static final int HTTP_METHOD_PUT = 2;
    public static final int HTTP_METHOD_DELETE = 3;
    
  //Requests Codes
    public static final int REQUEST_CODE_SELECT_PLAYLIST = 1;
    
    /**
     * DownloadVideoTask passes this as the display time of its message dialogs, and ImageLoader
     * multiplies it by 15 to get 30,000 ms connect and read timeouts, so changing it changes both.
     */
    public static final int TIMEOUT_MESSAGE = 2000; // 2 second
    public static final boolean IS_TEST_MODE = false;    

    public static final String HOST_URL_DATA = "http://apps-data.example/android_apps/music_tube";    
    public static final String HOST_URL_CFG = "http://config-host.example/xml/music";
    public static final String HOST_CFG_COMMON = "http://config-host.example/xml/common";

    public static final String APPSNODE = "Apps";
    public static final String APPNODE = "App";
    /**
     * PROPVALUE, PROP_VALUE and SETTING_VALUE hold the same string, so they work interchangeably
     * as lookup keys.
     */
    public static final String PROPVALUE = "value";
    public static final String PROP_VALUE = "value";
    
    public static final String ADSAPPID = "ads_app_id";
    
    public static final String APPVERSION = "2.04";
    public static final String DEFAULT_VERSION = "1";
    
    public static final String VERSION = "Version";
    public static final String APPDESCRIPTOR = "AppDescriptor";    
    public static final String ROOT_NODE = "Root";
    public static final String PLAYLIST_NODE = "Playlist";
    public static final String SONGNODE = "Song";
    public static final String VIDEO_NODE = "Video";
    public static final String USER_NODE = "User";
    
    public static final String NATION_SETTING = "nation_setting";
    public static final String LASTRUNSETTING = "last_run_setting";
    public static final String NUMUSESSETTING = "num_of_uses_setting";
    public static final String ROTATETIME = "RotateTime";
    public static final String SETTING_NAME = "name";
    public static final String SETTING_VALUE = "value";
    
    //For personalize setting for user
    public static final String QUALITY_SETTING = "quality_setting";
    public static final String AUDIO_SHUFFLE_TYPE = "audio_shuffle_type";
    public static final String AUDIO_REPEAT_TYPE = "audio_repeat_type";
    
    // Quality values    
    public static final String HD_QUALITY = "720";
    /**
     * Quality values are strings, not ints, so comparing against them needs equals.
     */
    public static final String DEFAULT_QUALITY = "360";    
    public static final String DEFAULT_EXTENSION_SONG = ".mp4";    
    
    public static final String USER_ID_PARAM = "UserId";
    
    
    //Key define for data store
    public static final String GENRE_CODE_PARAM = "GenreCode";
    public static final String GENRE_NAME_PARAM = "GenreName";
    public static final String NAME_PARAM = "Name";
    /**
     * USER_ID repeats the value of USER_ID_PARAM, so both name the same key.
     */
    public static final String USER_ID = "UserId";
    public static final String PLAYLIST_ID_PARAM = "PlaylistId";    
    public static final String IS_FOLLOWING_OR_FOLLOWER_PARAM = "IsFollowingOrFollower";
    public static final String INAPPROPRIATE_AGE = "inappropriate";    
    public static final String SONGID = "SongId";
    
    //File Downloading
    public static final String FOLDER_MP3DATA = "mp3_data";
    /**
     * These three folder paths have no initializer and are not final, so they read as null until
     * code assigns them.
     */
    public static String FOLDER_APP;
    public static String FOLDER_DOWNLOAD;
    public static String FOLDER_CACHE;
    
    //File download
    public static final String SONGMP3 = "song.mp3";
    public static final String SONGMP3TEMP = "song.tmp";
    /**
     * 50 * 1024 gives 51,200 bytes.
     */
    public static final int MAXRECEIVEBYTES = 50 * 1024; //50 Kb 
    public static final int MAXDOWNLOADING = 2;
    public static final int DOWNLOAD_COUNT = 500;
    public static final int HISTORY_COUNT = 100;
    
    public static final int PAGE_SIZE = 20;
    public static final int MIN_PAGE_SIZE = 9;
    
    public static final String FRAGMENT_ID_PARAM = "FragmentId";
    public static final String USER_INFO_PARAM = "UserInfo";
    public static final String ARTIST_INFO_PARAM = "ArtistInfo";
    public static final String PLAYLIST_INFO_PARAM = "PlaylistInfo";
    public static final String PLAYLIST_TYPE_PARAM = "PlaylistTypeParam";
    public static final String CHANNEL_INFO_PARAM = "ChannelInfo";
    public static final String GROUP_ID_PARAM = "GroupId";
    public static final String SONGINFO = "SongInfo";

    public static final int LONG_PLAYER_CONTROL_DURATION = 300000;
    public static final int DEFAULT_BACKGROUND_COLOR_TRANSPARENT = 0xffffffff;
    
    //Video player
    public static final String VIDEO_INFO = "VideoInfo";
    public static final String VIDEO_ID = "VideoId";
    public static final String WEBAPP_JSI = "WebAppJSI";
    //Query
    public static final String GETURL = "getVideoUrl()";
    public static final String GET_JSI_URL = "getJSIVideoUrl()";
    
    /**
     * Enumeration for an on/off state.
     *
     */
    public enum ToggleState {   
        /**
         * Declaration order sets each ordinal, for example On is 0 and Off is 1, so reordering
         * changes ordinal() values.
         */
        On, Off;
    }
    
    /**
     * Enumeration for type of playlist.
     *
     */
    public enum ListType {   
        Normal, Playlist;
    }
    
    /**
     * Enumeration for repeat state of controller
     */
    public enum RepeatMode{
    	RepeatAll, RepeatOne, Off;
    }
    
    /**
     * Enumeration for storage mode.
     *
     */
    public enum StorageMode {   
        Offline, Online;
    }
    
	//Default value for anything
    public static int ALL_GENRE_ID = 0;
    public static String ALL_GENRE_NAME = "All Genres";
    
    /**
     * A String.format pattern: formatting it with Root gives Root.xml.
     */
    public static String XML_FILE_FORMAT = "%s.xml";
    public static int DEFAULT_SONG_INDEX = 0;
    
    public static final String FILE_THUMB_CACHE = "thumb.index";
    
    //Tabs constants
    public static final String PLAYER_TAB_ID = "TabId";
    /**
     * The two tab values that can be stored under the PLAYER_TAB_ID key.
     */
    public static final int PLAYER_TAB_SUGGESTIONS = 0;
    public static final int PLAYER_TAB_AUTHOR = 1;    
}

/*
 * Points the player view at a video already saved in the download folder instead of fetching it.
 * loadVideoOffline records the requested video, shows the busy animation and then checks for the
 * file. Any exception along the way is reported as a failed offline load, and the player moves to
 * the next item. When exit has been called, or another song is playing, the load stops without a
 * callback.
 */
package unnamed;

import com.music.MainActivity;
import com.music.main.PlayerYoutubeView;

import java.io.File;
import java.io.IOException;

public class OfflineVideoLoader {
	public OfflineVideoLoader (PlayerYoutubeView playingVideoView){
		mPlayingVideoView = playingVideoView;
	}
	
	PlayerYoutubeView mPlayingVideoView = null;
	VideoInfo mLoadingVideo = null;
	
	boolean mIsExited = false;
	
	public void exit(){
		mIsExited = true;
		mPlayingVideoView = null;
	}
	
	public void loadVideoOffline(VideoInfo videoInfo){
		try {
			this.mLoadingVideo = videoInfo;
			mPlayingVideoView.showBusyAnimation();
			if (mPlayingVideoView.isPlaying() && videoInfo != AppStateManager.playingInfo.currentSongInfo)
				return;
			_taskProcessVideoOffline();
		} catch (Exception e) {
			mPlayingVideoView.onVideoOfflineFailed(videoInfo, "This video is removed from Offline Video or deleted", 0);
			mPlayingVideoView.doNext();
		}
		
		
	}
	
	public void _taskProcessVideoOffline() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException{
		
		if(BusyViewManager.getInstance() == null)
			return;
		VideoInfo currentSong = AppStateManager.playingInfo.currentSongInfo;
		if(mPlayingVideoView.isPlaying() && currentSong != mLoadingVideo)
			return;
		if (mIsExited)
			return;
		
		File dirDownload = DownloadHelper.getDirDownload(MainActivity.getInstance());
		// The file name comes from the current song's id plus ".mp4", so AppStateManager's current
		// song, not the videoInfo passed in, decides which file plays.
		String mediaName = FileUtils.removePathFromFile(currentSong.id) + ".mp4";
		if(!DownloadHelper.isSongDownloaded(mediaName)){
			mPlayingVideoView.onVideoOfflineFailed(currentSong, "This video is removed from Offline Video or deleted", 0);
			mPlayingVideoView.doNext();
			return;
		}
		String urlMedia = dirDownload.getPath() + File.separator + mediaName;
		String videoQuality = AppStateManager.getQuality();

		if(urlMedia != null){
			mPlayingVideoView.mQuality = videoQuality;
			mPlayingVideoView.mMediaUrl = urlMedia;
			if (mPlayingVideoView != null) 
				mPlayingVideoView.onVideoOfflineSuccess();
		}
	}
}

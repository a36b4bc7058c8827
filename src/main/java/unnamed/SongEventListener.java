/*
 * Callback for actions taken on a song from a row's action menu; REMOVE is the only action.
 */
package unnamed;

public interface SongEventListener {
    void onEvent(VideoInfo songInfo, SongAction action);

    enum SongAction {
        REMOVE
    }
}

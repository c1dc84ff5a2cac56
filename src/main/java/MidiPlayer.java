/*
 * Plays one MIDI resource named "/<songId>.mid" through a MIDP media Player, looping without end.
 * playSong only creates the player, so startPlayback must follow it to hear anything.
 * releasePlayer closes the player and clears currentSong, while pausePlayback only stops it so a
 * later start can resume.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/** MIDI 音乐播放 */
public final class MidiPlayer {

	public Player player = null;
	/** 当前曲目编号 */
	int currentSong = -1;

	final void playSong(int songId) {

		String title = songId + "";
		if (player != null) {
			// Closing the previous player first keeps a single song open at a time.
			releasePlayer();
		}
		currentSong = songId;
		
		try {
			// If creation fails, player stays null and startPlayback does nothing, though
			// currentSong already holds the new id.
			this.player = Manager.createPlayer(Assets.openResource(this.getClass(), "/"+title+".mid"), "audio/midi");
			
		} catch (MediaException me) {
			System.out.println("2:" + me.toString());
		} catch (IOException ioex) {
			System.out.println("3:" + ioex);
		}
	}

	public final void startPlayback() {
		if (this.player == null) {
			return;
		}

		try {
			this.player.realize();
			// A loop count of -1 repeats the song until it is stopped.
			this.player.setLoopCount(-1);
			this.player.start();
		} catch (MediaException me) {
			System.out.println("4:" + me);
		}
	}

	public final void releasePlayer() {
		currentSong = -1;
		if (this.player == null) {
			return;
		}

		try {
			this.player.stop();
			this.player.deallocate();
			this.player.close();
			this.player = null;

		} catch (MediaException me) {
			System.out.println("4:" + me);
		}
	}

	public final void pausePlayback() {
		if (player != null) {
			try {
				this.player.stop();
			} catch (MediaException ex) {

				System.out.println("4:" + ex);
			}
		}
	}
}

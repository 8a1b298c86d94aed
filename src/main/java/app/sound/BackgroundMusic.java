/*
 * Plays one fixed raw audio resource through an Android MediaPlayer that is created with the game
 * activity's static instance as its context. The loop, pause, play, stop and release methods pass
 * straight through to that player. stop prepares the player again, so a later play can restart it.
 */
package app.sound;

import android.media.MediaPlayer;

import java.io.IOException;

import game.act.ActionGameActvity;
import yl.act.eng.R;

public final class BackgroundMusic {
	private String contentType;
	private MediaPlayer player;

	public BackgroundMusic() {
	}

	public BackgroundMusic(String contentType) {
		this.contentType = contentType;
		player = MediaPlayer.create(ActionGameActvity.instance, R.raw.m);
	}

	public final void loop() {
		player.setLooping(true);
	}

	public final void pause() {
		player.pause();
	}

	public final void play() throws PlayerException {
		if (player != null) {
			System.out.println("+++++++++++++++++++++++start");
			player.start();
		}
	}

	public final void stop() throws PlayerException {
		player.stop();
		// A stopped player must be prepared again before play() can start it.
		try {
			player.prepare();
		} catch (IOException e) {
			// An IOException from prepare reaches callers as the checked PlayerException, so they
			// handle a single exception type.
			throw new PlayerException();
		}
	}

	public final void release() {
		player.release();
	}
}

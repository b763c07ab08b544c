/*
 * Plays one media URL at a time through an MMAPI Player and wraps the player's video and volume
 * controls. Player events are passed on to registered listeners. Public calls change shared fields
 * (player, paused, mediaTime, mediaUrl, backgrounded) directly, while play, event forwarding and
 * asynchronous closes go through postTask and come back into run on a new thread. onBackground and
 * onForeground pause, close or replay the player based on the static flags, and those flags should
 * be set before use.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Singleton that owns the current Player. Each request runs on its own WorkerThread, so tasks can
 * overlap and finish in any order; plays run one at a time. Task types: 0 plays the URL in data, 1
 * forwards a player event, 2 resumes and seeks to mediaTime, 3 closes the Player in payload, 5
 * closes the current player.
 */
public final class MediaPlayerManager implements Runnable, PlayerListener {

	/**
	 * Listeners get every forwarded player event as well as the created, start-error and resume
	 * notices. destroy empties the list.
	 */
	private Vector listeners = new Vector();
	private Player player;
	private RotatableVideoControl videoSurface;
	private AudioControl audioControl;
	private String mediaUrl;
	private static MediaPlayerManager instance;

	/**
	 * Holds the position saved by pause. While paused is set, getCurrentMediaTime returns this
	 * value, and resume or task 2 set it back to 0.
	 */
	private long mediaTime;
	
	/**
	 * Sets how long an rtsp stream's STARTED event is held back before it is forwarded. A value of
	 * 0 or less skips the wait.
	 */
	private static long startDelayMs = 4000;
	
	private static boolean videoVisible = false;
	private static boolean playbackReset = false;
	/**
	 * When this is set, closes run on a worker thread so the calling thread does not block on
	 * Player.close.
	 */
	private static boolean asyncClose = false;
	private static boolean deallocateOnClose = false;

	/**
	 * Set by pause and cleared by createPlayer, resume and task 2. While it is set, isPlaying
	 * returns false even if the player reports STARTED.
	 */
	private boolean paused;
	/**
	 * Set by onBackground. onForeground acts only while this is set.
	 */
	private boolean backgrounded;

	private int retryCount = 0;

	/**
	 * Once set, events are no longer forwarded, and every worker task closes the player after it
	 * finishes its own work.
	 */
	private boolean destroyed = false;

	/**
	 * Sets the RTSP start delay and the playback reset mode, and makes later video surfaces
	 * visible.
	 */
	public static final void setStartDelay(long delay, boolean shouldPlaybackReset,
												boolean showVideo) {
		startDelayMs = delay;
		videoVisible = true;
		playbackReset = shouldPlaybackReset;
	}
	
	public static void enableDeallocateOnClose() {
		deallocateOnClose = true;
	}
	
	public static void enableAsyncClose() {
		asyncClose = true;
	}

	public static boolean isPlaybackReset(){
		return playbackReset;
	}

	private MediaPlayerManager() {
		// nothing to do
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MediaPlayerManager getInstance() {
		if(instance == null) {
			instance = new MediaPlayerManager();
		}
		return instance;
	}

	/**
	 * A null URL is ignored. Each accepted call starts its own worker thread.
	 */
	public final void play(String url) {
		if(url != null) {
			postTask(0, null, url);
		}
	}

	/**
	 * Each task gets a new WorkerThread. run reads the type, payload and data back through
	 * Thread.currentThread, so they must be set before start.
	 */
	private void postTask(int taskType, Object payload, String data) {
		WorkerThread thread = new WorkerThread(this);
		thread.setTaskType(taskType);
		thread.setPayload(payload);
		thread.setData(data);
		thread.start();
	}

	/**
	 * Realizes and prefetches the new player before it replaces the current one, and starts it
	 * only after the swap. On any failure, listeners get PLAYER_START_ERROR with the URL and the
	 * message, and the new player is closed.
	 */
	private Player createPlayer(boolean sendNotify) {

		System.out.println(Thread.currentThread() + " Mplayer.createPlayer " + mediaUrl + " sendNotify " + sendNotify + " playerBackGroundPaused " + backgrounded);

		Player newPlayer = null;
		try {

			// The new player begins from the start, so an earlier pause no longer applies.
			paused = false;
			newPlayer = Manager.createPlayer(mediaUrl);
			newPlayer.addPlayerListener(this);
			// realize and prefetch before starting
			newPlayer.realize();
			newPlayer.prefetch();

			// assign the new player
			final Player current = player;
			if(current != newPlayer && newPlayer != null) {

				// after new player creation current should be closed
				if(current != null && current.getState() != Player.CLOSED) {

					// this should not happen
					System.out.println("***************** " + newPlayer + "!=" + current + " - player corrente non chiuso --> lo chiudo , non deve accadere!!!!!!!!!!!!!!");
					// closePlayer clears the field and the control wrappers, and the two steps
					// that follow fill them again for the new player.
					if(asyncClose) {
						postTask(3,current,null);
					} else {
						closePlayer();
					}
				}
				player = newPlayer;
				initControls();
			}

			// Started after the swap, so listeners told PLAYER_CREATED_AND_STARTED already see it
			// as the current player.
			newPlayer.start();

			if(sendNotify) {
				notifyListeners(newPlayer, "PLAYER_CREATED_AND_STARTED", this);
			}

		} catch (IOException e) {
			e.printStackTrace();
			if(sendNotify) {
				notifyListeners(newPlayer, "PLAYER_START_ERROR" , new Exception(this.mediaUrl + " " + e.toString()));
			}
			closePlayerSafely(newPlayer);
		} catch (MediaException e) {
			e.printStackTrace();
			if(sendNotify) {
				notifyListeners(newPlayer, "PLAYER_START_ERROR", new Exception(this.mediaUrl + " " + e.toString()));
			}
			closePlayerSafely(newPlayer);
		} catch (Throwable e) {
			e.printStackTrace();
			if(sendNotify) {
				notifyListeners(newPlayer, "PLAYER_START_ERROR", new Exception(this.mediaUrl + " " + e.toString()));
			}
			closePlayerSafely(newPlayer);
		}

		System.out.println(Thread.currentThread() + " Mplayer.createPlayer " + mediaUrl + " ENDED player " + newPlayer);

		return newPlayer;
	}

	public final RotatableVideoControl getVideoSurface() {
		return videoSurface;
	}

	public final AudioControl getAudioControl() {
		return audioControl;
	}

	/**
	 * Listeners are removed first so nothing is told about the close. The destroyed flag also
	 * makes any task still running close the player when it ends.
	 */
	public final void destroy() {
		listeners.removeAllElements();
		destroyed = true;

		// close the player asynchronously depending on configuration
		System.out.println("Mplayer.destroy() asyncClose:"+asyncClose);
		if(asyncClose) {
			postTask(5, null, null);
		} else {
			closePlayer();
		}
	}

	public final boolean isPlaying() {
		Player localPlayer = player;
		return (localPlayer != null && localPlayer.getState() == Player.STARTED && !paused);
	}

	/**
	 * The position is saved before paused is set, because once paused is true getCurrentMediaTime
	 * returns the saved value instead of asking the player. With no player or a closed one, the
	 * time is still saved but paused stays false.
	 */
	public final void pause() {

		mediaTime = getCurrentMediaTime();

		//check state
		Player localPlayer = player;
		if(localPlayer == null || localPlayer.getState() == Player.CLOSED) {
			return;
		}

		paused = true;


		try {
			localPlayer.stop();
		} catch (Throwable e) {
			System.out.println("Player pause error");
			e.printStackTrace();
		}
	}

	/**
	 * Applies the surface's current visibility again. It returns false when that throws, and
	 * onForeground then replays the URL instead of resuming.
	 */
	private boolean applyVideoVisibility() {
		try {
			if (videoSurface != null) {
				videoSurface.setVisible(videoSurface.isVisible());
			}
			return true;
		} catch (IllegalStateException t) {
			t.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return false;
	}

	/**
	 * In playback reset mode the player is closed, otherwise it is only paused. A player that is
	 * already paused is left as it is.
	 */
	public final void onBackground() {
		backgrounded = true;
		if(playbackReset) {
			if(asyncClose) {
				postTask(5, null, null);
			} else {
				closePlayer();
			}
		} else if(!paused) {
			pause();
		}
	}

	/**
	 * Nothing happens unless onBackground ran first. Reset mode always replays mediaUrl, and
	 * otherwise the player resumes when its video surface accepts the visibility call.
	 */
	public final void onForeground() {
		Player localPlayer = player;
		// With no player, a replay only happens in playback reset mode.
		if(localPlayer != null) {
			if(backgrounded) {
				backgrounded = false;
				if(playbackReset) {
					play(mediaUrl);
				} else {

					boolean shouldReplay = !applyVideoVisibility();

					if(!shouldReplay) {
						resume();
					} else {
						play(mediaUrl);
					}
				}
			}
		} else {
			if(backgrounded) {
				if(playbackReset) {
					play(mediaUrl);
				}
			}
		}
	}

	/**
	 * Acts only on a paused player. The finally block clears mediaTime and paused even when start
	 * fails, and this path restarts without seeking to the saved time.
	 */
	public final void resume() {
		Player localPlayer = player;
		if(localPlayer != null && paused) {
			try {
				localPlayer.prefetch();
				localPlayer.start();
			} catch (Throwable e) {
				notifyListeners(localPlayer, "PLAY_RESUME_ERROR", e);
				return;
			} finally {
				mediaTime = 0;
				paused = false;
			}
		}
	}

	/**
	 * Each control is looked up on its own, so a player that offers only audio still gets a volume
	 * wrapper.
	 */
	private void initControls() {

		// init video control
		VideoControl ctrl = null;
		try {
			ctrl = (VideoControl) player.getControl("VideoControl");
		} catch(Throwable t) {
			t.printStackTrace();
		}
		if(ctrl != null) {
			videoSurface = new RotatableVideoControl(ctrl, videoVisible);
		}

		// init audio control
		VolumeControl volCtrl = null;
		try {
			volCtrl = (VolumeControl) player.getControl("VolumeControl");
		} catch(Throwable t) {
			t.printStackTrace();
		}
		if(volCtrl != null) {
			audioControl = new AudioControl(volCtrl);
		}
	}

	public final int getPlayerState() {
		Player localPlayer = player;
		if(localPlayer == null) {
			// Having no player reads as closed.
			return Player.CLOSED;
		}
		return localPlayer.getState();
	}

	/**
	 * Example: after pause saved 12000, this returns 12000 until resume. With no open player, or
	 * when the query throws, it returns 0.
	 */
	private long getCurrentMediaTime() {
		if(paused) {
			return mediaTime;
		}

		Player localPlayer = player;
		if(localPlayer != null && localPlayer.getState() != Player.CLOSED) {
			try {
				return localPlayer.getMediaTime();
			} catch (Throwable e) {
				return 0;
			}
		}
		return 0;
	}

	public final void setMediaTime(long atTime) {
		mediaTime = atTime;
	}

	public final long getDuration() {
		return player.getDuration();
	}

	/**
	 * The controls are dropped before the close so the getters never return wrappers for a closed
	 * player.
	 */
	public final void closePlayer() {
		videoSurface = null;
		audioControl = null;
		closePlayerSafely(player);
		player = null;
	}

	/**
	 * deallocate runs first only when enableDeallocateOnClose was called. Errors from deallocate
	 * or close are logged and swallowed, so callers always go on.
	 */
	private void closePlayerSafely(Player current) {

		System.out.println(Thread.currentThread() + " MPLAYER " + current + " CLOSE CALLED "+ current + " state :" + (current == null ? "none" : "" + current.getState()));

		if(current != null) {
			if (deallocateOnClose) {
				try {
					// first deallocate
					current.deallocate();
				} catch (Throwable e) {
					System.out.println(Thread.currentThread() + " Error su deallocate");
					e.printStackTrace();
				}
			}
			try {
				current.close();
			} catch (Throwable e) {
				System.out.println(Thread.currentThread() + " Error su close");
				e.printStackTrace();
			}
		}
		System.out.println(Thread.currentThread() + " MPLAYER " + current + " CLOSE ENDED");
	}

	/**
	 * True only once a player exists and its video surface reports full screen.
	 */
	public final boolean isVideoReady() {
		return player != null && videoSurface != null && videoSurface.isFullScreen();
	}

	public final void addListener(PlayerListener l) {
		listeners.addElement(l);
	}

	/**
	 * The Player calls this on its own thread. Forwarding through a worker keeps listener work and
	 * the rtsp delay off that thread.
	 */
	public final void playerUpdate(Player player, String event, Object source) {
		System.out.println("Mplayer.playerUpdate event:"+event+", player state:"+player.getState());
		if(!destroyed) {
			// The event goes on with the player that sent it, not whichever player is current then.
			postTask(1, new Object[] { player, source }, event);
		}
	}

	public final void run() {

		try {
			WorkerThread thread = (WorkerThread) Thread.currentThread();
			Object payload = thread.getPayload();

			// This captures the player when the task begins, so task 2 works on that player even
			// if a play replaces it meanwhile.
			final Player current = player;
			switch (thread.getTaskType()) {
				// Synchronizing on this makes plays run in sequence, while other task types can
				// run alongside them.
				case 0: synchronized (this) {
					// One play at a time, so a second play waits until the first player is made and
					// then closes it.
					closePlayer();
					mediaUrl = thread.getData();

					createPlayer(true);
				} break;
				case 1: {
					// on RTSP streams wait a while after the STARTED message arrives
					if(mediaUrl.startsWith("rtsp")) {
						if(thread.getData().equals(PlayerListener.STARTED)) {
							try {
								if(startDelayMs > 0) {
									Thread.sleep(startDelayMs);
								}
							} catch (InterruptedException e) {
								;
							}
						}
					}

					// The payload holds the sending player at index 0 and the event source at
					// index 1.
					Object[] update = (Object[]) payload;
					notifyListeners((Player) update[0], thread.getData(), update[1]);
				} break;
				// Restarts the captured player, waits 500 ms so the restart takes effect, seeks to
				// the saved mediaTime, and then tells listeners PLAY_RESUMED.
				case 2: {
					if(current != null) {
						try {
							current.prefetch();
							current.start();
							// wait a bit for changes to effect and then seek the time
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								;
							}
							current.setMediaTime(mediaTime);
							
							notifyListeners(current, "PLAY_RESUMED", this);
						} catch (Throwable e) {
							e.printStackTrace();
							notifyListeners(current, "PLAY_RESUME_ERROR", e);
						} finally {
							// reset whatever the result
							mediaTime = 0;
							paused = false;
						}
					}
				} break;
				// This closes the leftover player that createPlayer handed over, not the current
				// one.
				case 3: {
					final Player stale = (Player) payload;
					if(stale != null) {
						closePlayerSafely(stale);
					}
				} break;
				case 5:{
					closePlayer();
				} break;
			}

			// Runs after every task type, so work that finishes after destroy still leaves no open
			// player.
			if(destroyed) {
				closePlayer();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Each listener is called inside its own try, so one that throws does not stop the listeners
	 * after it.
	 */
	private void notifyListeners(Player player, final String event, final Object source) {

		try {
			for(int i = 0; i < listeners.size(); i++) {
				PlayerListener l = (PlayerListener) listeners.elementAt(i);
				try {
					l.playerUpdate(player, event, source);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

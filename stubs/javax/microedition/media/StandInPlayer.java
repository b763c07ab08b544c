package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

/**
 * STAND-IN for the phone's media player (a device): plays an http URL served by the stand-in
 * server without showing a picture. realize() opens the URL (a refused connection or a status other
 * than 200 is a MediaException) and reads the duration (header X-Duration-Ms, -1 = live) and the
 * start position (X-Start-Ms). While started, the media time runs from a clock. Events reach the
 * listeners on the player's own thread. Where the picture would be, it paints the emulator's screen
 * black, as a phone's video layer covers the canvas.
 */
final class StandInPlayer implements Player {

	static final String VIDEO_TYPE = "video/3gpp";
	/** How often the picture's place is painted again while playing. */
	static final long FRAME_MS = 500;

	private final String url;
	private final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<PlayerListener>();
	private final ScheduledExecutorService events;
	private final Video video = new Video();

	private int state = UNREALIZED;
	private long duration = TIME_UNKNOWN;
	private String contentType;
	/** Media time (microseconds) when the clock last started or stopped. */
	private long mediaTime;
	private long clockStart;
	private ScheduledFuture<?> endTask, frameTask;

	StandInPlayer(String url) {
		this.url = url;
		ScheduledThreadPoolExecutor ex = new ScheduledThreadPoolExecutor(1, r -> {
			Thread t = new Thread(r, "stand-in-player");
			t.setDaemon(true);
			return t;
		});
		ex.setRemoveOnCancelPolicy(true);
		ex.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		events = ex;
	}

	public void realize() throws MediaException {
		synchronized (this) {
			checkOpen();
			if (state != UNREALIZED) {
				return;
			}
		}
		HttpURLConnection c = null;
		try {
			c = connect();
			long d = c.getHeaderFieldLong("X-Duration-Ms", -1);
			long start = c.getHeaderFieldLong("X-Start-Ms", 0);
			String type = c.getContentType();
			synchronized (this) {
				checkOpen();
				duration = d < 0 ? TIME_UNKNOWN : d * 1000L;
				mediaTime = start * 1000L;
				contentType = type == null ? VIDEO_TYPE : type;
				state = REALIZED;
			}
		} catch (IOException e) {
			throw new MediaException("Cannot open " + url + ": " + e);
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	/** Opens the URL and reads the answer; a status other than 200 is an IOException. */
	private HttpURLConnection connect() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		int status = c.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			c.disconnect();
			throw new IOException("HTTP " + status);
		}
		try (InputStream in = c.getInputStream()) {
			while (in.read(new byte[4096]) != -1) {
			}
		}
		return c;
	}

	public void prefetch() throws MediaException {
		realize();
		synchronized (this) {
			checkOpen();
			if (state == REALIZED) {
				state = PREFETCHED;
			}
		}
	}

	public void start() throws MediaException {
		prefetch();
		synchronized (this) {
			checkOpen();
			if (state == STARTED) {
				return;
			}
			// Started again at the end of the media, it plays from the beginning.
			if (duration != TIME_UNKNOWN && mediaTime >= duration) {
				mediaTime = 0;
			}
			state = STARTED;
			clockStart = System.nanoTime();
			schedule();
			frameTask = events.scheduleWithFixedDelay(video::paint, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
			post(PlayerListener.STARTED, Long.valueOf(mediaTime));
		}
		video.paint();
	}

	/** Plans endOfMedia for the moment the clock reaches the duration. */
	private void schedule() {
		if (endTask != null) {
			endTask.cancel(false);
			endTask = null;
		}
		if (state == STARTED && duration != TIME_UNKNOWN) {
			final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
			self[0] = endTask = events.schedule(() -> {
				synchronized (StandInPlayer.this) {
					if (endTask != self[0] || state != STARTED) {
						return;
					}
					halt(duration);
				}
				deliver(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
			}, Math.max(0, duration - mediaTime), TimeUnit.MICROSECONDS);
		}
	}

	/** Stops the clock at the time: STARTED becomes PREFETCHED. */
	private void halt(long time) {
		mediaTime = time;
		state = PREFETCHED;
		if (endTask != null) {
			endTask.cancel(false);
			endTask = null;
		}
		if (frameTask != null) {
			frameTask.cancel(false);
			frameTask = null;
		}
	}

	public synchronized void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			halt(getMediaTime());
			post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
		}
	}

	public synchronized void deallocate() {
		checkOpen();
		if (state == STARTED) {
			halt(getMediaTime());
			post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public synchronized void close() {
		if (state == CLOSED) {
			return;
		}
		if (state == STARTED) {
			halt(getMediaTime());
		}
		state = CLOSED;
		post(PlayerListener.CLOSED, null);
		events.shutdown();
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			throw new IllegalStateException("Player is unrealized");
		}
		if (duration == TIME_UNKNOWN) {
			throw new MediaException("A live stream has no media time to set");
		}
		mediaTime = Math.max(0, Math.min(now, duration));
		clockStart = System.nanoTime();
		schedule();
		return mediaTime;
	}

	public synchronized long getMediaTime() {
		checkOpen();
		if (state != STARTED) {
			return mediaTime;
		}
		long t = mediaTime + (System.nanoTime() - clockStart) / 1000L;
		return duration == TIME_UNKNOWN ? t : Math.min(t, duration);
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized long getDuration() {
		checkOpen();
		return duration;
	}

	public synchronized String getContentType() {
		checkRealized();
		return contentType;
	}

	public synchronized void setLoopCount(int count) {
		checkOpen();
		if (count == 0 || state == STARTED) {
			throw count == 0 ? new IllegalArgumentException("count is 0") : new IllegalStateException("Player is started");
		}
	}

	public synchronized void addPlayerListener(PlayerListener l) {
		checkOpen();
		if (l != null) {
			listeners.addIfAbsent(l);
		}
	}

	public synchronized void removePlayerListener(PlayerListener l) {
		checkOpen();
		listeners.remove(l);
	}

	public synchronized Control[] getControls() {
		checkRealized();
		return new Control[] { video };
	}

	/** "VideoControl" gives the video control; the stand-in has no other control. */
	public synchronized Control getControl(String type) {
		checkRealized();
		if (type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl")) {
			return video;
		}
		return null;
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("Player is closed");
		}
	}

	private void checkRealized() {
		checkOpen();
		if (state == UNREALIZED) {
			throw new IllegalStateException("Player is unrealized");
		}
	}

	/** Hands the event to the player's thread. */
	private void post(final String event, final Object data) {
		events.execute(() -> deliver(event, data));
	}

	private void deliver(String event, Object data) {
		for (PlayerListener l : listeners) {
			try {
				l.playerUpdate(this, event, data);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public String toString() {
		return "StandInPlayer[" + url + "]";
	}

	/** Keeps what the program sets and paints the picture's place black while the player plays. */
	private final class Video implements VideoControl {
		static final int SOURCE_WIDTH = 176, SOURCE_HEIGHT = 144;

		private int x, y, width = SOURCE_WIDTH, height = SOURCE_HEIGHT;
		private boolean visible, fullScreen;

		public synchronized Object initDisplayMode(int mode, Object arg) {
			return null;
		}

		public synchronized void setDisplayLocation(int x, int y) {
			this.x = x;
			this.y = y;
			paint();
		}

		public synchronized int getDisplayX() {
			return x;
		}

		public synchronized int getDisplayY() {
			return y;
		}

		public synchronized void setVisible(boolean visible) {
			this.visible = visible;
			paint();
		}

		public synchronized boolean isVisible() {
			return visible;
		}

		public synchronized boolean isFullScreen() {
			return fullScreen;
		}

		public synchronized void setDisplaySize(int width, int height) throws MediaException {
			if (width <= 0 || height <= 0) {
				throw new IllegalArgumentException("size " + width + "x" + height);
			}
			this.width = width;
			this.height = height;
			paint();
		}

		public synchronized void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
			fullScreen = fullScreenMode;
			paint();
		}

		public int getSourceWidth() {
			return SOURCE_WIDTH;
		}

		public int getSourceHeight() {
			return SOURCE_HEIGHT;
		}

		public synchronized int getDisplayWidth() {
			return width;
		}

		public synchronized int getDisplayHeight() {
			return height;
		}

		/** On the emulator's screen (none in a plain JVM), in the phone screen's coordinates. */
		synchronized void paint() {
			if (!visible || getState() != STARTED) {
				return;
			}
			try {
				DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
				int px = fullScreen ? 0 : x, py = fullScreen ? 0 : y;
				int w = fullScreen ? display.getFullWidth() : width, h = fullScreen ? display.getFullHeight() : height;
				javax.microedition.lcdui.Graphics g = display.getDisplayImage().getGraphics();
				g.setColor(0);
				g.fillRect(px, py, w, h);
				display.repaint(px, py, w, h);
			} catch (RuntimeException e) {
				// no emulator screen
			}
		}

		/** A blank picture of the source size, as a PNG. */
		public byte[] getSnapshot(String imageType) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(SOURCE_WIDTH, SOURCE_HEIGHT, BufferedImage.TYPE_INT_RGB), "png", out);
				return out.toByteArray();
			} catch (IOException e) {
				return null;
			}
		}
	}
}

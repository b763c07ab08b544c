/*
 * Runs a single game loop on its own thread. Each frame delivers buffered key events and passes
 * the elapsed milliseconds to the app listener and every registered updater. When regions are
 * dirty or a repaint was asked for, it paints the listener and visible drawables into the canvas
 * buffer, asks the canvas to show it, then sleeps toward an 80 ms frame. The first constructed
 * instance is the shared one returned by getInstance; pauseApp ends the loop by clearing thread
 * and resumeApp starts a new one. setInput must run before the first resumeApp, which reads the
 * canvas buffer graphics, and dirty regions gather from any thread under this object's monitor.
 */
package unnamed;

import com.lorvozo.mat.BaseMidlet;
import com.lorvozo.mat.DeviceConfig;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MainController implements Runnable {
    /**
     * Zero-length array used only as the monitor guarding the paused and initializing flags in
     * pauseApp and resumeApp.
     */
    private final byte[] lock = new byte[0];
    /**
     * initializing starts true so the first resumeApp starts the loop without a prior pause;
     * resumed tells the loop thread to call appResumed once.
     */
    private boolean paused, initializing = true, resumed;
    private int updaterCount, drawableCount, keyHandlerCount;
    /**
     * Each registry holds at most 100 entries; adding beyond that throws
     * ArrayIndexOutOfBoundsException.
     */
    private Updater updaters[];
    private Drawable drawables[];
    private KeyHandler keyHandlers[];
    private Vector queue = new Vector();
    /**
     * Key codes buffered by the onKey methods while inputBuffering is on; each list holds 100
     * codes and is drained by the loop thread.
     */
    private int pressedCount, pressedKeys[], repeatedCount, repeatedKeys[], releasedCount, releasedKeys[];
    private Object pendingKeyData[];
    private int pendingKeyCodes[];
    private int drawCallCount;
    /**
     * Slots up to dirtyCount can be null where a larger region later replaced them.
     */
    private Rect dirtyRects[];
    private int dirtyCount = 0;
    /** Counts the regions offered to the dirty list, so a frame can tell that one came while it painted. */
    private int dirtyChanges;
    private Thread thread;
    private GameCanvas input;
    private Controller appListener; // the app listener; key events are offered to it first
    private FrameGraphics screenGraphics, cachedGraphics;
    private static MainController instance;
    /**
     * elapsedMillis sums uncapped frame deltas; once it passes gcIntervalMillis (30 s) the loop
     * resets it and calls System.gc.
     */
    private int elapsedMillis, gcIntervalMillis = 30000;
    private boolean inputBuffering, repaintRequested, forceRepaint;
    /**
     * Cap on the delta passed to tick and the updaters, so a 1000 ms stall advances them by only
     * 240 ms.
     */
    private int maxFrameMillis = 240;
    /**
     * Cache for computeFreeRegions: lastRegion is the video rect from which the four freeRegions
     * were built.
     */
    private Rect fullScreenRects[], lastRegion = new Rect(), freeRegions[] = new Rect[4];

    public static final MainController getInstance() {
        return instance;
    }

    public MainController(final BaseMidlet base) {
        // A second construction leaves the shared instance untouched, and the new object's
        // registries stay null.
        if (instance != null) {
            return;
        }

        instance = this;
        updaterCount = 0;
        updaters = new Updater[100];
        drawableCount = 0;
        drawables = new Drawable[100];
        keyHandlerCount = 0;
        keyHandlers = new KeyHandler[100];
        drawCallCount = 0;
        pendingKeyCodes = new int[100];
        pendingKeyData = new Object[100];
        queue.removeAllElements();
        pressedCount = 0;
        pressedKeys = new int[100];
        repeatedCount = 0;
        repeatedKeys = new int[100];
        releasedCount = 0;
        releasedKeys = new int[100];
        dirtyCount = 0;
        dirtyRects = new Rect[100];
    }

    public final void requestRepaint() {
        repaintRequested = true;
    }

    public final void requestFullRepaint() {
        forceRepaint = true;
    }

    public final void setInput(GameCanvas gameCanvas) {
        input = gameCanvas;
        input.setGame(this);
    }

    public final GameCanvas getInput() {
        return input;
    }

    public final void setAppListener(Controller appListener) {
        this.appListener = appListener;
    }

    public final boolean isPaused() {
        return paused;
    }

    /**
     * Called when app is paused. Stops the game loop
     */
    public final void pauseApp() {
        boolean appPausedEvent = false;
        System.out.println("MainCOntroller appPaused , appPaused (should be false)=" + paused);
        synchronized (lock) { // so that value doesn't change
            // Only the first pause after a run fires appPaused; repeated calls find paused already
            // true.
            if (paused == false) {
                paused = true;
                appPausedEvent = true;
            }
        }
        if (appPausedEvent) {
            // Clearing thread makes the loop's thread == current test fail, so the loop thread
            // leaves after its current frame.
            thread = null;
            if (appListener != null) {
                appListener.appPaused();

            }
        }
    }

    /**
     * Frees up resources so that the garbage collector can free
     */
    public final void destroyApp() {
        System.out.println("MainController appDestroyed");
        // Each teardown step sits in its own try, so a failure, such as thread being null, does
        // not skip the later steps.
        try {
            MediaPlayerManager.getInstance().destroy();
        } catch (Throwable e1) {
        }
        if (appListener != null) {
            try {
                appListener.appDestroyed();
            } catch (Throwable e1) {
            }
        }
        try {
            thread.interrupt();
        } catch (Throwable e1) {
        }
        thread = null;
        dirtyCount = 0;
        drawableCount = 0;
        keyHandlerCount = 0;
        drawCallCount = 0;
        pressedCount = 0;
        repeatedCount = 0;
        releasedCount = 0;
        updaterCount = 0;
        queue = null;
    }

    public final void resumeApp() {
        boolean appResumedEvent = false;
        System.out.println("MainController appResumed , appPaused (should be true )=" + paused + " init " + initializing);
        synchronized (lock) // so that value doesn't change
        {
            // Starts a loop on the very first call or after a pause; a call while already running
            // only refreshes regions. resumed is set only when coming back from a pause, so
            // appResumed is not sent on first start.
            if (paused || initializing) {
                initializing = false;
                appResumedEvent = true;
                if (paused) {
                    paused = false;
                    resumed = true;
                }
            }
        }
        if (appResumedEvent) {
            // The buffer wrapper and full-screen rect are built once, from the canvas given to
            // setInput.
            if (screenGraphics == null) {
                screenGraphics = new FrameGraphics(input.getBufferGraphics());
                fullScreenRects = new Rect[]{
                            new Rect(0, 0, DeviceConfig.displayWidth, DeviceConfig.displayHeight)
                        };
            }
            // The new thread replaces the old one; an old loop still running exits because it is
            // no longer thread.
            thread = new Thread(this);
            thread.start();
        }
        // Marks the whole free area dirty so the first frame after resuming repaints it.
        refreshRegions();
    }

    public void run() {
        try {
            Thread current = Thread.currentThread();
            long beginTime = System.currentTimeMillis(); // current time
            // Ends when pauseApp or destroyApp clears thread, or when a newer thread is started.
            while ((thread != null) && (thread == current)) {
                try { // level 1
                    long ms = System.currentTimeMillis();
                    // appResumed runs on the loop thread, before the first frame's input and tick.
                    if (resumed) {
                        resumed = false;
                        if (appListener != null) {
                            try {
                                appListener.appResumed();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Buffered keys are sent grouped as pressed, then released, then repeated,
                    // whatever order they arrived in. Only the keys counted before sending are
                    // taken off a list; keys that arrive meanwhile wait for the next frame.
                    if (inputBuffering) {
                        // The count is read before dispatching outside the monitor, then only
                        // those codes are shifted out: if 3 are dispatched while 2 more arrive,
                        // those 2 move to indices 0 and 1.
                        int n = pressedCount;
                        for (int i = 0; i < n; i++) {
                            int keyCode = pressedKeys[i];
                            dispatchPressed(keyCode, input.getGameAction(keyCode));
                        }
                        synchronized (this) {
                            System.arraycopy(pressedKeys, n, pressedKeys, 0, pressedCount -= n);
                        }
                        n = releasedCount;
                        for (int i = 0; i < n; i++) {
                            int keyCode = releasedKeys[i];
                            dispatchReleased(keyCode, input.getGameAction(keyCode));
                        }
                        synchronized (this) {
                            System.arraycopy(releasedKeys, n, releasedKeys, 0, releasedCount -= n);
                        }
                        n = repeatedCount;
                        for (int i = 0; i < n; i++) {
                            int keyCode = repeatedKeys[i];
                            dispatchRepeated(keyCode, input.getGameAction(keyCode));
                        }
                        synchronized (this) {
                            System.arraycopy(repeatedKeys, n, repeatedKeys, 0, repeatedCount -= n);
                        }
                    }

                    drawCallCount = 0;
                    try {
                        // p spans from the previous frame's paint start to now, covering painting,
                        // sleeping and input handling.
                        int p = (int) (System.currentTimeMillis() - beginTime);
                        elapsedMillis += p;
                        if (p > maxFrameMillis) {
                            p = maxFrameMillis;
                        }
                        if (appListener != null) {
                            // The listener ticks before the updaters, and one failing updater does
                            // not stop the rest.
                            appListener.tick(p);
                        }
                        for (int i = 0; i < updaterCount; i++) {
                            try {
                                updaters[i].update(p);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    beginTime = System.currentTimeMillis();
                    // Each frame starts painting from a full-screen clip.
                    screenGraphics.graphics.setClip(0, 0, DeviceConfig.displayWidth, DeviceConfig.displayHeight);
                    boolean videoReady = MediaPlayerManager.getInstance().isVideoReady();
                    // Snapshot of the change counter, compared after painting to tell whether a
                    // region arrived meanwhile.
                    int changes = dirtyChanges;
                    // While video is ready, dirty regions do not trigger painting; only a repaint
                    // request does.
                    boolean hasDirtyRegions = !videoReady && (dirtyCount > 0);
                    boolean paintDrawables = hasDirtyRegions || repaintRequested;
                    repaintRequested = false;

                    try {
                        if (paintDrawables) {
                            if (appListener != null) {
                                appListener.paint(screenGraphics);
                            }
                            paintDrawables(screenGraphics);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Dirty frames go through the canvas's requested repaint; with video ready, an
                    // immediate repaint is made only when needsRepaint reports a forced repaint or
                    // a visible overlay.
                    if (hasDirtyRegions) {
                        input.requestRepaint();
                    } else if (needsRepaint() && videoReady) {
                        input.repaintNow();
                    }

                    forceRepaint = false;
                    // The dirty list is emptied after the frame's repaint request, unless a region
                    // came while the frame was painted: then the next frame paints the list again.
                    synchronized (this) {
                        if (changes == dirtyChanges) {
                            dirtyCount = 0;
                        }
                    }
                    if (elapsedMillis > gcIntervalMillis) {
                        elapsedMillis = 0;
                        System.gc();
                    }

                    try {
                        // Targets an 80 ms frame measured from the loop start: a 30 ms frame
                        // sleeps 50 ms, and a 75 ms one sleeps the 10 ms minimum.
                        long t = 20 * 4 - (System.currentTimeMillis() - ms); // subtract
                        // frame time
                        if (t < 10) {
                            t = 10;
                        }
                        Thread.sleep(t);
                    } catch (Throwable e) {
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void paintDrawables(FrameGraphics pGraphics) {
        // Paints in registration order, so later drawables are drawn over earlier ones; a drawable
        // that throws is skipped.
        for (int i = 0; i < drawableCount; i++) {
            Drawable w;
            if ((w = drawables[i]).isVisible())
                try {
                    w.paint(pGraphics);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * True when a full repaint was requested or any drawable shows an overlay; forceRepaint is
     * cleared at the end of each frame.
     */
    final boolean needsRepaint() {
        if (forceRepaint) {
            return true;
        }
        for (int i = 0; i < drawableCount; i++) {
            if (drawables[i] != null && drawables[i].isOverlayVisible()) {
                return true;
            }
        }
        return false;
    }

    final Rect[] getDirtyRegions() {
        // Returns the backing array itself, where null slots are possible and only the first
        // getDirtyCount entries are in use.
        return dirtyCount > 0 ? dirtyRects : null;
    }

    final int getDirtyCount() {
        return dirtyCount;
    }

    /**
     * Paints the game on a graphic.
     */
    final void paint(final Graphics pGraphics) {
        // Rewraps only when the canvas hands over a different Graphics object; overlays are drawn
        // only when there is no app listener or it is inactive.
        if ((cachedGraphics == null) || (cachedGraphics.graphics != pGraphics))
            cachedGraphics = new FrameGraphics(pGraphics);
        if (appListener == null || !appListener.isActive())
            for (int i = 0; i < drawableCount; i++) {
                Drawable drawable;
                if ((drawable = drawables[i]) != null && drawable.isOverlayVisible())
                    drawable.paintOverlay(cachedGraphics);
            }
    }

    public final void addUpdater(Updater p) {
        updaters[updaterCount++] = p;
    }

    public final void removeUpdater(final Updater p) {
        if (removeFromArray(updaters, updaterCount, p))
            updaterCount--;
    }

    public final void addDrawable(final Drawable pWidget) {
        drawables[drawableCount++] = pWidget;
    }

    public final void removeDrawable(final Drawable pWidget) {
        if (removeFromArray(drawables, drawableCount, pWidget))
            drawableCount--;
    }

    /**
     * Finds the first entry identical to pWidget and shifts every later entry among the first p
     * down one; slot p-1 takes the entry at p, or null at the array end. Example: [A,B,C] with p
     * 3, removing B, gives [A,C,x], where x is the old slot 3, and the caller drops the count to
     * 2. Only one occurrence is removed.
     */
    private static boolean removeFromArray(Object pWidgets[], int p, Object pWidget) {
        boolean found = false;
        for (int i = 0; i < p; i++) {
            if (pWidget == pWidgets[i])
                found = true;
            if (found) // there is something ahead to erase
            {
                pWidgets[i] = i == pWidgets.length - 1 ? null : pWidgets[i + 1];
            }
        }
        return found;
    }

    final void onKeyPressed(int pKeyCode) {
        // With buffering on, codes wait for the loop thread; otherwise they are dispatched at once
        // on the calling thread.
        if (inputBuffering) {
            synchronized (this) {
                pressedKeys[pressedCount++] = pKeyCode;
            }
            return;
        }
        dispatchPressed(pKeyCode, input.getGameAction(pKeyCode));
    }

    final void onKeyRepeated(int pKeyCode) {
        if (inputBuffering) {
            synchronized (this) {
                repeatedKeys[repeatedCount++] = pKeyCode;
            }
            return;
        }
        dispatchRepeated(pKeyCode, input.getGameAction(pKeyCode));
    }

    final void onKeyReleased(int pKeyCode) {
        if (inputBuffering) {
            synchronized (this) {
                releasedKeys[releasedCount++] = pKeyCode;
            }
            return;
        }
        dispatchReleased(pKeyCode, input.getGameAction(pKeyCode));
    }

    public final void addDirtyRect(int pX, int pY, int pWidth, int pHeight) {
        insertDirtyRegion(new Rect(pX, pY, pWidth, pHeight));
    }

    public final void addDirtyRegion(final Rect pRegion) {
        insertDirtyRegion(pRegion);
    }

    /**
     * A region inside an existing one is dropped, and existing regions inside the new one are
     * nulled in place without shrinking dirtyCount. Example: with (0,0,50,50) listed, adding
     * (10,10,20,20) is skipped, while adding (0,0,100,100) nulls it and appends. The counter rises
     * even for skipped regions.
     */
    private synchronized void insertDirtyRegion(Rect pNewRegion) {
        if (pNewRegion == null) {
            return;
        }
        dirtyChanges++;
        boolean insert = true;
        for (int i = 0; insert && i < dirtyCount; i++) {
            Rect currentRegion;
            if ((currentRegion = dirtyRects[i]) != null) {
                if (currentRegion.contains(pNewRegion)) {
                    insert = false;
                } else if (pNewRegion.contains(currentRegion)) {
                    dirtyRects[i] = null;
                }
            }
        }
        if (insert)
            dirtyRects[dirtyCount++] = pNewRegion;
    }

    /**
     * With no visible video surface the whole screen is free; with pOnlyIfVisible and full-screen
     * video nothing is. Otherwise the area around the video rect splits into right, left, top and
     * bottom strips, rebuilt only when the rect changes. Example on 240x320 with video at
     * (20,40,200,150): (220,40,20,150), (0,40,20,150), (0,0,240,40), (0,190,240,130). A first rect
     * of (0,0,0,0) matches lastRegion, leaves freeRegions empty and gets the full screen.
     */
    final Rect[] computeFreeRegions(final boolean pOnlyIfVisible) {
        if (fullScreenRects == null) {
            fullScreenRects = new Rect[]{
                        new Rect(0, 0, DeviceConfig.displayWidth, DeviceConfig.displayHeight)
                    };
        }
        RotatableVideoControl s = MediaPlayerManager.getInstance().getVideoSurface();
        if (s == null || !s.isVisible()) {
            return fullScreenRects;
        }
        if (pOnlyIfVisible && s.isFullScreen()) {
            return null;
        }
        Rect dRect = s.getDisplayRect();
        if (!((lastRegion.x == dRect.x) && (lastRegion.y == dRect.y) && (lastRegion.width == dRect.width) && (lastRegion.height == dRect.height))) {
            lastRegion.set(dRect);
            freeRegions[0] = new Rect(dRect.x + dRect.width, dRect.y, DeviceConfig.displayWidth - dRect.x - dRect.width, dRect.height);
            freeRegions[1] = new Rect(0, dRect.y, dRect.x, dRect.height);
            freeRegions[2] = new Rect(0, 0, DeviceConfig.displayWidth, dRect.y);
            freeRegions[3] = new Rect(0, dRect.y + dRect.height, DeviceConfig.displayWidth, DeviceConfig.displayHeight - dRect.y - dRect.height);
        }
        return freeRegions[0] != null ? freeRegions : fullScreenRects;
    }

    public final void refreshRegions() {
        // Starts the list afresh with the free regions; with false the result is never null.
        dirtyCount = 0;
        Rect[] r = computeFreeRegions(false);
        for (int i = 0; i < r.length; i++) {
            if (r[i] != null) {
                insertDirtyRegion(r[i]);
            }
        }
    }

    public final void enableInputBuffering(final boolean pEnable) {
        inputBuffering = pEnable;
    }

    private void dispatchPressed(final int pKeyCode, final int pGameAction) {
        try {
            // The app listener sees the raw key code first and can consume it; otherwise key
            // handlers get the game action from newest to oldest, stopping at the first that
            // returns true.
            if (appListener != null && appListener.keyPressed(pKeyCode)) {
                return;
            }
            for (int i = keyHandlerCount - 1; i >= 0; i--) {
                try {
                    if (keyHandlers[i].handleKey(pGameAction)) {
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void dispatchRepeated(int pKeyCode, final int pGameAction) {
        try {
            if (appListener != null) {
                // The listener gets every repeat, and the method returns right after.
                appListener.keyRepeated(pKeyCode);
                return;
            }
            for (int i = keyHandlerCount - 1; i >= 0; i--) {}
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void dispatchReleased(final int pKeyCode, final int pGameAction) {
        try {
            for (int i = keyHandlerCount - 1; i >= 0; i--) {}
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

/*
 * Wraps a VideoControl and, when rotated, swaps width with height and maps the location onto the
 * delegate's axes. It keeps the unrotated display rect that MainController reads to split the free
 * screen area. Visibility and full-screen state are tracked locally alongside the delegate.
 */
package unnamed;

import com.lorvozo.mat.DeviceConfig;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public final class RotatableVideoControl implements VideoControl {
    private static boolean sharedLocked = false, sharedDone = false;
    private VideoControl delegate;
    private boolean rotated;
    private Rect displayRect = new Rect();
    private boolean visible = true, fullScreen = false;

    public RotatableVideoControl(VideoControl delegate, boolean rotated) {
        this.delegate = delegate;
        this.rotated = rotated;
    }

    public Object initDisplayMode(int mode, Object objectSet) {
        // Ignores the given objectSet and always binds the delegate to MainController's canvas.
        return delegate.initDisplayMode(mode, MainController.getInstance().getInput());
    }

    public void setDisplayLocation(int x, int y) {
        displayRect.x = x;
        displayRect.y = y;
        // Example: displayHeight 320, x 10, y 40 and a display height of 150 send (130, 10) to the
        // delegate.
        if (rotated) {
            int temp = x;
            x = DeviceConfig.displayHeight - y - getDisplayHeight();
            y = temp;
        }
        delegate.setDisplayLocation(x, y);
    }

    public Rect getDisplayRect() {
        // Null while hidden.
        return visible == true ? displayRect : null;
    }

    public int getDisplayX() {
        return delegate.getDisplayX();
    }

    public int getDisplayY() {
        return delegate.getDisplayY();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        delegate.setVisible(visible);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDisplaySize(int width, int height) {
        try {
            if (rotated) {
                delegate.setDisplaySize(height, width);
            } else {
                delegate.setDisplaySize(width, height);
            }
            // The stored size changes only if the delegate accepted it.
            displayRect.width = width;
            displayRect.height = height;
        } catch (MediaException error) {
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setDisplayFullScreen(boolean fullscreen) {
        try {
            delegate.setDisplayFullScreen(fullscreen);
            // Kept only when the delegate accepted it.
            fullScreen = fullscreen;
        } catch (MediaException error) {
        }
    }

    public int getSourceWidth() {
        return delegate.getSourceWidth();
    }

    public int getSourceHeight() {
        return delegate.getSourceHeight();
    }

    public int getDisplayWidth() {
        return rotated ? delegate.getDisplayHeight() : delegate.getDisplayWidth();
    }

    public int getDisplayHeight() {
        return rotated ? delegate.getDisplayWidth() : delegate.getDisplayHeight();
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        return delegate.getSnapshot(imageType);
    }
}

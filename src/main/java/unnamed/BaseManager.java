package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import com.lorvozo.mat.BaseMidlet;

/**
 * SKELETON (helper B fills it): the screen controller that MainController drives.
 */
public abstract class BaseManager implements Controller {

	public final BaseMidlet midlet;
	protected final MenuList navigator = new MenuList();
	protected final SoftkeyBar softkeys = new SoftkeyBar();
	protected final MainController surface;
	protected final Command selectCommand = new Command("", Command.ITEM, 1);
	protected static MediaPlayerManager player;

	public BaseManager(BaseMidlet midlet) {
		this.midlet = midlet;
		this.surface = KeyHandler.displayManager;
	}

	public abstract void initialize();
	public abstract void pauseApp();
	public abstract void resumeApp();
	public abstract void destroyApp();
	public abstract boolean draw(Canvas2 g);
	public abstract boolean advanceTime(int elapsedTime);
	public abstract boolean isOverlayClear();
	protected abstract void onKeyPressed(int keyAction);
	protected abstract void handleKeyAction(int keyCode, int keyAction);
	protected abstract void handleCommand(Command command);
	protected abstract void handleMenuItem(int id);
	protected abstract Vector getMenuItems();

	public void refresh() {
	}

	public void showRect(Rect rect) {
	}

	public void refreshLayout() {
	}

	protected boolean shouldHandleKey(int keyCode) {
		return true;
	}

	public Dialog showDialog(BaseManager listener, Command left, Command right, String title, String text, int flags) {
		return null;
	}

	public Dialog showWaitDialog(String text, int millis) {
		return null;
	}

	public void dismissDialog(Dialog dialog) {
	}

	public Dialog showMessageDialog(BaseManager listener, String title, String text, String buttonLabel) {
		return null;
	}

	public void show() {
	}

	public void hide() {
	}

	public void update() {
	}

	public boolean handleEvent(Canvas2 canvas) {
		return true;
	}

	public boolean isActive() {
		return true;
	}

	public boolean keyPressed(int elapsedMillis) {
		return false;
	}

	public boolean keyReleased(int keyCode) {
		return false;
	}

	public boolean keyRepeated(int keyCode) {
		return false;
	}
}

/*
 * Tests how BaseManager turns key presses into actions, commands, menu choices and dialog input. A
 * headless MicroEmulator device, a MainController, the string table and the skin are set up once
 * for the whole class. Each test then builds its own Manager, whose hook overrides record every
 * call in order so that assertions can compare the list. The tests drive keys through keyPressed
 * with raw key codes and time through tick, then check the soft key pair and view mode that
 * result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Key routing of BaseManager (soft keys, options menu, dialogs) on MicroEmulator's default device,
 * with the program's skin.
 */
public class BaseManagerTest {

	/** Records what reaches the hooks, as "name:value" strings. */
	static final class Manager extends BaseManager {
		/**
		 * Commands are stored as the objects themselves, so tests check them with assertSame; the
		 * other hooks store strings.
		 */
		final Vector calls = new Vector();
		Vector menu;
		/**
		 * Returned by shouldHandleKey; false sends even the options soft key to the key hooks.
		 */
		boolean handleKeys = true;

		Manager() {
			super(null);
		}

		public void initialize() {}
		public void pauseApp() {}
		public void resumeApp() {}
		public void destroyApp() {}
		public boolean draw(FrameGraphics g) { return true; }
		public boolean advanceTime(int ms) { return false; }
		public boolean isOverlayClear() { return true; }
		protected void onKeyPressed(int keyAction) { calls.addElement("pressed:" + keyAction); }
		protected void handleKeyAction(int keyCode, int keyAction) { calls.addElement("key:" + keyCode + "/" + keyAction); }
		protected void handleCommand(Command command) { calls.addElement(command); }
		protected void handleMenuItem(int id) { calls.addElement("menu:" + id); }
		protected Vector getMenuItems() { return menu; }
		protected boolean shouldHandleKey(int keyCode) { return handleKeys; }
	}

	static final String SKIN = "/com/beeweeb/app/ui/skins/SEW910/";

	@BeforeClass
	public static void setUpDevice() throws Exception {
		// Supplies the display, input, fonts and resources that the emulated device needs, without
		// any window, and loads resources through this test's class path.
		EmulatorContext context = new EmulatorContext() {
			DisplayComponent component = new NoUiDisplayComponent();
			InputMethod input = new J2SEInputMethod();
			DeviceDisplay display = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return component; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return BaseManagerTest.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		DeviceFactory.setDevice(DeviceImpl.create(context, BaseManagerTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		// Runs once for the class, so every test shares this controller, string table and skin.
		MainController controller = new MainController(null);
		controller.setInput(new GameCanvas());
		KeyHandler.displayManager = controller;
		StringTable.getInstance().load("/com/lorvozo/app/ui/stringtable/StringTable.xml");
		App.skinManager = new SkinManager();
		Vector paths = new Vector();
		paths.addElement(SKIN);
		App.skinManager.loadSkins(paths, "com.lorvozo.app.ui.skins.SkinApp");
	}

	@Test
	public void mapsKeysToActions() {
		Manager m = new Manager();
		// Soft keys and fire by their codes; the directions turn with the picture (GameCanvas).
		int[] keys = { -6, -7, -5, -4, -3, -1, -2, 55 };
		// The expected action for each key code at the same index: -6 gives 0, -7 gives 1, -5
		// gives 2, and 55 has no action, so it gives -1.
		int[] actions = { 0, 1, 2, 3, 4, 5, 6, -1 };
		for (int i = 0; i < keys.length; i++) {
			assertEquals("key " + keys[i], actions[i], m.getKeyAction(keys[i]));
		}
	}

	@Test
	public void softKeysOpenTheMenuOrRunTheirCommand() {
		Manager m = new Manager();
		Command other = new Command("", Command.ITEM, 1);
		m.softkeys.setCommands(m.softkeys.okCommand, other);
		// With the menu closed, the right soft key reports its own command to handleCommand.
		m.keyPressed(-7);
		assertEquals(1, m.calls.size());
		assertSame(other, m.calls.elementAt(0));

		// No menu entries: nothing opens.
		m.keyPressed(-6);
		assertEquals(SoftkeyBar.NORMAL, m.softkeys.getViewMode());

		m.menu = new Vector();
		m.menu.addElement(new NamedCode("a", 7));
		m.menu.addElement(new NamedCode("b", 8));
		m.keyPressed(-6);
		// While the menu is open the soft keys become select and cancel.
		assertEquals(SoftkeyBar.OVERLAY, m.softkeys.getViewMode());
		assertSame(m.selectCommand, m.softkeys.getLeftCommand());
		assertSame(m.softkeys.cancelCommand, m.softkeys.getRightCommand());
		// Moves from the first entry to the second and confirms it, so handleMenuItem gets 8 and
		// the saved command pair comes back.
		m.keyPressed(-3);
		m.keyPressed(-5);
		assertEquals("menu:8", m.calls.lastElement());
		assertEquals(SoftkeyBar.NORMAL, m.softkeys.getViewMode());
		assertSame(other, m.softkeys.getRightCommand());

		// The right soft key closes the menu without choosing.
		m.keyPressed(-6);
		m.keyPressed(-7);
		// Still only the two earlier calls, because closing the menu reports nothing.
		assertEquals(2, m.calls.size());
		assertSame(m.softkeys.okCommand, m.softkeys.getLeftCommand());
	}

	@Test
	public void otherKeysReachTheKeyHooks() {
		Manager m = new Manager();
		m.softkeys.setCommands(null, null);
		m.keyPressed(-6);
		m.keyPressed(52);
		// Each press reaches onKeyPressed first and then handleKeyAction with its code and action;
		// 52 has no action, so it gives -1.
		assertEquals("[pressed:0, key:-6/0, pressed:-1, key:52/-1]", m.calls.toString());

		// In full screen even the options soft key goes to the key hooks.
		m.calls.removeAllElements();
		m.handleKeys = false;
		m.softkeys.setCommands(m.softkeys.okCommand, null);
		m.keyPressed(-6);
		assertEquals("[pressed:0, key:-6/0]", m.calls.toString());
	}

	@Test
	public void dialogTakesKeysAndPutsBackTheSoftKeys() {
		Manager m = new Manager();
		Command left = new Command("", Command.ITEM, 1);
		m.softkeys.setCommands(m.softkeys.okCommand, null);
		m.showDialog(m, Dialog.okCommand, null, "t", "one", 0);
		// The newer dialog's left command takes over the left soft key.
		Dialog d = m.showDialog(m, left, null, "t", "two", 0);
		assertSame(left, m.softkeys.getLeftCommand());

		m.keyPressed(-7);
		m.keyPressed(-4);
		m.keyPressed(-5);
		// While a dialog is up, the right soft key, a direction and fire all reach no hook.
		assertEquals(0, m.calls.size());

		m.keyPressed(-6);
		assertEquals(1, m.calls.size());
		assertSame(left, m.calls.elementAt(0));
		// Closing the last dialog puts back the pair that was set before any dialog opened.
		assertSame(m.softkeys.okCommand, m.softkeys.getLeftCommand());
		assertNull(m.softkeys.getRightCommand());

		// Closed: dismissing it again changes nothing.
		m.softkeys.setCommands(left, left);
		m.dismissDialog(d);
		assertSame(left, m.softkeys.getRightCommand());
	}

	@Test
	public void waitDialogClosesItselfAfterItsTime() {
		Manager m = new Manager();
		m.softkeys.setCommands(m.softkeys.okCommand, null);
		m.showWaitDialog("wait", 1000);
		// 600 ms is short of the 1000 ms limit, so the dialog is still up and takes the soft key.
		m.tick(600);
		m.keyPressed(-6);
		assertEquals(0, m.calls.size());
		// 1200 ms in all: the dialog has closed, and with no menu entries the soft key opens
		// nothing.
		m.tick(600);
		m.keyPressed(-6);
		assertEquals(SoftkeyBar.NORMAL, m.softkeys.getViewMode());
		assertSame(m.softkeys.okCommand, m.softkeys.getLeftCommand());
	}

	@Test
	public void dialogWrapsAndScrollsItsText() {
		Manager m = new Manager();
		StringBuffer text = new StringBuffer("first");
		for (int i = 0; i < 30; i++) {
			text.append("|line ").append(i);
		}
		// The pipes split the text into 31 lines, more than the box shows at once, so it starts at
		// the top with more below.
		Dialog d = m.showDialog(m, Dialog.okCommand, null, null, text.toString(), 0);
		assertFalse(d.hasPrevious());
		assertTrue(d.hasNext());
		m.keyPressed(-3);
		assertTrue(d.hasPrevious());
		while (d.hasNext()) {
			// Each step down succeeds until the last line is shown; one more step returns false.
			assertTrue(d.scroll(1));
		}
		assertFalse(d.scroll(1));

		Dialog shortText = m.showDialog(m, Dialog.okCommand, null, null, "a|b", 0);
		assertFalse(shortText.hasNext());
		assertFalse(shortText.scroll(1));

		Dialog empty = m.showDialog(m, Dialog.okCommand, null, "t", "", 0);
		assertFalse(empty.hasNext());
	}

	@Test
	public void withoutInputBufferingAKeyReachesTheManagerAtOnce() {
		Manager m = new Manager();
		m.softkeys.setCommands(null, null);
		MainController c = MainController.getInstance();
		c.setAppListener(m);
		// With buffering off, the controller hands the key straight to its app listener instead of
		// holding it for a later frame.
		c.enableInputBuffering(false);
		c.onKeyPressed(52);
		assertEquals("[pressed:-1, key:52/-1]", m.calls.toString());
	}
}

package unnamed;

/**
 * Contract for a screen component that is shown, hidden and updated, and receives callbacks and
 * key events.
 */
public interface Controller {
	
	public void show();
	
	public void hide();
	
	public void update();
	
	public boolean handleEvent(FrameGraphics canvas);

	public boolean isActive();

	public boolean keyPressed(int keyCode);

	public boolean keyReleased(int keyCode);

	public boolean keyRepeated(int keyCode);
}

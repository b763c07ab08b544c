package unnamed;

/**
 * Contract for the application that MainController drives: told of pause, resume and destroy,
 * ticked and painted every frame, and handed the keys.
 */
public interface Controller {
	
	public void appPaused();
	
	public void appResumed();
	
	public void appDestroyed();
	
	public boolean paint(FrameGraphics canvas);

	public boolean isActive();

	public boolean tick(int elapsedMillis);

	public boolean keyPressed(int keyCode);

	public boolean keyRepeated(int keyCode);
}

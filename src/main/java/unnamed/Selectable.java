package unnamed;

/**
 * Active and enabled state, each with a FrameGraphics listener setter.
 */
public interface Selectable {
	public boolean isActive();
	public void setActiveListener(FrameGraphics listener);
	public boolean isEnabled();
	public void setEnabledListener(FrameGraphics listener);
}

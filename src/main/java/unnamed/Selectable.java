package unnamed;

/**
 * Active and enabled state, each with a Canvas2 listener setter.
 */
public interface Selectable {
	public boolean isActive();
	public void setActiveListener(Canvas2 listener);
	public boolean isEnabled();
	public void setEnabledListener(Canvas2 listener);
}

/*
 * Mutable pair of integer coordinates x and y, set by the constructor.
 */
package unnamed;

public final class Point {

	public int x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}

/**
 * Holds a mutable x and y pair, read and written directly.
 */
public class Point {

	public int x;

	public int y;
}

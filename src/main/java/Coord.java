/**
 * Plain mutable pair of short x and y values, with no behavior.
 */
public final class Coord {
	public short x;

	public short y;

}

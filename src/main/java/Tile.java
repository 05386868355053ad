/**
 * Plain record in public fields with no methods, holding a tile's position, team, level, hit
 * points, experience and status flags.
 */
public final class Tile {
	public byte kind;
	public byte team;
	public short x;
	public short y;
	public byte level;
	public short hp;
	public short maxHp;
	public boolean alive;
	public boolean moved;
	public boolean attacked;
	public short xp;
	public byte rank;
	public boolean hidden;
	public boolean fortified;
	public byte facing;

}

/**
 * Record of one group's state held in public fields with no methods; the membership flags and
 * member ids are separate arrays.
 */
public final class Group {

	public boolean[] isMember;

	public byte kind;

	public byte mood;
	public byte size;
	public boolean active;
	public byte leader;
	public short x;
	public short y;

	public byte stance;
	public byte speed;
	public byte count;

	public byte target;
	public short[] memberIds;
	public byte morale;

}

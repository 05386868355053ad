/**
 * Plain record in public fields with no behavior, holding one unit's stats, resources and flags.
 * The skillLevels, skillCosts and learned arrays are sized by whatever code creates them.
 */
public final class Unit {
	public byte race;
	public byte level;
	public byte rank;
	public short attack;
	public short defense;

	public byte age;
	public byte morale;
	public short hp;
	public short maxHp;
	public short gold;
	public short cost;
	public byte fatigue;
	public byte mana;

	public byte stamina;
	public byte strength;
	public byte agility;
	public byte wisdom;
	public boolean alive;
	public byte luck;
	public short[] skillLevels;
	public short[] skillCosts;
	public boolean[] learned;
	public byte skillPoints;
	public byte reserve;

	public short value;
	public boolean active;
	public boolean ready;
}

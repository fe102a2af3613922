/**
 * Subclasses fill these fields in setType from a type id.
 */
public abstract class Card
{
	
	public byte category;
	public byte typeId;
	public byte stateId;
	public byte power;
	public short score;
	public byte cooldown;
	public byte startFrame;
	public byte endFrame;
	public byte damage;
	public boolean active;
	public byte count;
	public byte bonus;

	public abstract void setType(byte typeId);

	public abstract void update();
}

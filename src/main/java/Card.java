/**
 * Subclasses fill these fields in setType from a type id.
 */
public abstract class Card
{
	
	public byte category;
	public byte typeId;
	public byte count;
	public byte iconIndex;
	public short price;
	public byte usedSlots;
	public byte slotCapacity;
	public byte usedSockets;
	public byte socketCapacity;
	public boolean equipped;
	public byte level;
	public byte maxLevel;

	public abstract void setType(byte typeId);

	public abstract void update();
}

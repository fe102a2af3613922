/**
 * Turns a type id from 8 to 15 into a defensive card's stats and grows its socket capacity on each
 * update. setType sets typeId and category, then fills icon, defense, magicDefense, capacities,
 * maxLevel and price from one switch. update reads typeId and level to add to socketCapacity, so
 * setType has to run first for update to start from those base values.
 */
public final class Buff
		extends Card
{

	public short defense;
	public short magicDefense;


	/**
	 * Ids below 12 get category 2 and the rest 3. Ids four apart share slotCapacity, socketCapacity and
	 * maxLevel, e.g. 8 and 12.
	 */
	public final void setType(byte typeId)
	{
		this.typeId = typeId;
		// The category split runs before the switch, so an id outside 8 to 15 still gets typeId
		// and category while every other field keeps its earlier value.
		if (typeId < 12)
		{
			this.category = 2;
		} else
		{
			this.category = 3;
		}
		switch (typeId)
		{
			case 8:
				this.iconIndex = 6;
				this.defense = 15;
				this.magicDefense = 14;
				this.slotCapacity = 3;
				this.socketCapacity = 2;
				this.maxLevel = 1;
				this.price = 80;
				break;
			case 9:
				this.iconIndex = 6;
				this.defense = 25;
				this.magicDefense = 20;
				this.slotCapacity = 4;
				this.socketCapacity = 2;
				this.maxLevel = 2;
				this.price = 400;
				break;
			case 10:
				this.iconIndex = 6;
				this.defense = 40;
				this.magicDefense = 34;
				this.slotCapacity = 4;
				this.socketCapacity = 3;
				this.maxLevel = 2;
				this.price = 1500;
				break;
			case 11:
				this.iconIndex = 6;
				this.defense = 50;
				this.magicDefense = 43;
				this.slotCapacity = 6;
				this.socketCapacity = 3;
				this.maxLevel = 2;
				this.price = 15000;
				break;
			case 12:
				this.iconIndex = 7;
				this.defense = 10;
				this.magicDefense = 10;
				this.slotCapacity = 3;
				this.socketCapacity = 2;
				this.maxLevel = 1;
				this.price = 40;
				break;
			case 13:
				this.iconIndex = 7;
				this.defense = 20;
				this.magicDefense = 28;
				this.slotCapacity = 4;
				this.socketCapacity = 2;
				this.maxLevel = 2;
				this.price = 350;
				break;
			case 14:
				this.iconIndex = 7;
				this.defense = 35;
				this.magicDefense = 45;
				this.slotCapacity = 4;
				this.socketCapacity = 3;
				this.maxLevel = 2;
				this.price = 1300;
				break;
			case 15:
				this.iconIndex = 7;
				this.defense = 42;
				this.magicDefense = 52;
				this.slotCapacity = 6;
				this.socketCapacity = 3;
				this.maxLevel = 2;
				this.price = 13000;
		}

	}


	public final void update()
	{
		// Traced for type 10: setType gives socketCapacity 3, the first update at level 0 makes it
		// 6, the second at level 1 makes it 10, and later updates add nothing.
		switch (this.typeId)
		{
			// Types 8 and 12 add 3 on every call, with no level check.
			case 8:
			case 12:
				this.socketCapacity += 3;
				break;
			case 9:
			case 13:
				if (this.level == 0)
				{
					this.socketCapacity += 3;
					break;
				}
				if (this.level == 1)
				{
					this.socketCapacity += 3;
				}
				break;
			case 10:
			case 14:
				if (this.level == 0)
				{
					this.socketCapacity += 3;
					break;
				}
				if (this.level == 1)
				{
					this.socketCapacity += 4;
				}
				break;
			case 11:
			case 15:
				if (this.level == 0)
				{
					this.socketCapacity += 4;
					break;
				}
				if (this.level == 1)
				{
					this.socketCapacity += 5;
				}
				break;
			default:
				break;
		}
		// Every update, of any type, clears usedSlots and advances level.
		this.usedSlots = 0;
		this.level++;
	}
}

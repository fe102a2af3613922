/**
 * Sets up the cards with type ids 22 to 25 and lets two of them grow once. setType gives category
 * 6 below id 24 and 7 from there on, then pairs the ids: 22 and 24 get slotCapacity 0,
 * socketCapacity 6 and maxLevel 0, while 23 and 25 get 5, 5 and maxLevel 1, with only icon and
 * category telling each pair apart.
 */
public final class ChargeCard
		extends Card
{

	public short element;
	public short evadeRate;


	public final void setType(byte typeId)
	{
		this.typeId = typeId;
		if (typeId < 24)
		{
			this.category = 6;
		} else
		{
			this.category = 7;
		}
		switch (typeId)
		{
			case 22:
				this.iconIndex = 12;
				this.element = 0;
				this.evadeRate = 0;
				this.slotCapacity = 0;
				this.socketCapacity = 6;
				this.maxLevel = 0;
				this.price = 100;
				break;
			case 23:
				this.iconIndex = 10;
				this.element = 0;
				this.evadeRate = 0;
				this.slotCapacity = 5;
				this.socketCapacity = 5;
				this.maxLevel = 1;
				this.price = 500;
				break;
			case 24:
				this.iconIndex = 13;
				this.element = 0;
				this.evadeRate = 0;
				this.slotCapacity = 0;
				this.socketCapacity = 6;
				this.maxLevel = 0;
				this.price = 100;
				break;
			case 25:
				this.iconIndex = 11;
				this.element = 0;
				this.evadeRate = 0;
				this.slotCapacity = 5;
				this.socketCapacity = 5;
				this.maxLevel = 1;
				this.price = 500;
		}

	}


	public final void update()
	{
		switch (this.typeId)
		{
			// No break: types 23 and 25 add 5 socketCapacity while level is still 0, so 5 becomes 10, then
			// fall into the shared reset.
			case 23:
			case 25:
				if (this.level == 0)
				{
					this.socketCapacity += 5;
				}
			// Reached by every type.
			default:
				this.usedSlots = 0;
				this.level++;
		}
	}
}

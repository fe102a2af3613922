public final class ChargeCard
		extends Card
{

	public short offsetX;
	public short offsetY;


	/**
	 * Ids below 24 get category 6 and the rest 7. Only ids 22 to 25 set stats.
	 */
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
				this.power = 12;
				this.offsetX = 0;
				this.offsetY = 0;
				this.startFrame = 0;
				this.damage = 6;
				this.bonus = 0;
				this.score = 100;
				break;
			case 23:
				this.power = 10;
				this.offsetX = 0;
				this.offsetY = 0;
				this.startFrame = 5;
				this.damage = 5;
				this.bonus = 1;
				this.score = 500;
				break;
			case 24:
				this.power = 13;
				this.offsetX = 0;
				this.offsetY = 0;
				this.startFrame = 0;
				this.damage = 6;
				this.bonus = 0;
				this.score = 100;
				break;
			case 25:
				this.power = 11;
				this.offsetX = 0;
				this.offsetY = 0;
				this.startFrame = 5;
				this.damage = 5;
				this.bonus = 1;
				this.score = 500;
		}

	}


	public final void update()
	{
		switch (this.typeId)
		{
			// No break: types 23 and 25 add 5 damage while count is still 0, so 5 becomes 10, then
			// fall into the shared reset.
			case 23:
			case 25:
				if (this.count == 0)
				{
					this.damage += 5;
				}
			default:
				this.cooldown = 0;
				this.count++;
		}
	}
}

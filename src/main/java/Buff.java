public final class Buff
		extends Card
{

	public short spread;
	public short range;


	/**
	 * Ids below 12 get category 2 and the rest 3. Ids four apart share startFrame, damage and
	 * bonus, e.g. 8 and 12.
	 */
	public final void setType(byte typeId)
	{
		this.typeId = typeId;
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
				this.power = 6;
				this.spread = 15;
				this.range = 14;
				this.startFrame = 3;
				this.damage = 2;
				this.bonus = 1;
				this.score = 80;
				break;
			case 9:
				this.power = 6;
				this.spread = 25;
				this.range = 20;
				this.startFrame = 4;
				this.damage = 2;
				this.bonus = 2;
				this.score = 400;
				break;
			case 10:
				this.power = 6;
				this.spread = 40;
				this.range = 34;
				this.startFrame = 4;
				this.damage = 3;
				this.bonus = 2;
				this.score = 1500;
				break;
			case 11:
				this.power = 6;
				this.spread = 50;
				this.range = 43;
				this.startFrame = 6;
				this.damage = 3;
				this.bonus = 2;
				this.score = 15000;
				break;
			case 12:
				this.power = 7;
				this.spread = 10;
				this.range = 10;
				this.startFrame = 3;
				this.damage = 2;
				this.bonus = 1;
				this.score = 40;
				break;
			case 13:
				this.power = 7;
				this.spread = 20;
				this.range = 28;
				this.startFrame = 4;
				this.damage = 2;
				this.bonus = 2;
				this.score = 350;
				break;
			case 14:
				this.power = 7;
				this.spread = 35;
				this.range = 45;
				this.startFrame = 4;
				this.damage = 3;
				this.bonus = 2;
				this.score = 1300;
				break;
			case 15:
				this.power = 7;
				this.spread = 42;
				this.range = 52;
				this.startFrame = 6;
				this.damage = 3;
				this.bonus = 2;
				this.score = 13000;
		}

	}


	public final void update()
	{
		// Gain per update: 8 and 12 add 3 every time. 9 and 13 add 3 on the first two. 10 and 14
		// add 3 then 4. 11 and 15 add 4 then 5. Later updates add nothing, so type 10 goes from 3
		// to 10.
		switch (this.typeId)
		{
			case 8:
			case 12:
				this.damage += 3;
				break;
			case 9:
			case 13:
				if (this.count == 0)
				{
					this.damage += 3;
					break;
				}
				if (this.count == 1)
				{
					this.damage += 3;
				}
				break;
			case 10:
			case 14:
				if (this.count == 0)
				{
					this.damage += 3;
					break;
				}
				if (this.count == 1)
				{
					this.damage += 4;
				}
				break;
			case 11:
			case 15:
				if (this.count == 0)
				{
					this.damage += 4;
					break;
				}
				if (this.count == 1)
				{
					this.damage += 5;
				}
				break;
			default:
				break;
		}
		// Every update, of any type, clears cooldown and advances count.
		this.cooldown = 0;
		this.count++;
	}
}

/**
 * Configures an effect card entirely from its type id: category is always 9, and one switch then
 * sets an icon, a successRate, a price, a level and one stat group. Ids 29 to 43 each raise a
 * single stat, one of attack, magicAttack, defense, magicDefense or critRate, while ids 44 to 55
 * set element and evadeRate together. update does nothing, so the level is fixed by the id and
 * never advances, unlike in Buff and ChargeCard.
 */
public final class EffectSlot
		extends Card
{

	/**
	 * A byte; each value set below lies between 30 and 90.
	 */
	public byte successRate;
	public short attack;
	public short magicAttack;
	public short defense;
	public short magicDefense;
	public short critRate;
	/**
	 * Set only by ids 44 to 55, to 1 through 4; a fresh card with any other id keeps the default
	 * 0.
	 */
	public short element;
	public short evadeRate;


	public final void setType(byte typeId)
	{
		this.typeId = typeId;
		// Set to 9 for every id, whether the switch matches it or not.
		this.category = 9;
		// Only the fields a case names get assigned, so calling setType again with another id
		// keeps the earlier stat: 29 then 32 leaves attack 4 and magicAttack 4. An id outside 29
		// to 55 sets nothing beyond typeId and category.
		switch (typeId)
		{
			// Ids 29 to 40 come in threes per icon: stat value 4, 6, 9 with successRate 90, 60,
			// 40, price 100, 300, 800 and level 0, 1, 2.
			case 29:
				this.iconIndex = 21;
				this.attack = 4;
				this.successRate = 90;
				this.price = 100;
				this.level = 0;
				break;
			case 30:
				this.iconIndex = 21;
				this.attack = 6;
				this.successRate = 60;
				this.price = 300;
				this.level = 1;
				break;
			case 31:
				this.iconIndex = 21;
				this.attack = 9;
				this.successRate = 40;
				this.price = 800;
				this.level = 2;
				break;
			case 32:
				this.iconIndex = 22;
				this.magicAttack = 4;
				this.successRate = 90;
				this.price = 100;
				this.level = 0;
				break;
			case 33:
				this.iconIndex = 22;
				this.magicAttack = 6;
				this.successRate = 60;
				this.price = 300;
				this.level = 1;
				break;
			case 34:
				this.iconIndex = 22;
				this.magicAttack = 9;
				this.successRate = 40;
				this.price = 800;
				this.level = 2;
				break;
			case 35:
				this.iconIndex = 23;
				this.defense = 4;
				this.successRate = 90;
				this.price = 100;
				this.level = 0;
				break;
			case 36:
				this.iconIndex = 23;
				this.defense = 6;
				this.successRate = 60;
				this.price = 300;
				this.level = 1;
				break;
			case 37:
				this.iconIndex = 23;
				this.defense = 9;
				this.successRate = 40;
				this.price = 800;
				this.level = 2;
				break;
			case 38:
				this.iconIndex = 19;
				this.magicDefense = 4;
				this.successRate = 90;
				this.price = 100;
				this.level = 0;
				break;
			case 39:
				this.iconIndex = 19;
				this.magicDefense = 6;
				this.successRate = 60;
				this.price = 300;
				this.level = 1;
				break;
			case 40:
				this.iconIndex = 19;
				this.magicDefense = 9;
				this.successRate = 40;
				this.price = 800;
				this.level = 2;
				break;
			// Ids 41 to 43 run the other way: level 2 comes with the lowest successRate and the
			// highest price.
			case 41:
				// Here level 2 comes with successRate 90 and price 800, and level 0 with
				// successRate 30 and price 200; critRate is 2 for all three.
				this.iconIndex = 20;
				this.critRate = 2;
				this.successRate = 90;
				this.price = 800;
				this.level = 2;
				break;
			case 42:
				this.iconIndex = 20;
				this.critRate = 2;
				this.successRate = 60;
				this.price = 400;
				this.level = 1;
				break;
			case 43:
				this.iconIndex = 20;
				this.critRate = 2;
				this.successRate = 30;
				this.price = 200;
				this.level = 0;
				break;
			// From here each icon has three ids with successRate 90, 60, 30, price 1000, 700,
			// 400 and level 2, 1, 0. element grows from 1 to 4 while evadeRate stays 1.
			case 44:
				this.iconIndex = 14;
				this.element = 1;
				this.evadeRate = 1;
				this.successRate = 90;
				this.price = 1000;
				this.level = 2;
				break;
			case 45:
				this.iconIndex = 14;
				this.element = 1;
				this.evadeRate = 1;
				this.successRate = 60;
				this.price = 700;
				this.level = 1;
				break;
			case 46:
				this.iconIndex = 14;
				this.element = 1;
				this.evadeRate = 1;
				this.successRate = 30;
				this.price = 400;
				this.level = 0;
				break;
			case 47:
				this.iconIndex = 15;
				this.element = 2;
				this.evadeRate = 1;
				this.successRate = 90;
				this.price = 1000;
				this.level = 2;
				break;
			case 48:
				this.iconIndex = 15;
				this.element = 2;
				this.evadeRate = 1;
				this.successRate = 60;
				this.price = 700;
				this.level = 1;
				break;
			case 49:
				this.iconIndex = 15;
				this.element = 2;
				this.evadeRate = 1;
				this.successRate = 30;
				this.price = 400;
				this.level = 0;
				break;
			case 50:
				this.iconIndex = 16;
				this.element = 3;
				this.evadeRate = 1;
				this.successRate = 90;
				this.price = 1000;
				this.level = 2;
				break;
			case 51:
				this.iconIndex = 16;
				this.element = 3;
				this.evadeRate = 1;
				this.successRate = 60;
				this.price = 700;
				this.level = 1;
				break;
			case 52:
				this.iconIndex = 16;
				this.element = 3;
				this.evadeRate = 1;
				this.successRate = 30;
				this.price = 400;
				this.level = 0;
				break;
			case 53:
				this.iconIndex = 17;
				this.element = 4;
				this.evadeRate = 1;
				this.successRate = 90;
				this.price = 1000;
				this.level = 2;
				break;
			case 54:
				this.iconIndex = 17;
				this.element = 4;
				this.evadeRate = 1;
				this.successRate = 60;
				this.price = 700;
				this.level = 1;
				break;
			case 55:
				this.iconIndex = 17;
				this.element = 4;
				this.evadeRate = 1;
				this.successRate = 30;
				this.price = 400;
				this.level = 0;
		}

	}


	/**
	 * Left empty, so level and every other field stay as setType and the caller left them.
	 */
	public final void update()
	{
	}
}

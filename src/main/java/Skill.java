/**
 * A battle magic. kind indexes GameData.skillTable; kinds 0-4 are the hero's, 5-10 the
 * companion's and 11-17 the enemies'. act computes damage against the target.
 */
public class Skill
{
	public Fighter owner;
	public byte kind;
	public byte group;
	public byte mpCost;
	public boolean targetsAll;
	public boolean selectsTarget;
	public long damage;

	/**
	 * owner is set before setKind, because act reads owner.magicAttack.
	 */
	public Skill(Fighter owner, byte kind)
	{
		this.owner = owner;
		setKind(kind);
	}

	public void setKind(byte kind)
	{
		// group and mpCost come from the row for this kind, so kind must index
		// GameData.skillTable. The two group flags are only ever set here, never cleared.
		this.kind = kind;
		group = GameData.skillTable[kind][0];
		mpCost = GameData.skillTable[kind][1];
		if (group == 1) {
			targetsAll = true;
		} else if (group == 2) {
			selectsTarget = true;
		}
	}

	public void act(Fighter otherFighter)
	{
		switch (kind)
		{
		case 0:
			// Scaled skills compute coefficient * magicAttack * roll(90..110) / (1000 + 7 *
			// target magicDefense), using integer math. With coefficient 18, magicAttack 6, roll
			// 100 and magicDefense 2, this gives 10800 / 1014 = 10. Only the coefficient differs
			// between these kinds.
			damage = 18 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 1:
			damage = 25 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 2:
			damage = 18 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 3:
			damage = 36 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 4:
			damage = 25 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 5:
			// Kinds 5 and 7 ignore the target and the roll. Their amounts match the two heals
			// in castHeal.
			damage = 60 + owner.magicAttack;
			return;

		case 6:
			damage = 18 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 7:
			damage = 120 + 3 * owner.magicAttack;
			return;

		case 8:
			damage = 25 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 9:
			damage = 36 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 10:
			damage = 25 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 11:
			damage = 30 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 12:
			damage = 20 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 13:
			damage = 30 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 14:
			damage = 30 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 15:
			damage = 20 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 16:
			damage = 30 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			return;

		case 17:
			damage = 20 * owner.magicAttack * Game.randomRange(90, 110) / (1000 + 7 * otherFighter.magicDefense);
			break;
		}
	}

}

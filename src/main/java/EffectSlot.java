public final class EffectSlot
		extends Card
{

	public byte reloadTime;
	public short laneOne;
	public short laneTwo;
	public short laneThree;
	public short laneFour;
	public short laneFive;
	public short gridWidth;
	public short gridHeight;


	/**
	 * Sets category 9 and the stats for ids 29 to 55; any other id changes only typeId and
	 * category.
	 */
	public final void setType(byte typeId)
	{
		this.typeId = typeId;
		this.category = 9;
		// Each case assigns only its own lane or grid field, so reconfiguring with another id
		// keeps lane and grid values set earlier.
		switch (typeId)
		{
			// Ids 29 to 40 come in threes per power value: lane value 4, 6, 9 with reload 90, 60,
			// 40, score 100, 300, 800 and count 0, 1, 2.
			case 29:
				this.power = 21;
				this.laneOne = 4;
				this.reloadTime = 90;
				this.score = 100;
				this.count = 0;
				break;
			case 30:
				this.power = 21;
				this.laneOne = 6;
				this.reloadTime = 60;
				this.score = 300;
				this.count = 1;
				break;
			case 31:
				this.power = 21;
				this.laneOne = 9;
				this.reloadTime = 40;
				this.score = 800;
				this.count = 2;
				break;
			case 32:
				this.power = 22;
				this.laneTwo = 4;
				this.reloadTime = 90;
				this.score = 100;
				this.count = 0;
				break;
			case 33:
				this.power = 22;
				this.laneTwo = 6;
				this.reloadTime = 60;
				this.score = 300;
				this.count = 1;
				break;
			case 34:
				this.power = 22;
				this.laneTwo = 9;
				this.reloadTime = 40;
				this.score = 800;
				this.count = 2;
				break;
			case 35:
				this.power = 23;
				this.laneThree = 4;
				this.reloadTime = 90;
				this.score = 100;
				this.count = 0;
				break;
			case 36:
				this.power = 23;
				this.laneThree = 6;
				this.reloadTime = 60;
				this.score = 300;
				this.count = 1;
				break;
			case 37:
				this.power = 23;
				this.laneThree = 9;
				this.reloadTime = 40;
				this.score = 800;
				this.count = 2;
				break;
			case 38:
				this.power = 19;
				this.laneFour = 4;
				this.reloadTime = 90;
				this.score = 100;
				this.count = 0;
				break;
			case 39:
				this.power = 19;
				this.laneFour = 6;
				this.reloadTime = 60;
				this.score = 300;
				this.count = 1;
				break;
			case 40:
				this.power = 19;
				this.laneFour = 9;
				this.reloadTime = 40;
				this.score = 800;
				this.count = 2;
				break;
			// Ids 41 to 43 run the other way: count 2 comes with the slowest reload and the
			// highest score.
			case 41:
				this.power = 20;
				this.laneFive = 2;
				this.reloadTime = 90;
				this.score = 800;
				this.count = 2;
				break;
			case 42:
				this.power = 20;
				this.laneFive = 2;
				this.reloadTime = 60;
				this.score = 400;
				this.count = 1;
				break;
			case 43:
				this.power = 20;
				this.laneFive = 2;
				this.reloadTime = 30;
				this.score = 200;
				this.count = 0;
				break;
			// From here each power value has three ids with reload 90, 60, 30, score 1000, 700,
			// 400 and count 2, 1, 0. gridWidth grows from 1 to 4 while gridHeight stays 1.
			case 44:
				this.power = 14;
				this.gridWidth = 1;
				this.gridHeight = 1;
				this.reloadTime = 90;
				this.score = 1000;
				this.count = 2;
				break;
			case 45:
				this.power = 14;
				this.gridWidth = 1;
				this.gridHeight = 1;
				this.reloadTime = 60;
				this.score = 700;
				this.count = 1;
				break;
			case 46:
				this.power = 14;
				this.gridWidth = 1;
				this.gridHeight = 1;
				this.reloadTime = 30;
				this.score = 400;
				this.count = 0;
				break;
			case 47:
				this.power = 15;
				this.gridWidth = 2;
				this.gridHeight = 1;
				this.reloadTime = 90;
				this.score = 1000;
				this.count = 2;
				break;
			case 48:
				this.power = 15;
				this.gridWidth = 2;
				this.gridHeight = 1;
				this.reloadTime = 60;
				this.score = 700;
				this.count = 1;
				break;
			case 49:
				this.power = 15;
				this.gridWidth = 2;
				this.gridHeight = 1;
				this.reloadTime = 30;
				this.score = 400;
				this.count = 0;
				break;
			case 50:
				this.power = 16;
				this.gridWidth = 3;
				this.gridHeight = 1;
				this.reloadTime = 90;
				this.score = 1000;
				this.count = 2;
				break;
			case 51:
				this.power = 16;
				this.gridWidth = 3;
				this.gridHeight = 1;
				this.reloadTime = 60;
				this.score = 700;
				this.count = 1;
				break;
			case 52:
				this.power = 16;
				this.gridWidth = 3;
				this.gridHeight = 1;
				this.reloadTime = 30;
				this.score = 400;
				this.count = 0;
				break;
			case 53:
				this.power = 17;
				this.gridWidth = 4;
				this.gridHeight = 1;
				this.reloadTime = 90;
				this.score = 1000;
				this.count = 2;
				break;
			case 54:
				this.power = 17;
				this.gridWidth = 4;
				this.gridHeight = 1;
				this.reloadTime = 60;
				this.score = 700;
				this.count = 1;
				break;
			case 55:
				this.power = 17;
				this.gridWidth = 4;
				this.gridHeight = 1;
				this.reloadTime = 30;
				this.score = 400;
				this.count = 0;
		}

	}


	public final void update()
	{
	}
}

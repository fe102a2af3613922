/*
 * Moves the player's fighter on the tile map and draws it both on the map and in battle. It also
 * holds the card inventory, equipment, enhancement and level curves for the fighter and its
 * companion. updateMovement moves the fighter 4 pixels per call and scrolls the static camera, and
 * moveTo jumps it to a tile and recentres that camera. items holds every card, while each filter
 * method rebuilds filteredItems from it; equipItem and applyRecoveryItem index into filteredItems,
 * so the matching filter must run first. currentItem and enumerator are shared scratch fields, and
 * enhanceItem and buyItem read currentItem as input set by the caller.
 */
import java.util.Enumeration;
import java.util.Vector;

/**
 * The camera, clip, facing and visibility fields are static, so they describe one shared view
 * rather than a view per instance.
 */
public final class PlayerCharacter extends Fighter
{

	/**
	 * Builds five skills, one for each slot index 0 to 4 and each bound to this fighter.
	 * skillCount starts at 1, and levelUp raises it to at most 5, matching the five slots.
	 */
	public PlayerCharacter()
	{
		visible = true;
		new StringBuffer();
		tier = 0;
		skills = new Skill[5];
		for (int i = 0; i < skills.length; i++)
		{
			skills[i] = new Skill(this, (byte)i);
		}

		// The fighter starts idle (state 0) facing direction 2. viewWidth and viewHeight are
		// static, so every instance shares them.
		skillCount = 1;
		facing = 2;
		cameraX = 0;
		cameraY = 0;
		direction = 2;
		state = 0;
		companion = new Companion();
		// frame starts at 3, inside the 0 to 5 range that updateMovement cycles through.
		frame = 3;
		storyProgress = 0;
		// moveTo uses this region to clamp clipX and clipY. It is 48 pixels wider and 40 pixels
		// taller than the 240x320 camera view.
		viewWidth = 288;
		viewHeight = 360;
	}

	/**
	 * The four cases differ only in axis, sign and camera bounds. Tiles are 24 pixels and each
	 * call moves 4, so stepCounter passing 5 means six calls and 24 pixels, one full tile.
	 * tileIndex then changes by -rowCount (up), +1 (right), +rowCount (down) or -1 (left). A call
	 * in which an NPC blocks the way returns before any movement or counting.
	 */
	public final void updateMovement()
	{
		// Walking happens only while state is 1. Each call moves 4 pixels in the facing
		// direction unless the matching directionBlocked entry is nonzero.
		if (state == 1)
		{
			switch (direction)
			{
			case 0:
				// An active NPC on the tile ahead stops the step before any movement. It sets
				// blocked and records the NPC's index in blockingNpc.
				if (GameScene.sceneData.map.npcCount != 0)
				{
					// npcs may contain null slots, so the scan walks the whole array rather than
					// stopping after npcCount entries.
					for (int i = 0; i < GameScene.sceneData.map.npcs.length; i++)
						if (GameScene.sceneData.map.npcs[i] != null && GameScene.sceneData.map.npcs[i].posIndex == GameScene.player.tileIndex - GameScene.sceneData.map.rowCount && MapEvent.activeFlags[GameScene.sceneData.map.npcs[i].pointIndex])
						{
							blocked = true;
							GameScene.blockingNpc = (byte)i;
							return;
						}

				}
				if (directionBlocked[0] == 0)
				{
					// GameData.dirY supplies the step sign, and tileIndex below moves back one
					// row, so the table and the tile arithmetic must agree.
					posY += GameData.dirY[direction] * 4;
					// The camera scrolls up only while the player is at or above the view's
					// vertical middle (160) and the camera is not at the top. A step that would
					// take it below 0 snaps it to 0 instead.
					if (posY - cameraY <= 160 && cameraY > 0)
						if (cameraY - 4 >= 0)
						{
							facing = 0;
							cameraY += GameData.dirY[direction] * 4;
						} else
						{
							cameraY = 0;
						}
					// The walk frame wraps 0 to 5, one frame per 4-pixel move, so one cycle covers
					// one tile.
					frame++;
					if (frame > 5)
						frame = 0;
					stepCounter++;
					if (stepCounter > 5)
					{
						if (GameRenderer.game.gameScene.mode == 1)
							MapEvent.events[MapEvent.currentEvent].moveSteps--;
						tileIndex -= GameScene.sceneData.map.rowCount;
						// stepCount rises once per finished tile, and only on maps whose
						// hasEncounters is set.
						if (GameScene.sceneData.map.hasEncounters)
							GameScene.stepCount++;
						stepCounter = 0;
						// After stopMoving clears keepWalking, walking ends only on a 24-pixel
						// boundary, so the player never halts between tiles.
						if (!GameScene.keepWalking && posY % 24 == 0)
							state = 0;
					}
				}
				break;

			case 1:
				if (GameScene.sceneData.map.npcCount != 0)
				{
					// Right-hand NPC check: the NPC must be at tileIndex + 1, and the modulo test
					// skips players in the last column, where tileIndex + 1 is the first tile of
					// the next row. For example, with rowCount 10, tile 19 is in column 9, so an
					// NPC on tile 20 does not block.
					for (int i = 0; i < GameScene.sceneData.map.npcs.length; i++)
						if (GameScene.sceneData.map.npcs[i] != null && GameScene.sceneData.map.npcs[i].posIndex == GameScene.player.tileIndex + 1 && GameScene.player.tileIndex % GameScene.sceneData.map.rowCount != GameScene.sceneData.map.rowCount - 1 && MapEvent.activeFlags[GameScene.sceneData.map.npcs[i].pointIndex])
						{
							blocked = true;
							GameScene.blockingNpc = (byte)i;
							return;
						}

				}
				if (directionBlocked[1] == 0)
				{
					posX += GameData.dirX[direction] * 4;
					// Scroll right once posX is at least 120 pixels into the view and the view's
					// right edge (cameraX + 240) is still inside the map. If the next 4-pixel step
					// would pass pixelWidth - 240, the camera snaps there. With pixelWidth 480 the
					// camera stops at 240.
					if (posX - cameraX >= 120 && cameraX + 240 < GameScene.sceneData.map.pixelWidth)
						if (cameraX + 4 <= GameScene.sceneData.map.pixelWidth - 240)
						{
							facing = 1;
							cameraX += GameData.dirX[direction] * 4;
						} else
						{
							cameraX = (short)(GameScene.sceneData.map.pixelWidth - 240);
						}
					frame++;
					if (frame > 5)
						frame = 0;
					stepCounter++;
					if (stepCounter > 5)
					{
						if (GameRenderer.game.gameScene.mode == 1)
							MapEvent.events[MapEvent.currentEvent].moveSteps--;
						// Moving right one tile in the row-major grid is +1.
						tileIndex++;
						if (GameScene.sceneData.map.hasEncounters)
							GameScene.stepCount++;
						stepCounter = 0;
						if (!GameScene.keepWalking && posX % 24 == 0)
							state = 0;
					}
				}
				break;

			case 2:
				if (GameScene.sceneData.map.npcCount != 0)
				{
					for (int i = 0; i < GameScene.sceneData.map.npcs.length; i++)
						if (GameScene.sceneData.map.npcs[i] != null && GameScene.sceneData.map.npcs[i].posIndex == GameScene.player.tileIndex + GameScene.sceneData.map.rowCount && MapEvent.activeFlags[GameScene.sceneData.map.npcs[i].pointIndex])
						{
							blocked = true;
							GameScene.blockingNpc = (byte)i;
							return;
						}

				}
				if (directionBlocked[2] == 0)
				{
					posY += GameData.dirY[direction] * 4;
					// The same rule vertically with a 320-pixel view. With pixelHeight 720 the
					// camera stops at cameraY 400.
					if (posY - cameraY >= 160 && cameraY + 320 < GameScene.sceneData.map.pixelHeight)
						if (cameraY + 4 <= GameScene.sceneData.map.pixelHeight - 320)
						{
							facing = 2;
							cameraY += GameData.dirY[direction] * 4;
						} else
						{
							cameraY = (short)(GameScene.sceneData.map.pixelHeight - 320);
						}
					frame++;
					if (frame > 5)
						frame = 0;
					stepCounter++;
					if (stepCounter > 5)
					{
						if (GameRenderer.game.gameScene.mode == 1)
							MapEvent.events[MapEvent.currentEvent].moveSteps--;
						// Moving down one tile adds a full row, rowCount tiles.
						tileIndex += GameScene.sceneData.map.rowCount;
						if (GameScene.sceneData.map.hasEncounters)
							GameScene.stepCount++;
						stepCounter = 0;
						if (!GameScene.keepWalking && posY % 24 == 0)
							state = 0;
					}
				}
				break;

			case 3:
				if (GameScene.sceneData.map.npcCount != 0)
				{
					// The left-hand check requires the player not to be in column 0; otherwise
					// tileIndex - 1 would be the last tile of the previous row. With rowCount 10,
					// tile 20 is column 0, so an NPC on tile 19 does not block.
					for (int i = 0; i < GameScene.sceneData.map.npcs.length; i++)
						if (GameScene.sceneData.map.npcs[i] != null && GameScene.sceneData.map.npcs[i].posIndex == GameScene.player.tileIndex - 1 && GameScene.player.tileIndex % GameScene.sceneData.map.rowCount != 0 && MapEvent.activeFlags[GameScene.sceneData.map.npcs[i].pointIndex])
						{
							blocked = true;
							GameScene.blockingNpc = (byte)i;
							return;
						}

				}
				if (directionBlocked[3] == 0)
				{
					posX += GameData.dirX[direction] * 4;
					// Scroll left while the player is at or left of the horizontal middle (120)
					// and the camera is not at the left edge. A step that would reach 0 or below
					// sets it to 0.
					if (posX - cameraX <= 120 && cameraX > 0)
						if (cameraX + GameData.dirX[direction] * 4 > 0)
						{
							facing = 3;
							cameraX += GameData.dirX[direction] * 4;
						} else
						{
							cameraX = 0;
						}
					frame++;
					if (frame > 5)
						frame = 0;
					stepCounter++;
					if (stepCounter > 5)
					{
						if (GameRenderer.game.gameScene.mode == 1)
							MapEvent.events[MapEvent.currentEvent].moveSteps--;
						tileIndex--;
						if (GameScene.sceneData.map.hasEncounters)
							GameScene.stepCount++;
						stepCounter = 0;
						if (!GameScene.keepWalking && posX % 24 == 0)
							state = 0;
					}
				}
				break;

			default:
				break;
			}
			// In event mode 1, each finished tile also counts down the current event's
			// moveSteps, which is printed here.
			if (GameRenderer.game.gameScene.mode == 1)
				System.out.println((new StringBuffer("Girl.m_byte_moveStep:")).append(MapEvent.events[MapEvent.currentEvent].moveSteps).toString());
		}
	}

	public final void startMoving()
	{
		// keepWalking keeps updateMovement walking across tile boundaries until stopMoving is
		// called.
		GameScene.keepWalking = true;
		state = 1;
	}

	/**
	 * Static because it only clears the shared GameScene flag; updateMovement still finishes the
	 * current tile before walking ends.
	 */
	public static void stopMoving()
	{
		GameScene.keepWalking = false;
	}

	/**
	 * The map sprite advances its sub-frame only while walking (state 1); in any other state it is
	 * held at sub-frame 0. Left (3) reuses frame 1, the right-facing frame, and drawBody handles
	 * that case separately. The sub-frame is updated even when visible is false, though nothing is
	 * painted then.
	 */
	public final void draw(Game game)
	{
		if (state == 1)
			sprite.nextSubFrame();
		else
			sprite.setSubFrame(0);
		if (visible)
			switch (direction)
			{
			case 0:
				sprite.setFrameRaw(0);
				drawBody(game);
				return;

			case 1:
				sprite.setFrameRaw(1);
				drawBody(game);
				return;

			case 2:
				sprite.setFrameRaw(2);
				drawBody(game);
				break;

			case 3:
				sprite.setFrameRaw(1);
				drawBody(game);
				return;
			}
	}

	/**
	 * Sets level-1 stats for this fighter and for the companion, then adds the starting cards.
	 * There are eight types 25 or below, each its own card, and five each of types 56 and 61.
	 * Because types above 25 stack in addItem, the repeat calls raise those two cards' count
	 * instead of adding new cards.
	 */
	public final void initStats()
	{
		hp = 70;
		maxHp = 70;
		mp = 40;
		maxMp = 40;
		attack = 5;
		defense = 6;
		magicAttack = 6;
		magicDefense = 2;
		critRate = 13;
		level = 1;
		exp = 0;
		nextExp = 30;
		Fighter fighter = companion;
		companion.hp = 55;
		fighter.maxHp = 55;
		fighter = companion;
		companion.mp = 50;
		fighter.maxMp = 50;
		companion.attack = 4;
		companion.defense = 2;
		companion.magicAttack = 6;
		companion.magicDefense = 5;
		companion.critRate = 12;
		companion.level = 1;
		companion.exp = 0;
		companion.nextExp = 33;
		addItem((byte)0);
		addItem((byte)4);
		addItem((byte)8);
		addItem((byte)12);
		addItem((byte)16);
		addItem((byte)19);
		addItem((byte)22);
		addItem((byte)24);
		for (int i = 0; i < 5; i++)
		{
			addItem((byte)56);
			addItem((byte)61);
		}

	}

	/**
	 * Each row in map.tiles holds the tile's pixel x at index 1 and y at index 2. Unlike moveTo,
	 * this leaves the camera alone.
	 */
	public final void syncPosition()
	{
		posX = GameScene.sceneData.map.tiles[tileIndex][1];
		posY = GameScene.sceneData.map.tiles[tileIndex][2];
	}

	/**
	 * Types above 25 stack: a card already holding that type gets count + 1, and at count 99 the
	 * call adds nothing. Types 0 to 25 never stack, so each call appends a new card. The card
	 * class comes from the type range: 0-7, 8-15, 16-21, 22-25, 26-28, 29-55 and 56-67. A typeId
	 * of -1 changes nothing.
	 */
	public final void addItem(byte typeId)
	{
		if (typeId != -1)
		{
			boolean flag = true;
			if (items.size() != 0)
			{
				for (enumerator = items.elements(); enumerator.hasMoreElements();)
				{
					currentItem = (Card)enumerator.nextElement();
					if (typeId == currentItem.typeId && typeId > 25)
					{
						flag = false;
						if (currentItem.count == 99)
						{
							flag = false;
							break;
						}
						flag = false;
						currentItem.count++;
						break;
					}
				}

				if (flag)
				{
					if (typeId <= 7)
						currentItem = new Character();
					else
					if (typeId <= 15)
						currentItem = new Buff();
					else
					if (typeId <= 21)
						currentItem = new Accessory();
					else
					if (typeId <= 25)
						currentItem = new ChargeCard();
					else
					if (typeId <= 28)
						currentItem = new Item();
					else
					if (typeId <= 55)
						currentItem = new EffectSlot();
					else
					if (typeId <= 67)
						currentItem = new Trap();
					currentItem.setType(typeId);
					items.addElement(currentItem);
				}
			} else
			{
				// An empty list is replaced by a new Vector before the first card is appended.
				items = new Vector();
				if (typeId <= 7)
					currentItem = new Character();
				else
				if (typeId <= 15)
					currentItem = new Buff();
				else
				if (typeId <= 21)
					currentItem = new Accessory();
				else
				if (typeId <= 25)
					currentItem = new ChargeCard();
				else
				if (typeId <= 28)
					currentItem = new Item();
				else
				if (typeId <= 55)
					currentItem = new EffectSlot();
				else
				if (typeId <= 67)
					currentItem = new Trap();
				currentItem.setType(typeId);
				items.addElement(currentItem);
			}
		}
		// currentItem is null on return, so it cannot be used to read back the card just added.
		currentItem = null;
	}

	/**
	 * Charges the price of whatever currentItem holds at the time of the call, so the caller must
	 * set it to the card being bought. addItem then clears currentItem.
	 */
	public final void buyItem(byte typeId)
	{
		money -= currentItem.price;
		addItem(typeId);
	}

	/**
	 * Uses the same stacking, cap and type-range rules as addItem, but appends to filteredItems
	 * instead of items.
	 */
	public final void addFilteredItem(byte typeId)
	{
		if (typeId != -1)
		{
			boolean flag = true;
			if (filteredItems.size() != 0)
			{
				for (enumerator = filteredItems.elements(); enumerator.hasMoreElements();)
				{
					currentItem = (Card)enumerator.nextElement();
					if (typeId == currentItem.typeId && typeId > 25)
					{
						flag = false;
						if (currentItem.count == 99)
						{
							flag = false;
							break;
						}
						flag = false;
						currentItem.count++;
						break;
					}
				}

				if (flag)
				{
					if (typeId <= 7)
						currentItem = new Character();
					else
					if (typeId <= 15)
						currentItem = new Buff();
					else
					if (typeId <= 21)
						currentItem = new Accessory();
					else
					if (typeId <= 25)
						currentItem = new ChargeCard();
					else
					if (typeId <= 28)
						currentItem = new Item();
					else
					if (typeId <= 55)
						currentItem = new EffectSlot();
					else
					if (typeId <= 67)
						currentItem = new Trap();
					currentItem.setType(typeId);
					filteredItems.addElement(currentItem);
				}
			} else
			{
				filteredItems = new Vector();
				if (typeId <= 7)
					currentItem = new Character();
				else
				if (typeId <= 15)
					currentItem = new Buff();
				else
				if (typeId <= 21)
					currentItem = new Accessory();
				else
				if (typeId <= 25)
					currentItem = new ChargeCard();
				else
				if (typeId <= 28)
					currentItem = new Item();
				else
				if (typeId <= 55)
					currentItem = new EffectSlot();
				else
				if (typeId <= 67)
					currentItem = new Trap();
				currentItem.setType(typeId);
				filteredItems.addElement(currentItem);
			}
		}
		currentItem = null;
	}

	/**
	 * The clip is set after translating, so its rectangle is relative to the sprite origin: 120
	 * pixels left and 160 up from it, 240x320 in size. The origin is restored afterwards, so later
	 * drawing uses untranslated coordinates.
	 */
	private void drawBody(Game game)
	{
		if (direction != 3)
		{
			game.graphics.translate(posX - cameraX, posY - cameraY);
			game.graphics.setClip(-120, -160, 240, 320);
			sprite.paint(game.graphics);
			game.graphics.translate(-posX + cameraX, -posY + cameraY);
		} else
		{
			// For left, the origin is shifted one 24-pixel tile further right, and paint is
			// wrapped in a pair of mapAction calls on the shared sprite.
			game.graphics.translate((posX - cameraX) + 24, posY - cameraY);
			sprite.mapAction();
			game.graphics.setClip(-120, -160, 240, 320);
			sprite.paint(game.graphics);
			sprite.mapAction();
			game.graphics.translate(-posX + cameraX - 24, -posY + cameraY);
		}
	}

	/**
	 * Paints playerAnim for the current battle state at one of two anchors: x 120 on row
	 * statTable[1][1], or x 170 on row statTable[4][1]. After the switch, every state, including
	 * unlisted ones, advances playerAnim by one sub-frame and draws the HUD.
	 */
	public final void drawEffects(Game game)
	{
		switch (state)
		{
		case 2:
			game.graphics.translate(120, statTable[1][1]);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			game.graphics.translate(-120, -statTable[1][1]);
			break;

		case 3:
			game.graphics.translate(120, statTable[1][1]);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			drawEffectLayer(game);
			game.graphics.translate(-120, -statTable[1][1]);
			break;

		case 4:
			game.graphics.translate(120, statTable[1][1]);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			drawEffectLayer(game);
			game.graphics.translate(-120, -statTable[1][1]);
			// numberTick goes up once per frame while a number is shown, and drawAlignedNumber
			// takes it as the animation step.
			drawAlignedNumber(hitAmount, 156, statTable[1][1], game.images[2], game.graphics, numberTick);
			numberTick++;
			break;

		case 5:
			game.graphics.translate(170, statTable[4][1]);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			drawEffectLayer(game);
			game.graphics.translate(-170, -statTable[4][1]);
			// The hit number appears only when the companion's state is 14 and the target's tier
			// is 0; otherwise numberTick does not advance.
			if (GameScene.player.companion.state == 14 && BattleScreen.target.tier == 0)
			{
				drawAlignedNumber(hitAmount, 205, statTable[4][1], game.images[3], game.graphics, numberTick);
				numberTick++;
				System.out.println((new StringBuffer("flyNumStep:")).append(numberTick).toString());
			}
			break;

		case 7:
			// Slides from (170, row 4) toward (120, row 1) as turnTimer runs to 8. offsetX reaches
			// 50, the gap between 170 and 120, and offsetY reaches the row difference. At
			// turnTimer 4, offsetX is 25, so x is 145.
			offsetX = 50 * BattleScreen.turnTimer / 8;
			offsetY = (statTable[4][1] - statTable[1][1]) * BattleScreen.turnTimer / 8;
			game.graphics.translate(170 - offsetX, statTable[4][1] - offsetY);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			game.graphics.translate(-(170 - offsetX), -statTable[4][1] + offsetY);
			break;

		case 8:
			// Moves right from 170 by up to 100 pixels as turnTimer reaches 8; at turnTimer 2, x
			// is 195.
			offsetX = 100 * BattleScreen.turnTimer / 8;
			game.graphics.translate(170 + offsetX, statTable[4][1]);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			game.graphics.translate(-(170 + offsetX), -statTable[4][1]);
			break;

		case 9:
			game.graphics.translate(170, statTable[4][1]);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			drawEffectLayer(game);
			game.graphics.translate(-170, -statTable[4][1]);
			drawAlignedNumber(hitAmount, 206, statTable[4][1], game.images[2], game.graphics, numberTick);
			numberTick++;
			break;

		case 10:
			game.graphics.translate(120, statTable[1][1]);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			drawEffectLayer(game);
			game.graphics.translate(-120, -statTable[1][1]);
			break;

		case 11:
			game.graphics.translate(120, statTable[1][1]);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			game.graphics.translate(-120, -statTable[1][1]);
			break;

		case 12:
			game.graphics.translate(170, statTable[4][1]);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			game.graphics.translate(-170, -statTable[4][1]);
			break;

		case 15:
			game.graphics.translate(170, statTable[4][1]);
			game.graphics.setClip(-120, -160, 240, 320);
			BattleScreen.playerAnim.paint(game.graphics);
			drawEffectLayer(game);
			game.graphics.translate(-170, -statTable[4][1]);
			// HP gain is drawn 20 pixels above MP gain. Each number drawn adds 1 to numberTick, so
			// when both are shown it rises by 2 per call.
			if (hpGain > 0)
			{
				drawAlignedNumber(hpGain, 205, statTable[4][1] - 20, game.images[3], game.graphics, numberTick);
				numberTick++;
				System.out.println((new StringBuffer("flyNumStep:")).append(numberTick).toString());
			}
			if (mpGain > 0)
			{
				drawAlignedNumber(mpGain, 205, statTable[4][1], game.images[4], game.graphics, numberTick);
				numberTick++;
				System.out.println((new StringBuffer("flyNumStep:")).append(numberTick).toString());
			}
			break;

		case 6:
		case 13:
		case 14:
		default:
			break;
		}
		BattleScreen.playerAnim.nextSubFrame();
		drawHud(game);
	}

	/**
	 * Called by drawEffects while the origin is still translated to the fighter's anchor, so each
	 * 36-pixel shift here is relative to that anchor and is undone before returning.
	 */
	private void drawEffectLayer(Game game)
	{
		switch (state)
		{
		case 3:
			if (currentSkill.kind == 3)
			{
				BattleScreen.effects[2].paint(game.graphics);
				BattleScreen.effects[2].nextSubFrame();
			}
			return;

		case 4:
			if (BattleScreen.activeEnemy.state == 2)
			{
				BattleScreen.effects[1].setFrameRaw(0);
				game.graphics.translate(36, 0);
				BattleScreen.effects[1].paint(game.graphics);
				game.graphics.translate(-36, 0);
				BattleScreen.effects[1].nextSubFrame();
			} else
			if (BattleScreen.activeEnemy.state == 3)
				if (BattleScreen.activeEnemy.currentSkill.kind == 11 || BattleScreen.activeEnemy.currentSkill.kind == 13 || BattleScreen.activeEnemy.currentSkill.kind == 17)
				{
					game.graphics.translate(36, 0);
					BattleScreen.effects[0].paint(game.graphics);
					game.graphics.translate(-36, 0);
					BattleScreen.effects[0].nextSubFrame();
				} else
				if (BattleScreen.activeEnemy.currentSkill.kind == 14)
				{
					game.graphics.translate(36, 0);
					BattleScreen.effects[8].paint(game.graphics);
					game.graphics.translate(-36, 0);
					BattleScreen.effects[8].nextSubFrame();
				} else
				if (BattleScreen.activeEnemy.currentSkill.kind == 16)
				{
					BattleScreen.effects[1].setFrameRaw(1);
					game.graphics.translate(36, 0);
					BattleScreen.effects[1].paint(game.graphics);
					game.graphics.translate(-36, 0);
					BattleScreen.effects[1].nextSubFrame();
				}
			return;

		case 5:
			if (GameScene.player.companion.state == 14 && BattleScreen.target.tier == 0)
			{
				// Skill kind 5 leaves the switch through this break and reaches the effects[11]
				// paint after it.
				if (GameScene.player.companion.currentSkill.kind == 5)
					break;
				if (GameScene.player.companion.currentSkill.kind == 7)
				{
					BattleScreen.effects[12].paint(game.graphics);
					BattleScreen.effects[12].nextSubFrame();
				}
			}
			return;

		case 9:
			if (BattleScreen.activeEnemy.currentSkill.kind == 12 || BattleScreen.activeEnemy.currentSkill.kind == 15)
			{
				// effectFlags[10] permits one nextSubFrame and is then cleared, so the effect
				// holds its sub-frame until the flag is set again.
				if (BattleScreen.effectFlags[10])
				{
					BattleScreen.effects[10].nextSubFrame();
					BattleScreen.effectFlags[10] = false;
				}
				game.graphics.translate(36, 0);
				BattleScreen.effects[10].paint(game.graphics);
				game.graphics.translate(-36, 0);
			}
			return;

		case 10:
			if (currentSkill != null)
			{
				if (currentSkill.kind == 2 || currentSkill.kind == 4)
				{
					BattleScreen.effects[3].paint(game.graphics);
					BattleScreen.effects[3].nextSubFrame();
				} else
				if (GameScene.player.currentSkill.kind == 3)
				{
					BattleScreen.effects[2].paint(game.graphics);
					BattleScreen.effects[2].nextSubFrame();
				}
			}
			return;

		case 15:
			BattleScreen.effects[11].paint(game.graphics);
			BattleScreen.effects[11].nextSubFrame();
			return;

		case 6:
		case 7:
		case 8:
		case 11:
		case 12:
		case 13:
		case 14:
		default:
			return;
		}
		// Only the kind-5 break in case 5 reaches this code; every other path returns inside the
		// switch.
		BattleScreen.effects[11].paint(game.graphics);
		BattleScreen.effects[11].nextSubFrame();
	}

	/**
	 * Each image is drawn through its own clip, and the clip is left at the last rectangle on
	 * return. A full bar is 64 pixels wide: width = 64 * hp / maxHp, so hp 35 of 70 gives 32. hp
	 * and mp go through drawNumberLeft at x 77 and the maxima through drawNumber at x 88, with
	 * images[19] drawn at x 79 between them.
	 */
	private void drawHud(Game game)
	{
		game.graphics.setClip(2, 285, 27, 26);
		game.graphics.drawImage(game.images[1], 2, 285, 0);
		game.graphics.setClip(30, 285, 16, 9);
		game.graphics.drawImage(GameRenderer.images[16], 30, 285, 0);
		game.graphics.setClip(30, 302, 16, 9);
		game.graphics.drawImage(GameRenderer.images[17], 30, 302, 0);
		game.graphics.setClip(50, 285, 67, 8);
		game.graphics.drawImage(GameRenderer.images[13], 50, 285, 0);
		game.graphics.setClip(50, 304, 67, 8);
		game.graphics.drawImage(GameRenderer.images[13], 50, 304, 0);
		game.graphics.setClip(52, 286, 64 * hp / maxHp, 5);
		game.graphics.drawImage(GameRenderer.images[14], 52, 286, 0);
		game.graphics.setClip(52, 305, 64 * mp / maxMp, 5);
		game.graphics.drawImage(GameRenderer.images[15], 52, 305, 0);
		drawNumberLeft(hp, 77, 277, 0, GameRenderer.images[18], game.graphics);
		drawNumber(maxHp, 88, 277, 0, GameRenderer.images[18], game.graphics);
		drawNumberLeft(mp, 77, 296, 0, GameRenderer.images[18], game.graphics);
		drawNumber(maxMp, 88, 296, 0, GameRenderer.images[18], game.graphics);
		game.graphics.setClip(79, 277, 8, 8);
		game.graphics.drawImage(GameRenderer.images[19], 79, 277, 0);
		game.graphics.setClip(79, 296, 8, 8);
		game.graphics.drawImage(GameRenderer.images[19], 79, 296, 0);
	}

	/**
	 * The camera is centred on the tile's middle (tile x + 12) and clamped to the map. For posX
	 * 48, 48 - 120 + 12 = -60, which clamps to 0. clipX and clipY start 96 pixels, four tiles,
	 * left of and above the player and are clamped so the 288x360 region stays inside the map. The
	 * view is then marked dirty and scrolled.
	 */
	public final void moveTo(short tileIndex, byte direction)
	{
		this.direction = direction;
		this.tileIndex = tileIndex;
		posX = GameScene.sceneData.map.tiles[this.tileIndex][1];
		posY = GameScene.sceneData.map.tiles[this.tileIndex][2];
		cameraX = (short)(posX - 120 + 12);
		if (cameraX < 0)
			cameraX = 0;
		else
		if (cameraX + 240 > GameScene.sceneData.map.pixelWidth)
			cameraX = (short)(GameScene.sceneData.map.pixelWidth - 240);
		cameraY = (short)(posY - 160 + 12);
		if (cameraY < 0)
			cameraY = 0;
		else
		if (cameraY + 320 > GameScene.sceneData.map.pixelHeight)
			cameraY = (short)(GameScene.sceneData.map.pixelHeight - 320);
		clipX = (short)(posX - 96);
		if (clipX < 0)
			clipX = 0;
		else
		if (clipX + viewWidth > GameScene.sceneData.map.pixelWidth)
			clipX = (short)(GameScene.sceneData.map.pixelWidth - viewWidth);
		clipY = (short)(posY - 96);
		if (clipY < 0)
			clipY = 0;
		else
		if (clipY + viewHeight > GameScene.sceneData.map.pixelHeight)
			clipY = (short)(GameScene.sceneData.map.pixelHeight - viewHeight);
		GameScene.viewDirty = true;
		GameScene.scrollCamera();
	}

	/**
	 * Opens all four directions for updateMovement again.
	 */
	public final void clearBlockedDirections()
	{
		for (int i = 0; i < directionBlocked.length; i++)
			directionBlocked[i] = 0;

	}

	public final void blockDirection(byte actionIndex)
	{
		// A nonzero flag stops updateMovement from stepping in that direction (0 up, 1 right, 2
		// down, 3 left) until clearBlockedDirections.
		directionBlocked[actionIndex] = 1;
	}

	/**
	 * Adds exactly one to level and to each of the four base stats, and refills HP and MP to the
	 * new maxima.
	 */
	public final void levelUp()
	{
		level++;
		// skillCount changes only at the exact levels 5, 14, 20 and 28. This relies on level rising by
		// one per call.
		if (level == 5)
			skillCount = 2;
		else
		if (level == 14)
			skillCount = 3;
		else
		if (level == 20)
			skillCount = 4;
		else
		if (level == 28)
			skillCount = 5;
		// The curves start at 70 HP and 40 MP for level 1, matching initStats. For level 2, maxHp is
		// 0 + 15 + 70 = 85 and maxMp is 0 + 8 + 40 = 48. The squared terms use integer division,
		// so they add nothing until level 4 for HP and level 5 for MP.
		maxHp = (short)((level - 1) * (level - 1) / 5 + 15 * (level - 1) + 70);
		maxMp = (short)((level - 1) * (level - 1) / 10 + 8 * (level - 1) + 40);
		hp = maxHp;
		mp = maxMp;
		attack++;
		defense++;
		magicAttack++;
		magicDefense++;
		// This must run before nextExp is recomputed below. It subtracts the threshold just
		// reached, so any surplus carries into the next level.
		exp -= nextExp;
		int iterations = (level + 1) / 3;
		int base = 1;
		for (int i = 0; i < iterations; i++)
			base *= 2;

		// The reward threshold doubles every three levels. base is 2 to the power (level + 1) / 3,
		// and the last factor cycles through 3, 4 and 5. For level 2 this gives 18*2*3/3 = 36, level
		// 3 gives 48, level 4 gives 60, and level 5 gives 18*4*3/3 = 72.
		nextExp = 18 * base * ((level + 1) % 3 + 3) / 3;
	}

	/**
	 * GameScene.subMode selects the category kept: 0 keeps category 0 and 1 keeps category 1,
	 * while any other value leaves filteredItems empty. The kept cards are the same objects as in
	 * items, so changes made through filteredItems affect the inventory.
	 */
	public final void filterCharacterCards()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((GameScene.subMode == 0 && currentItem.category == 0) || (GameScene.subMode == 1 && currentItem.category == 1))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * The same selection as filterCharacterCards, keeping category 2 for subMode 0 and category 3
	 * for subMode 1.
	 */
	public final void filterBuffCards()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((GameScene.subMode == 0 && currentItem.category == 2) || (GameScene.subMode == 1 && currentItem.category == 3))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * Keeps category 4 for subMode 0 and category 5 for subMode 1.
	 */
	public final void filterAccessoryCards()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((GameScene.subMode == 0 && currentItem.category == 4) || (GameScene.subMode == 1 && currentItem.category == 5))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * Keeps category 6 for subMode 0 and category 7 for subMode 1.
	 */
	public final void filterChargeCards()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((GameScene.subMode == 0 && currentItem.category == 6) || (GameScene.subMode == 1 && currentItem.category == 7))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * itemIndex indexes filteredItems, so the matching filter must have run. slotType 0 to 3
	 * selects both the slot and the cast, and a card of another class at that index throws
	 * ClassCastException. The old card's bonuses are subtracted before the new ones are added:
	 * attack 10 with an old +3 card becomes 7, then 12 with a new +5 card. Re-equipping the same
	 * card leaves the stats unchanged.
	 */
	public final void equipItem(Fighter target, short itemIndex, int slotType)
	{
		if (filteredItems.size() > 0)
			switch (slotType)
			{
			case 0:
				if (target.equipment != null)
				{
					target.attack -= target.equipment.attack;
					target.magicAttack -= target.equipment.magicAttack;
					target.equipment.equipped = false;
				}
				target.attack += ((Character)filteredItems.elementAt(itemIndex)).attack;
				target.magicAttack += ((Character)filteredItems.elementAt(itemIndex)).magicAttack;
				((Character)filteredItems.elementAt(itemIndex)).equipped = true;
				target.equipment = (Character)filteredItems.elementAt(itemIndex);
				break;

			case 1:
				if (target.buff != null)
				{
					target.defense -= target.buff.defense;
					target.magicDefense -= target.buff.magicDefense;
					target.buff.equipped = false;
				}
				target.defense += ((Buff)filteredItems.elementAt(itemIndex)).defense;
				target.magicDefense += ((Buff)filteredItems.elementAt(itemIndex)).magicDefense;
				((Buff)filteredItems.elementAt(itemIndex)).equipped = true;
				target.buff = (Buff)filteredItems.elementAt(itemIndex);
				break;

			case 2:
				if (target.accessory != null)
				{
					target.defense -= target.accessory.defense;
					target.critRate -= target.accessory.critRate;
					target.accessory.equipped = false;
				}
				target.defense += ((Accessory)filteredItems.elementAt(itemIndex)).defense;
				target.critRate += ((Accessory)filteredItems.elementAt(itemIndex)).critRate;
				((Accessory)filteredItems.elementAt(itemIndex)).equipped = true;
				target.accessory = (Accessory)filteredItems.elementAt(itemIndex);
				break;

			case 3:
				// Charge cards replace element and evadeRate instead of adding to them, so
				// nothing is subtracted from the previous card.
				target.element = (byte)((ChargeCard)filteredItems.elementAt(itemIndex)).element;
				target.evadeRate = (byte)((ChargeCard)filteredItems.elementAt(itemIndex)).evadeRate;
				if (target.chargeCard != null)
					target.chargeCard.equipped = false;
				((ChargeCard)filteredItems.elementAt(itemIndex)).equipped = true;
				target.chargeCard = (ChargeCard)filteredItems.elementAt(itemIndex);
				break;
			}
	}

	/**
	 * Keeps types 0 to 25, the types that addItem never stacks.
	 */
	public final void filterEquipment()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if (currentItem.typeId < 26)
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * Keeps types 26-28 and 29-34. Unlike the other filters, it uses an index loop and casts each
	 * kept card to its class.
	 */
	public final void filterCharacterMaterials()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (int i = 0; i < items.size(); i++)
		{
			currentItem = (Card)items.elementAt(i);
			if (currentItem.typeId > 25 && currentItem.typeId < 29)
			{
				System.out.println("MakingStone");
				filteredItems.addElement((Item)items.elementAt(i));
				System.out.println("MakingStone");
			} else
			if (currentItem.typeId > 28 && currentItem.typeId < 35)
			{
				System.out.println("InsertStone");
				filteredItems.addElement((EffectSlot)items.elementAt(i));
				System.out.println("InsertStone");
			}
		}

		currentItem = null;
	}

	/**
	 * Keeps types 26-28 plus 35-40. Types 26-28 are kept by every material filter.
	 */
	public final void filterBuffMaterials()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((currentItem.typeId > 25 && currentItem.typeId < 29) || (currentItem.typeId > 34 && currentItem.typeId < 41))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * Keeps 26-28, 35-37 and 41-43, so 35-37 are shared with filterBuffMaterials.
	 */
	public final void filterAccessoryMaterials()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((currentItem.typeId > 25 && currentItem.typeId < 29) || (currentItem.typeId > 34 && currentItem.typeId < 38) || (currentItem.typeId > 40 && currentItem.typeId < 44))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * Keeps 26-28 and the whole 44-55 range, which the sun, moon, star and cloud filters split
	 * into groups of three.
	 */
	public final void filterChargeCardMaterials()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((currentItem.typeId > 25 && currentItem.typeId < 29) || (currentItem.typeId > 43 && currentItem.typeId < 56))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * Keeps 26-28 and 44-46.
	 */
	public final void filterSunMaterials()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((currentItem.typeId > 25 && currentItem.typeId < 29) || (currentItem.typeId > 43 && currentItem.typeId < 47))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * Keeps 26-28 and 47-49.
	 */
	public final void filterMoonMaterials()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((currentItem.typeId > 25 && currentItem.typeId < 29) || (currentItem.typeId > 46 && currentItem.typeId < 50))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * Keeps 26-28 and 50-52.
	 */
	public final void filterStarMaterials()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((currentItem.typeId > 25 && currentItem.typeId < 29) || (currentItem.typeId > 49 && currentItem.typeId < 53))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * Keeps 26-28 and 53-55.
	 */
	public final void filterCloudMaterials()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if ((currentItem.typeId > 25 && currentItem.typeId < 29) || (currentItem.typeId > 52 && currentItem.typeId < 56))
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * Applies currentItem as a material to targetItem, both set by the caller, and returns one of
	 * a fixed set of message strings. Types 26-28 fill a slot and are refused once level reaches
	 * maxLevel. Types 29-55 fill a socket and are refused when sockets are full. Any other type
	 * returns the initial string, the same one a failed roll returns. On either roll outcome count
	 * drops by one, and the card leaves items only when count falls below 0.
	 */
	public final String enhanceItem()
	{
		// The roll is 0 to 99, so a stone's and an effect's successRate act as percent success
		// rates. For example, successRate 30 succeeds on rolls 0 to 29.
		int powerSpecial = Game.randomRange(0, 99);
		String resultMessage = "\u7149\u5316\u5931\u6557";
		if (currentItem.typeId > 25 && currentItem.typeId < 29)
		{
			if (targetItem.level >= targetItem.maxLevel)
				return "\u5DF2\u5230\u9054\u6700\u9AD8\u7D1A";
			Item item = (Item)currentItem;
			if (powerSpecial < item.successRate)
			{
				// update is called on every success that leaves usedSlots at or above
				// slotCapacity.
				targetItem.usedSlots++;
				if (targetItem.usedSlots >= targetItem.slotCapacity)
					targetItem.update();
				item.count--;
				if (item.count < 0)
				{
					// Removes the first card in items whose typeId matches the used material.
					for (int i = 0; i < items.size(); i++)
						if (((Card)items.elementAt(i)).typeId == item.typeId)
						{
							items.removeElementAt(i);
							return "\u7149\u5316\u6210\u529F";
						}

					return "\u7149\u5316\u6210\u529F";
				}
				return "\u7149\u5316\u6210\u529F";
			} else
			{
				item.count--;
				if (item.count < 0)
				{
					for (int i = 0; i < items.size(); i++)
						if (((Card)items.elementAt(i)).typeId == item.typeId)
						{
							items.removeElementAt(i);
							return "\u7149\u5316\u5931\u6557";
						}

					return "\u7149\u5316\u5931\u6557";
				}
			}
		} else
		if (currentItem.typeId > 28 && currentItem.typeId < 56)
		{
			if (targetItem.usedSockets >= targetItem.socketCapacity)
				return "\u7121\u6CD5\u5D4C\u5165\u66F4\u591A";
			EffectSlot effect = (EffectSlot)currentItem;
			if (powerSpecial < effect.successRate)
			{
				targetItem.usedSockets++;
				// The category picks both the card's class and who gets the bonus when it is
				// equipped: even categories update this fighter, odd ones the companion. For
				// example, category 3 adds defense to the Buff and, if equipped, to the companion.
				if (targetItem.category == 0)
				{
					((Character)targetItem).attack += effect.attack;
					((Character)targetItem).magicAttack += effect.magicAttack;
					if (targetItem.equipped)
					{
						attack += effect.attack;
						magicAttack += effect.magicAttack;
					}
				} else
				if (targetItem.category == 1)
				{
					((Character)targetItem).attack += effect.attack;
					((Character)targetItem).magicAttack += effect.magicAttack;
					if (targetItem.equipped)
					{
						companion.attack += effect.attack;
						companion.magicAttack += effect.magicAttack;
					}
				} else
				if (targetItem.category == 2)
				{
					((Buff)targetItem).defense += effect.defense;
					((Buff)targetItem).magicDefense += effect.magicDefense;
					if (targetItem.equipped)
					{
						defense += effect.defense;
						magicDefense += effect.magicDefense;
					}
				} else
				if (targetItem.category == 3)
				{
					((Buff)targetItem).defense += effect.defense;
					((Buff)targetItem).magicDefense += effect.magicDefense;
					if (targetItem.equipped)
					{
						companion.defense += effect.defense;
						companion.magicDefense += effect.magicDefense;
					}
				} else
				if (targetItem.category == 4)
				{
					((Accessory)targetItem).defense += effect.defense;
					((Accessory)targetItem).critRate += effect.critRate;
					if (targetItem.equipped)
					{
						defense += effect.defense;
						critRate += effect.critRate;
					}
				} else
				if (targetItem.category == 5)
				{
					((Accessory)targetItem).defense += effect.defense;
					((Accessory)targetItem).critRate += effect.critRate;
					if (targetItem.equipped)
					{
						companion.defense += effect.defense;
						companion.critRate += effect.critRate;
					}
				} else
				if (targetItem.category == 6)
				{
					// element is set only by the first effect inserted, while evadeRate grows
					// with each one.
					if (((ChargeCard)targetItem).element == 0)
						((ChargeCard)targetItem).element = effect.element;
					((ChargeCard)targetItem).evadeRate += effect.evadeRate;
					if (targetItem.equipped)
					{
						element = (byte)((ChargeCard)targetItem).element;
						evadeRate = (byte)((ChargeCard)targetItem).evadeRate;
					}
				} else
				if (targetItem.category == 7)
				{
					if (((ChargeCard)targetItem).element == 0)
						((ChargeCard)targetItem).element = effect.element;
					((ChargeCard)targetItem).evadeRate += effect.evadeRate;
					if (targetItem.equipped)
					{
						companion.element = (byte)((ChargeCard)targetItem).element;
						companion.evadeRate = (byte)((ChargeCard)targetItem).evadeRate;
					}
				}
				effect.count--;
				if (effect.count < 0)
				{
					for (int i = 0; i < items.size(); i++)
						if (((Card)items.elementAt(i)).typeId == effect.typeId)
						{
							items.removeElementAt(i);
							return "\u7149\u5316\u6210\u529F";
						}

					return "\u7149\u5316\u6210\u529F";
				}
				return "\u7149\u5316\u6210\u529F";
			} else
			{
				effect.count--;
				if (effect.count < 0)
				{
					for (int i = 0; i < items.size(); i++)
						if (((Card)items.elementAt(i)).typeId == effect.typeId)
						{
							items.removeElementAt(i);
							return "\u7149\u5316\u5931\u6557";
						}

					return "\u7149\u5316\u5931\u6557";
				}
			}
		}
		return resultMessage;
	}

	/**
	 * Keeps only category-10 cards; applyRecoveryItem indexes into this list.
	 */
	public final void filterTraps()
	{
		if (!filteredItems.isEmpty())
			filteredItems.removeAllElements();
		for (enumerator = items.elements(); enumerator.hasMoreElements();)
		{
			currentItem = (Card)enumerator.nextElement();
			if (currentItem.category == 10)
				filteredItems.addElement(currentItem);
		}

		currentItem = null;
	}

	/**
	 * itemIndex indexes filteredItems, normally after filterTraps. The gains are stored on the
	 * target for drawEffects' state 15 and then added, with HP and MP clamped: hp 60 of 70 plus 30
	 * gives 70. Because filteredItems order differs from items, a used-up card is removed from
	 * items by matching typeId rather than by index.
	 */
	public final void applyRecoveryItem(Fighter target, short itemIndex)
	{
		if (filteredItems.size() > 0)
		{
			target.hpGain = ((Trap)filteredItems.elementAt(itemIndex)).hpGain;
			target.mpGain = ((Trap)filteredItems.elementAt(itemIndex)).mpGain;
			target.hp += ((Trap)filteredItems.elementAt(itemIndex)).hpGain;
			target.mp += ((Trap)filteredItems.elementAt(itemIndex)).mpGain;
			if (target.hp > target.maxHp)
				target.hp = target.maxHp;
			if (target.mp > target.maxMp)
				target.mp = target.maxMp;
			((Trap)filteredItems.elementAt(itemIndex)).count--;
			if (((Trap)filteredItems.elementAt(itemIndex)).count < 0)
			{
				byte originalTypeId = ((Trap)filteredItems.elementAt(itemIndex)).typeId;
				for (int j = 0; j < items.size(); j++)
					if (((Card)items.elementAt(j)).typeId == originalTypeId)
					{
						items.removeElementAt(j);
						return;
					}

			}
		}
	}

	/**
	 * Unlike applyRecoveryItem, itemIndex indexes items directly, so a used-up card is removed at
	 * that same index.
	 */
	public final void applyConsumable(Fighter target, short itemIndex)
	{
		if (items.size() > 0)
		{
			target.hpGain = ((Trap)items.elementAt(itemIndex)).hpGain;
			target.mpGain = ((Trap)items.elementAt(itemIndex)).mpGain;
			target.hp += ((Trap)items.elementAt(itemIndex)).hpGain;
			target.mp += ((Trap)items.elementAt(itemIndex)).mpGain;
			if (target.hp > target.maxHp)
				target.hp = target.maxHp;
			if (target.mp > target.maxMp)
				target.mp = target.maxMp;
			((Trap)items.elementAt(itemIndex)).count--;
			if (((Trap)items.elementAt(itemIndex)).count < 0)
				items.removeElementAt(itemIndex);
		}
	}

	/**
	 * The companion casts and pays the cost. Type 0 heals 60 + magicAttack for 18 MP, and any
	 * other type heals 120 + 3 × magicAttack for 50 MP. With magicAttack 6 that is 66 or 138.
	 * Healed HP is capped at maxHp.
	 */
	public final void castHeal(Fighter otherFighter, int skillType)
	{
		if (skillType == 0)
		{
			otherFighter.hp += 60 + companion.magicAttack;
			if (otherFighter.hp > otherFighter.maxHp)
				otherFighter.hp = otherFighter.maxHp;
			companion.mp -= 18;
		} else
		{
			otherFighter.hp += 120 + 3 * companion.magicAttack;
			if (otherFighter.hp > otherFighter.maxHp)
				otherFighter.hp = otherFighter.maxHp;
			companion.mp -= 50;
		}
	}

	/**
	 * Pays a quarter of the price with integer division, so price 30 gives 7. Each sale lowers
	 * count by one, and the card is removed once count falls below 0.
	 */
	public final void sellItem(short itemIndex)
	{
		if (items.size() > 0)
		{
			money += ((Card)items.elementAt(itemIndex)).price / 4;
			((Card)items.elementAt(itemIndex)).count--;
			if (((Card)items.elementAt(itemIndex)).count < 0)
				items.removeElementAt(itemIndex);
		}
	}

	/**
	 * Number of skills unlocked, 1 to 5, raised only at specific levels in levelUp.
	 */
	public byte skillCount;
	/**
	 * Top-left of the 240x320 view in map pixels, clamped by updateMovement and moveTo.
	 */
	public static short cameraX;
	public static short cameraY;
	public byte direction;
	/**
	 * Row-major tile index (row * rowCount + column), stepped by ±1 or ±rowCount.
	 */
	public short tileIndex;
	public short posX;
	public short posY;
	public static byte facing;
	public Sprite sprite;
	public Sprite effectSprite;
	public Companion companion;
	public byte frame;
	/**
	 * Top-left of the 288x360 region set by moveTo around the player.
	 */
	public static short clipX;
	public static short clipY;
	public static short scriptCameraX;
	public static short scriptCameraY;
	public short storyProgress;
	public static short viewWidth;
	public static short viewHeight;
	public static boolean visible;
	/**
	 * Full inventory; each stacking type (above 25) keeps one card whose count grows.
	 */
	public Vector items = new Vector();
	/**
	 * Rebuilt by the filter methods and sharing card objects with items.
	 */
	public Vector filteredItems = new Vector();
	public Enumeration enumerator;
	/**
	 * Scratch card reused by the inventory methods, which mostly reset it to null. enhanceItem and
	 * buyItem instead read it as input.
	 */
	public Card currentItem;
	/**
	 * The card that enhanceItem upgrades with currentItem.
	 */
	public Card targetItem;
	private int offsetX;
	private int offsetY;
	/**
	 * One flag per direction (0 up, 1 right, 2 down, 3 left).
	 */
	public byte directionBlocked[] = new byte[4];
	/**
	 * Counts 4-pixel moves, 0 to 5, within the current tile.
	 */
	public byte stepCounter;
	/**
	 * Set by updateMovement when an active NPC is ahead; nothing in this class clears it.
	 */
	public boolean blocked;
	/**
	 * Raised by sellItem and lowered by buyItem.
	 */
	public int money;

}

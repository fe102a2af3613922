/**
 * Holds one scripted map command and performs it against static game state in GameScene, MapEvent,
 * PlayerCharacter and BattleScreen. type picks the action, and each action reads only its own
 * fields, such as dialogId for dialogs, targetId and value for moving NPCs, or monsterId and
 * amount for battles. A command that leaves done false needs more execute calls; camera scrolls
 * and walks finish over several calls that way. Types 8, 9, 11, 17 and 18 do their work without
 * the storyProgress range check.
 */
public final class ScriptEvent
{

	public byte type;
	public byte param;
	public byte moveSteps;
	public short targetId;
	public short value;
	public byte monsterId;
	public byte amount;
	public byte direction;
	public byte delta;
	/**
	 * Steps left in a type 5 scroll; zeroed when the scroll finishes.
	 */
	public short counter;
	public short minValue;
	public short sceneId;
	public short target;
	public boolean done = false;
	public short rangeMin;
	public short rangeMax;
	public short dialogId;
	public short itemId;
	public short itemCount;
	public short shopId;


	// Runs one step of this script command; done is set once it has finished.
	public final void execute()
	{
		// Each case checks that player.storyProgress lies in rangeMin..rangeMax and otherwise only
		// marks itself done. Cases that break reach done = true at the end. Cases that return
		// without setting done run again on the next call.
		switch (this.type)
		{
			case 0:
			case 16:
				// Cleared first, so a command out of range or with an unknown dialogId leaves no
				// dialog to show.
				GameScene.dialogLines = null;
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					for (int i = 0; i < MapEvent.dialogs.length; ++i)
					{
						// The first dialog with a matching id wins.
						if (this.dialogId == MapEvent.dialogs[i].id)
						{
							GameScene.dialogLines = MapEvent.dialogs[i].pages;
							break;
						}
					}
					this.done = true;
					return;
				} else
				{
					this.done = true;
					return;
				}
			case 1:
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					GameScene.player.direction = this.param;
					// When the current event's moveSteps is 0 the player stops and the command
					// ends; otherwise the player moves on and this command repeats.
					if (MapEvent.events[MapEvent.currentEvent].moveSteps == 0)
					{
						PlayerCharacter.stopMoving();
						GameScene.player.state = 0;
						break;
					} else
					{
						GameScene.player.startMoving();
						return;
					}
				} else
				{
					this.done = true;
					return;
				}
			case 2:
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					// The flag and saved position are written even when no NPC on the current map
					// has this pointIndex; otherwise only the first match is moved.
					MapEvent.activeFlags[this.targetId] = true;
					MapEvent.savedPositions[this.targetId] = this.value;
					for (int i = 0; i < GameScene.sceneData.map.npcs.length; ++i)
					{
						if (GameScene.sceneData.map.npcs[i] != null
								&& GameScene.sceneData.map.npcs[i].pointIndex == this.targetId)
						{
							GameScene.sceneData.map.npcs[i].setPosIndex(this.value);
							break;
						}
					}
					this.done = true;
					return;
				} else
				{
					this.done = true;
					return;
				}
			case 3:
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					// The flag is cleared whether or not a loaded NPC matches; only the first
					// match is deactivated.
					MapEvent.activeFlags[this.targetId] = false;
					for (int i = 0; i < GameScene.sceneData.map.npcs.length; ++i)
					{
						if (GameScene.sceneData.map.npcs[i] != null
								&& GameScene.sceneData.map.npcs[i].pointIndex == this.targetId)
						{
							GameScene.sceneData.map.npcs[i].deactivate();
							break;
						}
					}
					this.done = true;
					return;
				} else
				{
					this.done = true;
					return;
				}
			case 4:
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					BattleScreen.enemies = new Enemy[this.amount];
					GameScene.sceneData.monsterNum = this.amount;
					for (int i = 0; i < BattleScreen.enemies.length; ++i)
					{
						BattleScreen.enemies[i] = new Enemy();
						BattleScreen.enemies[i].setMonsterId(this.monsterId);
						// Enemy i takes slot i, so amount 3 gives slots 0, 1 and 2, while a lone
						// enemy goes to slot 1.
						BattleScreen.enemies[i].unitSlot = (byte) i;
						if (this.amount == 1)
						{
							BattleScreen.enemies[i].unitSlot = 1;
						}
					}
					GameScene.player.state = 5;
					BattleScreen.canFlee = false;
					break;
				} else
				{
					this.done = true;
					return;
				}
			case 5:
				// Scrolls the view by delta pixels per call for counter steps.
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					// Zero in both marks a scroll not yet begun, so the first call copies the live
					// camera; the final call sets both back to 0.
					if (PlayerCharacter.scriptCameraX == 0 && PlayerCharacter.scriptCameraY == 0)
					{
						PlayerCharacter.scriptCameraX = PlayerCharacter.cameraX;
						PlayerCharacter.scriptCameraY = PlayerCharacter.cameraY;
					}
					PlayerCharacter.facing = this.direction;
					switch (this.direction)
					{
						case 0:
						case 2:
							// counter - 1 > 0 means more steps remain: with counter 3 the first
							// two calls move and count down, and the third moves once more and
							// finishes, so three moves; counter 0 or 1 gives one move.
							if (this.counter - 1 > 0)
							{
								PlayerCharacter.scriptCameraY += this.delta * GameData.dirY[this.direction];
								// The live camera follows only while the scrolled value stays
								// between 0 and pixelHeight - 320; past that the camera holds
								// while scriptCameraY keeps moving.
								if (PlayerCharacter.scriptCameraY >= 0 && PlayerCharacter.scriptCameraY <= GameScene.sceneData.map.pixelHeight - 320)
								{
									PlayerCharacter.cameraY = PlayerCharacter.scriptCameraY;
								}
								--this.counter;
							} else
							{
								PlayerCharacter.scriptCameraY += this.delta * GameData.dirY[this.direction];
								if (PlayerCharacter.scriptCameraY >= 0 && PlayerCharacter.scriptCameraY <= GameScene.sceneData.map.pixelHeight - 320)
								{
									PlayerCharacter.cameraY = PlayerCharacter.scriptCameraY;
								}
								PlayerCharacter.scriptCameraX = 0;
								PlayerCharacter.scriptCameraY = 0;
								this.counter = 0;
								this.done = true;
							}
							return;
						case 1:
						case 3:
							if (this.counter - 1 > 0)
							{
								PlayerCharacter.scriptCameraX += this.delta * GameData.dirX[this.direction];
								if (PlayerCharacter.scriptCameraX >= 0 && PlayerCharacter.scriptCameraX <= GameScene.sceneData.map.pixelWidth - 240)
								{
									PlayerCharacter.cameraX = PlayerCharacter.scriptCameraX;
								}
								--this.counter;
								return;
							} else
							{
								PlayerCharacter.scriptCameraX += this.delta * GameData.dirX[this.direction];
								if (PlayerCharacter.scriptCameraX >= 0 && PlayerCharacter.scriptCameraX <= GameScene.sceneData.map.pixelWidth - 240)
								{
									PlayerCharacter.cameraX = PlayerCharacter.scriptCameraX;
								}
								PlayerCharacter.scriptCameraX = 0;
								PlayerCharacter.scriptCameraY = 0;
								this.counter = 0;
								this.done = true;
								return;
							}
						// Any other direction returns with done still false, so the command
						// repeats on each call.
						default:
							return;
					}
				} else
				{
					this.done = true;
					return;
				}
			case 6:
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					// Raises storyProgress to minValue. Both this path and the one where it is
					// already at or above minValue end done.
					if (GameScene.player.storyProgress < this.minValue)
					{
						GameScene.player.storyProgress = this.minValue;
						break;
					}
					this.done = true;
					return;
				} else
				{
					this.done = true;
					return;
				}
			case 7:
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					// In range this type changes nothing and simply finishes.
					break;
				} else
				{
					this.done = true;
					return;
				}
			case 8:
				this.done = true;
				return;
			case 9:
				this.done = true;
				return;
			case 10:
				GameScene.dialogLines = null;
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					// Same lookup as types 0 and 16, plus a console line when a match is found.
					for (int i = 0; i < MapEvent.dialogs.length; ++i)
					{
						if (this.dialogId == MapEvent.dialogs[i].id)
						{
							GameScene.dialogLines = MapEvent.dialogs[i].pages;
							System.out.println("GameScene.m_str_Dialog");
							break;
						}
					}
					this.done = true;
					return;
				} else
				{
					this.done = true;
					return;
				}
			case 11:
				this.done = true;
				return;
			case 12:
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					// No break here, so every NPC with this pointIndex is turned; in range with no
					// match on the map, the command returns without done and repeats.
					for (int i = 0; i < GameScene.sceneData.map.npcs.length; ++i)
					{
						if (GameScene.sceneData.map.npcs[i] != null
								&& GameScene.sceneData.map.npcs[i].pointIndex == this.targetId)
						{
							GameScene.sceneData.map.npcs[i].direction = this.param;
							// When the current event's moveSteps is 0 the NPC stops, its posIndex
							// is saved for targetId and the command is done; otherwise it walks on
							// and the command runs again.
							if (MapEvent.events[MapEvent.currentEvent].moveSteps == 0)
							{
								GameScene.sceneData.map.npcs[i].stopMoving();
								GameScene.sceneData.map.npcs[i].state = 0;
								MapEvent.savedPositions[this.targetId] = GameScene.sceneData.map.npcs[i].posIndex;
								this.done = true;
							} else
							{
								GameScene.sceneData.map.npcs[i].startMoving();
							}
						}
					}
					return;
				} else
				{
					this.done = true;
					return;
				}
			case 13:
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					PlayerCharacter.visible = true;
					break;
				} else
				{
					this.done = true;
					return;
				}
			case 14:
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					PlayerCharacter.visible = false;
					break;
				} else
				{
					this.done = true;
					return;
				}
			case 15:
				if (GameScene.player.storyProgress >= this.rangeMin && GameScene.player.storyProgress <= this.rangeMax)
				{
					// Puts a new event at pointIndex 0 on the player's tile in the last npcs slot,
					// replacing what was there; with rowCount 20 and tile 45, pixelX is 45 % 20 *
					// 24 = 120 and pixelY is 45 / 20 * 24 = 48.
					MapEvent event;
					(event = new MapEvent()).pointIndex = 0;
					event.posIndex = GameScene.player.tileIndex;
					event.pixelX = (short) (event.posIndex % GameScene.sceneData.map.rowCount * 24);
					event.pixelY = (short) (event.posIndex / GameScene.sceneData.map.rowCount * 24);
					GameScene.sceneData.map.npcs[GameScene.sceneData.map.npcs.length - 1] = event;
					MapEvent.activeFlags[0] = true;
				}
				// Reached in or out of range, so this command finishes on its first call.
				break;
			case 17:
				// Adds item itemId itemCount times, with no range check.
				for (int i = 0; i < this.itemCount; ++i)
				{
					// itemId is narrowed to a byte, so only ids up to 127 pass through unchanged.
					GameScene.player.addItem((byte) this.itemId);
				}
				break;
			case 18:
				// shopId is narrowed to a byte the same way, with no range check.
				GameScene.shopIndex = (byte) this.shopId;
				break;
			default:
				// A type with no case returns without done and so runs again on every call.
				return;
		}

		this.done = true;
	}
}

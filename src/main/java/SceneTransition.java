/*
 * Shows a loading screen between two scenes and then switches to the target scene. changeScene or
 * changeSceneWithMode records the source and target and resets the source with init. If the target
 * has no queued items, they switch at once; otherwise they install this object as game.scene. Each
 * tick then loads queued ArchiveEntry items through Game.loadImage while drawing translucent
 * bands, and loads extra images for map or battle targets once the queue runs out. advanceScene
 * then attaches the target, makes it current and starts a sound chosen by its sceneKind. The class
 * shares the static game, graphics, lastSound and nextSound with every GameRenderer.
 */
import java.io.IOException;

public final class SceneTransition extends GameRenderer
{
	public GameRenderer fromScene;
	public GameRenderer toScene;
	/**
	 * Number of queued items in toScene, captured when a change starts; loading ends once the
	 * inherited index reaches it.
	 */
	public int itemCount;
	/**
	 * When true, each tick draws the bands and loads one item; when false, one tick loads every
	 * queued item and switches.
	 */
	public boolean animated = true;

	public SceneTransition()
	{
		// Scene kind 3 marks this transition scene; advanceScene picks the sound by the current
		// scene's sceneKind.
		this.sceneKind = 3;
	}

	/**
	 * Sets the statics shared by every GameRenderer, so it must run before tick or drawFadeBands
	 * use them; graphics is read from game at this moment.
	 */
	public final void attach(Game game)
	{
		GameRenderer.game = game;
		GameRenderer.graphics = GameRenderer.game.graphics;
	}

	/**
	 * Animated change; false only when to is null, in which case nothing changes.
	 */
	public final boolean changeScene(GameRenderer from, GameRenderer to)
	{
		return startTransition(from, to, true);
	}

	/**
	 * Always animated. Sets the target's mode before its items load, and leaves
	 * this.shadePixels as it is.
	 */
	public final boolean changeSceneWithMode(GameRenderer from, GameRenderer to, byte mode)
	{
		if (to == null)
		{
			return false;
		}
		this.fromScene = from;
		this.toScene = to;
		this.toScene.mode = mode;
		this.animated = true;
		if (this.fromScene != null)
		{
			this.fromScene.init();
		}
		// An empty item list skips the loading screen and switches to the target immediately.
		this.itemCount = to.items.size();
		if (this.itemCount <= 0)
		{
			advanceScene();
		}
		else
		{
			// Once installed as game.scene, this object is ticked until loading finishes; index is
			// the cursor into to.items.
			GameRenderer.game.scene = this;
			this.index = 0;
		}
		return true;
	}

	private boolean startTransition(GameRenderer from, GameRenderer to, boolean animated)
	{
		if (to == null)
		{
			return false;
		}
		this.fromScene = from;// 跳转之前的场景
		this.toScene = to;// 要跳转的场景
		this.animated = animated;
		if (this.fromScene != null)
		{
			this.fromScene.init();
		}
		// 为values部位赋值
		this.shadePixels = new int[480];
		for (int i = 0; i < this.shadePixels.length; i++)
		{
			this.shadePixels[i] = 0x68000000;
		}
		this.itemCount = to.items.size();// 要跳转的场景的Items数目
		if (this.itemCount <= 0)
		{
			advanceScene();
		}
		else
		{
			GameRenderer.game.scene = this;
			this.index = 0;
		}
		return true;
	}

	public final void tick()
	{
		if (!this.animated)
		{
			// itemCount calls each load one queued entry, so loadAssets never returns false on
			// this path and the kind-specific images after the queue are not reached here.
			for (int i = 0; i < this.itemCount; i++)
			{
				loadAssets();
			}
			advanceScene();
			return;
		}
		// With 3 items, ticks 1 to 3 load one item each; tick 4 finds index 3, loads the extras,
		// gets false and switches.
		drawFadeBands();
		if (!loadAssets())
		{
			advanceScene();
		}
	}

	/*
	 * 加载场景资源
	 */
	private boolean loadAssets()
	{
		// Returns true after loading one queued entry, false after the queue is exhausted; the
		// cast requires toScene.items to hold ArchiveEntry objects.
		if (this.index < this.itemCount)
		{
			GameRenderer.game.loadImage((ArchiveEntry) this.toScene.items.elementAt(this.index));
			this.index++;
			return true;
		}
		// Only scene kind 0 and 2 targets load extra images here; other targets go straight to
		// advanceScene.
		if (this.toScene.sceneKind == 0)
		{
			GameScene.player.sprite = new Sprite("/zhaoyun.sprite", loadImage("56.h", 0L));
			GameScene.player.effectSprite = new Sprite("/npcSpx/0.sprite", loadImage("56.h", 2839L));
			GameRenderer.game.gameScene.buttonImage = loadImage("5.h", 119L);
			loadImage("5.h", 749L);
			GameRenderer.game.gameScene.panelImage = loadImage("5.h", 2581L);
			GameRenderer.game.gameScene.frameImage = loadImage("5.h", 1196L);
			GameRenderer.game.gameScene.iconImage = loadImage("5.h", 450L);
			loadImage("5.h", 2440L);
			GameRenderer.game.gameScene.ornamentImage = loadImage("5.h", 0L);
			GameRenderer.game.gameScene.bgImage = loadImage("5.h", 2733L);
			GameRenderer.game.gameScene.overlayImage = loadImage("5.h", 901L);
			GameRenderer.game.gameScene.headerImage = loadImage("5.h", 1049L);
			// GameData.npcImageOffsets needs at least MapEvent.sprites.length entries.
			for (int j = 0; j < MapEvent.sprites.length; j++)
			{
				MapEvent.sprites[j] = loadImage("24.h", GameData.npcImageOffsets[j]);
			}
		}
		else if (this.toScene.sceneKind == 2)
		{
			// An IOException skips the rest of this block and is printed; the method still returns
			// false, so the scene still advances.
			try
			{
				GameRenderer.game.battleScreen.menuImageIdle = loadImage("4.h", 417L);
				GameRenderer.game.battleScreen.menuImageSelected = loadImage("4.h", 0L);
				GameRenderer.game.battleScreen.panelImage = loadImage("4.h", 2546L);
				GameRenderer.game.battleScreen.frameImage = loadImage("4.h", 843L);
				loadImage("4.h", 1578L);
				GameRenderer.game.battleScreen.iconImage = loadImage("4.h", 3451L);
				GameRenderer.game.battleScreen.shadowImage = loadImage("4.h", 2696L);
				// These mapId groups are the same as in selectMapSound: 14, 15, 77 and 44..63 in one,
				// 16 and 64..76 in another.
				if ((GameScene.sceneData.mapId == 14) || (GameScene.sceneData.mapId == 15) || (GameScene.sceneData.mapId == 77) || ((GameScene.sceneData.mapId >= 44) && (GameScene.sceneData.mapId <= 63)))
				{
					GameRenderer.game.battleScreen.bgTileTop = loadImage("2.h", 0L);
					GameRenderer.game.battleScreen.bgTileBottom = loadImage("2.h", 2809L);
				}
				else if ((GameScene.sceneData.mapId == 16) || ((GameScene.sceneData.mapId >= 64) && (GameScene.sceneData.mapId <= 76)))
				{
					GameRenderer.game.battleScreen.bgTileTop = loadImage("3.h", 0L);
					GameRenderer.game.battleScreen.bgTileBottom = loadImage("3.h", 2498L);
				}
				else
				{
					GameRenderer.game.battleScreen.bgTileTop = loadImage("1.h", 0L);
					GameRenderer.game.battleScreen.bgTileBottom = loadImage("1.h", 5539L);
				}
				loadMonsterSprites();
				loadEffectSprites();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	private void loadMonsterSprites() throws IOException
	{
		// Both player sprites and the enemy array are rebuilt on every battle load.
		BattleScreen.playerAnim = new Sprite("/flash/0.sprite", loadImage("26.h", 6383L));
		BattleScreen.companionAnim = new Sprite("/flash/1.sprite", loadImage("26.h", 0L));
		// One sprite per monster, so BattleScreen.enemies needs at least monsterCount entries. The
		// image file is 27 + monsterType; monsterType 2, for example, reads 29.h.
		BattleScreen.enemyAnims = new Sprite[GameScene.sceneData.monsterNum];
		for (int j = 0; j < BattleScreen.enemyAnims.length; j++)
		{
			BattleScreen.enemyAnims[j] = new Sprite("/monster/" + GameData.monsterSprites[BattleScreen.enemies[j].monsterType] + ".sprite", loadImage((27 + BattleScreen.enemies[j].monsterType) + ".h", 0L));
		}
	}

	private void loadEffectSprites() throws IOException
	{
		// The array is created once and reused. Its 13 sprites are rebuilt on every battle load,
		// so GameData.effectImageOffsets needs at least 13 entries.
		if (BattleScreen.effects == null)
		{
			BattleScreen.effects = new Sprite[13];
		}
		for (int j = 0; j < BattleScreen.effects.length; j++)
		{
			System.out.println(j);
			BattleScreen.effects[j] = new Sprite("/effect/" + j + ".sprite", loadImage("25.h", GameData.effectImageOffsets[j]));
		}
	}

	public final void init()
	{
	}

	public final void handleKey(int key)
	{
	}

	public final void handleAction(int key)
	{
	}

	/**
	 * 160 bands of 2 rows, each 240 wide at x 0, cover rows 0 to 319; scanlength 240 equals the
	 * width, so each band reads all 480 values.
	 */
	private void drawFadeBands()
	{
		for (int i = 0; i < 160; i++)
		{
			GameRenderer.graphics.drawRGB(this.shadePixels, 0, 240, 0, i * 2, 240, 2, true);
		}
	}

	/**
	 * After the switch, the sound checks read game.scene, which is now the target, so its
	 * sceneKind picks the sound; kinds other than 3, 2 and 0 leave the sound as it is.
	 */
	private void advanceScene()
	{
		if (this.toScene != null)
		{
			this.toScene.attach(GameRenderer.game);
			GameRenderer.game.scene = this.toScene;
		}
		if (GameRenderer.soundOn)
		{
			if (GameRenderer.game.scene.sceneKind == 3)
			{
				GameRenderer.nextSound = 5;
				// Comparing with lastSound keeps a track from restarting, for example when two
				// consecutive scenes both pick sound 5.
				if (GameRenderer.lastSound != GameRenderer.nextSound)
				{
					GameRenderer.lastSound = GameRenderer.nextSound;
					playSound(GameRenderer.lastSound);
				}
			}
			else if (GameRenderer.game.scene.sceneKind == 2)
			{
				GameRenderer.nextSound = 10;
				if (GameRenderer.lastSound != GameRenderer.nextSound)
				{
					GameRenderer.lastSound = GameRenderer.nextSound;
					playSound(GameRenderer.lastSound);
				}
			}
			else if (GameRenderer.game.scene.sceneKind == 0)
			{
				// For unlisted mapIds nextSound keeps its previous value, so the comparison below
				// then finds no change.
				selectMapSound(GameScene.sceneData.mapId);
				if (GameRenderer.lastSound != GameRenderer.nextSound)
				{
					GameRenderer.lastSound = GameRenderer.nextSound;
					playSound(GameRenderer.lastSound);
				}
			}
		}
	}

	/**
	 * Groups mapIds into sound numbers 0..6 in GameRenderer.nextSound. Ids outside every case, such as
	 * 17, 43 or anything above 78, leave nextSound unchanged.
	 */
	private static void selectMapSound(int mapId)
	{
		// For example, mapId 50 gives 5, 7 gives 1 and 78 gives 0.
		switch (mapId)
		{
		case 14:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
			GameRenderer.nextSound = 5;
			break;
		case 15:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 77:
			GameRenderer.nextSound = 2;
			break;
		case 16:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
			GameRenderer.nextSound = 3;
			break;
		case 0:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 1:
		case 13:
		case 5:
		case 9:
		case 78:
			GameRenderer.nextSound = 0;
			break;
		case 2:
		case 3:
		case 4:
		case 10:
		case 11:
		case 12:
			GameRenderer.nextSound = 4;
			break;
		case 6:
		case 7:
		case 8:
			GameRenderer.nextSound = 1;
			break;
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
			GameRenderer.nextSound = 6;
			break;
		}
	}
}

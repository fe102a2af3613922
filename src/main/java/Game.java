/*
 * Runs the game's full-screen canvas and its frame loop. The constructor records the screen size,
 * creates the scene objects and attaches the transition, then uses it to open the menu scene and
 * load portraits and images. start launches a thread whose run loop calls tick at most every 40
 * ms; tick repaints and services repaints at once, so paint runs scene.tick with the Graphics
 * published in graphics and GameRenderer.graphics. Key presses go to scene.handleKey and releases
 * to scene.handleAction after mapKeyCode folds keypad codes together.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game
		extends Canvas
		implements Runnable
{

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	public GameAppBase midlet;
	public Graphics graphics = null;
	public short imageCount = 0;
	public Image[] images;
	public GameRenderer scene = null;
	public Thread thread = null;
	public int frameCount = 0;
	public static int screenHeight;
	public static int screenWidth;
	public GameScene gameScene = null;
	public BattleScreen battleScreen = null;
	public MenuScene menuScene = null;
	public SceneTransition transition = null;
	private static Random random = new Random();
	public boolean paused = false;
	private long timeOffset;
	private long pauseTime;
	public boolean exitRequested = false;
	public static Image[] portraits = null;


	public static int randomRange(int min, int max)
	{
		int r = random.nextInt();
		if (r < 0)
		{
			r = -r;
		}
		// Yields a value in min..max inclusive: for min 1 and max 6, a draw of -13 turns into 13,
		// and 13 % 6 + 1 gives 2.
		return r % (max + 1 - min) + min;
	}


	public Game(GameAppBase midlet)
	{
		this.setFullScreenMode(true);
		this.midlet = midlet;
		try
		{
			midlet.getAppProperty("DigitalRed-Define-1").equals("1");
		} catch (Exception e)
		{
		}

		try
		{
			String version;
			if ((version = midlet.getAppProperty("MIDlet-Version")) != null)
			{
				(new StringBuffer("Ver ")).append(version.substring(0, 3)).toString();
			}
		} catch (Exception e)
		{
		}

		screenHeight = this.getHeight();
		screenWidth = this.getWidth();
		this.images = new Image[25];
		initTables();
		this.gameScene = new GameScene();
		this.menuScene = new MenuScene();
		this.battleScreen = new BattleScreen();
		this.transition = new SceneTransition();
		this.transition.attach(this);
		this.menuScene.loadLogo();
		this.transition.changeScene(null, this.menuScene);

		Math.max(screenWidth, screenHeight);
		// Portraits are static and loaded only once; a later Game reuses them.
		if (portraits == null)
		{
			portraits = new Image[8];
			for (int i = 0; i < portraits.length; ++i)
			{
				portraits[i] = this.transition.loadImage("23.h", GameData.portraitOffsets[i]);
			}
		}
		this.transition.loadImages();
		this.transition.loadSmallImages();
	}


	public final void clearImages()
	{
		for (int i = this.images.length - 1; i >= 0; --i)
		{
			if (this.images[i] != null)
			{
				this.images[i] = null;
			}
		}

		this.images = new Image[25];
		this.imageCount = 0;
	}


	/**
	 * Appends at imageCount, which only clearImages resets, so at most 25 loads fit between
	 * clearImages calls.
	 */
	public final Image loadImage(ArchiveEntry entry)
	{
		this.images[this.imageCount] = this.transition.loadImage(entry.name, entry.offset);
		this.imageCount++;
		return this.images[this.imageCount - 1];
	}


	public final void showNotify()
	{
		if (this.paused)
		{
			this.paused = false;
		}
	}


	public final void hideNotify()
	{
		this.paused = true;
	}


	public final void paint(Graphics g)
	{
		this.graphics = g;
		GameRenderer.graphics = g;
		this.scene.tick();
		// Clearing both after the scene's tick makes drawSprite draw nothing outside paint.
		this.graphics = null;
		GameRenderer.graphics = null;
	}


	public final void start()
	{
		// pauseTime is set so that now minus pauseTime counts run time across restarts: started at
		// 1000 ms, stopped at 5000 (timeOffset 4000) and restarted at 9000, pauseTime becomes
		// 5000.
		this.pauseTime = System.currentTimeMillis() - this.timeOffset;
		// Replacing thread ends any earlier run loop at its next check, since run keeps going only
		// while it sees its own thread here.
		this.thread = new Thread(this);
		this.thread.start();
	}


	private void stop()
	{
		this.timeOffset = System.currentTimeMillis() - this.pauseTime;
		this.thread = null;
	}


	private void tick()
	{
		if (this.scene != null)
		{
			this.repaint(0, 0, screenWidth, screenHeight);
			this.serviceRepaints();
		} else
		{
			// While scene is null nothing repaints, exitRequested goes unchecked and frameCount
			// stays put.
			return;
		}

		if (this.exitRequested)
		{
			this.stop();
			this.midlet.notifyDestroyed();
		}

		++this.frameCount;
		if (this.frameCount > 10000)
		{
			this.frameCount = 0;
		}
	}


	public final void drawSprite(int clipX, int clipY, int clipWidth, int clipHeight, int drawX, int drawY, Image image)
	{
		if (image != null && this.graphics != null)
		{
			this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			// Places the image so that its pixel (drawX, drawY) lands on the clip origin: clip
			// (10, 20) with drawX 32 and drawY 0 puts the image at (-22, 20) and shows its columns
			// from 32 on; the clip is then reset to the whole screen.
			this.graphics.drawImage(image, clipX - drawX, clipY - drawY, Graphics.LEFT | Graphics.TOP);
			this.graphics.setClip(0, 0, screenWidth, screenHeight);
		}
	}


	public final void keyPressed(int keyCode)
	{
		this.scene.handleKey(mapKeyCode(keyCode));
	}


	public final void keyReleased(int keyCode)
	{
		this.scene.handleAction(mapKeyCode(keyCode));
	}


	// Maps number-pad keys onto the matching soft/direction key codes.
	private static int mapKeyCode(int keyCode)
	{
		switch (keyCode)
		{
			case -7:
			case '#':
				keyCode = -7;
				break;
			case -6:
			// -5, '*' and '5' all fold into -6; codes with no case come back unchanged.
			case -5:
			case '*':
			case '5':
				keyCode = -6;
				break;
			case -4:
			case '6':
				keyCode = -4;
				break;
			case -3:
			case '4':
				keyCode = -3;
				break;
			case -2:
			case '8':
				keyCode = -2;
				break;
			case -1:
			case '2':
				keyCode = -1;
		}

		return keyCode;
	}


	// Frame loop: one tick at most every 40 ms until the thread is replaced.
	public final void run()
	{
		Thread current = Thread.currentThread();

		try
		{
			while (current == this.thread)
			{
				long frameStart = System.currentTimeMillis();
				this.tick();
				long elapsed;
				if ((elapsed = System.currentTimeMillis() - frameStart) < 40L)
				{
					synchronized (this)
					{
						// Waits on this object's monitor for what is left of the 40 ms; a tick
						// taking 40 ms or more yields instead.
						this.wait(40L - elapsed);
					}
					continue;
				}
				Thread.yield();
			}
		} catch (InterruptedException e)
		{
		}
	}


	/**
	 * All 400 events start active with no saved position (-1).
	 */
	private static void initTables()
	{
		MapEvent.activeFlags = new boolean[400];
		MapEvent.savedPositions = new short[400];

		for (int i = 0; i < MapEvent.activeFlags.length; ++i)
		{
			MapEvent.activeFlags[i] = true;
			MapEvent.savedPositions[i] = -1;
		}
	}
}

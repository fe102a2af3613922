import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet  {

	public Game gameCanvas;

	public void pauseApp()  {
	}


	/**
	 * The first call builds the Game canvas; a resume shows it again and starts a new loop, which
	 * ends the earlier one.
	 */
	public void startApp()  throws MIDletStateChangeException  {
		if (gameCanvas == null) {
			gameCanvas = new Game(this);
		}
		Display.getDisplay(this).setCurrent(gameCanvas);
		gameCanvas.start();
	}


	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException  {
		gameCanvas = null;
	}
}

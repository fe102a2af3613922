import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet  {

	public Game gameCanvas;

	public void pauseApp()  {
	}


	/**
	 * Each call builds a new Game canvas, so a resume replaces the earlier one.
	 */
	public void startApp()  throws MIDletStateChangeException  {
		gameCanvas = new Game(this);
		Display.getDisplay(this).setCurrent(gameCanvas);
		gameCanvas.start();
	}


	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException  {
		gameCanvas = null;
	}
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable
{
	static short		frameDelay = 100;
	static GameMIDlet	instance;
	static int			frameCount = 0;
	GameCanvas	canvas = new GameCanvas();
	Thread		thread;
	
	/** Constructor */
	public GameMIDlet() 
	{	
		instance = this;
		thread = new Thread(this);
		Display.getDisplay(this).setCurrent(canvas);
		thread.start();
	}

	/** Application methods */
	public void startApp() {}
	public void pauseApp() {}
	public void destroyApp(boolean unconditional) 
	{
		if (GameCanvas.lastKey == GameCanvas.keyIgnored)
		{
			unconditional = !unconditional;
		}
	}
	
	public static void	quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	// Game Loop
	public void run()
	{
		// The loop runs until quit clears instance and swallows every exception, so one failed
		// frame doesn't stop the game. Frames are at least frameDelay ms apart.
		while(instance != null) 
		{ 
			try
			{
				// frameCount advances only while scene 7 is current.
				if (GameCanvas.currentScene == 7 ) frameCount++;
				Thread.sleep(frameDelay);
				canvas.repaint(); 
			}
			catch (Exception e) {}
		}
	}
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet
  implements Runnable
{
  public Canvas gameCanvas = new GameCanvas();
  public static MusicPlayer music;


  public GameMIDlet()
  {
    gameCanvas.setFullScreenMode(true);
    // Read after switching to full-screen mode, so the sizes stored for every scene are the
    // full-screen ones.
    Scene2.screenWidth = gameCanvas.getWidth();
    Scene2.screenHeight = gameCanvas.getHeight();
    System.out.println("Screen W = " + Scene2.screenWidth);
    System.out.println("Screen H = " + Scene2.screenHeight);

    Display.getDisplay(this).setCurrent(gameCanvas);

    Scene2.requestScene("ScreenP00_Logo");

    // Started last, after the canvas is current and the first scene has been requested.
    Thread mainLoopThread = new Thread(this);
    mainLoopThread.start();
  }

  public final void startApp()
  {
  }

  public final void pauseApp()
  {
  }

  public final void destroyApp(boolean unconditional)
  {
    // notifyDestroyed is called whether or not unconditional is set.
    notifyDestroyed();
  }

  /**
   * Main game loop
   * Updates and repaints the game canvas at approximately 25 FPS
   */
  public final void run()
  {
    // Any exception, including InterruptedException from sleep, ends the loop and still reaches
    // destroyApp below.
    try
    {
      // Main game loop - runs until the exit flag is set
      while (!Scene2.errorOccurred)
      {
        // Request the canvas to repaint
        gameCanvas.repaint();
        
        // Force immediate repaint processing
        gameCanvas.serviceRepaints();
        
        // Sleep for ~40ms to achieve ~25 FPS
        // This timing controls the game's frame rate
        Thread.sleep(40L);
      }
    }
    catch (Exception exception)
    {
      // Print stack trace for debugging
      exception.printStackTrace();
    }

    // Clean up and exit the game
    destroyApp(true);
  }
}

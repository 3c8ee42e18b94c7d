import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Logo Scene - Displays the game's splash screen logos
 * Shows two logos in sequence before transitioning to the main movie scene
 */
public class ScreenP00_Logo extends Scene2 {
  // Tick counter for frame timing (each stage lasts 60 frames)
  private byte frameCounter;
  
  // Current logo being displayed (0 = first logo, 1 = second logo)
  private byte stage;
  
  // Logo images
  private Image splashImage;    // Second logo (splogo.png)
  private Image logoImage;      // First logo (ydlogo.png)

  /**
   * Constructor - Initializes the logo scene
   */
  public ScreenP00_Logo() {
    Scene2.sceneReady = true;
    Scene2.sceneInteractive = true;
    Scene2.isActive = true;
    this.frameCounter = 0;
    this.stage = 0;
  }

  /**
   * Updates the logo scene state, handling logo display transitions
   * Each logo is displayed for 60 frames before transitioning
   */
  public final void update() {
    // Increment frame counter until reaching 60 frames
    if (this.frameCounter < 60) {
      // The counter runs from 0 to 60 and resets on the following update, so each stage lasts 61
      // updates.
      ++this.frameCounter;
    } else {
      // Transition to next stage after 60 frames
      this.frameCounter = 0;
      // Stage keeps counting past 2 until the scene changes. Higher values match no case and do
      // nothing.
      ++this.stage;
    }

    // Handle different logo display stages
    switch (this.stage) {
      case 0:
        // First logo
        if (this.logoImage == null) {
          try {
            // Loaded on first use. If loading fails, the field stays null and the load is tried
            // again on the next update.
            this.logoImage = Image.createImage("/ydlogo.png");
          } catch (Exception exception) {
            System.out.println("ydlogo imgcreat error");
          }
        }
        break;
        
      case 1:
        // Second logo
        if (this.logoImage != null) {
          // Release the first logo
          this.logoImage = null;
          // Guarded by the non-null check, so the opening transition starts once, on the update
          // that releases the first logo.
          Scene2.startOpen();
        }
        
        // Load new logo
        if (this.splashImage == null) {
          try {
            this.splashImage = Image.createImage("/splogo.png");
          } catch (Exception exception) {
            System.out.println("splogo imgcreat error");
          }
          // Inside the null check, so the closing transition starts on the update that loads the
          // second logo. If that load fails, it is started again on each later update.
          Scene2.startClose();
        }
        break;
        
      case 2:
        // Transition to movie scene after both logos shown
        if (this.logoImage != null) {
          this.logoImage = null;
        }
        if (this.splashImage != null) {
          this.splashImage = null;
        }
        // Waits for the running transition to finish before requesting the movie scene.
        if (!Scene2.isTransitioning()) {
          requestScene("ScreenP00_Movie");
        }
        break;
    }
  }

  /**
   * Renders the current logo on the screen
   * Centers logos horizontally and vertically
   * @param graphics Graphics context for drawing
   */
  public final void paint(Graphics graphics) {
    // Clear the screen
    clearScreen(graphics, -1);
    
    switch (this.stage) {
      case 0:
        // Draw first logo
        graphics.drawImage(this.logoImage,
            Scene2.screenWidth - this.logoImage.getWidth() >> 1,    // Center horizontally
            Scene2.screenHeight - this.logoImage.getHeight() >> 1,  // Center vertically
            Graphics.TOP | Graphics.LEFT);
        break;
        
      case 1:
        // Draw second logo
        graphics.drawImage(this.splashImage,
            Scene2.screenWidth - this.splashImage.getWidth() >> 1,    // Center horizontally
            Scene2.screenHeight - this.splashImage.getHeight() >> 1,  // Center vertically
            Graphics.TOP | Graphics.LEFT);
        break;
        
      // Stage 2 and later draw only the cleared screen.
      default:
        return;
    }
  }

  public final void enter() {
  }

  public final void exit() {
  }
}

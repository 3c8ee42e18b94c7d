import javax.microedition.lcdui.Graphics;

/**
 * Game Over Scene - Shown after the last stage is cleared
 * Displays the final score, confirm returns to the main menu
 */
public class ScreenP00_Over extends Scene2 {

  public int bgColor = 0x000000;

  /**
   * Updates the scene - confirm returns to the menu
   */
  public final void update() {
    // Only one request is made, never one during a transition.
    if (isKeyPressed(327680) || isKeyPressed(32)) {
      if (!isTransitioning()) {
        requestScene("ScreenP00_Menu");
      }
    }
  }

  /**
   * Renders the cleared message and the score
   * @param graphics Graphics context for drawing
   */
  public final void paint(Graphics graphics) {
    clearScreen(graphics, bgColor);
    String[] lines = {
      "恭喜通关!",
      "得分: " + Player.score,
      "(按确定键继续)"
    };
    for (int i = 0; i < lines.length; ++i) {
      // Minus binds tighter than >>, so x is (screenWidth - width) / 2. Lines start 30 pixels
      // above mid-screen and are fontHeight + 4 apart.
      drawText(graphics, lines[i],
          screenWidth - stringWidth(lines[i]) >> 1,   // Center horizontally
          screenHeight / 2 - 30 + i * (fontHeight() + 4),
          0xffffff);
    }
  }

  public final void enter() {
  }

  public final void exit() {
  }
}

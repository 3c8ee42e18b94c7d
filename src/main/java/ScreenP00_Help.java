import javax.microedition.lcdui.Graphics;

/**
 * Help/Instructions Scene - Displays game instructions and weapon information
 * Shows the weapon list at the top and the instructions text below it
 */
public class ScreenP00_Help extends Scene2 {
  // Scene graphics
  public Bitmap scene;              // Help scene bitmap
  public Sprite animation;          // Weapon example animations
  
  // Text content
  public String[] helpText = {
    "当玩家获得与自己当前使用火力不同的弹夹，" +
    "则保留当前火力等级，子弹改为获得子弹的类型。" +
    "每种子弹最多可以升三级,幻影最多可以带两个。" +
    "分数达到20000分可以奖励一架飞机，同时分数清零。\n" +
    "(按确定键继续)"
  };
  
  public String[] weaponNames = {
    "镭射弹",    // Laser shot
    "激光",    // Laser
    "幻影",  // Phantom
    "炸弹",    // Bomb
    "洲际导弹"  // ICBM missile
  };
  
  public int bgColor = 0x000000;

  /**
   * Constructor - Initializes the help scene
   */
  public ScreenP00_Help() {
    // The text box starts at y 140, just below the five weapon rows that paint draws at y 40 to
    // 120.
    initView();
  }

  /**
   * Initializes the help scene elements
   */
  public final void initView() {
    // Load scene bitmap
    scene = MapLoader.loadHelpBitmap();
    
    // Load weapon example animations
    animation = MapLoader.createHelpSprite(this.scene);
    
    // Show main help text in text box area
    TextBox.show(helpText[0], null,
        0,                              // x position
        140,                            // y position
        screenWidth,                    // width
        screenHeight - 140);            // height
  }

  /**
   * Updates the help scene - handles user input
   */
  public final void update() {
    // Confirm starts the battle
    if (isKeyPressed(327680) || isKeyPressed(32)) {
      // Confirm is ignored while a transition runs. The text box is hidden before the battle scene
      // is requested.
      if (!isTransitioning()) {
        TextBox.hide();
        requestScene("ScreenP00_Battle");
      }
    }
    
    // Text scrolling with direction keys
    if (isKeyPressed(4096)) {
      // Each press scrolls the text by 16 pixels.
      TextBox.scrollBy(-16);
    }
    if (isKeyPressed(8192)) {
      TextBox.scrollBy(16);
    }
  }

  /**
   * Renders the help scene and all text content
   * @param graphics Graphics context for drawing
   */
  public final void paint(Graphics graphics) {
    // Clear screen with background color
    clearScreen(graphics, bgColor);
    
    // Draw title
    graphics.setColor(0xffffff);
    String title = "游戏说明";
    // Subtraction binds tighter than >>, so this is (width - textWidth) / 2. For example, 240 - 64
    // = 176, which gives x 88.
    int titleX = screenWidth - stringWidth(title) >> 1;  // Center horizontally
    int titleY = 10;
    graphics.drawString(title, titleX, titleY, Graphics.TOP | Graphics.LEFT);
    
    // Draw weapon examples with names
    for (byte weaponIndex = 0; weaponIndex < 5; ++weaponIndex) {
      // Set animation frame and draw weapon sprite
      this.animation.setFrame(weaponIndex, 0);
      // Rows are 20 pixels apart, starting at y 40. Each name is drawn 10 pixels above its
      // sprite's y.
      this.animation.draw(graphics, 45, 40 + weaponIndex * 20);
      
      // Draw weapon name
      graphics.drawString(this.weaponNames[weaponIndex],
          75,                           // x position
          40 + weaponIndex * 20 - 10,   // y position
          Graphics.TOP | Graphics.LEFT);
    }
    
    // Render help text in text box
    TextBox.render(graphics);
  }

  public final void enter() {
  }

  public final void exit() {
  }
}

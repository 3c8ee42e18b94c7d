import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main Menu Scene - Handles the game's main menu interface
 * Manages navigation between game start, story/help, credits, options, and exit
 */
public class ScreenP00_Menu extends Scene2 {
  /**
   * Reset to 0 by openHelp whenever a new game starts.
   */
  public static byte stageSelect = 0;
  
  public static int menuPage = -1;
  
  // Menu entries; only their count is used for navigation
  private String[] menuItems = {
      "ScreenP00_Battle",  // Start game
      "",           // Story and help text
      "",        // Credits
      "",    // Options
      "Exit"            // Exit game
  };

  public static String[] statusLabels = {
      "",
      ""
  };
  
  // Dynamic state variables
  public int state = -1;         // Current menu state (-1 = main menu, 0-3 = submenu)
  public Bitmap scene;                   // Menu scene bitmap
  public Sprite menuView;                // Menu animation sprite
  public Image backImage;                // Background image
  /**
   * Also used as the frame index of menu sprite animation 0 in paint, so that animation needs one
   * frame per menu item.
   */
  public int cursor = 0;                 // Currently selected menu index
  
  // Story text displayed in the story section
  public String storyText = "游戏故事\n" +
      "二战期间，德军已然节节败退。然而此时传来可怕的消息：德军正在酝酿一个大阴谋，而与此相关的是德军研制的超级秘密武器的诞生。\n" +
      "为了弄清楚事件的真相，联军派出了汉克上尉前去调查。而德军似乎也得知自己的阴谋外泄，对自己的阵地和领空进行了封锁并且对联军阵地疯狂反扑。\n" +
      "然而，这一切都不能阻止联军的胜利。汉克上尉踏上心爱的P-51，驶向德军总部......\n\n" +
      "游戏帮助\n" +
      "这是一款典型的飞行射击类游戏，玩家扮演汉克上尉驾驶战机驰骋在德国纳粹的上空与敌人战斗。在游戏中，躲避敌人的射击，击毁敌人的战机当然是重要的过关手段。而击毁某些敌机会掉落的道具也会对玩家提供帮助，比如增加火力，得到炸弹，增加辅助战机等。每一关都会有一个强劲的BOSS再等待着玩家。保持灵活冷静，才能战胜他们。\n\n" +
      "游戏操作\n" +
      "方向键,数字8、2、4、6键:控制飞机方向。\n" +
      "数字5键：释放炸弹\n" +
      "右软键：确定\n" +
      "左软键：返回\n\n" +
      "(按左右软键返回)";
  
  // Credits text displayed in the credits section
  public String creditsText = "发行公司：\n" +
      "示例游戏\n" +
      "工作室\n\n" +
      "客服电话：\n" +
      "000-00000000\n\n" +
      "客服E-mail：\n" +
      "support\n" +
      "@mail.example\n" +
      "请按左右软键返回\n";
  
  // Options for settings menu
  public int optionIndex = 0;                // Currently selected option
  /**
   * Values are 1-based because column 0 of each optionLabels row holds the option's own label.
   */
  public int[] optionValues;                 // Current values for each option
  
  // Available values for each option
  private final String[][] optionLabels = new String[][] {
    { "声音", "开", "关" }  // Sound options
  };

  /**
   * Constructor - Initializes the main menu
   * Loads menu resources and starts background music
   */
  public ScreenP00_Menu() {
    // Stop existing BGM
    if (GameMIDlet.music != null) {
      // The previous player is stopped before it is replaced, so two tracks never play at once.
      GameMIDlet.music.stop();
    }
    
    // Start menu BGM
    try {
      // If the constructor throws, the assignment does not happen, and music keeps the previous
      // stopped player, or null.
      GameMIDlet.music = new MusicPlayer("/BGMUI.mid", "audio/midi", -1);
      GameMIDlet.music.play();
    } catch (Exception exception) {
      // BGM loading failed, continue without music
    }
    
    // Initialize scene state
    Scene2.sceneReady = true;
    Scene2.sceneInteractive = true;
    Scene2.isActive = true;
    
    // Load menu graphics
    this.scene = MapLoader.loadMenuBitmap();
    this.menuView = MapLoader.createMenuSprite(this.scene);
    
    // Load background image
    try {
      // Left null if loading fails.
      this.backImage = Image.createImage("/back.png");
    } catch (Exception exception) {
      // Background loading failed
    }
  }

  /**
   * Updates the menu scene state and handles user input
   */
  public final void update() {
    // Return to the intro movie
    if (isKeyPressed(1) && !isTransitioning()) {
      // Checked before the state switch, so it applies in every menu state, including the story,
      // credits and options views.
      requestScene("ScreenP00_Movie");
    }
    
    // Update based on current state
    switch (this.state) {
      case 0:
        // State 0 calls openHelp on every update until no transition is running. Only then is the
        // help scene requested.
        openHelp();
        break;
        
      case 1:
        updateStory();
        break;
        
      case 2:
        updateCredits();
        break;
        
      case 3:
        updateOptions();
        break;
        
      default:
        // Main menu navigation
        if (isKeyPressed(16384) || isKeyPressed(16)) {
          this.cursor = MathUtil.wrap(this.cursor, -1, this.menuItems.length);
        }
        if (isKeyPressed(32768) || isKeyPressed(64)) {
          this.cursor = MathUtil.wrap(this.cursor, 1, this.menuItems.length);
        }
        
        // Handle menu selection
        if (isKeyPressed(327680) || isKeyPressed(32)) {
          // Cursor values must stay in the same order as the frames of menu sprite animation 0,
          // which paint selects by cursor.
          switch (this.cursor) {
            case 0:
              startGame();
              break;
              
            case 1:
              openStory();
              break;
              
            case 2:
              openCredits();
              break;
              
            case 3:
              openOptions();
              break;
              
            case 4:
              // Setting errorOccurred ends the main loop in GameMIDlet, which then calls
              // destroyApp.
              errorOccurred = true;
              break;
          }
        }
        break;
    }
  }

  /**
   * Renders the menu scene and current UI elements
   * @param graphics Graphics context for drawing
   */
  public final void paint(Graphics graphics) {
    // Clear screen with black background
    clearScreen(graphics, 0x000000);
    
    // Render based on current state
    switch (this.state) {
      case 0:
      case 1:
      case 2:
        // Text boxes rendered at the end
        break;
        
      case 3:
        paintOptions(graphics);
        break;
        
      default:
        // Draw main menu
        graphics.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);  // Background
        this.menuView.setFrame(0, this.cursor);                // Menu selection indicator
        this.menuView.draw(graphics,
            screenWidth >> 1,            // x position (centered)
            screenHeight - 20);          // y position
        
        // Draw animated arrow
        this.menuView.setFrame(1, Engine.getFrame() % this.menuView.getFrameCount(1));
        this.menuView.draw(graphics,
            screenWidth / 2,             // x position
            screenHeight - 20);          // y position
        break;
    }
    
    // Render any active text boxes
    TextBox.render(graphics);
    
    // Called after all drawing, including the text box.
    Engine.endFrame();
  }

  /**
   * Called when entering the menu scene
   */
  public final void enter() {
    // Resume background music
    try {
      // If music is null, the NullPointerException is caught here. The same applies in exit.
      GameMIDlet.music.resume();
    } catch (Exception exception) {
      // BGM resume failed
    }
  }

  /**
   * Called when exiting the menu scene
   */
  public final void exit() {
    // Pause background music
    try {
      GameMIDlet.music.pause();
    } catch (Exception exception) {
      // BGM pause failed
    }
  }

  /**
   * Switches to state 0, which starts a new game on the next update
   */
  public final void startGame() {
    // This only sets the state. Lives, bombs and score are reset in openHelp on the next update.
    this.state = 0;
  }

  /**
   * Resets the game state and opens the help/instructions scene
   */
  public static void openHelp() {
    // While a transition runs, nothing is reset and state stays 0, so the next update tries again.
    if (!isTransitioning()) {
      // Reset game state
      stageSelect = 0;
      // A new game starts with 3 lives, 3 bombs and a score of 0.
      Player.lives = 3;
      Player.bombs = 3;
      Monster.activeCount = 0;
      Player.state = 0;
      Player.score = 0;
      
      requestScene("ScreenP00_Help");
    }
  }

  /**
   * Opens the story text display in the menu
   */
  public final void openStory() {
    this.state = 1;
    TextBox.show(this.storyText, null,
        1, 1,                           // x, y
        screenWidth - 2,                 // width
        screenHeight - 2);              // height
  }

  /**
   * Updates the story text display (handles scrolling)
   */
  public final void updateStory() {
    // Scroll by pages
    if (isKeyPressed(16384)) {
      // One page is the screen height less 32 pixels. On a 320-pixel screen that is 288.
      TextBox.scrollBy(-(screenHeight - 32));
    }
    if (isKeyPressed(32768)) {
      TextBox.scrollBy(screenHeight - 32);
    }
    
    // Smooth scroll with held keys
    if (isKeyHeld(4096)) {
      // Scrolls half a line per update while the key is held. A 16-pixel font scrolls 8 pixels per
      // update.
      TextBox.scrollBy(-fontHeight() / 2);
    }
    if (isKeyHeld(8192)) {
      TextBox.scrollBy(fontHeight() / 2);
    }
    
    // Return to main menu
    if (isKeyPressed(196608)) {
      // Hidden before leaving, because paint renders the text box in every state, including the
      // main menu.
      TextBox.hide();
      this.state = -1;  // Return to main menu state
    }
  }

  /**
   * Opens the credits text display in the menu
   */
  public final void openCredits() {
    this.state = 2;
    TextBox.show(this.creditsText, null,
        1, 1,                           // x, y
        screenWidth - 2,                 // width
        screenHeight - 2);              // height
  }

  /**
   * Updates the credits text display (handles scrolling)
   */
  public final void updateCredits() {
    // Scroll by pages
    if (isKeyPressed(16384)) {
      // Same page size as the story view: screen height less 32 pixels.
      TextBox.scrollBy(-(screenHeight - 32));
    }
    if (isKeyPressed(32768)) {
      TextBox.scrollBy(screenHeight - 32);
    }
    
    // Smooth scroll with held keys
    if (isKeyHeld(4096)) {
      TextBox.scrollBy(-fontHeight() / 2);
    }
    if (isKeyHeld(8192)) {
      TextBox.scrollBy(fontHeight() / 2);
    }
    
    // Return to main menu
    if (isKeyPressed(196608)) {
      // Hidden before leaving, because paint renders the text box in every state, including the
      // main menu.
      TextBox.hide();
      this.state = -1;  // Return to main menu state
    }
  }

  /**
   * Opens the settings menu
   */
  public final void openOptions() {
    // Values are rebuilt from the current setting on every open, so a cancelled change is dropped.
    this.state = 3;
    
    // Initialize option values based on current settings
    this.optionValues = new int[this.optionLabels.length];
    // Sound: 1 = on, 2 = off
    this.optionValues[0] = MusicPlayer.soundEnabled ? 1 : 2;
  }

  /**
   * Updates the settings menu state
   */
  public final void updateOptions() {
    // Navigate options
    if (isKeyPressed(8192)) {
      this.optionIndex = MathUtil.wrap(this.optionIndex, 1, this.optionLabels.length);
    }
    if (isKeyPressed(4096)) {
      this.optionIndex = MathUtil.wrap(this.optionIndex, -1, this.optionLabels.length);
    }
    
    // Navigate option values - using adjusted formula for 1-based values
    if (this.optionLabels[this.optionIndex].length >= 1) {
      if (isKeyPressed(16384)) {
        // The value is shifted to 0-based over the length-1 choices, wrapped, then shifted back,
        // so column 0 (the label) is never chosen. For sound, the choices are 1 and 2.
        this.optionValues[this.optionIndex] = 1 + MathUtil.wrap(
            this.optionValues[this.optionIndex] - 1, -1,
            this.optionLabels[this.optionIndex].length - 1);
      }
      if (isKeyPressed(32768)) {
        this.optionValues[this.optionIndex] = 1 + MathUtil.wrap(
            this.optionValues[this.optionIndex] - 1, 1,
            this.optionLabels[this.optionIndex].length - 1);
      }
    }
    
    // Cancel - return to menu
    if (isKeyPressed(131072)) {
      // Checked before confirm. It leaves without applying anything, and openOptions rebuilds the
      // values next time.
      this.state = -1;
      return;
    }
    
    // Confirm - apply settings
    if (isKeyPressed(327680)) {
      // Confirm both applies the selected value and returns to the main menu.
      this.state = -1;
      
      switch (this.optionIndex) {
        case 0:  // Sound settings
          switch (this.optionValues[this.optionIndex]) {
            case 1:  // Sound on
              MusicPlayer.soundEnabled = true;
              // Stop current BGM
              if (GameMIDlet.music != null) {
                GameMIDlet.music.stop();
              }
              // Start menu BGM
              try {
                // Turning sound on restarts the menu track from the beginning, even if sound was
                // already on.
                GameMIDlet.music = new MusicPlayer("/BGMUI.mid", "audio/midi", -1);
                GameMIDlet.music.play();
              } catch (Exception exception) {
                // Music loading failed
              }
              break;
              
            case 2:  // Sound off
              MusicPlayer.soundEnabled = false;
              // Stop current BGM
              try {
                // A null player throws a NullPointerException, which is caught here.
                GameMIDlet.music.stop();
              } catch (Exception exception) {
                // Music stop failed
              }
              break;
          }
          break;
      }
    }
  }

  /**
   * Renders the settings menu UI elements
   * @param graphics Graphics context for drawing
   */
  public final void paintOptions(Graphics graphics) {
    // Draw background
    graphics.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    
    // Define colors and text sizes for option display
    int[] textColors = {
      0xcccccc   // Option label color (light gray)
    };
    
    String[] labelText = {
      this.optionLabels[0][0]  // "Sound" label
    };
    
    String[] valueText = {
      this.optionLabels[0][this.optionValues[0]]  // Current sound setting
    };
    
    // Calculate menu position and size
    int menuHeight = (fontHeight() + 1) * labelText.length;
    int menuTop = screenHeight / 2 - menuHeight / 2;
    
    // Draw menu background
    graphics.setColor(0x000000);
    graphics.fillRect(0, menuTop, screenWidth, menuHeight);
    graphics.setColor(0xffffff);
    // drawRect covers width + 1 by height + 1 pixels, so the -1 keeps the border on the filled
    // area.
    graphics.drawRect(0, menuTop, screenWidth - 1, menuHeight - 1);
    
    // Draw each option
    for (int optionRow = 0; optionRow < labelText.length; ++optionRow) {
      // Only the row at optionIndex gets the highlight fill, border and arrows. Other rows use
      // their textColors entry.
      if (optionRow == this.optionIndex) {
        // Draw highlighted selection
        graphics.setColor(0x2f4f5e);
        graphics.fillRect(0, 
            menuTop + (fontHeight() + 1) * optionRow,
            screenWidth,
            fontHeight() + 1);
        
        // Draw selection border
        graphics.setColor(0xffffff);
        graphics.drawRect(0, 
            menuTop + (fontHeight() + 1) * optionRow,
            screenWidth - 1,
            fontHeight() - 1);
        
        // Draw option label on left
        drawText(graphics,
            labelText[optionRow] + " : ",
            screenWidth / 2 - stringWidth(labelText[optionRow] + " : "),
            menuTop + (fontHeight() + 1) * optionRow,
            -1);
        
        // Draw option value in center
        drawText(graphics,
            valueText[optionRow],
            screenWidth / 2 + screenWidth / 4 - stringWidth(valueText[optionRow]) / 2,
            menuTop + (fontHeight() + 1) * optionRow,
            -1);
        
        // Draw animated arrows
        drawText(graphics, "<",
            screenWidth / 2 + 8 - stringWidth("<") / 2 + 
            MathUtil.sin(Engine.getFrame() * 16) / 64,
            menuTop + (fontHeight() + 1) * optionRow,
            -1);
        
        // Moves opposite to the left arrow by the same sine offset, so the two arrows swing in and
        // out together.
        drawText(graphics, ">",
            screenWidth - 8 - stringWidth("<") / 2 - 
            MathUtil.sin(Engine.getFrame() * 16) / 64,
            menuTop + (fontHeight() + 1) * optionRow,
            -1);
      } else {
        // Draw normal option
        drawText(graphics,
            labelText[optionRow] + " : ",
            screenWidth / 2 - stringWidth(labelText[optionRow] + " : "),
            menuTop + (fontHeight() + 1) * optionRow,
            textColors[optionRow]);
        
        // Draw option value
        drawText(graphics,
            valueText[optionRow],
            screenWidth / 2 + screenWidth / 4 - stringWidth(valueText[optionRow]) / 2,
            menuTop + (fontHeight() + 1) * optionRow,
            textColors[optionRow]);
      }
    }
    
    // Draw soft keys
    drawSoftKey(graphics, "确定", 0);  // Confirm
    drawSoftKey(graphics, "取消", 1);  // Cancel
  }

  /**
   * Draws a soft key label at the specified position
   * @param graphics Graphics context for drawing
   * @param text Label text to display
   * @param position 0 for left soft key, 1 for right soft key
   */
  public static void drawSoftKey(Graphics graphics, String text, int position) {
    // Adds 2 pixels of padding on each side. Text 24 pixels wide gives a key 28 pixels wide.
    int keyWidth = stringWidth(text) + 4;
    int keyHeight = fontHeight() + 4;
    
    switch (position) {
      case 0:  // Left soft key
        // The clip is left set on return, so any later drawing is limited to this key's box until
        // the caller resets it.
        graphics.setClip(1, 
            screenHeight - keyHeight - 1,
            keyWidth,
            keyHeight);
        graphics.setColor(0x47797c);
        graphics.fillRect(1, 
            screenHeight - keyHeight - 1,
            keyWidth,
            keyHeight);
        graphics.setColor(0xffffff);
        graphics.drawRect(1, 
            screenHeight - keyHeight - 1,
            keyWidth,
            keyHeight);
        // Text sits 2 pixels inside the box: x is 1 + 2 = 3, and y is (screenHeight - keyHeight -
        // 1) + 2.
        drawText(graphics, text,
            3,
            screenHeight - keyHeight + 1,
            -1);
        break;
        
      case 1:  // Right soft key
        // Mirrors the left key, with a 1-pixel margin from the right edge.
        graphics.setClip(screenWidth - keyWidth - 1, 
            screenHeight - keyHeight - 1,
            keyWidth,
            keyHeight);
        graphics.setColor(0x47797c);
        graphics.fillRect(screenWidth - keyWidth - 1, 
            screenHeight - keyHeight - 1,
            keyWidth,
            keyHeight);
        graphics.setColor(0xffffff);
        graphics.drawRect(screenWidth - keyWidth - 1, 
            screenHeight - keyHeight - 1,
            keyWidth,
            keyHeight);
        drawText(graphics, text,
            screenWidth - keyWidth - 1 + 2,
            screenHeight - keyHeight + 1,
            -1);
        break;
        
      default:
        // Positions other than 0 and 1 draw nothing and leave the clip unchanged.
        return;
    }
  }
}

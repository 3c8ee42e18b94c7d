import javax.microedition.lcdui.Image;

// Test helper: starts GameMIDlet on the headless phone, stops its 40 ms loop and drives its canvas frame by frame.
final class Game {
  static GameMIDlet midlet;
  static GameCanvas canvas;
  static Image screen;

  static synchronized void boot() throws Exception {
    // One game per JVM: later calls reuse the booted MIDlet, so tests share its state.
    if (midlet != null) return;
    midlet = (GameMIDlet) Phone.midlet("GameMIDlet");
    Thread loop = null;
    // Polls every 10 ms, for up to 60 s, for the thread whose stack is inside GameMIDlet.run.
    for (long end = System.currentTimeMillis() + 60000; loop == null && System.currentTimeMillis() < end; Thread.sleep(10))
      for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
        for (StackTraceElement e : t.getValue()) if (e.getClassName().equals("GameMIDlet") && e.getMethodName().equals("run")) loop = t.getKey();
    Scene2.errorOccurred = true; // the loop ends; frames are driven by the tests from here
    loop.join();
    // Cleared once the loop has ended, because tests read the flag as the exit signal.
    Scene2.errorOccurred = false;
    canvas = (GameCanvas) midlet.gameCanvas;
    screen = Image.createImage(Scene2.screenWidth, Scene2.screenHeight);
  }

  static void frames(int n) {
    // Each paint call is one game frame, since the game's own loop is stopped.
    for (int i = 0; i < n; i++) canvas.paint(screen.getGraphics());
  }

  /** Presses and releases a key, one frame each. */
  static void press(int keyCode) {
    canvas.keyPressed(keyCode);
    frames(1);
    canvas.keyReleased(keyCode);
    frames(1);
  }

  /** Runs frames until the named scene is current and its opening is over (at most max frames). */
  static boolean until(String scene, int max) {
    for (int i = 0; i < max; i++) {
      // Checked before each frame, so it returns at once when the scene is already up.
      if (Scene2.currentScene != null && Scene2.currentScene.getClass().getName().equals(scene) && !Scene2.isTransitioning()) return true;
      frames(1);
    }
    return false;
  }

  /** Asks for a scene as the game does and waits for it. */
  static Scene2 go(String scene) {
    Scene2.requestScene(scene);
    if (!until(scene, 100)) throw new AssertionError("no " + scene);
    return Scene2.currentScene;
  }

  /** ARGB of a screen pixel. */
  static int pixel(int x, int y) {
    int[] argb = new int[1];
    screen.getRGB(argb, 0, 1, x, y, 1, 1);
    return argb[0];
  }

  /** Holds a key for n frames, then releases it. */
  static void hold(int keyCode, int n) {
    canvas.keyPressed(keyCode);
    frames(n);
    canvas.keyReleased(keyCode);
    frames(1);
  }

  /** Starts a battle the way the menu does (reset, instructions, FIRE) on the given stage. */
  static ScreenP00_Battle battle(int stage) {
    go("ScreenP00_Menu");
    // The stage is set after the instructions open, because starting a game resets stageSelect to
    // 0.
    ScreenP00_Menu.openHelp();
    until("ScreenP00_Help", 100);
    ScreenP00_Menu.stageSelect = (byte) stage;
    press(-5);
    if (!until("ScreenP00_Battle", 100)) throw new AssertionError("no battle");
    return (ScreenP00_Battle) Scene2.currentScene;
  }

  /** Steers the hero into the enemies' shots until he is shot down (at most max frames). */
  static void shotDown(ScreenP00_Battle b, int max) {
    for (int i = 0; i < max && b.hero.health > 0; i++) {
      Action shot = b.world.enemyBullets.isEmpty() ? null : (Action) b.world.enemyBullets.firstElement();
      // With no enemy bullet, the hero heads for x 88 at his own height.
      steer(b, shot == null ? 88 : shot.posX, shot == null ? b.hero.posY : shot.posY);
    }
  }

  /** One frame with the arrow keys held that move the hero toward (x, y). */
  static void steer(ScreenP00_Battle b, int x, int y) {
    int dx = x - b.hero.posX, dy = y - b.hero.posY;
    // -3 and -4 are left and right, -1 and -2 are up and down. Within 3 pixels, no key is held on
    // that axis.
    int[] keys = { dx < -3 ? -3 : dx > 3 ? -4 : 0, dy < -3 ? -1 : dy > 3 ? -2 : 0 };
    for (int k : keys) if (k != 0) canvas.keyPressed(k);
    frames(1);
    for (int k : keys) if (k != 0) canvas.keyReleased(k);
  }
}

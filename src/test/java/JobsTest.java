/*
 * Tests each game feature through GameMIDlet's canvas on the headless phone. The tests run in name
 * order because they share one booted MIDlet and the static game state: the current scene,
 * Player's fields, TextBox and music. Each test feeds frames and key codes, then checks the scene
 * class, fields or screen pixels. job01 waits for the logo screens that follow boot, so it relies
 * on running first. Later tests reach the menu through Game.go and start battles through
 * Game.battle, which resets the run the way the menu does.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.*;
import org.junit.runners.MethodSorters;

// One test per job the game does, through GameMIDlet's canvas: frames, keys, then the scene and game state.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
  /**
   * Arrow, fire and soft keys are negative codes and match the codes Game.steer uses. Number keys
   * are sent as their character codes, for example 48 for '0'.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

  @BeforeClass public static void boot() throws Exception {
    // Game.boot returns at once if already booted, so the whole class shares one MIDlet.
    Game.boot();
  }

  static ScreenP00_Menu menu(int cursor) {
    ScreenP00_Menu m = (ScreenP00_Menu) Game.go("ScreenP00_Menu");
    // Each RIGHT moves one menu item. The tests below use cursor 0 for start, 1 for story, 2 for
    // credits, 3 for options and 4 for exit.
    for (int i = 0; i < cursor; i++) Game.press(RIGHT);
    return m;
  }

  static int musicState() throws Exception {
    // MusicPlayer keeps its MMAPI Player in a private field, so reflection reads its state.
    java.lang.reflect.Field f = MusicPlayer.class.getDeclaredField("player");
    f.setAccessible(true);
    return ((javax.microedition.media.Player) f.get(GameMIDlet.music)).getState();
  }

  static Enemy enemy(ScreenP00_Battle b, int kind) {
    for (int i = 0; i < b.world.enemies.size(); i++) {
      Enemy e = (Enemy) b.world.enemies.elementAt(i);
      // Returns the first enemy of that kind that is alive and active, or null.
      if (e.kind == kind && e.health > 0 && e.updateEnabled) return e;
    }
    return null;
  }

  @Test public void job01StartShowsLogosIntroAndMenuWithMusic() {
    assertTrue(Game.until("ScreenP00_Logo", 50));
    // The fixed colour at (88,110) tells the first logo from the second; the loop gives the switch
    // 100 frames.
    assertEquals(0xFFC82828, Game.pixel(88, 110)); // ydlogo
    int i = 0;
    while (Game.pixel(88, 110) != 0xFF28A03C && i++ < 100) Game.frames(1); // splogo
    assertTrue(i < 100);
    assertTrue(Game.until("ScreenP00_Movie", 200));
    assertTrue(Game.until("ScreenP00_Menu", 300));
    assertNotNull(GameMIDlet.music);
  }

  @Test public void job02MenuCursorWrapsAndZeroReturnsToIntro() {
    ScreenP00_Menu m = menu(0);
    Game.press(LEFT);
    // LEFT from item 0 wraps to 4, and key '6' steps right from 4 back to 0. After RIGHT to 1, key
    // '4' steps back to 0. Key '0' leaves for the intro.
    assertEquals(4, m.cursor);
    Game.press(54); // 6
    assertEquals(0, m.cursor);
    Game.press(RIGHT);
    Game.press(52); // 4
    assertEquals(0, m.cursor);
    Game.press(48); // 0
    assertTrue(Game.until("ScreenP00_Movie", 100));
  }

  @Test public void job03StoryOpensScrollsAndCloses() {
    ScreenP00_Menu m = menu(1);
    Game.press(FIRE);
    assertEquals(1, m.state);
    Game.frames(6);
    Game.hold(DOWN, 2);
    // PIXEL_H_OFF is the box's scroll offset. Two frames of DOWN must move it off 0, and a RIGHT
    // must move it further.
    int held = TextBox.PIXEL_H_OFF;
    assertTrue(held > 0);
    Game.press(RIGHT);
    int paged = TextBox.PIXEL_H_OFF;
    assertTrue(paged > held);
    Game.press(LEFT);
    // LEFT pages back by the screen height less 32, clamped at 0.
    assertEquals(Math.max(paged - (Scene2.screenHeight - 32), 0), TextBox.PIXEL_H_OFF);
    Game.press(SOFT2);
    assertEquals(-1, m.state);
    Game.frames(6);
    assertFalse(TextBox.isActive());
  }

  @Test public void job04CreditsOpensScrollsAndCloses() {
    ScreenP00_Menu m = menu(2);
    Game.press(FIRE);
    assertEquals(2, m.state);
    assertTrue(TextBox.lines.contains("客服电话："));
    Game.frames(6);
    Game.hold(DOWN, 300);
    // 300 frames of DOWN are enough to reach the box's scroll limit.
    assertEquals(TextBox.PIXEL_H_MAX, TextBox.PIXEL_H_OFF); // as far as the machine's fonts let the box scroll
    Game.press(SOFT1);
    assertEquals(-1, m.state);
  }

  @Test public void job05OptionsTurnSoundOffAndOn() throws Exception {
    ScreenP00_Menu m = menu(3);
    Game.press(FIRE);
    assertEquals(3, m.state);
    Game.press(LEFT);
    // LEFT changes the option, but SOFT2 discards the change. LEFT then FIRE turns sound off, and
    // the player is closed.
    Game.press(SOFT2); // cancel keeps it
    assertTrue(MusicPlayer.soundEnabled);
    Game.press(FIRE);
    Game.press(LEFT);
    Game.press(FIRE);
    assertFalse(MusicPlayer.soundEnabled);
    assertEquals(javax.microedition.media.Player.CLOSED, musicState());
    // Entering a battle with sound off must leave the music not started.
    Game.battle(0); // no scene starts music while sound is off
    assertNotEquals(javax.microedition.media.Player.STARTED, musicState());
    m = menu(3);
    Game.press(FIRE);
    Game.press(RIGHT);
    Game.press(FIRE);
    assertTrue(MusicPlayer.soundEnabled);
    assertEquals(javax.microedition.media.Player.STARTED, musicState());
  }

  @Test public void job06ExitEndsTheLoop() {
    menu(4);
    Game.press(FIRE);
    // Choosing exit raises errorOccurred, the flag that ends the game loop. It is cleared so later
    // tests and frames go on.
    assertTrue(Scene2.errorOccurred);
    Scene2.errorOccurred = false;
  }

  @Test public void job07StartGameResetsAndShowsInstructions() {
    // Stale values show that starting a game resets score to 0, lives and bombs to 3, and
    // stageSelect to 0.
    Player.score = 500;
    Player.lives = 0;
    menu(0);
    ScreenP00_Menu.stageSelect = 2;
    Game.press(FIRE);
    assertTrue(Game.until("ScreenP00_Help", 100));
    assertEquals(0, Player.score);
    assertEquals(3, Player.lives);
    assertEquals(3, Player.bombs);
    assertEquals(0, ScreenP00_Menu.stageSelect);
    Game.press(DOWN);
    // One DOWN scrolls the instructions 16 px, or less when the text is shorter.
    assertEquals(Math.min(16, TextBox.PIXEL_H_MAX), TextBox.PIXEL_H_OFF);
    Game.press(53); // 5
    assertTrue(Game.until("ScreenP00_Battle", 100));
  }

  @Test public void job08MapScrollsHeroMovesStaysInViewAndFires() {
    ScreenP00_Battle b = Game.battle(0);
    int top = b.camera.offsetY;
    Game.frames(10);
    // Ten frames move the camera 20 px up, 2 px per frame on the first stage.
    assertEquals(top - 20, b.camera.offsetY);
    int x = b.hero.posX;
    Game.hold(RIGHT, 5);
    assertTrue(b.hero.posX > x);
    // Key 8 moves the hero down, and he must stay inside the world's bottom edge. No fire key is
    // pressed, so the shots checked next come on their own.
    Game.hold(56, 100); // 8: down
    assertTrue(b.hero.posY <= b.world.worldBounds.top + b.world.worldBounds.height);
    Action shot = (Action) b.world.heroBullets.lastElement();
    int y = shot.posY;
    Game.frames(1);
    assertTrue(shot.posY < y);
  }

  @Test public void job09EnemiesComeMoveFireAndExplode() {
    ScreenP00_Battle b = Game.battle(0);
    Enemy target = enemy(b, 0);
    // Keeps the hero under the target for up to 60 frames while his shots hit it.
    for (int i = 0; i < 60 && target.health > 0; i++) Game.steer(b, target.posX, b.hero.posY);
    assertTrue(target.health <= 0);
    assertEquals(100, Player.score);
    boolean explosion = false;
    // Effect mode 1 counts as the explosion.
    for (int i = 0; i < b.world.effects.size(); i++) explosion |= ((SpriteEffect) b.world.effects.elementAt(i)).mode == 1;
    assertTrue(explosion);
    Enemy flier = (Enemy) b.world.pendingEnemies.firstElement();
    // The first waiting enemy must join the active list within 80 frames, then move and fire.
    for (int i = 0; i < 80 && b.world.pendingEnemies.contains(flier); i++) Game.frames(1);
    assertTrue(b.world.enemies.contains(flier));
    int fx = flier.posX, fy = flier.posY;
    Game.frames(5);
    assertTrue(flier.posX != fx || flier.posY != fy);
    for (int i = 0; i < 30 && b.world.enemyBullets.isEmpty(); i++) Game.frames(1);
    Action shot = (Action) b.world.enemyBullets.firstElement();
    assertSame(flier, shot.owner);
    // Positive vy is downward, toward the hero below.
    assertTrue(shot.vy > 0); // down at the hero
  }

  @Test public void job10BoxFromCargoGivesItsItem() {
    ScreenP00_Battle b = Game.battle(0);
    Enemy cargo = null;
    // Shoots the kind 3 cargo until a box exists, then steers onto the box. The item is recorded
    // each frame before pickup.
    for (int i = 0; i < 300 && b.world.traps.isEmpty(); i++) {
      if (cargo == null) cargo = enemy(b, 3);
      Game.steer(b, cargo == null ? 120 : cargo.posX, b.hero.posY);
    }
    Trap box = (Trap) b.world.traps.firstElement();
    int item = -1;
    for (int i = 0; i < 300 && box.updateEnabled; i++) {
      item = box.item;
      Game.steer(b, box.posX, box.posY);
    }
    assertFalse(box.updateEnabled);
    // Indexed by item: item 0 sets state 1 and item 1 sets state 3. Item 2 adds one phantom and
    // turns on units[0]. Items 3 and 4 each add a bomb.
    int[] state = { 1, 3, 0, 0, 0 }, phantoms = { 0, 0, 1, 0, 0 }, bombs = { 3, 3, 3, 4, 4 };
    assertEquals(state[item], Player.state);
    assertEquals(phantoms[item], Monster.activeCount);
    assertEquals(bombs[item], Player.bombs);
    assertEquals(item == 2, b.units[0].updateEnabled);
  }

  @Test public void job11BombHitsEnemiesAndClearsTheirBullets() {
    ScreenP00_Battle b = Game.battle(0);
    Enemy target = enemy(b, 0);
    // Holds 40 px right of the target until enemy bullets exist and the hero is within 3 px of
    // that spot.
    for (int i = 0; i < 40 && (b.world.enemyBullets.isEmpty() || Math.abs(b.hero.posX - target.posX - 40) > 3); i++) Game.steer(b, target.posX + 40, b.hero.posY);
    // A clone keeps the bullets to check even if the bomb removes them from the vector.
    java.util.Vector shots = (java.util.Vector) b.world.enemyBullets.clone();
    assertFalse(shots.isEmpty());
    // A Random seeded with 0 makes the bomb's choice repeat every run.
    Engine.random = new java.util.Random(0); // first draw even: missiles
    Game.press(FIRE);
    assertEquals(2, Player.bombs);
    for (int i = 0; i < shots.size(); i++) assertFalse(((Action) shots.elementAt(i)).updateEnabled);
    Game.frames(30);
    assertTrue(target.health < 20);
  }

  @Test public void job12HitLosesLifeFliesBackInAndLastLifeEndsGame() {
    ScreenP00_Battle b = Game.battle(0);
    // Clearing hasBoss and bossCount keeps flying back in from ending the stage.
    b.hasBoss = false; // as a stage with no boss: flying back in does not clear it
    ScreenP00_Battle.bossCount = 0;
    for (int life = 3; life >= 0; life--) {
      b.hero.health = 1;
      Game.shotDown(b, 500);
      assertTrue(b.hero.health <= 0);
      assertEquals(Math.max(life - 1, 0), Player.lives);
      assertEquals(life > 0, b.respawning);
      if (life == 0) break;
      for (int i = 0; i < 200 && b.respawning; i++) Game.frames(1);
      assertEquals(100, b.hero.health);
      // After respawning, phaseTimer is below zero and the hero is drawn inside the camera view.
      assertTrue(b.phaseTimer < 0);
      assertTrue(b.hero.drawEnabled && b.hero.posY < b.camera.offsetY + b.camera.viewHeight);
      // Sets lives to 0 and life to 1, so the loop's decrement makes the next pass the last life.
      // That pass expects 0 lives and no respawn, then breaks.
      life = 0 + (Player.lives = 0) + 1; // last life next
    }
    assertTrue(Game.until("ScreenP00_Menu", 200));
  }

  static Enemy boss(ScreenP00_Battle b) {
    Enemy boss = null;
    for (int i = 0; i < 600 && boss == null; i++) {
      Game.frames(1);
      // The boss kind is 50 plus the stage index, as loadSpriteTags builds it.
      boss = enemy(b, 50 + ScreenP00_Menu.stageSelect);
    }
    return boss;
  }

  static ScreenP00_Battle killBoss(ScreenP00_Battle b) {
    Enemy boss = boss(b);
    // Cutting boss health to 30 and raising the hero's to 1000 keeps the kill short and the hero
    // alive.
    boss.health = 30;
    b.hero.health = 1000;
    for (int i = 0; i < 200 && boss.health > 0; i++) Game.steer(b, boss.posX, b.hero.posY);
    assertTrue(boss.health <= 0);
    return b;
  }

  @Test public void job13BossFallsNextStageThenLastStageEndsTheGame() {
    ScreenP00_Battle b = killBoss(Game.battle(3));
    // Stage index 3's boss moves play on to index 4, whose map key is "map3". That last boss then
    // leads to the game-over screen.
    assertEquals(4, ScreenP00_Menu.stageSelect);
    for (int i = 0; i < 300 && Scene2.currentScene == b; i++) Game.frames(1);
    assertTrue(Game.until("ScreenP00_Battle", 100));
    ScreenP00_Battle next = (ScreenP00_Battle) Scene2.currentScene;
    assertEquals("map3", next.mapKey);
    killBoss(next);
    assertTrue(Game.until("ScreenP00_Over", 300));
    Game.press(FIRE);
    assertTrue(Game.until("ScreenP00_Menu", 100));
  }

  @Test public void job14PauseMenuContinuesOrReturnsToMenu() {
    ScreenP00_Battle b = Game.battle(0);
    // SOFT2 pauses, and the camera must not move for 10 frames. FIRE resumes play. SOFT1 reopens
    // the menu, then DOWN and FIRE pick the return to the main menu.
    Game.press(SOFT2);
    assertTrue(b.menuOpen);
    int top = b.camera.offsetY;
    Game.frames(10);
    assertEquals(top, b.camera.offsetY);
    Game.press(FIRE); // continue
    assertFalse(b.menuOpen);
    Game.frames(3);
    assertTrue(b.camera.offsetY < top);
    Game.press(SOFT1);
    Game.press(DOWN);
    Game.press(FIRE); // back to the main menu
    assertTrue(Game.until("ScreenP00_Menu", 100));
  }

  @Test public void job15HudShowsLivesAnd20000PointsGiveALife() throws Exception {
    Image hud = Image.createImage("/hud.png");
    int[] digit = new int[10];
    // Reads one pixel of each digit from hud.png. Digits are 6 px wide in the row below the 18 px
    // status bar.
    for (int d = 0; d < 10; d++) hud.getRGB(digit, d, 1, d * 6 + 1, 19, 1, 1);
    ScreenP00_Battle b = Game.battle(0);
    Game.frames(1);
    // The first digit of lives is at x 40, bombs at x 159 and score at x 84.
    assertEquals(digit[3], Game.pixel(40, 10)); // lives
    assertEquals(digit[3], Game.pixel(159, 10)); // bombs
    assertEquals(digit[0], Game.pixel(84, 10)); // score
    // One frame turns 20000 points into an extra life, leaving score 5 and lives 4.
    Player.score = 20005;
    Game.frames(1);
    assertEquals(5, Player.score);
    assertEquals(4, Player.lives);
    assertEquals(digit[4], Game.pixel(40, 10));
    assertEquals(digit[5], Game.pixel(84, 10));
  }
}

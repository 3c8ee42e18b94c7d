/*
 * Boots the game once, then checks single rules of the engine in isolation: shape collision, index
 * wrapping, text box line breaking and scrolling, tile layer scrolling and painting, item pickups,
 * a stage ending, scene switching, tag parsing, bullet motion, waypoint following and sprite part
 * drawing. Tests share static game state such as Player.state, Monster.activeCount and
 * Scene2.currentScene, so some of them set or clear it by hand. map() fills C with the tile
 * colours it paints, and seamless() compares every painted pixel against C, so a layer must come
 * from map() before seamless() checks it.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.*;

// The rules the jobs rest on, one group per test.
public class RulesTest {
  /**
   * ARGB colour of each of the 8 tiles map() paints. The largest, i = 7, is 0xFF101010 + 0xDA4AB9
   * = 0xFFEA5AC9, so no channel carries into the alpha byte.
   */
  static final int[] C = new int[8];

  @BeforeClass public static void boot() throws Exception {
    Game.boot();
  }

  /**
   * Reads one pixel as ARGB through a one-element buffer with scan length 1.
   */
  static int px(Image img, int x, int y) {
    int[] a = new int[1];
    img.getRGB(a, 0, 1, x, y, 1, 1);
    return a[0];
  }

  /**
   * The first createRect/createLine argument decides which pairs may collide: 1 against 3 and 1
   * against 1 are tested, while 1 against 2 and 0 against 3 report false even though the squares
   * overlap.
   */
  @Test public void collisionShapes() {
    CollisionShape a = CollisionShape.createRect(1, 0, 0, 10, 10), b = CollisionShape.createRect(3, 0, 0, 10, 10);
    // The 10-wide square placed at 100 spans 100 to 109, so at 109 the two squares share one
    // pixel.
    assertTrue(CollisionShape.collides(a, 100, 50, b, 109, 59, true));
    assertFalse(CollisionShape.collides(a, 100, 50, b, 110, 50, true)); // edges touch
    assertFalse(CollisionShape.collides(a, 100, 50, b, 100, 60, true));
    assertFalse(CollisionShape.collides(a, 0, 0, CollisionShape.createRect(2, 0, 0, 10, 10), 5, 5, true));
    assertFalse(CollisionShape.collides(CollisionShape.createRect(0, 0, 0, 10, 10), 0, 0, b, 5, 5, true));
    CollisionShape l = CollisionShape.createLine(1, 0, 0, 10, 10);
    assertTrue(CollisionShape.collides(l, 0, 0, CollisionShape.createLine(1, 2, 0, 4, 20), 0, 0, true));
    assertTrue(CollisionShape.collides(l, 0, 0, CollisionShape.createLine(1, 10, 0, 0, 10), 0, 0, true)); // an X, one drawn falling
    assertFalse(CollisionShape.collides(l, 0, 0, CollisionShape.createLine(1, 0, 2, 10, 12), 0, 0, true));
    // The line through (2,0) and (3,2) is y = 2x - 4, which meets y = x at (4,4), past this
    // segment's end at (3,2).
    CollisionShape s = CollisionShape.createLine(1, 2, 0, 3, 2); // one's line would cross the other
    assertFalse(CollisionShape.collides(l, 0, 0, s, 0, 0, true));
    assertFalse(CollisionShape.collides(s, 0, 0, l, 0, 0, true));
    int[][] pokes = { { 4, -5, 6, 5 }, { -5, 4, 5, 6 }, { 15, 4, 5, 6 }, { 4, 15, 6, 5 }, { 2, 3, 6, 7 } }; // in through one edge each, or wholly inside
    for (int[] p : pokes) {
      CollisionShape in = CollisionShape.createLine(1, p[0], p[1], p[2], p[3]);
      // The square sits at (30,20) and each line is offset by the same amount, so only their
      // relative coordinates matter. Both argument orders must agree.
      assertTrue(CollisionShape.collides(a, 30, 20, in, 30, 20, true));
      assertTrue(CollisionShape.collides(in, 30, 20, a, 30, 20, true));
    }
    // This is y = x - 18, which at x = 10 lies 8 pixels above the square's top-right corner.
    CollisionShape beside = CollisionShape.createLine(1, 8, -10, 20, 2); // passes the corner
    assertFalse(CollisionShape.collides(a, 30, 20, beside, 30, 20, true));
    assertFalse(CollisionShape.collides(beside, 30, 20, a, 30, 20, true));
  }

  /**
   * Results match (first + second) reduced into 0..n-1 with n the third argument, e.g. 0 + -11 =
   * -11 gives 4, and 3 + 13 = 16 gives 1.
   */
  @Test public void wrapBringsIntoRange() {
    assertEquals(4, MathUtil.wrap(0, -1, 5));
    assertEquals(3, MathUtil.wrap(-7, 0, 5));
    assertEquals(4, MathUtil.wrap(0, -11, 5));
    assertEquals(0, MathUtil.wrap(4, 1, 5));
    assertEquals(1, MathUtil.wrap(3, 13, 5));
  }

  @Test public void textBoxBreaksWrapsAndClampsScroll() {
    String s = "";
    for (int i = 0; i < 5; i++) s += "The quick brown fox jumps over the lazy dog. ";
    // pw is the width a wrapped line may fill. The box height h holds exactly one font line plus
    // both margins.
    int pw = 176 - 2 * TextBox.MARGIN - TextBox.W_SLIDER, fh = TextBox.font.getHeight(), h = fh + 2 * TextBox.MARGIN;
    TextBox.show("ab\n" + s, null, 0, 0, 176, h); // one line shows, whatever the font
    Vector l = TextBox.lines;
    assertEquals("ab", l.elementAt(0));
    String all = "";
    for (int i = 1; i < l.size(); i++) {
      assertTrue(TextBox.font.stringWidth((String) l.elementAt(i)) <= pw);
      all += l.elementAt(i);
    }
    // Joined back together, the wrapped lines equal the input exactly, so breaking drops no
    // character, spaces included.
    assertEquals(s, all);
    // With one line visible, the scroll range is the height of every other line.
    assertEquals((l.size() - 1) * fh, TextBox.PIXEL_H_MAX);
    // scrollBy returns true when the request was clamped at either end: -1 from 0 stays 0, +1 goes
    // through and returns false, and a huge step stops at PIXEL_H_MAX.
    assertTrue(TextBox.scrollBy(-1));
    assertEquals(0, TextBox.PIXEL_H_OFF);
    assertFalse(TextBox.scrollBy(1));
    assertEquals(1, TextBox.PIXEL_H_OFF);
    assertTrue(TextBox.scrollBy(100000));
    assertEquals(TextBox.PIXEL_H_MAX, TextBox.PIXEL_H_OFF);
    // Text that fits gives a range of 0, so any scroll is clamped.
    TextBox.show("a", null, 0, 0, 176, 208);
    assertEquals(0, TextBox.PIXEL_H_MAX);
    assertTrue(TextBox.scrollBy(5));
    assertEquals(0, TextBox.PIXEL_H_OFF);
    // Clears the static TextBox state this test set through show(), so later tests start empty.
    TextBox.lines.removeAllElements();
    TextBox.opening = false;
  }

  /**
   * Builds a 128x16 strip of eight 16x16 tiles, each filled with C[i], and a map 14 cells wide and
   * 20 high, i.e. 224x320 pixels, the sizes seamless() wraps by.
   */
  static Layer map(boolean looping) {
    Image t = Image.createImage(128, 16);
    Graphics g = t.getGraphics();
    int[] rects = new int[32];
    for (int i = 0; i < 8; i++) {
      C[i] = 0xFF101010 + i * 0x1F2F3F;
      // setColor takes RGB, so the alpha byte is masked off. Pixels read back from the mutable
      // image carry alpha 0xFF again.
      g.setColor(C[i] & 0xFFFFFF);
      g.fillRect(i * 16, 0, 16, 16);
      rects[i * 4] = i * 16;
      rects[i * 4 + 2] = rects[i * 4 + 3] = 16;
    }
    byte[] cells = new byte[14 * 20];
    for (int i = 0; i < cells.length; i++) cells[i] = (byte) ((i * 7 + i / 14 * 3) % 8);
    return new Layer(new Bitmap(t, rects), 14, cells, looping, false);
  }

  /**
   * Paints the whole view offscreen and fails on the first pixel whose colour differs from the map
   * cell under it.
   */
  static void seamless(ScrollableTileLayer v) {
    int w = v.viewWidth, h = v.viewHeight;
    Image img = Image.createImage(w, h);
    v.paint(img.getGraphics());
    int[] p = new int[w * h];
    img.getRGB(p, 0, w, 0, 0, w, h);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++) {
        // The double modulo keeps negative offsets in range, e.g. offset -68 at x = 0 gives (-68 +
        // 224) = 156, cell column 9.
        int mx = ((v.offsetX + x) % 224 + 224) % 224, my = ((v.offsetY + y) % 320 + 320) % 320;
        if (p[y * w + x] != C[v.tileMap.cells[my / 16 * 14 + mx / 16]])
          fail(v.buffered + " " + v.offsetX + "," + v.offsetY + " at " + x + "," + y);
      }
  }

  @Test public void tileLayerClampsWrapsAndDrawsWithoutSeams() {
    // A non-looping map clamps offsets to 0..224-160 = 64 and 0..320-192 = 128.
    ScrollableTileLayer c = new ScrollableTileLayer(0, 0, 160, 192, map(false), true, 0);
    c.moveBy(-50, -50);
    assertEquals(0, c.offsetX);
    assertEquals(0, c.offsetY);
    c.moveBy(1000, 1000);
    assertEquals(224 - 160, c.offsetX);
    assertEquals(320 - 192, c.offsetY);
    int[][] moves = { { 5, 3 }, { 17, -2 }, { -9, 20 }, { 33, 40 }, { -40, -17 }, { 0, 7 }, { 1, 30 }, { 20, -50 },
        { -3, 0 }, { 100, 100 }, { -7, -9 }, { -100, -100 }, { -40, -30 }, { 15, 16 }, { -60, -70 } };
    // k runs over the four combinations of a looping map (k = 2, 3) and the sixth constructor
    // argument (true for k = 0, 2).
    for (int k = 0; k < 4; k++) {
      ScrollableTileLayer v = new ScrollableTileLayer(0, 0, 160, 192, map(k > 1), k % 2 == 0, 0);
      for (int[] m : moves) {
        v.moveBy(m[0], m[1]);
        seamless(v);
      }
      if (k < 2) continue;
      // On a looping map offsets are plain sums of the moves: x adds up to -68 and y to -62.
      assertEquals(-68, v.offsetX); // looping: past the edge
      assertEquals(-62, v.offsetY);
      // -68 + 368 = 300 is kept as is rather than reduced by the 224 map width, and painting must
      // still match.
      v.moveBy(368, 900);
      assertEquals(300, v.offsetX);
      seamless(v);
    }
  }

  /**
   * Drops a box with the given item on the hero and expects one frame to disable it, that is, the
   * hero took it.
   */
  static void pick(ScreenP00_Battle b, int item) {
    Trap t = new Trap(b.boxSprite, b.hero.posX, b.hero.posY);
    t.item = item;
    t.setFrame(item, 0);
    t.scene = b.world;
    b.world.traps.addElement(t);
    Game.frames(1);
    assertFalse(t.updateEnabled);
  }

  @Test public void itemBoxesChangeWeaponPhantomsAndBombs() {
    ScreenP00_Battle b = Game.battle(0);
    // Each case is { item, Player.state before, Player.state after }.
    int[][] cases = { { 0, 0, 1 }, { 0, 2, 2 }, { 0, 4, 1 }, { 1, 1, 4 }, { 1, 4, 5 }, { 1, 5, 5 } };
    for (int[] c : cases) {
      Player.state = c[1];
      pick(b, c[0]);
      assertEquals("item " + c[0] + " on " + c[1], c[2], Player.state);
    }
    // Item 2 with no active monsters enables units[0] and raises the count to 1. With the count
    // already at 2 it enables units[1] and leaves the count at 2.
    Monster.activeCount = 0;
    pick(b, 2);
    assertEquals(1, Monster.activeCount);
    assertTrue(b.units[0].updateEnabled);
    assertFalse(b.units[1].updateEnabled);
    Monster.activeCount = 2;
    pick(b, 2);
    assertEquals(2, Monster.activeCount);
    assertTrue(b.units[1].updateEnabled);
    Player.bombs = 3;
    pick(b, 3);
    assertEquals(4, Player.bombs);
    Player.bombs = 9;
    pick(b, 4);
    assertEquals(9, Player.bombs);
  }

  @Test public void stage4BossFallingDuringTheFlyInEndsTheStage() {
    ScreenP00_Battle b = Game.battle(3);
    Enemy boss = JobsTest.boss(b);
    b.hero.health = 1;
    Game.shotDown(b, 500);
    assertTrue(b.respawning);
    boss.health = 30;
    b.world.effects.addElement(new SpriteEffect(b.effectSprite, 2, boss.posX, boss.posY)); // a blast, as the fly-in's
    // The blast placed on the boss must bring its health to 0 or below while the hero is still
    // respawning.
    for (int i = 0; i < 20 && boss.health > 0; i++) Game.frames(1);
    assertTrue(boss.health <= 0 && b.respawning);
    // The stage must then end on its own, and the next battle loads map3.
    for (int i = 0; i < 400 && Scene2.currentScene == b; i++) Game.frames(1);
    assertTrue(Game.until("ScreenP00_Battle", 100));
    assertEquals("map3", ((ScreenP00_Battle) Scene2.currentScene).mapKey);
  }

  /**
   * A scene that only counts its update calls.
   */
  public static class Count extends Scene2 {
    int n;
    public void enter() {}
    public void exit() {}
    public void update() { n++; }
    public void paint(Graphics g) {}
  }

  @Test public void sceneSwitchWaitsForTheOpeningTransition() {
    Game.go("ScreenP00_Menu");
    Count old = new Count();
    Scene2.currentScene = old;
    Game.frames(2);
    assertEquals(2, old.n);
    Scene2.requestScene("ScreenP00_Help");
    int n = 0;
    while (Scene2.currentScene == old && n < 100) {
      assertFalse(Scene2.sceneInteractive);
      // canSwitchScene() before a frame must predict whether that frame swaps the scene.
      boolean could = Scene2.canSwitchScene();
      Game.frames(1);
      n++;
      assertEquals(could, Scene2.currentScene != old);
    }
    // The old scene gets no update while the opening transition runs.
    assertEquals(2, old.n);
    assertEquals(21, n); // opening: 176 / 16 + 16 / 2 + 1 frames
    assertTrue(Scene2.currentScene instanceof ScreenP00_Help);
    assertTrue(Scene2.sceneInteractive);
  }

  @Test public void tagValues() {
    // Keys are found in any order within semicolon-separated pairs. Values may have several
    // digits, and a missing key gives -1.
    assertEquals(3, Enemy.parseTagValue("ai=3;wp=10", "ai"));
    assertEquals(10, Enemy.parseTagValue("ai=3;wp=10", "wp"));
    assertEquals(52, Enemy.parseTagValue("wp=5;ai=52", "ai"));
    assertEquals(-1, Enemy.parseTagValue("ai=3", "wp"));
  }

  @Test public void bulletsFlyAndEnd() {
    ScreenP00_Battle b = Game.battle(0);
    Stage.Bounds v = b.world.worldBounds;
    // Starting at the centre keeps the bullet inside the bounds for the first checks.
    int cx = v.left + v.width / 2, cy = v.top + v.height / 2;
    Action a = (Action) b.world.freeActions.firstElement();
    // The bullet moves away from the given point at the given speed: the offset (3,4) has length
    // 5, so one step adds exactly (3,4).
    a.init(19, b.hero, null, cx, cy, cx - 3, cy - 4, 5, 0);
    a.update();
    assertEquals(cx + 3, a.posX);
    assertEquals(cy + 4, a.posY);
    Sprite o = new Sprite(b.hero);
    o.posX = cx - 30;
    o.posY = cy + 40;
    // Aimed at o, 30 left and 40 down, which is 50 away, speed 5 gives (-3,4) per update, so two
    // updates give (-6,8).
    a.init(1, b.hero, o, cx, cy, 0, 0, 5, 0);
    a.update();
    a.update();
    assertEquals(cx - 6, a.posX);
    assertEquals(cy + 8, a.posY);
    // A zero direction moves straight up at the speed.
    a.init(19, b.hero, null, cx, cy, 0, 0, 8, 0);
    a.update();
    assertEquals(cx, a.posX);
    assertEquals(cy - 8, a.posY);
    // The last argument 3 ends the bullet on its third update.
    a.init(19, b.hero, null, cx, cy, cx, cy + 1, 1, 3);
    a.update();
    a.update();
    assertTrue(a.updateEnabled);
    a.update();
    assertFalse(a.updateEnabled);
    int[][] dirs = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
    for (int[] d : dirs) {
      a.init(19, b.hero, null, cx, cy, cx - d[0], cy - d[1], 8, 0);
      for (int i = 0; i < 100 && a.updateEnabled; i++) a.update();
      // out is how far the bullet ended past the farthest edge it crossed, required to be 1 to 24
      // at speed 8.
      int out = Math.max(Math.max(v.left - a.posX, a.posX - v.left - v.width), Math.max(v.top - a.posY, a.posY - v.top - v.height));
      assertFalse(a.updateEnabled);
      assertTrue("out " + out, out > 0 && out <= 24);
    }
    // Type 34 tracks o's position on each update and ends after getFireDelay() updates, the frame
    // count of animation 34.
    a.init(34, o, null, 0, 0, 0, 0, 0, 0);
    int n = a.getFireDelay();
    assertEquals(a.getFrameCount(34), n);
    for (int i = 1; i <= n; i++) {
      o.posX++;
      a.update();
      assertEquals(i < n, a.updateEnabled);
      assertEquals(o.posX, a.posX);
      assertEquals(o.posY, a.posY);
    }
  }

  @Test public void enemiesFollowWaypoints() {
    Sprite s = MapLoader.loadSprite("btplane", MapLoader.loadBitmap("battlespr_Tile"));
    GraphNode p = new GraphNode(100, 0), q = new GraphNode(100, 100);
    p.addLink(q);
    Enemy e = new Enemy(s, p, 1);
    e.hero = null;
    e.posX = e.posY = 0;
    // The first update moves 2 pixels toward p at (100,0).
    e.update();
    assertEquals(2, e.posX);
    assertEquals(0, e.posY);
    int n = 1;
    while (e.node == p && n < 100) { e.update(); n++; }
    // 100 pixels at 2 per update take 50 updates to reach p and switch to q.
    assertEquals(50, n);
    assertSame(q, e.node);
    assertEquals(100, e.posX);
    e.update();
    assertEquals(100, e.posX);
    assertEquals(2, e.posY);
    // The remaining 100 pixels down to q need 50 updates. After that node is null and the enemy
    // stays at q.
    for (int i = 0; i < 60; i++) e.update();
    assertNull(e.node);
    assertEquals(100, e.posY);
    // With no node the enemy does not move.
    Enemy still = new Enemy(s, null, 1);
    still.posX = 7;
    still.posY = 9;
    for (int i = 0; i < 3; i++) still.update();
    assertEquals(7, still.posX);
    assertEquals(9, still.posY);
  }

  @Test public void spritePartsDrawAtOffsetAndRotate() {
    // The frame is 8x16, red on top and blue below. A fresh mutable image is white, which the W
    // checks rely on.
    Image f = Image.createImage(8, 16);
    Graphics g = f.getGraphics();
    g.setColor(0xFF0000);
    g.fillRect(0, 0, 8, 8);
    g.setColor(0x0000FF);
    g.fillRect(0, 8, 8, 8);
    AnimationGroup ag = new AnimationGroup(2, new Bitmap(f, new int[] { 0, 0, 8, 16 }));
    ag.addSprite(5, 3, 0, 0);
    // With last argument 5 the part's stored size swaps to 16 wide by 8 high.
    ag.addSprite(-4, 2, 0, 5);
    assertEquals(16, ag.widths[1]);
    assertEquals(8, ag.heights[1]);
    Sprite s = new Sprite(ag, null, new int[][] { { 0 }, { 1 } }, null, null, null, null);
    int R = 0xFFFF0000, B = 0xFF0000FF, W = 0xFFFFFFFF;
    Image img = Image.createImage(60, 40);
    // The part offset (5,3) places the frame's top-left at (15,13).
    s.draw(img.getGraphics(), 10, 10); // 8 x 16 at (15, 13)
    int[][] up = { { 15, 13, R }, { 22, 20, R }, { 15, 21, B }, { 22, 28, B }, { 14, 13, W }, { 23, 20, W }, { 15, 12, W }, { 15, 29, W } };
    for (int[] c : up) assertEquals(c[0] + "," + c[1], c[2], px(img, c[0], c[1]));
    img = Image.createImage(60, 40);
    s.setFrame(1, 0);
    // The offset (-4,2) from (30,10) places it at (26,12). Blue fills the left half and red the
    // right.
    s.draw(img.getGraphics(), 30, 10); // 16 x 8 at (26, 12), top half turned to the right
    int[][] rot = { { 26, 12, B }, { 33, 19, B }, { 34, 12, R }, { 41, 19, R }, { 25, 12, W }, { 42, 12, W }, { 26, 11, W }, { 26, 20, W } };
    for (int[] c : rot) assertEquals(c[0] + "," + c[1], c[2], px(img, c[0], c[1]));
  }
}

import static org.junit.Assert.*;

import org.junit.*;

// Every stage MapLoader names loads (ScreenP00_Battle.stageOverride picks it) with its map, hero, enemies, box and HUD.
public class StagesTest {
  @BeforeClass public static void boot() throws Exception {
    Game.boot();
  }

  /**
   * stageOverride is static, so it is cleared to keep other tests on the default stage.
   */
  @After public void reset() {
    ScreenP00_Battle.stageOverride = null;
  }

  @Test public void everyStageLoadsAndMap3IsTheLast() {
    String keys = "";
    for (int i = 0; i < MapLoader.stageNames.length; i++) {
      ScreenP00_Battle.stageOverride = MapLoader.stageNames[i];
      ScreenP00_Battle b = (ScreenP00_Battle) Game.go("ScreenP00_Battle");
      assertSame(b.hero, b.world.heroes.firstElement());
      assertTrue(b.world.enemies.size() + b.world.pendingEnemies.size() >= 10);
      assertNotNull(b.boxSprite);
      assertEquals(b.world.worldWidth, b.mapLayer.width);
      assertTrue(b.camera.viewHeight >= Scene2.screenHeight);
      int hud = Game.pixel(1 + 2, 1);
      Game.frames(1);
      assertEquals(hud, Game.pixel(1 + 2, 1)); // the bar stays while the map scrolls under it
      keys += b.mapKey + " ";
    }
    // The stages load in stageNames order, and map3 comes last.
    assertEquals("map1 map2 map4 map5 map3 ", keys);
  }
}

/*
 * Runs one battle stage of a scrolling shooting game. The constructor picks a stage name, then
 * loads sprites and enemies (loadStage), the map and music (loadMap), places the camera on the
 * hero (buildCamera) and loads the HUD; buildCamera needs both the map layer and the hero, so it
 * must come after the other two loaders. Each update handles the pause menu or an active text box
 * first; otherwise it runs hero input and collisions, sprite cleanup, camera scrolling and bomb
 * effects before world.update. State is shared through static Player fields, Monster.activeCount
 * and bossCount, and phaseTimer counts down from respawnHero to the scene change made in
 * updateCamera.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class ScreenP00_Battle extends Scene2 {
   // 指定的关卡名称，为空时按菜单选择
   public static String stageOverride;
   // 地图 Bitmap
   public Bitmap mapImage;
   /**
    * Sheet loaded by initHud; hudSprite is built from it and drawHud takes the frame panel and the
    * digit glyphs from it.
    */
   public Bitmap hudImage;
   // 地图 Layer
   public Layer mapLayer;
   // 地图名称："map1"
   public String mapKey;
   // 地图宽度
   public int worldWidth;
   // 关卡号
   public int stageIndex;
   // 人物精灵
   public Player hero;
   /**
    * Helper pool of Monster.maxCount entries built in loadStage, all sharing one sprite; only the
    * first Monster.activeCount entries are enabled, and they copy the hero's direction and attack
    * enemies.
    */
   public Monster[] units;
   // 箱子精灵
   public Sprite boxSprite;
   // 基础图
   public Bitmap baseImage;
   // 子弹精灵
   public Sprite bulletSprite;
   // 特效精灵
   public static Sprite effectSprite;
   /**
    * loadMap sets this to null in every branch; drawHud clips to the camera view only when it is
    * non-null.
    */
   public Sprite overlaySprite;
   // 关卡名称
   public String stageName;
   /**
    * Holds the layers, every sprite list and the shared freeActions pool that all shots are drawn
    * from and returned to; its update and paint drive each frame.
    */
   public Stage world;
   /**
    * View over mapLayer whose offsetY falls as the stage scrolls upward; most culling and spawn
    * checks compare sprite posY with offsetY and offsetY + viewHeight.
    */
   public ScrollableTileLayer camera;
   /**
    * Sprite cut from hudImage; frame (0,0) is the HUD panel and row 1 holds the digits used by
    * drawNumber.
    */
   public Sprite hudSprite;
   /**
    * Negative during normal play; respawnHero sets it to 100 and update lowers it by one per
    * frame, so updateCamera lifts the hero while it is positive and switches scene on the single
    * frame it equals 0.
    */
   public int phaseTimer = -1;
   /**
    * Set when any loaded entry has an ai tag of 50 or more; without a boss the stage ends as soon
    * as the camera reaches the top of the map.
    */
   public boolean hasBoss = false;
   /**
    * While true, updateHero fires the hero's shots every frame and lets the enabled helpers pick
    * targets.
    */
   public boolean autoMove = true;
   // 特殊攻击冷却
   public int bombCooldown = 0;
   // ===================
   // PAUSE MENU
   // ===================
   public String[] menuItems = {"继续游戏", "返回主菜单"};
   /**
    * Moved by MathUtil.wrap with a step of -1 or +1 over the item count.
    */
   public int menuIndex = 0;
   /**
    * While true, update only reads menu keys, so the world stops updating; paint draws the menu
    * over the frozen scene.
    */
   public boolean menuOpen = false;
   /**
    * Number of boss entries loaded for the current stage; static, so loadStage resets it, and boss
    * kills lower it until the stage end is triggered.
    */
   public static int bossCount = 0;
   /**
    * Frames the respawning hero waits once pinned near the bottom of the view; starts at 30 and is
    * reset to 20 after each completed fly-in.
    */
   public int respawnTimer = 30;
   /**
    * True while the hero flies back in after losing a life; updateHero ignores movement keys
    * during that time.
    */
   public boolean respawning = false;
   /**
    * Accumulated upward scroll in 1/256 pixel units, never positive; updateCamera places the
    * camera top at mapLayer.height - viewHeight + scrollOffset / 256.
    */
   public int scrollOffset = 0;
   /**
    * Subtracted from scrollOffset each frame, so 512 moves the camera up 2 pixels per frame.
    */
   public static int scrollSpeed = 512;
   public int flashPhase = 0;
   /**
    * Frames left for the flashing text; drawHud draws flashText at (flashX, flashY) only while
    * this is above zero.
    */
   public int flashTimer = -1;
   public String flashText = "";
   public int flashX = 0;
   public int flashY = 0;
   /**
    * Stops any playing music first; any exception while loading sends the game to the logo scene
    * instead of leaving a half-built stage.
    */
   public ScreenP00_Battle() {
      if (GameMIDlet.music != null) {
         GameMIDlet.music.stop();
      }
      try {
         // stageSelect is taken modulo the stage count, so it may grow past the list: with 4
         // names, a stageSelect of 5 loads the name at index 1.
         this.stageName = stageOverride != null ? stageOverride : MapLoader.stageNames[ScreenP00_Menu.stageSelect % MapLoader.stageNames.length];
         this.worldWidth = MapLoader.getWorldWidth(this.stageName);
         this.stageIndex = MapLoader.getStageIndex(this.stageName);
         // 世界
         this.world = new Stage();
         // The width and path nodes must be set before loadStage, which links enemies to nodes
         // through their wp tag.
         this.world.worldWidth = this.worldWidth;
         this.world.nodes = MapLoader.loadNodes(this.stageName);
         // loadStage creates boxSprite and the hero, which buildCamera and the next steps
         // dereference.
         this.loadStage();
         this.loadMap();
         this.buildCamera();
         this.initHud();
         this.boxSprite.scene = this.world;
         Engine.onStart();
      } catch (Exception e) {
         // ---- 加载失败回到Logo ----
         requestScene("ScreenP00_Logo");
      }
   }

   /**
    * Skips all game logic while the pause menu or a text box is active; when neither is, the order
    * is input and hits, cleanup, camera, bomb effects, then world.update and Engine.endFrame.
    */
   public final void update() {
      if (!this.menuOpen) {
         if (!TextBox.isActive()) {
            // Either of these two keys opens the pause menu; the rest of the frame still runs, and
            // the menu takes over from the next update.
            if (isKeyPressed(131072)) {
               this.enter();
            }

            if (isKeyPressed(65536)) {
               this.enter();
            }

            // Menu pages 0 and 2 show their status label as a full-screen text box; once it is
            // active the next frames go to the text-box branch below.
            switch (ScreenP00_Menu.menuPage) {
               case 0:
               case 2:
                  TextBox.show(ScreenP00_Menu.statusLabels[ScreenP00_Menu.menuPage], null, 0, 0, screenWidth, screenHeight);
                  break;
            }

            this.updateHero();
            this.cleanupSprites();
            this.updateCamera();
            this.updateEffects();
            // A bomb needs the hero to be updating, at least one bomb in stock and the cooldown
            // below zero.
            if (isKeyPressed(262176)) {
               if (this.hero.updateEnabled) {
                  // ---- 特殊攻击 ----
                  if (Player.bombs > 0 && this.bombCooldown < 0) {
                     // An even random value gives a remainder of 0 and picks the three rising
                     // effects; odd values give 1 or -1 and pick the single large effect, so each
                     // is chosen about half the time.
                     if (Engine.random.nextInt() % 2 == 0) {
                        for(int i = 0; i < 3; ++i) {
                           // Mode-3 effects start below the view and rise 8 pixels per frame in
                           // updateEffects; for i = 0, 1, 2 they sit at hero x + 40, x, x - 40 and
                           // view bottom + 20, + 40, + 60.
                           this.world.effects.addElement(new SpriteEffect(this.bulletSprite, 3, this.hero.posX - i * 40 + 40, this.camera.offsetY + this.camera.viewHeight + 20 * i + 20));
                        }
                     } else {
                        for(int i = 0; i < 1; ++i) {
                           // A single mode-2 effect placed 100 pixels above the hero;
                           // updateEffects damages enemies it overlaps until its animation ends.
                           this.world.effects.addElement(new SpriteEffect(this.effectSprite, 2, this.hero.posX, this.hero.posY - 100));
                        }
                     }

                     --Player.bombs;
                     this.bombCooldown = 30;
                  }
               }
            }

            --this.bombCooldown;
            // Keeps falling below -1 during normal play, which every check still treats as
            // negative.
            --this.phaseTimer;
            this.world.update();
            Engine.endFrame();
         } else {
            // Page 0 scrolls the text by 1 each frame; on pages 0 and 2 a held key advances
            // menuPage and hides the box, which resumes play; page 2 also scrolls 16 per key
            // press.
            switch (ScreenP00_Menu.menuPage) {
               case 0:
                  TextBox.scrollBy(1);
                  if (isKeyHeld(196608)) {
                     ScreenP00_Menu.menuPage++;
                     TextBox.hide();
                  }
                  return;
               case 1:
               default:
                  return;
               case 2:
                  if (isKeyPressed(4096)) {
                     TextBox.scrollBy(-16);
                  }

                  if (isKeyPressed(8192)) {
                     TextBox.scrollBy(16);
                  }

                  if (isKeyHeld(196608)) {
                     ScreenP00_Menu.menuPage++;
                     TextBox.hide();
                  }
            }
         }
      } else {
         // Menu navigation wraps, so moving up from the first item selects the last.
         if (isKeyPressed(4096)) {
            this.menuIndex = MathUtil.wrap(this.menuIndex, -1, this.menuItems.length);
         }

         if (isKeyPressed(8192)) {
            this.menuIndex = MathUtil.wrap(this.menuIndex, 1, this.menuItems.length);
         }

         // This key closes the menu and resumes play regardless of the selected item.
         if (isKeyPressed(131072)) {
            this.menuOpen = false;
            this.exit();
         }

         // Confirm: index 0 resumes play, index 1 leaves for the main menu scene.
         if (isKeyPressed(327680)) {
            switch (this.menuIndex) {
               case 0:
                  this.menuOpen = false;
                  this.exit();
                  return;
               case 1:
                  requestScene("ScreenP00_Menu");
                  return;
               case 2:
                  requestScene("ScreenP00_Menu");
                  return;
            }
         }
      }

   }

   /**
    * The HUD is drawn after the world so it stays on top; then either the text box or the pause
    * menu is drawn last.
    */
   public final void paint(Graphics g) {
      this.world.paint(g);
      this.drawHud(g);
      if (!this.menuOpen) {
         TextBox.render(g);
      } else {
         // Each row is one font height plus 1 pixel and the block is centred vertically; with a
         // 12-pixel font and two items the box is 26 pixels tall and starts 13 pixels above the
         // screen centre.
         int totalHeight = (fontHeight() + 1) * this.menuItems.length;
         int startY = screenHeight / 2 - totalHeight / 2;
         g.setColor(0);
         g.fillRect(0, startY, screenWidth, totalHeight);
         g.setColor(-1);
         g.drawRect(0, startY, screenWidth - 1, totalHeight - 1);

         for(int i = 0; i < this.menuItems.length; ++i) {
            // The selected row gets a filled background and outline; the other rows are drawn in a
            // grey text colour.
            if (i == this.menuIndex) {
               g.setColor(11298912);
               g.fillRect(0, startY + (fontHeight() + 1) * i, screenWidth, fontHeight() + 1);
               g.setColor(-1);
               g.drawRect(0, startY + (fontHeight() + 1) * i, screenWidth - 1, fontHeight() - 1);
               drawText(g, this.menuItems[i], screenWidth / 2 - stringWidth(this.menuItems[i]) / 2, startY + (fontHeight() + 1) * i, -1);
            } else {
               drawText(g, this.menuItems[i], screenWidth / 2 - stringWidth(this.menuItems[i]) / 2, startY + (fontHeight() + 1) * i, 13421772);
            }
         }

         // Two labelled boxes are drawn in the bottom-left and bottom-right corners, each 2 pixels
         // wider and taller than its text on every side, with the text inset by 2 pixels.
         String okStr = "确定";
         int okW = stringWidth(okStr) + 4;
         int okH = fontHeight() + 4;
         int okX = 1;
         int okY = screenHeight - okH - 1;
         g.setColor(-32640);
         g.fillRect(okX, okY, okW, okH);
         g.setColor(-1);
         g.drawRect(okX, okY, okW, okH);
         drawText(g, okStr, okX + 2, okY + 2, -1);
         String cancelStr = "取消";
         int cancelW = stringWidth(cancelStr) + 4;
         int cancelH = fontHeight() + 4;
         int cancelX = screenWidth - cancelW - 1;
         int cancelY = screenHeight - cancelH - 1;
         g.setColor(-32640);
         g.fillRect(cancelX, cancelY, cancelW, cancelH);
         g.setColor(-1);
         g.drawRect(cancelX, cancelY, cancelW, cancelH);
         drawText(g, cancelStr, cancelX + 2, cancelY + 2, -1);
      }
   }

   /**
    * Opens the menu at the first item; the empty catch also covers a null music player, since the
    * resulting NullPointerException is an Exception.
    */
   public final void enter() {
      this.menuOpen = true;
      this.menuIndex = 0;

      try {
         GameMIDlet.music.pause();
      } catch (Exception e) {
      }
   }

   /**
    * Resumes music with failures ignored, then clears input state through resetInput before play
    * continues.
    */
   public final void exit() {
      try {
         GameMIDlet.music.resume();
      } catch (Exception e) {
      }

      resetInput();
   }

   /**
    * Reads the stage's parallel lists (bitmap names, sprite names, tags, x and y) that share one
    * index per map object, builds the hero, the enemies and the helper pool, and fills the
    * freeActions pool with one Action per possible shot. If no entry creates the hero, the later
    * hero dereference throws and the constructor falls back to the logo scene.
    */
   public final void loadStage() {
      // bossCount is static, so a count left over from the previous stage must be cleared before
      // counting this stage's bosses.
      bossCount = 0;
      this.baseImage = MapLoader.loadBaseImage();
      this.bulletSprite = MapLoader.buildBulletSprite(this.baseImage);
      // Assigned through this but effectSprite is static, so the newest stage's effect sprite is
      // the one every instance sees.
      Bitmap effectImg = MapLoader.loadEffectImage();
      this.effectSprite = MapLoader.buildEffectSprite(effectImg);
      String[] bitmapNames = MapLoader.loadBitmapNames(this.stageName);
      String[] spriteNames = MapLoader.loadSpriteNames(this.stageName);
      String[] spriteArgs = MapLoader.loadSpriteTags(this.stageName);
      int[] spriteXs = MapLoader.loadSpriteXs(this.stageName);
      int[] spriteYs = MapLoader.loadSpriteYs(this.stageName);
      Hashtable bitmapMap = new Hashtable();

      int index;
      // Each distinct bitmap name is loaded once; repeated names reuse the cached Bitmap.
      for(index = 0; index < bitmapNames.length; ++index) {
         if (!bitmapMap.containsKey(bitmapNames[index])) {
            Bitmap bitmap = MapLoader.loadBitmap(bitmapNames[index]);
            bitmapMap.put(bitmapNames[index], bitmap);
         }
      }

      // The box sprite uses the bitmap named battlespr_Tile, so that name must appear in the
      // stage's bitmap list or a null Bitmap is passed.
      this.boxSprite = MapLoader.loadSprite("btbox", (Bitmap)bitmapMap.get("battlespr_Tile"));
      Hashtable spriteMap = new Hashtable();
      index = 0;

      // The outer loop body runs once: the inner loop walks every entry and the method returns at
      // the end.
      while(true) {
         while(index < spriteNames.length) {
            if (!spriteMap.containsKey(spriteNames[index])) {
               // A sprite name is built once, using the bitmap at the same index, and later
               // entries with that name share the same Sprite.
               Sprite sprite = MapLoader.loadSprite(spriteNames[index], (Bitmap)bitmapMap.get(bitmapNames[index]));
               spriteMap.put(spriteNames[index], sprite);
            }

            Sprite spriteTemp = (Sprite)spriteMap.get(spriteNames[index]);
            // The wp tag selects a path node; a negative or out-of-range value leaves the enemy
            // with no node.
            int nodeIndex = Enemy.parseTagValue(spriteArgs[index], "wp");
            GraphNode currNode = null;
            if (nodeIndex >= 0 && nodeIndex < this.world.nodes.length) {
               currNode = this.world.nodes[nodeIndex];
            }

            int aiMode;
            // An ai value of 50 or more marks a boss and is counted in bossCount.
            if ((aiMode = Enemy.parseTagValue(spriteArgs[index], "ai")) >= 50) {
               ++bossCount;
               this.hasBoss = true;
            }

            if (spriteNames[index] == "btspr") {
               this.hero = new Player(spriteTemp);

               // The pool receives one Action per shot the hero's current Player.state can have in
               // flight.
               for(int i = 0; i < Player.actionCounts[Player.state]; ++i) {
                  this.world.freeActions.addElement(new Action(this.bulletSprite, false));
               }

               // posX/posY are pixels and worldX/worldY are fixed point scaled by 256, so x = 120
               // gives worldX = 30720.
               this.hero.posX = spriteXs[index];
               this.hero.posY = spriteYs[index];
               this.hero.worldX = this.hero.posX * 256;
               this.hero.worldY = this.hero.posY * 256;
               this.hero.ActionList_Free = this.world.freeActions;
               this.hero.priority = 2;
               this.hero.ActionList_Action = this.world.heroBullets;
               this.world.heroes.addElement(this.hero);
            } else {
               // Each enemy adds its own shot count to the shared pool and fires into
               // enemyBullets.
               Enemy monster = new Enemy(spriteTemp, currNode, aiMode);

               for(int i = 0; i < monster.actionCount(); ++i) {
                  this.world.freeActions.addElement(new Action(this.bulletSprite, false));
               }

               monster.hero = this.hero;
               monster.actionPool = this.world.freeActions;
               monster.bullets = this.world.enemyBullets;
               monster.posX = spriteXs[index];
               monster.posY = spriteYs[index];
               // Enemies with ai 0 enter the active list immediately; all others wait in
               // pendingEnemies until cleanupSprites sees them enter the view.
               if (aiMode == 0) {
                  monster.priority = 1;
                  this.world.addEnemy(monster);
               } else {
                  // Priority 2 goes to the listed ai modes and priority 1 to the rest;
                  // cleanupSprites uses it to order enemies on activation.
                  switch (aiMode) {
                     case 4:
                     case 5:
                     case 7:
                     case 8:
                     case 9:
                     case 50:
                     case 52:
                     case 53:
                        monster.priority = 2;
                        break;
                     default:
                        monster.priority = 1;
                  }

                  this.world.pendingEnemies.addElement(monster);
               }
            }

            ++index;
         }

         // The helper sprite comes from the hero's resource sheet, so the hero must be created
         // before this point.
         Sprite phantomSprite = MapLoader.loadMonsterSprite(this.hero.resource_ag.sheet);
         this.units = new Monster[Monster.maxCount];

         // Each helper adds shots for its kind, gets its slot number as mode, scales scope by its
         // kind's shot count and starts on frame row kind modulo 4.
         for(int i = 0; i < this.units.length; ++i) {
            for(int j = 0; j < Monster.actionCounts[Monster.kinds[i]]; ++j) {
               this.world.freeActions.addElement(new Action(this.bulletSprite, false));
            }

            this.units[i] = new Monster(phantomSprite);
            this.units[i].roleModel = this.hero;
            this.units[i].mode = i;
            this.units[i].ActionList_Free = this.world.freeActions;
            this.units[i].ActionList_Action = this.world.heroBullets;
            this.units[i].scope *= Monster.actionCounts[Monster.kinds[i]];
            this.units[i].setFrame(Monster.kinds[i] % 4, 0);
            this.world.monsters.addElement(this.units[i]);
            this.units[i].updateEnabled = false;
            this.units[i].drawEnabled = false;
         }

         for(int i = this.units.length - 1; i >= 0; --i) {
            this.units[i].updateEnabled = false;
            this.units[i].drawEnabled = false;
         }

         // Monster.activeCount is static and carries over between stages, so helpers earned
         // earlier appear again; with activeCount 2, units 0 and 1 are enabled.
         for(int i = 0; i < Monster.activeCount; ++i) {
            this.units[i].updateEnabled = true;
            this.units[i].drawEnabled = true;
         }

         // Registered after every loader has added its Actions, so the pool holds the shots of the
         // hero, enemies and helpers together.
         this.world.registerPool(this.world.freeActions);
         return;
      }
   }

   /**
    * Picks the map image, layer builder and music track from the stage's map key; any key other
    * than the four named ones uses the fifth set. Music failures are ignored so the stage still
    * loads without sound.
    */
   public final void loadMap() {
      this.mapKey = MapLoader.loadMapKey(this.stageName);
      MapLoader.loadStageData(this.stageName);
      if (this.mapKey == "map1") {
         this.mapImage = MapLoader.loadMapImage1();
         this.overlaySprite = null;
         this.mapLayer = MapLoader.buildLayer1(this.mapImage, false, false);

         try {
            GameMIDlet.music = new MusicPlayer("/BGM01.mid", "audio/midi", -1);
            GameMIDlet.music.play();
         } catch (Exception e) {
         }
      } else if (this.mapKey == "map2") {
         this.mapImage = MapLoader.loadMapImage2();
         this.overlaySprite = null;
         this.mapLayer = MapLoader.buildLayer2(this.mapImage, false, false);

         try {
            GameMIDlet.music = new MusicPlayer("/BGM02.mid", "audio/midi", -1);
            GameMIDlet.music.play();
         } catch (Exception e) {
         }
      } else if (this.mapKey == "map3") {
         this.mapImage = MapLoader.loadMapImage3();
         this.overlaySprite = null;
         this.mapLayer = MapLoader.buildLayer3(this.mapImage, false, false);

         try {
            GameMIDlet.music = new MusicPlayer("/BGM01.mid", "audio/midi", -1);
            GameMIDlet.music.play();
         } catch (Exception e) {
         }
      } else if (this.mapKey == "map4") {
         this.mapImage = MapLoader.loadMapImage4();
         this.overlaySprite = null;
         this.mapLayer = MapLoader.buildLayer4(this.mapImage, false, false);

         try {
            GameMIDlet.music = new MusicPlayer("/BGM01.mid", "audio/midi", -1);
            GameMIDlet.music.play();
         } catch (Exception e) {
         }
      } else {
         this.mapImage = MapLoader.loadMapImage5();
         this.overlaySprite = null;
         this.mapLayer = MapLoader.buildLayer5(this.mapImage, false, false);

         try {
            GameMIDlet.music = new MusicPlayer("/BGM02.mid", "audio/midi", -1);
            GameMIDlet.music.play();
         } catch (Exception e) {
         }
      }

      // Added before buildCamera creates the scrolling view over this same layer.
      this.world.addLayer(this.mapLayer);
   }

   /**
    * The view is one tile taller than the screen; it is then shifted so the hero sits at its
    * centre, e.g. a 240-wide view at offsetX 0 with the hero at x 200 moves right by 80.
    */
   public final void buildCamera() {
      this.camera = new ScrollableTileLayer(0, 0, screenWidth, screenHeight + this.mapLayer.tileHeight, this.mapLayer, true, 0);
      this.world.addLayer(this.camera);
      int camCenterX = this.camera.offsetX + this.camera.viewWidth / 2;
      int moveX = this.hero.posX - camCenterX;
      int camCenterY = this.camera.offsetY;
      int moveY = this.hero.posY - (camCenterY + this.camera.viewHeight / 2);
      this.camera.moveBy(moveX, moveY);
   }

   public final void initHud() {
      this.hudImage = MapLoader.loadHudImage();
      this.hudSprite = MapLoader.buildHudSprite(this.hudImage);
   }

   /**
    * Serves two cases: while respawning it puts the hero 50 pixels below the view bottom, centred,
    * on frame row 3, so updateHero can fly it in; otherwise it ends the stage by freezing the hero
    * and starting phaseTimer, and advances stageSelect only if the hero is still alive.
    */
   public final void respawnHero() {
      if (this.respawning) {
         this.hero.setFrame(3, 0);
         this.hero.posY = this.camera.offsetY + this.camera.viewHeight + 50;
         // Shifting left by 8 is the same fixed-point scale by 256 used elsewhere.
         this.hero.worldY = this.hero.posY << 8;
         this.hero.posX = this.camera.offsetX + this.camera.viewWidth / 2;
         this.hero.worldX = this.hero.posX << 8;
      } else {
         this.hero.updateEnabled = false;
         this.hero.vy = 0;
         this.phaseTimer = 100;
         if (this.hero.health > 0) {
            ++ScreenP00_Menu.stageSelect;
         }
      }

   }

   /**
    * Re-reads the hero from the world list each frame. With phaseTimer negative it runs either
    * normal play or the respawn fly-in; with phaseTimer positive it only continues an unfinished
    * fly-in.
    */
   public final void updateHero() {
      this.hero = (Player)this.world.heroes.firstElement();
      if (this.phaseTimer < 0) {
         if (!this.respawning) {
            int heroDirX = 0;
            // Right is checked before left and down before up, so holding both keys of a pair
            // picks the first.
            if (isKeyHeld(32832)) {
               heroDirX = 1;
            } else if (isKeyHeld(16400)) {
               heroDirX = -1;
            }

            int heroDirY = 0;
            if (isKeyHeld(8448)) {
               heroDirY = 1;
            } else if (isKeyHeld(4100)) {
               heroDirY = -1;
            }

            this.hero.setDir(heroDirX, heroDirY);
            int left = this.world.worldBounds.left;
            int top = this.world.worldBounds.top;
            int width = this.world.worldBounds.width;
            int height = this.world.worldBounds.height;
            // Clamps in fixed point; the shift binds after the additions, so the lowest allowed y
            // is (top + height - 12) << 8, e.g. 78848 for top 0 and height 320, leaving a 12-pixel
            // bottom and 24-pixel top margin.
            if (this.hero.worldX < left << 8) {
               this.hero.worldX = left << 8;
            }

            if (this.hero.worldX > (left << 8) + (width << 8)) {
               this.hero.worldX = (left << 8) + (width << 8);
            }

            if (this.hero.worldY > top + height - 12 << 8) {
               this.hero.worldY = top + height - 12 << 8;
            }

            if (this.hero.worldY < top + 24 << 8) {
               this.hero.worldY = top + 24 << 8;
            }

            // The hero fires every frame; each enabled helper copies the held direction keys and
            // attacks a target, or null when no enemy qualifies.
            if (this.autoMove) {
               this.hero.fire();

               for(int i = this.units.length - 1; i >= 0; --i) {
                  Sprite target = null;
                  if (this.units[i].updateEnabled) {
                     this.units[i].setDir(isKeyHeld(32832) ? 1 : (isKeyHeld(16400) ? -1 : 0), isKeyHeld(8448) ? 1 : (isKeyHeld(4100) ? -1 : 0));
                     if (this.world.enemies.size() > 0) {
                        // 从随机位置开始寻找一个存活的目标
                        for(int size = this.world.enemies.size(), offset = Math.abs(Engine.random.nextInt() % size), jx = size - 1; jx >= 0; --jx) {
                           int j2 = (jx + offset) % size;
                           Enemy candidate;
                           if ((candidate = (Enemy)this.world.enemies.elementAt(j2)).updateEnabled && candidate.kind != 9 && candidate.health > 0) {
                              target = candidate;
                              break;
                           }
                        }
                     }

                     this.units[i].attack(target);
                  }
               }
            }

            // Walks hero shots from the end so removals do not shift unvisited entries; spent
            // shots go back to the free pool, and each live shot damages at most one enemy before
            // the break.
            for(int size = this.world.heroBullets.size(), offset = size - 1; offset >= 0; --offset) {
               Action shot;
               if ((shot = (Action)this.world.heroBullets.elementAt(offset)).updateEnabled) {
                  for(int jx = this.world.enemies.size() - 1; jx >= 0; --jx) {
                     Enemy enemy;
                     if ((enemy = (Enemy)this.world.enemies.elementAt(jx)).updateEnabled && Sprite.hitTest(shot, 0, 0, enemy, 0, 0)) {
                        enemy.health -= shot.damage();
                        this.world.effects.addElement(new SpriteEffect(this.effectSprite, 0, enemy.posX, enemy.posY));
                        shot.deactivate();
                        if (enemy.health > 0) {
                           enemy.hitReact();
                        } else {
                           // A kill adds a tenth of the enemy's score value.
                           Player.score += enemy.scoreValue() / 10;
                           // A boss kill spawns 20 explosions within 49 pixels of it and returns
                           // every live enemy shot to the pool; on the stage whose index modulo
                           // the stage count is 3 one boss ends the stage, elsewhere the stage
                           // ends once bossCount reaches zero.
                           if (enemy.kind >= 50) {
                              enemy.die();

                              for(int q = 0; q < 20; ++q) {
                                 this.world.effects.addElement(new SpriteEffect(this.effectSprite, 1, enemy.posX + Engine.random.nextInt() % 50, enemy.posY + Engine.random.nextInt() % 50));
                              }

                              for(int j2 = this.world.enemyBullets.size() - 1; j2 >= 0; --j2) {
                                 Action enemyShot;
                                 if ((enemyShot = (Action)this.world.enemyBullets.elementAt(j2)).updateEnabled) {
                                    this.world.enemyBullets.removeElement(enemyShot);
                                    this.world.freeActions.addElement(enemyShot);
                                 }
                              }

                              if (ScreenP00_Menu.stageSelect % MapLoader.stageNames.length == 3) {
                                 bossCount = 0;
                                 this.respawnHero();
                              } else {
                                 --bossCount;
                                 if (bossCount <= 0) {
                                    this.respawnHero();
                                 }
                              }
                           } else {
                              // Kind 3 leaves a box trap where it died; kinds 5, 7 and 8 switch to
                              // another frame row instead of dying.
                              this.world.effects.addElement(new SpriteEffect(this.effectSprite, 1, enemy.posX, enemy.posY));
                              Trap drop;
                              switch (enemy.kind) {
                                  case 3:
                                      drop = new Trap(this.boxSprite, enemy.posX, enemy.posY);
                                      this.world.traps.addElement(drop);
                                      drop.scene = this.world;
                                      enemy.die();
                                      break;
                                 case 5:
                                    enemy.setFrame(1, 0);
                                    break;
                                 case 7:
                                    enemy.setFrame(2, 0);
                                    break;
                                 case 8:
                                    enemy.setFrame(8, 0);
                                    break;
                                 default:
                                    enemy.die();
                              }
                           }
                        }
                        break;
                     }
                  }
               } else {
                  this.world.heroBullets.removeElement(shot);
                  this.world.freeActions.addElement(shot);
               }
            }

            // Walks traps from the end; one touching the hero is triggered and applies its item,
            // and traps falling more than 100 pixels below the view are triggered too.
            for(int size = this.world.traps.size(), offset = size - 1; offset >= 0; --offset) {
               Trap trap;
               if ((trap = (Trap)this.world.traps.elementAt(offset)).updateEnabled) {
                  if (Sprite.hitTest(trap, 0, 0, this.hero, 0, 0)) {
                     trap.trigger();
                     switch (trap.item) {
                        case 0:
                           // Item 0 works within states 0 to 2: 0 becomes 1, 1 becomes 2, 2 stays
                           // 2, and 3 to 5 drop to the matching level 0 to 2.
                           Player.state = Player.state > 2 ? Player.state % 3 : Player.state % 3 + 1;
                           if (Player.state > 2) {
                              Player.state = 2;
                           }
                           break;
                        case 1:
                           // Item 1 works within states 3 to 5: 0 to 2 move to the matching 3 to
                           // 5, while 3 becomes 4, 4 becomes 5 and 5 stays 5.
                           Player.state = Player.state > 2 ? Player.state % 3 + 3 + 1 : Player.state % 3 + 3;
                           if (Player.state > 5) {
                              Player.state = 5;
                           }
                           break;
                        case 2:
                           // Adds one helper, capped at the pool size, and re-enables the first
                           // activeCount entries.
                           Monster.activeCount++;
                           if (Monster.activeCount >= Monster.maxCount) {
                              Monster.activeCount = Monster.maxCount;
                           }
                           for(int j = 0; j < Monster.activeCount; ++j) {
                              this.units[j].updateEnabled = true;
                              this.units[j].drawEnabled = true;
                           }
                           break;
                        // Items 3 and 4 each add one bomb, up to 9.
                        case 3:case 4:
                           Player.bombs += 1;
                           if (Player.bombs > 9) {
                              Player.bombs = 9;
                           }
                           break;
                     }
                  }
               } else {
                  this.world.traps.removeElement(trap);
               }

               if (trap.posY > this.camera.offsetY + this.camera.viewHeight + 100) {
                  trap.trigger();
               }
            }

            // Each 20000 points is traded for an extra life, capped at 9; a score of 20150 becomes
            // 150 with one more life.
            if (Player.score > 20000) {
               Player.score -= 20000;
               ++Player.lives;
               if (Player.lives > 9) {
                  Player.lives = 9;
               }
            }

         } else {
            // Fly-in: the hero rises 4 pixels per frame until it reaches 40 pixels above the view
            // bottom, then is pinned there while respawnTimer counts down.
            this.hero.worldY = this.hero.worldY - 1024;
            this.hero.posY = this.hero.worldY / 256;
            this.hero.updateEnabled = true;
            this.hero.drawEnabled = true;
            if (this.respawnTimer % 3 == 0) {
               this.hero.cycleFrame();
            }

            if (this.hero.posY < this.camera.offsetY + this.camera.viewHeight - 40) {
               this.hero.posY = this.camera.offsetY + this.camera.viewHeight - 40;
               this.hero.worldY = this.hero.posY << 8;
               --this.respawnTimer;
               // At 10 frames left a mode-2 effect appears above the hero and damages enemies
               // there before control returns.
               if (this.respawnTimer == 10) {
                  this.world.effects.addElement(new SpriteEffect(this.effectSprite, 2, this.hero.posX, this.hero.posY - 100));
               }

               // When the countdown ends the hero gets full health back; on a boss stage with no
               // bosses left, this ends the stage.
               if (this.respawnTimer < 0) {
                  this.hero.setFrame(0, 0);
                  this.respawnTimer = 20;
                  this.respawning = false;
                  this.hero.health = 100;
                  if (this.hasBoss && bossCount <= 0) {
                     this.respawnHero();
                  }
               }
            }

         }
      } else if (this.phaseTimer > 0 && this.respawning) {
         this.hero.worldY = this.hero.worldY - 1024;
         this.hero.posY = this.hero.worldY / 256;
         this.hero.updateEnabled = true;
         this.hero.drawEnabled = true;
         if (this.respawnTimer % 3 == 0) {
            this.hero.cycleFrame();
         }

         if (this.hero.posY < this.camera.offsetY + this.camera.viewHeight - 40) {
            this.hero.posY = this.camera.offsetY + this.camera.viewHeight - 40;
            this.hero.worldY = this.hero.posY << 8;
            --this.respawnTimer;
            if (this.respawnTimer == 10) {
               this.world.effects.addElement(new SpriteEffect(this.effectSprite, 2, this.hero.posX, this.hero.posY - 100));
            }

            if (this.respawnTimer < 0) {
               this.hero.setFrame(0, 0);
               this.respawnTimer = 20;
               this.respawning = false;
               this.hero.health = 100;
               if (bossCount == 0) {
                  this.respawnHero();
               }
            }
         }

      }
   }

   /**
    * Runs in a fixed order: drop boss entries once none are counted, remove finished effects,
    * activate pending enemies that have entered the view, cull enemies below it, then test enemy
    * shots against the hero.
    */
   public final void cleanupSprites() {
      int enemyCount;

      if (bossCount <= 0) {
         // ---- Boss死 ----
         for(enemyCount = this.world.enemies.size() - 1; enemyCount >= 0; --enemyCount) {
            Enemy boss;
            if ((boss = (Enemy)this.world.enemies.elementAt(enemyCount)).kind >= 50) {
               boss.release();
               this.world.enemies.removeElement(boss);
            }
         }
      }

      // ---- 移除已结束的特效 ----
      enemyCount = this.world.effects.size();
      if (enemyCount > 0) {
         for(int i = enemyCount - 1; i >= 0; --i) {
            SpriteEffect effect;
            if (!(effect = (SpriteEffect)this.world.effects.elementAt(i)).updateEnabled) {
               this.world.effects.removeElement(effect);
            }
         }
      }

      for(enemyCount = this.world.pendingEnemies.size() - 1; enemyCount >= 0; --enemyCount) {
         Enemy pending;
         // A pending enemy activates once its y passes the camera top. It is inserted before the
         // first enemy with lower priority or a y not below its own: with enemies (priority 2, y
         // 100) and (priority 1, y 30), a priority-1 enemy at y 50 goes in at index 1.
         if ((pending = (Enemy)this.world.pendingEnemies.elementAt(enemyCount)).posY > this.camera.offsetY) {
            this.world.pendingEnemies.removeElement(pending);
            int insertAt = this.world.enemies.size();
            for(int i = 0; i < this.world.enemies.size(); ++i) {
               if (pending.priority > ((Sprite)this.world.enemies.elementAt(i)).priority) {
                  insertAt = i;
                  break;
               }

               if (pending.posY >= ((Sprite)this.world.enemies.elementAt(i)).posY) {
                  insertAt = i;
                  break;
               }
            }

            this.world.enemies.insertElementAt(pending, insertAt);
            pending.activate();
            pending.hero = this.hero;
            pending.scene = this.world;
         }
      }

      // Enemies more than 20 pixels below the view are released; disabled ones go in every case,
      // but active bosses are kept.
      for(enemyCount = this.world.enemies.size() - 1; enemyCount >= 0; --enemyCount) {
         Enemy enemy;
         if ((enemy = (Enemy)this.world.enemies.elementAt(enemyCount)).posY > this.camera.offsetY + this.camera.viewHeight + 20) {
            if (!enemy.updateEnabled) {
               enemy.release();
               this.world.enemies.removeElement(enemy);
            } else if (enemy.posY > this.camera.offsetY + this.camera.viewHeight + 20) {
               if (enemy.kind < 50) {
                  enemy.release();
                  this.world.enemies.removeElement(enemy);
               }
            }
         }
      }

      enemyCount = this.world.enemyBullets.size();

      // Walks enemy shots from the end; spent ones return to the pool, and a live one touching an
      // updating hero costs health.
      for(int index = enemyCount - 1; index >= 0; --index) {
         Action bullet;
         if ((bullet = (Action)this.world.enemyBullets.elementAt(index)).updateEnabled) {
            if (this.hero.updateEnabled && Sprite.hitTest(bullet, 0, 0, this.hero, 0, 0)) {
               this.hero.health -= bullet.damage();
               this.world.effects.addElement(new SpriteEffect(this.effectSprite, 0, bullet.posX, bullet.posY));
               bullet.deactivate();
               if (this.hero.health > 0) {
                  this.hero.endCrush();
               } else {
                  // On death the helpers are cleared, the power state resets, a box trap drops at
                  // the hero, and a remaining life is spent with bombs set to 3; with no life left
                  // respawnHero ends the stage with health at or below zero.
                  for(int i = 0; i < this.units.length; ++i) {
                     this.units[i].deactivate();
                  }

                  Monster.activeCount = 0;
                  this.hero.deactivate();
                  Player.state = 0;
                  this.world.effects.addElement(new SpriteEffect(this.effectSprite, 1, bullet.posX, bullet.posY));
                  Trap drop = new Trap(this.boxSprite, this.hero.posX, this.hero.posY);
                  this.world.traps.addElement(drop);
                  drop.scene = this.world;
                  if (Player.lives > 0) {
                     --Player.lives;
                     Player.bombs = 3;
                     this.respawning = true;
                  } else {
                     this.respawning = false;
                  }

                  this.respawnHero();
               }
            }
         } else {
            this.world.enemyBullets.removeElement(bullet);
            this.world.freeActions.addElement(bullet);
         }
      }

   }

   /**
    * While phaseTimer is positive the living hero and every helper rise 8 pixels per frame; on the
    * frame it reaches 0 the scene changes. Otherwise the camera scrolls up until its top reaches
    * 0, after which a stage without a boss ends. The camera then follows the hero horizontally.
    */
   public final void updateCamera() {
      if (this.phaseTimer > 0) {
         if (this.hero.health > 0) {
            this.hero.worldY = this.hero.worldY - 2048;
            this.hero.posY = this.hero.worldY / 256;

            for(int i = this.units.length - 1; i >= 0; --i) {
               this.units[i].worldY = this.units[i].worldY - 2048;
               this.units[i].posY = this.units[i].worldY / 256;
            }
         }
      } else if (this.phaseTimer == 0) {
         // A living hero goes to the game-over scene with the cleared message on map3; on other
         // maps the battle scene is recreated, and it loads the next stage because respawnHero
         // advanced stageSelect.
         if (this.hero.health > 0) {
            if (this.mapKey == "map3") {
               requestSceneWithMessage("ScreenP00_Over", "通关!");
            } else {
               requestScene("ScreenP00_Battle");
            }
         } else {
            requestSceneWithMessage("ScreenP00_Menu", "任务失败");
         }
      } else if (this.camera.offsetY > 0) {
         this.scrollOffset -= scrollSpeed;
         this.hero.updateCamera(scrollSpeed);
         // With a map 2000 pixels tall, a view 330 high and scrollOffset -512, the camera top
         // becomes 1670 - 2 = 1668.
         this.camera.moveTo(this.camera.offsetX, this.mapLayer.height - this.camera.viewHeight + this.scrollOffset / 256);
      } else if (!this.hasBoss) {
         this.respawnHero();
      }

      // 镜头水平跟随人物，并限制在世界范围内
      int deltaX = (this.hero.posX - (this.camera.offsetX + this.camera.viewWidth / 2)) / 2;
      if (this.camera.offsetX + deltaX > this.world.worldWidth - this.camera.viewWidth) {
         deltaX = this.world.worldWidth - this.camera.viewWidth - this.camera.offsetX;
      } else if (this.camera.offsetX + deltaX < 0) {
         deltaX = -this.camera.offsetX;
      }

      this.camera.moveBy(deltaX, 0);
   }

   /**
    * Bomb effects (modes 2 and 3) deal 50 damage per frame to each active enemy they overlap and
    * deactivate every enemy shot on each frame they exist; then each effect advances and is
    * removed when finished.
    */
   public final void updateEffects() {
      int enemyCount;
      for(int effectCount = this.world.effects.size() - 1; effectCount >= 0; --effectCount) {
         SpriteEffect effect;
         if ((effect = (SpriteEffect)this.world.effects.elementAt(effectCount)).mode == 2 || effect.mode == 3) {
            Enemy enemy;
            for(enemyCount = this.world.enemies.size() - 1; enemyCount >= 0; --enemyCount) {
               if ((enemy = (Enemy)this.world.enemies.elementAt(enemyCount)).updateEnabled && Sprite.hitTest(effect, 0, 0, enemy, 0, 0)) {
                  enemy.health -= 50;
                  if (enemy.health > 0) {
                     enemy.hitReact();
                  } else {
                     Player.score += enemy.scoreValue() / 10;
                     if (enemy.kind == 7) {
                        enemy.setFrame(2, 0);
                     } else {
                        enemy.die();
                     }

                     // A boss kill spawns 20 explosions 0 to 99 pixels right and below it, applies
                     // the same stage-end rule as shot kills, and stops checking further enemies
                     // for this effect.
                     if (enemy.kind >= 50) {
                        for(int jx = 0; jx < 20; ++jx) {
                           this.world.effects.addElement(new SpriteEffect(this.effectSprite, 1, enemy.posX + Math.abs(Engine.random.nextInt() % 100), enemy.posY + Math.abs(Engine.random.nextInt() % 100)));
                        }

                        if (ScreenP00_Menu.stageSelect % MapLoader.stageNames.length == 3) {
                           bossCount = 0;
                           this.respawnHero();
                        } else {
                           --bossCount;
                           if (bossCount <= 0) {
                              this.respawnHero();
                           }
                        }
                        break;
                     } else {
                        this.world.effects.addElement(new SpriteEffect(this.effectSprite, 1, enemy.posX, enemy.posY));
                        Trap drop;
                        // Kind 3 leaves a box trap before dying; kinds 5, 7 and 8 change frame row
                        // and continue with the next enemy; other kinds reach die below.
                        switch (enemy.kind) {
                           case 3:
                              drop = new Trap(this.boxSprite, enemy.posX, enemy.posY);
                              this.world.traps.addElement(drop);
                              drop.scene = this.world;
                              break;
                           case 5:
                              enemy.setFrame(1, 0);
                              continue;
                           case 7:
                              enemy.setFrame(2, 0);
                              continue;
                           case 8:
                              enemy.setFrame(8, 0);
                              continue;
                           default:
                              break;
                        }
                        enemy.die();
                     }
                  }
               }
            }

            for(enemyCount = this.world.enemyBullets.size() - 1; enemyCount >= 0; --enemyCount) {
               ((Action)this.world.enemyBullets.elementAt(enemyCount)).deactivate();
            }
         }

         // Modes other than 3 end when their animation reports its last frame; mode 3 rises 8
         // pixels per frame until it is more than one view height above the camera top.
         if (effect.mode != 3) {
            if (effect.nextFrameEnded()) {
               effect.stop();
               this.world.effects.removeElement(effect);
            }
         } else {
            effect.cycleFrame();
            effect.posY -= 8;
            if (effect.posY < this.camera.offsetY - this.camera.viewHeight) {
               effect.stop();
               this.world.effects.removeElement(effect);
            }
         }
      }

   }

   /**
    * Draws the HUD panel and then the score, lives and bombs at fixed positions; lives and bombs
    * are capped at 9 so they fit in one digit.
    */
   public final void drawHud(Graphics g) {
      if (this.overlaySprite != null) {
         g.setClip(this.camera.screenX, this.camera.screenY, this.camera.viewWidth, this.camera.viewHeight);
      }

      this.hudSprite.setFrame(0, 0);
      this.hudSprite.draw(g, 2, 0);
      this.drawNumber(g, 83, 9, 1, 7, Player.score + "");
      this.drawNumber(g, 39, 9, 1, 7, (Player.lives <= 9 ? Player.lives : 9) + "");
      this.drawNumber(g, 158, 9, 1, 7, (Player.bombs <= 9 ? Player.bombs : 9) + "");
      if (this.flashTimer > 0) {
         --this.flashTimer;
         this.flashPhase = (this.flashPhase + 10) % 256;
         // flashPhase steps by 10 modulo 256 (0, 10, …, 250, 4, …) and is ORed into every channel
         // over 0xcccccc, so each channel stays between 0xcc and 0xff.
         int color = this.flashPhase << 16 | this.flashPhase << 8 | this.flashPhase | 0xcccccc;
         drawText(g, this.flashText, this.flashX, this.flashY, color);
      }

   }

   /**
    * Draws each character as the hudSprite frame at the given row and a column equal to its digit
    * value, placed spacing pixels apart; "125" at x 83 with spacing 7 lands at 83, 90 and 97. A
    * non-digit such as a minus sign uses column 0.
    */
   public final void drawNumber(Graphics g, int x, int y, int row, int spacing, String text) {
      for(int i = 0; i < text.length(); ++i) {
         int col = 0;
         switch (text.charAt(i)) {
            case '0':
               col = 0;
               break;
            case '1':
               col = 1;
               break;
            case '2':
               col = 2;
               break;
            case '3':
               col = 3;
               break;
            case '4':
               col = 4;
               break;
            case '5':
               col = 5;
               break;
            case '6':
               col = 6;
               break;
            case '7':
               col = 7;
               break;
            case '8':
               col = 8;
               break;
            case '9':
               col = 9;
         }

         this.hudSprite.setFrame(row, col);
         this.hudSprite.draw(g, x + spacing * i, y);
      }

   }

}

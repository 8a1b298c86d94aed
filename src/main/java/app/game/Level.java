package app.game;

import app.graphics.Renderer;
import app.screens.GameStage;
import assets.AssetLoader;
import game.core.HudRenderer;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/** The world of one stage, read from /stage/<n>.txt: 16 px tiles, objects, enemies, exit, dialogue. */
public final class Level {
   /** Killed enemies waiting to come back: their spawn record and, last, a countdown. */
   public static Vector rebornQueue = new Vector();
   private Vector objects = new Vector();
   private Vector enemies = new Vector();
   private Vector taskTexts = new Vector();
   private Vector skipList = new Vector();
   private Vector spans = new Vector();
   /** int[] {type, x, y, health, damage, drop kind, heal} per enemy line. */
   private Vector spawns = new Vector();
   private Hashtable spawnOf = new Hashtable();
   private boolean[][] solid;
   private int widthTiles, heightTiles, bgImageId, killCount;
   private int[] drops = new int[6];
   private String name = "";
   private boolean boss, playing;

   public final void loadLevel(int stage) {
      this.clear();
      this.bgImageId = stage / 5 + 1;
      String text = "";
      try {
         InputStream in = AssetLoader.openAsset("/stage/" + stage + ".txt");
         byte[] data = new byte[in.available()];
         in.read(data);
         text = new String(data, "UTF-8");
      } catch (Exception e) {
         System.out.println("stage " + stage + " error");
      }
      String[] lines = HudRenderer.splitAll(text, "\n");
      for (int i = 0; i < lines.length; i++) {
         String[] kv = HudRenderer.splitOnce(lines[i].trim(), ":");
         if (kv.length < 2) {
            continue;
         }
         String key = kv[0];
         if (key.equals("name")) {
            this.name = kv[1];
         } else if (key.equals("size")) {
            int[] v = ints(kv[1]);
            this.widthTiles = v[0];
            this.heightTiles = v[1];
         } else if (key.equals("solid")) {
            this.spans.addElement(ints(kv[1]));
         } else if (key.equals("kill")) {
            this.killCount = ints(kv[1])[0];
         } else if (key.equals("drop")) {
            this.drops = ints(kv[1]);
         } else if (key.equals("exit")) {
            this.skipList.addElement(HudRenderer.splitComma(kv[1]));
         } else if (key.equals("talk")) {
            this.taskTexts.addElement(HudRenderer.splitAll(kv[1], "|"));
         } else if (key.equals("enemy")) {
            int[] s = ints(kv[1]);
            this.boss |= s[0] >= 20;
            this.spawns.addElement(s);
         }
      }
   }

   private static int[] ints(String s) {
      String[] parts = HudRenderer.splitAll(s, ",");
      int[] v = new int[parts.length];
      for (int i = 0; i < v.length; i++) {
         v[i] = Integer.parseInt(parts[i].trim());
      }
      return v;
   }

   /** Builds the tile grid from the solid spans (row, first column, last column) and places the enemies. */
   public final void loadMap() {
      this.solid = new boolean[this.heightTiles][this.widthTiles];
      for (int i = 0; i < this.spans.size(); i++) {
         int[] s = (int[]) this.spans.elementAt(i);
         for (int col = s[1]; col <= s[2]; col++) {
            this.solid[s[0]][col] = true;
         }
      }
      for (int i = 0; i < this.spawns.size(); i++) {
         this.place((int[]) this.spawns.elementAt(i));
      }
      GameStage.instance.setKillCount(this.killCount);
      this.playing = true;
   }

   private void place(int[] s) {
      EnemyAi enemy = new EnemyAi();
      enemy.setType(s[0]);
      enemy.loadAnimations();
      enemy.health = enemy.maxHealth = s[3];
      enemy.setDamage(s[4]);
      enemy.setDropKind(s[5]);
      enemy.setHealAmount(s[6]);
      enemy.setDirection((byte) 2);
      enemy.setPosition(s[1], s[2]);
      enemy.groundY = s[2];
      this.spawnOf.put(enemy, s);
      this.addObject(enemy);
   }

   public final void stop() {
      this.playing = false;
   }

   public final boolean isPlaying() {
      return this.playing;
   }

   public final int getBgImageId() {
      return this.bgImageId;
   }

   public final String getName() {
      return this.name;
   }

   public final boolean isBoss() {
      return this.boss;
   }

   public final Vector getTaskTexts() {
      return this.taskTexts;
   }

   public final Vector getSkipList() {
      return this.skipList;
   }

   public final void addObject(Object object) {
      this.objects.addElement(object);
      if (object instanceof EnemyAi) {
         this.enemies.addElement(object);
      }
   }

   public final Vector getObjects() {
      return this.objects;
   }

   public final Vector getEnemies() {
      return this.enemies;
   }

   public final void removeObject(Object object) {
      this.objects.removeElement(object);
      this.enemies.removeElement(object);
   }

   /** Removes an object that has ended; an ended enemy other than a boss is queued to come back. */
   public final void removeEffect(Object object) {
      this.removeObject(object);
      int[] s = (int[]) this.spawnOf.remove(object);
      if (s != null && s[0] < 20) {
         int[] entry = new int[8];
         System.arraycopy(s, 0, entry, 0, 7);
         entry[7] = 150;
         rebornQueue.addElement(entry);
      }
   }

   /** Counts the queue down and places each enemy again at its start while the kill target is open. */
   public final void respawnActors() {
      for (int i = rebornQueue.size() - 1; i >= 0; i--) {
         int[] entry = (int[]) rebornQueue.elementAt(i);
         if (--entry[7] <= 0 && GameStage.instance.player.getProgress() < this.killCount) {
            rebornQueue.removeElementAt(i);
            this.place(entry);
         }
      }
   }

   public static void clearRebornQueue() {
      rebornQueue.removeAllElements();
   }

   /** Orders the objects by y, so lower ones update and draw later. */
   public final void sortObjects() {
      for (int i = 1; i < this.objects.size(); i++) {
         Actor actor = (Actor) this.objects.elementAt(i);
         int j = i - 1;
         while (j >= 0 && ((Actor) this.objects.elementAt(j)).getY() > actor.getY()) {
            this.objects.setElementAt(this.objects.elementAt(j), j + 1);
            j--;
         }
         this.objects.setElementAt(actor, j + 1);
      }
   }

   public final void drawTiles(Renderer renderer, int camX, int camY) {
      renderer.setColor(0x5A4632);
      int right = camX + GameStage.instance.canvas.getWidth();
      int bottom = camY + GameStage.instance.canvas.getHeight();
      for (int row = Math.max(0, camY / 16); row < this.heightTiles && row * 16 < bottom; row++) {
         for (int col = Math.max(0, camX / 16); col < this.widthTiles && col * 16 < right; col++) {
            if (this.solid[row][col]) {
               renderer.fillRect(col * 16 - camX, row * 16 - camY, 16, 16);
            }
         }
      }
   }

   public final void drawObjects(Renderer renderer, int camX, int camY) {
      for (int i = 0; i < this.objects.size(); i++) {
         ((Actor) this.objects.elementAt(i)).draw(renderer, camX, camY);
      }
   }

   public final int getPixelWidth() {
      return this.widthTiles * 16;
   }

   public final int getPixelHeight() {
      return this.heightTiles * 16;
   }

   public final int getWidthTiles() {
      return this.widthTiles;
   }

   public final int getHeightTiles() {
      return this.heightTiles;
   }

   /** Above the map is open; below it and beside it is not. */
   public final boolean isFree(int row, int col) {
      if (row < 0) {
         return true;
      }
      if (row >= this.heightTiles || col < 0 || col >= this.widthTiles) {
         return false;
      }
      return !this.solid[row][col];
   }

   /**
    * The feet are at y + 6. Down tests the row the feet reach, 5 px either side of x. Platforms
    * are passed from below, so only the map top stops a rise. Sideways stops at the map edge and
    * at a solid tile in the row of y, unless that row is already solid where the body stands.
    */
   public final boolean canMove(int x, int y, int dist, int dir) {
      switch (dir) {
      case 0:
         return y - dist >= 0;
      case 1:
         int row = (y + 6 + dist) / 16;
         for (int col = (x - 5) / 16; col <= (x + 5) / 16; col++) {
            if (!this.isFree(row, col)) {
               return false;
            }
         }
         return true;
      default:
         int next = dir == 2 ? x - dist : x + dist;
         if (next < 0 || next >= this.getPixelWidth()) {
            return false;
         }
         return this.isFree(y / 16, next / 16) || !this.isFree(y / 16, x / 16);
      }
   }

   /** The y a landing actor rests at (feet one px above the tile) on the first solid tile below. */
   public final int findLandingY(int x, int y) {
      int row = Math.max(0, (y + 6) / 16);
      while (this.isFree(row, x / 16)) {
         row++;
      }
      return row * 16 - 7;
   }

   public final int getDropPropA() {
      return this.drops[0];
   }

   public final int getDropChanceA() {
      return this.drops[1];
   }

   public final int getDropPropB() {
      return this.drops[2];
   }

   public final int getDropChanceB() {
      return this.drops[3];
   }

   public final int getDropPropC() {
      return this.drops[4];
   }

   public final int getDropChanceC() {
      return this.drops[5];
   }

   /** Empties the stage when it is left, the reborn queue included. */
   public final void clear() {
      this.objects.removeAllElements();
      this.enemies.removeAllElements();
      this.spawnOf.clear();
      clearRebornQueue();
   }
}

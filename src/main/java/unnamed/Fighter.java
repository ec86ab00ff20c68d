/*
 * Builds a battle sprite, either from a stored GameEvent or as a fresh enemy whose stats come from
 * Game's enemy table. Its animation is loaded through the inherited loadSprite, using descriptors
 * from the static tables indexed by spriteId.
 */
package unnamed;

public class Fighter extends Sprite {
   public int maxHp;
   public int maxMp;
   int[] stats = new int[14];
   static int maxLevel;
   boolean isPlayer;
   boolean busy;
   static String[] actionFiles;
   static String[] imageLists;
   static String[] titles;
   static String[] descriptions;
   final int rankLimit = 3;

   public Fighter(GameEvent pet, int spriteId, boolean asEnemy) {
      super(spriteId);
      this.init(pet, asEnemy);
   }

   void setDefaultSize() {
      this.x = 150;
      this.y = 140;
   }

   void init(GameEvent pet, boolean asEnemy) {
      String actionDesc = actionFiles[this.spriteId];
      String resourceDesc = imageLists[this.spriteId];
      // Unless asEnemy is set, the first "_a_" in both descriptors becomes "_b_", which loads a
      // different descriptor pair.
      if (!asEnemy) {
         this.loadSprite(GameUtil.replaceFirst(actionDesc, "_a_", "_b_"), GameUtil.replaceFirst(resourceDesc, "_a_", "_b_"));
      } else {
         this.loadSprite(actionDesc, resourceDesc);
      }

      // A pet supplies the name, all 14 stats, maxHp and maxMp.
      if (pet != null) {
         this.name = pet.getName();
         for(int i = 0; i < 14; ++i) {
            this.stats[i] = pet.getStat(i);
         }

         this.maxHp = pet.getMaxHp();
         this.maxMp = pet.getMaxMp();
         this.x = 60;
         this.y = 250;
      } else {
         this.name = titles[this.spriteId];
         this.x = 280;
         this.y = 140;
         // Enemy table columns 2 to 10 fill stats 0 to 8, as in GameEvent's first constructor.
         // Stats 0 to 6 are then scaled by the enemy level kept in stats[10], and maxHp and
         // maxMp take the scaled stats 0 and 1.
         this.stats[0] = Game.getEnemyStat(this.spriteId, 2);
         this.stats[1] = Game.getEnemyStat(this.spriteId, 3);
         this.stats[2] = Game.getEnemyStat(this.spriteId, 4);
         this.stats[3] = Game.getEnemyStat(this.spriteId, 5);
         this.stats[4] = Game.getEnemyStat(this.spriteId, 6);
         this.stats[5] = Game.getEnemyStat(this.spriteId, 7);
         this.stats[6] = Game.getEnemyStat(this.spriteId, 8);
         this.stats[7] = Game.getEnemyStat(this.spriteId, 9);
         this.stats[8] = Game.getEnemyStat(this.spriteId, 10);
         this.stats[10] = BattleScreen.enemyLevel;
         this.stats[9] = 100;
         this.stats[11] = 50;
         this.stats[12] = GameUtil.randomBelow(2);
         this.stats[13] = 1;
         for(int i = 0; i < 7; ++i) {
            this.stats[i] = ActionNames.scaleStat(this.stats[i], i, this.stats[10], 1, this.spriteId, -1);
         }

         this.maxHp = this.stats[0];
         this.maxMp = this.stats[1];
      }

   }

   void release() {
      // Releases the sprite's images and rewinds the animation to its first action and frame.
      if (this.data != null) {
         this.data.releaseImages();
      }

      this.action = 0;
      this.frame = 0;
      this.elapsedTicks = 0;
   }
}

/*
 * Holds one creature's record: id, name, 14 stats, max HP, max MP, four skill slots and sp. The first
 * constructor derives it from the enemy table and a level, the second copies another record, and
 * the rest are plain accessors.
 */
package unnamed;

public class GameEvent {
   private int id = 0;
   private boolean locked = false;
   /**
    * The first constructor replaces this with ActionNames.skillsForLevel, and the copy constructor
    * shares it rather than copying it.
    */
   private int[] skills = new int[]{-1, -1, -1, -1};
   private int maxHp;
   private int maxMp;
   private boolean inBattle = false;
   private short sp;
   String name = "";
   private int[] stats = new int[14];

   public GameEvent(int id, int stat9, int level, int exp, int stat12, int stat13) {
      this.id = id;
      // Enemy table columns 2 to 10 fill stats 0 to 8, and stats 9 to 13 come from the arguments,
      // with the level in stats[10] and the exp in stats[11]. Stats 0 to 6 are then scaled by the level.
      this.stats[0] = Game.getEnemyStat(id, 2);
      this.stats[1] = Game.getEnemyStat(id, 3);
      this.stats[2] = Game.getEnemyStat(id, 4);
      this.stats[3] = Game.getEnemyStat(id, 5);
      this.stats[4] = Game.getEnemyStat(id, 6);
      this.stats[5] = Game.getEnemyStat(id, 7);
      this.stats[6] = Game.getEnemyStat(id, 8);
      this.stats[7] = Game.getEnemyStat(id, 9);
      this.stats[8] = Game.getEnemyStat(id, 10);
      this.stats[9] = stat9;
      this.stats[10] = level;
      this.stats[11] = exp;
      this.stats[12] = stat12;
      this.stats[13] = stat13;

      for(int i = 0; i < 7; ++i) {
         this.stats[i] = ActionNames.scaleStat(this.stats[i], i, level, 1, id, -1);
      }

      // Max HP and max MP start as the scaled stats 0 and 1, and sp starts at -1.
      this.maxHp = this.stats[0];
      this.maxMp = this.stats[1];
      this.skills = ActionNames.skillsForLevel(this.id, level, (byte)0, 4);
      this.sp = -1;
   }

   public GameEvent(GameEvent other) {
      this.id = other.id;
      this.name = other.name;
      this.stats[0] = other.stats[0];
      this.stats[1] = other.stats[1];
      this.stats[2] = other.stats[2];
      this.stats[3] = other.stats[3];
      this.stats[4] = other.stats[4];
      this.stats[5] = other.stats[5];
      this.stats[6] = other.stats[6];
      this.stats[7] = other.stats[7];
      this.stats[8] = other.stats[8];
      this.stats[9] = other.stats[9];
      this.stats[10] = other.stats[10];
      this.stats[11] = other.stats[11];
      this.stats[12] = other.stats[12];
      this.stats[13] = other.stats[13];
      this.maxHp = other.maxHp;
      this.maxMp = other.maxMp;
      // The skills array is shared, so setSkill on either record changes both. locked and
      // inBattle are not copied and stay false.
      this.skills = other.skills;
      this.sp = other.sp;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public void setMaxHp(int maxHp) {
      this.maxHp = maxHp;
   }

   public void setMaxMp(int maxMp) {
      this.maxMp = maxMp;
   }

   public int getMaxMp() {
      return this.maxMp;
   }

   public int getMaxHp() {
      return this.maxHp;
   }

   public int getSkill(int slot) {
      return this.skills[slot];
   }

   public void setSkills(int[] skills) {
      this.skills = skills;
   }

   public int[] getSkills() {
      return this.skills;
   }

   public void setSkill(int slot, int value) {
      this.skills[slot] = value;
   }

   public int getTypeId() {
      return this.id;
   }

   /**
    * index must be 0 to 13.
    */
   public int getStat(int index) {
      return this.stats[index];
   }

   public void setId(int id) {
      this.id = id;
   }

   public void setStat(int index, int value) {
      this.stats[index] = value;
   }

   public void setSp(short sp) {
      this.sp = sp;
   }

   public void addSp() {
      // The short wraps from 32767 to -32768. From the initial -1, the first call gives 0.
      this.sp = (short)(this.sp + 1);
   }

   public short getSp() {
      return this.sp;
   }

   public boolean isLocked() {
      return this.locked;
   }

   public boolean isInBattle() {
      return this.inBattle;
   }

   public void setInBattle(boolean inBattle) {
      this.inBattle = inBattle;
   }
}

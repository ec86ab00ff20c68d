/*
 * Holds one creature's record: id, name, 14 stats, level, exp, four equip slots and sp. The first
 * constructor derives it from the enemy table and a grade, the second copies another record, and
 * the rest are plain accessors.
 */
package unnamed;

public class GameEvent {
   private int id = 0;
   private boolean locked = false;
   /**
    * The first constructor replaces this with ActionNames.defaultEquips, and the copy constructor
    * shares it rather than copying it.
    */
   private int[] equips = new int[]{-1, -1, -1, -1};
   private int level;
   private int exp;
   private boolean flagB = false;
   private short sp;
   String name = "";
   private int[] stats = new int[14];

   public GameEvent(int id, int stat9, int grade, int stat11, int stat12, int stat13) {
      this.id = id;
      // Enemy table columns 2 to 10 fill stats 0 to 8, and stats 9 to 13 come from the arguments,
      // with grade in stats[10]. Stats 0 to 6 are then scaled by grade.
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
      this.stats[10] = grade;
      this.stats[11] = stat11;
      this.stats[12] = stat12;
      this.stats[13] = stat13;

      for(int i = 0; i < 7; ++i) {
         this.stats[i] = ActionNames.scaleStat(this.stats[i], i, grade, 1, id, -1);
      }

      // level and exp (max HP and max MP) start as the scaled stats 0 and 1, and sp starts at -1.
      this.level = this.stats[0];
      this.exp = this.stats[1];
      this.equips = ActionNames.defaultEquips(this.id, grade, (byte)0, 4);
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
      this.level = other.level;
      this.exp = other.exp;
      // The equips array is shared, so setSkill on either record changes both. locked and
      // flagB are not copied and stay false.
      this.equips = other.equips;
      this.sp = other.sp;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public void setMaxHp(int level) {
      this.level = level;
   }

   public void setMaxMp(int exp) {
      this.exp = exp;
   }

   public int getMaxMp() {
      return this.exp;
   }

   public int getMaxHp() {
      return this.level;
   }

   public int getSkill(int slot) {
      return this.equips[slot];
   }

   public void setSkills(int[] equips) {
      this.equips = equips;
   }

   public int[] getSkills() {
      return this.equips;
   }

   public void setSkill(int slot, int value) {
      this.equips[slot] = value;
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
      return this.flagB;
   }

   public void setInBattle(boolean flagB) {
      this.flagB = flagB;
   }
}

/*
 * The pet rules: how a species grows with its level, which skills it knows, how much exp a battle
 * gives, level-up and evolution, and how skill elements and body sizes counter each other. The
 * tables are filled by Game from /data/stages.txt and /data/pets.txt.
 */
package unnamed;

public class ActionNames {
   /** Ambient animation of each stage id, loaded as /action/<name>.act when a map of it opens. */
   static String[] names;
   /**
    * One row per species: columns 0 to 6 are the growth per level of stats 0 to 6, 7 the level it
    * evolves at (0 for never), 8 its max level, 9 the species it evolves into, and from 10 on pairs
    * of skill id and the level the skill is learned at.
    */
   static int[][] species;

   static final byte EVOLVE_LEVEL = 7;
   static final byte MAX_LEVEL = 8;
   static final byte EVOLVES_INTO = 9;
   static final byte FIRST_SKILL = 10;

   /** A base stat grown to the given level; count and extra are kept for the callers' form. */
   static int scaleStat(int base, int statIndex, int level, int count, int id, int extra) {
      return base + species[id][statIndex] * (level - 1) * count;
   }

   /**
    * The skills a species knows at a level: the last count skills learned at or below it, filled
    * from slot start, -1 in empty slots.
    */
   static int[] skillsForLevel(int id, int level, byte start, int count) {
      int[] skills = new int[count];
      for (int i = 0; i < count; i++) {
         skills[i] = -1;
      }
      int slot = start;
      for (int i = FIRST_SKILL; i + 1 < species[id].length; i += 2) {
         if (species[id][i + 1] <= level) {
            if (slot >= count) {
               // the list is full: the oldest skill makes room
               System.arraycopy(skills, start + 1, skills, start, count - start - 1);
               slot = count - 1;
            }
            skills[slot++] = species[id][i];
         }
      }
      return skills;
   }

   /** The exp one battle against an enemy of the given level gives, times count, plus a bonus. */
   static int calcExp(int count, int bonus, int enemyLevel) {
      return count * enemyLevel * 8 + bonus;
   }

   /** Exp needed to go from a level to the next. */
   static int expToNext(int level) {
      return level * 20;
   }

   /**
    * Raises the pet at petIndex in the Roster while its exp (stat 11) reaches the next level, up to
    * its species' max level. Each new level recomputes stats 0 to 6 and fills HP and MP.
    */
   static boolean tryLevelUp(int petIndex) {
      GameEvent pet = Game.party.get(petIndex);
      boolean raised = false;
      while (pet.getStat(10) < species[pet.getTypeId()][MAX_LEVEL] && pet.getStat(11) >= expToNext(pet.getStat(10))) {
         pet.setStat(11, pet.getStat(11) - expToNext(pet.getStat(10)));
         pet.setStat(10, pet.getStat(10) + 1);
         applyLevel(pet);
         raised = true;
      }
      return raised;
   }

   /** Turns the pet at petIndex into the species it evolves into, once it reached that level. */
   static boolean tryEvolve(int petIndex) {
      GameEvent pet = Game.party.get(petIndex);
      int[] row = species[pet.getTypeId()];
      if (row[EVOLVE_LEVEL] <= 0 || pet.getStat(10) < row[EVOLVE_LEVEL]) {
         return false;
      }
      pet.setId(row[EVOLVES_INTO]);
      pet.setName(Fighter.titles[row[EVOLVES_INTO]]);
      applyLevel(pet);
      return true;
   }

   private static void applyLevel(GameEvent pet) {
      for (int i = 0; i < 7; i++) {
         pet.setStat(i, scaleStat(Game.getEnemyStat(pet.getTypeId(), i + 2), i, pet.getStat(10), 1, pet.getTypeId(), -1));
      }
      pet.setMaxHp(pet.getStat(0));
      pet.setMaxMp(pet.getStat(1));
   }

   /** The first skill a species learns above oldLevel and up to newLevel, or -1. */
   static int findNewSkill(int typeId, int oldLevel, int newLevel) {
      for (int i = FIRST_SKILL; i + 1 < species[typeId].length; i += 2) {
         if (species[typeId][i + 1] > oldLevel && species[typeId][i + 1] <= newLevel) {
            return species[typeId][i];
         }
      }
      return -1;
   }

   static int getSpeciesAttr(int typeId, byte attr) {
      return species[typeId][attr];
   }

   /**
    * Turns a damage into the HP change it makes (negative). The six elements form a ring: a skill
    * of element e does half again against type e + 1 and half against type e - 1; physical skills
    * (element 6 and up) have no element. Each size step above 2 adds a tenth, each below takes one.
    */
   static int applyAffinity(int skillElement, int damage, int defenderType, int attackerSize) {
      int percent = 100;
      if (skillElement < 6) {
         if ((skillElement + 1) % 6 == defenderType) {
            percent += 50;
         } else if ((defenderType + 1) % 6 == skillElement) {
            percent -= 50;
         }
      }
      percent += (attackerSize - 2) * 10;
      return -(damage * percent / 100);
   }
}

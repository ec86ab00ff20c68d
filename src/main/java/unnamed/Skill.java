/*
 * Sprite that loads its sprite, name and six skill table values for a numeric id from the
 * static tables, which must be filled and indexed by that same id before construction.
 */
package unnamed;

public class Skill extends Sprite
{
  static int      skillCount;
  static String[] spritePaths;
  static String[] actionLists;
  static String[] names;
  static String[] descriptions;
  /**
   * Slot 0 holds the id, slots 1 to 6 the skill table's columns 1 to 6 (1 element, 2 power, 3 cost).
   */
  int[]           stats = new int[6 + 1];

  public Skill(int id, int action)
  {
    super(id);
    setAction(action);
    loadSkill(id);
  }

  public void loadSkill(int id)
  {
    name = names[id];
    loadSprite(spritePaths[id], actionLists[id]);
    stats[0] = id;
    stats[1] = BattleScreen.getSkillStat(id, 1);
    stats[2] = BattleScreen.getSkillStat(id, 2);
    stats[3] = BattleScreen.getSkillStat(id, 3);
    stats[4] = BattleScreen.getSkillStat(id, 4);
    stats[5] = BattleScreen.getSkillStat(id, 5);
    stats[6] = BattleScreen.getSkillStat(id, 6);
  }

  public int getAttr(int index)
  {
    return stats[index];
  }

  public String getName()
  {
    return name;
  }
}

/*
 * Actor that loads its sprite, name and six BattleScreen affinity values for a numeric id from the
 * static tables, which must be filled and indexed by that same id before construction.
 */
package unnamed;

public class Skill extends Sprite
{
  static int      petCount;
  static String[] spritePaths;
  static String[] actionLists;
  static String[] names;
  static String[] descriptions;
  /**
   * Slot 0 holds the id, slots 1 to 6 the affinities.
   */
  int[]           stats = new int[6 + 1];

  public Skill(int sprId, int ani)
  {
    super(sprId);
    setAction(ani);
    loadPet(sprId);
  }

  public void loadPet(int id)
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

  public int getAttr(int id)
  {
    return stats[id];
  }

  public String getName()
  {
    return name;
  }
}

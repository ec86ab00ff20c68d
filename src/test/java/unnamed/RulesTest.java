/*
 * Checks ActionNames' pet rules on the loaded species table; pet() empties the party and adds one
 * new pet at index 0, the index the rule methods take.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The pet rules of ActionNames, on the species table the game loads. */
@RunWith(InHost.class)
public class RulesTest {

   private static GameEvent pet(int species, int level) {
      Game.party.setSize(0);
      Game.party.add(new GameEvent(species, 100, level, 0, 0, 1), false);
      return Game.party.get(0);
   }

   @Test
   public void theLevelStopsAtTheSpeciesMax() throws Exception {
      Play.onMap();
      int max = ActionNames.getSpeciesAttr(1, ActionNames.MAX_LEVEL);
      GameEvent pet = pet(1, max - 1);
      // With stat 11 at a million, one tryLevelUp from max-1 lands on max; a second returns false
      // and the level, stat 10, stays.
      pet.setStat(11, 1000000);
      assertTrue(ActionNames.tryLevelUp(0));
      assertEquals(max, pet.getStat(10));
      assertFalse(ActionNames.tryLevelUp(0));
      assertEquals(max, pet.getStat(10));
   }

   @Test
   public void aPetEvolvesFromItsEvolveLevelOnly() throws Exception {
      Play.onMap();
      // One level below EVOLVE_LEVEL fails; at it the pet becomes species EVOLVES_INTO and takes
      // that species' title as its name.
      int at = ActionNames.species[0][ActionNames.EVOLVE_LEVEL];
      GameEvent pet = pet(0, at - 1);
      assertFalse(ActionNames.tryEvolve(0));
      pet.setStat(10, at);
      assertTrue(ActionNames.tryEvolve(0));
      assertEquals(ActionNames.species[0][ActionNames.EVOLVES_INTO], pet.getTypeId());
      assertEquals(Fighter.titles[pet.getTypeId()], pet.getName());
      assertFalse("species 1 does not evolve", ActionNames.tryEvolve(0));
   }

   @Test
   public void fourSkillsAtMostTheNewestKeptAndANewOneFoundBetweenLevels() throws Exception {
      Play.onMap();
      int[] row = ActionNames.species[0];
      // Row cells 10 to 21 pair a skill at each even index with its level at the next odd one:
      // level 1 gives the first four, level row[21] keeps the newest four, and findNewSkill
      // returns row[18] between levels 1 and row[19], else -1.
      int[] early = ActionNames.skillsForLevel(0, 1, (byte) 0, 4);
      assertArrayEquals(new int[] {row[10], row[12], row[14], row[16]}, early);
      int[] later = ActionNames.skillsForLevel(0, row[21], (byte) 0, 4);
      assertArrayEquals("the oldest made room", new int[] {row[14], row[16], row[18], row[20]}, later);
      assertEquals(row[18], ActionNames.findNewSkill(0, 1, row[19]));
      assertEquals(-1, ActionNames.findNewSkill(0, row[19], row[19] + 1));
   }

   @Test
   public void elementsCounterEachOtherBothWaysAndSizeCounts() throws Exception {
      Play.onMap();
      // A base of 100 comes back negated and scaled: -150 when element 0 meets 1 or 5 meets 0, -50
      // for 1 on 0; element 6 ignores that, and the last argument gives -100 at 2, -120 at 4 and
      // -90 at 1.
      assertEquals(-150, ActionNames.applyAffinity(0, 100, 1, 2));
      assertEquals(-50, ActionNames.applyAffinity(1, 100, 0, 2));
      assertEquals("the ring closes", -150, ActionNames.applyAffinity(5, 100, 0, 2));
      assertEquals("physical skills have no element", -100, ActionNames.applyAffinity(6, 100, 0, 2));
      assertEquals(-120, ActionNames.applyAffinity(6, 100, 0, 4));
      assertEquals(-90, ActionNames.applyAffinity(6, 100, 0, 1));
   }
}

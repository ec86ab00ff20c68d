/*
 * Walks the leader up and down, first in the village and then on map 102. It expects no battle in
 * the village, but a battle on the road against a wild enemy of sprite 1 to 3 and level 1 to 2,
 * which it wins to get back to the road.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InHost.class)
public class WildTest {

   /** Walks up and down until a battle starts, at most n times each way. */
   static void walkAbout(int n) {
      // The phase check ends the walk as soon as a battle moves the phase off 10.
      for (int i = 0; i < n && Game.phase == 10; i++) {
         Play.hold(Play.DOWN, 10);
         Play.hold(Play.UP, 10);
      }
   }

   @Test
   public void walkingOnTheRoadMeetsWildPetsOfItsKindsAndLevelsButNotInTheVillage() throws Exception {
      Game game = Play.onMap();
      Play.hold(Play.UP, 20);
      walkAbout(20);
      assertEquals("no wild pets in the village", 10, Game.phase);

      Play.script("x5(\"to102\")");
      Play.untilOnMap(300);
      assertEquals("102", game.mapName);
      walkAbout(50);
      assertEquals(Game.BATTLE, Game.phase);
      Play.untilBattleState(1, 300);
      int species = game.battleScreen.enemy.spriteId;
      assertTrue(species >= 1 && species <= 3);
      int level = game.battleScreen.enemy.stats[10];
      assertTrue(level >= 1 && level <= 2);
      Play.winBattle();
      assertEquals("back on the road", "102", game.mapName);
      assertEquals(10, Game.phase);
   }
}

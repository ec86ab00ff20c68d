/*
 * Waits up to 20 seconds, polling every 5 ms, for the game started by the InHost runner to reach
 * phase 10, noting whether phase 2 came on the way. It then checks the first map, the leader's
 * name and place, and the number of actors.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.tianyu.client.GameMidlet;

@RunWith(InHost.class)
public class StartTest {

   @Test
   public void theGameOpensOnTheFirstMapWithTheLeaderWhereTheScriptPutHim() throws Exception {
      long end = System.currentTimeMillis() + 20000;
      boolean sawLoading = false;
      while (Game.phase != 10 && System.currentTimeMillis() < end) {
         sawLoading |= Game.phase == 2;
         Thread.sleep(5);
      }
      assertTrue("the loading screen showed first", sawLoading);
      // This also fails if the loop ended at the deadline instead.
      assertEquals(10, Game.phase);
      assertEquals("101", GameMidlet.gameCanvas.mapName);
      assertEquals(20, Game.world.columns);
      assertEquals("hero", Game.leader.name);
      assertEquals(160, Game.leader.posX);
      assertEquals(352, Game.leader.posY);
      assertEquals("the hero, his friend, the elder, the guide, the teacher, the shopkeeper and the gate", 7, Game.actors.size());
   }
}

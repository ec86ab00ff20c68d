/*
 * Holding DOWN for three frames walks the hero into the gate: map 102 loads with him at 120,24 and
 * its girl actor with sprite 3, then holding UP takes him back to map 101 at y 352.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InHost.class)
public class ExitTest {

   @Test
   public void walkingIntoTheGateGoesToTheRoadAndBack() throws Exception {
      Game game = Play.onMap();
      Play.hold(Play.DOWN, 3);
      Play.untilOnMap(200);
      assertEquals("102", game.mapName);
      assertEquals(120, Game.leader.posX);
      assertEquals(24, Game.leader.posY);
      assertEquals("the road's people came", 3, game.scriptRunner.findActor("girl").spriteId);

      Play.hold(Play.UP, 3);
      Play.untilOnMap(200);
      assertEquals("101", game.mapName);
      assertEquals(352, Game.leader.posY);
   }
}

package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InHost.class)
public class WalkTest {

   @Test
   public void arrowsWalkTheLeaderUntilAWallWithTheCameraAndTheFollowerBehind() throws Exception {
      Play.onMap();
      Actor hero = Game.leader;
      Actor lin = (Actor) Game.partyActors.elementAt(1);
      assertEquals(160, hero.posX);
      assertEquals(352, hero.posY);

      Play.hold(Play.LEFT, 100);
      assertEquals("stops at the west wall", 16, hero.posX);
      assertEquals(2, hero.direction);
      assertEquals("six steps behind", hero.posX + 24, lin.posX);

      Play.hold(Play.UP, 40);
      assertEquals(0, hero.direction);
      assertEquals(192, hero.posY);
      assertEquals(hero.posY + 24, lin.posY);
      assertEquals("the camera keeps him in the middle", 160 - 192 - 12, Game.cameraY);

      Play.hold(Play.DOWN, 100);
      assertEquals("stops at the south wall, where the map ends too", 360, hero.posY);
      assertEquals("the camera stops at the map's end", 320 - 400, Game.cameraY);

      Play.hold(Play.RIGHT, 3);
      assertEquals(3, hero.direction);
      assertEquals(28, hero.posX);
   }
}

/*
 * Checks walking on the first map against walls, the follower and the camera. It also checks that
 * a hand-built type 1 map stream marks a blocked cell that setPassable can open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InHost.class)
public class WalkTest {

   @Test
   public void arrowsWalkTheLeaderUntilAWallWithTheCameraAndTheFollowerBehind() throws Exception {
      Play.onMap();
      Actor hero = Game.leader;
      // Entry 1 of partyActors is the follower walking behind the leader.
      Actor lin = (Actor) Game.partyActors.elementAt(1);
      assertEquals(160, hero.posX);
      assertEquals(352, hero.posY);

      Play.hold(Play.LEFT, 100);
      // At 4 px a unit, 100 units of LEFT would cover 400 px, far more than the 144 px from 160 to
      // 16, so the wall is what stops him.
      assertEquals("stops at the west wall", 16, hero.posX);
      assertEquals(2, hero.direction);
      assertEquals("six steps behind", hero.posX + 24, lin.posX);

      Play.hold(Play.UP, 40);
      assertEquals(0, hero.direction);
      // 352 - 40 × 4 = 192, and the camera is at 160 - 192 - 12 = -44.
      assertEquals(192, hero.posY);
      assertEquals(hero.posY + 24, lin.posY);
      assertEquals("the camera keeps him in the middle", 160 - 192 - 12, Game.cameraY);

      Play.hold(Play.DOWN, 100);
      assertEquals("stops at the south wall, where the map ends too", 360, hero.posY);
      // The camera stops at 320 - 400 = -80 instead of following the leader further down.
      assertEquals("the camera stops at the map's end", 320 - 400, Game.cameraY);

      Play.hold(Play.RIGHT, 3);
      assertEquals(3, hero.direction);
      // Three units at 4 px each: 16 + 12 = 28.
      assertEquals(28, hero.posX);
   }

   @Test
   public void aMapOfObjectsKnowsItsBlockedCellsToo() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(1); // type 1: flags, objects and overlays
      out.writeByte(0); // no tile images
      out.writeShort(16);
      out.writeShort(16);
      out.writeShort(2); // columns
      out.writeShort(1); // rows
      out.writeInt(0);
      // These are the flags of cell (0,0), where 0x08 marks it blocked. The next short gives cell
      // (1,0) no flags.
      out.writeShort(0x08); // blocked
      out.writeShort(0);
      out.writeByte(0); // no objects
      out.writeByte(0); // no overlays
      TileMap map = new TileMap(240, 320);
      map.loadFromBytes(bytes.toByteArray(), false);
      // With 16 px tiles, pixel (8,8) lies in cell (0,0) and pixel (24,8) in cell (1,0).
      assertFalse(map.isWalkableAt(8, 8));
      assertTrue(map.isWalkableAt(24, 8));
      map.setPassable(0, 0, true);
      assertTrue(map.isWalkableAt(8, 8));
   }
}

/*
 * Holds UP until the elder stops the hero at y 112; FIRE then opens his text box, phase 8, and
 * turns him to direction 1, and the box stays through 100 frames until a key returns to phase 10.
 * Right and up again, the sign stops him at y 80 and FIRE shows its text the same way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InHost.class)
public class MeetTest {

   @Test
   public void fireFacingTheElderTurnsHimAndShowsHisWordsAndFacingTheSignShowsItsText() throws Exception {
      Game game = Play.onMap();
      Play.hold(Play.UP, 80);
      assertEquals("the elder stands in the way", 112, Game.leader.posY);
      Play.press(Play.FIRE);
      assertEquals(8, Game.phase);
      assertEquals("年轻人，往南走就是林间小路。", Game.dialogText[0]);
      assertEquals("he turned to the hero", 1, game.scriptRunner.findActor("elder").direction);
      Play.frames(100);
      assertEquals("the box waits for a key", 8, Game.phase);
      Play.press(Play.FIRE);
      assertEquals(10, Game.phase);
      assertNull(game.dialog);

      Play.hold(Play.RIGHT, 16);
      Play.hold(Play.UP, 20);
      assertEquals("the sign stands in the way", 80, Game.leader.posY);
      Play.press(Play.FIRE);
      assertEquals(8, Game.phase);
      assertEquals("告示：南边的大门通往林间小路。", Game.dialogText[0]);
   }
}

/*
 * Lets the active pet fall at 1 HP to a level 9 enemy and expects battle state 16, which holds
 * until FIRE sends in the second pet; that pet then falls too, and with no pet left the game
 * reaches phase 19, game over, with a status image set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InHost.class)
public class DefeatTest {

   @Test
   public void aFallenPetMustBeSwitchedAndWhenAllAreDownTheGameIsOver() throws Exception {
      Play.onMap();
      Game.party.add(new GameEvent(1, 100, 3, 0, 0, 1), false);
      BattleScreen battle = Play.wildBattle(2, 9);
      BattleScreen.player.stats[0] = 1;
      Play.choose(0);
      Play.press(Play.FIRE);
      Play.untilBattleState(16, 500);
      assertEquals("the fallen pet must be switched", 16, BattleScreen.battleState);
      Play.press(Play.FIRE);
      assertEquals(1, battle.activePet);

      Play.untilBattleState(1, 500);
      BattleScreen.player.stats[0] = 1;
      battle.enemy.stats[0] = battle.enemy.maxHp;
      Play.choose(0);
      Play.press(Play.FIRE);
      Play.untilPhase(19, 1000);
      assertEquals("game over", 19, Game.phase);
      assertNotNull(Game.statusImage);
   }
}

/*
 * Plays real frames through the Play helpers to check how battles end: money, exp and a level-up
 * after a win, evolution before a new skill, a trainer's pets coming in turn with the script's
 * reward, and the tutorial's tips. The private resultStage field is read by reflection to follow
 * the result pages: 0 is the money and exp page, 1 is the level-up page and 3 is the new-skill
 * page. Each test returns to map phase 10 so the next one starts on the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/** How battles end: a win with its money and exp, a trainer's pets in turn, the tutorial's tips. */
@RunWith(InHost.class)
public class BattleResultTest {

   @Test
   public void aWinPaysMoneyAndExpAndRaisesTheLevel() throws Exception {
      Game game = Play.onMap();
      GameEvent pet = Game.party.get(0);
      int level = pet.getStat(10);
      // Exp set one short of the next level, so the exp from this win raises the level by exactly
      // one.
      pet.setStat(11, ActionNames.expToNext(level) - 1);
      int money = game.money;
      BattleScreen battle = Play.wildBattle(2, 3);
      Play.lastBlow();
      Play.untilBattleState(10, 1000);
      Field stage = BattleScreen.class.getDeclaredField("resultStage");
      stage.setAccessible(true);
      int shown = 0;
      // Counts frames while the money and exp page shows, capped at 100, so a page that skips past
      // at once fails the next check.
      for (; shown < 100 && stage.getByte(battle) == 0; shown++) {
         Play.frames(1);
      }
      assertTrue("the money and exp page is on screen for the frames it counts: " + shown, shown > 10);
      assertEquals("then the level-up page", 1, stage.getByte(battle));
      Play.untilPhase(10, 1000);
      assertEquals(10, Game.phase);
      assertEquals(money + 50, game.money);
      assertEquals(level + 1, pet.getStat(10));
      assertEquals("new stats, HP full", pet.getMaxHp(), pet.getStat(0));
      // Max HP must equal Game.getEnemyStat(0, 2) plus species[0][0] times the old level.
      assertEquals(Game.getEnemyStat(0, 2) + ActionNames.species[0][0] * level, pet.getMaxHp());
   }

   @Test
   public void aPetThatEvolvesAndLearnsOnOneWinIsOfferedTheSkillAfterItsEvolution() throws Exception {
      Play.onMap();
      int last = Game.party.size();
      // A level-9 pet of type 0 is swapped to the front so it fights, then swapped back and
      // removed at the end.
      Game.party.add(new GameEvent(0, 100, 9, 0, 0, 1), false);
      Game.party.swap(0, last);
      GameEvent pet = Game.party.get(0);
      // One short of three level-ups, so this win carries the pet from level 9 to 12.
      pet.setStat(11, ActionNames.expToNext(9) + ActionNames.expToNext(10) + ActionNames.expToNext(11) - 1);
      BattleScreen battle = Play.wildBattle(2, 3);
      Play.lastBlow();
      Field stage = BattleScreen.class.getDeclaredField("resultStage");
      stage.setAccessible(true);
      for (int i = 0; i < 1000 && stage.getByte(battle) != 3 && Game.phase != 10; i++) {
         Play.frames(1);
      }
      assertEquals("evolved to level 12", ActionNames.species[0][ActionNames.EVOLVES_INTO], pet.getTypeId());
      assertEquals("then the new-skill page", 3, stage.getByte(battle));
      Play.untilPhase(10, 1000);
      assertEquals(10, Game.phase);
      Game.party.swap(0, last);
      Game.party.removeAt(last);
   }

   @Test
   public void aTrainersPetsComeInTurnAndTheWinnerGetsTheReward() throws Exception {
      Game game = Play.onMap();
      int money = game.money;
      // Counts 0 when item 20 is not in the bag yet.
      int balls = Game.bag.indexOfId(20) < 0 ? 0 : Game.bag.getItemCount(Game.bag.indexOfId(20));
      // The assertions below expect enemy pets 4 then 5, 200 money, one more of item 20 and a
      // reward dialog.
      Play.script("x16(2,4,5,3,,,duelwin,20,30,200)");
      Play.frames(1);
      assertEquals(Game.BATTLE, Game.phase);
      assertEquals("the script waits", 4, ScriptRunner.state);
      Play.untilBattleState(1, 300);
      BattleScreen battle = game.battleScreen;
      assertEquals(4, battle.enemy.spriteId);
      // stats[0] is HP, so one attack knocks out the first pet and the second one comes in.
      battle.enemy.stats[0] = 1;
      Play.choose(0);
      Play.press(Play.FIRE);
      Play.untilBattleState(1, 300);
      assertEquals("the second pet comes in", 5, battle.enemy.spriteId);
      Play.winBattle();
      assertEquals(money + 200, game.money);
      assertEquals(balls + 1, Game.bag.getItemCount(Game.bag.indexOfId(20)));
      Play.frames(1);
      assertEquals("the reward script speaks", 8, Game.phase);
      assertEquals("你真厉害！这些送给你。", Game.dialogText[0]);
      Play.press(Play.FIRE);
   }

   @Test
   public void theTutorialRunsItsScriptAndShowsItsTipsInTurn() throws Exception {
      Game game = Play.onMap();
      int balls = Game.bag.getItemCount(Game.bag.indexOfId(19));
      // The asserts expect this script to add two of item 19 before the battle starts.
      Play.script("x16(1,2,2,,lessonbag,,0,0,0)");
      Play.frames(2);
      assertEquals("its script filled the bag", balls + 2, Game.bag.getItemCount(Game.bag.indexOfId(19)));
      Play.untilBattleState(1, 300);
      for (int i = 0; i < 50 && !Game.tipShowing; i++) {
         Play.frames(1);
      }
      assertTrue(Game.tipShowing);
      int tip = game.battleScreen.tipIndex;
      // Waits up to 2000 frames for tipIndex to advance past the tip first shown.
      for (int i = 0; i < 2000 && game.battleScreen.tipIndex == tip; i++) {
         Play.frames(1);
      }
      assertEquals("the next tip follows", tip + 1, game.battleScreen.tipIndex);
      // leave as a flight does
      Game.tipShowing = false;
      BattleScreen.prevBattleState = 1;
      BattleScreen.battleState = 10;
      Play.untilPhase(10, 1000);
   }
}

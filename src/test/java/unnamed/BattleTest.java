/*
 * Drives wild battles through Play, which steps the stopped game loop frame by frame and feeds it
 * key codes, and checks what each main-menu choice does to stats, bag, party and battle state.
 * Each test starts with Play.onMap and Play.wildBattle, and all but the fleeing one end with
 * Play.winBattle, back on the map that the next onMap requires. In fighters' stats, index 0 is HP
 * and 1 is MP.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The main menu's six choices, each in a wild battle of its own. */
@RunWith(InHost.class)
public class BattleTest {

   @Test
   public void aSkillCostsMpHurtsTheEnemyAndTheEnemyHitsBack() throws Exception {
      Play.onMap();
      // wildBattle first refills every pet's HP and MP, then waits for battle state 1, the main
      // menu.
      BattleScreen battle = Play.wildBattle(2, 3);
      assertEquals(Game.BATTLE, Game.phase);
      assertEquals(Fighter.titles[2], battle.enemy.name);
      Fighter pet = BattleScreen.player;
      int mp = pet.stats[1];
      int hp = pet.stats[0];
      int enemyHp = battle.enemy.stats[0];
      // Choice 0 opens the skills (state 4); FIRE uses the first and charges its MP on that press.
      Play.choose(0);
      assertEquals(4, BattleScreen.battleState);
      Play.press(Play.FIRE);
      assertEquals(mp - battle.getSkillCost(0), pet.stats[1]);
      // State 9 is the enemy's turn, so the pet's hit has landed; back at 1, so has the enemy's.
      Play.untilBattleState(9, 300);
      assertTrue("the enemy is hurt", battle.enemy.stats[0] < enemyHp);
      Play.untilBattleState(1, 300);
      assertTrue("and hit back", pet.stats[0] < hp);

      // with MP short the rest is paid from HP
      pet.stats[1] = 1;
      // With MP 1 and a cost of 5, MP drops to 0 and the other 4 come off HP.
      hp = pet.stats[0];
      Play.choose(0);
      Play.press(Play.FIRE);
      assertEquals(0, pet.stats[1]);
      assertEquals(hp - (battle.getSkillCost(0) - 1), pet.stats[0]);

      // with HP and MP short the pet is spent, and the enemy takes its turn
      Play.untilBattleState(1, 300);
      // HP 1 cannot pay the rest: HP ends at 0 and the battle moves straight to state 9.
      pet.stats[0] = 1;
      Play.choose(0);
      Play.press(Play.FIRE);
      assertEquals(0, pet.stats[0]);
      assertEquals("the enemy's turn", 9, BattleScreen.battleState);
      assertEquals("and says so", pet.name + "精力耗尽!", battle.showText[0]);
      assertTrue(battle.showText[1].startsWith(battle.enemy.name + "使用"));
      pet.stats[0] = pet.maxHp;
      Play.winBattle();
   }

   @Test
   public void theEnemyPicksEachOfItsSkills() throws Exception {
      Play.onMap();
      BattleScreen battle = Play.wildBattle(2, 3);
      // skillIndex is private, so it is read by reflection once per enemy turn.
      Field picked = BattleScreen.class.getDeclaredField("skillIndex");
      picked.setAccessible(true);
      boolean[] used = new boolean[4];
      // Both sides are put back to full HP at each turn's start so the battle lasts all 40 turns.
      for (int turn = 0; turn < 40; turn++) {
         BattleScreen.player.stats[0] = BattleScreen.player.maxHp;
         battle.enemy.stats[0] = battle.enemy.maxHp;
         Play.choose(0);
         Play.press(Play.FIRE);
         Play.untilBattleState(9, 300);
         used[picked.getInt(battle)] = true;
         Play.untilBattleState(1, 300);
      }
      assertArrayEquals(new boolean[] {true, true, true, true}, used);
      Play.winBattle();
   }

   @Test
   public void aBallCatchesATamePetIntoTheRosterUnlessTheTeamIsFull() throws Exception {
      Play.onMap();
      int pets = Game.party.size();
      int balls = Game.bag.getItemCount(Game.bag.indexOfId(19));
      BattleScreen battle = Play.wildBattle(7, 2);
      battle.enemy.stats[9] = 11;
      Play.choose(1);
      assertEquals(12, BattleScreen.battleState);
      // FIRE from state 12 throws a ball, item 19.
      Play.press(Play.FIRE);
      assertEquals(balls - 1, Game.bag.getItemCount(Game.bag.indexOfId(19)));
      Play.untilPhase(10, 1000);
      assertEquals(pets + 1, Game.party.size());
      assertEquals(Fighter.titles[7], Game.party.get(pets).getName());

      // Fills the party to five so the second catch finds no room: the size must stay 5 and the
      // battle goes on to state 9.
      while (Game.party.size() < 5) {
         Game.party.add(new GameEvent(1, 100, 3, 0, 0, 1), false);
      }
      battle = Play.wildBattle(7, 2);
      battle.enemy.stats[9] = 11;
      Play.choose(1);
      Play.press(Play.FIRE);
      Play.untilBattleState(9, 500);
      assertEquals("the team is full: no pet, and the enemy's turn", 5, Game.party.size());
      Play.winBattle();
      assertEquals(5, Game.party.size());
      while (Game.party.size() > 2) {
         Game.party.removeAt(Game.party.size() - 1);
      }
   }

   @Test
   public void aPotionHealsAndBaitTamesAndTheEnemyTakesItsTurn() throws Exception {
      Play.onMap();
      BattleScreen battle = Play.wildBattle(2, 3);
      Fighter pet = BattleScreen.player;
      pet.stats[0] = pet.maxHp - 20;
      int potions = Game.bag.getItemCount(Game.bag.indexOfId(5));
      Play.choose(2);
      Play.press(Play.FIRE);
      assertEquals(potions - 1, Game.bag.getItemCount(Game.bag.indexOfId(5)));
      Play.untilBattleState(9, 300);
      assertEquals("healed up to the max", pet.maxHp, pet.stats[0]);
      Play.untilBattleState(1, 300);

      Play.choose(5);
      Play.press(Play.FIRE);
      Play.untilBattleState(9, 300);
      assertTrue("the bait tamed it", battle.enemy.stats[9] < 100);
      Play.winBattle();
   }

   @Test
   public void switchingSendsInAnotherPetAndFleeingReturnsToTheMapWithNoReward() throws Exception {
      Game game = Play.onMap();
      int money = game.money;
      if (Game.party.size() < 2) {
         Game.party.add(new GameEvent(1, 100, 3, 0, 0, 1), false);
      }
      Game.party.get(1).setSkills(new int[] {2, -1, -1, -1});
      BattleScreen battle = Play.wildBattle(2, 3);
      assertEquals(0, battle.activePet);
      Play.choose(4);
      Play.press(Play.FIRE);
      assertEquals(1, battle.activePet);
      assertEquals(Game.party.get(1).getName(), BattleScreen.player.name);
      Play.untilBattleState(1, 500);

      // Choice 3 flees; the loop retries while the battle lasts, at most 100 times, refilling HP
      // each try so the enemy's answers cannot end it.
      for (int i = 0; i < 100 && Game.phase == Game.BATTLE; i++) {
         BattleScreen.player.stats[0] = BattleScreen.player.maxHp;
         Play.choose(3);
         Play.untilBattleState(1, 300);
      }
      Play.untilPhase(10, 500);
      assertEquals(10, Game.phase);
      // Fleeing pays nothing: money is unchanged.
      assertEquals(5, ScriptRunner.state);
      assertEquals(money, game.money);
   }
}

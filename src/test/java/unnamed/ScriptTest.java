/*
 * Feeds short scripts to ScriptRunner with Play.script, which replaces its lines, starts at the
 * first and runs one frame, then checks the variables, actors, camera, boxes, inventory, music and
 * screen state the commands set. Commands that wait, for a walk, a scroll or a key, are carried on
 * with more frames or a FIRE.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InHost.class)
public class ScriptTest {

   @Test
   public void flowAndVariables() throws Exception {
      Play.onMap();
      // Trace: a=5, b=15, c=b/0 gives 0; the first condition holds so c=7 runs; the second fails
      // so a=99 is skipped; x2 stops before b=1.
      Play.script("x3(a=5)", "x3(b=a*3)", "x3(c=b/0)", "x0(a>3&&b=15,1)", "x3(c=7)", "x1(1)",
            "x0(a<3||b<0,2)", "x3(a=99)", "x1(2)", "x2()", "x3(b=1)");
      assertEquals(5, ScriptRunner.getVariable("a"));
      assertEquals("a condition that holds runs the block", 7, ScriptRunner.getVariable("c"));
      assertEquals("x2 ends the script", 15, ScriptRunner.getVariable("b"));
      assertEquals(5, ScriptRunner.state);

      // x69 sets miniItem within 43 to 58 and miniArm to an enemyTable row whose column 12 is at
      // most 3.
      Play.script("x3(c=b/0)", "x69()");
      assertEquals("dividing by zero gives 0", 0, ScriptRunner.getVariable("c"));
      int item = ScriptRunner.getVariable("miniItem");
      assertTrue(item >= 43 && item <= 58);
      assertTrue(Game.enemyTable[ScriptRunner.getVariable("miniArm")][12] <= 3);
   }

   @Test
   public void actorsComeWalkTurnAndGo() throws Exception {
      Game game = Play.onMap();
      // x11 puts the visitor at 96,160 and x15 walks him right two 16-pixel steps; a=1 only runs
      // once the walk is over.
      Play.script("x11(\"visitor\",3,\"r\",96,160,0)", "x20(\"visitor\",1)", "x15(\"visitor\",\"r\",4,2,false,false)", "x3(a=1)");
      Actor visitor = game.scriptRunner.findActor("visitor");
      assertEquals("the script waits while he walks", 0, ScriptRunner.getVariable("a") == 1 && visitor.walking ? 1 : 0);
      Play.frames(20);
      assertEquals(96 + 2 * 16, visitor.posX);
      assertEquals(1, ScriptRunner.getVariable("a"));

      // x13 turns him up, direction 0; x45(4) puts Lin in the lead, and x10 turns the second party
      // actor to direction 2.
      Play.script("x13(\"visitor\",\"u\")", "x67(\"visitor\",\"hello\")", "x45(4)", "x10(\"l\")");
      assertEquals(0, visitor.direction);
      assertEquals("hello", visitor.label);
      assertEquals("Lin leads", "lin", Game.leader.name);
      assertEquals(2, ((Actor) Game.partyActors.elementAt(1)).direction);
      Play.script("x45(4)");
      assertEquals("asked again, Lin still leads", "lin", Game.leader.name);
      assertEquals("hero", ((Actor) Game.partyActors.elementAt(1)).name);

      // x45(0) gives the lead back to the hero; x12 removes the visitor, drops his sprite from the
      // cache and clears his data.
      Play.script("x45(0)", "x12(\"visitor\")");
      assertEquals("hero", Game.leader.name);
      assertNull(game.scriptRunner.findActor("visitor"));
      assertFalse("nobody else wears the sprite", Game.spriteCache.containsKey("npc2"));
      assertNull(visitor.data);

      int y = Game.leader.posY;
      // x14 walks the leader up one 16-pixel step; x72 then walks one more step facing ahead when
      // its flag is true, and two back, turned to direction 1, when false.
      Play.script("x14(\"u\",4,1,false)");
      Play.frames(10);
      assertEquals(y - 16, Game.leader.posY);
      Play.script("x72(4,1,true)");
      Play.frames(10);
      assertEquals("reversed: on the way he faces", y - 32, Game.leader.posY);
      assertEquals(0, Game.leader.direction);
      Play.script("x72(4,2,false)");
      Play.frames(10);
      assertEquals("else he turns and walks back", y, Game.leader.posY);
      assertEquals(1, Game.leader.direction);
   }

   @Test
   public void theCameraScrollsWhileTheScriptWaits() throws Exception {
      Play.onMap();
      int y = Game.cameraY;
      // While x46 scrolls the camera the phase is 11 and the script waits; 10 frames later the
      // camera is 32 further and a=2 has run.
      Play.script("x46(0,-32,4)", "x3(a=2)");
      assertEquals(11, Game.phase);
      Play.frames(10);
      assertEquals(10, Game.phase);
      assertEquals(y + 32, Game.cameraY);
      assertEquals(2, ScriptRunner.getVariable("a"));
   }

   @Test
   public void textBoxesWaitForAKeyOrCloseByThemselves() throws Exception {
      Game game = Play.onMap();
      // x18 waits for FIRE; x34(0) then holds 1000 ms, so one frame short of that the box is still
      // up, and x8's scrolling story, phase 12, waits for FIRE too.
      Play.script("x18(\"wait for me\",0,true,true,false)", "x3(a=3)", "x34(0)", "x8(\"a long story\")", "x3(a=4)");
      Play.frames(50);
      assertEquals(8, Game.phase);
      assertEquals("wait for me", Game.dialogText[0]);
      Play.press(Play.FIRE);
      assertEquals(3, ScriptRunner.getVariable("a"));
      Play.frames(1000 / Game.FRAME_MS - 1);
      assertEquals("x34 with 0 waits 1000 ms", 8, Game.phase);
      Play.frames(2);
      assertEquals("the story scrolls", 12, Game.phase);
      assertNotNull(game.scrollingText);
      Play.frames(30);
      assertEquals(12, Game.phase);
      Play.press(Play.FIRE);
      assertEquals(10, Game.phase);
      assertEquals(4, ScriptRunner.getVariable("a"));
   }

   @Test
   public void moneyItemsAndPets() throws Exception {
      Game game = Play.onMap();
      int money = game.money;
      int pets = Game.party.size();
      int potions = Game.bag.getItemCount(Game.bag.indexOfId(5));
      // x31 pays 100 with a box, gone after 21 frames; x29 adds two potions while item 59 gives
      // nothing, x41 adds one itemDefs entry that x60 later removes, and x23 adds a species 3 pet.
      Play.script("x31(100,true)", "x29(5,2,false)", "x29(59,1,false)", "x41(1,\"letter\",\"for the mayor\")", "x23(3,100,5,1,1)");
      assertEquals(8, Game.phase);
      assertEquals("得到：100元", Game.dialogText[0]);
      Play.frames(21);
      assertEquals(money + 100, game.money);
      assertEquals(money + 100, ScriptRunner.getVariable("money"));
      assertEquals(potions + 2, Game.bag.getItemCount(Game.bag.indexOfId(5)));
      assertEquals("an item past the table gives nothing", -1, Game.bag.indexOfId(59));
      assertEquals(1, Game.itemDefs.size());
      assertEquals(pets + 1, Game.party.size());
      assertEquals(Fighter.titles[3], Game.party.get(pets).getName());
      Play.script("x60(1)");
      assertEquals(0, Game.itemDefs.size());
   }

   @Test
   public void musicPlaysStopsAndCloses() throws Exception {
      Play.onMap();
      Play.script("x33(\"m_battle\")");
      assertEquals("m_battle", Game.musicName);
      assertNotNull(Game.midi);
      // x32 and x53 leave no MIDI player.
      Play.script("x32()", "x53()");
      assertNull(Game.midi);
   }

   @Test
   public void screenAndState() throws Exception {
      Game game = Play.onMap();
      Play.script("x38(1)", "x49(0,40,true)", "x40(\"night\")", "x42(true)", "x47()", "x56(true)", "x55(20,30)",
            "x21(70)", "x26(2,4)", "x65(0,1,2)", "x66(1,3)");
      assertEquals(1, Game.world.weather);
      assertTrue(Game.world.lightOn);
      assertEquals("night", Game.tempLabel);
      assertTrue(Game.paused);
      assertEquals(999, Game.enemyStats[5][1]);
      assertTrue(Game.hideSprites);
      assertTrue(game.cursorDirty);
      assertEquals(70, BattleScreen.chanceThreshold);
      assertEquals(4, BattleScreen.levelMax);
      assertEquals(3, BattleScreen.enemyIds.length);
      assertEquals(3, BattleScreen.secondMax);
      int x = Game.leader.posX;
      Play.hold(Play.LEFT, 3);
      assertEquals("paused: the hero stands", x, Game.leader.posX);
      Play.script("x57()", "x42(false)", "x56(false)", "x39()");
      assertEquals("a tenth off", 900, Game.enemyStats[0][0]);
      assertEquals(19, Game.phase);
      assertNotNull(Game.statusImage);
      // The script leaves the game in phase 19; it is set back to 10 because the next onMap
      // requires the map.
      Game.phase = 10;
   }
}

/*
 * Runs the game's compiled scripts. The constructor reads a table of variable names from
 * /script.tbd. loadScript decompresses /script/<name> into a list of UTF lines, and run/step then
 * execute one line per call while state is 3. A line of the form "x<n>(args)" selects an opcode,
 * its comma-separated arguments may be quoted, and integer arguments are looked up as variable
 * names before being parsed as numbers. Many opcodes hand work to Game, BattleScreen or actors and
 * set state to 4, which makes step do nothing until state is set back to 3. State 5 ends run().
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

//脚本处理类
public class ScriptRunner {

  /**
   * Shared by every instance: 3 means lines are being executed, 4 means stepping is suspended
   * (step ignores it), and 5 means the script has finished and run() returns.
   */
  static int state;
  private static final String PARAM_SEP = ",";
  String lastText = null;
  String pendingText = "";
  Game game;
  /**
   * Incremented by step after each executed line, so an opcode that jumps sets it one before the
   * line it wants next.
   */
  int lineIndex;//脚本指针
  /**
   * 1-based position of the first opcode-7 line in the loaded script, or 0 if there is none.
   * loadScript and the end of a script both reset it.
   */
  int markerLine;
  static String scriptName;
  /**
   * Raw script lines of the current script. run() creates the vector, so loadScript must not be
   * called before it.
   */
  static Vector lines;
  /**
   * NamedPoint entries holding at most one text per (x, y) coordinate, kept up to date by setText.
   */
  Vector texts = new Vector();//脚本文字内容
  /**
   * varNames, varCount and varValues are parallel. A variable is identified by its position in
   * varNames, and names are matched ignoring case.
   */
  static String[] varNames;
  static int varCount;
  static int[] varValues;
  /**
   * When true, addActor moves new actors away from the leader's rectangle, and the next
   * finishScene lines the followers and trail up on the leader, then clears the flag.
   */
  boolean adjustOverlap;


  public ScriptRunner(Game game) {
    this.game = game;
    loadVariableNames();
  }

  /**
   * Resource layout: one int count followed by that many UTF names. Values start at zero, and any
   * read error is only printed.
   */
  void loadVariableNames() {
    DataInputStream in = null;
    try {
      in = new DataInputStream(getClass().getResourceAsStream("/script.tbd"));
      // varCount is set before any name is read, so a truncated file leaves null entries.
      // indexOfVariable tolerates these by catching per entry.
      int m = varCount = in.readInt();
      varNames = new String[m];
      varValues = new int[m];
      for(int i = 0; i < m; i++)
        varNames[i] = in.readUTF();

    }
    catch(Exception e) {
      e.printStackTrace();
    }
    finally {
      try
      {
        if(in != null)
        {
          in.close();
        }
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Blocks the caller until state becomes 5. Because lines is replaced with a fresh empty vector,
   * the first step already reaches the end-of-script branch, sets state 5 and ends the loop; the
   * variables are zeroed either way.
   */
  void run() {
    lines = new Vector(100);
    for(int i = 0; i < varValues.length; i++)
      varValues[i] = 0;

    state = 3;
    do
    {
      if(state == 5)
        break;
      step();
    } while(true);
  }

  /**
   * Resets lineIndex and markerLine even when it then fails. On a null or blank name or a read
   * failure it returns false and leaves state at 4. On success it replaces lines and sets state 3.
   */
  boolean loadScript(String name) {
    DataInputStream dataInputStream = null;
    state = 4;
    markerLine = 0;
    lineIndex = 0;
    if(name == null)
      return false;
    if(name.trim().length() <= 0)
      return false;
    scriptName = name;
    InputStream inputStream = getClass().getResourceAsStream("/script/" + name);
    byte data[] = null;
    try {
      data = GameUtil.readAllBytes(inputStream);
      data = Decompressor.decompress(data);
    }
    catch(IOException ex) {
      ex.printStackTrace();
      data = null;
    }
    // A failed read leaves data null, so the method returns here with state still 4.
    if(data == null)
      return false;
    inputStream = new ByteArrayInputStream(data);
    dataInputStream = new DataInputStream(inputStream);//创建DataInputStream流来读取输入流数据
    lines.removeAllElements();
    try
    {
      // The loop ends only through an exception. EOFException is the normal end of data; any other
      // IOException is printed, and the lines read so far are kept and loading still counts as
      // successful.
      do
      {
        String line = dataInputStream.readUTF();
        lines.addElement(line);
        // Example: if the third UTF line read is "x7()", markerLine becomes 3. Later opcode-7
        // lines leave it alone because it is no longer 0.
        if(parseOpcode(line) == 7 && markerLine == 0)
          markerLine = lines.size();
      } while(true);
    }
    catch(EOFException eofexception) {
    }
    catch(IOException ioexception) {
      ioexception.printStackTrace();
    }
    try {
      dataInputStream.close(); //关闭流
    }
    catch (IOException ioexception) {
      ioexception.printStackTrace();
    }
    state = 3;
    return true;
  }

  /**
   * Does nothing unless state is 3. When lineIndex has moved past the last line (including after
   * the jumps by opcodes 0 and 2), it marks the script finished and clears lines.
   */
  final void step() {
    if(state == 3) {
      if(lineIndex < lines.size()) {
        executeLine((String)lines.elementAt(lineIndex));
        // The increment comes after the call, so opcode 5's lineIndex = -1 lands on 0, and opcode
        // 0's jump resumes just after the label line.
        lineIndex++;
      }
      else {
        state = 5;
        lines.removeAllElements();
        markerLine = 0;
        GameUtil.collectGarbage();
      }
    }
  }

  /**
   * Example: "x15(a,u,4,2,false)" gives 15. Lines not starting with 'x' give -1, which
   * executeLine's switch ignores.
   */
  private int parseOpcode(String line) {
    if(line.startsWith("x"))
      return Integer.parseInt(line.substring(1, line.indexOf('(')));
    else
      return -1;
  }

  /**
   * Takes the text between the first '(' and the last ')', so "x3(hp=hp-5)" gives "hp=hp-5" and
   * nested parentheses stay inside the argument string.
   */
  private String extractArgs(String line) {
    return line.substring(line.indexOf('(') + 1, line.lastIndexOf(')'));
  }

  final void executeLine(String line) {
    System.out.println(line);
    int argCount = 0;
    boolean counting = true;
    // Lines ending in ':' are skipped before any parsing.
    if(line.charAt(line.length() - 1) == ':')
      return;
    int scriptCode = parseOpcode(line);
    String scriptArg = extractArgs(line);
    switch(scriptCode) {
      case 0:
        // A missing or unparsable label argument gives -1, which matches the first opcode-1 line
        // of any label.
        int label = getIntArg(scriptArg, 2);
        // When the condition is false, lineIndex and i advance together from the current line
        // until a matching opcode-1 line. lineIndex is left on that line, so step continues after
        // it. With no match, lineIndex reaches lines.size() and the script ends on the next step.
        if(!evaluateLogic(getArgument(scriptArg, 1))) {
          // 条件不成立时跳到对应的标签行
          for(int i = lineIndex; i < lines.size(); i++) {
            String next = (String)lines.elementAt(i);
            if(label == -1 && parseOpcode(next) == 1 || label >= 0 && parseOpcode(next) == 1 && getIntArg(extractArgs(next), 1) == label)
              break;
            lineIndex++;
          }
        }
        break;

      case 2:
        // Jumps past the end: after step's increment the index exceeds the size, so the next step
        // finishes the script.
        lineIndex = lines.size();
        break;

      // Assignment "name=expr". The target must be a known variable, because varNames[-1] would
      // throw.
      case 3:
        String operators[] = {
                "+", "-", "*", "/", "%"
        };
        int target = indexOfVariable(getToken(scriptArg, 1, "="));
        int eq = scriptArg.indexOf('=');
        int operator = -1;
        int operatorPos = 0;
        // Operators are searched in the order + - * / % across the whole argument, and the first
        // one found is used. Example "a=-3": '-' is at 2, the left operand "" becomes 0, and the
        // result is -3.
        for(int k = 0; k < operators.length; k++) {
          operatorPos = scriptArg.indexOf(operators[k]);
          if(operatorPos >= 0) {
            operator = k;
            break;
          }
        }

        if(operator >= 0) {
          String left = scriptArg.substring(eq + 1, operatorPos).trim();
          String right = scriptArg.substring(operatorPos + 1, scriptArg.length()).trim();
          int leftValue = getVariable(left);
          // getVariable returns 0 for an unknown name, so a 0 falls back to parsing the text as a
          // number. A variable that really holds 0 parses to 0 as well.
          if(leftValue == 0)
            leftValue = parseIntSafe(left);
          int rightValue = getVariable(right);
          if(rightValue == 0)
            rightValue = parseIntSafe(right);
          int result = 0;
          switch(operator) {
            default:
              break;
            case 0:
              result = leftValue + rightValue;
              break;
            case 1:
              result = leftValue - rightValue;
              break;
            case 2:
              result = leftValue * rightValue;
              break;
            case 3:
              // Division or remainder by zero leaves the result at 0 instead of throwing.
              if(rightValue != 0)
                result = leftValue / rightValue;
              break;
            case 4:
              if(rightValue != 0)
                result = leftValue % rightValue;
              break;
          }
          setVariable(varNames[target], result);
        }
        else {
          String value = scriptArg.substring(eq + 1, scriptArg.length()).trim();
          if(indexOfVariable(value) >= 0)
            setVariable(varNames[target], getVariable(value));
          else
            setVariable(varNames[target], parseIntSafe(value));
        }
        break;

      case 4:
        String actorNames[] = new String[11];
        String actorDirs[] = new String[11];
        int speeds[] = new int[11];
        int counts[] = new int[11];
        boolean flags[] = new boolean[11];
        int maxCount = 0;
        // Up to 11 groups of five arguments each: actor name, direction, speed, tile count and
        // backwards flag. The first missing name ends the list and sets targetName to the name in
        // the previous group.
        for(int n = 0; n < 11; n++) {
          actorNames[n] = getArgument(scriptArg, n * 5 + 1);
          actorDirs[n] = getArgument(scriptArg, n * 5 + 2);
          speeds[n] = getIntArg(scriptArg, n * 5 + 3);
          counts[n] = getIntArg(scriptArg, n * 5 + 4);
          flags[n] = getBoolArg(scriptArg, n * 5 + 5);
          if(actorNames[n] == null) {
            game.targetName = actorNames[n - 1];
            break;
          }
          if(counts[n] > maxCount)
            maxCount = counts[n];
          moveActor(findActor(actorNames[n]), parseDirection(actorDirs[n].toLowerCase()), speeds[n], counts[n], flags[n], false);
        }
        break;

      case 5:
        loadScript(getArgument(scriptArg, 1));
        lineIndex = -1;
        break;

      case 6:
        startLoading(getArgument(scriptArg, 1));
        break;

      case 7:
        finishScene();
        break;

      case 8:
        game.handleScriptText(getArgument(scriptArg, 1));
        break;

      case 9:
        setAllActors(getArgument(scriptArg, 1).toLowerCase(), getIntArg(scriptArg, 2), getIntArg(scriptArg, 3));
        break;

      case 10:
        Game.leader.applyDirection(parseDirection(getArgument(scriptArg, 1).toLowerCase()));
        // Followers start at index 1 because index 0 of partyActors is the leader.
        for(int i = 1; i < Game.partyActors.size(); i++)
          ((Actor)Game.partyActors.elementAt(i)).direction = Game.leader.direction;
        break;

      case 11:
        String actorName = getArgument(scriptArg, 1);
        int spriteId = getIntArg(scriptArg, 2);
        int actorDir = parseDirection(getArgument(scriptArg, 3).toLowerCase());
        int actorX = getIntArg(scriptArg, 4);
        int actorY = getIntArg(scriptArg, 5);
        // The sixth argument is parsed but not used. Sprite id 79 is never added.
        getIntArg(scriptArg, 6);
        if(spriteId != 79) {
          addActor(actorName, spriteId, actorDir, actorX, actorY);
          System.out.println("ID: " + spriteId);
        }
        break;
      case 12:
        removeActor(getArgument(scriptArg, 1));
        break;
      case 13:
        findActor(getArgument(scriptArg, 1)).applyDirection(parseDirection(getArgument(scriptArg, 2).toLowerCase()));
        break;

      case 14:
        game.targetName = Game.leader.name;
        moveActor(Game.leader, parseDirection(getArgument(scriptArg, 1).toLowerCase()), getIntArg(scriptArg, 2), getIntArg(scriptArg, 3), getBoolArg(scriptArg, 4), false);
        break;

      case 15:
        game.targetName = getArgument(scriptArg, 1);
        moveActor(findActor(game.targetName), parseDirection(getArgument(scriptArg, 2).toLowerCase()), getIntArg(scriptArg, 3), getIntArg(scriptArg, 4), getBoolArg(scriptArg, 5), getBoolArg(scriptArg, 6));
        break;

      case 16:
        BattleScreen.battleType = 1;
        game.battleScreen.battleFlag = false;
        // Layout: count N, then N enemy ids, level, intro, tutorial and reward script names,
        // reward item, bonus exp and bonus money. Example "2,5,7,3,a,b,c,10,50,100" gives enemyIds
        // {5,7}, level 3 and money 100.
        BattleScreen.enemyIds = new int[getIntArg(scriptArg, 1)];
        for(int i = 0; i < BattleScreen.enemyIds.length; i++)
          BattleScreen.enemyIds[i] = getIntArg(scriptArg, 2 + i);
        BattleScreen.enemyLevel = getIntArg(scriptArg, 2 + BattleScreen.enemyIds.length);
        game.battleScreen.introScript = getArgument(scriptArg, 3 + BattleScreen.enemyIds.length);
        game.battleScreen.tutorialScript = getArgument(scriptArg, 4 + BattleScreen.enemyIds.length);
        game.battleScreen.rewardScript = getArgument(scriptArg, 5 + BattleScreen.enemyIds.length);
        game.battleScreen.rewardItem = getIntArg(scriptArg, 6 + BattleScreen.enemyIds.length);
        game.battleScreen.bonusExp = getIntArg(scriptArg, 7 + BattleScreen.enemyIds.length);
        game.battleScreen.bonusMoney = getIntArg(scriptArg, 8 + BattleScreen.enemyIds.length);
        game.battleScreen.startBattle(1);
        game.battleScreen.changeState(0);
        break;

      case 17:
        changeMap(getArgument(scriptArg, 1), getArgument(scriptArg, 2), getIntArg(scriptArg, 3), getBoolArg(scriptArg, 4));
        break;
      case 18:
        showDialog(getArgument(scriptArg, 1), getIntArg(scriptArg, 2), getBoolArg(scriptArg, 3), getBoolArg(scriptArg, 4), getBoolArg(scriptArg, 5));
        break;
      case 19:
        setText(getIntArg(scriptArg, 1), getIntArg(scriptArg, 2), getArgument(scriptArg, 3));
        break;
      case 20:
        findActor(getArgument(scriptArg, 1)).mode = (byte)getIntArg(scriptArg, 2);
        break;

      case 21:
        BattleScreen.chanceThreshold = getIntArg(scriptArg, 1);
        break;
      case 22:
        setActorMode(getArgument(scriptArg, 1), getIntArg(scriptArg, 2));
        break;

      case 23:
        Game.party.add(new GameEvent(getIntArg(scriptArg, 1), getIntArg(scriptArg, 2), getIntArg(scriptArg, 3), 0, getIntArg(scriptArg, 4), getIntArg(scriptArg, 5)), false);
        // The new entry is last in the party, and its name comes from Fighter.titles at the first
        // argument.
        Game.party.get(Game.party.size() - 1).setName(Fighter.titles[getIntArg(scriptArg, 1)]);
        break;
      case 24:
        String turnNames[] = new String[10];
        String turnDirs[] = new String[10];
        // Up to ten name/direction pairs, ending at the first missing name. A named actor that
        // does not exist makes findActor return null.
        for(int n = 0; n < turnNames.length; n++) {
          turnNames[n] = getArgument(scriptArg, n * 2 + 1);
          turnDirs[n] = getArgument(scriptArg, n * 2 + 2);
          if(turnNames[n] == null)
            break;
          findActor(turnNames[n]).applyDirection(parseDirection(turnDirs[n].toLowerCase()));
        }
        break;
      case 26:
        BattleScreen.levelMin = getIntArg(scriptArg, 1);
        BattleScreen.levelMax = getIntArg(scriptArg, 2);
        break;
      case 27: //任务
        // Counts consecutive arguments from the first that are neither missing nor empty. An empty
        // quoted argument "" also ends the count.
        while(counting) {
          if(getArgument(scriptArg, argCount + 1) != null && !getArgument(scriptArg, argCount + 1).equals("")) {
            argCount++;
            continue;
          }
          counting = false;
        }

        game.taskLines = new String[argCount];
        for(int i = 0; i < argCount; i++)
          game.taskLines[i] = getArgument(scriptArg, i + 1);

        game.openTaskMenu();
        break;
      case 29:
        int itemId = getIntArg(scriptArg, 1);
        int itemCount = getIntArg(scriptArg, 2);
        boolean showMessage = getBoolArg(scriptArg, 3);
        // Item id 0 and the -1 returned for a missing argument are both ignored.
        if(itemId > 0)
          giveItem(itemId, itemCount, showMessage);
        break;
      case 31:
        addMoney(getIntArg(scriptArg, 1), getBoolArg(scriptArg, 2));
        break;
      case 32:
        if(Game.midi != null) Game.midi.rewind();
        break;

      case 33:
        String music = getArgument(scriptArg, 1);
        // The name is recorded even when music is off. It is played only when musicOn is positive
        // and the name differs from the current one.
        if(!music.equals(Game.musicName)) {
          Game.musicName = music;
          if(Game.musicOn > 0)
            game.playMusic(1, Game.musicName);
        }
        break;
      case 34:
        int waitTime = getIntArg(scriptArg, 1);
        // Missing (-1) or non-positive times default to 1000. The wait is an empty dialog shown
        // for that interval.
        if(waitTime <= 0)
          waitTime = 1000;
        showDialog("", waitTime, false, false, false);
        break;
      case 37:
        if(getBoolArg(scriptArg, 1))
          Game.leader.mode = 4;
        else
          Game.leader.mode = 0;
        break;
      case 38:
        Game.world.weather = getIntArg(scriptArg, 1);//天气
        game.needRefresh = true;
        break;
      case 39:
        Game.introDone = true;
        Game.phase = 19;
        Game.statusImage = Game.loadImage("sw001", 3, null);
        break;

      case 40:
        String newLabel = getArgument(scriptArg, 1);
        if(newLabel != null)
          Game.tempLabel = newLabel;
        break;
      case 41:
        Game.itemDefs.addElement(new ItemDef(getIntArg(scriptArg, 1), getArgument(scriptArg, 2), getArgument(scriptArg, 3)));
        break;
      case 42:
        Game.paused = getBoolArg(scriptArg, 1);
        break;
      case 43:
        game.changeScene(getIntArg(scriptArg, 1));
        break;
      case 45:
        moveActorToFront(getIntArg(scriptArg, 1));
        break;
      case 46:
        setPlayerPos(getIntArg(scriptArg, 1), getIntArg(scriptArg, 2), getIntArg(scriptArg, 3));
        break;

      case 47:
        // Sets both the first and the second entry of rows 0 to 5 to 999.
        for(int i = 0; i < 6; i++)
          Game.enemyStats[i][0] = Game.enemyStats[i][1] = 999;

        break;
      case 48:
        GameUtil.randomRange(getIntArg(scriptArg, 1), getIntArg(scriptArg, 2));
        break;
      case 49:
        Game.world.setLight(getIntArg(scriptArg, 1), getIntArg(scriptArg, 2), getBoolArg(scriptArg, 3));
        break;
      case 53:
        if(Game.midi != null) {
          Game.midi.close();
          Game.midi = null;
        }
        break;
      case 54:
        game.openTeamMenu();
        break;
      case 55:
        game.cursorX = getIntArg(scriptArg, 1);
        game.cursorY = getIntArg(scriptArg, 2);
        game.cursorDirty = true;
        break;
      case 56:
        Game.hideSprites = getBoolArg(scriptArg, 1);
        break;
      case 57:
        for(int i = 0; i < Game.partyActors.size(); i++)
          Game.enemyStats[i][0] -= Game.enemyStats[i][0] / 10;
        break;
      case 58:
        setPlayerPosCentered(getIntArg(scriptArg, 1), getIntArg(scriptArg, 2), getIntArg(scriptArg, 3));
        break;

      case 60:
        game.clearIndex(getIntArg(scriptArg, 1));
        break;
      case 61:
        findActor(getArgument(scriptArg, 1)).tileCount = getIntArg(scriptArg, 2);
        break;
      case 62:
        boolean walking = getBoolArg(scriptArg, 1);
        // Only actors at indices from partyActors.size() to the end of Game.actors are changed.
        for(int i = Game.partyActors.size(); i < Game.actors.size(); i++) {
          Actor actor = (Actor)Game.actors.elementAt(i);
          actor.frameWidth = 4;
          actor.walking = walking;
        }

        break;

      case 65:
        int count = 0;
        boolean more = true;
        // Counts leading arguments that are non-negative. getIntArg returns -1 for a missing
        // argument, so counting stops at the end or at the first negative value.
        while(more) {
          if(getIntArg(scriptArg, count + 1) >= 0) {
            count++;
            continue;
          }
          more = false;
        }

        BattleScreen.enemyIds = new int[count];
        for(int i = 0; i < count; i++)
          BattleScreen.enemyIds[i] = getIntArg(scriptArg, i + 1);

        break;

      case 66:
        BattleScreen.secondMin = getIntArg(scriptArg, 1);
        BattleScreen.secondMax = getIntArg(scriptArg, 2);
        break;
      case 67:
        setActorLabel(getArgument(scriptArg, 1), getArgument(scriptArg, 2));
        break;
      case 68:
        setActorsMode(getBoolArg(scriptArg, 1));
        break;
      case 69:
        // miniMoney falls in 1000..30000 and miniItem in 43..58. miniArm is redrawn from 0..42
        // until its enemyTable column 12 is at most 3, and miniBoss falls in 1..4.
        setVariable("miniMoney", Math.abs(GameUtil.random.nextInt()) % 29001 + 1000);
        setVariable("miniItem", Math.abs(GameUtil.random.nextInt()) % 16 + 43);
        int petId;
        do {
          petId = Math.abs(GameUtil.random.nextInt()) % 43;
        }
        while(Game.enemyTable[petId][12] > 3);
        setVariable("miniArm", petId);
        setVariable("miniBoss", (Math.abs(GameUtil.random.nextInt()) % 4) + 1);
        break;
      case 72:
        game.targetName = Game.leader.name;
        int back = 0;
        // Picks the direction opposite to the leader's: 0 and 1 swap, as do 2 and 3. Any other
        // facing gives 0.
        switch(Game.leader.direction) {
          case 0:
            back = 1;
            break;
          case 1:
            back = 0;
            break;
          case 2:
            back = 3;
            break;
          case 3:
            back = 2;
            break;
          default:
            break;
        }
        moveActor(Game.leader, back, getIntArg(scriptArg, 1), getIntArg(scriptArg, 2), getBoolArg(scriptArg, 3), false);
        break;
      default:
        break;
    }
  }

  /**
   * Maps u or 0 to 0, d or 3 to 1, l or 2 to 2, and r or 1 to 3. The codes 4 to 8 map to
   * themselves, and anything else gives 1. Digit 1 therefore means 3, and digit 3 means 1.
   */
  int parseDirection(String s) {
    int dir = 1;
    if(s.compareTo("u") == 0 || s.compareTo("0") == 0)
      dir = 0;
    else if(s.compareTo("r") == 0 || s.compareTo("1") == 0)
      dir = 3;
    else if(s.compareTo("l") == 0 || s.compareTo("2") == 0)
      dir = 2;
    else if(s.compareTo("d") == 0 || s.compareTo("3") == 0)
      dir = 1;
    else if(s.compareTo("4") == 0)
      dir = 4;
    else if(s.compareTo("5") == 0)
      dir = 5;
    else if(s.compareTo("6") == 0)
      dir = 6;
    else if(s.compareTo("7") == 0)
      dir = 7;
    else if(s.compareTo("8") == 0)
      dir = 8;
    return dir;
  }

  /**
   * Finds the first symbol present in the order < > ! = ] [. "<=" becomes case 5 and ">=" case 4.
   * '!' consumes two characters, as in "!=". ']' and '[' are single-character forms of >= and <=.
   */
  final boolean evaluateCondition(String s) {
    String symbols[] = {
            "<", ">", "!", "=", "]", "["
    };
    int symIndex = 0;
    int sPos = 0;
    int opLen = 1;
    for(int k = 0; k < symbols.length; k++) {
      sPos = s.indexOf(symbols[k]);
      if(sPos < 0)
        continue;
      // Example "gold>=100": '<' is absent, '>' is at 4 and followed by '=', so symIndex is 4 and
      // opLen 2, and the result is gold >= 100.
      if(k == 0 && s.charAt(sPos + 1) == '=') {
        symIndex = 5;
        opLen = 2;
      }
      else if(k == 1 && s.charAt(sPos + 1) == '=') {
        symIndex = 4;
        opLen = 2;
      }
      else {
        if(k == 2)
          opLen = 2;
        symIndex = k;
      }
      break;
    }

    // A condition with no comparison symbol is false.
    if(sPos < 0)
      return false;
    // The left side is only ever read as a variable, untrimmed, so an unknown name counts as 0.
    // The right side may be a variable or a number.
    int lhs = getVariable(s.substring(0, sPos));
    String rhs = s.substring(sPos + opLen, s.length());
    int rhsValue = getVariable(rhs);
    if(rhsValue == 0)
      rhsValue = parseIntSafe(s.substring(sPos + opLen, s.length()));
    switch(symIndex) {
      default:
        break;

      case 0:
        return lhs < rhsValue;

      case 1:
        return lhs > rhsValue;

      case 2:
        return lhs != rhsValue;

      case 3:
        return lhs == rhsValue;

      case 4:
        return lhs >= rhsValue;

      case 5:
        return lhs <= rhsValue;
    }
    return true;
  }

  /**
   * "||" binds loosest. The text is split at the first "||" and both halves are evaluated
   * recursively. Without "||" it is split at the first "&&" into two plain comparisons. Example
   * "a>1&&b<2||c=3" evaluates (a>1 && b<2) || c=3.
   */
  final boolean evaluateLogic(String s)//布尔表达式条件
  {
    int andPos = s.indexOf("&&");
    int orPos = s.indexOf("||");
    String left = "";
    String right = "";
    // An operator at position 0 is not treated as a split point.
    if(andPos > 0) {
      left = s.substring(0, andPos).trim();
      right = s.substring(andPos + 2, s.length()).trim();
    }
    if(orPos > 0) {
      left = s.substring(0, orPos).trim();
      right = s.substring(orPos + 2, s.length()).trim();
    }
    if(andPos > 0 && orPos < 0)
      return evaluateCondition(left) && evaluateCondition(right);
    if(orPos > 0)
      return evaluateLogic(left) || evaluateLogic(right);
    else
      return evaluateCondition(s);
  }

  /**
   * Case-insensitive linear search that returns -1 when no name matches. An entry that throws (for
   * example a null name) is reported and skipped.
   */
  final static int indexOfVariable(String s)
  {
    for(int i = 0; i < varCount; i++)
      try
      {
        if(varNames[i].toLowerCase().compareTo(s.toLowerCase()) == 0)
          return i;
      }
      catch(Exception exception)
      {
        System.out.println("vName");
      }
    return -1;
  }

  /**
   * Returns 0 for unknown names, so callers cannot tell an unknown name from a zero value. That is
   * why they retry with parseIntSafe.
   */
  static int getVariable(String name) {
    for(int j = 0; j < varCount; j++)
      if(varNames[j].toLowerCase().compareTo(name.toLowerCase()) == 0)
        return varValues[j];
    return 0;
  }

  /**
   * i is 1-based. The separator is appended so the last argument is terminated too. Example: ` 3,
   * "hi" ,x` with i = 2 gives hi. An empty argument string, a missing index or an empty token
   * (charAt throws) gives null. Commas inside quotes still split.
   */
  final String getArgument(String s, int i) {
    try {
      s = s.trim();
      if(s.length() <= 0)
        return null;
      s = getToken(s + PARAM_SEP, i, PARAM_SEP);
      if(s.charAt(0) == '"')
        s = s.substring(1, s.length() - 1);
    }
    catch(Exception exception) {
      return null;
    }
    return s;
  }

  /**
   * True only for "true" in any case. A missing argument is caught and gives false.
   */
  final boolean getBoolArg(String s, int i) {
    try {
      if(getArgument(s, i).toLowerCase().compareTo("true") != 0) {
        return false;
      }
      return true;
    }
    catch(Exception e) {
      return false;
    }
  }

  /**
   * A known variable name yields its value, and other text is parsed, with 0 for non-numbers. A
   * missing argument makes trim throw and yields -1, which several opcodes use as an end or
   * default marker.
   */
  final int getIntArg(String s, int i) {
    try {
      String arg = getArgument(s, i).trim();
      if(indexOfVariable(arg) >= 0)
        return getVariable(arg);
      else
        return parseIntSafe(getArgument(s, i));
    }
    catch(Exception e) {
      return -1;
    }
  }

  /**
   * The name must exist in varNames, because the -1 from indexOfVariable would be an invalid
   * index.
   */
  static void setVariable(String name, int value) {
    varValues[indexOfVariable(name)] = value;
  }

  /**
   * Seeds money from the game's current amount and sets height and LR to 1.
   */
  void setDefaults() {
    setVariable("money", game.money);
    setVariable("height", 1);
    setVariable("LR", 1);
  }

  void setState(int newState) {
    state = newState;
  }

  /**
   * k is 1-based, and k <= 0 gives null. Each pass starts just past the previous separator.
   * Example: getToken("a=b", 1, "=") gives "a". If the start reaches the end of s it gives null,
   * and with no further separator the rest of s is returned trimmed.
   */
  static String getToken(String s, int k, String separator)  //取第k个参数
  {
    if(k <= 0)
      return null;
    int j = 0;
    int i = 0;
    for(int l = 0; l < k; l++) {
      if(l == 0)
        j = i;
      else
        j = i + separator.length();
      if(j >= s.length())
        return null;
      i = s.indexOf(separator, j);
    }

    if(i == -1)
      return s.substring(j).trim();
    else
      return s.substring(j, i).trim();
  }

  /**
   * Any failure, including null or non-numeric text, gives 0.
   */
  static int parseIntSafe(String s) {
    try {
      return Integer.valueOf(s);
    }
    catch(Exception e) {
      return 0;
    }
  }

  /**
   * The loading image and animation are created only if absent, so repeated calls reuse them. It
   * then resets the load counters, picks a random tip wrapped to width 230 and stores the target
   * map in game.nextMap.
   */
  void startLoading(String text) {
    if(Game.loadingImages == null) {
      Game.loadingImages = new Image[1];
      Game.loadingImages[0] = Game.loadImage("loding", 3, null);
    }

    if(Game.loadingAnim == null)
      if(Game.loadingImages != null)
        Game.loadingAnim = AnimationData.fromResource("/action/loding.act", Game.loadingImages);
    Game.loadStep = 0;
    Game.loadTimer = 300;
    Game.loadOffsetX = 0;
    Game.loadOffsetY = -120;
    Game.phase = 2;
    Game.tipIndex = GameUtil.randomBelow(Game.loadingTips.length);
    Game.tipLines = GameUtil.wrapByWords(Game.loadingTips[Game.tipIndex], 230, Game.font);
    game.refresh();
    Game.paused = false;
    if(Game.leader != null)
      Game.leader.frameCount = 1;
    game.nextMap = text;
    Game.stageTimer = 0;
  }

  /**
   * Ends the loading phase. Game.loadingAnim must be non-null here because releaseImages is called
   * without a check. The game is saved to slot 0 only when Game.needSave is set.
   */
  void finishScene() {
    if(adjustOverlap) {
      adjustOverlap = false;
      for(int i = 1; i < Game.partyActors.size(); i++) {
        Actor actor = (Actor)Game.partyActors.elementAt(i);
        actor.posX = Game.leader.posX;
        actor.posY = Game.leader.posY;
        actor.direction = Game.leader.direction;
      }

      // Every trail entry becomes the leader's position and direction, so followers have no
      // earlier path left to replay.
      for(int j = 0; j < game.trail.length; j++) {
        game.trail[j][0] = Game.leader.posX;
        game.trail[j][1] = Game.leader.posY;
        game.trail[j][2] = Game.leader.direction;
      }
    }
    game.recountTeam();
    game.centerCamera();
    Game.stageTimer = 0;
    Game.loadingImages = null;
    Game.loadingAnim.releaseImages();//释放图像
    Game.loadingAnim = null;
    Game.phase = 10;
    if(Game.needSave)
      game.saveGame(0);
  }

  /**
   * Every party actor is put on the same spot and facing. The trail is then filled from
   * Game.leader's values, and the camera and world are refreshed.
   */
  void setAllActors(String direction, int x, int y) {
    for(int k = 0; k < Game.partyActors.size(); k++) {
      Actor actor = (Actor)Game.partyActors.elementAt(k);
      actor.posX = x;
      actor.posY = y;
      actor.direction = (byte)parseDirection(direction);
    }

    for(int l = 0; l < game.trail.length; l++) {
      game.trail[l][0] = Game.leader.posX;
      game.trail[l][1] = Game.leader.posY;
      game.trail[l][2] = Game.leader.direction;
    }
    game.centerCamera();
    Game.world.dirty = true;
  }

  /**
   * Keeps one text per coordinate. A null or empty text removes the entry at (x, y). Otherwise an
   * existing entry is overwritten or a new one is appended. Example: setText(3,4,"A") then
   * setText(3,4,"") leaves no entry.
   */
  public void setText(int x, int y, String text) {
    boolean flag = false;
    if(text == null)
      text = "";
    for(int i = 0; i < texts.size(); i++) {
      NamedPoint textPoint = (NamedPoint)texts.elementAt(i);
      if(textPoint.x == x && textPoint.y == y) {
        flag = true;
        if(text.length() == 0) {
          texts.removeElementAt(i);
          break;
        }
        textPoint.text = text;
        break;
      }
    }

    if(!flag)
      if(text.length() > 0)
        texts.addElement(new NamedPoint(x, y, text));
  }

  public String getText(int x, int y) {
    for(int i = 0; i < texts.size(); i++) {
      NamedPoint textPoint = (NamedPoint)texts.elementAt(i);
      if(textPoint.x == x && textPoint.y == y)
        return textPoint.text;
    }

    return null;
  }

  /**
   * Step counters and menus are always reset. The action animation and the wildBattles flag are
   * rebuilt only when the map name differs from the current one, so reloading the same map keeps
   * them.
   */
  void changeMap(String nextMap, String mapTitle, int stageId, boolean hideTitle) {
    game.stepCount = 0;
    game.stepTimer = 0;
    game.moveMode = 0;
    game.loading = false;
    if(!nextMap.equals(game.mapName)) {
      game.mapName = nextMap;
      Game.actionFrame = 0;
      if(Game.actionAnim != null) {
        Game.actionAnim.releaseImages();//释放图像
        Game.actionAnim = null;
      }
      // Stages 3, 11 and 12 allow wild battles. A stageId of 0 or less loads no action animation.
      if(stageId == 3 || stageId == 11 || stageId == 12)
        Game.wildBattles = true;
      else
        Game.wildBattles = false;
      if(stageId > 0) {
        String imgName[] = {ActionNames.names[stageId]};
        Game.actionAnim = AnimationData.loadWithImageNames("/action/" + ActionNames.names[stageId] + ".act", imgName, null);
      }
    }
    Game.wrappedText = Game.wrapText(mapTitle, 140);
    findActorAlive(nextMap);
    if(Game.dialogBox == null)
      Game.dialogBox = Game.loadImage("duihuakuang", 3, null);
    // Phase 7 is used when the title is shown and phase 9 when hideTitle is set. Either way script
    // stepping is suspended.
    if(!hideTitle)
      Game.phase = 7;
    else
      Game.phase = 9;
    game.menuOpen = false;
    setState(4);
  }

  /**
   * Remembers the current phase in savedPhase before switching to phase 8 and suspending the
   * script. An interval of 0 makes the dialog appear at once.
   */
  void showDialog(String text, int interval, boolean flag, boolean skippable, boolean closeOnEnd) {
    if(Game.dialogBox == null)
      Game.dialogBox = Game.loadImage("duihuakuang", 3, null);
    Game.savedPhase = Game.phase;
    game.dialogType = interval;
    game.dialogTimer = 0;
    game.dialogSkip = skippable;
    Game.dialogText = Game.wrapText(text, 180);
    // Horizontal start is (320 - lines*17)/2. Example: two wrapped lines give 143.
    game.dialog = new Dialog(null, Game.dialogText, 8, (320 - Game.dialogText.length * 17) / 2, Game.dialogText.length, 1, Game.viewHeight - 50);
    if(interval == 0)
      game.dialog.instant = true;
    game.dialog.closeOnDone = true;
    game.dialog.closeOnEnd = closeOnEnd;
    game.dialog.boxHeight = 40;
    // Shift binds looser than minus, so this is (240 - 40) >> 1 = 100.
    game.dialog.boxY = 240 - game.dialog.boxHeight >> 1;
    game.dialog.scrollable = false;
    game.dialog.waitKey = true;
    game.dialog.resetSelection();
    game.dialog.layout();
    game.dialog.makeCurrent();
    Game.phase = 8;
    setState(4);
  }

  /**
   * walkLength is in ticks: tiles * tileWidth / speed, so speed must not be 0. Example: 3 tiles,
   * tileWidth 16 and speed 4 give 12. With moveCamera the scroll target is the same distance along
   * the direction, with 0/4 negative Y, 1/5 positive Y, 2/6 negative X and 3/7 positive X.
   */
  void moveActor(Actor actor, int direction, int speed, int count, boolean backwards, boolean moveCamera) {
    actor.walkDirection = direction;
    actor.walkTicks = 0;
    actor.walkLength = (count * Game.world.tileWidth) / speed;
    actor.walking = true;
    actor.reversed = backwards;
    Actor.cameraFollows = moveCamera;
    if(moveCamera) {
      switch(direction) {
        case 0:
        case 4:
          game.scrollX = 0;
          game.scrollY = -(count * Game.world.tileWidth);
          break;

        case 1:
        case 5:
          game.scrollX = 0;
          game.scrollY = count * Game.world.tileWidth;
          break;

        case 2:
        case 6:
          game.scrollX = -(count * Game.world.tileWidth);
          game.scrollY = 0;
          break;

        case 3:
        case 7:
          game.scrollX = count * Game.world.tileWidth;
          game.scrollY = 0;
          break;
        default:
          break;
      }

      game.scrollSpeed = speed;
      Game.phase = 11;
    }
    setState(4);
  }

  void addMoney(int money, boolean msg) {
    // The "money" variable is kept equal to game.money so scripts can test it.
    game.money += money;

    setVariable("money", game.money);
    if(msg)
      showDialog("\u5F97\u5230\uFF1A" + String.valueOf(money) + "\u5143", 1000, true, false, false);
  }

  void setActorMode(String actorName, int mode) {
    for(int k = 0; k < Game.actors.size(); k++) {
      Actor actor = (Actor)Game.actors.elementAt(k);
      if(actor.name.equals(actorName))
        actor.mode = (byte)mode;
    }
  }

  /**
   * Suspends the script while building the actor and resumes it (state 3) before returning.
   * Directions of 4 or more go through applyDirection and leave direction at -1.
   */
  Actor addActor(String name, int id, int direction, int posX, int posY) {
    setState(4);
    Actor actor = new Actor(id);
    if(direction < 4) {
      actor.direction = (byte)direction;
    }
    else {
      actor.applyDirection(direction);
      actor.direction = -1;
    }
    actor.name = name;
    actor.posX = posX;
    actor.posY = posY;
    actor.mode = Actor.modes[id];
    if(actor.mode == 1 || actor.mode == 6) {
      actor.screenX = actor.posX;
      actor.screenY = actor.posY;
    }
    // Nudge order from the original spot: one tile down, then one up, then the original row one
    // tile right, then one tile left. After the last try no further check is made.
    if(adjustOverlap && actor.intersectsRect(Game.leader.posX, Game.leader.posY, Game.leader.width, Game.leader.height)) {
      actor.posY += Game.world.tileHeight;
      if(!game.canMove(actor)) {
        actor.posY -= Game.world.tileHeight * 2;
      }
      if(!game.canMove(actor)) {
        actor.posY += Game.world.tileHeight;
        actor.posX += Game.world.tileWidth;
      }
      if(!game.canMove(actor)) {
        actor.posX -= Game.world.tileWidth * 2;
      }
    }
    Game.actors.addElement(actor);
    // index equals the actor's position in Game.actors. Actors whose mode is 0 also join the
    // party.
    actor.index = Game.actors.size() - 1;
    if(actor.mode == 0)
      Game.partyActors.addElement(actor);
    setState(3);
    return actor;
  }

  private void setActorLabel(String actorName, String text) {
    for(int i = 0; i < Game.actors.size(); i++)
    {
      Actor actor = (Actor)Game.actors.elementAt(i);
      if(text != null && actor.name.equals(actorName))
        actor.label = text;
    }
  }

  /**
   * Shared sprite data is removed from the cache and released only when no remaining actor uses
   * the same spriteId. Otherwise the method returns as soon as it finds one.
   */
  private void removeActor(String actorName) {
    game.actorsFrozen = false;
    for(int i = 0; i < Game.actors.size(); i++) {
      Actor actor = (Actor)Game.actors.elementAt(i);
      if(!actor.name.equals(actorName))
        continue;
      Game.actors.removeElementAt(i);

      for(int j = 0; j < Game.actors.size(); j++) {
        Actor other = (Actor)Game.actors.elementAt(j);
        if(actor.spriteId == other.spriteId)
          return;
      }

      Game.spriteCache.remove(Actor.actionFiles[actor.spriteId]);
      actor.release();
    }

  }

  void giveItem(int objectId, int count, boolean msg) {
    // Ids outside itemNames are ignored silently.
    if(objectId >= 0 && objectId < Game.itemNames.length) {
      Game.bag.addItem(objectId, count);
      if(msg)
        showDialog("\u5F97\u5230\uFF1A" + Game.itemNames[objectId] + "X" + count, 1000, true, false, false);
    }
  }

  void setPlayerPos(int x, int y, int speed) {
    game.scrollX = x;
    game.scrollY = y;
    game.scrollSpeed = speed;
    Game.phase = 11;
    setState(4);
  }

  void setPlayerPosCentered(int x, int y, int speed) {
    // The target is offset by half of 240 on x and half of 320 on y, plus the map offsets.
    // Example: x = 200 gives 80 + mapOffsetX.
    game.scrollX = x - (240 >> 1) + Game.mapOffsetX;
    game.scrollY = y - (320 >> 1) + Game.mapOffsetY;
    game.scrollSpeed = speed;
    Game.phase = 11;
    setState(4);
  }

  /**
   * Returns the first actor with that exact name, or null. Opcodes 13, 20, 24 and 61 use the
   * result directly, so the name must exist.
   */
  Actor findActor(String actorName) {
    if(actorName == null) {
      return null;
    }
    for(int i = 0; i < Game.actors.size(); i++) {
      if(((Actor)Game.actors.elementAt(i)).name.equals(actorName))
        return (Actor)Game.actors.elementAt(i);
    }
    return null;
  }

  /**
   * Only the first actor with that name is considered. It is returned when its spriteId is 5 or
   * less, otherwise null.
   */
  Actor findActorAlive(String actorName) {
    if(actorName != null)
      for(int i = 0; i < Game.actors.size(); i++)
        if(((Actor)Game.actors.elementAt(i)).name.equals(actorName)) {
          if(((Actor)Game.actors.elementAt(i)).spriteId > 5) {
            return null;
          }
          else {
            return (Actor)Game.actors.elementAt(i);
          }
        }

    return null;
  }

  void setActorsMode(boolean follow) {
    // Index 0, the leader, is left unchanged. Followers get mode 0 when following and 4 otherwise.
    for(int i = 1; i < Game.partyActors.size(); i++)
      ((Actor)Game.partyActors.elementAt(i)).mode = !follow ? (byte)4 : (byte)0;
  }

  /**
   * Records the sprite ids and names of the party in its current order.
   */
  void saveActorState() {
    game.followerIds = new int[Game.partyActors.size()];
    game.followerNames = new String[Game.partyActors.size()];
    for(int i = 0; i < Game.partyActors.size(); i++) {
      Actor actor = (Actor)Game.partyActors.elementAt(i);
      game.followerIds[i] = actor.spriteId;
      game.followerNames[i] = actor.name;
    }
  }

  /**
   * Swaps the leader's sprite id with the follower whose sprite id is id. Example: party sprites
   * [2,5,7] and id 7 give [7,5,2]. The party is then rebuilt from Game.actors, appending each
   * actor whose spriteId matches in that order, and the first one becomes the leader.
   */
  void moveActorToFront(int id) {
    int leaderId = 0;
    int ids[] = new int[Game.partyActors.size()];
    for(int i = 0; i < Game.partyActors.size(); i++) {
      Actor actor = (Actor)Game.partyActors.elementAt(i);
      if(i == 0) //起始队长id
        ids[0] = leaderId = actor.spriteId;
      else if(actor.spriteId == id) {
        ids[0] = actor.spriteId;
        ids[i] = leaderId;
      }
      else {
        ids[i] = actor.spriteId;
      }
    }

    Game.partyActors.removeAllElements();
    for(int i = 0; i < ids.length; i++)
      for(int j = 0; j < Game.actors.size(); j++) {
        Actor a = (Actor)Game.actors.elementAt(j);
        if(ids[i] == a.spriteId)
          Game.partyActors.addElement(a);
      }

    saveActorState();
    Game.leader = (Actor)Game.partyActors.elementAt(0);
  }
}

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

  static int state;
  private static final String PARAM_SEP = ",";
  String lastText = null;
  String pendingText = new String("");
  Game game;
  int lineIndex;//脚本指针
  int markerLine;
  static String scriptName;
  static Vector lines;
  Vector texts = new Vector();//脚本文字内容
  static String[] varNames;
  static int varCount;
  static int[] varValues;
  boolean adjustOverlap;


  public ScriptRunner(Game game1) {
    game = game1;
    loadVariableNames();
  }

  void loadVariableNames() {
    DataInputStream traceStream1 = null;
    try {
      traceStream1 = new DataInputStream(getClass().getResourceAsStream("/script.tbd"));
      int m = varCount = traceStream1.readInt();
      varNames = new String[m];
      varValues = new int[m];
      for(int i = 0; i < m; i++)
        varNames[i] = traceStream1.readUTF();

    }
    catch(Exception traceEx1) {
      traceEx1.printStackTrace();
    }
    finally {
      try
      {
        if(traceStream1 != null)
        {
          traceStream1.close();
          traceStream1 = null;
        }
      }
      catch(IOException traceEx2)
      {
        traceEx2.printStackTrace();
      }
    }
  }

  void run() {
    lines = new Vector(100);
    for(int i = 0; i < varValues.length; i++)
      varValues[i] = 0;

    state = 0x3;
    do
    {
      if(state == 0x5)
        break;
      step();
    } while(true);
  }

  boolean loadScript(String s) {
    DataInputStream dataInputStream = null;
    state = 4;
    markerLine = 0;
    lineIndex = 0;
    if(s == null)
      return false;
    if(s.trim().length() <= 0)
      return false;
    scriptName = s;
    String s1 = "/script/" + s;
    InputStream inputStream = getClass().getResourceAsStream(s1);
    byte abyte0[] = null;
    try {
      abyte0 = GameUtil.readAllBytes(inputStream);
      abyte0 = Decompressor.decompress(abyte0);
    }
    catch(IOException ex) {
      ex.printStackTrace();
      abyte0 = null;
    }
    if(abyte0 == null)
      return false;
    inputStream = new ByteArrayInputStream(abyte0);
    dataInputStream = new DataInputStream(inputStream);//创建DataInputStream流来读取输入流数据
    lines.removeAllElements();
    try
    {
      do
      {
        String s2 = dataInputStream.readUTF();
        lines.addElement(s2);
        if(parseOpcode(s2) == 7 && markerLine == 0)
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
      dataInputStream = null;
    }
    catch (IOException ioexception1) {
      ioexception1.printStackTrace();
    }
    state = 3;
    return true;
  }

  final void step() {
    if(state == 0x3) {
      if(lineIndex < lines.size()) {
        executeLine((String)lines.elementAt(lineIndex));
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

  private int parseOpcode(String s) {
    if(s.startsWith("x"))
      return Integer.parseInt(s.substring(1, s.indexOf('(')));
    else
      return -1;
  }

  private String extractArgs(String s) {
    return s.substring(s.indexOf('(') + 1, s.lastIndexOf(')'));
  }

  final void executeLine(String s) {
    System.out.println(s);
    int argCount = 0;
    boolean counting = true;
    if(s.charAt(s.length() - 1) == ':')
      return;
    int scriptCode = parseOpcode(s);
    String scriptArg = extractArgs(s);
    switch(scriptCode) {
      case 0:
        int label = getIntArg(scriptArg, 2);
        if(!evaluateLogic(getArgument(scriptArg, 1))) {
          // 条件不成立时跳到对应的标签行
          for(int i = lineIndex; i < lines.size(); i++) {
            String s1 = (String)lines.elementAt(i);
            if(label == -1 && parseOpcode(s1) == 1 || label >= 0 && parseOpcode(s1) == 1 && getIntArg(extractArgs(s1), 1) == label)
              break;
            lineIndex++;
          }
        }
        break;

      case 2:
        lineIndex = lines.size();
        break;

      case 3:
        String args[] = {
                "+", "-", "*", "/", "%"
        };
        int InsIndex = indexOfVariable(getToken(scriptArg, 1, "="));
        int i = scriptArg.indexOf('=');
        int index = -1;
        int scriptArgLen = 0;
        for(int i2 = 0; i2 < args.length; i2++) {
          scriptArgLen = scriptArg.indexOf(args[i2]);
          if(scriptArgLen >= 0) {
            index = i2;
            break;
          }
        }

        if(index >= 0) {
          String s3 = scriptArg.substring(i + 1, scriptArgLen).trim();
          String s4 = scriptArg.substring(scriptArgLen + 1, scriptArg.length()).trim();
          int i3 = getVariable(s3);
          if(i3 == 0)
            i3 = parseIntSafe(s3);
          int k2 = getVariable(s4);
          if(k2 == 0)
            k2 = parseIntSafe(s4);
          int l2 = 0;
          switch(index) {
            default:
              break;
            case 0:
              l2 = i3 + k2;
              break;
            case 1:
              l2 = i3 - k2;
              break;
            case 2:
              l2 = i3 * k2;
              break;
            case 3:
              if(k2 != 0)
                l2 = i3 / k2;
              break;
            case 4:
              if(k2 != 0)
                l2 = i3 % k2;
              break;
          }
          setVariable(varNames[InsIndex], l2);
        }
        else {
          String s4 = scriptArg.substring(i + 1, scriptArg.length()).trim();
          if(indexOfVariable(s4) >= 0)
            setVariable(varNames[InsIndex], getVariable(s4));
          else
            setVariable(varNames[InsIndex], parseIntSafe(s4));
        }
        break;

      case 4:
        String actorNames[] = new String[11];
        String actorDirs[] = new String[11];
        int speeds[] = new int[11];
        int counts[] = new int[11];
        boolean flags[] = new boolean[11];
        int maxCount = 0;
        for(int i8 = 0; i8 < 11; i8++) {
          actorNames[i8] = getArgument(scriptArg, i8 * 5 + 1);
          actorDirs[i8] = getArgument(scriptArg, i8 * 5 + 2);
          speeds[i8] = getIntArg(scriptArg, i8 * 5 + 3);
          counts[i8] = getIntArg(scriptArg, i8 * 5 + 4);
          flags[i8] = getBoolArg(scriptArg, i8 * 5 + 5);
          if(actorNames[i8] == null) {
            game.targetName = actorNames[i8 - 1];
            break;
          }
          if(counts[i8] > maxCount)
            maxCount = counts[i8];
          moveActor(findActor(actorNames[i8]), parseDirection(actorDirs[i8].toLowerCase()), speeds[i8], counts[i8], flags[i8], false);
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
        for(int i20 = 1; i20 < Game.partyActors.size(); i20++)
          ((Actor)Game.partyActors.elementAt(i20)).direction = Game.leader.direction;
        break;

      case 11:
        String s10 = getArgument(scriptArg, 1);
        int i13 = getIntArg(scriptArg, 2);
        int actorDir = parseDirection(getArgument(scriptArg, 3).toLowerCase());
        int actorX = getIntArg(scriptArg, 4);
        int actorY = getIntArg(scriptArg, 5);
        getIntArg(scriptArg, 6);
        if(i13 != 79) {
          addActor(s10, i13, actorDir, actorX, actorY);
          System.out.println("ID: " + i13);
        }
        break;
      case 12:
        removeActor(getArgument(scriptArg, 1));
        break;
      case 13:
        Actor actorObj = findActor(getArgument(scriptArg, 1));
        actorObj.applyDirection(parseDirection(getArgument(scriptArg, 2).toLowerCase()));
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
        BattleScreen.battleEliteMode = 1;
        game.battleScreen.battleFlag = false;
        BattleScreen.enemyIds = new int[getIntArg(scriptArg, 1)];
        for(int i19 = 0; i19 < BattleScreen.enemyIds.length; i19++)
          BattleScreen.enemyIds[i19] = getIntArg(scriptArg, 2 + i19);
        BattleScreen.firstRoll = getIntArg(scriptArg, 2 + BattleScreen.enemyIds.length);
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
        Actor a2 = findActor(getArgument(scriptArg, 1));
        a2.mode = (byte)getIntArg(scriptArg, 2);
        break;

      case 21:
        BattleScreen.chanceThreshold = getIntArg(scriptArg, 1);
        break;
      case 22:
        setActorMode(getArgument(scriptArg, 1), getIntArg(scriptArg, 2));
        break;

      case 23:
        Game.party.add(new GameEvent(getIntArg(scriptArg, 1), getIntArg(scriptArg, 2), getIntArg(scriptArg, 3), 0, getIntArg(scriptArg, 4), getIntArg(scriptArg, 5)), false);
        Game.party.get(Game.party.size() - 1).setName(Fighter.titles[getIntArg(scriptArg, 1)]);
        break;
      case 24:
        String args6[] = new String[10];
        String args7[] = new String[10];
        for(int i4 = 0; i4 < args6.length; i4++) {
          args6[i4] = getArgument(scriptArg, i4 * 2 + 1);
          args7[i4] = getArgument(scriptArg, i4 * 2 + 2);
          if(args6[i4] == null)
            break;
          Actor a3 = findActor(args6[i4]);
          a3.applyDirection(parseDirection(args7[i4].toLowerCase()));
        }
        break;
      case 26:
        BattleScreen.firstMin = getIntArg(scriptArg, 1);
        BattleScreen.firstMax = getIntArg(scriptArg, 2);
        break;
      case 27: //任务
        while(counting) {
          if(getArgument(scriptArg, argCount + 1) != null && !getArgument(scriptArg, argCount + 1).equals("")) {
            argCount++;
            continue;
          }
          counting = false;
        }

        game.taskLines = new String[argCount];
        for(int i5 = 0; i5 < argCount; i5++)
          game.taskLines[i5] = getArgument(scriptArg, i5 + 1);

        game.openTaskMenu();
        break;
      case 29:
        int i11 = getIntArg(scriptArg, 1);
        int i12 = getIntArg(scriptArg, 2);
        boolean f1 = getBoolArg(scriptArg, 3);
        if(i11 > 0)
          giveItem(i11, i12, f1);
        break;
      case 31:
        addMoney(getIntArg(scriptArg, 1), getBoolArg(scriptArg, 2));
        break;
      case 32:
        if(Game.midi != null) Game.midi.rewind();
        break;

      case 33:
        String s9 = getArgument(scriptArg, 1);
        if(!s9.equals(Game.musicName)) {
          Game.musicName = s9;
          if(Game.musicOn > 0)
            game.playMusic(1, Game.musicName);
        }
        s9 = null;
        break;
      case 34:
        int wt = getIntArg(scriptArg, 1);
        if(wt <= 0)
          wt = 1000;
        showDialog("", wt, false, false, false);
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
        String s11 = getArgument(scriptArg, 1);
        if(s11 != null) {
          Game.tempLabel = null;
          Game.tempLabel = s11;
        }
        break;
      case 41:
        ItemDef itemDefObj = new ItemDef(getIntArg(scriptArg, 1), getArgument(scriptArg, 2), getArgument(scriptArg, 3));
        Game.itemDefs.addElement(itemDefObj);
        itemDefObj = null;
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
        for(int i6 = 0; i6 < 6; i6++)
          Game.enemyStats[i6][0] = Game.enemyStats[i6][1] = 999;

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
        for(int i17 = 0; i17 < Game.partyActors.size(); i17++)
          Game.enemyStats[i17][0] -= Game.enemyStats[i17][0] / 10;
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
        boolean def9 = getBoolArg(scriptArg, 1);
        for(int i7 = Game.partyActors.size(); i7 < Game.actors.size(); i7++) {
          Actor a7 = (Actor)Game.actors.elementAt(i7);
          a7.frameWidth = 4;
          a7.walking = def9;
        }

        break;

      case 65:
        int i9 = 0;
        boolean more = true;
        while(more) {
          if(getIntArg(scriptArg, i9 + 1) >= 0) {
            i9++;
            continue;
          }
          more = false;
        }

        BattleScreen.enemyIds = new int[i9];
        for(int i10 = 0; i10 < i9; i10++)
          BattleScreen.enemyIds[i10] = getIntArg(scriptArg, i10 + 1);

        break;

      case 66:
        BattleScreen.secondMin = getIntArg(scriptArg, 1);
        BattleScreen.secondMax = getIntArg(scriptArg, 2);
        break;
      case 67:
        String s7 = getArgument(scriptArg, 1);
        String s8 = getArgument(scriptArg, 2);
        setActorLabel(s7, s8);
        break;
      case 68:
        setActorsMode(getBoolArg(scriptArg, 1));
        break;
      case 69:
        setVariable("miniMoney", Math.abs(GameUtil.random.nextInt()) % 29001 + 1000);
        setVariable("miniItem", Math.abs(GameUtil.random.nextInt()) % 16 + 43);
        int i14;
        do {
          i14 = Math.abs(GameUtil.random.nextInt()) % 43;
        }
        while(Game.enemyTable[i14][12] > 3);
        setVariable("miniArm", i14);
        setVariable("miniBoss", (Math.abs(GameUtil.random.nextInt()) % 4) + 1);
        break;
      case 72:
        game.targetName = Game.leader.name;
        int i16 = 0;
        switch(Game.leader.direction) {
          case 0:
            i16 = 1;
            break;
          case 1:
            i16 = 0;
            break;
          case 2:
            i16 = 3;
            break;
          case 3:
            i16 = 2;
            break;
          default:
            break;
        }
        moveActor(Game.leader, i16, getIntArg(scriptArg, 1), getIntArg(scriptArg, 2), getBoolArg(scriptArg, 3), false);
        break;
      default:
        break;
    }
  }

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

  final boolean evaluateCondition(String s) {
    String s14 = "";
    int i21 = 0;
    String s15 = s;
    String symbols[] = {
            "<", ">", "!", "=", "]", "["
    };
    int symIndex = 0;
    int sPos = 0;
    int opLen = 1;
    for(int i22 = 0; i22 < symbols.length; i22++) {
      sPos = s15.indexOf(symbols[i22]);
      if(sPos < 0)
        continue;
      if(i22 == 0 && s.charAt(sPos + 1) == '=') {
        symIndex = 5;
        opLen = 2;
      }
      else if(i22 == 1 && s.charAt(sPos + 1) == '=') {
        symIndex = 4;
        opLen = 2;
      }
      else {
        if(i22 == 2)
          opLen = 2;
        symIndex = i22;
      }
      break;
    }

    if(sPos < 0)
      return false;
    int lhs = getVariable(s.substring(0, sPos));
    String rhs = s.substring(sPos + opLen, s.length());
    int i_77 = getVariable(rhs);
    if(getVariable(rhs) == 0)
      i_77 = parseIntSafe(s.substring(sPos + opLen, s.length()));
    switch(symIndex) {
      default:
        break;

      case 0: // '\0'
        return lhs < i_77;

      case 1: // '\001'
        return lhs > i_77;

      case 2: // '\002'
        return lhs != i_77;

      case 3: // '\003'
        return lhs == i_77;

      case 4: // '\004'
        return lhs >= i_77;

      case 5: // '\005'
        return lhs <= i_77;
    }
    return true;
  }

  final boolean evaluateLogic(String s)//布尔表达式条件
  {
    int idx1 = s.indexOf("&&");
    int idx2 = s.indexOf("||");
    String s1 = "";
    String s2 = "";
    if(idx1 > 0) {
      s1 = s.substring(0, idx1).trim();
      s2 = s.substring(idx1 + 2, s.length()).trim();
    }
    if(idx2 > 0) {
      s1 = s.substring(0, idx2).trim();
      s2 = s.substring(idx2 + 2, s.length()).trim();
    }
    if(idx1 > 0 && idx2 < 0)
      return evaluateCondition(s1) && evaluateCondition(s2);
    if(idx2 > 0)
      return evaluateLogic(s1) || evaluateLogic(s2);
    else
      return evaluateCondition(s);
  }

  final static int indexOfVariable(String s)
  {
    for(int i = 0; i < varCount; i++)
      try
      {
        if(varNames[i].toLowerCase().toString().compareTo(s.toLowerCase()) == 0)
          return i;
      }
      catch(Exception exception)
      {
        System.out.println("vName");
      }
    return -1;
  }

  static int getVariable(String name) {
    for(int j = 0; j < varCount; j++)
      if(varNames[j].toLowerCase().compareTo(name.toLowerCase()) == 0)
        return varValues[j];
    return 0;
  }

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

  static void setVariable(String s, int i) {
    varValues[indexOfVariable(s)] = i;
  }

  void setDefaults() {
    setVariable("money", game.money);
    setVariable("height", 1);
    setVariable("LR", 1);
  }

  void setState(int i) {
    state = i;
  }

  static String getToken(String s, int k, String s1)  //取第k个参数
  {
    if(k <= 0)
      return null;
    int j = 0;
    int i = 0;
    for(int l = 0; l < k; l++) {
      if(l == 0)
        j = i;
      else
        j = i + s1.length();
      if(j >= s.length())
        return null;
      i = s.indexOf(s1, j);
    }

    if(i == -1)
      return s.substring(j).trim();
    else
      return s.substring(j, i).trim();
  }

  static int parseIntSafe(String s) {
    try {
      return Integer.valueOf(s);
    }
    catch(Exception e) {
      return 0;
    }
  }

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
    Game.stageIndex = GameUtil.randomBelow(Game.stageNames.length);
    Game.stageImage = GameUtil.wrapByWords(Game.stageNames[Game.stageIndex], 230, Game.font);
    game.refresh();
    Game.paused = false;
    if(Game.leader != null)
      Game.leader.frameCount = 1;
    game.nextMap = text;
    Game.stageTimer = 0;
  }

  void finishScene() {
    if(adjustOverlap) {
      adjustOverlap = false;
      for(int i = 1; i < Game.partyActors.size(); i++) {
        Actor actor = (Actor)Game.partyActors.elementAt(i);
        actor.posX = Game.leader.posX;
        actor.posY = Game.leader.posY;
        actor.direction = Game.leader.direction;
      }

      for(int j = 0; j < game.partyStats.length; j++) {
        game.partyStats[j][0] = Game.leader.posX;
        game.partyStats[j][1] = Game.leader.posY;
        game.partyStats[j][2] = Game.leader.direction;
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

  void setAllActors(String direction, int x, int y) {
    for(int k = 0; k < Game.partyActors.size(); k++) {
      Actor actor = (Actor)Game.partyActors.elementAt(k);
      actor.posX = x;
      actor.posY = y;
      actor.direction = (byte)parseDirection(direction);
    }

    for(int l = 0; l < game.partyStats.length; l++) {
      game.partyStats[l][0] = Game.leader.posX;
      game.partyStats[l][1] = Game.leader.posY;
      game.partyStats[l][2] = Game.leader.direction;
    }
    game.centerCamera();
    Game.world.dirty = true;
  }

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

  void changeMap(String nextMap, String mapTitle, int stageId, boolean b) {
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
      if(stageId == 3 || stageId == 11 || stageId == 12)
        Game.battleAction = true;
      else
        Game.battleAction = false;
      if(stageId > 0) {
        String imgName[] = {ActionNames.names[stageId]};
        Game.actionAnim = AnimationData.loadWithImageNames("/action/" + ActionNames.names[stageId] + ".act", imgName, null);
        imgName = null;
      }
    }
    Game.wrappedText = Game.wrapText(mapTitle, 140);
    findActorAlive(nextMap);
    if(Game.dialogBox == null)
      Game.dialogBox = Game.loadImage("duihuakuang", 3, null);
    if(!b)
      Game.phase = 7;
    else
      Game.phase = 9;
    game.menuOpen = false;
    setState(4);
  }

  void showDialog(String s, int interval, boolean flag, boolean flag1, boolean flag2) {
    if(Game.dialogBox == null)
      Game.dialogBox = Game.loadImage("duihuakuang", 3, null);
    Game.savedPhase = Game.phase;
    game.dialogType = interval;
    game.dialogTimer = 0;
    game.dialogSkip = flag1;
    Game.dialogText = Game.wrapText(s, 180);
    game.dialog = new Dialog(null, Game.dialogText, 8, (320 - Game.dialogText.length * 17) / 2, Game.dialogText.length, 1, Game.viewHeight - 50);
    if(interval == 0)
      game.dialog.instant = true;
    game.dialog.closeOnDone = true;
    game.dialog.closeOnEnd = flag2;
    game.dialog.boxHeight = 40;
    game.dialog.boxY = 240 - game.dialog.boxHeight >> 1;
    game.dialog.scrollable = false;
    game.dialog.waitKey = true;
    game.dialog.resetSelection();
    game.dialog.layout();
    game.dialog.makeCurrent();
    Game.phase = 8;
    setState(4);
  }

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
    actor.index = Game.actors.size() - 1;
    if(actor.mode == 0)
      Game.partyActors.addElement(actor);
    setState(3);
    return actor;
  }

  private void setActorLabel(String actorName, String text) {
    String s2 = null;

    for(int i = 0; i < Game.actors.size(); i++)
    {
      Actor actor = (Actor)Game.actors.elementAt(i);
      if(text != null && actor.name.equals(actorName))
        ((Actor)Game.actors.elementAt(i)).label = text;
    }

    s2 = null;
  }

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
      actor = null;
    }

  }

  void giveItem(int objectId, int count, boolean msg) {
    if(objectId >= 0 && objectId < Game.itemNames.length) {
      Game.bag.addItem(objectId, count);
      if(msg)
        showDialog("\u5F97\u5230\uFF1A" + Game.itemNames[objectId] + "X" + count, 1000, true, false, false);
    }
  }

  void setPlayerPos(int x, int y, int i) {
    game.scrollX = x;
    game.scrollY = y;
    game.scrollSpeed = i;
    Game.phase = 11;
    setState(4);
  }

  void setPlayerPosCentered(int x, int y, int i) {
    game.scrollX = x - (240 >> 1) + Game.mapOffsetX;
    game.scrollY = y - (320 >> 1) + Game.mapOffsetY;
    game.scrollSpeed = i;
    Game.phase = 11;
    setState(4);
  }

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

  void setActorsMode(boolean van) {
    String s2 = null;

    for(int i = 1; i < Game.partyActors.size(); i++)
      ((Actor)Game.partyActors.elementAt(i)).mode = !van ? (byte)4 : (byte)0;

    s2 = null;
  }

  void saveActorState() {
    game.followerIds = null;
    game.followerIds = new int[Game.partyActors.size()];
    game.followerNames = null;
    game.followerNames = new String[Game.partyActors.size()];
    for(int i = 0; i < Game.partyActors.size(); i++) {
      Actor acotr = (Actor)Game.partyActors.elementAt(i);
      game.followerIds[i] = acotr.spriteId;
      game.followerNames[i] = acotr.name;
    }
  }

  void moveActorToFront(int id) {
    int id1 = 0;
    int ar[] = new int[Game.partyActors.size()];
    for(int i = 0; i < Game.partyActors.size(); i++) {
      Actor actor = (Actor)Game.partyActors.elementAt(i);
      if(i == 0) //起始队长id
        ar[0] = id1 = actor.spriteId;
      else if(actor.spriteId == id) {
        ar[0] = actor.spriteId;
        ar[i] = id1;
      }
      else {
        ar[i] = actor.spriteId;
      }
    }

    Game.partyActors.removeAllElements();
    for(int i = 0; i < ar.length; i++)
      for(int j = 0; j < Game.actors.size(); j++) {
        Actor a = (Actor)Game.actors.elementAt(j);
        if(ar[i] == a.spriteId)
          Game.partyActors.addElement(a);
      }

    saveActorState();
    Game.leader = (Actor)Game.partyActors.elementAt(0);
  }
}

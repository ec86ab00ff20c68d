/*
 * Runs one battle: the intro wipe and slide-in, the command menu, skill, item, bait and ball
 * throws, pet switching, the damage and healing ticks, and the result pages that hand out money,
 * experience, level-ups, evolutions and new skills. It is a state machine on the static
 * battleState. paint draws each frame by state, update turns key presses into state changes, and
 * updateCounters moves the animation-driven states 0, 3 and 9 on once their animation ends.
 * changeState keeps the old state in prevBattleState, which many branches read to tell how a state
 * was reached, such as a win versus a flight on the result screen. A turn's numbers travel through
 * the static effectValues array and the scrolling showText message, and states 6 and 7 finish only
 * after drawMessage has scrolled that message away. startBattle and loadImages load what paint
 * draws, and endBattle releases it and clears the shared battle data.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen {
    private Game game;
    /**
     * Current battle state. paint, update and updateCounters all switch on it. The states used
     * are: 0 intro, 1 main menu, 3 and 9 the partner's and the enemy's skill animation, 4 skill
     * list, 6 and 7 effect ticks on the enemy and on the partner, 10 result, 12 bag list, 13 the
     * send-out throw, 14 the capture throw, and 15 and 16 the pet switch list, where 16 follows
     * the fall of the active pet.
     */
    static int battleState;
    /**
     * State before the last changeState call. The flee branch of handleMainMenu also sets it
     * directly before jumping to state 10.
     */
    static int prevBattleState;

    /**
     * Step of the result sequence: 0 money and experience, 1 level-ups, 2 evolutions, 3 new skills
     * and 4 finished. -1 is a defeat without revive, which finishBattle turns into the game-over
     * phase.
     */
    private byte resultStage = 0;
    /**
     * Phase of drawThrowSequence. Phases 0 and 1 roll the ball left and play the hit effect when a
     * pet is sent out. Phases 2 and 3 roll it right and open the ball for a capture.
     */
    private byte throwPhase;
    /**
     * Type of the message last built by buildMessage, or msgNull once drawMessage has scrolled it
     * away. States 6 and 7 wait for msgNull before ending the turn.
     */
    private byte resultMsgHold = -1;
    /**
     * Main-menu entry that opened the current submenu. drawMenuList, drawSkillIcon and
     * handleItemMenu read it to pick the bag item type.
     */
    private byte openMenu = 0;
    /**
     * Index of the tutorial tip last shown. loadTips sets it to -1, so the first showTip shows
     * entry 0, and paint draws no tip while it is -1.
     */
    byte tipIndex = 0;

    private final byte MENU_ATTACK = 0;
    private final byte MENU_ITEM = 1;
    private final byte MENU_PROP = 2;
    private final byte MENU_FLEE = 3;
    private final byte MENU_DEFCATCH = 4;
    private final byte MENU_CATCH = 5;

    /**
     * Horizontal offset of the thrower sprite. loadThrowAnims starts it off screen at -135, the
     * intro slides it right, and drawHitAnim slides it left once its throw frames are spent.
     */
    private int throwerX;
    private final int BASE_Y = 20;
    private final int SCREEN_H = 320;
    private final int cnt_seven = 6;
    private final int cnt_eight = 6;
    private final int cnt_nine = 6;
    private final int cnt_ten = 6;
    private final int cnt_eleven = 7;
    private final int startX = 80;
    private final int startY = 180;
    /**
     * Starting vertical speed of the ball for each roll. It is negative, so the ball first rises a
     * little before falling.
     */
    private final int jumpStartDy = -4;
    private final int throwerStartX = 20;
    /**
     * Message types passed to buildMessage and kept in resultMsgHold. msgNull means no message is
     * pending.
     */
    private final byte msgSkill = 2;
    private final byte msgBag = 3;
    private final byte msgFlee = 4;
    private final byte msgExhausted = 5;
    private final byte msgSummon = 6;
    private final byte msgNull = -1;
    private final short screenCenterX = 150;
    private final short rowH = 25;

    /**
     * Throw, roll, ball-opening and hit-effect animations. loadThrowAnims creates them and
     * releaseAnims frees them.
     */
    private AnimationData throwAnim = null;
    private AnimationData rollAnim = null;
    private AnimationData ballAnim = null;
    private AnimationData hitEffectAnim = null;

    /**
     * Current frame of ballAnim. For a capture it counts down from the last frame, so the ball
     * animation plays backwards.
     */
    private int ballFrame;
    private int rollFrame;
    private int throwFrame;
    /**
     * HUD animations. Entry 0 draws the command bar and, as action 1, the opening submenu. Entry 1
     * animates the selected menu entry, with menuCursor as its action.
     */
    private AnimationData[] uiAnims = null;
    private AnimationData victoryAnim = null;

    /**
     * Frame of the HUD animation, counted up to 5 and then held. handleMainMenu resets it to 0 on
     * each cursor move so the selection animation replays. The result screen reuses it for the
     * victory animation.
     */
    private int uiFrame;
    /**
     * Frame of the submenu opening animation, from 0 to 5. The list is drawn only at frame 5, and
     * cancelling resets the frame so the menu opens again next time.
     */
    private int submenuFrame;
    /**
     * Main-menu selection from 0 to 5, wrapping at both ends. showTip also moves it during the
     * tutorial.
     */
    private int menuCursor;

    /**
     * Tick counter of the current timed effect. It counts the damage and heal ticks in states 6
     * and 7 and the wait between result steps in state 10.
     */
    static int effectTick = 0;
    /**
     * Numbers of the current turn. [0] is the change to the target's stat 0, negative for damage.
     * [1] is the change to the partner's stat 1. [2] is the length of the effect in ticks. [3] is
     * the total change that bait makes to the enemy's stat 9.
     */
    static int[] effectValues = new int[4];
    /**
     * 0 means a wild battle with one random enemy; any other value fights the enemyIds in order.
     * Only type 0 allows a capture, and in type 1 only the tutorial can flee.
     */
    static byte battleType = 0;

    private Image background;
    private Image digitsImage;
    /**
     * Enemy species ids. A wild battle picks one at random; other types fight them in order from
     * enemyIndex.
     */
    static int[] enemyIds;

    boolean battleFlag;
    /**
     * Labels for stats 0 to 6, shown beside the new values after a level-up or an evolution.
     */
    private String[] statNames = {"血量", "魔法", "攻击", "防御", "魔攻", "魔防", "速度"};
    /**
     * Per party slot, the skill id learned after the battle, or -1. handleResult fills it and
     * result stage 3 uses it up.
     */
    private int[] learnedSkills;
    String introScript;
    /**
     * When set, the battle runs as a tutorial. Both sides get fixed skills and the enemy uses its
     * skills in turn. The menu cursor follows the tips. Fallen fighters are healed instead of
     * lost, the enemy only while tipIndex is not 6. It must be set before startBattle, because
     * loadTips reads it.
     */
    String tutorialScript;
    /**
     * Script loaded after a won non-wild battle, together with the payment of bonusMoney and
     * rewardItem. While it is null no bonus is paid.
     */
    String rewardScript;
    /**
     * Ball position during the throw. It is reset to startX and startY after each throw.
     */
    private int ballX;
    private int ballY;
    /**
     * Vertical speed of the ball. It is recomputed from jumpCnt each frame of a roll.
     */
    private int dy;
    private int jumpCnt;
    /**
     * Set when a new enemy steps in, so the main-menu message names it. It is cleared on the next
     * handleMainMenu call.
     */
    private boolean enemyChanged = false;

    Fighter enemy;
    /**
     * Enemy skill set. Entries stay null where no skill id was found.
     */
    private Skill[] enemySkills;
    /**
     * Battle inputs. enemyInit draws enemyLevel with randomRange from levelMin and levelMax.
     * resetBattle draws secondRoll from secondMin and secondMax and sets chanceFlag from
     * chanceThreshold.
     */
    static int levelMin;
    static int levelMax;
    static int enemyLevel;
    static int chanceThreshold;
    static int secondMin;
    static int secondMax;
    static int secondRoll;
    static int chanceFlag;
    /**
     * Index into enemyIds of the current enemy in a non-wild battle. nextEnemy advances it and
     * clamps it at the last entry.
     */
    public static int enemyIndex = 0;
    /**
     * Battle copy of the active pet. Its stats are written back to the party on a pet switch and
     * when the result is handled.
     */
    static Fighter player;
    /**
     * Party index of the pet in battle. The other indices are kept in partyOrder.
     */
    public int activePet = 0;

    /**
     * Per party slot, whether the pet levelled up or evolved. Result stages 1 and 2 clear one flag
     * per step to walk through them.
     */
    private boolean[] levelUpFlags;
    private boolean[] evolveFlags;
    /**
     * Counts of pending level-up, evolution and new-skill pages. Each result stage moves on when
     * its count reaches zero.
     */
    private int[] resultCounts = new int[3];
    /**
     * Skill objects of the partner. setPartner makes at most four, while switchPet makes as many
     * as the pet has slots. An entry stays null where the pet has no skill.
     */
    private Skill[] playerSkills = new Skill[4];

    /**
     * Benched party indices in list order. switchPet and beginBattle swap the chosen entry with
     * activePet, so partyOrder together with activePet keeps covering indices 0 to 4.
     */
    private byte[] partyOrder = new byte[]{1, 2, 3, 4};
    /**
     * Per party slot, whether the pet already had four skills when it learned one. If so, result
     * stage 3 asks which skill to replace.
     */
    private boolean[] skillFullFlags;

    private final int colorLight = 16762546;
    private final int colorHighlight = 16758019;
    /**
     * Bag indices of the items in the open bag menu, taken from findItemsByType. tryCapture and
     * buildMessage still index it with skillIndex after the menu has closed.
     */
    private int[] itemList;
    /**
     * Wrapped lines of the current battle message, scrolled by drawMessage.
     */
    String[] showText = new String[5];
    /**
     * Background offset, shaken during the partner's effect ticks.
     */
    private int bgX = 0;
    private int bgY = 0;
    /**
     * Shared cursor. It holds the partner's chosen skill, the selected bag item, the enemy's
     * chosen skill and the skill to replace in result stage 3. An enemy turn overwrites it, so the
     * player's choice must be read before that turn starts.
     */
    private int skillIndex;
    /**
     * Counter for the tutorial enemy, which uses its skills in turn instead of at random.
     */
    private int tutorialSkillIndex = 0;
    /**
     * Cursor in the pet switch list, from 0 to the party size minus 2.
     */
    private int partyCursor = 0;
    /**
     * Scroll counter of the battle message. buildMessage resets it and drawMessage advances it.
     */
    private int messageScroll = 0;

    /**
     * Tutorial tip texts, filled only when tutorialScript is set, and the current tip wrapped into
     * lines, with its scroll count.
     */
    String[] tipTexts = null;
    String[] tipLines = null;
    int tipScroll = 0;
    int partySizeAtStart;
    private Image hpBar;
    private Image mpBar;
    private Image wildnessBar;
    private Image buffIcons;
    private Image shadow;
    /**
     * Enemies still to beat. nextEnemy ends the battle when the count reaches zero.
     */
    int enemiesLeft;
    /**
     * Extra rewards. rewardItem and bonusMoney are paid after a won non-wild battle that has a
     * rewardScript, and bonusExp feeds the experience formula in every battle.
     */
    int rewardItem;
    int bonusExp;
    int bonusMoney;
    private int frameCounter;
    /**
     * Digit strips for effect numbers. Entry 0 shows changes to stat 0, entry 1 changes to the
     * partner's stat 1.
     */
    private Image[] damageDigits;
    boolean victoryFlag;
    boolean waitCancel;
    /**
     * Result-screen gate. drawResult sets it after 11 ticks, and update then runs one handleResult
     * step, so result pages advance on a timer.
     */
    boolean pause;
    /**
     * Skill attribute table, read through getSkillStat.
     */
    static short[][] skillTable;

    public final int unitSize = 16;

    public BattleScreen(Game game) {
        this.game = game;
    }

    /**
     * Prepares a battle in state 0, with the intro not yet running, and loads the HUD and throw
     * animations and, for a tutorial, the tips. beginBattle runs later, from drawIntro, once the
     * opening wipe has closed.
     */
    void startBattle(int mode) {
        this.game.transitionState = 0;
        this.changeState(0);
        this.loadAnimations();
        this.loadTips();
    }

    /**
     * Creates the enemy and the partner for a new battle. resetBattle runs first, because it
     * resets activePet, partyOrder and the per-pet arrays that the rest of the battle indexes.
     */
    public void beginBattle() {
        this.resetBattle();
        this.enemyInit();
        // If pet 0 has no HP left, the first living pet in partyOrder goes in and pet 0 takes its
        // bench slot. For example, with pets 0 and 1 fallen and pet 2 alive, activePet becomes 2
        // and partyOrder becomes {1, 0, 3, 4}.
        if (Game.party.get(this.activePet).getStat(0) <= 0) {
            for (int i = 0; i < Game.party.size(); ++i) {
                if (Game.party.get(this.partyOrder[i]).getStat(0) > 0) {
                    this.activePet = this.partyOrder[i];
                    this.partyOrder[i] = 0;
                    break;
                }
            }
        }
        this.setPartner(Game.party.get(this.activePet));
    }

    /**
     * Creates the enemy Fighter and its skills. A wild battle fights one random species, with
     * enemyLevel drawn from the level range. Other battle types fight every id in enemyIds,
     * starting at enemyIndex, which resetBattle has just set to 0.
     */
    private void enemyInit() {
        if (battleType == 0) {
            this.enemiesLeft = 1;
            enemyLevel = GameUtil.randomRange(levelMin, levelMax);
            this.enemy = new Fighter(null, enemyIds[GameUtil.randomBelow(enemyIds.length)], true);
        } else {
            this.enemiesLeft = enemyIds.length;
            int maxLevel = 0;
            for (int i = 0; i < Game.party.size(); ++i) {
                if (Game.party.get(i).getStat(10) >= maxLevel) {
                    maxLevel = Game.party.get(i).getStat(10);
                }
            }
            this.enemy = new Fighter(null, enemyIds[enemyIndex], true);
        }
        // The display name comes from the species title table, indexed by sprite id.
        this.enemy.name = Fighter.titles[this.enemy.spriteId];
        // The tutorial enemy gets four fixed skills, whatever its level.
        if (this.tutorialScript != null) {
            this.enemySkills = new Skill[4];
            this.enemySkills[0] = new Skill(22, 0);
            this.enemySkills[1] = new Skill(59, 0);
            this.enemySkills[2] = new Skill(64, 0);
            this.enemySkills[3] = new Skill(72, 0);
        } else {
            //根据敌方等级自动选择技能
            int[] skillIds = ActionNames.skillsForLevel(this.enemy.spriteId, this.enemy.stats[10], (byte) 0, 4);
            //创建技能库存
            this.enemySkills = new Skill[skillIds.length];
            for (int i = 0; i < this.enemySkills.length; ++i) {
                // An id of -1 marks an empty slot, and that entry stays null.
                if (skillIds[i] != -1) {
                    this.enemySkills[i] = new Skill(skillIds[i], 0);
                }
            }
        }
    }

    /**
     * Loads the two HUD animations, the victory animation and, through loadThrowAnims, the throw
     * set. Each .act file is paired with its own sprite sheet.
     */
    private void loadAnimations() {
        this.uiAnims = new AnimationData[3];
        this.uiAnims[0] = AnimationData.fromResource("/action/ui_battle.act", new Image[]{Game.loadImage("ui_battle", 3, null)});
        Image[] battleImages = new Image[]{Game.loadImage("ui_battle1", 3, null)};
        this.uiAnims[1] = AnimationData.fromResource("/action/ui_battle1.act", battleImages);
        this.victoryAnim = AnimationData.fromResource("/action/ui_battle#.act", new Image[]{Game.loadImage("ui_battle#", 3, null)}); //胜利动画
        this.loadThrowAnims();
    }

    /**
     * Runs only for a tutorial. It loads the tutorial script and the eight tip texts. tipIndex -1
     * marks that no tip has been shown yet, so the first showTip displays tip 0.
     */
    private void loadTips() {
        if (this.tutorialScript != null) {
            this.game.scriptRunner.loadScript(this.tutorialScript);
            this.tipTexts = new String[8];
            this.tipTexts[0] = "战斗界面中右下角选择界面共有六种选项分别为:技能,诱饵,更换宠物,逃跑，道具,捕捉。请多注意左下角的相关提示信息。";
            this.tipTexts[1] = "选择攻击，按中间键(或5键)选择一种技能攻击敌人然后进行确定。注意技能与敌人的属性相克,宠物与敌人的体型相克。";
            this.tipTexts[2] = "攻击会消耗法力,当消耗法力大于宠物剩余法力时,便会消耗体力,当体力与法力总和不足时,宠物会死亡。";
            this.tipTexts[3] = "消耗血量远远超过你的直觉,所以战斗时多多利用道具来恢复宠物的状态。";
            this.tipTexts[4] = "战斗时可以通过更换,克制对方的宠物来使战斗变得更加容易。";
            this.tipTexts[5] = "诱饵可以降低敌人野性度，更加容易捕捉敌人。";
            this.tipTexts[6] = "使用精灵球来捕捉你所喜欢的宠物，使之成为你的珍藏，越高级精灵球捕捉成功率越高。";
            this.tipTexts[7] = "战斗中,遇到强敌,可选择逃跑来脱离战场!逃跑有几率失败,逃跑失败宠物会受到敌人攻击！";
            this.tipIndex = -1;
        }
    }

    /**
     * Clears per-battle state before the enemy and partner are made. The flag arrays are sized to
     * the current party, so result handling can index them by party slot.
     */
    private void resetBattle() {
        this.pause = false;
        enemyIndex = 0;
        this.levelUpFlags = new boolean[Game.party.size()];
        this.evolveFlags = new boolean[Game.party.size()];
        this.skillFullFlags = new boolean[Game.party.size()];
        this.partyOrder = new byte[4];
        this.partyOrder[0] = 1;
        this.partyOrder[1] = 2;
        this.partyOrder[2] = 3;
        this.partyOrder[3] = 4;
        this.learnedSkills = new int[Game.party.size()];
        this.resultStage = 0;
        this.activePet = 0;
        this.skillIndex = 0;
        effectTick = 0;
        this.submenuFrame = 0;
        this.uiFrame = 0;
        this.menuCursor = 0;
        effectValues[0] = 0;
        effectValues[1] = 0;
        effectValues[2] = 0;
        // chanceFlag becomes 1 when the roll from randomBelow(100) is above chanceThreshold.
        secondRoll = GameUtil.randomRange(secondMin, secondMax);
        if (GameUtil.randomBelow(100) > chanceThreshold) {
            chanceFlag = 1;
        }
    }

    /**
     * Builds the battle Fighter for a party member and marks the member as in battle. handleResult
     * later gives experience only to members marked this way that still have HP.
     */
    public void setPartner(GameEvent unit) {
        this.partySizeAtStart = Game.party.size();
        player = new Fighter(unit, unit.getTypeId(), false);
        unit.setInBattle(true);
        if (this.tutorialScript != null) {
            this.playerSkills = new Skill[4];
            this.playerSkills[0] = new Skill(20, 0);
            this.playerSkills[1] = new Skill(11, 0);
            this.playerSkills[2] = new Skill(44, 0);
            this.playerSkills[3] = new Skill(25, 0);
        } else {
            // 最多实例化前4个技能
            this.playerSkills = new Skill[unit.getSkills().length >= 4 ? 4 : unit.getSkills().length];
            for (int i = 0; i < this.playerSkills.length; ++i) {
                // -1 marks an empty skill slot. That entry stays null, and the skill menu ignores
                // a confirm on it.
                if (unit.getSkill(i) != -1) {
                    this.playerSkills[i] = new Skill(unit.getSkill(i), 0);
                }
            }
        }
    }

    /**
     * Loads the HUD images and the background, then switches music to the battle track. The third
     * character of Game.sceneCode must be a digit, or Integer.parseInt throws
     * NumberFormatException. A 5 picks the b_sd background and any other digit picks b_yw.
     */
    public void loadImages() {
        this.hpBar = Game.loadImage("ui_hp", 3, null);
        this.mpBar = Game.loadImage("ui_mp", 3, null);
        this.wildnessBar = Game.loadImage("ui_ferity", 3, null);
        this.buffIcons = Game.loadImage("buff", 3, null);
        this.background = Integer.parseInt(Game.sceneCode.substring(2, 3)) != 5 ? Game.loadImage("/b_yw", 2, null) : Game.loadImage("/b_sd", 2, null);
        this.digitsImage = Game.loadImage("shuzi", 3, null);
        this.damageDigits = new Image[2];
        this.damageDigits[0] = Game.loadImage("attect", 3, null);
        this.damageDigits[1] = Game.loadImage("attect1", 3, null);
        this.shadow = Game.loadImage("yingzi", 3, null);
        this.game.playMusic(2, Game.musicFiles[Game.musicIndex]);
    }

    /**
     * Puts the throw back at its starting position and loads the throw, roll, ball and hit-effect
     * animations. The throw and roll animations share one image array.
     */
    private void loadThrowAnims() {
        this.throwPhase = 0;
        this.throwerX = -135;
        this.ballX = startX;
        this.ballY = startY;
        this.dy = jumpStartDy;
        this.jumpCnt = 0;
        this.rollFrame = 0;
        this.throwFrame = 0;
        this.ballFrame = 0;
        Image[] throwImages = new Image[]{Game.loadImage("paochu", 3, null)};
        this.throwAnim = AnimationData.fromResource("/action/paochu.act", throwImages);
        this.rollAnim = AnimationData.fromResource("/action/gundong.act", throwImages);
        this.ballAnim = AnimationData.fromResource("/action/qiu.act", new Image[]{Game.loadImage("paochu", 3, null)});
        this.hitEffectAnim = AnimationData.fromResource("/action/effect.act", new Image[]{Game.loadImage("effect", 3, null)});
    }

    /**
     * Arms the throw animation and enters state 13. Called from the switch list (states 15 and
     * 16), it sets up a send-out throw with a summon message. Called from anywhere else, it sets
     * up a capture, with the ball ready to play backwards from its last frame.
     */
    private void resetTurn() {
        if (battleState != 15 && battleState != 16) {
            this.throwPhase = 2;
            this.ballFrame = this.ballAnim.pieces[0].frameCount - 1;
        } else {
            this.throwPhase = 0;
            this.ballFrame = 0;
            // buildMessage fills the summon text only while battleState is 15 or 16. That still
            // holds here, because changeState(13) comes after this line.
            this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSummon, false, false), 130, Game.font);
        }
        this.throwerX = throwerStartX;
        this.ballX = startX;
        this.ballY = startY;
        this.dy = jumpStartDy;
        this.jumpCnt = 0;
        this.rollFrame = 0;
        this.throwFrame = 0;
        this.changeState(13);
    }

    /**
     * Draws one frame: the background at the shake offset, the parts each state shows, then the
     * battle message (except on the result screen) and the tutorial tip on top.
     */
    void paint(Graphics g) {
        // The second setFont takes effect. Game.font is also the font that wrapByWidth measures
        // text with throughout.
        g.setFont(Font.getFont(0, 0, 8));
        g.setFont(Game.font);
        //背景绘制
        g.drawImage(this.background, bgX, bgY, 0);
        switch (battleState) {
            case 0:
                this.drawIntro(g);
                break;
            case 1:
                this.drawPartner(g);
                this.drawEnemy(g);
                this.drawHud(g);
                break;
            case 2:
                this.drawEnemy(g);
                this.drawHud(g);
                break;
            case 3:
                this.drawEnemy(g);
                this.drawPartner(g);
                // The partner's skill plays over the enemy.
                this.drawSkillAnim(g, false);
                this.drawHud(g);
                break;
            case 4:
                this.drawEnemy(g);
                this.drawPartner(g);
                this.drawHud(g);
                break;
            case 5:
            case 8:
                this.drawEnemy(g);
                this.drawPartner(g);
                this.drawHud(g);
                break;
            case 6:
                this.drawEnemy(g);
                this.drawPartner(g);
                this.drawDamageText(g);
                this.drawHud(g);
                break;
            case 7:
                this.drawEnemy(g);
                this.drawPartner(g);
                this.drawDamageText(g);
                this.drawHud(g);
                break;
            case 9:
                this.drawEnemy(g);
                this.drawPartner(g);
                this.drawSkillAnim(g, true);
                this.drawHud(g);
                break;
            case 10:
                this.drawResult(g);
                break;
            case 12:
                this.drawEnemy(g);
                this.drawPartner(g);
                this.drawHud(g);
                break;
            case 13:
                this.drawEnemy(g);
                this.drawHud(g);
                this.drawHitAnim(g);
                break;
            // During a capture the enemy is drawn only by drawHitAnim and by throw phase 2, so in
            // phase 3 it is gone while the ball opens.
            case 14:
                this.drawPartner(g);
                this.drawHitAnim(g);
                this.drawHud(g);
                break;
            case 15:
            case 16:
                this.drawEnemy(g);
                this.drawPartner(g);
                this.drawHud(g);
                break;
        }
        //假如胜利没有触发
        if (battleState != 10) {
            this.drawMessage(g);
        }

        // A tipIndex of -1 means the tutorial has not shown any tip yet.
        if (Game.tipShowing && this.tipIndex != -1) {
            this.drawTip(g);
        }
    }

    /**
     * Plays the thrower's animation at throwerX. Once the animation reaches its last frame it
     * holds there and slides left 10 px per frame. From frame 4 on, the ball sequence takes over;
     * before that, the enemy is drawn here.
     */
    private void drawHitAnim(Graphics g) {
        this.throwAnim.drawFrame(g, 0, this.throwFrame, 20 + this.throwerX, this.SCREEN_H, false);
        short frameCount = this.throwAnim.pieces[0].frameCount;
        if (++this.throwFrame > frameCount - 1) {
            this.throwFrame = frameCount - 1;
            this.throwerX -= 10;
        }

        if (this.throwFrame > 3) {
            this.drawThrowSequence(g);
        } else if (this.throwFrame <= frameCount - 1) {
            this.drawEnemy(g);
        }
    }

    // 精灵球滚动、弹跳并打开的过程
    private void drawThrowSequence(Graphics g) {
        // Bounce offsets for the end of a roll, indexed by (jumpCnt - 10) / 2. jumpCnt runs from
        // 13 to 18 here, which uses entries 1 to 4.
        int[] bounce = new int[]{-15, 12, -9, 6, -3};
        switch (this.throwPhase) {
            case 0:
                // A roll lasts 18 frames. On the 19th call the next phase starts with the speed
                // and the counter reset.
                if (this.jumpCnt > 18) {
                    this.dy = jumpStartDy;
                    this.jumpCnt = 0;
                    this.throwPhase = 1;
                } else {
                    this.drawEnemy(g);
                    ++this.jumpCnt;
                    --this.ballX;
                    // + binds before >>, so this is (dy + jumpCnt) >> 1. Starting from dy -4,
                    // jumpCnt 1 gives -2 (the ball moves up 1 px), 2 gives 0, 3 gives 1 and 4
                    // gives 2 (down 1 px). The ball rises briefly, then falls faster.
                    this.dy = this.dy + this.jumpCnt >> 1;
                    // After frame 12 the fall stops and the bounce table moves the ball: up 12,
                    // down 9 twice, up 6 twice, then down 3.
                    this.ballY = this.jumpCnt <= 12 ? this.ballY + this.dy / 2 : this.ballY - bounce[(this.jumpCnt - 10) / 2];
                    this.rollAnim.drawFrame(g, 0, this.rollFrame, this.ballX, this.ballY, false);
                    short frameCount = this.rollAnim.pieces[0].frameCount;
                    this.rollFrame = this.rollFrame >= frameCount - 1 ? 0 : this.rollFrame + 1;
                }
                break;
            // Plays the hit effect at the ball, reusing rollFrame as its frame. The phase ends
            // once rollFrame steps past the last frame, one frame after reaching it.
            case 1:
                short effectFrames = this.hitEffectAnim.pieces[0].frameCount;
                this.hitEffectAnim.drawFrame(g, 0, this.rollFrame, this.ballX - 10, this.ballY - 40, false);
                this.rollFrame = this.rollFrame > effectFrames - 1 ? effectFrames - 1 : this.rollFrame + 1;
                if (this.rollFrame > effectFrames - 1) {
                    // A send-out from the switch list leads straight to an enemy attack. The intro
                    // throw leads to the main menu and, in a tutorial, to the first tip.
                    if (prevBattleState != 16 && prevBattleState != 15) {
                        if (this.tipIndex == -1) {
                            this.showTip();
                        }

                        this.changeState(1);
                    } else {
                        if (this.tutorialScript != null) {
                            // The tutorial enemy uses its skills in order; otherwise one is picked
                            // at random. Every enemy turn below picks its skill the same way.
                            this.skillIndex = this.tutorialSkillIndex++ % this.enemySkills.length;
                        } else {
                            this.skillIndex = GameUtil.randomBelow(this.enemySkills.length);
                        }

                        // effectValues[0] must be set before buildMessage, which prints it as the
                        // damage.
                        effectValues[0] = this.calcDamage(this.skillIndex, true);
                        effectValues[1] = 0;
                        effectValues[3] = 0;
                        this.setDefaultTiming();
                        this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSkill, true, true), 130, Game.font);
                        this.changeState(9);
                    }

                    this.ballX = startX;
                    this.ballY = startY;
                }
                break;
            case 2:
                if (this.jumpCnt > 18) {
                    this.dy = jumpStartDy;
                    this.jumpCnt = 0;
                    this.throwPhase = 3;
                } else {
                    this.drawEnemy(g);
                    ++this.jumpCnt;
                    // The capture roll moves the ball right 3 px per frame, where the send-out
                    // roll moves it left 1 px.
                    this.ballX += 3;
                    this.dy = this.dy + this.jumpCnt >> 1;
                    this.ballY = this.jumpCnt <= 12 ? this.ballY + this.dy / 2 : this.ballY - bounce[(this.jumpCnt - 10) / 2];
                    this.rollAnim.drawFrame(g, 0, this.rollFrame, this.ballX, this.ballY, false);
                    short frameCount = this.rollAnim.pieces[0].frameCount;
                    this.rollFrame = this.rollFrame >= frameCount - 1 ? 0 : this.rollFrame + 1;
                }
                break;
            // Draws the ball animation from its last frame down to frame 1. When the count reaches
            // 0, the capture is decided.
            case 3:
                ++this.jumpCnt;
                if (this.ballFrame > 0) {
                    this.ballAnim.drawFrame(g, 0, this.ballFrame, this.ballX, this.ballY, false);
                }

                --this.ballFrame;
                if (this.ballFrame <= 0) {
                    // tryCapture reads itemList[skillIndex], so skillIndex must still point at the
                    // thrown ball here. The enemy turn below overwrites it.
                    if (this.tryCapture()) {
                        this.changeState(10);
                    } else {
                        if (this.tutorialScript != null) {
                            this.skillIndex = this.tutorialSkillIndex++ % this.enemySkills.length;
                        } else {
                            this.skillIndex = GameUtil.randomBelow(this.enemySkills.length);
                        }

                        effectValues[0] = this.calcDamage(this.skillIndex, true);
                        this.setDefaultTiming();
                        this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSkill, true, true), 130, Game.font);
                        this.changeState(9);
                    }

                    // The ball goes back to its start for the next throw.
                    this.ballX = startX;
                    this.ballY = startY;
                }
                break;
        }
    }

    /**
     * Intro. With transitionState 2, a striped wipe shrinks 15 px per frame and then starts the
     * battle. With transitionState 3, the enemy and the thrower slide into place over five frames.
     */
    private void drawIntro(Graphics g) {
        g.drawImage(this.background, 0, 0, 0);
        if (this.game.transitionState == 2) {
            this.game.wipeWidth -= 15;
            g.setColor(0);

            // Stripes are 2 px tall, one every 4 px. Even rows grow from the left edge and odd
            // rows from the right, so the two sets interleave over the 320-px height.
            for (int row = 0; row < 160; row += 2) {
                g.fillRect(0, row * 2, this.game.wipeWidth, 2);
            }

            for (int row = 1; row < 160; row += 2) {
                g.fillRect(240 - this.game.wipeWidth, row * 2, this.game.wipeWidth, 2);
            }

            // beginBattle runs once the width passes -15, so the enemy and the partner exist
            // before transitionState 3 draws them.
            if (this.game.wipeWidth <= -15) {
                this.beginBattle();
                this.game.transitionState = 3;
                this.game.wipeWidth = 0;
            }
        } else if (this.game.transitionState == 3) {
            // While uiFrame is 0 to 4, the enemy moves 25 px left and the thrower 8 px right each
            // frame. After that both stay put.
            this.enemy.x = this.uiFrame >= 5 ? this.enemy.x : this.enemy.x - 25;
            this.drawEnemy(g);
            this.throwerX = this.uiFrame >= 5 ? this.throwerX : this.throwerX + 8;
            this.throwAnim.drawFrame(g, 0, 1, this.throwerX, this.SCREEN_H, false);
            // In this state, updateCounters moves on to state 13 once uiFrame reaches 5.
            this.uiAnims[0].drawAction(g, this.menuCursor, 0, this.SCREEN_H, false);
            this.uiAnims[1].drawFrame(g, 6, this.uiFrame, 0, this.SCREEN_H, false);
            this.uiFrame = this.uiFrame >= 5 ? this.uiFrame : this.uiFrame + 1;
            //绘制血条与能量条的展开
            if (this.uiFrame > 5) {
                g.setClip(30, 41, (int) ((float) this.enemy.stats[0] / this.enemy.maxHp * this.uiFrame * 3.0F), this.hpBar.getHeight());
                g.drawImage(this.hpBar, 30, 41, GameUtil.anchorFlags);
                g.setClip(30, 51, (int) ((float) this.enemy.stats[1] / this.enemy.maxMp * this.uiFrame * 3.0F), this.hpBar.getHeight());
                g.drawImage(this.wildnessBar, 30, 51, GameUtil.anchorFlags);
                g.setClip(89, 265, (int) ((float) player.stats[0] / player.maxHp * this.uiFrame * 3.0F), this.hpBar.getHeight());
                g.drawImage(this.hpBar, 89, 265, GameUtil.anchorFlags);
                g.setClip(89, 275, (int) ((float) player.stats[1] / player.maxMp * this.uiFrame * 3.0F), this.hpBar.getHeight());
                g.drawImage(this.mpBar, 89, 275, GameUtil.anchorFlags);
                GameUtil.resetClip(g);
            }
        }
    }

    /*
     * 能量条，血条*/
    private void drawHud(Graphics g) {
        int frames = 6;
        g.setColor(colorLight);
        GameUtil.resetClip(g);
        this.uiAnims[0].drawFrame(g, 0, 5, 0, this.SCREEN_H, false);
        this.uiAnims[1].drawFrame(g, this.menuCursor, this.uiFrame, 0, this.SCREEN_H, false);
        this.uiFrame = this.uiFrame >= frames - 1 ? this.uiFrame : this.uiFrame + 1;
        GameUtil.resetClip(g);
        g.setColor(0);
        // Bars are clipped to a width in proportion to the stat. For example, 30 of 120 HP gives
        // 0.25 * 58 = 14.5, cast to 14 px of the bar.
        g.setClip(43, 47, (int) ((float) this.enemy.stats[0] / this.enemy.maxHp * 58.0F), this.hpBar.getHeight());
        g.drawImage(this.hpBar, 43, 47, GameUtil.anchorFlags);
        GameUtil.drawNumberImages(g, this.digitsImage, this.enemy.stats[0] + "/" + this.enemy.maxHp, 43, 49, 5, 0);
        // setClip replaces the clip rather than narrowing it, so each bar sets its own clip after
        // this reset.
        g.setClip(0, 0, 240, 320);
        // Stat 9 is drawn on a 0 to 100 scale: 50 gives 29 px.
        g.setClip(48, 59, (int) (this.enemy.stats[9] * 58.0F / 100.0), this.hpBar.getHeight());
        g.drawImage(this.wildnessBar, 48, 59, GameUtil.anchorFlags);
        // The number drawn beside the wildness bar is stat 10, the value the switch list shows
        // with the level suffix.
        GameUtil.drawNumberImages(g, this.digitsImage, String.valueOf(this.enemy.stats[10]), 53, 61, 5, 0);
        // The buff sheet holds 10-px-wide icons side by side. Shifting the image left by 10 times
        // stat 7 puts the matching icon inside the 10 x 13 clip.
        g.setClip(14, 37, 10, 13);
        g.drawImage(this.buffIcons, 14 - 10 * this.enemy.stats[7], 37, 0);
        g.setClip(2, 269, (int) ((float) player.stats[0] / player.maxHp * 58.0F), this.hpBar.getHeight());
        g.drawImage(this.hpBar, 2, 269, GameUtil.anchorFlags);
        GameUtil.drawNumberImages(g, this.digitsImage, player.stats[0] + "/" + player.maxHp, 2, 271, 5, 0);
        g.setClip(0, 0, 240, 320);
        g.setClip(2, 280, (int) ((float) player.stats[1] / player.maxMp * 58.0F), this.hpBar.getHeight());
        g.drawImage(this.mpBar, 2, 280, GameUtil.anchorFlags);
        GameUtil.drawNumberImages(g, this.digitsImage, player.stats[1] + "/" + player.maxMp, 2, 282, 5, 0);
        g.setClip(0, 0, 240, 320);
        GameUtil.drawString(g, this.enemy.name, 26, 22, -1, 0);
        g.setColor(colorLight);
        this.drawMenuList(g);
    }

    /**
     * Draws the opening submenu for states 4, 12, 15 and 16. Its size grows with submenuFrame, the
     * list appears only at the last frame, and a scrollbar at the right edge marks the selection.
     */
    private void drawMenuList(Graphics g) {
        int frames = 6;
        int menuX = 0;
        int menuBottomY = 0;
        int menuWidth = 0;
        int menuHeight = 0;
        switch (battleState) {
            case 4:
                // Geometry for each opening frame. Frames 4 and 5 give a box 150 px wide and 75 px
                // high whose rows start at y 242.
                if (this.submenuFrame <= 0) {
                    menuWidth = 150;
                    menuHeight = 27;
                    menuX = 0;
                    menuBottomY = 260;
                } else if (this.submenuFrame < 2 && this.submenuFrame >= 0) {
                    menuWidth = 150;
                    menuHeight = 66;
                    menuX = 0;
                    menuBottomY = 260;
                } else if (this.submenuFrame < 4 && this.submenuFrame >= 2) {
                    menuWidth = 150;
                    menuHeight = 79;
                    menuX = 0;
                    menuBottomY = 252;
                } else if (this.submenuFrame < 6 && this.submenuFrame >= 4) {
                    menuWidth = 150;
                    menuHeight = 75;
                    menuX = 0;
                    menuBottomY = 242;
                }
                //绘制菜单动画特效
                this.uiAnims[0].drawFrame(g, 1, this.submenuFrame, 0, this.SCREEN_H, false);
                this.submenuFrame = this.submenuFrame >= frames - 1 ? this.submenuFrame : this.submenuFrame + 1;
                //绘制菜单
                if (this.submenuFrame == frames - 1) {
                    g.setClip(menuX, menuBottomY, menuWidth, 3 * Game.font.getHeight());
                    g.setColor(colorHighlight);
                    //选中菜单栏
                    g.fillRoundRect(menuX + 8, menuBottomY + this.skillIndex % 3 * 20, menuWidth - 24, 20, 10, 10);
                    this.drawPartnerSkills(g, menuX + 5, menuBottomY - this.skillIndex / 3 * 3 * 20);
                }

                g.setClip(0, 0, 240, 320);
                g.setColor(15421520);
                g.fillRect(menuX + menuWidth - 10, menuBottomY - 5, 5, menuHeight + 3);
                g.setColor(9242659);
                g.drawRect(menuX + menuWidth - 10, menuBottomY - 5, 5, menuHeight + 3);
                g.setColor(2397436);
                // The scrollbar thumb divides menuHeight evenly over the skills. For example, 75 /
                // 4 = 18 px per skill, so skillIndex 2 starts 36 px down.
                g.fillRect(menuX + menuWidth - 12, menuBottomY - 3 + this.skillIndex * (menuHeight / this.playerSkills.length), 9, menuHeight / this.playerSkills.length);
                g.setColor(2397439);
                g.fillRect(menuX + menuWidth - 10, menuBottomY - 5 + this.skillIndex * (menuHeight / this.playerSkills.length), 5, menuHeight / this.playerSkills.length + 4);
                break;
            case 12:
                if (this.submenuFrame <= 0) {
                    menuWidth = 150;
                    menuHeight = 27;
                    menuX = 0;
                    menuBottomY = 260;
                } else if (this.submenuFrame < 2 && this.submenuFrame >= 0) {
                    menuWidth = 150;
                    menuHeight = 66;
                    menuX = 0;
                    menuBottomY = 260;
                } else if (this.submenuFrame < 4 && this.submenuFrame >= 2) {
                    menuWidth = 150;
                    menuHeight = 79;
                    menuX = 0;
                    menuBottomY = 252;
                } else if (this.submenuFrame < 6 && this.submenuFrame >= 4) {
                    menuWidth = 150;
                    menuHeight = 75;
                    menuX = 0;
                    menuBottomY = 242;
                }

                this.uiAnims[0].drawFrame(g, 1, this.submenuFrame, 0, this.SCREEN_H, false);
                this.submenuFrame = this.submenuFrame >= frames - 1 ? this.submenuFrame : this.submenuFrame + 1;
                if (this.submenuFrame == frames - 1) {
                    g.setClip(menuX, menuBottomY, menuWidth, 60);
                    g.setColor(colorHighlight);
                    g.fillRoundRect(menuX + 8, menuBottomY + this.skillIndex % 3 * 20, menuWidth - 24, 20, 10, 10);
                    this.drawSkillIcon(g, menuX + 10, menuBottomY - this.skillIndex / 3 * 3 * 20);
                }

                g.setClip(0, 0, 240, 320);
                g.setColor(15421520);
                g.fillRect(menuX + menuWidth - 10, menuBottomY - 5, 5, menuHeight + 3);
                g.setColor(9242659);
                g.drawRect(menuX + menuWidth - 10, menuBottomY - 5, 5, menuHeight + 3);
                // The thumb position divides by the number of bag items of the open type. That
                // count is checked first, since a zero divisor would throw ArithmeticException.
                if (this.openMenu == 2) {
                    if (Game.bag.findItemsByType(1).length != 0) {
                        g.setColor(2397436);
                        g.fillRect(menuX + menuWidth - 12, menuBottomY - 3 + this.skillIndex * (menuHeight / Game.bag.findItemsByType(1).length), 9, menuHeight / this.playerSkills.length);
                        g.setColor(2397439);
                        g.fillRect(menuX + menuWidth - 10, menuBottomY - 5 + this.skillIndex * (menuHeight / Game.bag.findItemsByType(1).length), 5, menuHeight / this.playerSkills.length + 4);
                    }
                    break;
                }
                if (this.openMenu == 5) {
                    if (Game.bag.findItemsByType(2).length != 0) {
                        g.setColor(2397436);
                        g.fillRect(menuX + menuWidth - 12, menuBottomY - 3 + this.skillIndex * (menuHeight / Game.bag.findItemsByType(2).length), 9, menuHeight / this.playerSkills.length);
                        g.setColor(2397439);
                        g.fillRect(menuX + menuWidth - 10, menuBottomY - 5 + this.skillIndex * (menuHeight / Game.bag.findItemsByType(2).length), 5, menuHeight / this.playerSkills.length + 4);
                    }
                    break;
                }
                if (this.openMenu == 1 && Game.bag.findItemsByType(3).length != 0) {
                    g.setColor(2397436);
                    g.fillRect(menuX + menuWidth - 12, menuBottomY - 3 + this.skillIndex * (menuHeight / Game.bag.findItemsByType(3).length), 9, menuHeight / this.playerSkills.length);
                    g.setColor(2397439);
                    g.fillRect(menuX + menuWidth - 10, menuBottomY - 5 + this.skillIndex * (menuHeight / Game.bag.findItemsByType(3).length), 5, menuHeight / this.playerSkills.length + 4);
                }
                break;
            case 15:
            case 16:
                if (this.submenuFrame <= 0) {
                    menuWidth = 150;
                    menuHeight = 27;
                    menuX = 0;
                    menuBottomY = 260;
                } else if (this.submenuFrame < 2 && this.submenuFrame >= 0) {
                    menuWidth = 150;
                    menuHeight = 66;
                    menuX = 0;
                    menuBottomY = 260;
                } else if (this.submenuFrame < 4 && this.submenuFrame >= 2) {
                    menuWidth = 150;
                    menuHeight = 79;
                    menuX = 0;
                    menuBottomY = 252;
                } else if (this.submenuFrame < 6 && this.submenuFrame >= 4) {
                    menuWidth = 150;
                    menuHeight = 75;
                    menuX = 0;
                    menuBottomY = 242;
                }

                this.uiAnims[0].drawFrame(g, 1, this.submenuFrame, 0, this.SCREEN_H, false);
                this.submenuFrame = this.submenuFrame >= frames - 1 ? this.submenuFrame : this.submenuFrame + 1;
                if (this.submenuFrame == frames - 1) {
                    g.setClip(menuX, menuBottomY, menuWidth, 60);
                    g.setColor(colorHighlight);
                    // The switch list uses partyCursor for its highlight and its page.
                    g.fillRoundRect(menuX + 8, menuBottomY + this.partyCursor % 3 * 20, menuWidth - 24, 20, 10, 10);
                    this.drawPartyList(g, menuX + 10, menuBottomY - this.partyCursor / 3 * 3 * 20);
                }

                g.setClip(0, 0, 240, 320);
                g.setColor(15421520);
                g.fillRect(menuX + menuWidth - 10, menuBottomY - 5, 5, menuHeight + 3);
                g.setColor(9242659);
                g.drawRect(menuX + menuWidth - 10, menuBottomY - 5, 5, menuHeight + 3);
                // party.size() - 1 is the number of benched pets. A lone pet makes it zero, so the
                // thumb is skipped.
                if (Game.party.size() - 1 != 0) {
                    g.setColor(2397436);
                    g.fillRect(menuX + menuWidth - 12, menuBottomY - 3 + this.skillIndex * (menuHeight / (Game.party.size() - 1)), 9, menuHeight / this.playerSkills.length);
                    g.setColor(2397439);
                    g.fillRect(menuX + menuWidth - 10, menuBottomY - 5 + this.skillIndex * (menuHeight / (Game.party.size() - 1)), 5, menuHeight / this.playerSkills.length + 4);
                }
                break;
        }
    }

    /**
     * Draws the enemy when it is idle, or when it is busy but not done and the screen is not the
     * result. Its frame loops over the frame count of its current action.
     */
    private void drawEnemy(Graphics g) {
        if (!this.enemy.busy || !this.enemy.actionDone && battleState != 10) {
            byte action = this.enemy.action;
            short frameCount = this.enemy.data.pieces[action].frameCount;
            this.enemy.frame++;
            if (this.enemy.frame > frameCount - 1) {
                this.enemy.frame = 0;
            }

            this.enemy.drawCentered(g, 0);
            g.setClip(this.enemy.x - 30, this.enemy.y + 3, 75, 17);
            // The shadow image moves up 17 px for each step that stat 8 is below 4, so one 17-px
            // band falls inside the clip. For example, stat 8 = 2 draws it at y - 14, which shows
            // its second band.
            g.drawImage(this.shadow, this.enemy.x - 36, this.enemy.y + 20 - (4 - this.enemy.stats[8]) * 17, 0);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Same drawing as drawEnemy, for the partner.
     */
    private void drawPartner(Graphics g) {
        if (!player.busy || !player.actionDone && battleState != 10) {
            byte action = player.action;
            short frameCount = player.data.pieces[action].frameCount;
            player.frame++;
            if (player.frame > frameCount - 1) {
                player.frame = 0;
            }

            player.drawCentered(g, 0);
            g.setClip(player.x - 30, player.y + 3, 75, 17);
            g.drawImage(this.shadow, player.x - 36, player.y + 20 - (4 - player.stats[8]) * 17, 0);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Draws the bag items for the open submenu: type 3 for capture balls, type 1 for the item menu
     * and type 2 for bait. These match the lists built in handleMainMenu.
     */
    private void drawSkillIcon(Graphics g, int x, int y) {
        switch (this.openMenu) {
            case 1:
                Game.bag.drawItems(g, x, y, (byte) 3);
                break;
            case 2:
                Game.bag.drawItems(g, x, y, (byte) 1);
                break;
            case 5:
                Game.bag.drawItems(g, x, y, (byte) 2);
                break;
            default:
                break;
        }
    }

    /**
     * Lists the benched pets in partyOrder order, skipping indices beyond the party size. Living
     * pets are drawn in colour 0 and fallen ones in -1. Each row shows the name and stat 10 with
     * the level suffix.
     */
    private void drawPartyList(Graphics g, int x, int y) {
        g.setColor(0);

        for (int i = 0; i < this.partyOrder.length; ++i) {
            if (Game.party.size() > this.partyOrder[i]) {
                if (Game.party.get(this.partyOrder[i]).getStat(0) > 0) {
                    g.setColor(0);
                } else {
                    g.setColor(-1);
                }

                g.drawString(Game.party.get(this.partyOrder[i]).getName(), x, y + i * 20, 0);
                g.drawString(Game.party.get(this.partyOrder[i]).getStat(10) + "级", x + 80, y + i * 20, 0);
            }
        }
    }

    /**
     * Lists each partner skill with a buff-sheet icon chosen by attribute 1 (capped at 5), its
     * name and attribute 3, the same value getSkillCost charges.
     */
    private void drawPartnerSkills(Graphics g, int x, int y) {
        g.setColor(0);
        for (int i = 0; i < this.playerSkills.length; ++i) {
            if (this.playerSkills[i] != null) {
                if (y < 242) {
                    g.setClip(x + 4, y + 5 + 60, 10, 13);
                    g.drawImage(this.buffIcons, x + 3 - 10 * (this.playerSkills[i].getAttr(1) < 5 ? this.playerSkills[i].getAttr(1) : 5), y + 5 + i * 20, 0);
                } else {
                    g.setClip(x + 4, y + 5 + i * 20, 10, 12);
                    g.drawImage(this.buffIcons, x + 3 - 10 * (this.playerSkills[i].getAttr(1) < 5 ? this.playerSkills[i].getAttr(1) : 5), y + 5 + i * 20, 0);
                }

                g.setClip(0, 242, 150, 60);
                g.drawString(this.playerSkills[i].getName(), x + 15, y + i * 20, 0);
                g.drawString(String.valueOf(this.playerSkills[i].getAttr(3)), x + 15 + 80, y + i * 20, 0);
            }
        }
    }

    /**
     * Advances and draws a skill animation. When the animation passes its last frame, the user's
     * actionDone is set, and updateCounters then moves state 3 on to 6 or state 9 on to 7. Enemy
     * skills are drawn over the partner, partner skills over the enemy.
     */
    private void drawSkillAnim(Graphics g, boolean isEnemy) {
        if (isEnemy) {
            if (!this.enemy.busy || !this.enemy.actionDone && battleState != 10) {
                byte action = this.enemySkills[this.skillIndex].action;
                short frameCount = this.enemySkills[this.skillIndex].data.pieces[action].frameCount;
                this.enemySkills[this.skillIndex].frame++;
                if (this.enemySkills[this.skillIndex].frame > frameCount - 1) {
                    this.enemy.actionDone = true;
                    this.enemySkills[this.skillIndex].frame = 0;
                }
                // Enemy skills with more than two pieces play piece 1 instead of piece 0.
                this.enemySkills[this.skillIndex].drawActionFrame(g, this.enemySkills[this.skillIndex].data.pieces.length - 2 > 0 ? 1 : 0, player.x, player.y);
            }
        } else if (!player.busy || !player.actionDone && battleState != 10) {
            byte action = this.playerSkills[this.skillIndex].action;
            short frameCount = this.playerSkills[this.skillIndex].data.pieces[action].frameCount;
            this.playerSkills[this.skillIndex].frame++;
            if (this.resultMsgHold == msgExhausted) {
                player.stats[0] = this.playerSkills[this.skillIndex].frame > frameCount - 1 ? 0 : player.stats[0] - player.stats[0] / (frameCount - 1);
                player.stats[1] = this.playerSkills[this.skillIndex].frame > frameCount - 1 ? 0 : player.stats[1] - player.stats[1] / (frameCount - 1);
                if (this.enemySkills[this.skillIndex].frame > frameCount % 5 - 1) {
                    player.actionDone = true;
                    this.playerSkills[this.skillIndex].frame = 0;
                    if (this.isPartyDefeated()) {
                        this.changeState(10);
                    } else {
                        this.changeState(16);
                    }
                }
            } else {
                if (this.playerSkills[this.skillIndex].frame > frameCount - 1) {
                    player.actionDone = true;
                    this.playerSkills[this.skillIndex].frame = 0;
                }
                this.playerSkills[this.skillIndex].drawActionFrame(g, 0, this.enemy.x, this.enemy.y);
            }
        }
    }

    //画出数值
    private void drawDamageText(Graphics g) {
        // effectTick counts the ticks of the current effect. It goes back to 0 when the state
        // hands over.
        ++effectTick;
        int step = 4;
        switch (battleState) {
            // Effect on the enemy. The numbers rise 2 px per tick above it.
            case 6: {
                int textX = this.enemy.x - 65;
                int textY = this.enemy.y - effectTick * 2;
                // For the first four ticks the enemy jitters: from x 150 it goes to 146, 150, 146,
                // 150. At tick effectValues[2] / 2 it is set back to 150.
                if (effectTick <= 4) {
                    if (this.enemy.x < 150) {
                        this.enemy.x += step;
                    } else {
                        this.enemy.x -= step;
                    }
                } else if (effectTick == effectValues[2] / 2) {
                    this.enemy.x = 150;
                }

                //当前数值变动完成后将会做判断
                if (effectTick > effectValues[2] && this.resultMsgHold == msgNull) {
                    // The damage is applied once, when the ticks are over and the message has
                    // scrolled away. HP is clamped at 0.
                    this.enemy.stats[0] = this.enemy.stats[0] + effectValues[0] <= 0 ? 0 : this.enemy.stats[0] + effectValues[0];
                    //假如敌人战死
                    if (this.enemy.stats[0] <= 0) {
                        //为新手引导内容
                        if (this.tutorialScript != null && this.tipIndex != 6) {
                            // In the tutorial the enemy can fall only while tip 6 is current.
                            // Otherwise it is healed to full and attacks.
                            this.enemy.stats[0] = this.enemy.maxHp;
                            this.changeState(9);
                            if (this.tutorialScript != null) {
                                this.skillIndex = this.tutorialSkillIndex++ % this.enemySkills.length;
                            } else {
                                this.skillIndex = GameUtil.randomBelow(this.enemySkills.length);
                            }

                            effectValues[0] = this.calcDamage(this.skillIndex, true);
                            this.setDefaultTiming();
                            this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSkill, true, true), 130, Game.font);
                            effectTick = 0;
                        } else {
                            // nextEnemy either brings in the next enemy or ends the battle as a
                            // win.
                            this.nextEnemy();
                        }
                    } else {
                        //若敌人未死亡，进入敌方技能动画回合
                        this.changeState(9);
                        if (this.tutorialScript != null) {
                            this.skillIndex = this.tutorialSkillIndex++ % this.enemySkills.length;
                        } else {
                            this.skillIndex = GameUtil.randomBelow(this.enemySkills.length);
                        }
                        //计算伤害数值
                        effectValues[0] = this.calcDamage(this.skillIndex, true);
                        this.setDefaultTiming();
                        this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSkill, true, true), 130, Game.font);
                        effectTick = 0;
                    }
                    break;
                }
                // Bait spreads effectValues[3] over the ticks. For example, -10 over 5 ticks is -2
                // per tick off stat 9.
                if (effectTick <= effectValues[2] + 1 && this.openMenu == 5) {
                    if (this.enemy.stats[9] > 0) {
                        this.enemy.stats[9] = this.enemy.stats[9] <= 0 ? 0 : this.enemy.stats[9] + effectValues[3] / effectValues[2];
                    } else {
                        this.enemy.stats[0] = this.enemy.stats[0] + effectValues[3] / effectValues[2];
                    }
                }
                g.setClip(0, 0, 240, 320);
                g.setColor(-1);
                //绘制变动数值
                for (int i = 0; i < 4; ++i) {
                    // Index 2 holds the tick count, not an amount, so it is skipped. Positive
                    // amounts get a plus sign.
                    if (effectValues[i] != 0 && i != 2) {
                        GameUtil.drawNumberImages(g, this.damageDigits[0], effectValues[i] > 0 ? "+" + effectValues[i] : "" + effectValues[i], textX, textY + i % 2 * 26, 20, 0);
                    }
                }
                break;
            }
            // Effect on the partner. Here the background shakes 4 px per tick for four ticks
            // instead of the sprite.
            case 7: {
                int textX = player.x;
                int textY = player.y - effectTick * 2;
                if (effectTick <= 4) {
                    if (this.bgX > 0) {
                        this.bgX -= step;
                    } else {
                        this.bgX += step;
                    }
                } else if (effectTick == effectValues[2] / 2) {
                    this.bgX = 0;
                }

                // The turn ends after the ticks and the message. Enemy damage is applied here only
                // when the state came from an enemy attack (9). Item healing has already been
                // added during the ticks.
                if (effectTick > effectValues[2] && this.resultMsgHold == msgNull) {
                    this.skillIndex = 0;
                    effectTick = 0;
                    if (prevBattleState == 9) {
                        player.stats[0] = player.stats[0] + effectValues[0] <= 0 ? 0 : player.stats[0] + effectValues[0];
                    }

                    //假如宠物死亡
                    if (player.stats[0] <= 0) {
                        //新手引导
                        if (this.tutorialScript != null) {
                            // A tutorial partner never falls: it is healed to full and the next
                            // tip is shown.
                            player.stats[0] = player.maxHp;
                            this.changeState(1);
                            if (this.tutorialScript != null && this.tipIndex != 7) {
                                this.showTip();
                            }
                        } else if (this.isPartyDefeated()) {
                            this.changeState(10);
                        } else {
                            this.changeState(16);
                        }
                    } else if (prevBattleState == 9) {
                        this.changeState(1);
                        if (this.tutorialScript != null && this.tipIndex != 7) {
                            this.showTip();
                        }
                    } else {
                        this.changeState(9);
                        if (this.tutorialScript != null) {
                            this.skillIndex = this.tutorialSkillIndex++ % this.enemySkills.length;
                        } else {
                            this.skillIndex = GameUtil.randomBelow(this.enemySkills.length);
                        }

                        effectValues[0] = this.calcDamage(this.skillIndex, true);
                        effectValues[1] = 0;
                        effectValues[3] = 0;
                        this.setDefaultTiming();
                        this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSkill, true, true), 130, Game.font);
                        this.changeState(9);
                    }
                    break;
                }
                // Healing items add a share each tick. For example, 50 HP over 5 ticks adds 10 per
                // tick, and nothing more is added once the stat is at its maximum.
                if (effectTick <= effectValues[2] + 1 && this.resultMsgHold == msgBag) {
                    player.stats[0] = player.stats[0] >= player.maxHp ? player.maxHp : player.stats[0] + effectValues[0] / effectValues[2];
                    player.stats[1] = player.stats[1] >= player.maxMp ? player.maxMp : player.stats[1] + effectValues[1] / effectValues[2];
                }

                g.setClip(0, 0, 240, 320);
                g.setColor(-1);

                for (int i = 0; i < 2; ++i) {
                    if (effectValues[i] != 0) {
                        GameUtil.drawNumberImages(g, this.damageDigits[i], effectValues[i] > 0 ? "+" + effectValues[i] : "" + effectValues[i], textX, textY + i % 2 * 26, 20, 0);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the main-menu hint in state 1, then scrolls the current message up through a 150 x 20
     * window.
     */
    private void drawMessage(Graphics g) {
        int offsetX = 0;
        if (battleState == 1) {
            g.setClip(4 + offsetX, 295, 150, 20);
            if (this.enemyChanged) {
                GameUtil.drawString(g, "敌人更换" + this.enemy.name, 4 + offsetX, 295, -1, 0);
            } else {
                switch (this.menuCursor) {
                    case 0:
                        GameUtil.drawString(g, "技能选择", 4 + offsetX, 295, -1, 0);
                        break;
                    case 1:
                        GameUtil.drawString(g, "捕捉敌人", 4 + offsetX, 295, -1, 0);
                        break;
                    case 2:
                        GameUtil.drawString(g, "道具选择", 4 + offsetX, 295, -1, 0);
                        break;
                    case 3:
                        GameUtil.drawString(g, "脱离战斗", 4 + offsetX, 295, -1, 0);
                        break;
                    case 4:
                        GameUtil.drawString(g, "更换宠物", 4 + offsetX, 295, -1, 0);
                        break;
                    case 5:
                        GameUtil.drawString(g, "抛掷诱饵", 4 + offsetX, 295, -1, 0);
                        break;
                }
            }
            g.setClip(0, 0, 240, 320);
        }

        for (int i = 0; i < this.showText.length; ++i) {
            // Lines show only while resultMsgHold is set. messageScroll grows once per drawn line
            // each frame, and the text moves up messageScroll * 5 / lines / 2 px. With five lines
            // that is 1 px for every 2 counts.
            if (this.showText[i] != null && this.resultMsgHold != msgNull) {
                g.setClip(4 + offsetX, 295, 150, 20);
                GameUtil.drawString(g, this.showText[i], 4 + offsetX, 315 + i * 20 - this.messageScroll * 5 / this.showText.length / 2, -1, 0);
                g.setClip(0, 0, 240, 320);
                // When the count reaches 2 * (lines * 20 + 1) + 15, which is 217 for five lines,
                // the message is cleared to msgNull. That lets states 6 and 7 finish.
                if (++this.messageScroll >= 2 * (this.showText.length * 20 + 1) + 15) {
                    this.resultMsgHold = msgNull;
                    this.messageScroll = 0;
                }
            }
        }
    }

    /**
     * Result screen. It plays the victory animation, then shows the page for resultStage. After 11
     * ticks pause is set, which lets update perform one handleResult step. With transitionState 2,
     * a wipe closes 15 px per frame and calls finishBattle once it reaches 255.
     */
    private void drawResult(Graphics g) {
        if (!this.pause) {
            ++effectTick;
            if (effectTick > 10) {
                effectTick = 0;
                this.pause = true;
            }
        }
        int index = 0;
        int aliveCount = 0;
        int x = 37;
        int y = 85;
        StringBuffer strb = new StringBuffer();

        this.victoryAnim.drawFrame(g, 0, this.uiFrame, 110, 160, false);
        g.setClip(0, 0, 240, 320);
        this.uiFrame = this.uiFrame > 6 ? this.uiFrame - 1 : this.uiFrame + 1;
        // Only a win (from state 6) or a capture (from state 14) leads to the reward pages. Coming
        // from the main menu means a flight, and coming from anywhere else means a defeat.
        if (prevBattleState != 6 && prevBattleState != 14) {
            this.uiFrame = this.uiFrame > 6 ? this.uiFrame - 1 : this.uiFrame + 1;
            g.setClip(0, 0, 240, 320);
            if (prevBattleState != 1) {
                GameUtil.drawString(g, "全员阵亡", x, y, -1, 0);
            } else {
                GameUtil.drawString(g, "逃跑成功", x, y, -1, 0);
            }
        } else if (this.resultStage == 0) {
            for (int i = 0; i < Game.party.size(); ++i) {
                if (Game.party.get(i).isInBattle() && Game.party.get(i).getStat(0) > 0) {
                    ++aliveCount;
                }
            }

            strb.append("获得" + (50 + (this.rewardScript == null ? 0 : this.bonusMoney)) + "元！" + '\n');

            for (int i = 0; i < Game.party.size(); ++i) {
                if (Game.party.get(i).isInBattle() && Game.party.get(i).getStat(0) > 0) {
                    strb.append(Game.party.get(i).getName() + "获得了" + (1 + ActionNames.calcExp(1, this.bonusExp, this.enemy.stats[10]) / aliveCount * (Game.doubleExp ? 4 : 1)) + "点经验。" + '\n');
                }
            }
            String[] lines = GameUtil.wrapByWidth(strb.toString(), 130, Game.font);
            g.setClip(x, y, 180, 160);

            for (int i = 0; i < lines.length; ++i) {
                GameUtil.drawString(g, lines[i], x, y + index * 20, -1, 0);
                ++index;
            }
        } else if (this.resultStage == 1) {
            for (int i = 0; i < this.levelUpFlags.length; ++i) {
                if (this.levelUpFlags[i]) {
                    index = i;
                    break;
                }
            }
            // If no flag is set, index stays 0 and nothing is drawn.
            if (this.levelUpFlags[index]) {
                //判断是否满级
                if (Game.party.get(index).getStat(10) >= ActionNames.getSpeciesAttr(Game.party.get(index).getTypeId(), ActionNames.MAX_LEVEL)) {
                    GameUtil.drawString(g, Game.party.get(index).getName() + "升至满级了耶！", x, y, -1, 0);
                } else {
                    GameUtil.drawString(g, Game.party.get(index).getName() + "升至" + Game.party.get(index).getStat(10) + "了耶！", x, y, -1, 0);
                }
                //将升级数据显示
                for (int i = 0; i < 7; ++i) {
                    GameUtil.drawString(g, this.statNames[i] + "→" + Game.party.get(index).getStat(i), x, y + (i + 1) * 20, -1, 0);
                }
            }
        } else if (this.resultStage == 2) {
            for (int i = 0; i < this.evolveFlags.length; ++i) {
                if (this.evolveFlags[i]) {
                    index = i;
                    break;
                }
            }

            if (this.evolveFlags[index]) {
                GameUtil.drawString(g, Game.party.get(index).getName() + "进化了耶！", x, y, -1, 0);

                for (int i = 0; i < 7; ++i) {
                    GameUtil.drawString(g, this.statNames[i] + "→" + Game.party.get(index).getStat(i), x, y + (i + 1) * 20, -1, 0);
                }
            }
        } else if (this.resultStage == 3) {
            // Shows the first pet with a pending new skill. When its skills are full, the current
            // skills are listed and the one at skillIndex is redrawn on top in colour -65536.
            for (int i = 0; i < this.learnedSkills.length; ++i) {
                if (this.learnedSkills[i] != -1) {
                    index = i;
                    break;
                }
            }

            if (this.learnedSkills[index] != -1) {
                String[] lines = this.skillFullFlags[index] ? GameUtil.wrapByWords(Game.party.get(index).getName() + "领悟新技能了耶！技能已满,请选择技能替换" + Skill.names[this.learnedSkills[index]], 140, Game.font) : GameUtil.wrapByWords(Game.party.get(index).getName() + "领悟新技能了耶！", 140, Game.font);
                int longest = 0;

                for (int i = 0; i < lines.length; ++i) {
                    if (longest < lines[i].length()) {
                        longest = lines[i].length();
                    }
                    GameUtil.drawString(g, lines[i], x, y + i * 20, -1, 0);
                }

                if (this.skillFullFlags[index]) {
                    for (int i = 0; i < Game.party.get(index).getSkills().length; ++i) {
                        GameUtil.drawString(g, Skill.names[Game.party.get(index).getSkill(i)], x, y + (i + lines.length) * 20, -1, 0);
                        if (i == this.skillIndex) {
                            GameUtil.drawString(g, Skill.names[Game.party.get(index).getSkill(i)], x, y + (i + lines.length) * 20, -65536, 0);
                        }
                    }
                }
            }
        }

        // The closing wipe mirrors the intro's, growing instead of shrinking.
        if (this.game.transitionState == 2) {
            this.game.wipeWidth += 15;
            g.setColor(0);

            for (int row = 0; row < 160; row += 2) {
                g.fillRect(0, row * 2, this.game.wipeWidth, 2);
            }

            for (int row = 1; row < 160; row += 2) {
                g.fillRect(240 - this.game.wipeWidth, row * 2, this.game.wipeWidth, 2);
            }

            // 255 is past the 240-px width, so the screen is fully covered before finishBattle
            // runs.
            if (this.game.wipeWidth >= 255) {
                this.finishBattle();
            }
        }
    }

    /**
     * Draws the current tip in a dialog box, scrolling up 1 px per frame from the bottom. After
     * (lines + 3) * 20 frames, for example 120 for three lines, Game.tipShowing is cleared and
     * input resumes.
     */
    private void drawTip(Graphics g) {
        Game.drawDialogBox(g, 0, 245, 240, 75, true);
        g.setClip(5, 250, 235, 65);

        for (int i = 0; i < this.tipLines.length; ++i) {
            GameUtil.drawString(g, this.tipLines[i], 5, 320 - this.tipScroll + i * 20, 0, 16777215);
        }

        ++this.tipScroll;
        if (this.tipScroll > (this.tipLines.length + 3) * 20) {
            Game.tipShowing = false;
        }
    }

    /**
     * Handles input for the current state, but only while no tip is showing.
     */
    void update() {
        //假如提示框没有显示
        if (!Game.tipShowing) {
            // Tips 0, 2 and 4 are each followed at once by the next tip, so they show in the pairs
            // 0-1, 2-3 and 4-5.
            if (this.tutorialScript != null && (this.tipIndex == 0 || this.tipIndex == 2 || this.tipIndex == 4)) {
                this.showTip();
            } else {
                if (this.waitCancel && Game.isCancelPressed()) {
                    this.waitCancel = false;
                }

                switch (battleState) {
                    case 1:
                        this.handleMainMenu();
                        break;
                    case 4:
                        this.handleSkillMenu();
                        break;
                    case 10:
                        // One result step runs per pause, so result pages advance on the
                        // drawResult timer rather than on a key press.
                        if (this.pause) {
                            this.pause = false;
                            this.handleResult();
                        }
                        break;
                    case 12:
                        this.handleItemMenu();
                        break;
                    case 15:
                    case 16:
                        this.handleCaptureMenu();
                        break;
                }
            }
        }
    }

    /**
     * Main menu. Left and right move the cursor around six entries, and confirm opens the chosen
     * action.
     */
    private void handleMainMenu() {
        if (this.enemyChanged) {
            this.enemyChanged = false;
        }

        if (Game.isLeftPressed()) {
            this.uiFrame = 0;
            --this.menuCursor;
            // During a tutorial each move is undone unless tipIndex is 8, so the cursor stays
            // where showTip put it.
            if (this.tutorialScript != null && this.tipIndex != 8) {
                ++this.menuCursor;
            }

            if (this.menuCursor < 0) {
                this.menuCursor = 5;
            }
        }

        if (Game.isRightPressed()) {
            this.uiFrame = 0;
            ++this.menuCursor;
            if (this.tutorialScript != null && this.tipIndex != 8) {
                --this.menuCursor;
            }

            if (this.menuCursor > 5) {
                this.menuCursor = 0;
            }
        }

        if (Game.isConfirmPressed()) {
            this.uiFrame = 0;
            switch (this.menuCursor) {
                case 0:
                    this.openMenu = 0;
                    this.changeState(4);
                    break;
                case 1:
                    // The capture throw is primed through resetTurn before the ball is picked.
                    // changeState(12) then replaces state 13, which leaves 13 in prevBattleState.
                    this.openMenu = 1;
                    this.resetTurn();
                    this.changeState(12);
                    this.itemList = Game.bag.findItemsByType(3);
                    break;
                case 2:
                    this.openMenu = 2;
                    this.changeState(12);
                    this.itemList = Game.bag.findItemsByType(1);
                    break;
                case 3:
                    this.openMenu = 3;
                    // Flight outside type 1 succeeds when randomBelow(100) is below 15. It then
                    // jumps straight to the result with prevBattleState 1. A failure hands the
                    // turn to the enemy.
                    if (battleType != 1) {
                        if (GameUtil.randomBelow(100) < 15) {
                            prevBattleState = battleState;
                            battleState = 10;
                        } else {
                            if (this.tutorialScript != null) {
                                this.skillIndex = this.tutorialSkillIndex++ % this.enemySkills.length;
                            } else {
                                this.skillIndex = GameUtil.randomBelow(this.enemySkills.length);
                            }

                            effectValues[0] = this.calcDamage(this.skillIndex, true);
                            effectValues[1] = 0;
                            effectValues[3] = 0;
                            this.setDefaultTiming();
                            this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSkill, true, true), 130, Game.font);
                            this.changeState(9);
                        }
                    } else if (this.tutorialScript != null) {
                        prevBattleState = battleState;
                        battleState = 10;
                    } else {
                        this.skillIndex = GameUtil.randomBelow(this.enemySkills.length);
                        effectValues[0] = this.calcDamage(this.skillIndex, true);
                        effectValues[1] = 0;
                        effectValues[3] = 0;
                        this.setDefaultTiming();
                        this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSkill, true, true), 130, Game.font);
                        this.changeState(9);
                    }
                    break;
                case 4:
                    this.openMenu = 4;
                    this.changeState(15);
                    break;
                case 5:
                    this.openMenu = 5;
                    this.changeState(12);
                    this.itemList = Game.bag.findItemsByType(2);
                    break;
            }
        }
    }

    /**
     * Pet switch list for states 15 and 16. The cursor wraps over the benched pets, for example 0
     * to 1 for a party of three.
     */
    private void handleCaptureMenu() {
        if (Game.isUpPressed()) {
            //光标上移
            this.partyCursor = --this.partyCursor < 0 ? Game.party.size() - 2 : this.partyCursor;
        }

        if (Game.isDownPressed()) {
            //光标下移
            this.partyCursor = ++this.partyCursor > Game.party.size() - 2 ? 0 : this.partyCursor;
        }

        // Confirm needs at least two pets in the party.
        if (Game.isConfirmPressed() && this.partyCursor < Game.party.size() && Game.party.size() != 1) {
            //假如宠物未存活，则直接返回
            if (Game.party.get(this.partyOrder[this.partyCursor]).getStat(0) <= 0) {
                return;
            }
            this.switchPet(this.partyCursor);
        }
        if (Game.isCancelPressed()) {
            // After the active pet has fallen (state 16), cancel cannot return to the menu. The
            // first living benched pet is sent in instead.
            if (battleState == 16) {
                for (int i = 0; i < Game.party.size(); ++i) {
                    if (Game.party.get(this.partyOrder[i]).getStat(0) > 0) {
                        this.partyCursor = i;
                        break;
                    }
                }
                this.switchPet(this.partyCursor);
                this.submenuFrame = 0;
                this.partyCursor = 0;
            } else {
                this.submenuFrame = 0;
                this.partyCursor = 0;
                this.changeState(1);
            }
        }
    }

    /**
     * Bag list for capture balls (openMenu 1), items (2) and bait (5). Confirm checks the item's
     * values before using it, so an item of the wrong kind does nothing.
     */
    private void handleItemMenu() {
        //向上移动光标
        if (Game.isUpPressed()) {
            // The cursor wraps over itemList.
            this.skillIndex = --this.skillIndex < 0 ? this.itemList.length - 1 : this.skillIndex;
        }

        //向下移动光标
        if (Game.isDownPressed()) {
            this.skillIndex = ++this.skillIndex > this.itemList.length - 1 ? 0 : this.skillIndex;
        }

        if (Game.isConfirmPressed()) {
            //道具数量为0就返回
            if (this.itemList.length <= 0) {
                return;
            }

            switch (this.openMenu) {
                case 1:
                    // A ball needs values 3 and 7. It sets no effect amounts, uses up one ball and
                    // goes to the capture throw in state 14.
                    if (Game.bag.getItemValue(this.itemList[this.skillIndex], 1) == 3 && Game.bag.getItemValue(this.itemList[this.skillIndex], 2) == 7) {
                        effectValues[0] = 0;
                        effectValues[1] = 0;
                        effectValues[2] = 4;
                        effectValues[3] = 0;
                        this.showText = GameUtil.wrapByWidth(this.buildMessage(msgBag, false, false), 130, Game.font);
                        effectTick = 0;
                        this.messageScroll = 0;
                        Game.bag.decayItem(this.itemList[this.skillIndex]);
                        this.changeState(14);
                    }
                    break;
                case 2:
                    // The item's values 4 and 5 are the amounts added to stats 0 and 1 over 5
                    // ticks in state 7.
                    if (Game.bag.getItemValue(this.itemList[this.skillIndex], 1) == 2) {
                        this.showText = GameUtil.wrapByWidth(this.buildMessage(msgBag, false, false), 130, Game.font);
                        effectValues[0] = Game.bag.getItemValue(this.itemList[this.skillIndex], 4);
                        effectValues[1] = Game.bag.getItemValue(this.itemList[this.skillIndex], 5);
                        effectValues[2] = 5;
                        effectValues[3] = 0;
                        effectTick = 0;
                        this.messageScroll = 0;
                        Game.bag.decayItem(this.itemList[this.skillIndex]);
                        this.changeState(7);
                    }
                    break;
                case 5:
                    //诱饵
                    if (Game.bag.getItemValue(this.itemList[this.skillIndex], 1) == 3 && Game.bag.getItemValue(this.itemList[this.skillIndex], 2) == 8) {
                        this.showText = GameUtil.wrapByWidth(this.buildMessage(msgBag, false, false), 130, Game.font);
                        effectValues[0] = 0;
                        effectValues[1] = 0;
                        effectValues[2] = 5;
                        // Bait lowers stat 9 by 5, plus 5 for each type step above 24. Type 24
                        // gives -5 and type 26 gives -15.
                        effectValues[3] = -(5 + (Game.bag.getItemType(this.itemList[this.skillIndex]) - 24) * 5);
                        effectTick = 0;
                        this.messageScroll = 0;
                        Game.bag.decayItem(this.itemList[this.skillIndex]);
                        this.changeState(6);
                    }
                    break;
                default:
                    break;
            }
        }
        if (Game.isCancelPressed()) {
            this.submenuFrame = 0;
            this.skillIndex = 0;
            this.changeState(1);
        }
    }

    /**
     * Skill list. Confirm pays the skill's cost from stat 1, takes any shortfall from stat 0, and
     * starts the partner's attack in state 3.
     */
    private void handleSkillMenu() {
        if (Game.isUpPressed()) {
            this.skillIndex = --this.skillIndex < 0 ? this.playerSkills.length - 1 : this.skillIndex;
        }

        if (Game.isDownPressed()) {
            this.skillIndex = ++this.skillIndex > this.playerSkills.length - 1 ? 0 : this.skillIndex;
        }

        if (Game.isConfirmPressed()) {
            switch (this.skillIndex) {
                case 0:
                    this.skillIndex = 0;
                    break;
                case 1:
                    this.skillIndex = 1;
                    break;
                case 2:
                    this.skillIndex = 2;
                    break;
                case 3:
                    this.skillIndex = 3;
                    break;
                default:
                    break;
            }

            if (this.playerSkills[this.skillIndex] == null) {
                return;
            }

            // For example, a cost of 20 with 5 in stat 1 and 30 in stat 0 leaves stat 1 at 0 and
            // stat 0 at 15.
            if (this.getSkillCost(this.skillIndex) > player.stats[1]) {
                //体力与精力都不足时
                if (player.stats[0] - (this.getSkillCost(this.skillIndex) - player.stats[1]) <= 0) {
                    // This text is built before the skill message. buildMessage records its type
                    // in resultMsgHold, so the skill message's type is the one kept.
                    String spent = this.buildMessage(msgExhausted, false, false);
                    player.stats[0] = 0;
                    player.stats[1] = 0;
                    if (this.tutorialScript != null) {
                        this.skillIndex = this.tutorialSkillIndex++ % this.enemySkills.length;
                    } else {
                        this.skillIndex = GameUtil.randomBelow(this.enemySkills.length);
                    }
                    effectValues[0] = this.calcDamage(this.skillIndex, true);
                    effectValues[1] = 0;
                    effectValues[3] = 0;
                    this.setDefaultTiming();
                    // Both messages are joined and wrapped at 104 px instead of 130.
                    this.showText = GameUtil.wrapByWidth(spent + '\n' + this.buildMessage(msgSkill, true, true), 104, Game.font);
                    // The partner is left at 0, and the enemy attacks straight away.
                    this.changeState(9);
                    return;
                } else {
                    //精力不够，用体力补足
                    player.stats[0] -= this.getSkillCost(this.skillIndex) - player.stats[1];
                    player.stats[1] = 0;
                    effectValues[0] = this.calcDamage(this.skillIndex, false);
                    this.setDefaultTiming();
                    this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSkill, false, true), 130, Game.font);
                    effectTick = 0;
                }
            } else {
                player.stats[1] -= this.getSkillCost(this.skillIndex);
                effectValues[0] = this.calcDamage(this.skillIndex, false);
                this.setDefaultTiming();
                this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSkill, false, true), 130, Game.font);
                effectTick = 0;
            }

            this.changeState(3);
        }

        if (Game.isCancelPressed()) {
            this.skillIndex = 0;
            this.submenuFrame = 0;
            this.changeState(1);
        }
    }

    //战斗结算
    private void handleResult() {
        // A defeat (from state 7) sets stage 1 when Game.reviveOnDefeat holds and -1 otherwise;
        // finishBattle turns -1 into game over. A flight (from state 1) ends at stage 4. Both
        // start the closing wipe.
        if (prevBattleState != 6 && prevBattleState != 14) {
            if (prevBattleState == 7) {
                if (Game.reviveOnDefeat) {
                    this.resultStage = 1;
                } else {
                    this.resultStage = -1;
                }

                this.game.transitionState = 2;
            } else if (prevBattleState == 1) {
                this.resultStage = 4;
                this.game.transitionState = 2;
            }
        } else if (this.resultStage == 0) {
            int aliveCount = 0;

            //更新出战宠物属性
            for (int i = 0; i < player.stats.length; ++i) {
                Game.party.get(this.activePet).setStat(i, player.stats[i]);
            }
            // After a capture (from state 14), the last party slot holds the new pet. It is left
            // out of the count and the rewards.
            for (int i = 0; i < (prevBattleState == 14 ? Game.party.size() - 1 : Game.party.size()); ++i) {
                if (Game.party.get(i).isInBattle() && Game.party.get(i).getStat(0) > 0) {
                    ++aliveCount;
                }
            }

            for (int i = 0; i < (prevBattleState == 14 ? Game.party.size() - 1 : Game.party.size()); ++i) {
                if (Game.party.get(i).isInBattle() && Game.party.get(i).getStat(0) > 0) {
                    if (Game.doubleExp) {
                        // Experience is 1 + calcExp / aliveCount, with the quotient times 4 under
                        // double experience. The integer division truncates before the multiply.
                        Game.party.get(i).setStat(11, Game.party.get(i).getStat(11) + 1 + ActionNames.calcExp(1, this.bonusExp, this.enemy.stats[10]) / aliveCount * 4);
                    } else {
                        Game.party.get(i).setStat(11, Game.party.get(i).getStat(11) + 1 + ActionNames.calcExp(1, this.bonusExp, this.enemy.stats[10]) / aliveCount);
                    }
                    // oldLevel is read before tryLevelUp, so findNewSkill can search the levels
                    // just gained.
                    int oldLevel = Game.party.get(i).getStat(10);
                    Game.party.get(i).setInBattle(false);
                    //升级判断
                    if (ActionNames.tryLevelUp(i)) {
                        ++this.resultCounts[0];
                        this.levelUpFlags[i] = true;
                    } else {
                        this.levelUpFlags[i] = false;
                    }
                    //进化判断
                    if (ActionNames.tryEvolve(i)) {
                        this.evolveFlags[i] = true;
                        this.levelUpFlags[i] = false;
                        --this.resultCounts[0];
                        ++this.resultCounts[1];
                    } else {
                        this.evolveFlags[i] = false;
                    }
                    //判断技能的领悟
                    if (ActionNames.findNewSkill(Game.party.get(i).getTypeId(), oldLevel, Game.party.get(i).getStat(10)) != -1) {
                        this.learnedSkills[i] = ActionNames.findNewSkill(Game.party.get(i).getTypeId(), oldLevel, Game.party.get(i).getStat(10));
                        ++this.resultCounts[2];
                        int skillCount = 0;
                        for (int j = 0; j < Game.party.get(i).getSkills().length; ++j) {
                            if (Game.party.get(i).getSkill(j) != -1) {
                                ++skillCount;
                            }
                        }

                        // Four or more filled slots mean the player must pick one to replace in
                        // stage 3.
                        if (skillCount >= 4) {
                            this.skillFullFlags[i] = true;
                        } else {
                            this.skillFullFlags[i] = false;
                        }
                    } else {
                        this.learnedSkills[i] = -1;
                        this.skillFullFlags[i] = false;
                    }
                } else {
                    this.evolveFlags[i] = false;
                    this.levelUpFlags[i] = false;
                    this.learnedSkills[i] = -1;
                    this.skillFullFlags[i] = false;
                    Game.party.get(i).setInBattle(false);
                }
            }

            // With level-ups, stage 1 goes on to new skills (3) before evolutions (2). Without
            // level-ups, evolutions come first. With nothing to show, the wipe starts at once.
            if (this.resultCounts[0] == 0) {
                if (this.resultCounts[1] != 0) {
                    this.resultStage = 2;
                } else {
                    this.resultStage = 4;
                    this.game.transitionState = 2;
                }
            } else {
                this.resultStage = 1;
            }
        } else if (this.resultStage == 1) {
            // One pet per step: the first set flag is cleared and its count lowered.
            for (int i = 0; i < this.levelUpFlags.length; ++i) {
                if (this.levelUpFlags[i]) {
                    --this.resultCounts[0];
                    this.levelUpFlags[i] = false;
                    break;
                }
            }

            if (this.resultCounts[0] <= 0) {
                if (this.resultCounts[2] <= 0) {
                    if (this.resultCounts[1] != 0) {
                        this.resultStage = 2;
                    } else {
                        this.resultStage = 4;
                        this.game.transitionState = 2;
                    }
                } else {
                    this.resultStage = 3;
                }
            }
        } else if (this.resultStage == 2) {
            for (int i = 0; i < this.evolveFlags.length; ++i) {
                if (this.evolveFlags[i]) {
                    // An evolved pet gets the skill set for its species and level.
                    Game.party.get(i).setSkills(ActionNames.skillsForLevel(Game.party.get(i).getTypeId(), Game.party.get(i).getStat(10), (byte) 0, 4));
                    --this.resultCounts[1];
                    this.evolveFlags[i] = false;
                    break;
                }
            }

            if (this.resultCounts[1] <= 0) {
                if (this.resultCounts[2] > 0) {
                    this.resultStage = 3;
                } else {
                    this.resultStage = 4;
                    this.game.transitionState = 2;
                }
            }
        } else if (this.resultStage == 3) {
            // Works on the first pet with a pending skill. With room left, the skill goes into the
            // first empty slot. Otherwise up and down pick a slot, confirm overwrites it, and
            // cancel drops the new skill.
            int i = 0;

            while (i < this.learnedSkills.length) {
                if (this.learnedSkills[i] == -1) {
                    ++i;
                } else {
                    //技能栏已满时由玩家选择替换
                    if (this.skillFullFlags[i]) {
                        if (Game.isUpPressed()) {
                            this.skillIndex = --this.skillIndex < 0 ? Game.party.get(i).getSkills().length - 1 : this.skillIndex;
                        } else if (Game.isDownPressed()) {
                            this.skillIndex = ++this.skillIndex > Game.party.get(i).getSkills().length - 1 ? 0 : this.skillIndex;
                        } else if (Game.isCancelPressed()) {
                            this.skillFullFlags[i] = false;
                            --this.resultCounts[2];
                            this.learnedSkills[i] = -1;
                        } else if (Game.isConfirmPressed()) {
                            Game.party.get(i).setSkill(this.skillIndex, this.learnedSkills[i]);
                            this.skillFullFlags[i] = false;
                            --this.resultCounts[2];
                            this.learnedSkills[i] = -1;
                        }
                    } else {
                        // The array gets one extra slot set to -1, so a free slot always exists.
                        // For example, {3, 8, -1} becomes {3, 8, new, -1}.
                        int[] skills = new int[Game.party.get(i).getSkills().length + 1];

                        for (int j = 0; j < Game.party.get(i).getSkills().length; ++j) {
                            skills[j] = Game.party.get(i).getSkill(j);
                        }

                        skills[Game.party.get(i).getSkills().length] = -1;

                        for (int j = 0; j < skills.length; ++j) {
                            if (skills[j] == -1) {
                                skills[j] = this.learnedSkills[i];
                                --this.resultCounts[2];
                                this.learnedSkills[i] = -1;
                                break;
                            }
                        }
                        Game.party.get(i).setSkills(skills);
                    }
                    break;
                }
            }

            if (this.resultCounts[2] <= 0) {
                if (this.resultCounts[1] != 0) {
                    this.resultStage = 2;
                } else {
                    this.resultStage = 4;
                    this.game.transitionState = 2;
                }
            }
        }
    }

    /**
     * Frees the throw-sequence images and drops the references before asking for garbage
     * collection.
     */
    private void releaseAnims() {
        this.throwAnim.releaseImages();
        this.rollAnim.releaseImages();
        this.ballAnim.releaseImages();
        this.ballAnim = null;
        this.hitEffectAnim.releaseImages();
        this.hitEffectAnim = null;
        this.throwAnim = null;
        this.rollAnim = null;
        GameUtil.collectGarbage();
    }

    /**
     * Tears the battle down. It frees the animations, images and skills, clears the battle data
     * shared through Game, and hands control back to the map script with field music.
     */
    private void endBattle() {
        this.releaseAnims();
        this.releaseImages();
        if (this.enemySkills != null) {
            for (int i = 0; i < this.enemySkills.length; ++i) {
                if (this.enemySkills[i] != null) {
                    this.enemySkills[i].release();
                }
            }

            this.enemySkills = null;
        }
        //战斗结束时的注销操作
        this.introScript = null;
        this.tutorialScript = null;
        Game.battleData = null;
        Game.battleNpc = null;
        this.game.battleTarget = null;
        this.background = null;
        this.introScript = null;
        this.tutorialScript = null;
        this.rewardScript = null;
        this.victoryFlag = false;
        this.waitCancel = false;
        this.bonusExp = 0;
        this.partySizeAtStart = 0;
        this.enemiesLeft = 0;
        this.game.transitionState = 4;
        this.clearState();
        GameUtil.collectGarbage();
        this.enemy = null;

        // An actor that started the battle and is in mode 1 is set to mode 4, unblocked and added
        // to the moving actors, with its timer restarted.
        if (this.game.actorBattle) {
            this.game.actorBattle = false;
            Actor actor = this.game.scriptRunner.findActor(this.game.battleActorId);
            this.game.battleActorId = null;
            if (actor.mode == 1) {
                actor.mode = 4;
                actor.blocked = false;
                actor.startTime = System.currentTimeMillis();
                Game.movingActors.addElement(actor);
            }
        }
        Game.imageCache.clear();
        Game.world.dirty = true;
        this.game.scriptRunner.setState(3);
        this.game.playMusic(1, Game.musicFiles[Game.musicIndex]);

        try {
            Thread.sleep(1L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        GameUtil.collectGarbage();
    }

    /**
     * Frees the HUD images and the partner with its skills.
     */
    private void releaseImages() {
        this.uiAnims[0].releaseImages();
        this.uiAnims[0] = null;
        this.uiAnims = null;
        this.victoryAnim.releaseImages();
        this.victoryAnim = null;
        this.shadow = null;
        this.hpBar = null;
        this.mpBar = null;
        this.wildnessBar = null;
        this.buffIcons = null;
        this.releasePartner();
        GameUtil.collectGarbage();
    }

    private void releasePartner() {
        player.release();

        for (int i = 0; i < this.playerSkills.length; ++i) {
            if (this.playerSkills[i] != null) {
                this.playerSkills[i].release();
            }
        }

        this.playerSkills = null;
        this.digitsImage = null;
        this.damageDigits = null;
    }

    /**
     * Drops the per-battle arrays and resets the menu and effect counters. resetBattle rebuilds
     * them for the next battle.
     */
    private void clearState() {
        this.levelUpFlags = null;
        this.evolveFlags = null;
        this.partyOrder = null;
        this.learnedSkills = null;
        this.skillFullFlags = null;
        this.resultStage = 0;
        this.activePet = 0;
        effectTick = 0;
        this.submenuFrame = 0;
        this.uiFrame = 0;
        this.menuCursor = 0;
        effectValues[0] = 0;
        effectValues[1] = 0;
        effectValues[2] = 0;
    }

    /**
     * Returns -1 for a negative row or column instead of indexing the table.
     */
    static int getSkillStat(int row, int column) {
        return row >= 0 && column >= 0 ? skillTable[row][column] : -1;
    }

    /**
     * Cost of a partner skill: attribute 3, the number shown beside it in the skill list.
     */
    int getSkillCost(int index) {
        return this.playerSkills[index].getAttr(3);
    }

    /**
     * Default effect: 10 ticks and no bait change. Callers set effectValues[0] themselves.
     */
    public void setDefaultTiming() {
        effectValues[2] = 10;
        effectValues[3] = 0;
    }

    //计算伤害数值
    int calcDamage(int index, boolean byEnemy) {
        int power;
        int defense;
        int base;
        int damage;
        if (byEnemy) {
            power = this.enemySkills[index].getAttr(2);
            // Skills with attribute 1 below 6 use the attacker's stat 4 against the defender's
            // stat 5, listed in statNames as magic attack and magic defence. Other skills use stat
            // 2 against stat 3, attack and defence.
            if (this.enemySkills[index].getAttr(1) < 6) {
                defense = player.stats[5];
                // Example: power 40, attack 60 and defence 20 give base 10 + 30 - 5 = 35, and
                // damage 35 + 2 + randomBelow(10) + 1.
                base = power / 4 + this.enemy.stats[4] / 2 - defense / 4;
                damage = base + base / 16 + GameUtil.randomBelow(10) + 1;
            } else {
                defense = player.stats[3];
                base = power / 4 + this.enemy.stats[2] / 2 - defense / 4;
                damage = base + base / 16 + GameUtil.randomBelow(10) + 1;
            }

            // applyAffinity weighs in the skill's attribute 1, the defender's stat 7 and the
            // attacker's stat 8.
            damage = ActionNames.applyAffinity(this.enemySkills[index].getAttr(1), damage, player.stats[7], this.enemy.stats[8]);
        } else {
            power = this.playerSkills[index].getAttr(2);
            if (this.playerSkills[index].getAttr(1) < 6) {
                defense = this.enemy.stats[5];
                base = power / 4 + (player.stats[4] / 2 - defense / 4);
                damage = base + base / 16 + GameUtil.randomBelow(10) + 1;
            } else {
                defense = this.enemy.stats[3];
                base = power / 4 + player.stats[2] / 2 - defense / 4;
                damage = base + base / 16 + GameUtil.randomBelow(10) + 1;
            }
            damage = ActionNames.applyAffinity(this.playerSkills[index].getAttr(1), damage, this.enemy.stats[7], player.stats[8]);
        }
        // The result is a change to the target's stat 0. A non-negative value becomes -10, and a
        // negative one is truncated toward zero to a multiple of 10: -37 gives -30 and -5 gives 0.
        return damage >= 0 ? -10 : damage / 10 * 10;
    }

    /**
     * Keeps the old state, which many branches read to learn how the current state was reached.
     */
    void changeState(int state) {
        prevBattleState = battleState;
        battleState = state;
    }

    /**
     * Ends a battle after the closing wipe. It pays the win reward, tears the battle down and
     * picks the next game phase: 19 with a status image for a defeat without revive, 10 otherwise.
     */
    private void finishBattle() {
        this.game.transitionState = 4;
        if (this.resultStage != -1) {
            // a flight, or a defeat with revive on, ends here too: only a win pays
            boolean won = prevBattleState == 6 || prevBattleState == 14;
            if (battleType != 0) {
                if (won && this.rewardScript != null) {
                    this.game.money += this.bonusMoney;
                    Game.bag.addItem(this.rewardItem, 1);
                    this.game.scriptRunner.loadScript(this.rewardScript);
                }
            } else if (won) {
                this.game.money += 50;
            }

            this.endBattle();
            Game.phase = 10;
        } else {
            this.endBattle();
            Game.statusImage = Game.loadImage("sw001", 3, null);
            Game.phase = 19;
        }
    }

    /**
     * Decides a capture with the thrown ball. It needs a party under 5 and a wild battle. The ball
     * lowers the enemy's stat 9 by 5 per (item type % 17), and the result must be under maxHp *
     * 100 / current HP. For example, 60 with a type-18 ball gives 55, which is below 100 at full
     * HP. randomBelow(55) must then come out even.
     */
    private boolean tryCapture() {
        if (Game.party.size() < 5) {
            if (battleType == 0 && this.enemy.stats[9] - Game.bag.getItemType(this.itemList[this.skillIndex]) % 17 * 5 < this.enemy.maxHp * 100.0 / this.enemy.stats[0]) {
                if (GameUtil.randomBelow(this.enemy.stats[9] - Game.bag.getItemType(this.itemList[this.skillIndex]) % 17 * 5) % 2 == 0) {
                    // The new pet keeps the enemy's species, stat 9, level and stats 12 and 13,
                    // and takes its title as its name.
                    Game.party.add(new GameEvent(this.enemy.spriteId, this.enemy.stats[9], this.enemy.stats[10], 0, this.enemy.stats[12], this.enemy.stats[13]), false);
                    Game.party.get(Game.party.size() - 1).setName(Fighter.titles[this.enemy.spriteId]);
                    this.showText = GameUtil.splitLines("诱捕成功！");
                    effectValues[2] = 3;
                    return true;
                }
                this.showText = GameUtil.splitLines("敌人精力旺盛,捕捉失败！");
                effectValues[2] = 3;
            } else {
                this.showText = GameUtil.splitLines("敌人过于野蛮,捕捉失败！");
                effectValues[2] = 3;
            }
        } else {
            this.showText = GameUtil.splitLines("宠物队伍已满！");
            effectValues[2] = 3;
        }

        return false;
    }

    /**
     * Leaves the battle outside the result flow and turns the player's actor to the leader's
     * direction. It uses setFacing when the directions already match and applyDirection otherwise.
     */
    void leaveBattle() {
        this.endBattle();
        if (this.game.scriptRunner.findActor(this.game.playerActorId).moved) {
            if (this.game.scriptRunner.findActor(this.game.playerActorId).direction == Game.leader.direction) {
                this.game.scriptRunner.findActor(this.game.playerActorId).setFacing(Game.leader.direction);
            } else {
                this.game.scriptRunner.findActor(this.game.playerActorId).applyDirection(Game.leader.direction);
            }
        }

        ScriptRunner.state = 5;
        Game.phase = 10;
    }

    // 除出战宠物外没有存活的宠物时返回true
    private boolean isPartyDefeated() {
        for (byte i = 0; i < Game.party.size(); ++i) {
            if (i != this.activePet && Game.party.get(i).getStat(0) > 0) {
                return false;
            }
        }

        return true;
    }

    //宠物替换操作,传参为替换的宠物位置
    private void switchPet(int slot) {
        // All 14 stats and both maxima go back to the outgoing pet first, so the damage it took is
        // kept.
        for (int i = 0; i < 14; ++i) {
            Game.party.get(this.activePet).setStat(i, player.stats[i]);
        }
        Game.party.get(this.activePet).setMaxHp(player.maxHp);
        Game.party.get(this.activePet).setMaxMp(player.maxMp);
        byte previous = (byte) this.activePet;
        // The chosen benched index becomes active, and the old active index takes its bench slot.
        this.activePet = this.partyOrder[slot];
        this.partyOrder[slot] = previous;
        //清空技能储存
        for (int i = 0; i < this.playerSkills.length; ++i) {
            if (this.playerSkills[i] != null) {
                this.playerSkills[i].data.releaseImages();
            }
            this.playerSkills[i] = null;
        }
        // Unlike setPartner, this keeps every skill slot the pet has.
        this.playerSkills = new Skill[Game.party.get(this.activePet).getSkills().length];
        for (int i = 0; i < this.playerSkills.length; ++i) {
            if (Game.party.get(this.activePet).getSkill(i) != -1) {
                this.playerSkills[i] = new Skill(Game.party.get(this.activePet).getSkill(i), 0);
            }
        }
        if (Game.party.get(this.activePet) != null) {
            Game.party.get(this.activePet).setInBattle(true);
            player = new Fighter(Game.party.get(this.activePet), Game.party.get(this.activePet).getTypeId(), false);
            player.maxHp = Game.party.get(this.activePet).getMaxHp();
            player.maxMp = Game.party.get(this.activePet).getMaxMp();
            // resetTurn replaces this text with the summon message.
            this.showText = GameUtil.wrapByWidth(this.buildMessage(msgSkill, true, true), 130, Game.font);
        }

        this.resetTurn();
    }

    /**
     * Counts down the remaining enemies. With some left, the next id (clamped to the last)
     * replaces the released enemy, and play returns to the menu with the change announced.
     * Otherwise the battle ends as a win in state 10.
     */
    private void nextEnemy() {
        --this.enemiesLeft;
        if (this.enemiesLeft > 0) {
            enemyIndex = enemyIndex + 1 >= enemyIds.length ? enemyIds.length - 1 : enemyIndex + 1;
            this.enemy.release();
            this.enemy = new Fighter(null, enemyIds[enemyIndex], true);
            this.enemy.setDefaultSize();
            this.enemy.name = Fighter.titles[this.enemy.spriteId];
            int[] skillIds = ActionNames.skillsForLevel(this.enemy.spriteId, this.enemy.stats[10], (byte) 0, 4);
            this.enemySkills = new Skill[skillIds.length];

            for (int i = 0; i < this.enemySkills.length; ++i) {
                if (skillIds[i] != -1) {
                    this.enemySkills[i] = new Skill(skillIds[i], 0);
                }
            }
            effectTick = 0;
            this.changeState(1);
            this.enemyChanged = true;
            this.messageScroll = 0;
        } else {
            effectTick = 0;
            this.changeState(10);
        }
    }

    /**
     * Builds the text for a message type and makes it current: the scroll restarts and
     * resultMsgHold takes the type. byEnemy picks the acting side, and flag picks between the two
     * texts for flee and exhaustion.
     */
    private String buildMessage(byte type, boolean byEnemy, boolean flag) {
        StringBuffer text = new StringBuffer();
        this.messageScroll = 0;
        this.resultMsgHold = type;
        switch (this.resultMsgHold) {
            case msgSkill:
                // All four skill slots build the same text: the user's name, the skill, the target
                // and effectValues[0]. A skillIndex outside 0 to 3 gives an empty message.
                switch (this.skillIndex) {
                    case 0:
                        text.append(byEnemy ? this.enemy.name : player.name);
                        text.append("使用");
                        text.append(byEnemy ? this.enemySkills[this.skillIndex].getName() : this.playerSkills[this.skillIndex].getName());
                        text.append('\n');
                        text.append("对");
                        text.append(byEnemy ? player.name : this.enemy.name);
                        text.append("造成");
                        text.append(effectValues[0]);
                        text.append("伤害");
                        break;
                    case 1:
                        text.append(byEnemy ? this.enemy.name : player.name);
                        text.append("使用");
                        text.append(byEnemy ? this.enemySkills[this.skillIndex].getName() : this.playerSkills[this.skillIndex].getName());
                        text.append('\n');
                        text.append("对");
                        text.append(byEnemy ? player.name : this.enemy.name);
                        text.append("造成");
                        text.append(effectValues[0]);
                        text.append("伤害");
                        break;
                    case 2:
                        text.append(byEnemy ? this.enemy.name : player.name);
                        text.append("使用");
                        text.append(byEnemy ? this.enemySkills[this.skillIndex].getName() : this.playerSkills[this.skillIndex].getName());
                        text.append('\n');
                        text.append("对");
                        text.append(byEnemy ? player.name : this.enemy.name);
                        text.append("造成");
                        text.append(effectValues[0]);
                        text.append("伤害");
                        break;
                    case 3:
                        text.append(byEnemy ? this.enemy.name : player.name);
                        text.append("使用");
                        text.append(byEnemy ? this.enemySkills[this.skillIndex].getName() : this.playerSkills[this.skillIndex].getName());
                        text.append('\n');
                        text.append("对");
                        text.append(byEnemy ? player.name : this.enemy.name);
                        text.append("造成");
                        text.append(effectValues[0]);
                        text.append("伤害");
                        break;
                }
                break;
            case msgBag:
                // Bag messages choose their text by the item's value 2 and print values 4 and 5 as
                // the amounts.
                switch (Game.bag.getItemValue(this.itemList[this.skillIndex], 2)) {
                    case 0:
                        text.append("使用");
                        text.append(Game.bag.getItemName(this.itemList[this.skillIndex]));
                        text.append('\n');
                        text.append("恢复");
                        text.append(Game.bag.getItemValue(this.itemList[this.skillIndex], 4));
                        text.append("生命");
                        break;
                    case 1:
                        text.append("使用");
                        text.append(Game.bag.getItemName(this.itemList[this.skillIndex]));
                        text.append('\n');
                        text.append("恢复");
                        text.append(Game.bag.getItemValue(this.itemList[this.skillIndex], 5));
                        text.append("气力");
                        break;
                    case 2:
                        text.append("使用");
                        text.append(Game.bag.getItemName(this.itemList[this.skillIndex]));
                        text.append('\n');
                        text.append("恢复");
                        text.append(Game.bag.getItemValue(this.itemList[this.skillIndex], 4));
                        text.append("生命,");
                        text.append(Game.bag.getItemValue(this.itemList[this.skillIndex], 5));
                        text.append("气力");
                        break;
                    case 3:
                        text.append("使用");
                        text.append(Game.bag.getItemName(this.itemList[this.skillIndex]));
                        text.append('\n');
                        text.append(",全员复活!");
                        break;
                    case 4:
                        text.append("使用");
                        text.append(Game.bag.getItemName(this.itemList[this.skillIndex]));
                        text.append('\n');
                        text.append("解除了自己的异常状态");
                        break;
                    case 7:
                        text.append("抛出");
                        text.append(Game.bag.getItemName(this.itemList[this.skillIndex]));
                        text.append('\n');
                        text.append("捕捉");
                        text.append(this.enemy.name);
                        text.append("!");
                        break;
                    case 8:
                        text.append("使用");
                        text.append(Game.bag.getItemName(this.itemList[this.skillIndex]));
                        text.append('\n');
                        text.append("减少");
                        text.append(this.enemy.name);
                        text.append("野性度!");
                        break;
                }
                break;
            case msgFlee:
                text.append(flag ? "逃跑成功!" : "逃跑失败!");
                break;
            case msgExhausted:
                text.append(byEnemy ? this.enemy.name : player.name);
                text.append(flag ? "体力耗尽!" : "精力耗尽!");
                break;
            case msgSummon:
                // The summon text is built only during the switch states.
                if (battleState == 16 || battleState == 15) {
                    text.append("召唤");
                    text.append(byEnemy ? this.enemy.name : player.name);
                    text.append("参加战斗!");
                }
                break;
        }

        return text.toString();
    }

    /**
     * Shows the next tutorial tip. It advances tipIndex, wraps the text to 230 px and restarts the
     * scroll. For tips 3 to 7 it also points the menu cursor at a matching entry.
     */
    private void showTip() {
        Game.tipShowing = true;
        this.tipLines = new String[1];
        //新手引导的操作说明
        ++this.tipIndex;
        this.tipLines[0] = this.tipTexts[this.tipIndex];
        this.tipLines = GameUtil.wrapByWidth(this.tipLines[0], 230, Game.font);
        this.tipScroll = 0;
        switch (this.tipIndex) {
            case 3:
                this.menuCursor = 2;
                break;
            case 4:
                this.menuCursor = 4;
                break;
            case 5:
                this.menuCursor = 5;
                break;
            case 6:
                this.menuCursor = 1;
                break;
            case 7:
                this.menuCursor = 3;
                break;
        }
    }

    /**
     * Moves the animation-driven states on. The intro (0) goes to the throw (13) once the HUD has
     * opened. The skill animations 3 and 9 go to their effect states 6 and 7 once actionDone is
     * set, and the flag is cleared for the next use.
     */
    void updateCounters() {
        switch (battleState) {
            case 0:
                if (this.uiFrame >= 5) {
                    this.changeState(13);
                }
                break;
            case 3:
                if (player.actionDone) {
                    player.actionDone = false;
                    this.changeState(6);
                }
                break;
            case 9:
                if (this.enemy.actionDone) {
                    this.enemy.actionDone = false;
                    this.changeState(7);
                }
                break;
        }

        if (battleState != 10) {
            ++this.frameCounter;
        }
    }
}

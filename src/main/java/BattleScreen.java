/*
 * Runs a turn-based battle between the player, the companion and an array of enemies as a state
 * machine driven by frames. tick advances the current mode once per frame and draws it, while
 * handleKey sends key codes to a handler chosen by the same mode. Turn order lives in the static
 * units vector, which buildUnitOrder fills from initiative during attach, and unitIndex walks
 * through it. Mode 3 decides whose turn it is, and the command, skill, item and target modes
 * collect a choice. Mode 14 then waits a short count and applies the player's or companion's
 * damage, and modes 8, 9 and 10 play the player's, an enemy's or the companion's animation before
 * mode 15 or mode 3 passes the turn on. Most battle state is static and shared with GameScene and
 * the fighters, so returnToMap and the game-over handler clear it before the screen is left.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * mode, selection, index, messageTimer, items, sceneKind, game and the drawing helpers are not
 * declared here and come in through GameRenderer. Every value of mode named in these comments is
 * one of the cases of tick and handleKey below.
 */
public final class BattleScreen extends GameRenderer {
    /**
     * Index into enemies of the enemy being aimed at. enemyAnims uses the same index.
     */
    public static int selectedIndex = 0;
    /**
     * Side chosen by the enemy turn in mode 3: 0 means the player is hit and 1 means the companion
     * is hit. Modes 14 and 9 read it to pick the target. A skill that hits all does not change it,
     * so it may still hold the previous turn's side.
     */
    public static int attackSide = 0;

    /**
     * Only read in this class, by the flee command. When it is false, fleeing always fails and the
     * turn passes.
     */
    public static boolean canFlee;
    /**
     * Ally picked in mode 7 (companion skill on an ally) or mode 16 (item use). handleItemMenuKey
     * sets it to the player, and handleCompanionSkillKey sets it to the player if alive, otherwise
     * the companion. returnToMap and the game-over handler set it to null.
     */
    public static Fighter target;
    /**
     * Enemy whose turn is running. Mode 3 sets it, and modes 14 and 9 drive it. When pendingNext
     * is set, mode 14 also uses it to place unitIndex.
     */
    public static Enemy activeEnemy;
    /**
     * Turn order for this battle, highest initiative first. A fighter is removed from it when it
     * falls, so its size shrinks during the fight and every use of unitIndex wraps against the
     * current size. buildUnitOrder appends without clearing, so the vector must already be empty
     * when attach runs; returnToMap and the game-over handler empty it.
     */
    public static Vector units = new Vector();
    /**
     * Position in units of the fighter whose turn it is. A byte, so units is expected to stay well
     * under 128 entries.
     */
    public static byte unitIndex;
    /**
     * Fixed for the whole battle: a fallen enemy stays in the array with alive false and is only
     * removed from units.
     */
    public static Enemy[] enemies;
    public static Sprite playerAnim = null;
    public static Sprite companionAnim = null;
    /**
     * Either one sprite per enemy or a single shared sprite. The enemy-turn code checks length !=
     * 1 to choose between enemyAnims[unitSlot] and enemyAnims[0].
     */
    public static Sprite[] enemyAnims = null;
    /**
     * Effect sprites. Every path that ends a turn rewinds each of them to sub-frame 0, and
     * drawUnits plays effects[9] while the companion runs a skill of kind 9.
     */
    public static Sprite[] effects = null;

    /**
     * Count in frames around an action. Mode 14 raises it until it reaches 8 and then starts the
     * action, and mode 15 lowers it back to 0 before the next turn. For example, from 0 mode 14
     * waits 8 frames, and mode 15 then waits another 8.
     */
    public static byte turnTimer;

    /**
     * Chooses the branch inside modes 8, 9 and 10. 0 is a plain attack and 1 is a skill, set by
     * the command menu or by mode 14 for enemies. 3 is a companion skill on an ally and 15 is item
     * use. The command menu's flee choice sets 2.
     */
    private byte subState;

    /**
     * Slide distance of the command buttons. Mode 2 raises it by one per frame up to 5. Every
     * return to the command menu resets it to 0 so the buttons slide out again.
     */
    private byte menuOffset;

    /**
     * Command picked in mode 2: 0 attack, 1 skill, 2 flee, 3 items. Mode 14 reads it again to
     * decide between attackEnemy and strikeEnemy for the acting ally.
     */
    public byte menuChoice = 0;
    /**
     * False while an action winds up, and true after its hit frame. Every animation in modes 8, 9
     * and 10 shares this one flag, and each resets it to false when its action ends so the next
     * action starts with the wind-up.
     */
    public boolean phaseDone;

    /**
     * Countdown that holds a fallen enemy on screen before removal; 4 means the death frame has
     * not been shown yet. Trace after the last animation frame: the first check sees 4, shows the
     * death frame and drops it to 3. Following frames give 2, 1 and 0, and on the fifth frame the
     * enemy is removed and the count goes back to 4.
     */
    public byte retries = 4;
    /**
     * Enemy action picked in mode 3 and read by mode 14: 0 plain attack, 1 skill that hits all, 2
     * single-target skill.
     */
    public byte resultType;

    /**
     * Button images for drawCommandMenu: menuChoice's button uses menuImageSelected and the others
     * use menuImageIdle. init sets every image field here to null.
     */
    public Image menuImageIdle = null;
    public Image menuImageSelected = null;
    public Image panelImage = null;
    public Image frameImage = null;
    public Image iconImage = null;
    public Image shadowImage = null;
    /**
     * The two background tiles. drawBackground lays each one twice across the top and bottom
     * halves of the screen.
     */
    public Image bgTileTop = null;
    public Image bgTileBottom = null;
    /**
     * When set, mode 14 moves unitIndex to activeEnemy's position instead of to the next unit,
     * then clears the flag. Nothing in this class sets it to true.
     */
    public boolean pendingNext;

    /**
     * One flag per slot, reset to true by resetFlags at the end of each drawUnits call. Code
     * reached during drawing may clear entries within a frame.
     */
    public static boolean[] effectFlags = { true, true, true, true, true, true, true, true, true, true, true };

    public static byte slotIndex;

    /**
     * Registers five ArchiveEntry objects in items, each with its own long value and all with the
     * same path, in the order listed. sceneKind 2 marks this renderer's kind for the inherited
     * code.
     */
    public BattleScreen() {
        items = new Vector();
        items.addElement(new ArchiveEntry(991L, "/19.h"));
        items.addElement(new ArchiveEntry(623L, "/19.h"));
        items.addElement(new ArchiveEntry(238L, "/19.h"));
        items.addElement(new ArchiveEntry(0L, "/19.h"));
        items.addElement(new ArchiveEntry(119L, "/19.h"));
        sceneKind = 2;
    }

    /**
     * Sends a key code to the handler for the current mode. Modes not listed, such as 3, 8, 9, 10,
     * 14 and 15, ignore keys, so input is dropped while turns resolve or animations play.
     */
    public final void handleKey(int key) {
        switch (mode) {
            case 16:
                handleItemTargetKey(key);
                break;

            case 11:
                // Mode 11 serves both allies. Tier 0 is the player and any other tier at this
                // point is the companion, since enemies never reach the skill menu.
                if (((Fighter) units.elementAt(unitIndex)).tier != 0) {
                    handleCompanionSkillKey(key);
                } else {
                    handleSkillKey(key);
                }
                break;

            case 2:
                handleCommandKey(key);
                break;

            case 12:
                handleItemMenuKey(key);
                break;

            case 13:
                handleGameOverKey(key);
                break;

            case 7:
                handleHealTargetKey(key);
                break;

            case 6:
                handleTargetKey(key);
                break;

            case 5:
                handleVictoryKey(key);
                break;

            case 17:
                handleLevelUpKey(key);
                break;

            case 18:
                handleCompanionLevelUpKey(key);
                break;

            case 19:
                handleNoMpKey(key);
                break;

            case 20:
                handleHpFullKey(key);
                break;

            case 21:
            case 22:
                handleRestoreFullKey(key);
                break;
        }
    }

    /**
     * Called once per frame. It redraws the background, then runs one step of the current mode.
     * Animation modes count ticks in each fighter's animTicks field, so their timing is in frames
     * rather than time.
     */
    public final void tick() {
        // Drawn first every frame so everything drawn in the mode's step covers it.
        drawBackground();

        switch (mode) {
            case 0:
                // attach sets mode 0, and this first tick only moves on to mode 3, so the turn
                // logic starts on the next frame with the screen already attached.
                mode = 3;
                break;

            case 2:
                if (menuOffset < 5) {
                    menuOffset++;
                }
                drawUnits();
                drawCommandMenu();
                break;

            case 3:
                try {
                    // The checks run in order: enemies are checked before the player's hp, so a
                    // battle where everyone falls still counts as a win. Only the player's hp ends
                    // the battle; a fallen companion alone does not.
                    if (allEnemiesDead()) {
                        // With pending drops, the victory screen (mode 5) pays out rewards.
                        // Without any, the battle goes straight back to the map.
                        if (Enemy.pendingDrops != null) {
                            // Each pending drop is added to the player's items as soon as the last
                            // enemy falls. Exp and money wait until a key is pressed on the
                            // victory screen.
                            int ki = 0;

                            while (ki < Enemy.pendingDrops.length) {
                                GameScene.player.addItem(Enemy.pendingDrops[ki]);
                                ki++;
                            }
                            // The sound is started only when it differs from lastSound, so a track
                            // that is already playing is not restarted.
                            nextSound = 11;
                            if (lastSound != nextSound) {
                                lastSound = nextSound;
                                playSound(nextSound);
                            }
                            mode = 5;
                        } else {
                            returnToMap();
                        }
                    } else if (GameScene.player.hp <= 0) {
                        // Defeat sound, then mode 13, whose key handler resets the game and
                        // returns to the menu.
                        nextSound = 8;
                        if (lastSound != nextSound) {
                            lastSound = nextSound;
                            playSound(nextSound);
                        }
                        mode = 13;
                    } else {
                        // Units may have been removed since unitIndex last advanced, so the index
                        // is wrapped against the current size before it is used.
                        if (unitIndex >= units.size()) {
                            unitIndex = 0;
                        }

                        // The acting unit's tier picks the path: 0 and 1 open the command menu for
                        // the player or companion, and 2 runs the enemy's choice at once.
                        switch (((Fighter) units.elementAt(unitIndex)).tier) {
                            case 0:
                                // Each new ally turn starts on the attack button with the buttons
                                // closed, and clears any skill left from the previous turn.
                                menuChoice = 0;
                                menuOffset = 0;
                                GameScene.player.currentSkill = null;
                                mode = 2;
                                break;

                            case 1:
                                menuChoice = 0;
                                menuOffset = 0;
                                GameScene.player.companion.currentSkill = null;
                                mode = 2;
                                break;

                            // Enemy turn. state 7 marks the acting enemy and 8 marks every
                            // other fighter; then one roll picks the action and the target.
                            case 2:
                                int counter = 0;

                                while (counter < units.size()) {
                                    ((Fighter) units.elementAt(counter)).state = 8;
                                    counter++;
                                }
                                // Units of tier 2 are Enemy objects, so the cast holds on this
                                // path.
                                activeEnemy = (Enemy) units.elementAt(unitIndex);
                                activeEnemy.state = 7;
                                // One roll in 0..99 picks the action. Example with firstSkillChance 30 and
                                // secondSkillChance 20: 0 to 29 uses skills[0], 30 to 49 uses skills[1], and 50
                                // to 99 is a plain attack.
                                int random = Game.randomRange(0, 99);

                                if (random < activeEnemy.firstSkillChance) {
                                    activeEnemy.currentSkill = activeEnemy.skills[0];
                                    if (!activeEnemy.currentSkill.targetsAll) {
                                        // Target rule: a roll under 50 goes to the player while
                                        // the player is alive, and any roll goes to the player
                                        // once the companion is out. For example, with
                                        // firstSkillChance 30, a roll of 20 gives skills[0] on the
                                        // player, and a roll of 40 gives skills[0] on the
                                        // companion if it is alive.
                                        if ((random < 50 && GameScene.player.alive)
                                                || !GameScene.player.companion.alive) {
                                            playerAnim.setFrame(2);
                                            companionAnim.setFrame(2);
                                            GameScene.player.state = 7;
                                            GameScene.player.companion.state = 8;

                                            attackSide = 0;
                                        } else {
                                            playerAnim.setFrame(2);
                                            companionAnim.setFrame(2);
                                            GameScene.player.state = 8;
                                            GameScene.player.companion.state = 7;
                                            attackSide = 1;

                                        }
                                        // A single-target skill. Mode 14 uses this value to set up
                                        // the skill animation with one marked target.
                                        resultType = 2;
                                    } else {
                                        // A skill that hits all marks both sides with state
                                        // 5 and leaves attackSide as it was.
                                        GameScene.player.state = 5;
                                        GameScene.player.companion.state = 5;
                                        resultType = 1;
                                    }
                                } else if (random < activeEnemy.firstSkillChance + activeEnemy.secondSkillChance) {
                                    activeEnemy.currentSkill = activeEnemy.skills[1];
                                    if (!activeEnemy.currentSkill.targetsAll) {
                                        if ((random < 50 && GameScene.player.alive)
                                                || !GameScene.player.companion.alive) {
                                            playerAnim.setFrame(2);
                                            companionAnim.setFrame(2);
                                            GameScene.player.state = 7;
                                            GameScene.player.companion.state = 8;
                                            attackSide = 0;
                                        } else {
                                            playerAnim.setFrame(2);
                                            companionAnim.setFrame(2);
                                            GameScene.player.state = 8;
                                            GameScene.player.companion.state = 7;
                                            attackSide = 1;

                                        }
                                        resultType = 2;
                                    } else {
                                        GameScene.player.state = 5;
                                        GameScene.player.companion.state = 5;
                                        resultType = 1;
                                    }
                                } else {
                                    // This branch only sees rolls of at least firstSkillChance +
                                    // secondSkillChance.
                                    // With a sum of 50 or more, a plain attack therefore always
                                    // goes to the companion while it is still in the fight.
                                    if ((random < 50 && GameScene.player.alive) || !GameScene.player.companion.alive) {
                                        playerAnim.setFrame(2);
                                        companionAnim.setFrame(2);
                                        GameScene.player.state = 7;
                                        GameScene.player.companion.state = 8;

                                        attackSide = 0;
                                    } else {
                                        playerAnim.setFrame(2);
                                        companionAnim.setFrame(2);
                                        GameScene.player.state = 8;
                                        GameScene.player.companion.state = 7;
                                        attackSide = 1;
                                    }
                                    // A plain attack, which mode 14 turns into subState 0 and the
                                    // attack frame.
                                    resultType = 0;
                                }
                                // The count in mode 14 starts from whatever turnTimer holds. After
                                // a mode 15 pause it is back at 0.
                                mode = 14;
                                break;
                        }
                    }

                } catch (Exception exception) {
                    // The exception is printed and drawing still happens. mode keeps whatever
                    // value it had reached, so the step may run again on the next frame.
                    exception.printStackTrace();
                }
                drawUnits();
                break;

            case 5:
                drawUnits();
                // Victory screen: rewards are drawn over the battle until a key is pressed.
                drawRewards((byte) 5);
                break;

            case 6:
                drawUnits();
                drawHeader(enemies[selectedIndex]);
                // Cursor above the selected enemy. Its position comes from statTable row unitSlot,
                // column 0 as x and column 1 as y, moved 5 left and 50 up.
                drawCursor(game, Fighter.statTable[enemies[selectedIndex].unitSlot][0] - 5,
                        Fighter.statTable[enemies[selectedIndex].unitSlot][1] - 50);
                break;

            case 7:
            case 16:

                drawUnits();
                // Modes 7 and 16 share this cursor. A companion target sits at x 190 using
                // statTable row 3, and the player at x 205 using row 4.
                if (target.tier != 0) {
                    drawCursor(game, 190, Fighter.statTable[3][1] - 55);
                } else
                    drawCursor(game, 205, Fighter.statTable[4][1] - 50);

                break;

            case 8:
                switch (subState) {
                    // Plain attack. Phase one runs until animTicks reaches the sprite's sub-frame
                    // count, then switches to the hit frame. Phase two runs that long again and
                    // settles the outcome.
                    case 0:
                        // The tick is raised before the compare. With a sprite of 10 sub-frames,
                        // the hit happens on the tenth frame of mode 8.
                        GameScene.player.animTicks++;

                        if (!phaseDone) {
                            // animTicks is reset to 0 at the hit, so phase two counts again from 0
                            // against the sub-frame count of the new frame.
                            if (GameScene.player.animTicks == playerAnim.getSubFrameCount()) {
                                GameScene.player.state = 2;
                                playerAnim.setFrame(6);
                                // State 4 marks the enemy being hit. A plain attack sets
                                // numberTick to 0, while skill hits set 99.
                                enemies[selectedIndex].state = 4;
                                enemies[selectedIndex].numberTick = 0;
                                enemyAnims[selectedIndex].setFrame(2);
                                phaseDone = true;
                                GameScene.player.animTicks = 0;
                            }

                        } else if (GameScene.player.animTicks >= playerAnim.getSubFrameCount()) {

                            GameScene.player.state = 7;
                            playerAnim.setFrame(2);
                            // The damage was already applied in mode 14, so only the remaining hp
                            // is read here.
                            if (enemies[selectedIndex].hp <= 0) {
                                // The death state and frame are set only on the first pass, while
                                // retries is still 4. Later passes only count down.
                                if (retries == 4) {
                                    enemies[selectedIndex].state = 6;
                                    enemyAnims[selectedIndex].setFrame(3);
                                }
                                if (retries > 0) {
                                    retries--;
                                } else {
                                    // Clearing alive takes the enemy out of target choice and
                                    // out of allEnemiesDead's check.
                                    enemies[selectedIndex].alive = false;

                                    GameScene.player.state = 7;
                                    units.removeElement(enemies[selectedIndex]);
                                    GameScene.player.animTicks = 0;
                                    // The enemy leaves units here, so mode 3 wraps unitIndex
                                    // against the smaller size.
                                    mode = 15;
                                    retries = 4;
                                    phaseDone = false;
                                }
                            } else {
                                // A surviving enemy returns to frame 0. Mode 15 then resets every
                                // fighter's state after its pause.
                                enemyAnims[selectedIndex].setFrame(0);
                                enemies[selectedIndex].state = 7;
                                GameScene.player.state = 7;
                                GameScene.player.animTicks = 0;
                                mode = 15;
                                phaseDone = false;

                            }
                        }
                        break;
                    case 1:

                        GameScene.player.animTicks++;
                        // currentSkill was set by handleSkillKey before mode 14, so it is not null
                        // on this path.
                        if (GameScene.player.currentSkill.targetsAll) {
                            if (!phaseDone) {

                                if (GameScene.player.animTicks == playerAnim.getSubFrameCount()) {
                                    GameScene.player.state = 3;
                                    // Skill frames come in pairs per selection: mode 14 shows 7 +
                                    // selection * 2 for the wind-up, and this line shows the next
                                    // one. With selection 1 they are 9 and 10.
                                    playerAnim.setFrame(8 + selection * 2);
                                    for (int ki = 0; ki < enemies.length; ki++) {
                                        if (enemies[ki].alive) {
                                            // Only enemies still alive are marked with state 9 and
                                            // the hit frame. Fallen ones keep their state.
                                            enemies[ki].state = 9;
                                            enemies[ki].numberTick = 99;
                                            enemyAnims[ki].setFrame(2);
                                        }
                                    }
                                    phaseDone = true;
                                    GameScene.player.animTicks = 0;
                                    // Reset at the hit so the shared countdown below starts from
                                    // 4.
                                    retries = 4;

                                }

                            } else {

                                // numberTick is set to 99 at the hit and cleared 15 ticks before
                                // the animation ends. With a 40 sub-frame animation it is cleared
                                // at tick 25.
                                if (GameScene.player.animTicks == playerAnim.getSubFrameCount() - 15) {
                                    for (int ki = 0; ki < enemies.length; ki++) {
                                        if (enemies[ki].alive) {
                                            enemies[ki].numberTick = 0;
                                        }
                                    }
                                }

                                if (GameScene.player.animTicks >= playerAnim.getSubFrameCount()) {
                                    // Counts every enemy in the array whose hp is at or below 0.
                                    int deadEnemies = 0;
                                    playerAnim.setFrame(2);
                                    for (int ki = 0; ki < enemies.length; ki++) {
                                        // state 13 is the death state for a skill that hits
                                        // all; the single-target paths use 6.
                                        if (enemies[ki].hp <= 0) {
                                            if (retries == 4) {
                                                enemies[ki].state = 13;
                                                enemyAnims[ki].setFrame(3);
                                            }
                                            deadEnemies++;
                                        }
                                    }

                                    // All enemies that fell share one countdown. When it runs out,
                                    // each fallen enemy is removed and the others go back to
                                    // state 5.
                                    if (deadEnemies > 0) {
                                        if (retries > 0) {
                                            retries--;
                                        } else {

                                            for (int ki = 0; ki < enemies.length; ki++) {
                                                if (enemies[ki].hp <= 0) {
                                                    enemies[ki].alive = false;
                                                    units.removeElement(enemies[ki]);
                                                } else {
                                                    enemyAnims[ki].setFrame(0);
                                                    enemies[ki].state = 5;
                                                }
                                            }
                                            phaseDone = false;

                                            // The skill is cleared only when the action ends,
                                            // because mode 8 reads it on every frame until then.
                                            GameScene.player.currentSkill = null;
                                            GameScene.player.state = 7;
                                            GameScene.player.animTicks = 0;
                                            mode = 15;
                                            retries = 4;

                                        }
                                    } else {

                                        // With no enemy at 0 hp, the turn ends on the first frame
                                        // past the animation, without the retries countdown.
                                        for (int ki = 0; ki < enemies.length; ki++) {
                                            enemyAnims[ki].setFrame(0);
                                            enemies[ki].state = 5;
                                        }
                                        phaseDone = false;

                                        GameScene.player.currentSkill = null;
                                        GameScene.player.state = 7;
                                        GameScene.player.animTicks = 0;
                                        mode = 15;

                                    }

                                }

                            }
                        } else {
                            // Single-target skill: the same two phases as the plain attack, but
                            // with the skill's frame pair, state 3 and numberTick 99.
                            if (!phaseDone) {

                                if (GameScene.player.animTicks == playerAnim.getSubFrameCount()) {
                                    GameScene.player.state = 3;
                                    playerAnim.setFrame(8 + selection * 2);
                                    enemies[selectedIndex].state = 4;
                                    enemies[selectedIndex].numberTick = 99;
                                    enemyAnims[selectedIndex].setFrame(2);
                                    phaseDone = true;
                                    GameScene.player.animTicks = 0;
                                }

                            } else {

                                // Same timing as the all-hit branch: the marked enemy's numberTick
                                // is cleared 15 ticks before the end.
                                if (GameScene.player.animTicks == playerAnim.getSubFrameCount() - 15) {
                                    enemies[selectedIndex].numberTick = 0;
                                }

                                if (GameScene.player.animTicks >= playerAnim.getSubFrameCount()) {

                                    GameScene.player.state = 7;
                                    playerAnim.setFrame(2);
                                    if (enemies[selectedIndex].hp <= 0) {
                                        if (retries == 4) {
                                            enemies[selectedIndex].state = 6;
                                            enemyAnims[selectedIndex].setFrame(3);
                                        }
                                        if (retries > 0) {
                                            retries--;
                                        } else {
                                            enemies[selectedIndex].alive = false;

                                            GameScene.player.state = 7;
                                            units.removeElement(enemies[selectedIndex]);
                                            GameScene.player.animTicks = 0;
                                            mode = 15;
                                            retries = 4;
                                            phaseDone = false;
                                        }
                                    } else {

                                        enemyAnims[selectedIndex].setFrame(0);
                                        enemies[selectedIndex].state = 7;
                                        GameScene.player.state = 7;
                                        GameScene.player.animTicks = 0;
                                        mode = 15;
                                        phaseDone = false;

                                    }
                                }

                            }
                        }
                        break;
                    case 2:

                        // Shows the message and waits. This step does not change messageTimer, and
                        // the turn goes back to mode 3 once the timer is at or below 0.
                        drawMessage(130, 98);
                        if (messageTimer <= 0) {
                            GameScene.player.state = 5;
                            mode = 3;
                        }
                        break;
                    case 15:
                        // Item-use pause. handleItemTargetKey resets animTicks to 0, numberTick is
                        // cleared on tick 34, and on tick 50 the turn ends without the mode 15
                        // pause.
                        GameScene.player.animTicks++;
                        if (GameScene.player.animTicks == 34) {
                            GameScene.player.numberTick = 0;
                            GameScene.player.companion.numberTick = 0;
                        }
                        if (GameScene.player.animTicks == 50) {
                            GameScene.player.state = 5;
                            GameScene.player.companion.state = 5;
                            GameScene.player.animTicks = 0;
                            // Rewinds every effect sprite so the next use plays from its first
                            // sub-frame.
                            for (int ki = 0; ki < effects.length; ki++) {
                                effects[ki].setSubFrame(0);
                            }
                            // Item use does not pass through mode 14, so this is the only place
                            // the turn advances for it.
                            unitIndex++;
                            if (unitIndex >= units.size()) {
                                unitIndex = 0;
                            }
                            mode = 3;
                        }
                        break;
                }

                drawUnits();
                break;
            case 17:
                drawUnits();

                // The same screen serves both allies: 0 draws the player's level-up and 1 the
                // companion's.
                drawLevelUp(0);
                break;
            case 18:
                drawUnits();

                drawLevelUp(1);
                break;
            case 19:
                drawUnits();
                // Banner for mode 19, which the skill handlers enter when mp is below the chosen
                // skill's cost. Any confirm or back key returns to mode 11.
                drawBanner("法力不足");
                break;
            case 20:
            case 21:
                drawUnits();
                // Mode 20 comes from a heal refused at full hp and returns to the skill menu. Mode
                // 21 comes from an item refused at full hp and returns to the item menu.
                drawBanner("生命已補滿");
                break;
            // Shown when an item with only mpGain is used on a target at full mp. A key returns to
            // the item menu.
            case 22:
                drawUnits();
                drawBanner("法力已補滿");
                break;
            // Enemy action animation. Unlike the player's side, damage is dealt here at the hit
            // frame, through attackEnemy or strikeEnemy.
            case 9:
                switch (subState) {
                    case 0:
                        // An enemy animation counts with its own animTicks, so it does not disturb
                        // the allies' counters.
                        activeEnemy.animTicks++;

                        if (!phaseDone) {
                            // The sprite is the enemy's own enemyAnims entry, or element 0 when
                            // only one exists. Both phases wait for its sub-frame count.
                            if (((enemyAnims.length != 1)
                                    && activeEnemy.animTicks >= enemyAnims[activeEnemy.unitSlot].getSubFrameCount())
                                    || ((enemyAnims.length == 1) && activeEnemy.animTicks >= enemyAnims[0]
                                            .getSubFrameCount())) {
                                activeEnemy.state = 2;

                                if (enemyAnims.length != 1) {
                                    enemyAnims[activeEnemy.unitSlot].nextFrame();
                                } else {
                                    enemyAnims[0].nextFrame();
                                }

                                // state 4 marks whoever was hit, so phase two can find them
                                // again.
                                if (attackSide == 0) {
                                    // Enemy damage lands at the hit frame, on the side chosen in
                                    // mode 3. A plain attack sets numberTick to 0.
                                    activeEnemy.attackEnemy(GameScene.player);
                                    GameScene.player.numberTick = 0;
                                    GameScene.player.state = 4;
                                    playerAnim.setFrame(3);
                                } else {
                                    activeEnemy.attackEnemy(GameScene.player.companion);
                                    GameScene.player.companion.numberTick = 0;
                                    GameScene.player.companion.state = 4;
                                    companionAnim.setFrame(3);
                                }

                                // The count restarts at 0 so phase two waits a full sprite length
                                // again.
                                activeEnemy.animTicks = 0;
                                phaseDone = true;
                            }

                        } else {

                            if (((enemyAnims.length != 1)
                                    && activeEnemy.animTicks >= enemyAnims[activeEnemy.unitSlot].getSubFrameCount())
                                    || ((enemyAnims.length == 1) && activeEnemy.animTicks >= enemyAnims[0]
                                            .getSubFrameCount())) {
                                if (enemyAnims.length != 1) {
                                    // The enemy's sprite goes to frame 1 and state 7 as it
                                    // finishes.
                                    enemyAnims[activeEnemy.unitSlot].setFrame(1);
                                } else {
                                    enemyAnims[0].setFrame(1);
                                }

                                activeEnemy.state = 7;

                                // The side that was hit is found through state 4 rather than
                                // attackSide. At 0 hp or less it is removed from units and its
                                // alive flag is cleared; otherwise it returns to its ready
                                // frame.
                                if (GameScene.player.state == 4) {
                                    if (GameScene.player.hp <= 0) {
                                        GameScene.player.state = 6;
                                        units.removeElement(GameScene.player);
                                        GameScene.player.alive = false;
                                        // The turn passes through mode 15 either way. If the
                                        // player fell, the next mode 3 sees hp at or below 0 and
                                        // shows the defeat banner.
                                        mode = 15;
                                    } else {

                                        GameScene.player.state = 7;
                                        playerAnim.setFrame(2);
                                        mode = 15;
                                    }

                                } else if (GameScene.player.companion.state == 4) {
                                    if (GameScene.player.companion.hp <= 0) {
                                        GameScene.player.companion.state = 6;
                                        units.removeElement(GameScene.player.companion);

                                        // With alive cleared, mode 3 sends every later
                                        // single-target enemy action to the player, and allies can
                                        // no longer pick the companion as a target.
                                        GameScene.player.companion.alive = false;

                                        mode = 15;
                                    } else {

                                        GameScene.player.companion.state = 7;

                                        companionAnim.setFrame(2);

                                        mode = 15;
                                    }
                                }

                                activeEnemy.animTicks = 0;
                                phaseDone = false;
                            }
                        }
                        break;
                    case 1:

                        activeEnemy.animTicks++;

                        // A skill that hits all strikes both the player and the companion at the
                        // hit frame and marks both with state 9.
                        if (activeEnemy.currentSkill.targetsAll) {
                            if (!phaseDone) {
                                if (((enemyAnims.length != 1)
                                        && activeEnemy.animTicks >= enemyAnims[activeEnemy.unitSlot].getSubFrameCount())
                                        || ((enemyAnims.length == 1) && activeEnemy.animTicks >= enemyAnims[0]
                                                .getSubFrameCount())) {
                                    activeEnemy.state = 3;

                                    if (enemyAnims.length != 1) {
                                        enemyAnims[activeEnemy.unitSlot].nextFrame();
                                    } else {
                                        enemyAnims[0].nextFrame();
                                    }

                                    activeEnemy.strikeEnemy(GameScene.player);
                                    GameScene.player.state = 9;
                                    playerAnim.setFrame(3);

                                    activeEnemy.strikeEnemy(GameScene.player.companion);
                                    GameScene.player.companion.state = 9;
                                    companionAnim.setFrame(3);

                                    // Both numbers stay at 99 until 15 ticks before the end of
                                    // phase two. With a 40 sub-frame sprite they are cleared on
                                    // tick 25.
                                    GameScene.player.numberTick = 99;
                                    GameScene.player.companion.numberTick = 99;

                                    activeEnemy.animTicks = 0;
                                    phaseDone = true;

                                }

                            } else {
                                // The tick for clearing is measured against the same sprite the
                                // phase checks use: the enemy's own one, or element 0 when only
                                // one exists.
                                if (enemyAnims.length != 1) {
                                    if (activeEnemy.animTicks == enemyAnims[activeEnemy.unitSlot].getSubFrameCount() - 15) {
                                        GameScene.player.numberTick = 0;
                                        GameScene.player.companion.numberTick = 0;
                                    }

                                } else {
                                    if (activeEnemy.animTicks == enemyAnims[0].getSubFrameCount() - 15) {
                                        GameScene.player.numberTick = 0;
                                        GameScene.player.companion.numberTick = 0;
                                    }

                                }

                                if (((enemyAnims.length != 1)
                                        && activeEnemy.animTicks >= enemyAnims[activeEnemy.unitSlot].getSubFrameCount())
                                        || ((enemyAnims.length == 1) && activeEnemy.animTicks >= enemyAnims[0]
                                                .getSubFrameCount())) {
                                    if (enemyAnims.length != 1) {
                                        enemyAnims[activeEnemy.unitSlot].setFrame(1);
                                    } else {
                                        enemyAnims[0].setFrame(1);
                                    }

                                    activeEnemy.state = 7;

                                    // Each side is settled on its own, so both can fall from one
                                    // skill. Survivors go to state 5 and frame 0 rather than the
                                    // ready frame.
                                    if (GameScene.player.hp <= 0) {
                                        GameScene.player.state = 6;
                                        units.removeElement(GameScene.player);
                                        GameScene.player.alive = false;
                                    } else {
                                        GameScene.player.state = 5;
                                        playerAnim.setFrame(0);
                                    }
                                    if (GameScene.player.companion.hp <= 0) {
                                        GameScene.player.companion.state = 6;
                                        units.removeElement(GameScene.player.companion);

                                        GameScene.player.companion.alive = false;

                                    } else {
                                        GameScene.player.companion.state = 5;

                                        companionAnim.setFrame(0);

                                    }
                                    mode = 15;
                                    activeEnemy.animTicks = 0;
                                    phaseDone = false;
                                }
                            }
                        } else {
                            if (!phaseDone) {
                                if (((enemyAnims.length != 1)
                                        && activeEnemy.animTicks >= enemyAnims[activeEnemy.unitSlot].getSubFrameCount())
                                        || ((enemyAnims.length == 1) && activeEnemy.animTicks >= enemyAnims[0]
                                                .getSubFrameCount())) {
                                    activeEnemy.state = 3;

                                    if (enemyAnims.length != 1) {
                                        enemyAnims[activeEnemy.unitSlot].nextFrame();
                                    } else {
                                        enemyAnims[0].nextFrame();
                                    }

                                    // Single-target skill: strikeEnemy on the side from
                                    // attackSide, with numberTick 99 and state 4 so phase two can
                                    // find the target again.
                                    if (attackSide == 0) {
                                        activeEnemy.strikeEnemy(GameScene.player);
                                        GameScene.player.numberTick = 99;
                                        GameScene.player.state = 4;
                                        playerAnim.setFrame(3);
                                    } else {
                                        activeEnemy.strikeEnemy(GameScene.player.companion);
                                        GameScene.player.companion.numberTick = 99;
                                        GameScene.player.companion.state = 4;
                                        companionAnim.setFrame(3);

                                    }

                                    activeEnemy.animTicks = 0;
                                    phaseDone = true;
                                }

                            } else {
                                // Only the side that was hit has its numberTick cleared, 15 ticks
                                // before the end.
                                if (enemyAnims.length != 1) {
                                    if (activeEnemy.animTicks == enemyAnims[activeEnemy.unitSlot].getSubFrameCount() - 15) {
                                        if (attackSide == 0) {
                                            GameScene.player.numberTick = 0;

                                        } else {
                                            GameScene.player.companion.numberTick = 0;

                                        }

                                    }

                                } else {
                                    if (activeEnemy.animTicks == enemyAnims[0].getSubFrameCount() - 15) {
                                        if (attackSide == 0) {
                                            GameScene.player.numberTick = 0;

                                        } else {
                                            GameScene.player.companion.numberTick = 0;

                                        }
                                    }

                                }

                                if (((enemyAnims.length != 1)
                                        && activeEnemy.animTicks >= enemyAnims[activeEnemy.unitSlot].getSubFrameCount())
                                        || ((enemyAnims.length == 1) && activeEnemy.animTicks >= enemyAnims[0]
                                                .getSubFrameCount())) {
                                    if (enemyAnims.length != 1) {
                                        enemyAnims[activeEnemy.unitSlot].setFrame(1);
                                    } else {
                                        enemyAnims[0].setFrame(1);
                                    }

                                    activeEnemy.state = 7;

                                    // As with the plain attack, the fallen side is found through
                                    // state 4, removed from units and has alive cleared before
                                    // mode 15.
                                    if (GameScene.player.state == 4) {
                                        if (GameScene.player.hp <= 0) {
                                            GameScene.player.state = 6;
                                            units.removeElement(GameScene.player);
                                            GameScene.player.alive = false;
                                            mode = 15;
                                        } else {

                                            GameScene.player.state = 7;
                                            playerAnim.setFrame(2);
                                            mode = 15;
                                        }

                                    } else if (GameScene.player.companion.state == 4) {
                                        if (GameScene.player.companion.hp <= 0) {
                                            GameScene.player.companion.state = 6;
                                            units.removeElement(GameScene.player.companion);

                                            GameScene.player.companion.alive = false;

                                            mode = 15;
                                        } else {

                                            GameScene.player.companion.state = 7;

                                            companionAnim.setFrame(2);

                                            mode = 15;
                                        }
                                    }

                                    activeEnemy.animTicks = 0;
                                    phaseDone = false;
                                }
                            }
                        }
                        break;
                }
                drawUnits();
                break;

            // Companion action animation. It follows the same steps as mode 8, driven by the
            // companion's animTicks and companionAnim.
            case 10:
                switch (subState) {
                    case 0:

                        // Companion attack: the same two phases as mode 8 subState 0, counted on
                        // the companion's animTicks against companionAnim.
                        GameScene.player.companion.animTicks++;

                        if (!phaseDone) {
                            if (GameScene.player.companion.animTicks == companionAnim.getSubFrameCount()) {
                                GameScene.player.companion.state = 2;
                                companionAnim.setFrame(6);
                                enemies[selectedIndex].state = 4;
                                enemies[selectedIndex].numberTick = 0;
                                enemyAnims[selectedIndex].setFrame(2);
                                phaseDone = true;
                                GameScene.player.companion.animTicks = 0;
                            }

                        } else if (GameScene.player.companion.animTicks >= companionAnim.getSubFrameCount()) {

                            GameScene.player.companion.state = 7;
                            companionAnim.setFrame(2);
                            if (enemies[selectedIndex].hp <= 0) {
                                if (retries == 4) {
                                    enemies[selectedIndex].state = 6;
                                    enemyAnims[selectedIndex].setFrame(3);
                                }
                                if (retries > 0) {
                                    retries--;
                                } else {
                                    enemies[selectedIndex].alive = false;

                                    GameScene.player.companion.state = 7;
                                    units.removeElement(enemies[selectedIndex]);
                                    GameScene.player.companion.animTicks = 0;
                                    mode = 15;
                                    retries = 4;
                                    phaseDone = false;
                                }
                            } else {
                                enemyAnims[selectedIndex].setFrame(0);
                                enemies[selectedIndex].state = 7;
                                GameScene.player.companion.state = 7;
                                GameScene.player.companion.animTicks = 0;
                                mode = 15;
                                phaseDone = false;
                            }
                        }
                        break;
                    case 1:

                        GameScene.player.companion.animTicks++;
                        if (GameScene.player.companion.currentSkill.targetsAll) {
                            if (!phaseDone) {

                                if (GameScene.player.companion.animTicks == companionAnim.getSubFrameCount()) {
                                    GameScene.player.companion.state = 3;
                                    // Companion skill frames come from GameData.companionSkillFrames:
                                    // companionSkillFrames[selection] for the wind-up and the next frame
                                    // for the hit.
                                    companionAnim.setFrame(GameData.companionSkillFrames[selection] + 1);
                                    for (int ki = 0; ki < enemies.length; ki++) {
                                        if (enemies[ki].alive) {
                                            enemies[ki].state = 9;
                                            enemies[ki].numberTick = 99;
                                            enemyAnims[ki].setFrame(2);
                                        }
                                    }
                                    phaseDone = true;
                                    GameScene.player.companion.animTicks = 0;
                                    retries = 4;

                                }

                            } else {

                                if (GameScene.player.companion.animTicks == companionAnim.getSubFrameCount() - 15) {
                                    for (int ki = 0; ki < enemies.length; ki++) {
                                        if (enemies[ki].alive) {
                                            enemies[ki].numberTick = 0;
                                        }
                                    }
                                }

                                if (GameScene.player.companion.animTicks >= companionAnim.getSubFrameCount()) {
                                    int deadEnemies = 0;
                                    companionAnim.setFrame(2);
                                    for (int ki = 0; ki < enemies.length; ki++) {
                                        if (enemies[ki].hp <= 0) {
                                            if (retries == 4) {
                                                enemies[ki].state = 13;
                                                enemyAnims[ki].setFrame(3);
                                            }
                                            deadEnemies++;
                                        }
                                    }

                                    if (deadEnemies > 0) {
                                        if (retries > 0) {
                                            retries--;
                                        } else {

                                            for (int ki = 0; ki < enemies.length; ki++) {
                                                if (enemies[ki].hp <= 0) {
                                                    enemies[ki].alive = false;
                                                    units.removeElement(enemies[ki]);
                                                } else {
                                                    enemyAnims[ki].setFrame(0);
                                                    enemies[ki].state = 5;
                                                }
                                            }
                                            phaseDone = false;

                                            GameScene.player.companion.currentSkill = null;
                                            GameScene.player.companion.state = 7;
                                            GameScene.player.companion.animTicks = 0;
                                            mode = 15;
                                            retries = 4;

                                        }
                                    } else {

                                        for (int ki = 0; ki < enemies.length; ki++) {
                                            enemyAnims[ki].setFrame(0);
                                            enemies[ki].state = 5;
                                        }
                                        phaseDone = false;

                                        GameScene.player.companion.currentSkill = null;
                                        GameScene.player.companion.state = 7;
                                        GameScene.player.companion.animTicks = 0;
                                        mode = 15;

                                    }

                                }

                            }
                        } else {
                            if (!phaseDone) {

                                if (GameScene.player.companion.animTicks == companionAnim.getSubFrameCount()) {
                                    GameScene.player.companion.state = 3;
                                    // Same hit frame as the all-hit branch, but only the enemy at
                                    // selectedIndex is marked.
                                    companionAnim.setFrame(GameData.companionSkillFrames[selection] + 1);
                                    enemies[selectedIndex].state = 4;
                                    enemies[selectedIndex].numberTick = 99;
                                    enemyAnims[selectedIndex].setFrame(2);
                                    phaseDone = true;
                                    GameScene.player.companion.animTicks = 0;
                                }

                            } else {

                                if (GameScene.player.companion.animTicks == companionAnim.getSubFrameCount() - 15) {
                                    enemies[selectedIndex].numberTick = 0;
                                }

                                if (GameScene.player.companion.animTicks >= companionAnim.getSubFrameCount()) {

                                    GameScene.player.companion.state = 7;
                                    companionAnim.setFrame(2);
                                    if (enemies[selectedIndex].hp <= 0) {

                                        if (retries == 4) {
                                            enemies[selectedIndex].state = 6;

                                            enemyAnims[selectedIndex].setFrame(3);
                                        }

                                        if (retries > 0) {
                                            retries--;
                                        } else {

                                            enemies[selectedIndex].alive = false;

                                            GameScene.player.companion.state = 7;
                                            units.removeElement(enemies[selectedIndex]);
                                            GameScene.player.companion.animTicks = 0;
                                            mode = 15;
                                            retries = 4;
                                            phaseDone = false;

                                        }
                                    } else {

                                        enemyAnims[selectedIndex].setFrame(0);
                                        enemies[selectedIndex].state = 7;
                                        GameScene.player.companion.state = 7;
                                        GameScene.player.companion.animTicks = 0;
                                        mode = 15;
                                        phaseDone = false;

                                    }
                                }

                            }
                        }
                        break;
                    // Companion skill used on an ally, coming from mode 7. It runs for companionAnim's
                    // sub-frame count. The companion then shows frame 1 below 30% hp and frame 0
                    // otherwise, and the turn goes straight to mode 3 without the mode 15 pause.
                    case 3:

                        GameScene.player.companion.animTicks++;

                        // The effect was already applied in handleHealTargetKey, so this step only
                        // times the display. With a 40 sub-frame sprite, the numbers are cleared
                        // on tick 25 and the turn ends on tick 40.
                        if (GameScene.player.companion.animTicks == companionAnim.getSubFrameCount() - 15) {
                            GameScene.player.numberTick = 0;
                            GameScene.player.companion.numberTick = 0;

                        }
                        if (GameScene.player.companion.animTicks == companionAnim.getSubFrameCount()) {

                            GameScene.player.companion.state = 0;
                            // Integer math: with maxHp 95 the limit is 2850 / 100 = 28, so hp 27
                            // shows frame 1 and hp 28 shows frame 0.
                            if (GameScene.player.companion.hp < (GameScene.player.companion.maxHp * 30) / 100) {
                                companionAnim.setFrame(1);
                            } else
                                companionAnim.setFrame(0);

                            GameScene.player.companion.animTicks = 0;
                            for (int ki = 0; ki < effects.length; ki++) {
                                effects[ki].setSubFrame(0);
                            }

                            unitIndex++;
                            if (unitIndex >= units.size()) {
                                unitIndex = 0;
                            }

                            mode = 3;
                        }
                        break;

                    case 15:

                        // Companion item use: the same 50-tick pause as mode 8 subState 15,
                        // counted on the companion's animTicks.
                        GameScene.player.companion.animTicks++;
                        if (GameScene.player.companion.animTicks == 34) {
                            GameScene.player.numberTick = 0;
                            GameScene.player.companion.numberTick = 0;
                        }
                        if (GameScene.player.companion.animTicks == 50) {
                            GameScene.player.state = 5;
                            GameScene.player.companion.state = 5;
                            GameScene.player.companion.animTicks = 0;
                            for (int ki = 0; ki < effects.length; ki++) {
                                effects[ki].setSubFrame(0);
                            }

                            unitIndex++;
                            if (unitIndex >= units.size()) {
                                unitIndex = 0;
                            }

                            mode = 3;
                        }
                        break;
                }

                drawUnits();
                break;

            case 11:
                drawUnits();

                // Skill menu: drawMenu type 0 draws over the battle with the message on top. index
                // goes back to 0 once messageTimer runs out.
                drawMessage(centerX, height / 5);
                drawMenu(game, (byte) 0);
                if (messageTimer <= 0) {
                    index = 0;
                }
                break;

            case 12:
                drawUnits();

                // Item menu, drawn by drawMenu type 1.
                drawMenu(game, (byte) 1);
                break;
            case 13:
                drawUnits();

                // Defeat banner, shown until handleGameOverKey resets the game.
                drawBanner("大俠重新來過");
                break;

            case 14:
                drawUnits();
                // One step per frame. From 0, the action starts on the eighth frame, and turnTimer
                // stays at 8 for mode 15 to count down.
                turnTimer++;

                if (turnTimer >= 8) {

                    // unitIndex still points at the acting unit here, because it only advances at
                    // the end of this step.
                    if (((Fighter) units.elementAt(unitIndex)).tier == 0) {

                        if (menuChoice == 0) {
                            playerAnim.setFrame(5);
                            GameScene.player.state = 10;

                            enemies[selectedIndex].state = 11;
                            // The player's damage is applied here, when the animation starts. Mode
                            // 8 only reads the enemy's hp when the animation ends.
                            GameScene.player.attackEnemy(enemies[selectedIndex]);
                        } else if (menuChoice == 1) {

                            // The wind-up frame of the skill's pair. Mode 8 moves to the next
                            // frame at the hit.
                            playerAnim.setFrame(7 + selection * 2);
                            GameScene.player.state = 10;

                            // mp is spent only now. handleSkillKey checked that mp covers the cost
                            // when the skill was chosen.
                            GameScene.player.mp -= GameScene.player.currentSkill.mpCost;

                            if (GameScene.player.currentSkill.targetsAll) {
                                for (int ki = 0; ki < enemies.length; ki++) {
                                    if (enemies[ki].alive) {

                                        GameScene.player.strikeEnemy(enemies[ki]);
                                        enemies[ki].state = 12;
                                    }
                                }

                            } else {
                                GameScene.player.strikeEnemy(enemies[selectedIndex]);
                                enemies[selectedIndex].state = 11;

                            }
                        }
                        mode = 8;
                    } else if (((Fighter) units.elementAt(unitIndex)).tier == 1) {

                        if (menuChoice == 0) {
                            // Companion plain attack: attackEnemy on the selected enemy, then mode
                            // 10 subState 0 plays it out.
                            companionAnim.setFrame(5);
                            enemies[selectedIndex].state = 11;

                            GameScene.player.companion.state = 10;
                            GameScene.player.companion.attackEnemy(enemies[selectedIndex]);
                        } else if (menuChoice == 1) {

                            // Only selections other than 0 and 2 set the wind-up frame, spend mp
                            // and strike here. For 0 and 2, mode 10 starts with none of this done.
                            if (selection != 0 && selection != 2) {
                                companionAnim.setFrame(GameData.companionSkillFrames[selection]);
                                GameScene.player.companion.state = 10;

                                GameScene.player.companion.mp -= GameScene.player.companion.currentSkill.mpCost;

                                if (GameScene.player.companion.currentSkill.targetsAll) {
                                    for (int ki = 0; ki < enemies.length; ki++) {
                                        if (enemies[ki].alive) {

                                            GameScene.player.companion.strikeEnemy(enemies[ki]);
                                            enemies[ki].state = 12;
                                        }
                                    }

                                } else {

                                    GameScene.player.companion.strikeEnemy(enemies[selectedIndex]);
                                    enemies[selectedIndex].state = 11;
                                }
                            }
                        }
                        mode = 10;
                    } else {
                        // Enemy action: subState 0 is a plain attack and 1 is a skill. state
                        // 10 marks the attacker, 11 a single target, and 12 each target of a skill
                        // that hits all.
                        if (resultType == 0) {
                            subState = 0;
                            if (enemyAnims.length != 1) {
                                enemyAnims[activeEnemy.unitSlot].setFrame(4);
                            } else {
                                enemyAnims[0].setFrame(4);
                            }

                            if (attackSide == 0) {
                                activeEnemy.state = 10;

                                GameScene.player.state = 11;
                                playerAnim.setFrame(0);
                            } else if (attackSide == 1) {
                                activeEnemy.state = 10;

                                GameScene.player.companion.state = 11;
                                companionAnim.setFrame(0);
                            }

                        } else {
                            subState = 1;

                            // Picks the enemy's own sprite, or element 0 when only one is shared,
                            // and shows frame 7 for a skill.
                            enemyAnims[enemyAnims.length != 1 ? activeEnemy.unitSlot : 0].setFrame(7);

                            if (resultType == 2) {
                                if (attackSide == 0) {
                                    activeEnemy.state = 10;

                                    GameScene.player.state = 11;
                                    playerAnim.setFrame(0);
                                } else if (attackSide == 1) {
                                    activeEnemy.state = 10;

                                    GameScene.player.companion.state = 11;
                                    companionAnim.setFrame(0);
                                }

                            } else {
                                // A skill that hits all marks both allies with state 12, whatever
                                // attackSide holds.
                                activeEnemy.state = 10;
                                GameScene.player.state = 12;
                                GameScene.player.companion.state = 12;
                            }

                        }
                        mode = 9;
                    }
                    // The turn advances once, here at the start of the animation, for every action
                    // that passes through mode 14. The paths that skip mode 14, companion skills
                    // on an ally and items, advance at the end of their own animations instead.
                    if (!pendingNext) {
                        unitIndex++;
                        if (unitIndex >= units.size()) {
                            unitIndex = 0;
                        }
                    } else {
                        // Jumps to activeEnemy's position in units instead of the next unit.
                        unitIndex = (byte) units.indexOf(activeEnemy);
                        pendingNext = false;
                    }
                }
                break;

            case 15:
                drawUnits();
                // One step per frame, counting down from the 8 left by mode 14, so the pause also
                // lasts 8 frames.
                turnTimer--;

                if (turnTimer <= 0) {
                    // State 6 (fallen) is kept, and every other fighter goes back to state 5
                    // before the next turn.
                    if (GameScene.player.state != 6) {
                        GameScene.player.state = 5;
                    }

                    if (GameScene.player.companion.state != 6) {
                        GameScene.player.companion.state = 5;
                    }
                    // Runs over the whole enemies array, including enemies already removed from
                    // units.
                    for (int kk = 0; kk < enemies.length; kk++) {
                        if (enemies[kk].state != 6)
                            enemies[kk].state = 5;
                    }

                    // Below 30% hp an ally shows frame 1 instead of frame 0, using the same
                    // integer limit as the companion's heal path.
                    if (GameScene.player.hp < (GameScene.player.maxHp * 30) / 100) {
                        playerAnim.setFrame(1);
                    } else
                        playerAnim.setFrame(0);
                    if (GameScene.player.companion.hp < (GameScene.player.companion.maxHp * 30) / 100) {
                        companionAnim.setFrame(1);
                    } else
                        companionAnim.setFrame(0);
                    // Every enemy sprite, living or not, returns to frame 0.
                    for (int ki = 0; ki < enemyAnims.length; ki++) {
                        enemyAnims[ki].setFrame(0);
                    }
                    for (int ki = 0; ki < effects.length; ki++) {
                        effects[ki].setSubFrame(0);
                    }

                    mode = 3;
                }
                break;
        }
    }

    public final void handleAction(int action) {

    }

    /**
     * enemies, GameScene.player and its companion must be set before attach, because
     * buildUnitOrder reads them. The turn starts with unitIndex 0, the highest initiative, and the
     * first tick moves mode 0 on to mode 3. index 8 is the start of the cursor's bob counter.
     */
    public final void attach(Game game) {
        this.game = game;
        graphics = this.game.graphics;

        buildUnitOrder();

        unitIndex = 0;

        index = 8;
        Game.randomRange(0, 1);
        mode = 0;
    }

    /**
     * Drops the battle's images and sprites. enemyAnims and effects must still be non-null here.
     */
    public final void init() {
        game.clearImages();
        this.menuImageIdle = null;
        this.menuImageSelected = null;
        this.panelImage = null;
        this.frameImage = null;
        this.iconImage = null;
        this.shadowImage = null;
        this.bgTileTop = null;
        this.bgTileBottom = null;
        // Both helpers loop over their arrays before nulling them, so they must run while the
        // arrays still exist.
        clearAnimations();
        clearEffects();
    }

    /**
     * Each sprite slot is cleared before the array reference itself.
     */
    private static void clearAnimations() {
        playerAnim = null;
        companionAnim = null;
        for (int ki = 0; ki < enemyAnims.length; ki++) {
            enemyAnims[ki] = null;
        }
        enemyAnims = null;
    }

    private static void clearEffects() {
        for (int ki = 0; ki < effects.length; ki++) {
            effects[ki] = null;
        }
        effects = null;
    }

    /**
     * Ends the battle without a scene reset. The player's state goes to 0, both allies regenerate,
     * and the walk counters restart with a new encounterChance between the scene's encounterMin
     * and encounterMax. The shared battle fields are then cleared and the map scene takes over
     * with mode 16. The flee and victory paths clear the pending rewards before calling this.
     */
    private void returnToMap() {
        GameScene.player.state = 0;
        GameScene.player.regenerate();
        GameScene.player.companion.regenerate();
        GameScene.stepCount = 0;

        // The result is cast to byte, so the scene's encounter bounds are expected to fit in a
        // byte.
        GameScene.encounterChance = (byte) Game.randomRange(GameScene.sceneData.encounterMin,
                GameScene.sceneData.encounterMax);
        units.removeAllElements();
        enemies = null;

        activeEnemy = null;
        target = null;

        // Places the player back on its tile, facing its stored direction, before the scene
        // change.
        GameScene.player.moveTo(GameScene.player.tileIndex, GameScene.player.direction);
        game.transition.changeSceneWithMode(this, game.gameScene, (byte) 16);
    }

    /**
     * Clears the 240 by 320 screen to black, then lays the tiles in a two-by-two grid at offsets
     * of 120: bgTileTop across the top row and bgTileBottom below it.
     */
    private void drawBackground() {
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 0, 240, 320);

        game.graphics.drawImage(this.bgTileTop, 0, 0, 0);

        game.graphics.drawImage(this.bgTileTop, 120, 0, 0);

        game.graphics.drawImage(this.bgTileBottom, 0, 120, 0);

        game.graphics.drawImage(this.bgTileBottom, 120, 120, 0);

    }

    // four command buttons sliding out from the centre as menuOffset grows
    private void drawCommandMenu() {
        game.graphics.setColor(0xFFFFFF);

        game.graphics.setFont(Game.smallFont);

        // Each button is a 60 by 21 clip around (90, 190), moved by menuOffset * 4 up for choice 0
        // and down for choice 2, and by menuOffset * 6 left for choice 1 and right for choice 3.
        // At menuOffset 5, choice 0 sits at y 170, choice 2 at y 210, choice 1 at x 60 and choice
        // 3 at x 120.
        game.graphics.setClip(90, 190 - menuOffset * 4, 60, 21);
        game.graphics.drawImage(menuChoice == 0 ? menuImageSelected : menuImageIdle, 90, 190 - menuOffset * 4, 0);

        // Each label is an 11 pixel high strip of smallImages[6], shown through a 23 by 11 clip.
        // The image is drawn 0, 11, 22 or 33 pixels above the clip for choices 0, 2, 1 and 3, so
        // each button shows a different strip of the same image.
        game.graphics.setClip(108, 193 - menuOffset * 4 + 2, 23, 11);
        game.graphics.drawImage(smallImages[6], 108, 193 - menuOffset * 4 + 2, 0);

        game.graphics.setClip(90, 190 + menuOffset * 4, 60, 21);
        game.graphics.drawImage(menuChoice == 2 ? menuImageSelected : menuImageIdle, 90, 190 + menuOffset * 4, 0);

        game.graphics.setClip(108, 193 + menuOffset * 4 + 2, 23, 11);
        game.graphics.drawImage(smallImages[6], 108, 182 + menuOffset * 4 + 2, 0);

        game.graphics.setClip(90 - menuOffset * 6, 190, 60, 21);
        game.graphics.drawImage(menuChoice == 1 ? menuImageSelected : menuImageIdle, 90 - menuOffset * 6, 190, 0);

        game.graphics.setClip(108 - menuOffset * 6, 195, 23, 11);
        game.graphics.drawImage(smallImages[6], 108 - menuOffset * 6, 173, 0);

        game.graphics.setClip(90 + menuOffset * 6, 190, 60, 21);
        game.graphics.drawImage(menuChoice == 3 ? menuImageSelected : menuImageIdle, 90 + menuOffset * 6, 190, 0);

        game.graphics.setClip(108 + menuOffset * 6, 195, 23, 11);
        game.graphics.drawImage(smallImages[6], 108 + menuOffset * 6, 162, 0);
    }

    /**
     * Command menu keys: -5 or -6 confirms menuChoice, -7 does nothing here, and -1 to -4 move
     * between the four buttons.
     */
    private void handleCommandKey(int key) {
        switch (key) {

            case -7:
                break;

            case -6:
            case -5:
                switch (menuChoice) {
                    case 0:
                        subState = 0;
                        if (((Fighter) units.elementAt(unitIndex)).tier == 0) {
                            System.out.println("赵云攻击");
                        } else {
                            System.out.println("单蓉攻击");

                        }
                        // The cursor starts on the first enemy still alive. mode 3 only opens the
                        // menu while at least one enemy is alive, so this always finds one.
                        for (int ki = 0; ki < enemies.length; ki++) {
                            if (enemies[ki].alive) {
                                selectedIndex = ki;
                                break;
                            }
                        }
                        mode = 6;
                        break;
                    case 1:
                        subState = 1;
                        selection = 0;
                        mode = 11;
                        break;
                    case 2:
                        subState = 2;
                        // The roll is in 0 to 99 and succeeds at 13 or below, so 14 of 100 values
                        // escape: a 14% chance, and none when canFlee is false. A failed attempt
                        // spends the turn.
                        if ((canFlee) && Game.randomRange(0, 99) <= 13) {
                            Enemy.pendingDrops = null;
                            Enemy.pendingExp = 0;
                            Enemy.pendingMoney = 0;
                            returnToMap();
                        } else {
                            unitIndex++;
                            if (unitIndex >= units.size()) {
                                unitIndex = 0;
                            }
                            mode = 3;
                        }
                        break;

                    case 3:

                        selection = 0;

                        // filterTraps rebuilds filteredItems. The first item becomes currentItem,
                        // or null when the list is empty, which stops handleItemMenuKey from
                        // moving the selection.
                        GameScene.player.filterTraps();

                        if (GameScene.player.filteredItems.isEmpty() == false) {
                            GameScene.player.currentItem = (Card) GameScene.player.filteredItems.elementAt(0);
                        } else {
                            GameScene.player.currentItem = null;
                        }

                        mode = 12;
                        break;
                }
                break;
            // Up and down choose between the vertical pair 0 and 2, and left and right between the
            // horizontal pair 1 and 3. Pressing up from 1 or 3 jumps to 0.
            case -1:
                if (menuChoice != 0) {
                    menuChoice = 0;
                } else {
                    menuChoice = 2;
                }
                break;
            case -4:
                if (menuChoice != 3) {
                    menuChoice = 3;
                } else {
                    menuChoice = 1;
                }
                break;
            case -3:
                if (menuChoice == 1) {
                    menuChoice = 3;
                } else {
                    menuChoice = 1;
                }
                break;
            case -2:
                if (menuChoice != 2) {
                    menuChoice = 2;
                } else {
                    menuChoice = 0;
                }
                break;
        }
    }

    /**
     * Target keys for an attack or single-target skill. Confirming marks the chosen enemy with
     * state 7 and the others with 8. The acting ally gets 7 and its partner 8, then mode 14 starts
     * counting from 0. subState, set earlier by the command or skill menu, decides which animation
     * follows.
     */
    private void handleTargetKey(int key) {
        switch (key) {

            case -7:
                // Going back reopens the command menu from closed, so the buttons slide out again.
                menuOffset = 0;
                mode = 2;
                break;

            case -6:
            case -5:

                if (((Fighter) units.elementAt(unitIndex)).tier == 0) {
                    int ki = 0;
                    while (ki < enemies.length) {
                        if (ki == selectedIndex) {
                            enemies[ki].state = 7;
                        } else {
                            enemies[ki].state = 8;
                        }
                        ki++;
                    }
                    playerAnim.setFrame(2);
                    GameScene.player.state = 7;

                    GameScene.player.companion.state = 8;

                } else {
                    int ki = 0;
                    while (ki < enemies.length) {
                        if (ki == selectedIndex) {
                            enemies[ki].state = 7;
                        } else {
                            enemies[ki].state = 8;
                        }
                        ki++;
                    }
                    companionAnim.setFrame(2);
                    GameScene.player.state = 8;

                    GameScene.player.companion.state = 7;
                }

                turnTimer = 0;

                mode = 14;

                break;

            // Wraps around and skips enemies that have left the fight by calling itself again.
            // This only ends if some enemy still is alive, which mode 3 ensures before a
            // turn starts.
            case -1:
                selectedIndex -= 1;
                if (selectedIndex < 0) {
                    selectedIndex = enemies.length - 1;
                }
                if (!enemies[selectedIndex].alive) {
                    handleTargetKey(-1);
                }
                break;
            case -2:
                selectedIndex += 1;
                if (selectedIndex > enemies.length - 1) {
                    selectedIndex = 0;
                }

                if (!enemies[selectedIndex].alive) {
                    handleTargetKey(-2);
                }
                break;

        }
    }

    /**
     * Target keys for a companion skill used on an ally. Confirming at full hp goes to mode 20,
     * whose key returns to the skill menu. Otherwise strikeEnemy is applied to the chosen ally at
     * once and mode 10 subState 3 plays the effect, skipping mode 14.
     */
    private void handleHealTargetKey(int key) {
        switch (key) {

            case -7:
                menuOffset = 0;
                mode = 2;
                break;

            case -6:
            case -5:

                // The check uses the chosen target's own hp against its maxHp.
                if (target.tier == 0 && GameScene.player.hp == GameScene.player.maxHp) {
                    mode = 20;
                } else if (target.tier == 1 && GameScene.player.companion.hp == GameScene.player.companion.maxHp) {
                    mode = 20;
                } else {
                    GameScene.player.companion.strikeEnemy(target);
                    GameScene.player.companion.state = 14;
                    GameScene.player.numberTick = 99;
                    GameScene.player.companion.numberTick = 99;
                    subState = 3;

                    // mp is spent when the skill is confirmed. handleCompanionSkillKey already
                    // checked that it covers the cost.
                    GameScene.player.companion.mp -= GameScene.player.companion.currentSkill.mpCost;

                    // Only kinds 5 and 7 have their own frames; for any other skill companionAnim
                    // keeps its current frame.
                    if (GameScene.player.companion.currentSkill.kind == 5) {
                        companionAnim.setFrame(7);
                    } else if (GameScene.player.companion.currentSkill.kind == 7) {

                        companionAnim.setFrame(8);
                    }

                    mode = 10;
                }

                break;

            // Up and down switch between the two sides. The companion can only be picked while its
            // alive flag is set.
            case -1:
            case -2:
                switch (target.tier) {
                    case 1:
                        target = GameScene.player;
                        break;
                    case 0:
                        if (GameScene.player.companion.alive) {
                            target = GameScene.player.companion;
                        }
                        break;
                }

                break;

        }
    }

    /**
     * Target keys for an item. If the list is empty, the turn goes back to mode 3 without
     * advancing, so the same ally gets the command menu again.
     */
    private void handleItemTargetKey(int key) {
        switch (key) {

            case -7:
                menuOffset = 0;
                mode = 2;
                break;

            case -6:
            case -5:

                if (GameScene.player.filteredItems.size() <= 0) {
                    menuOffset = 0;
                    mode = 3;
                } else {

                    // Refusals: any target at full hp and mp; a target at full hp for an item with
                    // only hpGain; a target at full mp for an item with only mpGain. Each break
                    // leaves the key switch, so the item is not used.
                    if (target.tier == 0) {
                        if (GameScene.player.hp == GameScene.player.maxHp
                                && GameScene.player.mp == GameScene.player.maxMp) {
                            mode = 21;
                            break;
                        } else if (GameScene.player.hp == GameScene.player.maxHp) {
                            // Items in filteredItems are read as Trap here and as Card in the item
                            // menu, so each one must be usable as both. Example: player at 50/50
                            // hp and 10/30 mp with an item of hpGain 20 and mpGain 0 goes to mode
                            // 21, while an item with both gains is used.
                            if ((((Trap) GameScene.player.filteredItems.elementAt(selection)).hpGain != 0)
                                    && (((Trap) GameScene.player.filteredItems.elementAt(selection)).mpGain == 0)) {
                                mode = 21;
                                break;
                            }
                        } else if (GameScene.player.mp == GameScene.player.maxMp) {

                            if ((((Trap) GameScene.player.filteredItems.elementAt(selection)).mpGain != 0)
                                    && (((Trap) GameScene.player.filteredItems.elementAt(selection)).hpGain == 0)) {

                                mode = 22;
                                break;
                            }
                        }
                    }

                    if (target.tier == 1) {
                        if (GameScene.player.companion.hp == GameScene.player.companion.maxHp
                                && GameScene.player.companion.mp == GameScene.player.companion.maxMp) {
                            mode = 21;
                            break;
                        } else if (GameScene.player.companion.hp == GameScene.player.companion.maxHp) {
                            if ((((Trap) GameScene.player.filteredItems.elementAt(selection)).hpGain != 0)
                                    && (((Trap) GameScene.player.filteredItems.elementAt(selection)).mpGain == 0)) {

                                mode = 21;
                                break;
                            }
                        } else if (GameScene.player.companion.mp == GameScene.player.companion.maxMp) {
                            if ((((Trap) GameScene.player.filteredItems.elementAt(selection)).mpGain != 0)
                                    && (((Trap) GameScene.player.filteredItems.elementAt(selection)).hpGain == 0)) {

                                mode = 22;
                                break;
                            }
                        }
                    }

                    subState = 15;
                    // selection is the item's position in filteredItems, passed to
                    // applyRecoveryItem together with the target.
                    GameScene.player.applyRecoveryItem(target, (short) selection);

                    GameScene.player.numberTick = 99;
                    GameScene.player.companion.numberTick = 99;
                    if (target.tier == 0) {
                        GameScene.player.state = 15;
                    } else if (target.tier == 1) {
                        GameScene.player.companion.state = 15;
                    }
                    // The acting ally, not the target, decides which counter and mode play the
                    // 50-tick pause. Either way, subState 15 sends it to mode 3 when the pause
                    // ends.
                    if (((Fighter) units.elementAt(unitIndex)).tier == 0) {
                        GameScene.player.animTicks = 0;

                        mode = 8;
                    } else if (((Fighter) units.elementAt(unitIndex)).tier == 1) {
                        GameScene.player.companion.animTicks = 0;

                        mode = 10;
                    }
                }
                break;

            case -1:
            case -2:
                switch (target.tier) {
                    case 1:
                        target = GameScene.player;
                        break;

                    case 0:
                        if (GameScene.player.companion.alive) {
                            target = GameScene.player.companion;
                        }
                        break;

                }

                break;
        }
    }

    /**
     * Builds units from the enemies followed by the player and companion, sorted by initiative
     * with a bubble sort. Swapping only on a strict < keeps ties in that starting order. For
     * example, enemy 5, player 8, companion 5 gives player, enemy, companion.
     */
    private static void buildUnitOrder() {
        Fighter[] order = new Fighter[enemies.length + 2];
        System.arraycopy(enemies, 0, order, 0, enemies.length);
        order[enemies.length] = GameScene.player;
        order[enemies.length + 1] = GameScene.player.companion;

        // bubble sort, highest initiative acts first
        int limit = order.length;
        // Each outer pass bubbles the lowest initiative left to the end of the unsorted part.
        // Starting from length, the first pass compares pairs up to the last element.
        while (--limit >= 0) {
            int i = 0;

            while (i < limit) {
                if (order[i].initiative < order[i + 1].initiative) {
                    Fighter temp = order[i];
                    order[i] = order[i + 1];
                    order[i + 1] = temp;
                }

                i++;
            }
        }

        for (int ki = 0; ki < order.length; ki++) {
            BattleScreen.units.addElement(order[ki]);
        }

    }

    private void drawUnits() {

        // While the companion is in state 3 with a skill of kind 9, effects[9] is drawn and
        // advanced one sub-frame per frame at x 96 and statTable row 1's y. The translation is
        // undone afterwards so later drawing uses screen coordinates.
        if (GameScene.player.companion.state == 3 && GameScene.player.companion.currentSkill.kind == 9) {
            game.graphics.translate(96, Fighter.statTable[1][1]);
            game.graphics.setClip(-120, -160, 240, 320);
            effects[9].paint(game.graphics);
            effects[9].nextSubFrame();
            game.graphics.translate(-96, -Fighter.statTable[1][1]);
        }

        // Drawing follows units, so a fighter removed from units is no longer drawn. Enemies go
        // first, then the companion, then the player, which leaves the player on top.
        int ki = 0;
        while (ki < units.size()) {
            if (((Fighter) units.elementAt(ki)).tier == 2) {
                ((Enemy) units.elementAt(ki)).draw(game);
            }
            ki++;
        }
        ki = 0;
        while (ki < units.size()) {
            if (((Fighter) units.elementAt(ki)).tier == 1) {
                GameScene.player.companion.draw(game);
            }
            ki++;
        }
        ki = 0;
        while (ki < units.size()) {
            if (((Fighter) units.elementAt(ki)).tier == 0) {
                GameScene.player.drawEffects(game);
            }
            ki++;
        }
        // Runs after all fighters are drawn, so every flag starts the next frame as true.
        resetFlags();
    }

    private static void resetFlags() {
        for (int ki = 0; ki < effectFlags.length; ki++) {
            effectFlags[ki] = true;
        }
    }

    /**
     * Key handling for the player's skill grid (mode 11, tier 0). Skills are laid out three per
     * row, and GameScene.player.skillCount gives how many there are.
     */
    private void handleSkillKey(int key) {
        switch (key) {

            case -7:
                menuOffset = 0;
                mode = 2;
                break;

            case -6:
            case -5:

                // The cost is checked before the skill is taken. A shortfall shows the mode 19
                // banner and keeps the skill menu selection.
                if (GameScene.player.mp < GameScene.player.skills[selection].mpCost) {
                    mode = 19;
                } else {
                    System.out.println("m_byt_menuContentIdx:" + selection);
                    GameScene.player.currentSkill = GameScene.player.skills[selection];
                    System.out.println("m_byt_magicID:" + GameScene.player.currentSkill.kind);
                    // A skill that hits all needs no target, so it goes straight to mode 14 with
                    // the count at 0. Other skills open enemy targeting with the cursor on the
                    // first enemy still alive.
                    if (GameScene.player.currentSkill.targetsAll) {
                        playerAnim.setFrame(2);
                        GameScene.player.state = 7;

                        GameScene.player.companion.state = 8;

                        turnTimer = 0;

                        mode = 14;
                    } else {
                        for (int ki = 0; ki < enemies.length; ki++) {
                            if (enemies[ki].alive) {
                                selectedIndex = ki;
                                break;
                            }
                        }
                        mode = 6;
                    }
                }

                break;
            // Left and right wrap around the whole list. With skillCount 5, moving right from 4 gives
            // 0.
            case -4:
                selection++;
                if (selection > (GameScene.player.skillCount - 1)) {
                    selection = 0;
                }
                break;
            case -3:
                selection--;
                if (selection < 0) {
                    selection = (short) (GameScene.player.skillCount - 1);
                }
                break;
            // Down moves one row (3) and is undone if that passes the last skill. With skillCount 5, 1
            // goes to 4 but 2 stays at 2. Up is undone the same way when it would go below 0.
            case -2:
                selection += 3;
                if (selection > GameScene.player.skillCount - 1) {
                    if ((selection < 3) && (GameScene.player.skillCount > 3)) {
                        selection = (short) (GameScene.player.skillCount - 1);
                    } else {
                        selection -= 3;
                    }
                }
                break;
            case -1:
                selection -= 3;
                if (selection < 0) {
                    selection += 3;
                }
                break;

        }
    }

    /**
     * Same grid as handleSkillKey, for the companion, whose skill count is
     * GameScene.player.companion.skillCount.
     */
    private void handleCompanionSkillKey(int key) {
        switch (key) {

            case -7:
                menuOffset = 0;
                mode = 2;
                break;

            case -6:
            case -5:

                if (GameScene.player.companion.mp < GameScene.player.companion.skills[selection].mpCost) {
                    mode = 19;
                } else {

                    // Three paths: a skill that hits all goes straight to mode 14, a skill with
                    // selectsTarget opens ally targeting in mode 7, and any other skill opens
                    // enemy targeting in mode 6.
                    GameScene.player.companion.currentSkill = GameScene.player.companion.skills[selection];

                    if (GameScene.player.companion.currentSkill.targetsAll) {
                        companionAnim.setFrame(2);
                        GameScene.player.state = 8;

                        GameScene.player.companion.state = 7;

                        turnTimer = 0;

                        mode = 14;
                    } else if (GameScene.player.companion.currentSkill.selectsTarget) {
                        // Targeting starts on the player while alive, otherwise on the companion
                        // itself.
                        if (GameScene.player.alive) {
                            target = GameScene.player;
                        } else {
                            target = GameScene.player.companion;
                        }
                        mode = 7;
                    } else {
                        for (int ki = 0; ki < enemies.length; ki++) {
                            if (enemies[ki].alive) {
                                selectedIndex = ki;
                                break;
                            }
                        }

                        mode = 6;
                    }
                }

                break;
            case -4:
                selection++;
                if (selection > (GameScene.player.companion.skillCount - 1)) {
                    selection = 0;
                }
                break;
            case -3:
                selection--;
                if (selection < 0) {
                    selection = (short) (GameScene.player.companion.skillCount - 1);
                }
                break;
            case -2:
                selection += 3;
                if (selection > GameScene.player.companion.skillCount - 1) {
                    if ((selection < 3) && (GameScene.player.companion.skillCount > 3)) {
                        selection = (short) (GameScene.player.companion.skillCount - 1);
                    } else {
                        selection -= 3;
                    }
                }
                break;
            case -1:
                selection -= 3;
                if (selection < 0) {
                    selection += 3;
                }
                break;

        }
    }

    private void handleItemMenuKey(int key) {
        switch (key) {

            case -7:
                menuOffset = 0;

                mode = 2;
                break;

            case -6:
            case -5:

                // With no items, confirming just reopens the command menu.
                if (GameScene.player.filteredItems.size() <= 0) {
                    menuOffset = 0;
                    mode = 2;
                } else {

                    // Item targeting always starts on the player. Up and down in mode 16 switch to
                    // the companion while it is alive.
                    target = GameScene.player;

                    mode = 16;

                }
                break;

            case -1:
                if (GameScene.player.currentItem != null) {
                    // Up and down move by 7, a row of the item grid, and wrap to the opposite end
                    // instead of keeping the column. With 10 items, up from 2 gives 9 and down
                    // from 5 gives 0.
                    selection -= 7;
                    if (selection < 0) {
                        selection = (short) (GameScene.player.filteredItems.size() - 1);
                    }
                    GameScene.player.currentItem = (Card) GameScene.player.filteredItems.elementAt(selection);
                }
                break;

            case -2:
                if (GameScene.player.currentItem != null) {
                    selection += 7;
                    if (selection > GameScene.player.filteredItems.size() - 1) {
                        selection = 0;
                    }
                    GameScene.player.currentItem = (Card) GameScene.player.filteredItems.elementAt(selection);
                }
                break;

            case -4:
                if (GameScene.player.currentItem != null) {
                    // Left and right step by one and wrap at both ends. currentItem follows the
                    // selection each time.
                    selection++;
                    if (selection > (GameScene.player.filteredItems.size() - 1)) {
                        selection = 0;
                    }
                    GameScene.player.currentItem = (Card) GameScene.player.filteredItems.elementAt(selection);
                }
                break;
            case -3:
                if (GameScene.player.currentItem != null) {
                    selection--;
                    if (selection < 0) {
                        selection = (short) (GameScene.player.filteredItems.size() - 1);
                    }
                    GameScene.player.currentItem = (Card) GameScene.player.filteredItems.elementAt(selection);
                }
                break;

        }
    }

    /**
     * Mode 19 banner: any confirm or back key returns to the skill menu with the same selection.
     */
    private void handleNoMpKey(int key) {
        switch (key) {
            case -5:
            case -6:
            case -7:

                mode = 11;
                break;

        }
    }

    /**
     * Mode 20 banner, from a heal refused at full hp: a key returns to the skill menu.
     */
    private void handleHpFullKey(int key) {
        switch (key) {
            case -5:
            case -6:
            case -7:
                mode = 11;
                break;

        }
    }

    /**
     * Modes 21 and 22, item refusals: a key returns to the item menu.
     */
    private void handleRestoreFullKey(int key) {
        switch (key) {
            case -7:
            case -6:
            case -5:

                mode = 12;
                break;
        }

    }

    /**
     * Victory screen keys. Pending exp is split between the sides with integer division, so 15
     * gives 7 each, and pendingMoney goes to the player only. exp at or above nextExp
     * leads to levelUp for the player (mode 17) or levelUp for the companion (mode 18). When
     * the player qualifies, the companion is checked afterwards from mode 17.
     */
    private void handleVictoryKey(int key) {
        switch (key) {
            case -5:
            case -6:
            case -7:

                GameScene.player.exp += (Enemy.pendingExp / 2);
                GameScene.player.companion.exp += (Enemy.pendingExp / 2);
                GameScene.player.money += Enemy.pendingMoney;
                Enemy.pendingDrops = null;
                Enemy.pendingExp = 0;
                Enemy.pendingMoney = 0;

                // levelUp is called once per key press, so exp above several thresholds still
                // raises one level here.
                if (GameScene.player.exp >= GameScene.player.nextExp) {

                    GameScene.player.levelUp();

                    mode = 17;
                } else if (GameScene.player.companion.exp >= GameScene.player.companion.nextExp) {

                    GameScene.player.companion.levelUp();

                    mode = 18;
                } else {
                    returnToMap();
                }
                break;
        }

    }

    /**
     * After the player's level-up screen, the companion gets its own screen if it also qualifies.
     * Otherwise the battle ends.
     */
    private void handleLevelUpKey(int key) {
        switch (key) {
            case -5:
            case -6:
            case -7:
                if (GameScene.player.companion.exp >= GameScene.player.companion.nextExp) {

                    GameScene.player.companion.levelUp();

                    mode = 18;
                } else {
                    returnToMap();

                }
                break;
        }
    }

    /**
     * The companion's level-up screen is the last one, so any confirm or back key returns to the
     * map.
     */
    private void handleCompanionLevelUpKey(int key) {
        switch (key) {
            case -5:
            case -6:
            case -7:
                returnToMap();
                break;

        }
    }

    /**
     * Defeat: resets the scene and game data, switches to the menu scene with mode 3, and clears
     * the shared battle fields so the next battle starts empty.
     */
    private void handleGameOverKey(int key) {
        switch (key) {
            case -5:
            case -6:
            case -7:

                GameScene.resetScene();
                GameScene.resetGameData();
                game.transition.changeSceneWithMode(this, game.menuScene, (byte) 3);
                enemies = null;
                units.removeAllElements();
                target = null;

                activeEnemy = null;
                break;

        }
    }

    // bobbing selection arrow, moves up 3 pixels every 4 frames
    private void drawCursor(Game game, int x, int y) {
        // index rises once per call. index % 8 under 4 keeps the arrow in place, and 4 to 7 lifts
        // it 3 pixels. Starting from 8 after attach, calls 9 to 11 leave it in place and call 12
        // lifts it.
        index++;
        int offset = 0;

        if (index % 8 < 4) {
            offset = 0;
        } else {
            offset = 1;
        }
        game.graphics.setClip(x, y - (3 * offset), 11, 14);
        game.graphics.drawImage(this.game.images[0], x, y - (3 * offset), 0);
    }

    /**
     * True when no enemy is alive. Fallen enemies stay in the array; only their flag tells
     * them apart.
     */
    private static boolean allEnemiesDead() {
        // Loops over the whole array, since fallen enemies stay in it. An empty array returns
        // true.
        int ki = 0;
        while (ki < enemies.length) {
            if (enemies[ki].alive) {
                return false;
            }
            ki++;
        }
        return true;
    }

}

/*
 * Holds the combat stats that fighters share and resolves a single hit between two of them. The
 * attacker's attackEnemy or strikeEnemy prepares its damage or skill, sets hitKind on the target
 * and calls the target's act. act reads the attacker's fields, then changes its own hp and
 * hitAmount. rollCritical feeds the physical path, and regenerate clamps and refills hp and mp
 * between fights. The drawing helpers paint integers from a ten-cell digit image by clipping to
 * one cell and shifting the whole image so the wanted cell lands inside the clip; each helper
 * returns with the clip still set on the last cell it drew.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract base holding a combatant's stats, the attack and hit rules shared by the hero, the
 * companion and the enemies, and the digit-strip drawing helpers.
 */
public abstract class Fighter {

    /**
     * In act, an attacker with tier 1 heals the target instead of hurting it, unless the target's
     * own tier is 2.
     */
    public byte tier;
    public short hp;
    public short mp;
    public short maxHp;
    public short maxMp;
    public short attack;
    public short defense;
    public short magicAttack;
    public short magicDefense;
    public byte critRate;
    /**
     * Zero means no element, and then act applies no modifier. Nonzero values are compared as a
     * cycle of four in act.
     */
    public byte element;
    public byte evadeRate;
    public short initiative;
    public short hitBonus;
    public byte elementType;
    public byte monsterType;
    public byte level;
    public int exp;
    public int nextExp;
    /**
     * Set by attackEnemy from attack and possibly doubled by rollCritical. The target's act reads
     * it as the attacker's physical hit.
     */
    public short damage;
    public byte state;
    public byte hitKind;
    /**
     * The amount last applied to hp by act, as a loss or, on the heal branch, as a gain.
     */
    public int hitAmount;
    public boolean alive;
    public short extraValue;
    public byte animTicks;
    public Character equipment;
    public Buff buff;
    public Accessory accessory;
    public ChargeCard chargeCard;

    public static short[][] statTable = {{45, 128}, {35, 178}, {45, 228}, {45, 153}, {45, 203}};
    public Skill[] skills;
    /**
     * strikeEnemy calls act on it, and the target's act reads its damage, so it has to be set
     * before either runs.
     */
    public Skill currentSkill;
    public int numberTick;
    public short hpGain;
    public short mpGain;

    /**
     * A new fighter starts out alive, with no animTicks counted and no skills array until one
     * is assigned.
     */
    public Fighter() {
        String[] labels = new String[]{"\u7269\u653b", "\u7269\u9632", "\u9b54\u653b", "\u9b54\u9632", "\u66b4\u51fb\u7387"};
        alive = true;
        animTicks = 0;
        skills = null;
    }

    public final void attackEnemy(Fighter otherFighter)
    {
        // The physical hit starts at attack, possibly doubled by rollCritical, and is read by the
        // target's act through damage.
        animTicks = 0;
        damage = attack;
        System.out.println((new StringBuffer("phyAtt:")).append(attack).toString());
        // damage was just reset to attack, so a crit from an earlier call never compounds; only
        // this hit can be doubled.
        rollCritical();
        // hitKind 1 sends the target's act down the physical branch.
        otherFighter.hitKind = 1;
        // The target's act reads this.damage, so damage and rollCritical must be settled before
        // this call.
        otherFighter.act(this);
    }

    public final void strikeEnemy(Fighter otherFighter)
    {
        animTicks = 0;
        // Runs the skill on the target first. The target's act then reads this fighter's
        // currentSkill.damage, so a null currentSkill fails here.
        currentSkill.act(otherFighter);
        otherFighter.hitKind = 2;
        otherFighter.act(this);
    }

    public void act(Fighter otherFighter)
    {
        // hitKind is set by the attacker just before calling act: 2 selects the skill branch
        // and anything else the physical branch.
        if (hitKind == 2)
        {
            System.out.println("here in magic");
            if (otherFighter.tier == 1 && tier != 2)
            {
                // A tier 1 attacker heals this fighter (never an enemy) instead of hurting it,
                // using the companion's skill value. hitAmount gets the amount actually gained so the
                // floating number is never above the missing HP.
                if (hp + GameScene.player.companion.currentSkill.damage < maxHp)
                {
                    // The heal amount comes from the player's companion skill, not from
                    // otherFighter's own skill.
                    hp += GameScene.player.companion.currentSkill.damage;
                    hitAmount = (int)GameScene.player.companion.currentSkill.damage;
                } else
                {
                    // Example: maxHp 100, hp 90, heal 30. 120 is not below 100, so hitAmount is 10
                    // and hp becomes 100.
                    hitAmount = (short)(maxHp - hp);
                    hp = maxHp;
                }
            } else
            {
                // The clamp writes 1 back into the attacker's skill, so the change outlasts this
                // hit.
                if (otherFighter.currentSkill.damage <= 0L)
                    otherFighter.currentSkill.damage = 1L;
                // damage is a long here; the cast narrows it to int.
                hitAmount = (int)otherFighter.currentSkill.damage;
                // Element modifiers apply only when both sides have a nonzero element. If the
                // difference (mine + 4 - theirs) % 4 is 3, damage is cut to 60%; for example,
                // element 2 against 3 gives 3. If it is 1, damage rises to 160%; for example, element
                // 3 against 2 gives 1.
                if (element != 0 && otherFighter.element != 0)
                    if ((element + 4 - otherFighter.element) % 4 == 3)
                        hitAmount = hitAmount * 6 / 10;
                    else
                    if ((element + 4 - otherFighter.element) % 4 == 1)
                        hitAmount = hitAmount * 16 / 10;
                // With 25 incoming, a 60% cut gives 25*6/10 = 15 and a 160% boost gives 25*16/10 =
                // 40. This branch has no floor, so a hit of 1 cut to 60% gives 0, and hp may drop
                // below zero.
                hp -= hitAmount;
            }
        } else
        {
            System.out.println("here in phicy");
            // Physical damage is the attacker's damage scaled by a 90 to 110 roll and reduced by
            // defense. With damage 5, roll 100 and defense 6, that is 5*100*100 / 10450 = 4. The *6*10 and
            // *16*10 forms are the same 60% and 160% element modifiers on this base.
            if (element != 0 && otherFighter.element != 0)
            {
                // With damage 5, roll 100 and defense 6, the 60% case gives 30000/10450 = 2 and
                // the 160% case gives 80000/10450 = 7.
                if ((element + 4 - otherFighter.element) % 4 == 3)
                    hitAmount = otherFighter.damage * 6 * Game.randomRange(90, 110) * 10 / (10000 + 75 * defense);
                else
                if ((element + 4 - otherFighter.element) % 4 == 1)
                    hitAmount = otherFighter.damage * 16 * Game.randomRange(90, 110) * 10 / (10000 + 75 * defense);
                else
                    hitAmount = otherFighter.damage * Game.randomRange(90, 110) * 100 / (10000 + 75 * defense);
            } else
            {
                // With defense 0 the divisor is 10000, so the result is damage*roll/100; for
                // example, damage 20 and roll 95 give 19.
                hitAmount = otherFighter.damage * Game.randomRange(90, 110) * 100 / (10000 + 75 * defense);
            }
            // The floor keeps every physical hit at 1 or more even when defense makes the quotient 0.
            if (hitAmount <= 0)
                hitAmount = 1;
            System.out.println((new StringBuffer("\u8D75\u4E91\u88AB\u6253\u524Dm_sHP:")).append(hp).toString());
            // hp can go negative here; regenerate floors it at 0 before refilling.
            hp -= hitAmount;
            System.out.println((new StringBuffer("\u8D75\u4E91\u88AB\u6253\u540Em_sHP:")).append(hp).toString());
        }
    }

    public final void rollCritical() {

        int roll;
        // A roll at or below critRate doubles damage, so critRate 25 doubles on rolls 1 to 25, and
        // critRate 0 never doubles.
        if ((roll = Game.randomRange(1, 100)) >= 1 && roll <= critRate) {
            // The doubled value is narrowed back to short.
            damage = (short) (damage * 2);
        }
    }

    public final void regenerate() {

        // Every call marks the fighter as alive, even when hp and mp were already full.
        alive = true;

        // Flooring first means a fighter left at -30 hp comes back with exactly one tenth of
        // maxHp. mp gets no such floor.
        if (hp < 0) {
            hp = 0;
        }

        // Integer division: maxHp 95 adds 9, and maxHp below 10 adds nothing.
        hp += maxHp / 10;
        mp += maxMp / 10;

        // The clamp keeps hp at most maxHp after the tenth is added; for example, hp 98 of 100
        // plus 10 becomes 100.
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (mp > maxMp) {
            mp = maxMp;
        }
    }

    public final void drawNumber(int number, int baseX, int y, int spacing,
            Image digitImage, Graphics g) {

        // The image is treated as ten cells of equal width; any leftover pixels from the division
        // are never shown.
        int charWidth = digitImage.getWidth() / 10;
        int charHeight = digitImage.getHeight();
        int digitCount = countDigits(number);

        // Zero needs its own branch because the loop below would draw nothing for it.
        if (number == 0) {
            g.setClip(baseX, y, charWidth, charHeight);
            // Anchor 0 places the image by its top-left corner, the same as LEFT | TOP. The
            // zero case ignores spacing.
            g.drawImage(digitImage, baseX - 9 * charWidth, y, 0);
        } else {
            // x starts one cell past the last digit and steps left before each draw. For 305 with
            // charWidth 8 and spacing 2, the digits land at baseX+14, baseX+4 and baseX-6, so
            // spacing pushes the number left of baseX.
            int x = baseX + digitCount * charWidth;

            // Negative numbers skip this loop and draw nothing. countDigits still counts them as
            // one digit.
            while (number > 0) {
                int digit = number % 10;
                number /= 10;
                x -= charWidth + spacing;
                g.setClip(x, y, charWidth, charHeight);
                if (digit != 0) {
                    // Digit d shows cell d-1, so this image is laid out as 1 to 9 and then 0.
                    g.drawImage(digitImage, x - (digit - 1) * charWidth, y, Graphics.LEFT | Graphics.TOP);
                } else {
                    // Zero is the tenth cell, at index 9.
                    g.drawImage(digitImage, x - 9 * charWidth, y, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * The digits grow leftward from baseX, and the ones digit ends spacing pixels short of it. For
     * 42 with charWidth 8 and spacing 1, the 2 is drawn at baseX-9 and the 4 at baseX-18.
     */
    public static void drawNumberLeft(int number, int baseX, int y, int spacing, Image digitImage, Graphics g) {
        int charWidth = digitImage.getWidth() / 10;
        int charHeight = digitImage.getHeight();

        if (number == 0) {
            // A lone zero sits a fixed 6 pixels left of baseX, whatever charWidth and spacing are.
            g.setClip(baseX - 6, y, charWidth, charHeight);
            g.drawImage(digitImage, baseX - 6 - 9 * charWidth, y, Graphics.LEFT | Graphics.TOP);
        } else {
            int x = baseX;
            // Negative numbers skip this loop and draw nothing.
            while (number > 0) {
                int digit = number % 10;
                number /= 10;
                x -= charWidth + spacing;
                g.setClip(x, y, charWidth, charHeight);
                if (digit != 0) {
                    // Same cell order as drawNumber: digit d uses cell d-1, and zero uses cell 9.
                    g.drawImage(digitImage, x - (digit - 1) * charWidth, y, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(digitImage, x - 9 * charWidth, y, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Counts decimal digits by repeated division: 305 gives 3 and 1000 gives 4. Zero and every
     * negative number give 1, because the loop never runs for them.
     */
    private static int countDigits(int n) {
        int count;
        for (count = 0; n > 0; ++count) {
            n /= 10;
        }
        if (count == 0) {
            ++count;
        }
        return count;
    }

    // Draws a number of up to four digits; each animation frame shifts the digits to different heights.
    public final void drawAlignedNumber(int number, int x,
            int y, Image digitImage, Graphics g, int bounceIndex) {
        // Each frame lasts two bounceIndex steps. Only frames 0 to 7, that is bounceIndex 0 to 15,
        // draw anything; any other value draws nothing.
        int bounce = bounceIndex / 2;
        // Here digit d shows cell d, because the clip sits one cell left of x and the image is
        // shifted by (d+1) cells. The image must therefore run 0 to 9, unlike the order drawNumber
        // expects.
        if (countDigits(number) == 1) {
            // The single digit's height offset across frames is 56, 62, 68, 56, 52, then 56 for
            // the last three frames.
            if (bounce == 0) {
                g.setClip(x - digitImage.getWidth() / 10, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                // Example: image width 100, x 100, number 7. The image is drawn at 20, so cell 7
                // at 90 fills the clip from 90 to 100.
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10, y - 56, 0);
            } else if (bounce == 1) {
                g.setClip(x - digitImage.getWidth() / 10, y - 62, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10, y - 62, 0);
            } else if (bounce == 2) {
                g.setClip(x - digitImage.getWidth() / 10, y - 68, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10, y - 68, 0);
            } else if (bounce == 3) {
                g.setClip(x - digitImage.getWidth() / 10, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10, y - 56, 0);
            } else if (bounce == 4) {
                g.setClip(x - digitImage.getWidth() / 10, y - 52, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10, y - 52, 0);
            } else if (bounce == 5) {
                g.setClip(x - digitImage.getWidth() / 10, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10, y - 56, 0);
            } else if (bounce == 6) {
                g.setClip(x - digitImage.getWidth() / 10, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10, y - 56, 0);
            } else if (bounce == 7) {
                g.setClip(x - digitImage.getWidth() / 10, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10, y - 56, 0);
            }
        } else if (countDigits(number) == 2) {
            // Half a cell shifts the two digits right, so their centre stays at x minus half a
            // cell, as in the one-digit case.
            int offset = digitImage.getWidth() / 20;
            if (bounce == 0) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
            } else if (bounce == 1) {
                // In every branch the ones digit is drawn alone in frame 0, and the tens digit
                // first appears in frame 1.
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 62, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 62, 0);
                // The tens clip sits two cells left of x. The image is shifted (t+2) cells, so
                // cell t, the tens digit, lands in it.
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 50, digitImage.getWidth() / 10, digitImage.getHeight());
                // Example: number 47, image width 100, x 100, frame 1. The tens image is drawn at
                // 45, so cell 4 at 85 fills the clip from 85 to 95 at y-50.
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 50, 0);
            } else if (bounce == 2) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 68, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 68, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 60, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 60, 0);
            } else if (bounce == 3) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 66, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 66, 0);
            } else if (bounce == 4) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 52, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 52, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 60, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 60, 0);
            } else if (bounce == 5) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 50, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 50, 0);
            } else if (bounce == 6) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 62, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 62, 0);
            } else if (bounce == 7) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                // By frame 7 every digit sits at y-56, the same row as frame 0.
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 56, 0);
            }
        } else if (countDigits(number) == 3) {
            // A full cell of shift centres three digits on x minus half a cell.
            int offset = digitImage.getWidth() / 10;
            if (bounce == 0) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
            } else if (bounce == 1) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 62, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 62, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 50, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 50, 0);
            } else if (bounce == 2) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 68, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 68, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 60, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 60, 0);
                // The hundreds digit first appears in frame 2. number/100 is a single digit only
                // because this branch holds numbers of exactly three digits.
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 52, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 + 3) * digitImage.getWidth() / 10 + offset, y - 52, 0);
            } else if (bounce == 3) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 66, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 66, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 + 3) * digitImage.getWidth() / 10 + offset, y - 56, 0);
            } else if (bounce == 4) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 52, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 52, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 60, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 60, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 66, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 + 3) * digitImage.getWidth() / 10 + offset, y - 66, 0);
            } else if (bounce == 5) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 50, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 50, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 + 3) * digitImage.getWidth() / 10 + offset, y - 56, 0);
            } else if (bounce == 6) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 62, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 62, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 50, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 + 3) * digitImage.getWidth() / 10 + offset, y - 50, 0);
            } else if (bounce == 7) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 + 3) * digitImage.getWidth() / 10 + offset, y - 56, 0);
            }
        } else if (countDigits(number) == 4) {
            // One and a half cells of shift centre four digits on x minus half a cell; the value
            // is rounded down when the image width is not a multiple of 20.
            int offset = digitImage.getWidth() * 3 / 20;
            if (bounce == 0) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
            } else if (bounce == 1) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 62, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 62, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 50, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 50, 0);
            } else if (bounce == 2) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 68, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 68, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 60, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 60, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 52, digitImage.getWidth() / 10, digitImage.getHeight());
                // Four-digit numbers need % 10 here to isolate the hundreds digit; for example,
                // 4726 gives 7.
                g.drawImage(digitImage, x - (number / 100 % 10 + 3) * digitImage.getWidth() / 10 + offset, y - 52, 0);
            } else if (bounce == 3) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 66, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 66, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 % 10 + 3) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                // The thousands digit first appears in frame 3, so the digits appear one per frame
                // from right to left.
                g.setClip(x - digitImage.getWidth() / 10 * 4 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 1000 + 4) * digitImage.getWidth() / 10 + offset, y - 56, 0);
            } else if (bounce == 4) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 52, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 52, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 60, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 60, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 66, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 % 10 + 3) * digitImage.getWidth() / 10 + offset, y - 66, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 4 + offset, y - 66, digitImage.getWidth() / 10, digitImage.getHeight());
                // In frame 4 the two leftmost digits rise together to y-66 while the ones digit
                // dips to y-52.
                g.drawImage(digitImage, x - (number / 1000 + 4) * digitImage.getWidth() / 10 + offset, y - 66, 0);
            } else if (bounce == 5) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 50, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 50, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 % 10 + 3) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 4 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 1000 + 4) * digitImage.getWidth() / 10 + offset, y - 56, 0);
            } else if (bounce == 6) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 62, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 62, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 50, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 % 10 + 3) * digitImage.getWidth() / 10 + offset, y - 50, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 4 + offset, y - 50, digitImage.getWidth() / 10, digitImage.getHeight());
                // In frame 6 the hundreds and thousands digits drop to y-50 before settling in
                // frame 7.
                g.drawImage(digitImage, x - (number / 1000 + 4) * digitImage.getWidth() / 10 + offset, y - 50, 0);
            } else if (bounce == 7) {
                g.setClip(x - digitImage.getWidth() / 10 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number % 10 + 1) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 2 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 10 % 10 + 2) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 3 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                g.drawImage(digitImage, x - (number / 100 % 10 + 3) * digitImage.getWidth() / 10 + offset, y - 56, 0);
                g.setClip(x - digitImage.getWidth() / 10 * 4 + offset, y - 56, digitImage.getWidth() / 10, digitImage.getHeight());
                // number/1000 is the leading digit only because this branch holds numbers up to
                // 9999.
                g.drawImage(digitImage, x - (number / 1000 + 4) * digitImage.getWidth() / 10 + offset, y - 56, 0);
            }
        }
    }
}

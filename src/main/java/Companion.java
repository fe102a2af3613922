/**
 * The hero's companion (tier 1). It owns six magics, kinds 5 to 10, of which the first skillCount are
 * learnt; kinds 5 and 7 are the heals that it casts on an ally.
 */
public final class Companion extends Fighter {

    /**
     * How many of the six magics are learnt, the count that saveRecord writes.
     */
    public byte skillCount;

    public Companion() {
        tier = 1;
        skills = new Skill[6];
        for (int i = 0; i < skills.length; i++) {
            skills[i] = new Skill(this, (byte) (5 + i));
        }
        skillCount = 2;
    }

    /**
     * One level up, shown by drawLevelUp(1): the curves start at 55 HP and 50 MP for level 1, as
     * initStats sets them, and each stat gains 1. The surplus exp carries over, and a magic is
     * learnt at levels 5, 14, 20 and 28.
     */
    public final void levelUp() {
        level++;
        if (level == 5) {
            skillCount = 3;
        } else if (level == 14) {
            skillCount = 4;
        } else if (level == 20) {
            skillCount = 5;
        } else if (level == 28) {
            skillCount = 6;
        }
        maxHp = (short) ((level - 1) * (level - 1) / 8 + 10 * (level - 1) + 55);
        maxMp = (short) ((level - 1) * (level - 1) / 10 + 16 * (level - 1) + 50);
        hp = maxHp;
        mp = maxMp;
        attack++;
        defense++;
        magicAttack++;
        magicDefense++;
        exp -= nextExp;
        int base = 1;
        for (int i = 0; i < (level + 1) / 3; i++) {
            base *= 2;
        }
        // Level 1 needs 33, as initStats sets it.
        nextExp = 20 * base * ((level + 1) % 3 + 3) / 3;
    }

    /**
     * Draws companionAnim at the companion's place (statTable row 3) and, while it is hit or healed, the
     * floating number: damage from images[2], a heal from images[3].
     */
    public final void draw(Game game) {
        game.graphics.translate(190, statTable[3][1]);
        game.graphics.setClip(-120, -160, 240, 320);
        BattleScreen.companionAnim.paint(game.graphics);
        game.graphics.translate(-190, -statTable[3][1]);
        BattleScreen.companionAnim.nextSubFrame();
        if (state == 4 || state == 9) {
            drawAlignedNumber(hitAmount, 226, statTable[3][1], game.images[2], game.graphics, numberTick);
            numberTick++;
        } else if (state == 14 && BattleScreen.target == this) {
            drawAlignedNumber(hitAmount, 226, statTable[3][1], game.images[3], game.graphics, numberTick);
            numberTick++;
        }
    }
}

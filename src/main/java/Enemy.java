/**
 * A monster in battle (tier 2). setMonsterId gives it its stats from the monster id (an index of
 * GameData.monsterNames; ids 0 to 6 are the story bosses). Its turn is rolled by BattleScreen:
 * firstSkillChance and secondSkillChance are the percent chances of skills[0] and skills[1].
 */
public final class Enemy extends Fighter {

    /**
     * Rewards of the battle under way, paid out on the victory screen: the item ids dropped, the
     * exp (split between the hero and the companion) and the money.
     */
    public static byte[] pendingDrops;
    public static int pendingExp;
    public static int pendingMoney;

    /**
     * The row of statTable this enemy stands on, 0 to 2; a lone enemy stands on 1.
     */
    public byte unitSlot;
    public byte nameIndex;
    public int firstSkillChance;
    public int secondSkillChance;

    public Enemy() {
        tier = 2;
        state = 5;
    }

    /**
     * The stats grow with the monster's place in the story: regular monsters 7 to 76 get grade 1 to
     * 70, the bosses grade 8 to 44. exp holds the exp it yields and nextExp the money.
     */
    public final void setMonsterId(byte id) {
        nameIndex = id;
        int grade = id < 7 ? 8 + 6 * id : id - 6;
        monsterType = (byte) (id < 7 ? id : 7 + (id - 7) % 22);
        maxHp = (short) (10 + 5 * grade);
        hp = maxHp;
        attack = (short) (2 + grade);
        defense = (short) (1 + grade);
        magicAttack = (short) (1 + grade / 2);
        magicDefense = (short) (1 + grade / 2);
        critRate = 5;
        level = (byte) grade;
        element = (byte) (id % 5);
        exp = 6 * grade + 4;
        nextExp = 5 * grade + 5;
        firstSkillChance = id < 7 ? 30 : 20;
        secondSkillChance = id < 7 ? 20 : 10;
        skills = new Skill[2];
        for (int i = 0; i < skills.length; i++) {
            skills[i] = new Skill(this, (byte) (11 + (id + 3 * i) % 7));
        }
    }

    /**
     * Takes the hit, and on falling adds its exp and money to the pending rewards, and half the
     * time a potion (id 56). pendingDrops is created even when nothing drops, since the victory
     * screen opens only when it is set.
     */
    public final void act(Fighter otherFighter) {
        boolean standing = hp > 0;
        super.act(otherFighter);
        if (standing && hp <= 0) {
            pendingExp += exp;
            pendingMoney += nextExp;
            byte[] drops = pendingDrops == null ? new byte[0] : pendingDrops;
            if (Game.randomRange(0, 1) == 0) {
                pendingDrops = new byte[drops.length + 1];
                System.arraycopy(drops, 0, pendingDrops, 0, drops.length);
                pendingDrops[drops.length] = 56;
            } else {
                pendingDrops = drops;
            }
        }
    }

    /**
     * Draws this enemy's sprite at its statTable place and, while it is hit, the floating damage.
     */
    public final void draw(Game game) {
        Sprite anim = BattleScreen.enemyAnims[BattleScreen.enemyAnims.length != 1 ? unitSlot : 0];
        game.graphics.translate(statTable[unitSlot][0], statTable[unitSlot][1]);
        game.graphics.setClip(-120, -160, 240, 320);
        anim.paint(game.graphics);
        game.graphics.translate(-statTable[unitSlot][0], -statTable[unitSlot][1]);
        anim.nextSubFrame();
        if (state == 4 || state == 9) {
            drawAlignedNumber(hitAmount, statTable[unitSlot][0] + 36, statTable[unitSlot][1], game.images[2], game.graphics, numberTick);
            numberTick++;
        }
    }
}

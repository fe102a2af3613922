public final class Skill extends Card {

    public short rangeA, rangeB;

    /**
     * Types 16–18 are group 4 and 19–21 are group 5. The two lines run in parallel, with rank 0, 3
     * and 6 per tier and rewards rising steeply with rank.
     */
    public final void setType(byte t) {
        typeId = t;
        group = t < 19 ? 4 : 5;
        switch (t) {
            case 16:
                spriteId = 8;
                rangeA = 5;
                rangeB = 2;
                rank = 0;
                power = 5;
                mode = 0;
                reward = 80;
                break;
            case 17:
                spriteId = 8;
                rangeA = 15;
                rangeB = 6;
                rank = 3;
                power = 5;
                mode = 1;
                reward = 700;
                break;
            case 18:
                spriteId = 8;
                rangeA = 30;
                rangeB = 16;
                rank = 6;
                power = 6;
                mode = 1;
                reward = 10000;
                break;
            case 19:
                spriteId = 9;
                rangeA = 3;
                rangeB = 2;
                rank = 0;
                power = 5;
                mode = 0;
                reward = 40;
                break;
            case 20:
                spriteId = 9;
                rangeA = 12;
                rangeB = 5;
                rank = 3;
                power = 5;
                mode = 1;
                reward = 500;
                break;
            case 21:
                spriteId = 9;
                rangeA = 24;
                rangeB = 10;
                rank = 6;
                power = 6;
                mode = 1;
                reward = 8000;
                break;
        }
    }

    /**
     * Types 16 and 19 never gain power. The others gain only once, at stage 0, e.g. type 18 goes 6
     * → 12 and stays. stage still advances and timer resets on every call.
     */
    public final void update() {
        switch (typeId) {
            case 17:
            case 20:
                power += stage == 0 ? 5 : 0;
                break;
            case 18:
            case 21:
                power += stage == 0 ? 6 : 0;
                break;
        }
        timer = 0;
        stage++;
    }

}

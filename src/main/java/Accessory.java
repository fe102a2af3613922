public final class Accessory extends Card {

    public short rangeA, rangeB;

    /**
     * Types 16–18 are category 4 and 19–21 are category 5. The two lines run in parallel, with startFrame 0, 3
     * and 6 per tier and rewards rising steeply with startFrame.
     */
    public final void setType(byte t) {
        typeId = t;
        category = (byte)(t < 19 ? 4 : 5);
        switch (t) {
            case 16:
                power = 8;
                rangeA = 5;
                rangeB = 2;
                startFrame = 0;
                damage = 5;
                bonus = 0;
                score = 80;
                break;
            case 17:
                power = 8;
                rangeA = 15;
                rangeB = 6;
                startFrame = 3;
                damage = 5;
                bonus = 1;
                score = 700;
                break;
            case 18:
                power = 8;
                rangeA = 30;
                rangeB = 16;
                startFrame = 6;
                damage = 6;
                bonus = 1;
                score = 10000;
                break;
            case 19:
                power = 9;
                rangeA = 3;
                rangeB = 2;
                startFrame = 0;
                damage = 5;
                bonus = 0;
                score = 40;
                break;
            case 20:
                power = 9;
                rangeA = 12;
                rangeB = 5;
                startFrame = 3;
                damage = 5;
                bonus = 1;
                score = 500;
                break;
            case 21:
                power = 9;
                rangeA = 24;
                rangeB = 10;
                startFrame = 6;
                damage = 6;
                bonus = 1;
                score = 8000;
                break;
        }
    }

    /**
     * Types 16 and 19 never gain damage. The others gain only once, at count 0, e.g. type 18 goes 6
     * → 12 and stays. count still advances and cooldown resets on every call.
     */
    public final void update() {
        switch (typeId) {
            case 17:
            case 20:
                damage += count == 0 ? 5 : 0;
                break;
            case 18:
            case 21:
                damage += count == 0 ? 6 : 0;
                break;
        }
        cooldown = 0;
        count++;
    }

}

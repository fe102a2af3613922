public final class Character extends Card {

    public short valueA, valueB;

    /**
     * Types 0–3 get group 0 and 4–7 get group 1. Each type in 4–7 mirrors the one four below it,
     * with valueA and valueB swapped and a lower reward. Any other t still sets typeId and group
     * but leaves every other field unchanged.
     */
    public final void setType(byte t) {
        typeId = t;        group = t < 4 ? 0 : 1;
        switch (t) {
            case 0:
                spriteId = 2;
                valueA = 4;
                valueB = 3;
                rank = 3;
                power = 2;
                mode = 1;
                reward = 60;
                break;
            case 1:
                spriteId = 1;
                valueA = 12;
                valueB = 9;
                rank = 4;
                power = 3;
                mode = 2;
                reward = 300;
                break;
            case 2:
                spriteId = 0;
                valueA = 30;
                valueB = 25;
                rank = 4;
                power = 5;
                mode = 2;
                reward = 1200;
                break;
            case 3:
                spriteId = 0;
                valueA = 50;
                valueB = 42;
                rank = 6;
                power = 7;
                mode = 2;
                reward = 12000;
                break;
            case 4:
                spriteId = 5;
                valueA = 3;
                valueB = 4;
                rank = 3;
                power = 2;
                mode = 1;
                reward = 50;
                break;
            case 5:
                spriteId = 4;
                valueA = 9;
                valueB = 12;
                rank = 4;
                power = 3;
                mode = 2;
                reward = 250;
                break;
            case 6:
                spriteId = 3;
                valueA = 25;
                valueB = 30;
                rank = 4;
                power = 5;
                mode = 2;
                reward = 1000;
                break;
            case 7:
                spriteId = 3;
                valueA = 42;
                valueB = 50;
                rank = 6;
                power = 7;
                mode = 2;
                reward = 10000;
                break;
        }
    }


    /**
     * Power grows according to the current stage before stage is incremented, so that order must
     * stay. Types 0 and 4 gain 3 on every call with no cap. The others gain only at stages 0 and
     * 1, e.g. type 2 goes 5 → 10 → 16 and then stays.
     */
    public final void update() {
        switch (typeId) {
            case 0:
            case 4:
                power += 3;
                break;
            case 1:
            case 5:
                power += stage == 0 ? 4 : stage == 1 ? 4 : 0;
                break;
            case 2:
            case 6:
                power += stage == 0 ? 5 : stage == 1 ? 6 : 0;
                break;
            case 3:
            case 7:
                power += stage == 0 ? 9 : stage == 1 ? 9 : 0;
                break;
        }
        timer = 0;
        stage++;
    }

}

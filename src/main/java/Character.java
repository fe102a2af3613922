public final class Character extends Card {

    public short valueA, valueB;

    /**
     * Types 0–3 get category 0 and 4–7 get category 1. Each type in 4–7 mirrors the one four below it,
     * with valueA and valueB swapped and a lower score. Any other t still sets typeId and category
     * but leaves every other field unchanged.
     */
    public final void setType(byte t) {
        typeId = t;        category = (byte)(t < 4 ? 0 : 1);
        switch (t) {
            case 0:
                power = 2;
                valueA = 4;
                valueB = 3;
                startFrame = 3;
                damage = 2;
                bonus = 1;
                score = 60;
                break;
            case 1:
                power = 1;
                valueA = 12;
                valueB = 9;
                startFrame = 4;
                damage = 3;
                bonus = 2;
                score = 300;
                break;
            case 2:
                power = 0;
                valueA = 30;
                valueB = 25;
                startFrame = 4;
                damage = 5;
                bonus = 2;
                score = 1200;
                break;
            case 3:
                power = 0;
                valueA = 50;
                valueB = 42;
                startFrame = 6;
                damage = 7;
                bonus = 2;
                score = 12000;
                break;
            case 4:
                power = 5;
                valueA = 3;
                valueB = 4;
                startFrame = 3;
                damage = 2;
                bonus = 1;
                score = 50;
                break;
            case 5:
                power = 4;
                valueA = 9;
                valueB = 12;
                startFrame = 4;
                damage = 3;
                bonus = 2;
                score = 250;
                break;
            case 6:
                power = 3;
                valueA = 25;
                valueB = 30;
                startFrame = 4;
                damage = 5;
                bonus = 2;
                score = 1000;
                break;
            case 7:
                power = 3;
                valueA = 42;
                valueB = 50;
                startFrame = 6;
                damage = 7;
                bonus = 2;
                score = 10000;
                break;
        }
    }


    /**
     * Power grows according to the current count before count is incremented, so that order must
     * stay. Types 0 and 4 gain 3 on every call with no cap. The others gain only at stages 0 and
     * 1, e.g. type 2 goes 5 → 10 → 16 and then stays.
     */
    public final void update() {
        switch (typeId) {
            case 0:
            case 4:
                damage += 3;
                break;
            case 1:
            case 5:
                damage += count == 0 ? 4 : count == 1 ? 4 : 0;
                break;
            case 2:
            case 6:
                damage += count == 0 ? 5 : count == 1 ? 6 : 0;
                break;
            case 3:
            case 7:
                damage += count == 0 ? 9 : count == 1 ? 9 : 0;
                break;
        }
        cooldown = 0;
        count++;
    }

}

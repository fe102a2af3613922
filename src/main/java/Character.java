public final class Character extends Card {

    public short attack, magicAttack;

    /**
     * Types 0–3 get category 0 and 4–7 get category 1. Each type in 4–7 mirrors the one four below it,
     * with attack and magicAttack swapped and a lower price. Any other t still sets typeId and category
     * but leaves every other field unchanged.
     */
    public final void setType(byte t) {
        typeId = t;        category = (byte)(t < 4 ? 0 : 1);
        switch (t) {
            case 0:
                iconIndex = 2;
                attack = 4;
                magicAttack = 3;
                slotCapacity = 3;
                socketCapacity = 2;
                maxLevel = 1;
                price = 60;
                break;
            case 1:
                iconIndex = 1;
                attack = 12;
                magicAttack = 9;
                slotCapacity = 4;
                socketCapacity = 3;
                maxLevel = 2;
                price = 300;
                break;
            case 2:
                iconIndex = 0;
                attack = 30;
                magicAttack = 25;
                slotCapacity = 4;
                socketCapacity = 5;
                maxLevel = 2;
                price = 1200;
                break;
            case 3:
                iconIndex = 0;
                attack = 50;
                magicAttack = 42;
                slotCapacity = 6;
                socketCapacity = 7;
                maxLevel = 2;
                price = 12000;
                break;
            case 4:
                iconIndex = 5;
                attack = 3;
                magicAttack = 4;
                slotCapacity = 3;
                socketCapacity = 2;
                maxLevel = 1;
                price = 50;
                break;
            case 5:
                iconIndex = 4;
                attack = 9;
                magicAttack = 12;
                slotCapacity = 4;
                socketCapacity = 3;
                maxLevel = 2;
                price = 250;
                break;
            case 6:
                iconIndex = 3;
                attack = 25;
                magicAttack = 30;
                slotCapacity = 4;
                socketCapacity = 5;
                maxLevel = 2;
                price = 1000;
                break;
            case 7:
                iconIndex = 3;
                attack = 42;
                magicAttack = 50;
                slotCapacity = 6;
                socketCapacity = 7;
                maxLevel = 2;
                price = 10000;
                break;
        }
    }


    /**
     * socketCapacity grows according to the current level before level is incremented, so that order must
     * stay. Types 0 and 4 gain 3 on every call with no cap. The others gain only at levels 0 and
     * 1, e.g. type 2 goes 5 → 10 → 16 and then stays.
     */
    public final void update() {
        switch (typeId) {
            case 0:
            case 4:
                socketCapacity += 3;
                break;
            case 1:
            case 5:
                socketCapacity += level == 0 ? 4 : level == 1 ? 4 : 0;
                break;
            case 2:
            case 6:
                socketCapacity += level == 0 ? 5 : level == 1 ? 6 : 0;
                break;
            case 3:
            case 7:
                socketCapacity += level == 0 ? 9 : level == 1 ? 9 : 0;
                break;
        }
        usedSlots = 0;
        level++;
    }

}

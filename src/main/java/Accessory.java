public final class Accessory extends Card {

    public short defense, critRate;

    /**
     * Types 16–18 are category 4 and 19–21 are category 5. The two lines run in parallel, with slotCapacity 0, 3
     * and 6 per tier and prices rising steeply with slotCapacity.
     */
    public final void setType(byte t) {
        typeId = t;
        category = (byte)(t < 19 ? 4 : 5);
        switch (t) {
            case 16:
                iconIndex = 8;
                defense = 5;
                critRate = 2;
                slotCapacity = 0;
                socketCapacity = 5;
                maxLevel = 0;
                price = 80;
                break;
            case 17:
                iconIndex = 8;
                defense = 15;
                critRate = 6;
                slotCapacity = 3;
                socketCapacity = 5;
                maxLevel = 1;
                price = 700;
                break;
            case 18:
                iconIndex = 8;
                defense = 30;
                critRate = 16;
                slotCapacity = 6;
                socketCapacity = 6;
                maxLevel = 1;
                price = 10000;
                break;
            case 19:
                iconIndex = 9;
                defense = 3;
                critRate = 2;
                slotCapacity = 0;
                socketCapacity = 5;
                maxLevel = 0;
                price = 40;
                break;
            case 20:
                iconIndex = 9;
                defense = 12;
                critRate = 5;
                slotCapacity = 3;
                socketCapacity = 5;
                maxLevel = 1;
                price = 500;
                break;
            case 21:
                iconIndex = 9;
                defense = 24;
                critRate = 10;
                slotCapacity = 6;
                socketCapacity = 6;
                maxLevel = 1;
                price = 8000;
                break;
        }
    }

    /**
     * Types 16 and 19 never gain socketCapacity. The others gain only once, at level 0, e.g. type 18 goes 6
     * → 12 and stays. level still advances and usedSlots resets on every call.
     */
    public final void update() {
        switch (typeId) {
            case 17:
            case 20:
                socketCapacity += level == 0 ? 5 : 0;
                break;
            case 18:
            case 21:
                socketCapacity += level == 0 ? 6 : 0;
                break;
        }
        usedSlots = 0;
        level++;
    }

}

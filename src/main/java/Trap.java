public final class Trap extends Card {

    public short hpGain, mpGain;

    /**
     * Every trap is category 10. Types 56–60 set only hpGain, 61–64 only mpGain, and 65–67 both. A
     * field that a case does not assign keeps its previous value, so reusing an instance for
     * another type carries that value over.
     */
    public final void setType(byte t) {
        typeId = t;        category = 10;
        switch (t) {
            case 56:
                iconIndex = 24;
                hpGain = 50;
                price = 10;
                level = 0;
                break;
            case 57:
                iconIndex = 24;
                hpGain = 150;
                price = 40;
                level = 1;
                break;
            case 58:
                iconIndex = 25;
                hpGain = 250;
                price = 100;
                level = 2;
                break;
            case 59:
                iconIndex = 25;
                hpGain = 400;
                price = 200;
                level = 3;
                break;
            case 60:
                iconIndex = 26;
                hpGain = 700;
                price = 400;
                level = 4;
                break;
            case 61:
                iconIndex = 27;
                mpGain = 50;
                price = 15;
                level = 0;
                break;
            case 62:
                iconIndex = 28;
                mpGain = 150;
                price = 60;
                level = 1;
                break;
            case 63:
                iconIndex = 27;
                mpGain = 250;
                price = 150;
                level = 2;
                break;
            case 64:
                iconIndex = 28;
                mpGain = 400;
                price = 350;
                level = 3;
                break;
            case 65:
                iconIndex = 29;
                hpGain = 150;
                mpGain = 150;
                price = 180;
                level = 3;
                break;
            case 66:
                iconIndex = 29;
                hpGain = 250;
                mpGain = 250;
                price = 360;
                level = 4;
                break;
            case 67:
                iconIndex = 29;
                hpGain = 400;
                mpGain = 400;
                price = 700;
                level = 5;
                break;
        }
    }

    /**
     * Traps never change on update, and level keeps the value setType gave it.
     */
    public final void update() {
    }
}

public final class Trap extends Card {

    public short powerA, powerB;

    /**
     * Every trap is category 10. Types 56–60 set only powerA, 61–64 only powerB, and 65–67 both. A
     * field that a case does not assign keeps its previous value, so reusing an instance for
     * another type carries that value over.
     */
    public final void setType(byte t) {
        typeId = t;        category = 10;
        switch (t) {
            case 56:
                power = 24;
                powerA = 50;
                score = 10;
                count = 0;
                break;
            case 57:
                power = 24;
                powerA = 150;
                score = 40;
                count = 1;
                break;
            case 58:
                power = 25;
                powerA = 250;
                score = 100;
                count = 2;
                break;
            case 59:
                power = 25;
                powerA = 400;
                score = 200;
                count = 3;
                break;
            case 60:
                power = 26;
                powerA = 700;
                score = 400;
                count = 4;
                break;
            case 61:
                power = 27;
                powerB = 50;
                score = 15;
                count = 0;
                break;
            case 62:
                power = 28;
                powerB = 150;
                score = 60;
                count = 1;
                break;
            case 63:
                power = 27;
                powerB = 250;
                score = 150;
                count = 2;
                break;
            case 64:
                power = 28;
                powerB = 400;
                score = 350;
                count = 3;
                break;
            case 65:
                power = 29;
                powerA = 150;
                powerB = 150;
                score = 180;
                count = 3;
                break;
            case 66:
                power = 29;
                powerA = 250;
                powerB = 250;
                score = 360;
                count = 4;
                break;
            case 67:
                power = 29;
                powerA = 400;
                powerB = 400;
                score = 700;
                count = 5;
                break;
        }
    }

    /**
     * Traps never change on update, and count keeps the value setType gave it.
     */
    public final void update() {
    }
}

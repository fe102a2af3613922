public final class Trap extends Card {

    public short powerA, powerB;

    /**
     * Every trap is group 10. Types 56–60 set only powerA, 61–64 only powerB, and 65–67 both. A
     * field that a case does not assign keeps its previous value, so reusing an instance for
     * another type carries that value over.
     */
    public final void setType(byte t) {
        typeId = t;        group = 10;
        switch (t) {
            case 56:
                spriteId = 24;
                powerA = 50;
                reward = 10;
                stage = 0;
                break;
            case 57:
                spriteId = 24;
                powerA = 150;
                reward = 40;
                stage = 1;
                break;
            case 58:
                spriteId = 25;
                powerA = 250;
                reward = 100;
                stage = 2;
                break;
            case 59:
                spriteId = 25;
                powerA = 400;
                reward = 200;
                stage = 3;
                break;
            case 60:
                spriteId = 26;
                powerA = 700;
                reward = 400;
                stage = 4;
                break;
            case 61:
                spriteId = 27;
                powerB = 50;
                reward = 15;
                stage = 0;
                break;
            case 62:
                spriteId = 28;
                powerB = 150;
                reward = 60;
                stage = 1;
                break;
            case 63:
                spriteId = 27;
                powerB = 250;
                reward = 150;
                stage = 2;
                break;
            case 64:
                spriteId = 28;
                powerB = 400;
                reward = 350;
                stage = 3;
                break;
            case 65:
                spriteId = 29;
                powerA = 150;
                powerB = 150;
                reward = 180;
                stage = 3;
                break;
            case 66:
                spriteId = 29;
                powerA = 250;
                powerB = 250;
                reward = 360;
                stage = 4;
                break;
            case 67:
                spriteId = 29;
                powerA = 400;
                powerB = 400;
                reward = 700;
                stage = 5;
                break;
        }
    }

    /**
     * Traps never change on update, and stage keeps the value setType gave it.
     */
    public final void update() {
    }
}

public final class Item extends Card {

    public byte price;

    /**
     * All items share group 8. price is a byte, so it must stay within 127.
     */
    public final void setType(byte t) {
        typeId = t;        group = 8;
        switch (t) {
            case 26:
                spriteId = 18;
                price = 30;
                reward = 100;
                stage = 0;
                break;
            case 27:
                spriteId = 18;
                price = 60;
                reward = 300;
                stage = 1;
                break;
            case 28:
                spriteId = 18;
                price = 90;
                reward = 800;
                stage = 2;
                break;
        }
    }

    /**
     * Items never change on update; stage stays as setType left it.
     */
    public final void update() {
    }

}

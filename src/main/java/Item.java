public final class Item extends Card {

    public byte price;

    /**
     * All items share category 8. price is a byte, so it must stay within 127.
     */
    public final void setType(byte t) {
        typeId = t;        category = 8;
        switch (t) {
            case 26:
                power = 18;
                price = 30;
                score = 100;
                count = 0;
                break;
            case 27:
                power = 18;
                price = 60;
                score = 300;
                count = 1;
                break;
            case 28:
                power = 18;
                price = 90;
                score = 800;
                count = 2;
                break;
        }
    }

    /**
     * Items never change on update; count stays as setType left it.
     */
    public final void update() {
    }

}

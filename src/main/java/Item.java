public final class Item extends Card {

    public byte successRate;

    /**
     * All items share category 8. successRate is a byte, so it must stay within 127.
     */
    public final void setType(byte t) {
        typeId = t;        category = 8;
        switch (t) {
            case 26:
                iconIndex = 18;
                successRate = 30;
                price = 100;
                level = 0;
                break;
            case 27:
                iconIndex = 18;
                successRate = 60;
                price = 300;
                level = 1;
                break;
            case 28:
                iconIndex = 18;
                successRate = 90;
                price = 800;
                level = 2;
                break;
        }
    }

    /**
     * Items never change on update; level stays as setType left it.
     */
    public final void update() {
    }

}

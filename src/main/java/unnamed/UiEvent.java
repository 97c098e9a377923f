/*
 * Event record with a type fixed at construction, plus two public integer parameters that callers
 * set afterwards. TextPageView reads wParam as the key code for type 258. toString prints all
 * three values.
 */
package unnamed;

public final class UiEvent {

    private int eType;
    public int wParam;
    public int lParam;

    public UiEvent(int type) {
        eType = 0;
        wParam = 0;
        lParam = 0;
        eType = type;
    }

    public final int getType() {
        return eType;
    }

    public final String toString() {
        StringBuffer b = new StringBuffer();
        b.append("{eType=").append(eType);
        b.append(", wParam=").append(wParam);
        b.append(", lParam=").append(lParam);
        b.append("}");
        return b.toString();
    }
}

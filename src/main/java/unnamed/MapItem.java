package unnamed;

// Map entry key-value pair.
public final class MapItem extends BaseStruct {

    public String key;
    public String value;

    public MapItem() {
        key = "";
        value = "";
    }

    public final String getClassName() {
        return "QQPIM.MAPITEM";
    }

    /**
     * Tags 0 and 1 must match readFrom, or key and value arrive swapped.
     */
    public final void writeTo(z os) throws java.io.IOException {
        os.a(key, 0);
        os.a(value, 1);
    }

    public final void readFrom(ar is) throws java.io.IOException {
        key = is.a(key, 0, true);
        value = is.a(value, 1, true);
    }
}

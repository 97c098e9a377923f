/*
 * Serializes a string pair as Jce tags 0 and 1 and reads both back as required fields, with empty
 * strings as the read defaults.
 */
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

    public final void writeTo(JceOutputStream os) throws java.io.IOException {
        os.write(key, 0);
        os.write(value, 1);
    }

    public final void readFrom(JceInputStream is) throws java.io.IOException {
        key = is.read(key, 0, true);
        value = is.read(value, 1, true);
    }
}

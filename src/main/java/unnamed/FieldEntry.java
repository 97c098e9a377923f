/*
 * A plain record holding an action code, a key, a value and an enabled flag.
 */
package unnamed;

public class FieldEntry {
    public int action = -1;
    public String key = "";
    public String value = "";
    public boolean enabled = false;

    public boolean isValid() {
        return false;
    }
}

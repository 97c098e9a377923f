package unnamed;

public class FieldEntry {
    public int index = -1;
    public String title = "";
    public String value = "";
    public boolean enabled = false;

    public boolean isValid() {
        return false;
    }
}

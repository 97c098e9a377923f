/*
 * Holds a login reply and moves it through the Jce streams as six tagged fields. The numeric
 * result code comes first, followed by five strings. writeTo emits tags 0 to 5 in order, readFrom
 * assigns them back in the same order, and getClassName supplies the struct's type name.
 */
package unnamed;

import java.io.IOException;

/**
 * Wire tags 0 to 5 must stay the same in writeTo and readFrom.
 */
public final class LoginResponse extends BaseStruct {

    public short resultCode;
    public String account = "";
    public String token = "";
    public String sessionKey = "";
    private String ticket = "";
    public String content = "";

    /**
     * The result code is always written. Each string is written only when it is non-null, so a
     * null field is simply absent from the output.
     */
    public final void writeTo(JceOutputStream _os) throws IOException {
        _os.write(this.resultCode, 0);
        if (this.account != null) {
            _os.write(this.account, 1);
        }
        if (this.token != null) {
            _os.write(this.token, 2);
        }
        if (this.sessionKey != null) {
            _os.write(this.sessionKey, 3);
        }
        if (this.ticket != null) {
            _os.write(this.ticket, 4);
        }
        if (this.content != null) {
            _os.write(this.content, 5);
        }
    }

    public final void readFrom(JceInputStream _is) throws IOException {
        // Tag 0 is read with the required flag set, and tags 1 to 5 with it cleared. Each call
        // receives the field's current value, and its result replaces that field.
        this.resultCode = _is.read(this.resultCode, 0, true);
        this.account = _is.read(this.account, 1, false);
        this.token = _is.read(this.token, 2, false);
        this.sessionKey = _is.read(this.sessionKey, 3, false);
        this.ticket = _is.read(this.ticket, 4, false);
        this.content = _is.read(this.content, 5, false);
    }

    public final String getClassName() {
        return "QQPIM.LOGINRESP";
    }

}

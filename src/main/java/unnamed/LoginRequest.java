/*
 * Carries ten login string fields and serializes them by numbered tag through writeTo and
 * readFrom, which must agree on the tag numbers. getClassName supplies the type name. UniAttribute
 * uses that name as the type signature when a struct of this type is put. Every field starts as an
 * empty string rather than null, so a request with untouched fields writes all ten tags.
 */
package unnamed;

import java.io.IOException;

public final class LoginRequest extends BaseStruct
{
  /**
   * Setting one of the optional fields (passwordHash through token) to null is the only way to
   * keep its tag out of the output.
   */
  public String clientCode = "";
  public String deviceId = "";
  public String account = "";
  public String passwordHash = "";
  public String imsi = "";
  public String mobile = "";
  public String version = "";
  public String verifyCode = "";
  public String secondPassword = "";
  public String token = "";

  public final String getClassName()
  {
    return "QQPIM.LOGINREQ";
  }

  /**
   * Tags 0 to 9 must match readFrom. Tags 0 to 2 are always written, while 3 to 9 are skipped when
   * null.
   */
  public final void writeTo(JceOutputStream os)
    throws IOException
  {
    os.write(this.clientCode, 0);
    os.write(this.deviceId, 1);
    os.write(this.account, 2);
    if (this.passwordHash != null) {
      os.write(this.passwordHash, 3);
    }
    if (this.imsi != null) {
      os.write(this.imsi, 4);
    }
    if (this.mobile != null) {
      os.write(this.mobile, 5);
    }
    if (this.version != null) {
      os.write(this.version, 6);
    }
    if (this.verifyCode != null) {
      os.write(this.verifyCode, 7);
    }
    if (this.secondPassword != null) {
      os.write(this.secondPassword, 8);
    }
    if (this.token != null) {
      os.write(this.token, 9);
    }
  }

  public final void readFrom(JceInputStream is) throws IOException
  {
    // The current field value is passed in. Tags 0 to 2 are read as required and 3 to 9 as
    // optional.
    this.clientCode = is.read(this.clientCode, 0, true);
    this.deviceId = is.read(this.deviceId, 1, true);
    this.account = is.read(this.account, 2, true);
    this.passwordHash = is.read(this.passwordHash, 3, false);
    this.imsi = is.read(this.imsi, 4, false);
    this.mobile = is.read(this.mobile, 5, false);
    this.version = is.read(this.version, 6, false);
    this.verifyCode = is.read(this.verifyCode, 7, false);
    this.secondPassword = is.read(this.secondPassword, 8, false);
    this.token = is.read(this.token, 9, false);
  }
}

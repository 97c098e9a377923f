package unnamed;

import java.io.IOException;

public final class LoginRequest extends BaseStruct
{
  public String uin = "";
  public String password = "";
  public String guid = "";
  public String imei = "";
  public String imsi = "";
  public String mobile = "";
  public String version = "";

  public final String getClassName()
  {
    return "QQPIM.LOGINREQ";
  }

  /**
   * Tags 0 to 6 must match readFrom. Tags 0 to 2 are always written, while 3 to 6 are skipped when
   * null.
   */
  public final void writeTo(JceOutputStream os)
    throws IOException
  {
    os.a(this.uin, 0);
    os.a(this.password, 1);
    os.a(this.guid, 2);
    if (this.imei != null) {
      os.a(this.imei, 3);
    }
    if (this.imsi != null) {
      os.a(this.imsi, 4);
    }
    if (this.mobile != null) {
      os.a(this.mobile, 5);
    }
    if (this.version != null) {
      os.a(this.version, 6);
    }
  }

  public final void readFrom(JceInputStream is) throws IOException
  {
    // The current field value is passed in. Tags 0 to 2 are read as required and 3 to 6 as
    // optional.
    this.uin = is.a(this.uin, 0, true);
    this.password = is.a(this.password, 1, true);
    this.guid = is.a(this.guid, 2, true);
    this.imei = is.a(this.imei, 3, false);
    this.imsi = is.a(this.imsi, 4, false);
    this.mobile = is.a(this.mobile, 5, false);
    this.version = is.a(this.version, 6, false);
  }
}

/*
 * Stores named values as serialized bytes, each tagged with a text type signature, and serializes
 * the whole table as one struct. put encodes a value at tag 0 and files it under its key as a
 * one-entry table from signature to bytes. get decodes those bytes back, using a template object
 * that the caller supplies. writeTo and readFrom move the entire table at tag 0. setEncoding
 * affects only put and get calls made after it.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UniAttribute extends BaseStruct
{
  private Hashtable attributes = new Hashtable();

  protected String encoding = "utf-8";

  public final void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }

  /**
   * A Vector of Integers is stored under the signature list<int32>. A second put with the same key
   * replaces the earlier entry.
   */
  public final void put(String key, Object val)
    throws IOException
  {
    if (key == null)
      throw new IllegalArgumentException("put key can not is null");
    if (val == null) {
      throw new IllegalArgumentException("put value can not is null");
    }

    JceOutputStream buffer = new JceOutputStream();
    buffer.setEncoding(this.encoding);
    buffer.write(val, 0);
    byte[] v = buffer.toByteArray();

    Hashtable hs = new Hashtable();
    Vector vt = new Vector();
    appendTypeSignature(vt, val);

    StringBuffer b = new StringBuffer();
    int n = vt.size();
    for (int i = 0; i < n; i++) {
      b.append(vt.elementAt(i));
    }

    hs.put(b.toString(), v);

    this.attributes.put(key, hs);
  }

  /**
   * Returns null for an unknown key. Only the first signature entry is read, and an empty inner
   * table leaves an empty buffer. Any decoding failure is rethrown as a RuntimeException that
   * carries only the message.
   */
  public final Object get(Object t, String key) {
    if (!this.attributes.containsKey(key)) {
      return null;
    }

    Hashtable v = (Hashtable)this.attributes.get(key);

    byte[] buffer = new byte[0];

    Enumeration e = v.keys();
    if (e.hasMoreElements()) {
      buffer = (byte[])v.get((String)e.nextElement());
    }
    try
    {
      JceInputStream jis = new JceInputStream(buffer);
      jis.setEncoding(this.encoding);

      return jis.read(t, 0, true);
    } catch (Exception exc) {
      throw new RuntimeException(exc.getMessage());
    }
  }

  /**
   * Only element 0 of a Vector and the first enumerated key of a Hashtable are inspected. An empty
   * container therefore yields ?, and a Hashtable of String to Integer yields map<string,int32>.
   * Arrays other than the listed primitive kinds and String[] give list<?>.
   */
  private void appendTypeSignature(Vector b, Object o)
  {
    if (o.getClass().isArray()) {
      b.addElement("list<");

      if ((o instanceof byte[])) {
        b.addElement("char");
      }
      else if ((o instanceof short[])) {
        b.addElement("short");
      }
      else if ((o instanceof int[])) {
        b.addElement("int32");
      }
      else if ((o instanceof long[])) {
        b.addElement("int64");
      }
      else if ((o instanceof boolean[])) {
        b.addElement("bool");
      }
      else if ((o instanceof String[])) {
        b.addElement("string");
      }
      else
        b.addElement("?");

      b.addElement(">");
    }
    else if ((o instanceof Vector)) {
      b.addElement("list<");

      Vector s = (Vector)o;

      if (s.size() > 0)
        appendTypeSignature(b, s.elementAt(0));
      else {
        b.addElement("?");
      }
      b.addElement(">");
    }
    else if ((o instanceof Hashtable)) {
      b.addElement("map<");

      Hashtable s = (Hashtable)o;

      if (s.size() > 0) {
        Enumeration e = s.keys();
        Object key = e.nextElement();
        appendTypeSignature(b, key);
        b.addElement(",");
        appendTypeSignature(b, s.get(key));
      } else {
        b.addElement("?");
        b.addElement(",");
        b.addElement("?");
      }

      b.addElement(">");
    }
    else if ((o instanceof BaseStruct)) {
      b.addElement(((BaseStruct)o).getClassName());
    }
    else if ((o instanceof Byte)) {
      b.addElement("char");
    }
    else if ((o instanceof Short)) {
      b.addElement("short");
    }
    else if ((o instanceof Integer)) {
      b.addElement("int32");
    }
    else if ((o instanceof Long)) {
      b.addElement("int64");
    }
    else if ((o instanceof Boolean)) {
      b.addElement("bool");
    }
    else if ((o instanceof String))
      b.addElement("string");
    else
      b.addElement("?");
  }

  public void writeTo(JceOutputStream os)
    throws IOException
  {
    os.write(this.attributes, 0);
  }

  /**
   * Seeds attributes with one entry of the expected shape, string keys mapped to tables of string
   * to byte array, before passing it to read. The decoded table then replaces it.
   */
  public void readFrom(JceInputStream is) throws IOException
  {
    this.attributes.clear();

    Hashtable tmp = new Hashtable();
    tmp.put("", new byte[0]);
    this.attributes.put("", tmp);

    this.attributes = ((Hashtable)is.read(this.attributes, 0, true));
  }

  public String getClassName()
  {
    return "com.qq.jce.wup.UniAttribute";
  }
}

/*
 * A growable array that stores one kind of element, chosen at construction: objects (type 8),
 * bytes (type 1) or ints (type 4). Any other code becomes 8. Methods that read or write elements
 * check the kind and throw IllegalArgumentException on a mismatch, while toByteArray returns null
 * instead. size counts the stored elements and capacity is the allocated length, which
 * ensureCapacity grows before appends.
 */
package unnamed;

public final class TypedBuffer
{
  private static int defaultCapacity = 16;

  private int size = 0;

  private int capacity = 0;

  private byte type = 8;
  private Object[] objects;
  private byte[] bytes;
  private int[] ints;
  private int readIndex = 0;

  public TypedBuffer()
  {
    this((byte)8, TypedBuffer.defaultCapacity);
  }

  public TypedBuffer(byte type)
  {
    this(type, TypedBuffer.defaultCapacity);
  }

  /**
   * A negative capacity falls back to 16. Zero is kept, and the first append then grows it to 1.
   */
  public TypedBuffer(byte type, int vectorCapacity)
  {
    if (vectorCapacity < 0) {
      vectorCapacity = defaultCapacity;
    }

    this.type = type;
    this.size = 0;
    this.readIndex = 0;
    this.capacity = vectorCapacity;

    switch (type)
    {
    case 1:
      this.bytes = new byte[vectorCapacity];
      break;
    case 4:
      this.ints = new int[vectorCapacity];
      break;
    default:
      this.type = 8;
      this.objects = new Object[vectorCapacity];
    }
  }

  public final void add(Object element)
  {
    if (this.type != 8) {
      throw new IllegalArgumentException("Illegal data type!");
    }
    ensureCapacity(this.size + 1);
    this.objects[(this.size++)] = element;
  }

  /**
   * An invalid range is ignored without throwing: a null buffer, a start outside the buffer, a len
   * that is not positive, or a len that runs past the end.
   */
  public final void addBytes(byte[] buffer, int start, int len)
  {
    if (this.type != 1) {
      throw new IllegalArgumentException("Illegal data type!");
    }
    if ((buffer == null) || (start < 0) || (start >= buffer.length) || (len <= 0) || (len > buffer.length - start))
    {
      return;
    }
    ensureCapacity(this.size + len);
    System.arraycopy(buffer, start, this.bytes, this.size, len);
    this.size += len;
  }

  /**
   * Removes from the front, up to len bytes, and shifts the rest down. With 10 stored and len 4,
   * the first 4 are returned and 6 remain. A len above size is clamped, and an empty buffer throws
   * IndexOutOfBoundsException.
   */
  public final byte[] removeBytes(int start, int len)
  {
    checkIndex(0, (byte)1);
    int arrayLen = this.size - 0;
    if (arrayLen < len) {
      len = arrayLen;
    }
    byte[] data = new byte[len];
    if (len > 0) {
      System.arraycopy(this.bytes, 0, data, 0, len);
    }
    if ((arrayLen = this.size - len) > 0) {
      System.arraycopy(this.bytes, 0 + len, this.bytes, 0, arrayLen);
      this.size = arrayLen;
    } else {
      this.size = 0;
    }
    return data;
  }

  /**
   * An index that is negative or not below size appends instead of throwing.
   */
  public final void insert(int index, Object element)
  {
    int workingArrayLength = 0;

    if (this.type != 8) {
      throw new IllegalArgumentException("Illegal data type!");
    }
    ensureCapacity(this.size + 1);

    if ((index >= this.size) || (index < 0)) {
      this.objects[(this.size++)] = element;
    }
    else {
      if ((workingArrayLength = this.size - index) > 0) {
        System.arraycopy(this.objects, index, this.objects, index + 1, workingArrayLength);
      }
      this.objects[index] = element;
      this.size += 1;
    }
  }

  /**
   * Bounds are checked against capacity rather than size, and size does not change. A slot between
   * size and capacity can therefore be written, yet get still rejects it.
   */
  public final boolean set(int index, Object element)
  {
    if (this.type != 8) {
      throw new IllegalArgumentException("Illegal data type!");
    }

    if ((index >= this.capacity) || (index < 0)) {
      return false;
    }
    this.objects[index] = element;

    return true;
  }

  private void checkIndex(int index, byte dataType)
  {
    if (this.type != dataType) {
      throw new IllegalArgumentException("Illegal data type!");
    }
    if (index >= this.size) {
      throw new IndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.size).toString());
    }if (index < 0) {
      throw new IndexOutOfBoundsException(new StringBuffer().append(index).append("< 0").toString());
    }
  }

  public final Object get(int index)
  {
    checkIndex(index, (byte)8);
    return this.objects[index];
  }

  /**
   * Shifts the later elements down one and sets the vacated last slot to null, so the array keeps
   * no stale reference.
   */
  public final Object remove(int index)
  {
    checkIndex(index, (byte)8);
    Object element = this.objects[index];

    int len = this.size - index - 1;
    if (len > 0) {
      System.arraycopy(this.objects, index + 1, this.objects, index, len);
    }
    this.size -= 1;
    this.objects[this.size] = null;
    return element;
  }

  public final int getSize()
  {
    return this.size;
  }

  /**
   * Zeroes the whole backing array, not just the first size slots. reset, by contrast, only sets
   * size to 0 and leaves the contents in place.
   */
  public final void clear()
  {
    int i = 0; int size = 0;

    if (this.objects != null) {
      i = 0; for (size = this.objects.length; i < size; i++) {
        this.objects[i] = null;
      }
    }
    if (this.bytes != null) {
      i = 0; for (size = this.bytes.length; i < size; i++) {
        this.bytes[i] = 0;
      }
    }
    if (this.ints != null) {
      i = 0; for (size = this.ints.length; i < size; i++) {
        this.ints[i] = 0;
      }
    }
    this.size = 0;
  }

  /**
   * Grows to one and a half times the capacity plus one, or to itemsCount if that is larger.
   * Capacity 5 needing 6 becomes 8, and capacity 2 needing 10 becomes 10. Only the first size
   * elements are copied across.
   */
  private void ensureCapacity(int itemsCount)
  {
    if (itemsCount > this.capacity) {
      int newCapacity = (this.capacity * 3) / 2 + 1;
      if (newCapacity < itemsCount)
        this.capacity = itemsCount;
      else {
        this.capacity = newCapacity;
      }

      switch (this.type)
      {
      case 8:
        Object[] tempObj = this.objects;
        this.objects = null;
        this.objects = new Object[this.capacity];
        System.arraycopy(tempObj, 0, this.objects, 0, this.size);
        break;
      case 1:
        byte[] temp = this.bytes;
        this.bytes = null;
        this.bytes = new byte[this.capacity];
        System.arraycopy(temp, 0, this.bytes, 0, this.size);
        break;
      case 4:
        int[] tmpInt = this.ints;
        this.ints = null;
        this.ints = new int[this.capacity];
        System.arraycopy(tmpInt, 0, this.ints, 0, this.size);
      }
    }
  }

  public final byte[] toByteArray()
  {
    if (this.type != 1) {
      return null;
    }
    byte[] data = new byte[this.size];
    System.arraycopy(this.bytes, 0, data, 0, this.size);
    return data;
  }

  /**
   * Does nothing when the buffer is empty. Shrinking to size means the next append grows it again:
   * 3 elements give capacity 3, and a fourth grows it to 5.
   */
  public final void trimToSize()
  {
    if ((this.size > 0) && (this.capacity > this.size)) {
      this.capacity = this.size;

      switch (this.type)
      {
      case 1:
        byte[] newData = new byte[this.size];
        System.arraycopy(this.bytes, 0, newData, 0, this.size);
        this.bytes = newData;
        break;
      case 4:
        int[] newInts = new int[this.size];
        System.arraycopy(this.ints, 0, newInts, 0, this.size);
        this.ints = newInts;
        break;
      default:
        Object[] newObjs = new Object[this.size];
        System.arraycopy(this.objects, 0, newObjs, 0, this.size);
        this.objects = newObjs;
      }
    }
  }

  public final void reset()
  {
    this.size = 0;
  }
}

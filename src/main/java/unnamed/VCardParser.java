package unnamed;

import java.util.Vector;

/**
 * Splits one vCard text into its properties, BEGIN, VERSION and END included.
 */
public final class VCardParser
{
	private final Vector properties = new Vector();

	/**
	 * Lines may end in CRLF or LF. A line that starts with a space or tab, or that follows a
	 * property still wanting input (a BASE64 value, or a QUOTED-PRINTABLE one ending in '='),
	 * continues the property before it: its first character goes to feedChar and the line to
	 * appendValue. An empty line is fed as CR, which ends a BASE64 value; every other line starts a
	 * new property.
	 */
	public VCardParser(String vcard)
	{
		VCardProperty current = null;
		int start = 0;
		int length = vcard.length();

		while (start < length)
		{
			int end = vcard.indexOf('\n', start);
			if (end < 0)
			{
				end = length;
			}
			String line = vcard.substring(start, end);
			start = end + 1;
			if (line.length() > 0 && line.charAt(line.length() - 1) == '\r')
			{
				line = line.substring(0, line.length() - 1);
			}

			char first = line.length() > 0 ? line.charAt(0) : '\r';
			// feedChar is called first on every line, so a BASE64 value is closed (and decoded)
			// by the first line that does not continue it.
			if (current != null && (current.feedChar(first) || first == ' ' || first == '\t'))
			{
				current.appendValue(line);
			}
			else if (line.length() > 0)
			{
				current = new VCardProperty(line);
				this.properties.addElement(current);
			}
		}

		// A BASE64 value on the last line is closed at the end of the text.
		if (current != null)
		{
			current.feedChar('\r');
		}
	}

	/**
	 * The properties in the order of the card, as VCardProperty.
	 */
	public final Vector getProperties()
	{
		return this.properties;
	}
}

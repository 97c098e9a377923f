package unnamed;

/**
 * One parsed property line from a vCard (e.g. N, TEL, ADR …).
 */
public final class VCardProperty
{
	/**
	 * Once true, feedChar returns false and the value is treated as final.
	 */
	private boolean complete;
	/** ENCODING= parameter value, e.g. "QUOTED-PRINTABLE" or "BASE64"; empty when absent. */
	private String _encoding = "";
	private String _charset = "";
	private String m_Name = "";
	private String m_Params = "";
	private String m_Value = "";
	private byte[] m_RawBytes = null;

	public VCardProperty()
	{
		complete = false;
	}

	public VCardProperty(String property)
	{
		complete = false;
		parseLine(property);
	}

	public final String getName()
	{
		return this.m_Name;
	}

	public final String getParams()
	{
		return this.m_Params;
	}

	public final String getValue()
	{
		return this.m_Value;
	}

	public final byte[] getRawBytes()
	{
		return this.m_RawBytes;
	}

	/**
	 * Returns true while more input is wanted. Only a BASE64 property, or a QUOTED-PRINTABLE one
	 * ending in a soft line break, stays open after parsing. For BASE64 a CR or any character other
	 * than space or tab closes it and triggers decoding. c itself is never stored.
	 */
	public final boolean feedChar(char c)
	{
		if (this.complete)
		{
			return false;
		}

		if (this._encoding.equalsIgnoreCase("BASE64"))
		{
			// preserve literal leading space in base64, break when encountering next property name or CR
			if (c == '\r' || (c != ' ' && c != '\t'))
			{
				this.complete = true;
			}
		}

		if (this.complete)
		{
			this.decodeBase64();
		}

		return !this.complete;
	}

	public final String toString()
	{
		String string = this.m_Name;

		if (this._encoding != "")
		{
			string = string + ";ENCODING=" + this._encoding;
		}
		if (this._charset != "")
		{
			string = string + ";CHARSET=" + this._charset;
		}
		if (this.m_Params != "")
		{
			string = string + ";" + this.m_Params;
		}

		return string += ":" + this.m_Value + "\r\n";
	}

	/**
	 * Decodes base64-encoded value into raw bytes, keeping UTF-8 string form too.
	 */
	private void decodeBase64()
	{
		if (this._encoding.equalsIgnoreCase("BASE64"))
		{
			try
			{
				// Any failure is swallowed. m_Value keeps its base64 text, and m_RawBytes is set
				// only if decode returned before the failure.
				this.m_RawBytes = new Base64().decode(m_Value);
				this.m_Value = new String(this.m_RawBytes, "UTF-8");
			}
			catch (Exception e)
			{
				// leave as-is
			}
		}
	}

	/**
	 * Appends a continuation/folded line value. Trims surrounding whitespace.
	 * For QUOTED-PRINTABLE, also honours the soft-line-break '=' marker.
	 */
	public final void appendValue(String line)
	{
		// A QUOTED-PRINTABLE soft line break '=' joins the value so far to this line and is dropped.
		if (this._encoding.equalsIgnoreCase("QUOTED-PRINTABLE") && this.m_Value.endsWith("="))
		{
			this.m_Value = this.m_Value.substring(0, this.m_Value.length() - 1);
		}
		// Each appended piece is trimmed, so whitespace at fold boundaries is dropped.
		this.m_Value += line.trim();

		// QUOTED-PRINTABLE soft line break marker at the end of the value: more lines follow.
		if (this._encoding.equalsIgnoreCase("QUOTED-PRINTABLE"))
		{
			if (this.m_Value.length() == 0 || this.m_Value.charAt(this.m_Value.length() - 1) != '=')
			{
				this.complete = true;
			}
		}
	}

	/**
	 * Example: "N;ENCODING=QUOTED-PRINTABLE:A=" gives name "N", encoding "QUOTED-PRINTABLE", value
	 * "A=". Scanning stops at the first ':', so later ':' or ';' stay in the value.
	 */
	private void parseLine(String line)
	{
		boolean colonSeen = false;

		boolean nameParsed = false;
		int segStart = 0;
		int eqPos = -1;

		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			switch (c)
			{
				case ':':
					colonSeen = true;
					this.m_Value = line.substring(i + 1);
					if (!nameParsed)
					{
						// line without ';' (e.g. TEL:..., N:..., ADR:...): name = up to first colon
						this.m_Name = line.substring(0, i);
					}
					// falls through: the parameter before ':' is handled like one before ';'
				case ';':
					if (!nameParsed)
					{
						this.m_Name = line.substring(0, i);
						nameParsed = true;
					}
					else
					{
						if (eqPos != -1)
						{
							// The prefix match ignores case. eqPos points just past '=', so only
							// the value after it is kept.
							if (line.regionMatches(true, segStart, "encoding", 0, 8))
							{
								_encoding = line.substring(eqPos, i);
							}
							else if (line.regionMatches(true, segStart, "charset", 0, 7))
							{
								_charset = line.substring(eqPos, i);
							}
						}
						else
						{
							// Only a segment without '=' lands here, and each one overwrites the
							// last. A segment like TYPE=CELL is kept nowhere.
							m_Params = line.substring(segStart, i);
						}
					}
					segStart = i + 1;
					eqPos = -1;
					break;
				case '=':
					eqPos = i + 1;
					break;
			}
			if (colonSeen)
				break;
		}

		// No encoding or an unknown one completes at once. QUOTED-PRINTABLE stays open while its
		// value ends in the soft line break '='. BASE64 waits for feedChar.
		if (_encoding == "" && colonSeen)
		{
			complete = true;
		}
		else if (_encoding.equalsIgnoreCase("QUOTED-PRINTABLE") && this.m_Value.length() > 0 && this.m_Value.charAt(this.m_Value.length() - 1) == '=')
		{
			complete = false;
		}
		// For BASE64, end condition is signaled externally by feedChar based on whitespace/CR.
		else if (!_encoding.equalsIgnoreCase("BASE64"))
		{
			complete = true;
		}

		if (this.complete)
		{
			this.decodeBase64();
		}
	}
}

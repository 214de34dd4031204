package com.ti.eps.calc.z80;

import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.util.IntHashMap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** String representation of the TI8x String that is used for program data and identifiers.
 */
public abstract class Z80TokenString extends TokenString
{
    /**
     * Constructor from the specified byte array.
     *
     * @param data byte array holding the tokens.
     */
    public Z80TokenString(byte[] data)
    {
        super(data);
    }

    /**
     * Constructor that relies on a byte buffer to provide the data.
     *
     * @param data ByteBuffer to get data from
     */
    public Z80TokenString(ByteBuffer data)
    {
        super(data);
    }

    /**
     * Constructs a z80 token String from the specified string.
     *
     * @param str ASCII or UNICODE string to tokenize
     */
    public Z80TokenString(String str)
    {
        super(str);
    }

    /**
     * Tokenizes the string from startIndex on; characters without a matching
     * token, or whose token maps to 0, are written as unknownToken.
     */
    protected static byte[] stringToTokens(String str, int startIndex, int[] stringToDeviceTokenMap, int unknownToken)
    {
        int maxLen = str.length();
        // A startIndex past the string length gives a negative capacity, which the constructor
        // rejects with IllegalArgumentException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(maxLen - startIndex);
        // Candidates are keyed by their first character. The first match in array order wins, so
        // array order decides between overlapping spellings.
        IntHashMap sMap = Z80TokenizeMap.map;

        nextChar:
        for(int i=startIndex; i < maxLen; i++)
        {
            char c = str.charAt(i);
            STok[] sa = (STok[])sMap.get(c);

            if(sa != null)
            {
                for(int j=0; j < sa.length; j++)
                {
                    if(str.startsWith(sa[j].str, i))
                    {
                        // A 0 entry means the device has no token for this string.
                        int deviceToken = stringToDeviceTokenMap[sa[j].stoken];
                        if(deviceToken == 0)
                            deviceToken = unknownToken;
                        writeToken(deviceToken, baos);
                        // Skips the rest of the matched text. The minus one offsets the loop's own
                        // increment.
                        i += (sa[j].str.length()-1);
                        continue nextChar;
                    }
                }
            }
            // Each unmatched character becomes one unknownToken.
            writeToken(unknownToken, baos);
        }

        return baos.toByteArray();
    }

    private static void writeToken(int deviceToken, ByteArrayOutputStream baos)
    {
        // Two-byte tokens are written high byte first, so 0xBB6A gives BB 6A. Tokens whose high
        // byte is zero, such as 0x3F, take one byte.
        if((deviceToken & 0xff00) != 0)
        {
            baos.write((byte)((deviceToken>>8) & 0xff));
        }

        baos.write((byte)(deviceToken & 0xff));
    }
}

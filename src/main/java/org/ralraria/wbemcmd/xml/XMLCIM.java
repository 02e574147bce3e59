package org.ralraria.wbemcmd.xml;

/**
 * Class: XMLCIM
 *
 */
public class XMLCIM {
	/** Shared instance for escaping and unescaping XML strings */
	public static XMLCIM xmlCIMEscape = new XMLCIM();

	/** Current size of newValue */
	private int bufSize = 0;
	
	/**
     * Temporary output buffer
     */
    private char newValue[];

	/**
	 * Replaces the XML special characters in the given string by entities.
	 */
	public synchronized String XMLEscape(String in) {
		// noconv stays true only when no markup character is seen, so then the input string itself
		// is returned.
		int out = 0;
        boolean noconv = true;

        if(in == null) {
        	return null;
        }

        char values[] = in.toCharArray();

        // Six output chars per input char plus one for the terminator cover the worst case, a
        // quote (&quot; or &apos;); the buffer only grows and is
        // shared through the synchronized methods.
        if((values.length * 6 + 1) > bufSize) {
        	bufSize  = 6 * values.length + 1;
        	newValue = new char[bufSize];
        }

        for(int i = 0; i < values.length; i ++) {
        	char ch = values[i];

        	if(	
        		(ch >= 'a' && ch <= 'z') ||
        		(ch >= 'A' && ch <= 'Z') ||
        		(ch >= '0' && ch <= '9')) {
        		newValue[out++] = ch; // Nothing to convert
				continue;
        	}

        	if(ch == '>') {
			    newValue[out++] = '&';
			    newValue[out++] = 'g';
			    newValue[out++] = 't';
			    newValue[out++] = ';';
			    noconv = false;
			    continue;
        	}
			if(ch == '<') {
			    newValue[out++] = '&';
			    newValue[out++] = 'l';
			    newValue[out++] = 't';
			    newValue[out++] = ';';
			    noconv = false;
			    continue;
			}
			if(ch == '&') {
			    newValue[out++] = '&';
			    newValue[out++] = 'a';
			    newValue[out++] = 'm';
			    newValue[out++] = 'p';
			    newValue[out++] = ';';
			    noconv = false;
			    continue;
			}
			if(ch == '\"') {
			    newValue[out++] = '&';
			    newValue[out++] = 'q';
			    newValue[out++] = 'u';
			    newValue[out++] = 'o';
			    newValue[out++] = 't';
			    newValue[out++] = ';';
			    noconv = false;
			    continue;
			}

			// Both typographic single quotes are written as &apos;, so unescaping turns them into
			// a plain apostrophe.
			if(ch == '\'' || ch == '\u2018' || ch == '\u2019') {
			    newValue[out++] = '&';
			    newValue[out++] = 'a';
			    newValue[out++] = 'p';
			    newValue[out++] = 'o';
			    newValue[out++] = 's';
			    newValue[out++] = ';';
			    noconv = false;
			    continue;
			}

			newValue[out++] = values[i];
		}

		if(noconv) {
			return in;
		}

        // Make it into a valid string
        newValue[out++] = (char) 0;
        // The terminating zero is written and then excluded by out - 1, so the result holds
        // exactly the converted characters.
        return new String(newValue, 0, out - 1);
	}

	/**
	 * Replaces the XML entities in the given string by their characters
	 * and drops newlines.
	 */
	public synchronized String xmlCIMUnescape(String text) {
        int out = 0;
        boolean changed = false;

        if(text == null) {
        	return text;
        }
        char values[] = text.toCharArray();

        // Unescaping never lengthens text, so this sizing always leaves room.
        if((5 * values.length + 1) > bufSize) {
        	bufSize  = 5 * values.length + 1;
        	newValue = new char[bufSize];
        }

        for(int i = 0; i < values.length; i ++) {
        	char ch = values[i];
        	// Newlines are dropped and count as a change, so a string with a newline and no entity
        	// is still rebuilt.
        	if(ch == '\n') {
        		changed = true;
        		continue;
        	}

        	if(ch == '\n') {
	     	    /* eat */
	     	    changed = true;
			    continue;
			}

			if(ch != '&') {
				newValue[out++] = ch;
				continue;
			}
			int v = i + 1; // &g? or &l? or &a? or &q? or &p?
			int w = i + 2; // &gt or &lt or &ap or &qu or &am
			int y = i + 3; // &gt; &lt; &apo or &quo or &amp
			int z = i + 4; // only &apos or &quot

			// greater/lesser than, amp, quot, or apos
			if(i + 3 < values.length &&
				values[v] == 'g' &&
				values[w] == 't'&&
				values[y] == ';') {
				changed = true;
				newValue[out++] = '>';
				i += 3;
				continue;
			}
			if(i + 3 < values.length &&
				values[v] == 'l' &&
				values[w] == 't' &&
				values[y] == ';') {
				changed = true;
				newValue[out++] = '<';
				i += 3;
				continue;
			}
			if(i + 4 < values.length &&
				values[v] == 'a' &&
				values[w] == 'm' &&
				values[y] == 'p' &&
				values[z] == ';') {
				changed = true;
				newValue[out++] = '&';
				i += 4;
				continue;
			}
			if(i + 5 < values.length &&
				values[v] == 'q' &&
				values[w] == 'u' &&
				values[y] == 'o' &&
				values[z] == 't' &&
				values[i+5] == ';') {
				changed = true;
				newValue[out++] = '\"';
				i += 5;
				continue;
			}
			if(i + 5 < values.length &&
				values[v] == 'a' &&
				values[w] == 'p' &&
				values[y] == 'o' &&
				values[z] == 's' &&
				values[i+5] == ';') {
				changed = true;
				newValue[out++] = '\'';
				i += 5;
				continue;
			}

			newValue[out++] = text.charAt(i);
		}

		if(!changed) {
			return text;
		}

        // Make it into a valid string
        newValue[out++] = (char) 0;
        return new String(newValue, 0, out - 1);
	}

	/**
	 * Returns the decimal digits of the char code as bytes, for example 'A' gives "65"; the -1
	 * test can never fail because a char is never negative.
	 */
	private static byte[] getIntegerCharsForGivenCharacter(char ch) {
    	byte[] bArr = null;
    	int asciiValue = (int)ch;
    	if(asciiValue!=-1){
        	StringBuffer buf = new StringBuffer();
        	buf.append(asciiValue).append("");
        	bArr = buf.toString().getBytes();
    	}
    	return bArr;
	}


	/**
	 * True for newline, carriage return, tab, backslash and the listed punctuation characters.
	 */
	public static boolean isHandledSpecialCharacter(char ch) {

	    char slashEscChars[] =
	    {0x0A, 0x0D, 0x09, '\\', '|', '.', '-', '^', '?', '*', '+', '{', '}', '(', ')', '[', ']'};
	    for(int i = 0; i < slashEscChars.length; i ++) {
		    if(ch == slashEscChars[i]) {
		    	return true;
		    }
		}

		return false;
	}

	public static void main(String args[]) {
		XMLCIM xc = new XMLCIM();
		char []chA = {'a', '\t', '\\', 'b'};
		String originalStr = "\\t\\b";
		String escape = xc.XMLEscape(originalStr);
		System.out.println("Original:"+originalStr);
		System.out.println("Escaped:"+escape);
		System.out.println("Unescaped:"+xc.xmlCIMUnescape(escape));
	}
}

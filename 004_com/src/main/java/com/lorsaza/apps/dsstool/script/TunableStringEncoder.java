package com.lorsaza.apps.dsstool.script;

/**
 * A utility class that is used for encoding and decoding strings that
 * are tuneable values in the DSS script. The string is expected to 
 * not have any linebreaks (0x0d 0x0A). Strings in the DSS script  
 * (such as hints and other strings in property values)
 * are not treated as tokens by the propertoy list parser. 
 * These strings contain
 * characters that would otherwise interfere with the script parsing
 * hence strings in the script are encoded so that they do not contain
 * '"' linebreaks ('\n', '\r\n', '\r') control characters and other
 * characters that might interfere with the script parser. 
 * In addition, various languages have characters that are not a part
 * of the ISO-8859 character set used for script encoding hence they
 * also need to be encoded. 
 * The '%' character itself also needs to be encoded - the following 
 * rules are used. 
 * <ul>
 *  <li> The '%' character is used to denote the begining of an escape sequence.</li> 
 *  <li> The '%' character is encoded as '%%'.</li> 
 *  <li> All characters in the range 32 to 126 except the '"' character are treated as is. </li>
 *  <li> All characters outside of 32 to 126 and the '"' character inclusive need to be encoded. </li>
 *  <li> Encoded character sequenes have the form "%XX" where XX are two hexadecimal characters. </li> 
 *  <li> Encoded character sequences can be in upper or lower case. </li> 
 * </ul>
 * Sample encoding: 
 * <ol>
 * <li>"50% means &#189;" ==&gt; "50%% means %BD"</li>           
 * <li>"&#169;Copyright 2004" ==&gt; "%A9Copyright 2004"</li>   
 * <li>"\" sign around the word quoted.\"" ==&gt; "%22 sign around the word quoted.%22"</li>
 * </ol>
 */
public class TunableStringEncoder {
   private static final char ENCODING_CHAR = '%';
	/**
	 * Decodes the given string using the rules for decoding tuneable values.  
	 * @param encodedValue The string to decode
	 * @throws RuntimeException If the string cannot be decoded.
	 * @return The decoded string.
	 */
	public static String decode(String encodedValue) { 
		// A '%' as the last character makes the next index run past the array; a '%' followed by
		// fewer than two hex digits also throws.
		StringBuffer result = new StringBuffer(encodedValue.length());
		char[] chars = encodedValue.toCharArray();
		for(int chrIdx=0; chrIdx < chars.length; chrIdx++) { 
			// A character above 255 has no two-digit escape and throws IllegalArgumentException.
			int normChr = normalizeChar(chars[chrIdx]);
			if(normChr == ENCODING_CHAR) { 
				 chrIdx++;
				 normChr = normalizeChar(chars[chrIdx]);
				 if(normChr ==ENCODING_CHAR) { 
				 	result.append((char)normChr);
				 } else { 
				 	// Upper and lower case hex digits both decode, since parseInt accepts either.
				 	String hexString = new String(chars, chrIdx, 2);
				 	int hexInt = Integer.parseInt(hexString, 16);
				 	result.append((char)hexInt);
				 	// This skips the second hex digit; the loop increment skips past the pair.
				 	chrIdx++;	
				 }
			} else { 
				result.append((char)normChr);
			}
		}
		
		return result.toString();
	}
	
	
	public static String encode(String decodedValue) { 
		StringBuffer result = new StringBuffer(decodedValue.length());
		char[] chars = decodedValue.toCharArray();
		for(int chrIdx=0; chrIdx < chars.length; chrIdx++) { 
			int normChr = normalizeChar(chars[chrIdx]);
			// The encode check comes before the '%' check; '%' (37) is printable and falls through
			// to be doubled.
			if(shouldCharBeEncoded(normChr)) { 
				appendEncodedChar(result, normChr);
			} else if(normChr == ENCODING_CHAR) {
				result.append(ENCODING_CHAR).append(ENCODING_CHAR);
			} else { 
				result.append((char)normChr);
			}
		}
		
		return result.toString();
	}

	
	// Test harness.	
	public static void main(String[] args) {
		// A round trip over all 256 byte values; the last two columns should match the first and
		// the encoded column.
		for(int chr=0; chr < 256; chr++) {
			String encodedValue = encode(new String(new char[] { (char)chr}));
			String decodedValue = decode(encodedValue);
			String encodedValue2 = encode(decodedValue);
			System.out.println(chr+"\t"+Integer.toHexString(chr).toUpperCase()+"\t"+((char)chr)+"\t"+encodedValue+"\t"+decodedValue+"\t"+encodedValue2);
			
		}
		System.out.println(decode("%2250%% means %BD%22, said Alice.%0A%A9Copyright Sample Works Ltd. 2004"));
		
	}
	
	
	
	
	/*-- Private hepler methods ------------------------------------------------------------------------------  */
	
	private static void appendEncodedChar(StringBuffer result, int chr) {
		result.append(ENCODING_CHAR);
		String hex = Integer.toHexString(chr).toUpperCase();
		// Pads to two digits, for example 10 becomes "%0A".
		if(hex.length() < 2) result.append('0');
		result.append(hex);
		
	}

	/**
	 * The value of a char is already 0..65535; one above 255, for example 0x20AC, has no "%XX"
	 * form, so it is refused rather than cut to its low 8 bits.
	 */
	private static int normalizeChar(char chr) {
		if (chr > 0xFF)
			throw new IllegalArgumentException("Char value should not exceed 255");
		return ((int)chr + 256) % 256; 
	}
	private static boolean shouldCharBeEncoded(int chr) { 
		if(chr < 32 || chr > 126 || chr == '"') return true; 
		return false;
	}
    
	private TunableStringEncoder() { }//prevent instantiation
	

}

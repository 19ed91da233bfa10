/*
 * Splits text on a literal separator and builds a salted SHA-1 hex string. split walks the text
 * with indexOf and collects each piece in a SafeList, then copies the pieces to an array once no
 * separator remains. sha1Hash appends the salt, URL-encodes the result as UTF-8, hashes its bytes
 * and writes the digest as lowercase hex.
 */
package de.velmevel.util;

import de.velmevel.base.collection.SafeList;
import de.velmevel.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHelper
{
	/**
	 * Empty pieces are kept. For "a,,b" on ",", index 1 adds "a", then index 0 adds "", then no
	 * match adds "b", giving ["a","","b"]. A trailing separator adds a final "", and text without
	 * the separator gives a one-element array.
	 */
	public static String[] split(final String theString, final String splitString)
	{
		String[] result = null;
		int splitStringIndex = 0;
		String tempString = theString;
		SafeList<String> tempList= new SafeList<String>();

		while (true)
		{
			splitStringIndex = tempString.indexOf(splitString);

			if (splitStringIndex >= 0){ tempList.add(tempString.substring(0,splitStringIndex)); }
			else
			{
				tempList.add(tempString);

				result = new String[tempList.size()];

				if (tempList.size() > 0){ for (int i = 0; i < tempList.size(); i++){ result[i] = tempList.get(i); }}

				break;
			}

			tempString = tempString.substring(splitStringIndex+splitString.length());
		}

		return result;
	}

	public static String sha1Hash(String theString, String appPrivateSalt)
	{
		String result = theString+appPrivateSalt;

		try
		{
			result = URLEncoder.encode(result, "UTF-8");
		}
		catch (UnsupportedEncodingException e) { }

		try
		{
			byte[] hashedString = null;

			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

			byte[] toHashString =  result.getBytes();

			messageDigest.update(toHashString, 0, toHashString.length);
			hashedString = messageDigest.digest();

			result = "";

			// Each of the 20 SHA-1 digest bytes becomes two hex digits, so the result has 40
			// characters. If SHA-1 is unavailable, the URL-encoded input is logged and returned as
			// it is.
			for (int i=0; i < hashedString.length; i++)
			{
				result+= String.format("%02x", hashedString[i]);
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger.getLogger(StringHelper.class).fatalWithCause("generateSHA1HashFromString: Could not hash. theString: "+result, e);
		}

		return result;
	}
	
}

package fr.fenvavio.anhds.system;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static collection of useful tools / feature
 *
 */
public final class Tools  {
	

    /**
     * Decode as a SampledBitmap from a File
     * 
     * @param image the file
     * @return a samples bitmap
     */
    public static Bitmap decodeSampledBitmap(final File image) {

        Bitmap bitmap = null;

        FileInputStream fis;
        try {
            fis = new FileInputStream( image);
        } catch (FileNotFoundException e) {
            // A missing or unreadable file returns null.
            return bitmap;
        }

        // This first pass only reads the header into outWidth and outHeight. No pixels are
        // allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(fis, null, options);
        closeQuietly(fis);

        // The scale stays a power of two and doubles while both halved sides stay at 400 pixels or
        // more. A 3000x2000 image gets scale 4 and decodes near 750x500.
        int scale = 1;
        while (options.outWidth / scale / 2 >= 400 &&
                options.outHeight / scale / 2 >= 400) {
            scale *= 2;
        }

        // The stream is opened again because the bounds pass has already read through the first
        // one.
        try {
            fis = new FileInputStream( image);
        } catch (FileNotFoundException e) {
            return bitmap;
        }

        options  = new BitmapFactory.Options();
        options.inSampleSize = scale;
        bitmap = BitmapFactory.decodeStream(fis, null, options);
        closeQuietly(fis);

        return bitmap;
    }

    /** Closes a stream that was only read, so a failed close loses nothing and is ignored. */
    private static void closeQuietly(final FileInputStream fis) {
        try {
            fis.close();
        } catch (IOException e) {
        }
    }

    /**
     * Load a Typeface like font
     * 
     * @param assets the assets manager
     * @param font the font Array : Font name first, style second to last
     * @return the font
     */

	public static Typeface loadTypeface(final AssetManager assets, final String[] font) {
		Typeface face = null;
		// Names must match exactly, including case. Any other name falls back to arial.ttf.
		if (font[0].compareTo("Alpine")==0) face = Typeface.createFromAsset(assets, "fonts/alpine_7558s.ttf");
		else if (font[0].compareTo("comic sans ms")==0) face = Typeface.createFromAsset(assets, "fonts/comic_sans_ms.ttf");
		else if (font[0].compareTo("Elektra")==0) face = Typeface.createFromAsset(assets, "fonts/elektra.ttf");
		else if (font[0].compareTo("LCD2")==0) face = Typeface.createFromAsset(assets, "fonts/lcd2.ttf");
		else if (font[0].compareTo("Segment")==0) face = Typeface.createFromAsset(assets, "fonts/segment14_deg.ttf");
		else if (font[0].compareTo("Times New Roman")==0) face = Typeface.createFromAsset(assets, "fonts/times.ttf");
		else if (font[0].compareTo("Transponder AOE")==0) face = Typeface.createFromAsset(assets, "fonts/transponder_aoe.ttf");
		// this font is returned without any style applied
		else if (font[0].compareTo("TransponderGridAOE")==0) return Typeface.createFromAsset(assets, "fonts/transponder_grid.ttf");
		else if (font[0].compareTo("Zero Threes")==0) face = Typeface.createFromAsset(assets, "fonts/zero_threes.ttf");
		else face = Typeface.createFromAsset(assets, "fonts/arial.ttf");
		// The style comes from the second-to-last entry, so the array needs at least two entries.
		// Values other than "bold" or "italic" leave the face unstyled.
		if (font[font.length-2].compareTo("bold")==0) face = Typeface.create(face, Typeface.BOLD);
		else if (font[font.length-2].compareTo("italic")==0) face = Typeface.create(face, Typeface.ITALIC);
		return face;
	}


	/**
	 * Parse a Double value from a String and a keyword
	 * 
	 * @param desc the String
	 * @param key the keyword
	 * @return a double value
	 */
	public static Double getDoubleValue(final String desc, final String key) {
		Double value = 0.0;
		// Returns 0.0 in three cases: the key is absent, the value has no closing "," separator,
		// or the value does not parse.
		int index = desc.indexOf(key + "=");
		if (index != -1) {
			// For A=1.5","B=2 and key A, start is 2, end is 5 and the value is "1.5".
			int start = index + key.length() + 1;
			int end = desc.indexOf("\",\"", start - 1);
			if (end != -1) {
				try {
					value = Double.parseDouble(desc.substring(start, end));
				} catch (NumberFormatException e) {
					Log.e("Tools", "Parse Double : " + desc.substring(start, end));
					Log.e("Tools", " - Frame : " + desc);
				}
			}
		}
		return value;
	}
	
	
	    /**
     * Get the first non-loopback ip address if available
     * 
     * @return the address, or null if none was found
     */
	
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				Enumeration<InetAddress> enumIpAddr = en.nextElement()
						.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Addresses of any family count, so the result may be IPv6. Which address wins
					// follows the interface enumeration order.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}   
			}   
		} catch (SocketException ex) {
			Log.e("Network", ex.toString());
		}   
		return null;
	}   
	
	
     /**
     * Get Formated date
     * 
     * @param template date formated
     * @return a string containing the date
     */
	public static String formatDateTemplate(final String template) {
		return replaceTimeTokens(template, TimeZone.getDefault());
	}
	
	
	/**
	 * Repeats a string count times
	 * @param symbol the string to repeat
	 * @param count how many times
	 * @return the repeated string 
	 */
	public static String repeat(final String symbol, final int count) {

	    StringBuilder buf = new StringBuilder();
	    // A count of zero or less gives an empty string.
	    for (int i = 0; i < count; i++) {
	        buf.append(symbol);
	    }
	    return buf.toString();
	}
	
	
    /**
     * Utility method to generate a string based on the following template,
     * including time or date tokens:
     * [HOUR] is replaced with the number of hours since midnight
     * [MINUTE] is replaced with the number of minutes since the hour
     * [SECOND] is replaced with the number of seconds since the minute
     * [YEAR] is replaced with the current year
     * [MONTH] is replaced with the current month of the year (1-12)
     * [LONG_MONTH] is replaced with the full name of the current month
     * [DAY] is replaced with the date of the current month 
     * [LONG_DAY] is replaced with the full name of the day of the week followed by the date
     * Dates written as "yyyy-MM-dd HH:mm:ss GMT" are replaced with their local "yyyy-MM-dd" form.
     * @param template a String containing timezone-variable tokens 
     * @param timezone what timezone is used to generate the string
     * @return a copy of template with applicable tokens substituted
     */
    private static String replaceTimeTokens(final String template, final TimeZone timezone) {
        
    	Calendar calendar = Calendar.getInstance(timezone);
        
        // The hour is not zero-padded, unlike minutes and seconds below.
        String result = template.replace("[HOUR]", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
        
        String minutes = "";
        if (calendar.get(Calendar.MINUTE) < 10) {
            minutes = "0";
        }
        String seconds = "";
        if (calendar.get(Calendar.SECOND) < 10) {
            seconds = "0";
        }
        
        // Calendar months are 0-based, hence the +1 for [MONTH]. Month and day names use the
        // default locale.
        result = result.replace("[MINUTE]", minutes + Integer.toString(calendar.get(Calendar.MINUTE)))
            .replace("[SECOND]", seconds + Integer.toString(calendar.get(Calendar.SECOND)))
            .replace("[YEAR]", Integer.toString(calendar.get(Calendar.YEAR)))
            .replace("[MONTH]", Integer.toString(calendar.get(Calendar.MONTH)+1))
            .replace("[LONG_MONTH]", calendar.getDisplayName(Calendar.MONTH, 
                Calendar.LONG, Locale.getDefault()))
            .replace("[DAY]", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)))
            .replace("[LONG_DAY]", calendar.getDisplayName(Calendar.DAY_OF_WEEK, 
            		Calendar.LONG, Locale.getDefault()) + " " + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        
        /* Date RegEx */
        final String DATE_PATTERN =
                "(19|20)\\d{2}-(0[1-9]|1[012]|[1-9])-(0[1-9]|[1-9]|[12][0-9]|3[01])";
        
        final String GMT_PATTERN =
                DATE_PATTERN + " ([01]?[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9] GMT";
        
        Pattern pattern = Pattern.compile(GMT_PATTERN);
        Matcher matcher = pattern.matcher(result);
        
        // The matcher scans the text as it was before any replacement. Since replace swaps every
        // copy, a repeated date is converted once and its later matches replace nothing.
        while (matcher.find()) {
        	// A match that fails to parse is printed and left unchanged in the text.
        	try {
        		String gmt = matcher.group();
        		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        		// The output zone is the device default, not the timezone parameter.
        		formatter.setTimeZone(Calendar.getInstance().getTimeZone());
        		String format = formatter.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").parse(gmt));
        		result = result.replace(matcher.group(), format);
        	} catch(Exception e) {e.printStackTrace();}
        	
        }
        
        return result;
    }
    
    public static String formatDate(final Date d, final String pattern) {
    	// The pattern is applied with the default locale and timezone.
    	SimpleDateFormat spf = new SimpleDateFormat(pattern);
    	return spf.format(d);
    }
    
    public static Date makeDate(final int hour, final int minute, final int day, final int month, final int year) {
    	Calendar c = Calendar.getInstance();
    	// The month is 0-based as in Calendar. Seconds and milliseconds keep the current time's
    	// values.
    	c.set(year, month, day, hour, minute);
    	return c.getTime();
    }	
    
    /**
	 * Counts the number of substring matches to a given pattern in an input string.
	 * @param input a string to be searched
	 * @param regex a regular expression 
	 * @return the number of matches of regex found in input
	 */
	public static int countMatches(final String input, final String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
    
		int matches = 0;
    
		// Matches do not overlap. A regex that matches empty text counts each position.
		while (matcher.find()) {
			matches++;
		}
    
		return matches;
	}
    
    
	public static HashMap parseKeyValueList(final String input) {
		
		HashMap output = new HashMap();
		
		// Entries are separated by ";" with the quotes included.
		String[] datum = input.split("\";\"");
		
		for (int i = 0; i < datum.length; i++) {
			// The limit of 2 keeps any later '=' inside the value. Entries without '=' are
			// dropped, and a repeated key keeps its last value.
			String[] keyValue = datum[i].split("=" , 2);
			if (keyValue.length == 2) {output.put(keyValue[0], keyValue[1]);} 
		}
		return output;
	}
	
	public static String getDatasetName(final String desc) {
		// The text "null", not a null reference, is returned when the key or terminator is
		// missing.
		String name = "null";
		int index = desc.indexOf("DATASETNAME=");
		if (index != -1) {
			// 12 is the length of "DATASETNAME=".
			int start = index + 12;
			int end = desc.indexOf("\",\"", start - 1);
			if (end != -1) {
				name = desc.substring(start, end);
			}
		}
		return name;
	}
	
	public static String getDataset(final String desc) {
		String dataset = "null";
		int index = desc.indexOf("DATASET=");
		if (index != -1) {
			// 8 is the length of "DATASET=". The value runs to the last ',' in the whole text.
			int start = index + 8;
			int end = desc.lastIndexOf("','");
			if (end != -1) {
				dataset = desc.substring(start, end);
			}
		}
		return dataset;
	}
	
	
	public static HashMap parseFieldMap(final String wpDesc) {

		HashMap output = new HashMap();

		String[] outerPairs = wpDesc.split("\",\"");
		for (String pair : outerPairs) {
			if (!pair.equals("")) {
				// Without a split limit, a value containing '=' gives more than two parts and the
				// pair is dropped.
				String[] vals = pair.split("=");
				if (vals.length==2) {
					output.put(vals[0], vals[1]);
				}

			}
		}
		return output;
	}
	
	public static int parseArgbColor(final String hexColor) {
		// Accepts "#RRGGBB" or "#RRGGBBAA" with alpha last, so "#FF000080" gives alpha 128 and red
		// 255. Shorter strings give fully transparent black. With length 8 the last digit is
		// ignored.
		int r=0, g=0, b=0, a=0;
		int length = hexColor.length();
		if (length >= 7) {
			if (length == 9) {
				a = Integer.parseInt(hexColor.substring(length-2, length), 16); // alpha from the last two hex digits
			} else a = 255;
			r = Integer.parseInt(hexColor.substring(1, 3), 16);
			g = Integer.parseInt(hexColor.substring(3, 5), 16);
			b = Integer.parseInt(hexColor.substring(5, 7), 16);
		}
		return Color.argb(a, r, g, b);
	}
	

	/**
	 * Lower case hexadecimal MD5 digest of a string
	 * 
	 * @param message the string to hash
	 * @return the digest, or an empty string on failure
	 */
	public static String md5Hex(final String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			// getBytes uses the platform default charset, so non-ASCII input hashes in that
			// encoding.
			md.update(message.getBytes());
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Negative bytes format as unsigned, so each byte gives exactly two hex digits.
				sb.append(String.format("%02X", digest[i]));
			}
			return sb.toString().toLowerCase();
		} catch (Exception e) {
			return "";
		}
	}


	/**
	 * Parse an application like version
	 * 
	 * @param version the version
	 * @return a tab int
	 */
	public static int[] parseVersion(final String version) {

		// Missing parts stay 0 and parts after the third are ignored, so "1.2" gives {1, 2, 0}.
		int[] retour = {0, 0, 0};
		String[] words = version.split("\\.");
		try {
			if (words.length > 0) {
				retour[0] = Integer.parseInt(words[0]);
				if (words.length > 1) {
					retour[1] = Integer.parseInt(words[1]);
					if (words.length > 2) {
						retour[2] = Integer.parseInt(words[2]);
					}
				}
			}
		} catch (NumberFormatException e) {
			// A non-numeric part stops parsing and keeps what came before it, so "1.x.3" gives {1,
			// 0, 0}.
			Log.e("Tools", "Error parsing version :", e);
		}
		return retour;
	}
}

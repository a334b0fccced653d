/*
 * Formats numbers inside strings, checks whether strings are digits or numbers, copies text to the
 * clipboard and shuffles characters. getNumberFormatString takes a format choice that may be a
 * Boolean, a pattern string or a HashMap of options. Input that is a whole number is formatted
 * once, while other text has each digit run formatted in place by calling the method again on that
 * run. userCustomFormat turns the HashMap into a DecimalFormat, and the digit pattern and default
 * format are static fields shared across all calls.
 */
package net.mivonor.util;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 문자열과 관련된 유틸리티 기능을 제공한다. */
public class StringUtil
{
    /**
     * Matches a run of the digits 0-9; it is used both for whole-string checks and for finding
     * runs inside text.
     */
    private static Pattern sPatternDigit = Pattern.compile("(\\d+)");
    /**
     * Default format: thousands grouping and at most two fraction digits, shown only when nonzero,
     * so 1234.567 becomes "1,234.57" and 1234.0 becomes "1,234".
     */
    private static DecimalFormat sDecimalFormat = new DecimalFormat("#,###.##");

    public static boolean startWithDigit(String source)
    {
        // True only when the first character is a digit; null and empty strings give false.
        return source != null && source.length() > 0 && Character.isDigit(source.charAt(0));
    }
    public static boolean isDigit(String source)
    {
        boolean isDigit = false;

        if(source != null && source.length() > 0)
        {
            Matcher m = sPatternDigit.matcher(source);
            // matches requires the whole string to be digits, so "123" is true while "-1", "1.5"
            // and "12a" are false.
            isDigit = m.matches();
        }

        return isDigit;
    }

    public static String getNumberFormatString(String source, Object formatProp)
    {
        if(source == null || source.length() == 0)
            return source;

        // isNumber relies on Double.parseDouble, so values such as "1e3", "-2.5" and "NaN" also
        // take this branch and are formatted as whole values.
        if(isNumber(source))
        {
            try
            {
                if (formatProp instanceof Boolean)
                {
                    // A Boolean true applies the shared default format, and false leaves the
                    // source unchanged.
                    if((boolean)formatProp == true)
                        source = sDecimalFormat.format(Double.valueOf(source));
                }
                else if (formatProp instanceof String)
                {
                    String strFormat = (String)formatProp;
                    // A string is either "true" in any case, which applies the default format, or
                    // a pattern containing '#', which builds a new DecimalFormat; any other string
                    // leaves the source unchanged.
                    if ("true".equalsIgnoreCase(strFormat))
                    {
                        source = sDecimalFormat.format(Double.valueOf(source));
                    }
                    else if (strFormat.contains("#"))
                    {
                        source = new DecimalFormat(strFormat).format(Double.valueOf(source));
                    }
                }
                else if (formatProp instanceof HashMap)
                {
                    DecimalFormat tmpFormat = userCustomFormat((HashMap)formatProp);
                    source = tmpFormat.format(Double.valueOf(source));
                }
            }
            catch (Throwable t)
            {
                // source is reassigned only after formatting succeeds, so on any error the input
                // comes back unchanged.
                t.printStackTrace();
            }
        }
        else
        {
            // For non-numeric text, each digit run is formatted on its own. "Total 1234 won"
            // becomes "Total 1,234 won", and "12.5x" formats "12" and "5" separately. Each match
            // is replaced at its own position in the original text.
            Matcher m = sPatternDigit.matcher(source);
            StringBuffer sb = new StringBuffer();
            while (m.find())
            {
                String number = m.group();
                // quoteReplacement is needed because a formatted value can carry '$' or '\' from a
                // custom prefix or suffix, which appendReplacement would otherwise read as group
                // references.
                m.appendReplacement(sb, Matcher.quoteReplacement(getNumberFormatString(number, formatProp)));
            }
            m.appendTail(sb);
            source = sb.toString();
        }

        return source;
    }
    public static String getNumberFormatString(String source, DecimalFormat decimalFormat)
    {
        String sourceResult = source;

        StringBuffer sb = new StringBuffer();
        Matcher m = sPatternDigit.matcher(source);
        while (m.find())
        {
            try
            {
                // If formatting a run fails, nothing is appended for it, and the next
                // appendReplacement or appendTail copies it from the last append position, so the
                // run stays as written. With the pattern "000", "x7y" becomes "x007y".
                String number = m.group(1);
                m.appendReplacement(sb, Matcher.quoteReplacement(decimalFormat.format(Double.valueOf(number))));
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        m.appendTail(sb);
        sourceResult = sb.toString();

        return sourceResult;
    }

    public static boolean isNumber(String source)
    {
        boolean isNumber = false;

        try
        {
            // parseDouble trims surrounding whitespace, so " 12 " counts as a number.
            Double.parseDouble(source);
            isNumber = true;
        }
        catch (NumberFormatException e)
        {
        }

        return isNumber;
    }

    public static DecimalFormat userCustomFormat (HashMap formatInfo)
    {
        DecimalFormat decimalFormat;
        // Keys read are format, locale, symbol (with head and tail), grouping, groupingSize and
        // fraction; each missing key leaves the format's default in place.
        if (formatInfo.containsKey("format"))
        {
            String format = DataUtil.getString(formatInfo, "format");
            if (formatInfo.containsKey("locale"))
            {
                // Locale
                String strLocale = DataUtil.getString(formatInfo, "locale");
                Locale locale;
                // A locale longer than two characters is split after the second one into language
                // and country, so "koKR" gives language "ko" and country "KR"; shorter values give
                // a language alone.
                if (strLocale.length() > 2)
                {
                    locale = new Locale(strLocale.substring(0, 2), strLocale.substring(2));
                }
                else
                {
                    locale = new Locale(strLocale);
                }
                // The locale sets only the symbols, such as the decimal and grouping separators,
                // not the pattern.
                decimalFormat = new DecimalFormat(format, new DecimalFormatSymbols(locale));
            }
            else
            {
                decimalFormat = new DecimalFormat(format);
            }
        }
        else
        {
            // Without a pattern, the default-locale number format is used.
            decimalFormat = new DecimalFormat();
        }

        if (formatInfo.containsKey("symbol"))
        {
            HashMap symbol = DataUtil.getHashMap(formatInfo, "symbol");
            if (symbol.containsKey("head"))
            {
                // Only the positive prefix and suffix are set, so negative numbers keep their own
                // prefix and suffix.
                decimalFormat.setPositivePrefix(DataUtil.getString(symbol, "head"));
            }
            if (symbol.containsKey("tail"))
            {
                decimalFormat.setPositiveSuffix(DataUtil.getString(symbol, "tail"));
            }
        }

        if (formatInfo.containsKey("grouping"))
        {
            decimalFormat.setGroupingUsed(DataUtil.getBoolean(formatInfo, "grouping"));
        }

        if (formatInfo.containsKey("groupingSize"))
        {
            decimalFormat.setGroupingSize(DataUtil.getInt(formatInfo, "groupingSize"));
        }

        if (formatInfo.containsKey("fraction"))
        {
            // Caps the fraction digits; for example, 2 turns 1.236 into "1.24".
            decimalFormat.setMaximumFractionDigits(DataUtil.getInt(formatInfo, "fraction"));
        }

        return decimalFormat;
    }

    public static void copyToclipboard(Context context, String str)
    {
        // API levels below 11 use the older android.text clipboard, which takes plain text; later
        // levels set a ClipData whose label is the application info name.
        if (Build.VERSION.SDK_INT < 11)
        {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(str);
        }
        else
        {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(context.getApplicationInfo().name, str);
            clipboard.setPrimaryClip(clip);
        }
    }

    public static final String shuffle(String input)
    {
        if (input == null || input.length() <= 1)
            return input;

        // randomly swap all characters
        Random random = new Random(System.nanoTime());

        char characters[] = input.toCharArray();
        // This is a Fisher-Yates shuffle from the end. Each position i swaps with a random index
        // from 0 to i, so every ordering is equally likely under the generator, and the last pass,
        // with i at 0, always swaps a character with itself.
        for (int i = characters.length - 1; i >= 0; i--)
        {
            int index = random.nextInt(i + 1);
            // simple swap
            char tmp = characters[index];
            characters[index] = characters[i];
            characters[i] = tmp;
        }

        return new String(characters);
    }
}

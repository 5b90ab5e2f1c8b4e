/*
 * Converts text between a Latin letter scheme and Oriya Unicode script, one character at a time in
 * each direction. Each of the two static methods remembers the previous input character and checks
 * it against its own consonant set. That lets the same letter become either a full vowel or a
 * vowel sign, and lets consonant pairs gain or lose a joining halant. The reverse method writes
 * digraphs such as "Th", "Sh" and "~M" that the forward method reads back into the same Oriya
 * letters and signs.
 */
package com.cyrotro.sahajaupachara;

import android.util.Log;

import java.util.Arrays;

public class OriyaTransliterator {

    /**
     * Builds the result by appending to upart for each input character. The choice for each
     * character depends on prev, the raw Latin character before it, not on what was already
     * emitted. For example "kSha" runs k to କ, then S to କ୍ଶ (a halant is added because both are
     * consonants), then h to କ୍ଷ by dropping the last two chars, and a adds nothing, leaving the
     * inherent vowel.
     */
    public static String convertToUnicodeOriya(String str) {
        Character vowel[] = {'a', 'A', 'i', 'I', 'u', 'U', 'e', 'E', 'o', 'O', 'R'};
        Character digit[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        // '~' is listed as a consonant so that it triggers a halant after a consonant and makes a
        // following vowel take its sign form, though '~' itself is never written out.
        Character cons[] = {'b', 'c', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'p', 'r', 's', 't', 'v', 'y',
                'B', 'C', 'D', 'G', 'J', 'K', 'L', 'N', 'P', 'S', 'T', 'V', 'Y', '~'};
        char[] chars = str.toCharArray();
        String upart = "";
        // Starts as a space, which is not a consonant, so a vowel at the very start of the string
        // takes its full independent form.
        char prev = ' ';
        for (char c : chars) {
            // Two consonant letters in a row are joined with a halant, so "kk" becomes କ୍କ; none
            // is added after '~', so "~G" yields a bare ଙ.
            if (Arrays.asList(cons).contains(prev) && Arrays.asList(cons).contains(c) && prev != '~')
                upart += "୍";
            // '~' produces no output of its own; it only becomes prev, which the G, N and M cases
            // read on the next character.
            if (c != '~')
                switch (c) {
                    case 'a':
                        // After a consonant, 'a' adds nothing because the consonant already
                        // carries the inherent vowel; anywhere else it gives the independent
                        // letter.
                        if (!Arrays.asList(cons).contains(prev))
                            upart += "ଅ";
                        break;
                    case 'A':
                        // Each vowel case from here through 'O' picks the dependent sign after a
                        // consonant and the independent letter otherwise, so "kA" gives କା while
                        // "A" alone gives ଆ.
                        if (Arrays.asList(cons).contains(prev))
                            upart += "ା";
                        else
                            upart += "ଆ";
                        break;
                    case 'i':
                        if (Arrays.asList(cons).contains(prev))
                            upart += "ି";
                        else
                            upart += "ଇ";
                        break;
                    case 'I':
                        if (Arrays.asList(cons).contains(prev))
                            upart += "ୀ";
                        else
                            upart += "ଈ";
                        break;
                    case 'u':
                        if (Arrays.asList(cons).contains(prev))
                            upart += "ୁ";
                        else
                            upart += "ଉ";
                        break;
                    case 'U':
                        if (Arrays.asList(cons).contains(prev))
                            upart += "ୂ";
                        else
                            upart += "ଊ";
                        break;
                    case 'R':
                        if (Arrays.asList(cons).contains(prev))
                            upart += "ୃ";
                        else
                            upart += "ଋ";
                        break;
                    case 'e':
                        if (Arrays.asList(cons).contains(prev))
                            upart += "େ";
                        else
                            upart += "ଏ";
                        break;
                    case 'E':
                        if (Arrays.asList(cons).contains(prev))
                            upart += "ୈ";
                        else
                            upart += "ଐ";
                        break;
                    case 'o':
                        if (Arrays.asList(cons).contains(prev))
                            upart += "ୋ";
                        else
                            upart += "ଓ";
                        break;
                    case 'O':
                        if (Arrays.asList(cons).contains(prev))
                            upart += "ୌ";
                        else
                            upart += "ଔ";
                        break;
                    // Digits map one for one to Oriya digits; they are not in the consonant set,
                    // so they never get a halant and a vowel right after a digit takes its full
                    // form.
                    case '0':
                        upart += "୦";
                        break;
                    case '1':
                        upart += "୧";
                        break;
                    case '2':
                        upart += "୨";
                        break;
                    case '3':
                        upart += "୩";
                        break;
                    case '4':
                        upart += "୪";
                        break;
                    case '5':
                        upart += "୫";
                        break;
                    case '6':
                        upart += "୬";
                        break;
                    case '7':
                        upart += "୭";
                        break;
                    case '8':
                        upart += "୮";
                        break;
                    case '9':
                        upart += "୯";
                        break;
                    case 'H':
                        upart += "ଃ";
                        break;
                    // Without a preceding '~', M gives the anusvara. In "k~M", the '~' first
                    // leaves କ୍, and M then strips that trailing halant and appends the
                    // chandrabindu, ending as କଁ.
                    case 'M':
                        // A chandrabindu takes no halant before it
                        if (prev == '~')
                            upart = upart.replaceFirst("୍$", "") + "ଁ";
                        else
                            upart += "ଂ";
                        break;
                    case 'k':
                        upart += "କ";
                        break;
                    case 'K':
                        upart += "ଖ";
                        break;
                    case 'g':
                        upart += "ଗ";
                        break;
                    case 'G':
                        // A '~' just before G or N selects the nasal letter ଙ or ଞ instead of ଘ or
                        // ଣ.
                        if (prev == '~')
                            upart += "ଙ";
                        else
                            upart += "ଘ";
                        break;
                    case 'c':
                        upart += "ଚ";
                        break;
                    case 'C':
                        upart += "ଛ";
                        break;
                    case 'j':
                        upart += "ଜ";
                        break;
                    case 'J':
                        upart += "ଝ";
                        break;
                    case 'N':
                        if (prev == '~')
                            upart += "ଞ";
                        else
                            upart += "ଣ";
                        break;
                    case 't':
                        upart += "ତ";
                        break;
                    case 'T':
                        upart += "ଟ";
                        break;
                    case 'd':
                        upart += "ଦ";
                        break;
                    case 'D':
                        upart += "ଡ";
                        break;
                    case 'n':
                        upart += "ନ";
                        break;
                    case 'p':
                        upart += "ପ";
                        break;
                    case 'P':
                        upart += "ଫ";
                        break;
                    case 'b':
                        upart += "ବ";
                        break;
                    case 'B':
                        upart += "ଭ";
                        break;
                    case 'm':
                        upart += "ମ";
                        break;
                    case 'y':
                        upart += "ୟ";
                        break;
                    case 'r':
                        upart += "ର";
                        break;
                    case 'l':
                        upart += "ଲ";
                        break;
                    case 'L':
                        upart += "ଳ";
                        break;
                    case 'v':
                        upart += "ଵ";
                        break;
                    case 'Y':
                        upart += "ଯ";
                        break;
                    case 's':
                        upart += "ସ";
                        break;
                    case 'S':
                        upart += "ଶ";
                        break;
                    case 'h':
                        // Replaces the previous consonant and its halant with the aspirated form
                        if (prev == 'S')
                            upart = upart.substring(0, upart.length() - 2) + "ଷ";
                        else if (prev == 'k')
                            upart = upart.substring(0, upart.length() - 2) + "ଖ";
                        else if (prev == 'g')
                            upart = upart.substring(0, upart.length() - 2) + "ଘ";
                        else if (prev == 'c')
                            upart = upart.substring(0, upart.length() - 2) + "ଛ";
                        else if (prev == 'j')
                            upart = upart.substring(0, upart.length() - 2) + "ଝ";
                        else if (prev == 't')
                            upart = upart.substring(0, upart.length() - 2) + "ଥ";
                        else if (prev == 'T')
                            upart = upart.substring(0, upart.length() - 2) + "ଠ";
                        else if (prev == 'd')
                            upart = upart.substring(0, upart.length() - 2) + "ଧ";
                        else if (prev == 'D')
                            upart = upart.substring(0, upart.length() - 2) + "ଢ";
                        else if (prev == 'p')
                            upart = upart.substring(0, upart.length() - 2) + "ଫ";
                        else if (prev == 'b')
                            upart = upart.substring(0, upart.length() - 2) + "ଭ";
                        else
                            upart += "ହ";
                        break;
                    case 'z':
                        // Appends the nukta sign directly after whatever was emitted last.
                        upart += "\u0b3c";
                        break;
                    case 'q':
                    case 'x':
                    case 'w':
                    case 'f':
                    case 'V':
                    case 'W':
                    case 'X':
                    case 'Z':
                    case 'F':
                    case 'Q':
                        // These letters produce no output but still become prev for the next
                        // character.
                        break;
                    default:
                        // Spaces, punctuation and any other unmatched character pass through
                        // unchanged; not being consonants, they end a cluster, so the next vowel
                        // is independent.
                        upart += c;
                }
            prev = c;
        }
        return upart;
    }


    /**
     * Maps Oriya text back to the Latin scheme. Most letters become one Latin character, and a few
     * aspirates become two-letter spellings. The inherent vowel is written only when the next
     * character shows it is there, so a consonant at the very end of the string gets no "a": କମ
     * gives "kam".
     */
    public static String convertFromUnicodeOriya(String query) {

        Character[] vowel = {'ଅ', 'ଆ', 'ଇ', 'ଈ', 'ଉ', 'ଊ', 'ଋ', 'ଌ', '\u0b0d', '\u0b0e', 'ଏ', 'ଐ', '\u0b11', '\u0b12', 'ଓ', 'ଔ',};
        Character[] digit = {'୦', '୧', '୨', '୩', '୪', '୫', '୬', '୭', '୮', '୯',};
        // Membership of prev in this set decides whether an "a" is added before the current
        // character.
        Character[] cons = {'କ', 'ଖ', 'ଗ', 'ଘ', 'ଙ', 'ଚ', 'ଛ', 'ଜ', 'ଝ', 'ଞ', 'ଟ', 'ଠ', 'ଡ', 'ଢ', 'ଣ', 'ତ', 'ଥ', 'ଦ', 'ଧ', 'ନ', '\u0b29', 'ପ', 'ଫ', 'ବ', 'ଭ', 'ମ', 'ଯ', 'ର', '\u0b31', 'ଲ', 'ଳ', '\u0b34', 'ଵ', 'ଶ', 'ଷ', 'ସ', 'ହ', 'ୟ',};
        // When one of these signs follows a consonant, the sign's own case spells the vowel, so no
        // "a" is inserted in front of it.
        Character[] matra = {'ଁ', 'ଂ', 'ଃ', 'ା', 'ି', 'ୀ', 'ୁ', 'ୂ', 'ୃ', 'ୄ', '\u0b45', '\u0b46', 'େ', 'ୈ', '\u0b49', '\u0b4a', 'ୋ', 'ୌ',};
        char[] chars = query.toCharArray();
        char prev = ' ';
        String lpart = "";
        for (char c : chars) {
            // Adds the inherent vowel after a consonant that is not followed by a halant, nukta, matra or digit
            if (Arrays.asList(cons).contains(prev) && c != '୍' && c != '\u0b3c' && !Arrays.asList(matra).contains(c) && !Arrays.asList(digit).contains(c))
                lpart += "a";
            switch (c) {
                case 'ଆ':
                    lpart += "A";
                    break;
                case 'ଇ':
                    lpart += "i";
                    break;
                case 'ଈ':
                    lpart += "I";
                    break;
                case 'ଉ':
                    lpart += "u";
                    break;
                case 'ଊ':
                    lpart += "U";
                    break;
                case 'ଋ':
                    lpart += "R";
                    break;
                case 'ଏ':
                    lpart += "e";
                    break;
                case 'ଐ':
                    lpart += "E";
                    break;
                case 'ଓ':
                    lpart += "o";
                    break;
                case 'ଔ':
                    lpart += "O";
                    break;
                case '୦':
                    lpart += "0";
                    break;
                case '୧':
                    lpart += "1";
                    break;
                case '୨':
                    lpart += "2";
                    break;
                case '୩':
                    lpart += "3";
                    break;
                case '୪':
                    lpart += "4";
                    break;
                case '୫':
                    lpart += "5";
                    break;
                case '୬':
                    lpart += "6";
                    break;
                case '୭':
                    lpart += "7";
                    break;
                case '୮':
                    lpart += "8";
                    break;
                case '୯':
                    lpart += "9";
                    break;
                case 'ଃ':
                    lpart += "H";
                    break;
                case 'ଂ':
                    lpart += "M";
                    break;
                case 'ଁ':
                    // Chandrabindu becomes "~M", which the forward method turns back into ଁ after
                    // removing any halant the '~' caused.
                    lpart += "~M";
                    break;
                case 'ଙ':
                    lpart += "~G";
                    break;
                case 'ଞ':
                    lpart += "~N";
                    break;
                // These letters use two-character spellings that the forward method rebuilds
                // through its 'h' case; for example "Dh" gives ଡ, then ଢ.
                case 'ଠ':
                    lpart += "Th";
                    break;
                case 'ଢ':
                    lpart += "Dh";
                    break;
                case 'ଷ':
                    lpart += "Sh";
                    break;
                case 'କ':
                    lpart += "k";
                    break;
                case 'ଖ':
                    lpart += "K";
                    break;
                case 'ଗ':
                    lpart += "g";
                    break;
                case 'ଘ':
                    lpart += "G";
                    break;
                case 'ଚ':
                    lpart += "c";
                    break;
                case 'ଛ':
                    lpart += "C";
                    break;
                case 'ଜ':
                    lpart += "j";
                    break;
                case 'ଝ':
                    lpart += "J";
                    break;
                case 'ଟ':
                    lpart += "T";
                    break;
                case 'ଡ':
                    lpart += "D";
                    break;
                case 'ଣ':
                    lpart += "N";
                    break;
                case 'ତ':
                    lpart += "t";
                    break;
                case 'ଥ':
                    lpart += "th";
                    break;
                case 'ଦ':
                    lpart += "d";
                    break;
                case 'ଧ':
                    lpart += "dh";
                    break;
                case 'ନ':
                    lpart += "n";
                    break;
                case 'ପ':
                    lpart += "p";
                    break;
                // ଫ is written as the single letter "P", which the forward method maps straight
                // back to ଫ.
                case 'ଫ':
                    lpart += "P";
                    break;
                case 'ବ':
                    lpart += "b";
                    break;
                case 'ଭ':
                    lpart += "B";
                    break;
                case 'ମ':
                    lpart += "m";
                    break;
                case 'ଯ':
                    lpart += "Y";
                    break;
                case 'ର':
                    lpart += "r";
                    break;
                case 'ଲ':
                    lpart += "l";
                    break;
                case 'ଳ':
                    lpart += "L";
                    break;
                case 'ଵ':
                    lpart += "v";
                    break;
                case 'ଶ':
                    lpart += "S";
                    break;
                case 'ସ':
                    lpart += "s";
                    break;
                case 'ହ':
                    lpart += "h";
                    break;
                case 'ୟ':
                    lpart += "y";
                    break;
                case 'ଅ':
                    lpart += "a";
                    break;
                case 'ା':
                    lpart += "A";
                    break;
                case 'ି':
                    lpart += "i";
                    break;
                case 'ୀ':
                    lpart += "I";
                    break;
                case 'ୁ':
                    lpart += "u";
                    break;
                case 'ୂ':
                    lpart += "U";
                    break;
                case 'ୃ':
                    lpart += "R";
                    break;
                case 'େ':
                    lpart += "e";
                    break;
                case 'ୈ':
                    lpart += "E";
                    break;
                case 'ୋ':
                    lpart += "o";
                    break;
                case 'ୌ':
                    lpart += "O";
                    break;
                // The halant emits nothing and, through the check above, blocks the "a", so କ୍କ
                // gives "kk", which the forward method joins again with a halant.
                case '୍':
                    break;
                case '\u0b3c':
                    lpart += "z";
                    break;
                default:
                    // Characters with no case, such as spaces and punctuation, are copied as they
                    // are.
                    lpart += Character.toString(c);
            }
            prev = c;
        }
        // The converted string is logged only when MainActivity.LOGGING is set.
        if(MainActivity.LOGGING)Log.i(MainActivity.LOGTAG, "OriyaTransliterator: Query string = "+lpart);
        return lpart;
    }
}

/*
 * Moves each lowercase letter back by a fixed number of places in the alphabet, wrapping around,
 * and leaves all other characters as they are.
 */
package app.security;

public class CaesarCipher {
    final static String alphabet = "abcdefghijklmnopqrstuvwxyz";

    public static String shiftLetters(String s, int shift) {
        String encrypted = "";
        for (int i = 0; i < s.length(); i++) {
            char currChar = s.charAt(i);
            if (!Character.isUpperCase(currChar) && Character.isLetter(currChar)) {
                int currIndex = alphabet.indexOf(s.charAt(i));
                // In Java, % keeps the sign of the left operand, so the result can be negative:
                // with 'c' and shift 3, (2 - 3) % 26 is -1, and the next line turns it into 25,
                // which is 'z'.
                int newIndex = (currIndex - shift) % 26;
                if (newIndex < 0) newIndex += 26;
                char newChar = alphabet.charAt(newIndex);
                currChar = newChar;
            }
            encrypted += currChar;
        }
        return encrypted;
    }
}

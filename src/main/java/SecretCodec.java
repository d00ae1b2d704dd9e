/*
 * Packs a label and a secret into one encrypted record as label, a tab, then secret, and unpacks
 * either half after decrypting with the current main password. initSeparator must run before any
 * call, since the separator is null until then.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * encode / decode a secret into bytes,
 */
public final class SecretCodec {

  private static String separator = null;

  public SecretCodec () {}

  public static void initSeparator () {
    separator = new String ("\t");
  }

  public static byte[] encode (String text, String secret, Display display, Main main) {
    // Example: label "bank" and secret "1234" become "bank", a tab, "1234" before encryption.
    String combined = text.concat(separator).concat(secret);

    return Cipher.encrypt(combined, main.getMainPassword(), display);
  }

  public static String decodeLabel (byte[] encoded, Display display, Main main) {
    String answer = null;
    try{
      if (encoded.length == 1) { //a one byte record is the lock down setting, not a secret
        return null;
      }
      answer = Cipher.decrypt (encoded, main.getMainPassword(), display);
    }
    catch(Exception e){
      display.setCurrent(new Alert("Error", "There has been a formatting error. your device does not support the proper format.", null,null));
      return null;
    }

    int sepInt = -1;
    // Returns null when the decrypted text holds no tab, so the caller gets no label.
    if ((sepInt = answer.indexOf (separator)) == -1) {
      return null;
    }

    // Splits at the first tab, so a tab inside a label moves the rest of that label into the
    // value.
    answer = new String (answer.substring (0, sepInt));

    return answer;
  }

  public static String decodeValue (byte[] encoded, Display display, Main main) {
    String answer = null;
    try{
      if (encoded.length == 1) {//a one byte record is the lock down setting, not a secret
        return null;
      }
      answer = Cipher.decrypt (encoded, main.getMainPassword(), display);
    }
    catch(Exception e){
      display.setCurrent(new Alert("Error", "There has been a formatting error. your device does not support the proper format.", null,null));
      return null;
    }

    int sepInt = -1;
    if ((sepInt = answer.indexOf (separator)) == -1) {
      return null;
    }

    // Adding 1 to sepInt skips the one-character separator.
    answer = new String (answer.substring (sepInt + 1));

    return answer;
  }
  
}

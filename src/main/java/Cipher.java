/*
 * Turns a secret string into bytes in one fixed charset and XORs each byte with one byte of the
 * main password's hashCode, cycling through the four hash bytes; decrypt applies the same XOR and
 * rebuilds the string. Because XOR undoes itself, the same password always restores the text.
 * initCharset must run before either call, as Main.startApp does.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * encrypt / decrypt secrets using the main password
 *
 */
public final class Cipher {

  /**
   * Stays null until initCharset runs; encrypt and decrypt must use the same value or the text
   * will not round-trip.
   */
  private static String charset = null;
  public Cipher () {}

  public static void initCharset () {
    try {
      String test = "test";
      // Probes for UTF-8 support; a device lacking it throws, and the fallback is used.
      test.getBytes ("UTF-8");
      charset = new String ("UTF-8");
    }
    catch (Exception e) {
      //use default charcter set - UTF-16
      charset = new String ("UTF-16");
    }
  }
  
  public static byte[] encrypt(String secret, String mainPassword, Display display) {
    //XOR the bytes with the bytes of the main password's hash code
    byte[] secretAsBytes = null;
    try {
      secretAsBytes = secret.getBytes (charset);
    }
    catch (Exception e) {
      display.setCurrent(new Alert("Error", "There has been a formatting error. your device does not support the proper format.", null,null));
    }
    int hashcode = mainPassword.hashCode ();
    // Example: byte 5 has i % 4 == 1, so it is XORed with bits 16 to 23 of the hash, while bytes
    // 0, 4 and 8 all share the top byte.
    for (int i = 0; i < secretAsBytes.length; i++) {
      if (i % 4 == 0) {
        secretAsBytes[i] = (byte ) (secretAsBytes[i] ^ (byte) ((hashcode & 0xFF000000) >> (24))); //MS byte
      }
      if (i % 4 == 1)
      {
        secretAsBytes[i] = (byte) (secretAsBytes[i] ^ (byte) ((hashcode & 0x00FF0000) >> (16))); 
      }
      if (i % 4 == 2) {
        secretAsBytes[i] = (byte) (secretAsBytes[i] ^ (byte) ((hashcode & 0x0000FF00) >> (8)));
      }
      if (i % 4 == 3) {
        secretAsBytes[i] = (byte) (secretAsBytes[i] ^ (byte) ((hashcode & 0x000000FF)));       //LS byte
      }
    }

    return secretAsBytes;
  }

  public static String decrypt(byte[] secretAsBytes, String mainPassword, Display display) {
    String answer = "";
    int hashcode = mainPassword.hashCode ();
    // Works in place, so the caller's array holds the plain bytes afterwards.
    for (int i = 0; i < secretAsBytes.length; i++) {
      if (i % 4 == 0) {
        secretAsBytes[i] = (byte ) (secretAsBytes[i] ^ (byte) ((hashcode & 0xFF000000) >> (24))); //MS byte
      }
      if (i % 4 == 1)
      {
        secretAsBytes[i] = (byte) (secretAsBytes[i] ^ (byte) ((hashcode & 0x00FF0000) >> (16))); 
      }
      if (i % 4 == 2) {
        secretAsBytes[i] = (byte) (secretAsBytes[i] ^ (byte) ((hashcode & 0x0000FF00) >> (8)));
      }
      if (i % 4 == 3) {
        secretAsBytes[i] = (byte) (secretAsBytes[i] ^ (byte) ((hashcode & 0x000000FF)));       //LS byte
      }
    }
    try {
      answer = new String (secretAsBytes, charset);
    }
    catch (Exception e) {
      display.setCurrent(new Alert("Error", "There has been a formatting error. your device does not support the proper format.", null,null));
    }
    return answer;
  }
}

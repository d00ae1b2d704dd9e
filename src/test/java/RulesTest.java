/*
 * Tests the rules directly, outside the screens: a Cipher round trip, SecretCodec packing a label
 * and a value into one record and rejecting records it cannot split, and the two lock edges. The
 * codec calls take a running Main whose main password they use, so a fresh instance is started and
 * given a password first.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the jobs rest on: the cipher, the record codec and the lock's other branches.
 */
public class RulesTest {

  private Main main;

  @After
  public void exit() {
    if (AppDriver.running(main)) {
      main.handle("Exit");
    }
  }

  @Test
  public void cipherNeedsTheSamePassword() {
    // The cipher's character set is set up before any encrypt or decrypt call.
    Cipher.initCharset();
    byte[] stored = Cipher.encrypt("bank\t1234", "abcd", null);
    assertFalse("bank\t1234".equals(new String(stored)));
    // Decrypting a clone leaves the stored bytes untouched for the wrong-password check below.
    assertEquals("bank\t1234", Cipher.decrypt((byte[]) stored.clone(), "abcd", null));
    assertFalse("bank\t1234".equals(Cipher.decrypt(stored, "wxyz", null)));
  }

  @Test
  public void codecSplitsLabelFromValue() {
    main = AppDriver.start(true);
    main.setMainPassword("abcd");
    // The space inside the value survives the round trip.
    assertEquals("bank", SecretCodec.decodeLabel(SecretCodec.encode("bank", "12 34", null, main), null, main));
    assertEquals("12 34", SecretCodec.decodeValue(SecretCodec.encode("bank", "12 34", null, main), null, main));
    // A record holding "0", as records 2 and 4 do, decodes to no label and no value.
    assertNull(SecretCodec.decodeLabel(new byte[] {'0'}, null, main));
    assertNull(SecretCodec.decodeValue(new byte[] {'0'}, null, main));
    // A valid ciphertext with no label-value separator also decodes to null.
    assertNull(SecretCodec.decodeLabel(Cipher.encrypt("no separator", "abcd", null), null, main));
    assertNull(SecretCodec.decodeValue(Cipher.encrypt("no separator", "abcd", null), null, main));
    // a record with no data
    assertNull(SecretCodec.decodeLabel(null, Display.getDisplay(main), main));
    assertNull(SecretCodec.decodeValue(null, Display.getDisplay(main), main));
  }

  @Test
  public void lockOverAnHourOldLetsTheLoginThrough() throws Exception {
    main = AppDriver.firstStart("abcd");
    // This lock is one millisecond past the hour, so the login form shows instead of the lock
    // screen.
    AppDriver.setRecord(2, Long.toString(System.currentTimeMillis() - 3600001));
    main.handle("Exit");
    main = AppDriver.start(false);
    assertEquals("Log in", AppDriver.title());
  }

  @Test
  public void lockRunningOutEndsTheApp() throws Exception {
    main = AppDriver.firstStart("abcd");
    AppDriver.setRecord(2, Long.toString(System.currentTimeMillis() - 3600000 + 1000));
    main.handle("Exit");
    main = AppDriver.start(false);
    LockScreen lock = (LockScreen) AppDriver.current();
    // With about one second left, the loop polls for up to 3 s for the lock screen to end the app.
    for (int i = 0; i < 30 && AppDriver.running(main); i++) {
      Thread.sleep(100);
    }
    // The timer is cancelled before asserting, so a failed assertion cannot leave it running.
    lock.timer.cancel();
    assertFalse(AppDriver.running(main));
  }
}

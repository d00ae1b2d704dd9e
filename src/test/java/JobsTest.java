/*
 * Each test drives one job of the app through AppDriver by screen titles, command labels, list
 * entries and shown text. Some tests also check raw records: record 2 holds the lock time and
 * record 4 the settings choice, and both are "0" after a first start. restart exits and relaunches
 * over the same store, which is how persistence is checked. Removing the store in the middle of a
 * flow forces the error paths. The @After hook closes any instance still running, so the next test
 * starts alone.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

/**
 * One test a job of the app, each run through Main in MicroEmulator as a user works it.
 */
public class JobsTest {

  private Main main;

  @After
  public void exit() {
    // A test that ended by exiting leaves nothing to close.
    if (AppDriver.running(main)) {
      main.handle("Exit");
    }
  }

  private void restart() {
    main.handle("Exit");
    // The store is kept, so the relaunch lands on the login form.
    main = AppDriver.start(false);
  }

  private void addSecret(String label, String secret) {
    // This starts at the main menu: field 0 takes the label, field 1 takes the secret, and Add
    // appears only once both are filled.
    AppDriver.select("Add Secret");
    AppDriver.type(0, label);
    AppDriver.type(1, secret);
    AppDriver.press("Add");
  }

  @Test
  public void firstStartSetsTheMainPassword() throws Exception {
    main = AppDriver.start(true);
    assertEquals("Log in", AppDriver.title());
    assertTrue(AppDriver.text().contains("Hello and welcome"));
    AppDriver.press("Ok");
    // Exit on the welcome screen ends the app before any password is set.
    AppDriver.press("Exit");
    assertFalse(AppDriver.running(main));

    main = AppDriver.start(true);
    AppDriver.press("Ok");
    assertEquals("Set Main Password", AppDriver.title());
    assertEquals("[Exit]", AppDriver.commands());
    AppDriver.type(0, "abc");
    AppDriver.press("Ok");
    assertEquals("Invalid", AppDriver.title());
    // A three-character password is rejected, and no store exists until a valid one is set.
    assertFalse(AppDriver.storeExists());
    AppDriver.press("OK");
    AppDriver.type(0, "abcd");
    AppDriver.press("Ok");
    assertEquals("Secret Keeper", AppDriver.title());
    // The main menu lists ten entries.
    assertEquals(10, ((MainMenu) AppDriver.current()).size());
    assertEquals("0", new String(AppDriver.record(2)));
    assertEquals("0", new String(AppDriver.record(4)));
  }

  @Test
  public void loginChecksThePassword() {
    main = AppDriver.firstStart("abcd");
    restart();
    assertEquals("[Exit]", AppDriver.commands());
    AppDriver.type(0, "wxyz");
    // The command set switches from Exit to Ok as soon as the field holds text.
    assertEquals("[Ok]", AppDriver.commands());
    AppDriver.press("Ok");
    assertEquals("Incorrect", AppDriver.title());
    assertTrue(AppDriver.text().contains("you have 2 more attempts"));
    AppDriver.press("OK");
    // Exit being back shows the password field was emptied after the failed attempt.
    assertEquals("[Exit]", AppDriver.commands());
    assertEquals("Enter your password:", AppDriver.text());
    AppDriver.type(0, "abcd");
    AppDriver.press("Ok");
    assertEquals("Secret Keeper", AppDriver.title());
  }

  private static ChoiceGroup lockChoice() {
    // The first item of the settings form chooses what repeated failed logins do: index 0 locks
    // the app and index 1 deletes the store.
    return (ChoiceGroup) ((Form) AppDriver.current()).get(0);
  }

  private void failLogin() {
    for (int i = 0; i < 3; i++) {
      AppDriver.type(0, "wxyz");
      AppDriver.press("Ok");
      // The first two failures show an alert that must be dismissed. The third leaves its final
      // screen for the caller to check.
      if (i < 2) {
        AppDriver.press("OK");
      }
    }
  }

  @Test
  public void threeFailedLoginsLockTheApp() throws Exception {
    main = AppDriver.firstStart("abcd");
    restart();
    long before = System.currentTimeMillis();
    failLogin();
    assertEquals("Login failed", AppDriver.title());
    assertTrue(AppDriver.text().contains("locked for an hour"));
    long lockTime = Long.parseLong(new String(AppDriver.record(2)));
    // The stored value lies between the time taken before the attempts and now, so it is the time
    // of the third failure in milliseconds.
    assertTrue(lockTime >= before && lockTime <= System.currentTimeMillis());
    AppDriver.press("Ok");
    assertFalse(AppDriver.running(main));
  }

  @Test
  public void lockedStartCountsDown() throws Exception {
    main = AppDriver.firstStart("abcd");
    // 4 minutes 4.5 seconds of the hour are left
    AppDriver.setRecord(2, Long.toString(System.currentTimeMillis() - 3600000 + 244500));
    restart();
    assertEquals("Locked", AppDriver.title());
    LockScreen lock = (LockScreen) AppDriver.current();
    Thread.sleep(200);
    assertTrue(AppDriver.text(), AppDriver.text().endsWith("try again in04:04"));
    Thread.sleep(1000);
    assertTrue(AppDriver.text(), AppDriver.text().endsWith("try again in04:03"));
    AppDriver.press("Ok");
    assertFalse(AppDriver.running(main));
    // Cancelling the lock screen's timer keeps its ticks from reaching later tests.
    lock.timer.cancel();
  }

  @Test
  public void threeFailedLoginsWithResetDeleteTheStore() {
    main = AppDriver.firstStart("abcd");
    AppDriver.select("Settings");
    lockChoice().setSelectedIndex(1, true);
    AppDriver.press("Ok");
    restart();
    failLogin();
    assertTrue(AppDriver.text().contains("All secrets were permanently deleted"));
    // Three failures with the delete choice remove the store, so the next start is a first start
    // again.
    assertFalse(AppDriver.storeExists());
    restart();
    assertTrue(AppDriver.text().contains("Hello and welcome"));
  }

  @Test
  public void addSecret() {
    main = AppDriver.firstStart("abcd");
    AppDriver.select("Add Secret");
    AppDriver.type(0, "bank");
    assertEquals("[Exit]", AppDriver.commands());
    AppDriver.type(1, "1234");
    assertEquals("[Add]", AppDriver.commands());
    AppDriver.press("Add");
    assertEquals("Secret Keeper", AppDriver.title());
    addSecret("bank", "5678");
    // A second secret with an existing label is refused.
    assertEquals("Cannot add", AppDriver.title());
    AppDriver.press("OK");
    // Emptying the secret field brings back Exit, which leaves without adding.
    AppDriver.type(1, "");
    AppDriver.press("Exit");
    assertEquals("Secret Keeper", AppDriver.title());
    AppDriver.select("View Secret");
    AppDriver.select("Secret List");
    assertEquals("[bank]", AppDriver.entries());

    AppDriver.press("Back");
    AppDriver.press("Back");
    // With the store file removed under the running app, adding fails with an Error alert.
    AppDriver.removeStore();
    addSecret("mail", "5678");
    assertEquals("Error", AppDriver.title());
  }

  @Test
  public void viewSecret() {
    main = AppDriver.firstStart("abcd");
    addSecret("bank", "1234");
    addSecret("mail", "secret word");
    AppDriver.select("View Secret");
    assertEquals("Select Secret", AppDriver.title());
    AppDriver.select("Secret List");
    // The secret added last is listed first.
    assertEquals("[mail][bank]", AppDriver.entries());
    AppDriver.select("mail");
    assertEquals("The secret 'mail' Is:\nsecret word", AppDriver.text());
    AppDriver.press("Ok");
    AppDriver.select("Search");
    assertEquals("[Exit Search]", AppDriver.commands());
    AppDriver.type(0, "BANK");
    // Search ignores case, so "BANK" finds bank.
    AppDriver.press("Search");
    assertEquals("The secret 'bank' Is:\n1234", AppDriver.text());
    AppDriver.press("Ok");
    AppDriver.select("Search");
    AppDriver.type(0, "ban");
    AppDriver.press("Search");
    // A prefix does not match: the whole label is needed.
    assertEquals("No such secret found", AppDriver.text());
  }

  @Test
  public void updateSecret() {
    main = AppDriver.firstStart("abcd");
    addSecret("bank", "1234");
    AppDriver.select("Update Secret");
    AppDriver.select("Search");
    AppDriver.type(0, "bank");
    AppDriver.press("Search");
    assertEquals("Update", AppDriver.title());
    AppDriver.press("Update");
    // Update with nothing typed keeps the Update screen.
    assertEquals("Update", AppDriver.title());
    AppDriver.type(0, "9999");
    AppDriver.press("Update");
    // A successful update returns to Select Secret.
    assertEquals("Select Secret", AppDriver.title());
    AppDriver.press("Back");
    AppDriver.select("View Secret");
    AppDriver.select("Secret List");
    AppDriver.select("bank");
    assertEquals("The secret 'bank' Is:\n9999", AppDriver.text());

    AppDriver.press("Ok");
    AppDriver.press("Back");
    AppDriver.select("Update Secret");
    AppDriver.select("Secret List");
    AppDriver.select("bank");
    AppDriver.removeStore();
    AppDriver.type(0, "0000");
    // The store is removed after the secret was opened, so the update cannot reach it and reports
    // a read error.
    AppDriver.press("Update");
    assertEquals("Cannot read data source", AppDriver.text());
    AppDriver.press("OK");
    assertEquals("Select Secret", AppDriver.title());
  }

  @Test
  public void deleteSecret() {
    main = AppDriver.firstStart("abcd");
    addSecret("bank", "1234");
    addSecret("mail", "5678");
    AppDriver.select("Delete Secret");
    AppDriver.select("Secret List");
    AppDriver.select("bank");
    assertTrue(AppDriver.text().contains("delete the secret 'bank'"));
    // No keeps the secret and goes back to the choice between list and search.
    AppDriver.press("No");
    AppDriver.select("Secret List");
    assertEquals("[mail][bank]", AppDriver.entries());
    AppDriver.select("bank");
    AppDriver.press("Yes");
    AppDriver.select("Secret List");
    assertEquals("[mail]", AppDriver.entries());

    AppDriver.select("mail");
    AppDriver.removeStore();
    AppDriver.press("Yes");
    // Confirming a delete with the store gone reports the same read error as an update.
    assertEquals("Cannot read data source", AppDriver.text());
  }

  @Test
  public void setMainPasswordFromTheMenu() {
    main = AppDriver.firstStart("abcd");
    addSecret("bank", "1234");
    AppDriver.select("Set main pass");
    // Exit leaves the password unchanged and returns to the menu.
    AppDriver.press("Exit");
    assertEquals("Secret Keeper", AppDriver.title());
    AppDriver.select("Set main pass");
    AppDriver.type(0, "xyz");
    AppDriver.press("Ok");
    assertEquals("Invalid", AppDriver.title());
    AppDriver.press("OK");
    AppDriver.type(0, "efgh");
    AppDriver.press("Ok");
    assertEquals("Secret Keeper", AppDriver.title());
    restart();
    AppDriver.type(0, "efgh");
    AppDriver.press("Ok");
    assertEquals("Secret Keeper", AppDriver.title());
    AppDriver.select("View Secret");
    AppDriver.select("Secret List");
    AppDriver.select("bank");
    // The secret added under the old password still reads correctly after logging in with the new
    // one.
    assertEquals("The secret 'bank' Is:\n1234", AppDriver.text());
  }

  @Test
  public void deleteAll() {
    main = AppDriver.firstStart("abcd");
    AppDriver.select("Delete all");
    AppDriver.press("No");
    assertEquals("Secret Keeper", AppDriver.title());
    AppDriver.select("Delete all");
    // Yes ends the app, and the next start treats it as a first start.
    AppDriver.press("Yes");
    assertFalse(AppDriver.running(main));
    main = AppDriver.start(false);
    assertTrue(AppDriver.text().contains("Hello and welcome"));
  }

  @Test
  public void settingsKeepTheChoice() throws Exception {
    main = AppDriver.firstStart("abcd");
    AppDriver.select("Settings");
    assertEquals(0, lockChoice().getSelectedIndex());
    lockChoice().setSelectedIndex(1, true);
    AppDriver.press("Ok");
    // The choice is saved to record 4 and is still selected after a restart and login.
    assertEquals("1", new String(AppDriver.record(4)));
    restart();
    AppDriver.type(0, "abcd");
    AppDriver.press("Ok");
    AppDriver.select("Settings");
    assertEquals(1, lockChoice().getSelectedIndex());
  }

  @Test
  public void instructions() {
    main = AppDriver.firstStart("abcd");
    AppDriver.select("Instructions");
    assertEquals("[Main Password][Security Level][Usage]", AppDriver.entries());
    AppDriver.select("Usage");
    assertTrue(AppDriver.text().contains("label"));
    AppDriver.press("Ok");
    // Ok on a topic returns to the topic list, and Back from there returns to the menu.
    assertEquals("Instructions", AppDriver.title());
    AppDriver.press("Back");
    assertEquals("Secret Keeper", AppDriver.title());
  }

  @Test
  public void about() {
    main = AppDriver.firstStart("abcd");
    AppDriver.select("About");
    assertTrue(AppDriver.text().contains("Version 1.1"));
    AppDriver.press("Ok");
    assertEquals("Secret Keeper", AppDriver.title());
  }

  @Test
  public void exitFromMenuAndLogin() {
    main = AppDriver.firstStart("abcd");
    // Both the menu's Exit entry and the login screen's Exit command end the app.
    AppDriver.select("Exit");
    assertFalse(AppDriver.running(main));
    main = AppDriver.start(false);
    AppDriver.press("Exit");
    assertFalse(AppDriver.running(main));
  }
}

/**
 * a screen that shows a chosen secret: SecretMenu hands it the record id of the secret picked
 */
public interface SecretScreen {
  /**
   * The index passed in is a record id in the store, not a position in a list.
   */
  public void loadSecret (int index);
}

/*
 * Holds a single int action, set at construction and returned by getAction.
 */
package unnamed;

public class ActionHolder {
  private int action;

  public ActionHolder(int action) {
    this.action = action;
  }

  @SuppressWarnings("unused")
  public int getAction() {
    return action;
  }
}

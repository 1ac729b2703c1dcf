/*
 * No-argument callback, run by BaseFragment.callAfterDelay once its timer fires.
 */
package unnamed;

public interface Callback {
  void call();
}

/*
 * Keeps a set of listeners; removing one, even one never added, then calls onChanged on every
 * listener still in the set.
 */
package com.dorridor.live_wallpaper.batrix;

import java.util.HashSet;

public final class ChangeNotifier {
  public final HashSet<Listener>
      listeners = new HashSet<>();

  public final void removeAndNotify(Listener removed) {
    this.listeners.remove(removed);

    for (Listener listener : this.listeners)
      listener.onChanged();
  }

  public interface Listener {
    void onChanged();
  }
}

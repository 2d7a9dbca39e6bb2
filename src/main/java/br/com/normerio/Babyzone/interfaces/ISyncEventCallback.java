/*
 * Callback with a single signal for the end of a synchronisation.
 */
package br.com.normerio.Babyzone.interfaces;

public interface ISyncEventCallback {
  void syncEnded();
}

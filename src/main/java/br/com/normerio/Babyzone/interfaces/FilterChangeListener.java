/*
 * Callback that receives the newly selected filter type, ALL or DERMODEX.
 */
package br.com.normerio.Babyzone.interfaces;

public interface FilterChangeListener {

  public enum TypeFilter {
    ALL, DERMODEX 
  }
  
  void onFilterChanged(TypeFilter filterType);
  
}

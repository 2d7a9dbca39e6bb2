/*
 * Callback that delivers a place's ratings to the screen when the background query finishes.
 */
package br.com.normerio.Babyzone.model.interfaces;

import br.com.normerio.Babyzone.model.Valoration;

import java.util.List;

public interface Ivaloration {
    /**
     * Receives every rating of a place.
     */
    void valorationsResult(List<Valoration> lstValorations);
}

/*
 * Callback through which a place's comments and their authors reach the screen once they have
 * loaded.
 */
package br.com.normerio.Babyzone.model.interfaces;

import br.com.normerio.Babyzone.model.PlaceComments;

public interface IplaceComments {
    /**
     * Receives the loaded comments with their authors; bFound is false when there are none.
     */
    void placeCommentsResult(boolean bFound, PlaceComments oPlaceComments);
}

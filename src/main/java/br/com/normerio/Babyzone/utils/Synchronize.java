/*
 * Keeps the local child and favorite tables in step with the Parse server for the current user,
 * and loads place categories into a static map on MainActivity. The child and favorite syncs query
 * the server in the background, and on success clear the local table and refill it. Adding or
 * removing a favorite or a child first checks for a connection. If there is one, it changes the
 * local table and saves the matching change on the user in the background; if not, it only shows a
 * connection-error toast. Favorites reach the server through uploadFavorites, which rebuilds the
 * user's id list from the whole local table.
 */
package br.com.normerio.Babyzone.utils;

import android.content.Context;
import android.widget.Toast;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.database.model.DBChild;
import br.com.normerio.Babyzone.database.model.DBFavorite;
import br.com.normerio.Babyzone.interfaces.ISyncEventCallback;
import br.com.normerio.Babyzone.model.Child;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.model.PlaceCategory;
import br.com.normerio.Babyzone.model.User;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sete.lib.database.DBCursor;

public class Synchronize {

    // Replaces the locally stored children with those of the current user on the server
    public static void syncChilds(final Context oContext, final ISyncEventCallback callback) {
        ParseQuery<Child> oParseQuery = ParseQuery.getQuery(Child.class);
        // Only children whose parents field holds the current user are fetched.
        oParseQuery.whereEqualTo("parents", ParseUser.getCurrentUser());
        oParseQuery.findInBackground(new FindCallback<Child>() {
            @Override
            public void done(List<Child> lstChilds, ParseException e) {
                // On a failed query the local table is left as it was, so old data survives a
                // network error.
                if (e == null) {
                    DBChild oDBChild = new DBChild(oContext);
                    oDBChild.deleteAll();
                    for (Child oChild : lstChilds) {
                        oDBChild.insert(oChild);
                    }
                }

                // Runs whether or not the query succeeded, so the caller learns the sync ended
                // even after a failure.
                callback.syncEnded();
            }
        });
    }

    public static void syncFavorites(final Context oContext) {
        // Passing null is accepted because the two-argument version checks the callback before
        // calling it.
        syncFavorites(oContext, null);
    }

    // Replaces the locally stored favorites with the places listed in the user's favorites
    public static void syncFavorites(final Context oContext, final ISyncEventCallback callback) {
        User oUser = (User) ParseUser.getCurrentUser();
        List<String> lstFavorites = oUser.getFavorites();

        // When the user has no favorites list, no query runs and the callback is never called.
        if (lstFavorites != null) {
            ParseQuery<Place> oParseQuery = ParseQuery.getQuery(Place.class);
            oParseQuery.whereContainedIn("objectId", lstFavorites);
            oParseQuery.findInBackground(new FindCallback<Place>() {
                @Override
                public void done(List<Place> lstPlaces, ParseException e) {
                    if (e == null) {
                        DBFavorite oDBFavorite = new DBFavorite(oContext);
                        oDBFavorite.deleteAll();

                        for (Place oPlace : lstPlaces) {
                            // Each place goes through addFavorite, which needs a connection and
                            // re-uploads every stored id. With three places the user's list is
                            // saved three times, holding 1, then 2, then 3 ids.
                            addFavorite(oContext, oPlace);
                        }
                    }

                    if (callback != null) {
                        callback.syncEnded();
                    }
                }
            });
        }
    }

    public static void addFavorite(final Context oContext, final Place oPlace) {
        // Without a connection nothing is stored locally, so local and server favorites stay
        // matched.
        if (Utils.checkInet(oContext)) {
            DBFavorite oDBFavorite = new DBFavorite(oContext);
            oDBFavorite.insert(oPlace);
            // Runs after the insert, so the uploaded list includes the new place.
            uploadFavorites(oContext);
        } else {
            Toast.makeText(
                    oContext
                    , oContext.getString(R.string.lblConnectionError)
                    , Toast.LENGTH_SHORT
            ).show();
        }
    }

    public static void removeFavorite(final Context oContext, final Place oPlace) {
        try {
            if (Utils.checkInet(oContext)) {
                DBFavorite oDBFavorite = new DBFavorite(oContext);
                // The local row and the server id are both found by the place's objectId.
                oDBFavorite.delete(oPlace.getObjectId());

                User oUser = (User) ParseUser.getCurrentUser();
                oUser.getFavorites().remove(oPlace.getObjectId());
                oUser.saveInBackground();
            } else {
                Toast.makeText(
                        oContext
                        , oContext.getString(R.string.lblConnectionError)
                        , Toast.LENGTH_SHORT
                ).show();
            }
        } catch (Exception e) {

        }
    }

    public static boolean removeChild(final Context oContext, final Child oChild) {
        // Stays false when offline, when the local delete fails, or when an exception is thrown.
        boolean bResult = false;

        try {

            DBChild oDBChild = new DBChild(oContext);

            if (Utils.checkInet(oContext)) {
                bResult = oDBChild.delete(oChild.getObjectId());
                // Server changes happen only after the local row was really deleted.
                if (bResult) {
                    User oUser = (User) ParseUser.getCurrentUser();
                    // A negative increment lowers the user's child count by one.
                    oUser.increment("numChilds", -1);
                    oUser.setResumeChilds(Utils.updateChildUserDescription(oContext));
                    oUser.saveInBackground();
                    oChild.deleteInBackground();
                }
            } else {
                Toast.makeText(
                        oContext
                        , oContext.getString(R.string.lblConnectionError)
                        , Toast.LENGTH_SHORT
                ).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }



    // Stores the ids of all locally saved favorites in the current user
    private static void uploadFavorites(Context oContext) {

        try {
            DBFavorite oDBFavorite = new DBFavorite(oContext);
            DBCursor oCursor = oDBFavorite.getAll();

            ArrayList<String> lstFavoriteId = new ArrayList<String>();

            // A null or empty cursor yields an empty list, and that empty list still replaces the
            // user's server favorites.
            if (oCursor != null && oCursor.MoveToFirst()) {
                do {
                    lstFavoriteId.add(oCursor.GetString("objectId"));
                } while (oCursor.MoveToNext());
            }

            User user = (User) ParseUser.getCurrentUser();
            user.setFavorite(lstFavoriteId);
            user.saveInBackground();
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the other methods this one needs an instance, and its only result is
     * MainActivity.categories.
     */
    public void syncCategories() {
        try {
            ParseQuery<PlaceCategory> oParseQuery =  ParseQuery.getQuery(PlaceCategory.class);
            oParseQuery.findInBackground(new FindCallback<PlaceCategory>() {
                @Override
                public void done(List<PlaceCategory> lstCategories, ParseException e) {
                    // The map is replaced only after a successful query, so a failed one keeps
                    // the categories loaded before.
                    if (e == null) {
                        MainActivity.categories = new HashMap<String, PlaceCategory>();

                        // Categories are keyed by their lower-case name; one with no name has no key.
                        for (PlaceCategory placeCat : lstCategories) {
                            if (placeCat.getName() != null)
                                MainActivity.categories.put(placeCat.getName().toLowerCase(), placeCat);
                        }

                    }
                }
            });
        } catch (Exception e) {

        }
    }

}

/*
 * Exercises the local SQLite tables behind DBChild and DBFavorite: insert, replace by key, partial
 * update, delete, a transaction and the favourite queries. Most steps use a new table object for
 * every call, so the data must persist in the database file and not in the object. One test keeps
 * a single object to show it stays usable call after call.
 */
package br.com.normerio.Babyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import br.com.normerio.Babyzone.database.model.DBChild;
import br.com.normerio.Babyzone.database.model.DBFavorite;
import br.com.normerio.Babyzone.model.Child;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.model.PlaceCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sete.lib.database.DBCursor;

/** The app's local tables (the Babyzone.sqlite asset copied into the app's data folder). */
public class LocalTablesTest extends BackendTestCase {

    /**
     * Builds an unsaved Child whose objectId becomes the row key; gender and birthday are fixed,
     * so only the id and name vary.
     */
    private static Child child(String id, String name) {
        Child child = new Child();
        child.setObjectId(id);
        child.setName(name);
        child.setGender(true);
        child.setBirthday(new Date(1400000000000L));
        return child;
    }

    @Test
    public void childRowsAreInsertedReplacedUpdatedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The table starts empty, and the counts below depend on that.
        assertEquals(0, new DBChild(context).getCount());
        assertTrue(new File(context.getApplicationInfo().dataDir, "Babyzone.sqlite").isFile());
        assertTrue(new DBChild(context).insert(child("c1", "Ana")));
        assertTrue(new DBChild(context).insert(child("c2", "Bia")));

        // Saving a child again under its key replaces the row instead of adding one.
        assertTrue(new DBChild(context).insertOnDuplicateKeyUpdate("c1", child("c1", "Ana Clara")));
        // Still two rows: c1 was replaced, not added.
        assertEquals(2, new DBChild(context).getCount());
        DBCursor row = new DBChild(context).getByPk("c1");
        assertEquals("Ana Clara", row.GetString(DBChild.Columns.NAME));
        // The birthday is stored as the Date's milliseconds and comes back unchanged.
        assertEquals(1400000000000L, row.GetLong(DBChild.Columns.BIRTHDAY));
        // The objectId is stored in the _id column, the key that getByPk looks up.
        assertEquals("c1", row.GetString("_id"));
        row.Close();

        ContentValues values = new ContentValues();
        // update writes only the columns put in the ContentValues, here just the name.
        values.put(DBChild.Columns.NAME, "Beatriz");
        assertTrue(new DBChild(context).update("c2", values));
        row = new DBChild(context).getByPk("c2");
        assertEquals("Beatriz", row.GetString(DBChild.Columns.NAME));
        row.Close();

        assertTrue(new DBChild(context).delete("c1"));
        // getByPk on a missing key gives an empty cursor rather than null.
        assertEquals(0, new DBChild(context).getByPk("c1").GetCount());
        assertEquals(1, new DBChild(context).getCount());
        assertTrue(new DBChild(context).deleteAll());
        assertEquals(0, new DBChild(context).getCount());
    }

    @Test
    public void oneTableServesCallAfterCallAndCommitsATransaction() throws Exception {
        // One DBChild object serves every call here, unlike the test above.
        DBChild table = new DBChild(RuntimeEnvironment.getApplication());
        assertTrue(table.insert(child("c1", "Ana")));
        assertEquals(1, table.getCount());
        assertTrue(table.insertOnDuplicateKeyUpdate("c1", child("c1", "Ana Clara")));

        // Writes between beginTransaction and setTransactionSuccessful are committed together.
        table.beginTransaction();
        assertTrue(table.insert(child("c2", "Bia")));
        ContentValues values = new ContentValues();
        values.put(DBChild.Columns.NAME, "Beatriz");
        assertTrue(table.update("c2", values));
        // After setTransactionSuccessful, a separate DBChild sees both rows written inside the
        // transaction.
        table.setTransactionSuccessful();

        DBCursor rows = new DBChild(RuntimeEnvironment.getApplication()).getAll();
        assertEquals(2, rows.GetCount());
        // The cursor opens on its first row, c1, so it is read before any move; c2 follows.
        assertEquals("Ana Clara", rows.GetString(DBChild.Columns.NAME));
        rows.MoveToNext();
        assertEquals("Beatriz", rows.GetString(DBChild.Columns.NAME));
        rows.Close();
    }

    /**
     * Builds a favourite with an unsaved PlaceCategory that has only a name; the category name and
     * the value are what the favourite queries filter and sort on.
     */
    private static Place place(String id, String name, String category, double value) {
        PlaceCategory placeCategory = new PlaceCategory();
        placeCategory.setName(category);
        Place place = new Place();
        place.setObjectId(id);
        place.setName(name);
        place.setValue(value);
        place.setPlaceCategory(placeCategory);
        return place;
    }

    /**
     * Reads the name column from the row the cursor opens on, moving once per row. It then closes
     * the cursor, so callers must not use it again.
     */
    private static List<String> names(DBCursor cursor) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < cursor.GetCount(); i++, cursor.MoveToNext()) names.add(cursor.GetString(DBFavorite.Columns.NAME));
        cursor.Close();
        return names;
    }

    @Test
    public void favoritesAreListedByValueAndCategory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new DBFavorite(context).insert(place("p1", "Hotel", "Hotéis", 3));
        new DBFavorite(context).insert(place("p2", "Cantina", "Restaurantes", 5));
        new DBFavorite(context).insert(place("p3", "Shopping", "Shoppings", 4));

        // getAllMelhores sorts by value from high to low: 5, 4, 3 gives Cantina, Shopping, Hotel.
        assertEquals(Arrays.asList("Cantina", "Shopping", "Hotel"), names(new DBFavorite(context).getAllMelhores()));
        // Filtering by HOTEIS returns only the place whose category is named Hotéis.
        assertEquals(Arrays.asList("Hotel"), names(new DBFavorite(context).getAllByCategory(DBFavorite.Category.HOTEIS)));

        assertTrue(new DBFavorite(context).delete("p2"));
        assertEquals(2, new DBFavorite(context).getAll().GetCount());
        assertTrue(new DBFavorite(context).deleteAll());
        assertEquals(0, new DBFavorite(context).getAll().GetCount());
    }
}

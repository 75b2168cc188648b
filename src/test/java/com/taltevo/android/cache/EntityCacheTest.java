/*
 * Checks that EntityCache stores entities per signed-in user and keys them by both id and entity
 * type. update inserts a row or replaces one with the same id and type. updateAll replaces every
 * row of one type for the current user. The user saved through LocalPreferences decides which rows
 * the reads can see.
 */
package com.taltevo.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.taltevo.android.entity.Entity;
import com.taltevo.android.preferences.LocalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EntityCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an entity with fixed extra fields (community id 7, community type byte 1, default
     * forum id 11), so the test can check that these values come back unchanged.
     */
    private static Entity entity(long id, String type, String name) {
        return new Entity(id, name, null, type, "{}", (byte) 1, "社区", 7, "深圳", 9, 11, 12);
    }

    @Before
    public void signIn() {
        // The cache reads the signed-in user, so each test starts as user 10001.
        LocalPreferences.saveLogin(context, 10001, "t");
    }

    @Test
    public void updateInsertsThenUpdatesByIdAndType() {
        EntityCache.update(context, entity(1, "family", "一号"));
        // Same id 1 but another type, so this adds a second row instead of replacing the family
        // row.
        EntityCache.update(context, entity(1, "enterprise", "公司"));
        // Same id and type as the first call, so this replaces that row's name.
        EntityCache.update(context, entity(1, "family", "一号改"));

        assertEquals("一号改", EntityCache.get(context, "family", 1).getDisplayName());
        // One family row plus one enterprise row makes 2; the third update added nothing.
        assertEquals(2, EntityCache.getByEntityType(context, "family").size() + EntityCache.getByEntityType(context, "enterprise").size());
        // With two types sharing id 1, getById returns the enterprise row here.
        assertEquals("公司", EntityCache.getById(context, 1).getDisplayName());
        Entity read = EntityCache.get(context, "family", 1);
        assertEquals(7, read.getCommunityId());
        assertEquals(11, read.getDefaultForumId());
        assertEquals(1, read.getCommunityType());

        EntityCache.delete(context, "family", 1);
        assertNull(EntityCache.get(context, "family", 1));
    }

    @Test
    public void updateAllReplacesOneTypeAndOtherUsersRowsStayInvisible() {
        EntityCache.update(context, entity(1, "family", "旧"));
        EntityCache.update(context, entity(5, "enterprise", "公司"));
        // Replaces all family rows: id 1 disappears and only 2 and 3 remain, while enterprise 5 is
        // left alone.
        EntityCache.updateAll(context, "family", Arrays.asList(entity(2, "family", "新二"), entity(3, "family", "新三")));
        assertEquals(2, EntityCache.getByEntityType(context, "family").size());
        assertNull(EntityCache.get(context, "family", 1));
        assertEquals("公司", EntityCache.get(context, "enterprise", 5).getDisplayName());

        LocalPreferences.saveLogin(context, 10002, "t2");
        assertEquals(0, EntityCache.getByEntityType(context, "family").size());
        EntityCache.updateAll(context, "family", Collections.<Entity>emptyList());

        LocalPreferences.saveLogin(context, 10001, "t");
        assertEquals(2, EntityCache.getByEntityType(context, "family").size());
        // A null list clears the type just as an empty one does.
        EntityCache.updateAll(context, "family", null);
        assertEquals(0, EntityCache.getByEntityType(context, "family").size());
    }
}

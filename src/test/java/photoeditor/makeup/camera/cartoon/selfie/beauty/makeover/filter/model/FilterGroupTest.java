/*
 * Parses a JSON catalogue into FilterGroup[] with Gson and checks removeIosOnlyFilters, isActive,
 * the name and count getters, and applyGroupIndex. The test expects a group to be inactive while
 * it holds an iosOnly filter or while it is empty, and active once only the other filters remain.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;

public class FilterGroupTest {

    /**
     * Group 0 mixes an unflagged filter, one flagged true and one flagged false. Group 1 holds
     * only a flagged filter, so removal empties it. Group 2 has no flag at all.
     */
    private static final String CATALOGUE = "[{\"category\":\"Looks\",\"filters\":[{\"name\":\"Emma\"},"
            + "{\"name\":\"Live\",\"iosOnly\":true},{\"name\":\"Mia\",\"iosOnly\":false}]},"
            + "{\"category\":\"Only iOS\",\"filters\":[{\"name\":\"Depth\",\"iosOnly\":true}]},"
            + "{\"category\":\"Effects\",\"filters\":[{\"name\":\"Sketch\"}]}]";

    @Test
    public void iosOnlyFiltersGoAndEachFilterKnowsItsGroup() {
        FilterGroup[] groups = new Gson().fromJson(CATALOGUE, FilterGroup[].class);
        assertFalse("active only once the iOS filters are gone", groups[0].isActive());
        for (FilterGroup group : groups) {
            group.removeIosOnlyFilters();
        }
        // Only Live is dropped: a missing iosOnly counts like false, and the order is kept.
        assertEquals(Arrays.asList("Emma", "Mia"), groups[0].getFilterNames());
        assertTrue(groups[0].isActive());
        assertEquals(0, groups[1].getFilterCount());
        assertFalse(groups[1].isActive());

        // The index given is stamped on every filter of the group and need not match the array
        // position, as the 1 passed for groups[2] shows.
        groups[0].applyGroupIndex(0);
        groups[2].applyGroupIndex(1);
        assertEquals(0, groups[0].getFilters().get(1).getGroupIndex());
        assertEquals(1, groups[2].getFilters().get(0).getGroupIndex());
        assertEquals("Effects", groups[2].getCategory());
    }
}

/*
 * Checks DisneyParks.isLocationInsideAnyPark against the corner points of park boxes, points just
 * outside them and a point far away. inside wraps each pair of coordinates in a Location.
 */
package com.quavavo.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.quavavo.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisneyParksTest {

    /**
     * Only latitude and longitude are set; the provider name "test" plays no part.
     */
    private static boolean inside(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return DisneyParks.isLocationInsideAnyPark(location);
    }

    @Test
    public void eachParkCountsFromItsSouthwestToItsNortheastCorner() {
        assertTrue(inside(28.38, -81.56));              // Walt Disney World
        assertTrue(inside(33.803351, -117.928298));     // Disneyland, southwest corner
        // Both exact corners are expected inside, so a box includes its edges.
        assertTrue(inside(33.8180468, -117.9155022));   // Disneyland, northeast corner
        assertTrue(inside(21.34, -158.123));            // Aulani
        assertTrue(inside(34.15, -118.338));            // the studios
    }

    @Test
    public void justOutsideAParkOrFarAwayIsNotInside() {
        // 33.8033 lies just south of the southwest corner's latitude of 33.803351.
        assertFalse(inside(33.8033, -117.92));          // south of Disneyland
        // -117.9155 lies just east of the northeast corner's longitude of -117.9155022.
        assertFalse(inside(33.81, -117.9155));          // east of Disneyland
        assertFalse(inside(28.4313, -81.56));           // north of Walt Disney World
        // Both signs of the Disneyland point are flipped.
        assertFalse(inside(-33.81, 117.92));            // the other side of the world
    }

    @Test
    public void theDebugBoxCountsOnlyInADebugBuild() {
        // The point is inside exactly when Constants.DEBUG is true.
        assertEquals(Constants.DEBUG, inside(39.75, -105.0));
    }
}

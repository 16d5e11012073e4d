/*
 * Tells whether a device location falls inside one of several fixed latitude/longitude rectangles,
 * each built from a south-west and a north-east corner. A point inside any one of them counts. The
 * last rectangle counts only when Constants.DEBUG is true.
 */
package com.quavavo.location;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.quavavo.Constants;

public class DisneyParks {

	/**
	 * LatLngBounds takes the south-west corner first; if its latitude is above the north-east one,
	 * the constructor throws when the class loads.
	 */
	private static LatLng DISNEY_WORLD_SW = new LatLng(28.3335772821, -81.6108689261);
	private static LatLng DISNEY_WORLD_NE = new LatLng(28.4312915441, -81.511991973);
    private static LatLngBounds DISNEY_WORLD = new LatLngBounds(DISNEY_WORLD_SW, DISNEY_WORLD_NE);

    private static LatLng DISNEYLAND_SW = new LatLng(33.803351, -117.928298);
    private static LatLng DISNEYLAND_NE = new LatLng(33.8180468, -117.9155022);
    private static LatLngBounds DISNEYLAND = new LatLngBounds(DISNEYLAND_SW, DISNEYLAND_NE);

	private static LatLng AULANI_SW = new LatLng(21.336476, -158.125631);
	private static LatLng AULANI_NE = new LatLng(21.341353, -158.121532);
	private static LatLngBounds AULANI = new LatLngBounds(AULANI_SW, AULANI_NE);

    private static LatLng WB_STUDIOS_SW = new LatLng(34.145921, -118.340983);
    private static LatLng WB_STUDIOS_NE = new LatLng(34.153086, -118.335533);
    private static LatLngBounds WB_STUDIOS = new LatLngBounds(WB_STUDIOS_SW, WB_STUDIOS_NE);

    private static LatLng I_BETA_SW = new LatLng(39.466523, -105.335536);
    private static LatLng I_BETA_NE = new LatLng(40.048360, -104.457757);
    private static LatLngBounds I_BETA = new LatLngBounds(I_BETA_SW, I_BETA_NE);

	public static boolean isLocationInsideAnyPark(final Location location) {
		// Only latitude and longitude are kept, so altitude and accuracy play no part in the test.
		final LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		// The || chain stops at the first match, and DEBUG is checked before the last rectangle,
		// so that rectangle is not tested in a non-debug build.
		return DISNEY_WORLD.contains(locationLatLng) || DISNEYLAND.contains(locationLatLng) ||
                AULANI.contains(locationLatLng) || WB_STUDIOS.contains(locationLatLng) ||
                (Constants.DEBUG && I_BETA.contains(locationLatLng));
	}
}

package com.quavavo.location;

public class LocationRequestCache {

	/**
	 * Holds one helper at a time; set replaces any earlier one.
	 */
	private LocationHelper cachedLocationRequest;

	public void set(LocationHelper cachedLocationRequest) {
		this.cachedLocationRequest = cachedLocationRequest;
	}

	public LocationHelper get() {
		return cachedLocationRequest;
	}

	/**
	 * Checks if a cached location request was previously created.
	 * @return true if a cached location request was previously created.
	 */
	public boolean isAvailable() {
		return cachedLocationRequest != null;
	}

	/**
	 * Forgets the cached location request.
	 */
	public void clear() {
		cachedLocationRequest = null;
	}
}

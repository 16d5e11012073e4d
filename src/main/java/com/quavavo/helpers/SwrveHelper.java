/*
 * Sends analytics events through the Swrve SDK, but only when the consent check in GigyaHelper
 * reports that consent is not required; otherwise every call does nothing. The constants are event
 * names. Most of them are patterns with one %s slot that callers fill before passing the result to
 * sendEvent or sendEventWithParams.
 */
package com.quavavo.helpers;

import com.swrve.sdk.SwrveSDK;

import java.util.Map;

public class SwrveHelper {

	/**
	 * Process-wide mutable flag that any caller may set; its value lives only as long as the
	 * process.
	 */
	public static boolean freeDeckDay = false;
	
	/**
	 * Each group of six patterns has one %s slot, so it must go through String.format first; for
	 * example, formatting with "x" gives "freeToPlay.x.deck_tap".
	 */
	public static final String FREEPLAY_DECK_TAPPED = "freeToPlay.%s.deck_tap";
	public static final String FREEPLAY_DECK_ROUND_START = "freeToPlay.%s.round_start";
	public static final String FREEPLAY_DECK_ROUND_END = "freeToPlay.%s.round_end";
	public static final String FREEPLAY_DECK_ROUND_END_EARLY = "freeToPlay.%s.round_end_early";
	public static final String FREEPLAY_DECK_PASSED_WORD = "freeToPlay.%s.passed_word";
	public static final String FREEPLAY_DECK_CORRECT_WORD = "freeToPlay.%s.correct_word";
	
	public static final String FREE_DECK_TAPPED = "free.%s.deck_tap";
	public static final String FREE_DECK_ROUND_START = "free.%s.round_start";
	public static final String FREE_DECK_ROUND_END = "free.%s.round_end";
	public static final String FREE_DECK_ROUND_END_EARLY = "free.%s.round_end_early";
	public static final String FREE_DECK_PASSED_WORD = "free.%s.passed_word";
	public static final String FREE_DECK_CORRECT_WORD = "free.%s.correct_word";
	
	public static final String PAID_DECK_TAPPED = "paid.%s.deck_tap";
	public static final String PAID_DECK_ROUND_START = "paid.%s.round_start";
	public static final String PAID_DECK_ROUND_END = "paid.%s.round_end";
	public static final String PAID_DECK_ROUND_END_EARLY = "paid.%s.round_end_early";
	public static final String PAID_DECK_PASSED_WORD = "paid.%s.passed_word";
	public static final String PAID_DECK_CORRECT_WORD = "paid.%s.correct_word";
	
	/**
	 * Sponsored names carry an extra free or paid segment before the slot, so they are always
	 * distinct from the plain free and paid names.
	 */
	public static final String SPONSORED_FREE_DECK_TAPPED = "sponsored.free.%s.deck_tap";
	public static final String SPONSORED_FREE_DECK_ROUND_START = "sponsored.free.%s.round_start";
	public static final String SPONSORED_FREE_DECK_ROUND_END = "sponsored.free.%s.round_end";
	public static final String SPONSORED_FREE_DECK_ROUND_END_EARLY = "sponsored.free.%s.round_end_early";
	public static final String SPONSORED_FREE_DECK_PASSED_WORD = "sponsored.free.%s.passed_word";
	public static final String SPONSORED_FREE_DECK_CORRECT_WORD = "sponsored.free.%s.correct_word";
	
	public static final String SPONSORED_PAID_DECK_TAPPED = "sponsored.paid.%s.deck_tap";
	public static final String SPONSORED_PAID_DECK_ROUND_START = "sponsored.paid.%s.round_start";
	public static final String SPONSORED_PAID_DECK_ROUND_END = "sponsored.paid.%s.round_end";
	public static final String SPONSORED_PAID_DECK_ROUND_END_EARLY = "sponsored.paid.%s.round_end_early";
	public static final String SPONSORED_PAID_DECK_PASSED_WORD = "sponsored.paid.%s.passed_word";
	public static final String SPONSORED_PAID_DECK_CORRECT_WORD = "sponsored.paid.%s.correct_word";
	
	/**
	 * Link-click names end in "link.click", with a dot, unlike the underscore style of the deck
	 * events above.
	 */
	public static final String SPONSORED_FREE_DECK_LINK_CLICK = "sponsored.free.%s.link.click";
	public static final String SPONSORED_PAID_DECK_LINK_CLICK = "sponsored.paid.%s.link.click";
	
	public static final String SPONSORED_PAID_DECK_GEOFENCE_CHECK = "sponsored.paid.%s.geofence_check";
	
	/**
	 * Fixed name with no %s slot; pass it as is, because String.format adds nothing to it.
	 */
	public static final String SPONSORED_CHEERIOS_LINKOUT_CLICK = "cheerios_linkout_button.tapped";
	
	/**
	 * These four names put the %s slot last, after the dotted prefix.
	 */
	public static final String SPONSORED_ROUND_END_90_SECONDS_SPECIFIC = "round_end_geico.%s";
	public static final String SPONSORED_PLAYED_90_SECONDS_ENABLED = "geico_more_button.enabled.%s";
	public static final String SPONSORED_PLAYED_90_SECONDS_DISABLED = "geico_more_button.disabled.%s";
	public static final String SPONSORED_MORE_BUTTON_CLICK = "geico_more_button.tapped.%s";
	
	/**
	 * Fixed event names with no slot, sent unchanged.
	 */
	public static final String VIDEO_WATCH = "video.watch";
	public static final String VIDEO_SAVED = "video.saved";
	public static final String VIDEO_SHARED = "video.shared";

	public static final String VIDEO_SHARED_YOUTUBE = "video.shared_youtube";
	public static final String VIDEO_SHARED_ELLENTUBE = "video.shared_ellentube";

	public static final String ELLEN_INTRO_VIDEO_WATCHED = "tutorial.start";

	public static final String DASHBOARD_OPEN_FACEBOOK_EVENT = "facebook_opened";
	public static final String DASHBOARD_RESTORE_PURCHASES = "restore_purchases";

	public static final String ROUND_START = "round.start";
	public static final String ROUND_COMPLETE = "round.complete";
	
	/**
	 * Drops the event silently when consent is required, so callers cannot tell from here whether
	 * it was recorded.
	 */
	public static void sendEvent(String event) {
		if (GigyaHelper.consentNotRequired()) {
			SwrveSDK.event(event);
		}

	}
	
	/**
	 * Same consent gate as sendEvent; the parameter map is handed to the SDK along with the event
	 * name.
	 */
	public static void sendEventWithParams(String event, Map<String, String> parameters) {
		if (GigyaHelper.consentNotRequired()) {
			SwrveSDK.event(event, parameters);
		}
	}
	
	/**
	 * Passes a fixed quantity of 1, so each call records one unit of productId at the given cost,
	 * and only under the same consent gate.
	 */
	public static void sendIAPEvent(String productId, double cost, String description) {
		if (GigyaHelper.consentNotRequired()) {
			SwrveSDK.iap(1, productId, cost, description);
		}
	}
	
	
}

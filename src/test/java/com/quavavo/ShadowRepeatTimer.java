package com.quavavo;

import com.quavavo.views.starfield.RepeatTimer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests run the app on the looper's clock. The Star Wars deck's star field twinkles from a thread
 * on the wall clock that no test stops, so in tests that thread does not start.
 */
@Implements(RepeatTimer.class)
public class ShadowRepeatTimer {
    @Implementation
    protected void start(RepeatTimer.RepetitionListener listener) {
    }
}

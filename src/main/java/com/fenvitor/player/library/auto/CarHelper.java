/*
 * Writes the session extras that a car's media screen reads to keep space for its queue, previous
 * and next buttons.
 */
package com.fenvitor.player.library.auto;

import android.os.Bundle;

public class CarHelper {
    /**
     * These exact strings are the keys the car host looks for; putBoolean overwrites any earlier
     * value under the same key, so the last call decides.
     */
    private static final String SLOT_RESERVATION_QUEUE =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String SLOT_RESERVATION_SKIP_TO_PREV =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";
    private static final String SLOT_RESERVATION_SKIP_TO_NEXT =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";

    /** Asks the car's media screen to keep the queue, previous and next slots for this session. */
    public static void setSlotReservationFlags(Bundle extras, boolean reserveQueue,
                                               boolean reserveSkipToPrevious, boolean reserveSkipToNext) {
        extras.putBoolean(SLOT_RESERVATION_QUEUE, reserveQueue);
        extras.putBoolean(SLOT_RESERVATION_SKIP_TO_PREV, reserveSkipToPrevious);
        extras.putBoolean(SLOT_RESERVATION_SKIP_TO_NEXT, reserveSkipToNext);
    }
}

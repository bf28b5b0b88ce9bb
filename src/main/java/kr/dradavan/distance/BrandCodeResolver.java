/*
 * Ignores the Context it is given and returns the same fixed row for every device.
 */
package kr.dradavan.distance;

import android.content.Context;

/** Finds the maker's row in DistanceView's zoom table. */
class BrandCodeResolver {
    /** -1, DistanceView's default row, for every maker: no maker table ships. */
    int getBrandCode(Context context) {
        return -1;
    }
}

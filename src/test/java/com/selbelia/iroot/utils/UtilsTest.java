/*
 * Checks the static conversions in TransfUtils, AppUtils and CoordConverUtils with fixed inputs,
 * including the null, blank and malformed cases that fall back to a default instead of throwing.
 */
package com.selbelia.iroot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;

/** The conversions the screens apply to the JS side's Gson maps, dates and coordinates. */
public class UtilsTest {

    @Test
    public void numbersFromGsonValuesAndText() {
        assertEquals(0, TransfUtils.To_Int(null));
        // 12.99 gives 12: the fraction is cut off, not rounded.
        assertEquals(12, TransfUtils.To_Int(12.99));
        // Surrounding spaces and a leading zero are accepted.
        assertEquals(5, TransfUtils.To_Int(" 05 "));
        assertEquals(0, TransfUtils.To_Int("abc"));

        assertEquals(0, TransfUtils.To_Double(null), 0);
        assertEquals(114.342, TransfUtils.To_Double("114.342"), 0);
        // A comma pair is not one number, so it falls back to 0 just as null does.
        assertEquals(0, TransfUtils.To_Double("30.5,114.3"), 0);

        assertEquals(15f, TransfUtils.To_Float(15), 0);
        assertEquals(0f, TransfUtils.To_Float("x"), 0);

        assertTrue(TransfUtils.To_Boolean(true));
        assertFalse(TransfUtils.To_Boolean(null));
    }

    @Test
    public void textWithItsDefaults() {
        assertEquals("", TransfUtils.To_String(null));
        // The literal text "null" counts as empty.
        assertEquals("", TransfUtils.To_String("null"));
        assertEquals("湖北省武汉市", TransfUtils.To_String(" 湖北省武汉市 "));

        // To_String_NULL gives the placeholder "--" in the cases where To_String gives an empty
        // string.
        assertEquals("--", TransfUtils.To_String_NULL(null));
        assertEquals("--", TransfUtils.To_String_NULL(""));
        assertEquals("--", TransfUtils.To_String_NULL("null"));
        assertEquals("1.2", TransfUtils.To_String_NULL(" 1.2 "));
    }

    @Test
    public void datesPadMonthAndDay() {
        // A single-digit month and day are padded to two digits; input that is already padded
        // passes through unchanged.
        assertEquals("2024-03-09", AppUtils.dateChange("2024-3-9"));
        assertEquals("2024-12-05", AppUtils.dateChange("2024-12-05"));
    }

    @Test
    public void minutesAsHoursAndMinutes() {
        // 75 minutes splits into 1 hour and 15 minutes; below 60 the hour part is left out.
        assertEquals("1小时15分钟", AppUtils.mintueChange(75.0));
        assertEquals("40分钟", AppUtils.mintueChange(40.0));
    }

    @Test
    public void wgs84ShiftsOnlyInsideChina() {
        // Reference pair for Beijing (116.404, 39.915) from wandergis/coordtransform.
        LatLng p = CoordConverUtils.wgs84togcj02(116.404, 39.915);
        // Compared within 1e-6 degrees, so tiny floating-point differences still pass.
        assertEquals(39.91640428150164, p.latitude, 1e-6);
        assertEquals(116.41024449916938, p.longitude, 1e-6);

        LatLng paris = CoordConverUtils.wgs84togcj02(2.3522, 48.8566);
        // Delta 0: outside China the point must come back exactly as it was given.
        assertEquals(48.8566, paris.latitude, 0);
        assertEquals(2.3522, paris.longitude, 0);
    }
}

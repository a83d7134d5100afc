/*
 * Pins YogaConverter's mapping from integer codes and strings to Yoga enums and values, including
 * what unknown codes fall back to. Each assertion states one expected mapping, so any change to a
 * code table must be mirrored here.
 */
package com.dorrobex.layout.convert;

import static org.junit.Assert.assertEquals;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaUnit;
import com.facebook.yoga.YogaValue;
import com.facebook.yoga.YogaWrap;

import org.junit.Test;

public class YogaConverterTest {

    @Test
    public void intMappersFollowTheirCodesAndFallBackOnUnknownOnes() {
        assertEquals(YogaFlexDirection.ROW, YogaConverter.toFlexDirection(0));
        assertEquals(YogaFlexDirection.COLUMN_REVERSE, YogaConverter.toFlexDirection(3));
        // Out-of-range codes fall back: 9 gives COLUMN here, and each mapper below has its own
        // default.
        assertEquals(YogaFlexDirection.COLUMN, YogaConverter.toFlexDirection(9));
        assertEquals(YogaWrap.WRAP_REVERSE, YogaConverter.toWrap(2));
        assertEquals(YogaWrap.NO_WRAP, YogaConverter.toWrap(7));
        assertEquals(YogaEdge.LEFT, YogaConverter.toEdge(0));
        assertEquals(YogaEdge.VERTICAL, YogaConverter.toEdge(7));
        assertEquals(YogaEdge.ALL, YogaConverter.toEdge(-1));
        // The align mappers differ. toAlignSelf gives AUTO for -1, STRETCH for 4 and FLEX_START
        // for 3. toAlignItems gives FLEX_START for -1, and toAlignContent gives AUTO for 6.
        assertEquals(YogaAlign.AUTO, YogaConverter.toAlignSelf(-1));
        assertEquals(YogaAlign.STRETCH, YogaConverter.toAlignSelf(4));
        assertEquals(YogaAlign.FLEX_START, YogaConverter.toAlignSelf(3));
        assertEquals(YogaAlign.BASELINE, YogaConverter.toAlignItems(3));
        assertEquals(YogaAlign.AUTO, YogaConverter.toAlignItems(5));
        assertEquals(YogaAlign.FLEX_START, YogaConverter.toAlignItems(-1));
        assertEquals(YogaJustify.SPACE_EVENLY, YogaConverter.toJustify(5));
        assertEquals(YogaJustify.FLEX_START, YogaConverter.toJustify(6));
        assertEquals(YogaAlign.SPACE_BETWEEN, YogaConverter.toAlignContent(3));
        assertEquals(YogaAlign.AUTO, YogaConverter.toAlignContent(6));
        assertEquals(YogaAlign.FLEX_START, YogaConverter.toAlignContent(7));
        assertEquals(YogaOverflow.SCROLL, YogaConverter.toOverflow(2));
        assertEquals(YogaOverflow.VISIBLE, YogaConverter.toOverflow(3));
        assertEquals(YogaDisplay.NONE, YogaConverter.toDisplay(1));
        assertEquals(YogaDisplay.FLEX, YogaConverter.toDisplay(2));
        assertEquals(YogaPositionType.RELATIVE, YogaConverter.toPositionType(5));
    }

    @Test
    public void positionTypeToIntInvertsToPositionType() {
        // Codes 0 to 2 must come back unchanged through toPositionType and then positionTypeToInt.
        for (int code = 0; code <= 2; code++) {
            assertEquals(code, YogaConverter.positionTypeToInt(YogaConverter.toPositionType(code)));
        }
    }

    @Test
    public void parseValueKeepsTheUnitAndParseFloatOnlyTheNumber() {
        // parseValue keeps the unit: a trailing percent gives PERCENT, a bare number POINT and
        // auto AUTO. parseFloat returns 50 for 50%, with the sign dropped.
        assertEquals(new YogaValue(50, YogaUnit.PERCENT), YogaConverter.parseValue("50%"));
        assertEquals(new YogaValue(12.5f, YogaUnit.POINT), YogaConverter.parseValue("12.5"));
        assertEquals(YogaUnit.AUTO, YogaConverter.parseValue("auto").unit);
        assertEquals(50f, YogaConverter.parseFloat("50%"), 0f);
    }
}

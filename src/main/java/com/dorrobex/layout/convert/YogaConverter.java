/*
 * Translates small integer codes into Yoga layout enums and back, and parses Yoga dimension
 * strings. Every method is static and stateless. Each int-to-enum mapper is a switch with a fixed
 * fallback for codes it does not list, so out-of-range input never throws. positionTypeToInt
 * reverses toPositionType, and parseFloat builds on parseValue.
 */
package com.dorrobex.layout.convert;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaValue;
import com.facebook.yoga.YogaWrap;

public class YogaConverter {

    /**
     * Keeps only the numeric part of the YogaValue from parseValue, so the unit is discarded and a
     * percent value and a point value with the same number give the same float.
     */
    public static float parseFloat(String value) {
        return parseValue(value).value;
    }

    /**
     * Reverses toPositionType: STATIC gives 0, ABSOLUTE gives 2, and RELATIVE keeps the preset 1,
     * so the result fed back through toPositionType returns the same constant. A null argument
     * throws NullPointerException, because a switch on a null enum does.
     */
    public static final int positionTypeToInt(YogaPositionType type) {
        int result = 1;
        switch (type) {
            case ABSOLUTE:
                result = 2;
                break;
            case RELATIVE:
                break;
            case STATIC:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Codes 0 to 3 select ROW, ROW_REVERSE, COLUMN and COLUMN_REVERSE in that order; any other
     * code, such as 7, keeps the preset COLUMN.
     */
    public static YogaFlexDirection toFlexDirection(int value) {
        YogaFlexDirection flexDirection = YogaFlexDirection.COLUMN;
        switch (value) {
            case 0:
                flexDirection =  YogaFlexDirection.ROW;
                break;
            case 1:
                flexDirection =  YogaFlexDirection.ROW_REVERSE;
                break;
            case 2:
                flexDirection =  YogaFlexDirection.COLUMN;
                break;
            case 3:
                flexDirection =  YogaFlexDirection.COLUMN_REVERSE;
                break;
        }
        return flexDirection;
    }

    public static YogaValue parseValue(String value) {
        return YogaValue.parse(value);
    }

    /**
     * 0 is NO_WRAP, 1 is WRAP and 2 is WRAP_REVERSE; any other code, for example -1, also gives
     * NO_WRAP.
     */
    public static YogaWrap toWrap(int value) {
        switch (value) {
            case 0:
                return YogaWrap.NO_WRAP;
            case 1:
                return YogaWrap.WRAP;
            case 2:
                return YogaWrap.WRAP_REVERSE;
            default:
                return YogaWrap.NO_WRAP;
        }
    }

    /**
     * Codes 0 to 7 run LEFT, TOP, RIGHT, BOTTOM, START, END, HORIZONTAL, VERTICAL; any other code,
     * such as 8 or -1, yields ALL.
     */
    public static YogaEdge toEdge(int value) {
        YogaEdge edge = YogaEdge.ALL;
        switch (value) {
            case 0:
                edge = YogaEdge.LEFT;
                break;
            case 1:
                edge = YogaEdge.TOP;
                break;
            case 2:
                edge = YogaEdge.RIGHT;
                break;
            case 3:
                edge = YogaEdge.BOTTOM;
                break;
            case 4:
                edge = YogaEdge.START;
                break;
            case 5:
                edge = YogaEdge.END;
                break;
            case 6:
                edge = YogaEdge.HORIZONTAL;
                break;
            case 7:
                edge = YogaEdge.VERTICAL;
                break;
            default:
                edge = YogaEdge.ALL;
                break;
        }
        return edge;
    }

    /**
     * Here -1 means AUTO and code 3 has no case, so 3, like any unlisted code, returns FLEX_START;
     * 0, 1, 2 and 4 mean the same as in toAlignItems.
     */
    public static final YogaAlign toAlignSelf(int value) {
        switch (value) {
            case -1:
                return YogaAlign.AUTO;
            case 0:
                return YogaAlign.FLEX_START;
            case 1:
                return YogaAlign.FLEX_END;
            case 2:
                return YogaAlign.CENTER;
            case 4:
                return YogaAlign.STRETCH;
            default:
                return YogaAlign.FLEX_START;
        }
    }

    /**
     * Codes 0 to 5 map in order to FLEX_START, FLEX_END, CENTER, BASELINE, STRETCH, AUTO; unknown
     * codes fall back to FLEX_START.
     */
    public static YogaAlign toAlignItems(int value) {
        switch (value) {
            case 0:
                return YogaAlign.FLEX_START;
            case 1:
                return YogaAlign.FLEX_END;
            case 2:
                return YogaAlign.CENTER;
            case 3:
                return YogaAlign.BASELINE;
            case 4:
                return YogaAlign.STRETCH;
            case 5:
                return YogaAlign.AUTO;
            default:
                return YogaAlign.FLEX_START;
        }
    }

    /**
     * Codes 0 to 5 map to FLEX_START, FLEX_END, CENTER, SPACE_BETWEEN, SPACE_AROUND, SPACE_EVENLY;
     * anything else gives FLEX_START.
     */
    public static YogaJustify toJustify(int value) {
        switch (value) {
            case 0:
                return YogaJustify.FLEX_START;
            case 1:
                return YogaJustify.FLEX_END;
            case 2:
                return YogaJustify.CENTER;
            case 3:
                return YogaJustify.SPACE_BETWEEN;
            case 4:
                return YogaJustify.SPACE_AROUND;
            case 5:
                return YogaJustify.SPACE_EVENLY;
            default:
                return YogaJustify.FLEX_START;
        }
    }

    /**
     * From 3 upward the numbering differs from toAlignItems: 3 is SPACE_BETWEEN, 4 SPACE_AROUND, 5
     * STRETCH and 6 AUTO, so one code can mean a different alignment depending on the converter
     * that reads it.
     */
    public static YogaAlign toAlignContent(int value) {
        switch (value) {
            case 6:
                return YogaAlign.AUTO;
            case 5:
                return YogaAlign.STRETCH;
            case 4:
                return YogaAlign.SPACE_AROUND;
            case 3:
                return YogaAlign.SPACE_BETWEEN;
            case 2:
                return YogaAlign.CENTER;
            case 1:
                return YogaAlign.FLEX_END;
            case 0:
                return YogaAlign.FLEX_START;
            default:
                return YogaAlign.FLEX_START;
        }
    }

    /**
     * 0 is VISIBLE, 1 HIDDEN, 2 SCROLL; unknown codes keep VISIBLE.
     */
    public static final YogaOverflow toOverflow(int value) {
        switch (value) {
            case 0:
                return YogaOverflow.VISIBLE;
            case 1:
                return YogaOverflow.HIDDEN;
            case 2:
                return YogaOverflow.SCROLL;
            default:
                return YogaOverflow.VISIBLE;
        }
    }

    /**
     * Only 1 gives NONE; 0 and every other code give FLEX.
     */
    public static final YogaDisplay toDisplay(int value) {
        switch (value) {
            case 0:
                return YogaDisplay.FLEX;
            case 1:
                return YogaDisplay.NONE;
            default:
                return YogaDisplay.FLEX;
        }
    }

    /**
     * 0 is STATIC, 1 RELATIVE and 2 ABSOLUTE, with RELATIVE also the fallback, matching the preset
     * in positionTypeToInt.
     */
    public static final YogaPositionType toPositionType(int value) {
        switch (value) {
            case 0:
                return YogaPositionType.STATIC;
            case 1:
                return YogaPositionType.RELATIVE;
            case 2:
                return YogaPositionType.ABSOLUTE;
            default:
                return YogaPositionType.RELATIVE;
        }
    }
}

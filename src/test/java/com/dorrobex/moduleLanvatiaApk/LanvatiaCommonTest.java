/*
 * Checks LanvatiaCommon's helpers. GetCoreType returns the CoreType with the given name, falls
 * back to cn_sent_score for an unknown name, and throws NullPointerException on null. GetError
 * puts its title, detail and code into errorMsg, errorDetails and errorCode.
 */
package com.dorrobex.moduleLanvatiaApk;

import static org.junit.Assert.assertEquals;

import com.lanvatia.core.CoreType;

import org.json.JSONObject;
import org.junit.Test;

public class LanvatiaCommonTest {

    @Test
    public void getCoreTypeMapsEachNameAndFallsBackToCnSentScore() {
        for (CoreType type : CoreType.values()) {
            assertEquals(type, LanvatiaCommon.GetCoreType(type.name()));
        }
        assertEquals(CoreType.cn_sent_score, LanvatiaCommon.GetCoreType("no_such_type"));
    }

    @Test(expected = NullPointerException.class)
    public void getCoreTypeThrowsOnNull() {
        LanvatiaCommon.GetCoreType(null);
    }

    @Test
    public void getErrorKeepsTheCodeAsAString() throws Exception {
        JSONObject error = LanvatiaCommon.GetError("title", "detail", "20001");
        assertEquals("title", error.getString("errorMsg"));
        assertEquals("detail", error.getString("errorDetails"));
        // get returns the stored object as it is, so this passes only while the code stays a
        // String and is not turned into a number.
        assertEquals("20001", error.get("errorCode"));
    }
}

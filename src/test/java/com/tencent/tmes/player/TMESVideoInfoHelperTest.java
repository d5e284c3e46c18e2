/*
 * Feeds TMESVideoInfoHelper hand-built stream lists and checks which definition ends up in
 * mPlayerTMESVideoInfo. In streams, each argument is a definition, and a trailing * marks that
 * stream isdefault 1. For example, streams("sd", "hd*") gives two flv streams with hd as the
 * default.
 */
package com.tencent.tmes.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tencent.tme.player.TMESSourceType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TMESVideoInfoHelperTest {
    private static JSONObject streams(String... defs) throws Exception {
        StringBuilder sb = new StringBuilder("{\"data\":{\"streams\":[");
        for (int i = 0; i < defs.length; i++) {
            // The * is stripped here, so it only sets isdefault; the name is the definition
            // upper-cased and addr a placeholder flv URL.
            String d = defs[i].replace("*", "");
            sb.append(i > 0 ? "," : "").append("{\"definition\":\"").append(d).append("\",\"name\":\"").append(d.toUpperCase())
                    .append("\",\"addr\":\"http://x/").append(d).append(".flv\",\"format\":\"flv\",\"isdefault\":")
                    .append(defs[i].endsWith("*") ? 1 : 0).append("}");
        }
        return new JSONObject(sb.append("]}}").toString());
    }

    /** The selection rules the definition picker rests on: server default, kept pick, fallback, release. */
    @Test
    public void selectionFollowsDefaultKeepsPickAndFallsBack() throws Exception {
        TMESVideoInfoHelper helper = new TMESVideoInfoHelper();
        helper.parseTMESVideoInfo("v", 2, TMESSourceType.LiveStream, streams("sd", "hd*", "fhd"));
        // The server's default hd is chosen, and asking for an unknown definition also falls back
        // to hd.
        assertEquals("hd", helper.mPlayerTMESVideoInfo.definition);
        assertEquals("hd", helper.getVideoInfoByDefinition("nope").definition);

        // Building a super video info for fhd makes fhd the current pick.
        assertNotNull(helper.createSuperVideoInfo(helper.getVideoInfoByDefinition("fhd")));
        assertEquals("fhd", helper.mPlayerTMESVideoInfo.definition);
        helper.parseTMESVideoInfo("v", 2, TMESSourceType.LiveStream, streams("sd", "fhd"));
        // The new list marks no default but still holds fhd, so the pick is kept.
        assertEquals("fhd", helper.mPlayerTMESVideoInfo.definition);
        // The next video marks no default and lacks the pick: its own first stream plays.
        helper.parseTMESVideoInfo("v2", 2, TMESSourceType.LiveStream, streams("ld", "sd"));
        assertEquals("ld", helper.mPlayerTMESVideoInfo.definition);

        // After release there is no default, and the next parse plays the first stream, ld, with
        // no kept pick.
        helper.release();
        assertNull(helper.getDefaultVideoInfo());
        helper.parseTMESVideoInfo("v", 2, TMESSourceType.LiveStream, streams("ld", "sd"));
        assertEquals("ld", helper.mPlayerTMESVideoInfo.definition);
    }
}

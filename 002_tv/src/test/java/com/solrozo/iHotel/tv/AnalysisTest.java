/*
 * Checks both directions of the frame analysis without a network. frame wraps one terminal object
 * in a server command, builds the 17-byte frame with JsonContext and hex-encodes it; report feeds
 * a hex device frame to AnalysisOpt.parse and returns the JSON it yields. Expected frames are
 * uppercase hex from TvClientTest.hex. One test also checks that parsing an air-conditioner report
 * overwrites the static TvClient.temperature.
 */
package com.solrozo.iHotel.tv;

import com.solrozo.iHotel.tv.act.SendAuthAct;
import com.solrozo.iHotel.tv.act.TestAct;
import com.solrozo.iHotel.tv.context.AnalysisOpt;
import com.solrozo.iHotel.tv.context.JsonContext;
import com.solrozo.iHotel.tv.utils.ClassMapUtils;

import org.junit.Test;

import static com.solrozo.iHotel.tv.TvClientTest.bytes;
import static com.solrozo.iHotel.tv.TvClientTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The analyses: server commands to mesh frames (JsonContext.getBytes) and device frames to reports (AnalysisOpt.parse). */
public class AnalysisTest {

    private static String frame(String act, String terminal) {
        return hex(new JsonContext("{\"act\":\"" + act + "\",\"terminal\":[" + terminal + "]}").getBytes());
    }

    private static String report(String frameHex) {
        return AnalysisOpt.parse(bytes(frameHex)).toJson();
    }

    @Test
    public void confOrdersTheLights() {
        assertEquals("F0CC05000000000000000000000000C10F", frame("conf", "{lightsorder:\"02\",lighttype:\"5\"}"));
        assertEquals("F00005000000000000000000000000F50F", frame("conf", "{lightsorder:\"09\",lighttype:\"5\"}"));
    }

    @Test
    public void modeFrameWithoutTargetMode() {
        // modid "000034" is read as decimal 34 and sent as 0x22; with no tmodid the bytes after
        // lighttype stay zero up to the sign byte, and 0xF0+0x56+0x22+0x00+0x01+0x0B = 372, whose
        // low byte is 0x74.
        assertEquals("F0562200010B000000000000000000740F", frame("mode", "{modid:\"000034\",devicestate:\"0\",lighttype:\"0B\"}"));
    }

    @Test
    public void airConditionerSendsOnlyTheGivenStatesAndReportsTheRoomTemperature() {
        // devicestate "23" is read as decimal and goes out as 0x17.
        assertEquals("F05500000000011700000103000000610F", frame("send", "{devicetype:\"0303\",devicestate:\"23\"}"));
        // Set to another value first so the last assertion proves the report wrote it.
        TvClient.temperature = 28;
        assertEquals("{\"from\":\"tv\",\"act\":\"commit\",\"terminal\":[{\"devicetype\":\"0301,0302,0303,0304\",\"lighttype\":\"60,61,62,63\",\"modid\":\"010203\",\"devicestate\":\"00,03,14,01\"}]}",
                report("F055000314011600000000030102037C0F"));
        // 0x16 is the seventh byte of the report frame, a value that appears nowhere in the JSON.
        assertEquals(Integer.valueOf(0x16), TvClient.temperature);
    }

    @Test
    public void switchFrameReadsHexOrDecimalAndItsReport() {
        // "1A" holds a hex letter and is sent as 0x1A, while "12" is read as decimal and sent as
        // 0x0C; the report below turns 0x0C back into "12".
        assertEquals("F0DD1A010000000000000104000000ED0F", frame("send", "{devicetype:\"04\",lighttype:\"1A\",devicestate:\"1\"}"));
        assertEquals("F0DD0C010000000000000104000000DF0F", frame("send", "{devicetype:\"04\",lighttype:\"12\",devicestate:\"1\"}"));
        assertEquals("{\"from\":\"tv\",\"act\":\"commit\",\"terminal\":[{\"devicetype\":\"04\",\"lighttype\":\"12\",\"modid\":\"0a0b0c\",\"devicestate\":\"00\"}]}",
                report("F0DD0C0000000000000000040A0B0CFE0F"));
    }

    @Test
    public void cardPullIsReportedAsState02() {
        // lighttype 0x39 is reported in decimal as "57", and the four bytes 0A0B0C0D become the
        // middle field of devicestate.
        assertEquals("{\"from\":\"tv\",\"act\":\"commit\",\"terminal\":[{\"devicetype\":\"05\",\"lighttype\":\"57\",\"modid\":\"000001\",\"devicestate\":\"02;0a0b0c0d;00\"}]}",
                report("F0DD39000A0B0C0D000000050000013A0F"));
    }

    @Test
    public void unknownActIsASwitchFrameAndKnownActsHaveActions() {
        assertNull(ClassMapUtils.getClass("nosuch"));
        assertEquals(TestAct.class, ClassMapUtils.getClass("test"));
        assertEquals(SendAuthAct.class, ClassMapUtils.getClass("sendAuth"));
        // With no mapped action class the command still yields a frame: lighttype "4" becomes 0x04
        // and modid 010203 is copied into the last three bytes before the sign.
        assertEquals("F0DD04000300000000000101010203DC0F", frame("nosuch", "{devicetype:\"01\",lighttype:\"4\",devicestate:\"0\",modid:\"010203\"}"));
    }
}

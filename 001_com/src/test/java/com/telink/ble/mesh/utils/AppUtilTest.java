package com.telink.ble.mesh.utils;

import com.telink.ble.mesh.biz.HotelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /** Job 32: a frame gets its number fields in hex and its check code, the low byte of the byte sum. */
    @Test
    public void frameFieldsAndCheckCode() {
        String frame = "0111F1F4" + AppUtil.getHexStr("300", 4) + AppUtil.getHexStr("90", 2);
        assertEquals("0111F1F4012C5A", frame);
        assertEquals("7E", AppUtil.getCheckCode(frame));
        assertEquals("7E", AppUtil.getCheckNum(frame));
    }

    /** getHexStr pads to n digits and wraps at 16^n; both check codes keep only the low byte and give "" for no input. */
    @Test
    public void hexFieldsWrapAndCheckCodesKeepTheLowByte() {
        assertEquals("0005", AppUtil.getHexStr("5", 4));
        assertEquals("1170", AppUtil.getHexStr("70000", 4));
        assertEquals("2C", AppUtil.getHexStr("300", 2));
        assertEquals("01", AppUtil.getCheckCode("FF02"));
        assertEquals("00", AppUtil.getCheckNum("FF01"));
        assertEquals("", AppUtil.getCheckCode(""));
        assertEquals("", AppUtil.getCheckNum(null));
    }

    /** Floors sort numerically; a floor that is no number counts as 0 and keeps its place among equals. */
    @Test
    public void floorsSortNumerically() {
        HotelInfo hotel = new HotelInfo();
        hotel.setFloorList(new ArrayList<>(Arrays.asList("10", "2", "B1", "-1", "1", "G")));
        assertEquals(Arrays.asList("-1", "B1", "G", "1", "2", "10"), hotel.getFloorList());
    }
}

/*
 * Checks that AdaptiveJsonDateAdapter, registered with Gson for Date, reads backend date strings
 * of the form 2020-01-02 10:00:00 as GMT whether or not they end in a numeric offset. It also
 * checks that unparsable text and a JSON null give a null Date, and that dates are written with a
 * +0000 offset that reads back to the same instant.
 */
package com.zennerix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveJsonDateAdapterTest {

    static class Dated {
        Date created;
    }

    private final Gson m_gson = new GsonBuilder().registerTypeAdapter(Date.class, new AdaptiveJsonDateAdapter()).create();

    private Date parse(String json) {
        return m_gson.fromJson(json, Dated.class).created;
    }

    @Test
    public void backendDatesAreReadAsGmtWithOrWithoutOffset() {
        long tenOClockGmt = 1577959200000L; // 2020-01-02 10:00:00 GMT
        assertEquals(tenOClockGmt, parse("{\"created\":\"2020-01-02 10:00:00\"}").getTime());
        assertEquals(tenOClockGmt, parse("{\"created\":\"2020-01-02 10:00:00+0000\"}").getTime());
        // 12:00 at +0200 is 10:00 GMT, so the offset is taken off to reach the same instant as the
        // two lines above.
        assertEquals(tenOClockGmt, parse("{\"created\":\"2020-01-02 12:00:00+0200\"}").getTime());
        assertNull(parse("{\"created\":\"not a date\"}"));
        assertNull(parse("{\"created\":null}"));
    }

    @Test
    public void datesAreWrittenWithAZeroOffsetAndReadBack() {
        Dated dated = new Dated();
        dated.created = new Date(1577959200000L);
        String json = m_gson.toJson(dated);
        assertEquals("{\"created\":\"2020-01-02 10:00:00+0000\"}", json);
        assertEquals(dated.created, parse(json));
    }
}

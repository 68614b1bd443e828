/*
 * Plain JUnit tests of TimeUtils with no Robolectric. Number formatting must keep large and tiny
 * values in plain digits rounded to the requested decimals. formatDate, called from two threads at
 * once, must match the output of a formatter each thread owns.
 */
package com.garretra.middletier.utility;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class TimeUtilsTest {
    @Test
    public void largeAndTinyValuesKeepTheirMagnitude() {
        // Double.toString would give 1.25E7 here, and the expected result is plain digits. 0.0004
        // rounds to zero at one and at two decimals.
        assertEquals("12500000.0", TimeUtils.formatDouble(12500000));
        assertEquals("0.0", TimeUtils.formatDouble(0.0004));
        assertEquals("0.00", TimeUtils.formatDecimals(0.0004, 2));
        assertEquals("12500000", TimeUtils.formatDecimals(12500000, 1));
    }

    @Test
    public void datesFormattedOnTwoThreadsAtOnceStayRight() throws Exception {
        List<String> wrong = new ArrayList<>();
        Thread[] threads = new Thread[2];
        for (int t = 0; t < threads.length; t++) {
            // The threads start 400000000000 ms apart and step one day, 86400000 ms, for 20000
            // steps each, so they format different times at the same moment.
            final long start = t * 400000000000L;
            threads[t] = new Thread(() -> {
                // Each thread has its own formatter, which is never shared and serves as the
                // reference.
                SimpleDateFormat own = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
                for (int i = 0; i < 20000; i++) {
                    long time = start + i * 86400000L;
                    String text = TimeUtils.formatDate(time);
                    if (!text.equals(own.format(new Date(time)))) {
                        // Several threads can write to the list, so writes are made under its
                        // lock.
                        synchronized (wrong) { wrong.add(text); }
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) thread.join();
        assertEquals(new ArrayList<String>(), wrong);
    }
}

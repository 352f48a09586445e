/*
 * Checks that post opens stored in the local database become the read-count headers ZalverelAPI
 * puts on its requests. It adds rows with back-dated timestamps, then calls ZalverelAPI's private
 * getHeaders by reflection and reads the three counts.
 */
package com.zalverel.sqlite;

import com.zalverel.network.ZalverelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PostOpenCountTableTest {

    /** Opens now, 3, 20 and 40 days ago count 1 / 2 / 3 and go out on every API request. */
    @Test
    public void readCountsByDayWeekAndMonthGoOutAsHeaders() throws Exception {
        PostOpenCountTable table = new PostOpenCountTable();
        table.open();
        table.insertItem(1);
        long now = System.currentTimeMillis();
        for (int days : new int[]{3, 20, 40}) {
            // Rows are written straight into TB_Post_Open so their timestamps can lie in the past.
            // The post ids are 103, 120 and 140, and each timestamp is epoch milliseconds stored
            // as a string.
            ZalverelDB.openDatabase().execSQL("INSERT INTO TB_Post_Open (id_post, timestamp) VALUES (?, ?)",
                    new Object[]{100 + days, String.valueOf(now - TimeUnit.DAYS.toMillis(days))});
            // Each insert's openDatabase call is paired with a closeDatabase call.
            ZalverelDB.closeDatabase();
        }
        PostOpenCountTable.close();

        // the headers ZalverelAPI's interceptor puts on each request
        Method getHeaders = ZalverelAPI.class.getDeclaredMethod("getHeaders");
        getHeaders.setAccessible(true);
        Headers headers = (Headers) getHeaders.invoke(new ZalverelAPI());
        // The open from now falls in every window. Adding the 3-day-old open makes 2 for 7 days,
        // adding the 20-day-old one makes 3 for 30 days, and the 40-day-old open falls in none.
        assertEquals("1", headers.get("x-ml-posts-read-last-1-day"));
        assertEquals("2", headers.get("x-ml-posts-read-last-7-days"));
        assertEquals("3", headers.get("x-ml-posts-read-last-30-days"));
    }
}

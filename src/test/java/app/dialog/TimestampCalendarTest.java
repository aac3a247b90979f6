/*
 * Checks that TimestampCalendar prints as year/month/day hour:minute:second, padding each part
 * after the year to two digits.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimestampCalendarTest {

    @Test
    public void printsZeroPaddedDateAndTime() {
        TimestampCalendar calendar = new TimestampCalendar();
        // Calendar months start at 0, so MARCH must print as 03.
        calendar.set(2021, Calendar.MARCH, 5, 7, 8, 9);

        assertEquals("2021/03/05 07:08:09", calendar.toString());
    }
}

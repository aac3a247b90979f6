/*
 * Runs PhoneLinks's pattern and filters through Linkify. Formatted numbers must become tel: links
 * holding only their digits and a leading plus, while bare digit runs and numbers that are too
 * short must stay plain text.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLinksTest {

    private static String linkOf(String text) {
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, PhoneLinks.PATTERN, "tel:", PhoneLinks.MATCH_FILTER, PhoneLinks.TRANSFORM_FILTER);
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // Only the first link is checked; null means no link was made.
        return spans.length == 0 ? null : spans[0].getURL();
    }

    @Test
    public void formattedNumberBecomesTelLinkOfItsDigits() {
        // The spaces are dropped and the leading + is kept.
        assertEquals("tel:+441234567890", linkOf("Call +44 1234 567890 now"));
        assertEquals("tel:0301234567", linkOf("Office (030) 123-4567"));
    }

    @Test
    public void bareDigitsAndShortNumbersStayText() {
        assertNull(linkOf("PIN 123456789"));
        assertNull(linkOf("Room (12) 34"));
    }
}

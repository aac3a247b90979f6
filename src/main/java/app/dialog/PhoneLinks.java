package app.dialog;

import android.text.util.Linkify;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * What Linkify needs to turn phone numbers into "tel:" links: the pattern that finds candidates,
 * the filter that accepts formatted numbers, and the filter that keeps only '+' and digits.
 */
public final class PhoneLinks {
   public static final Pattern PATTERN = Patterns.PHONE;
   public static final Linkify.MatchFilter MATCH_FILTER = new PhoneMatchFilter();
   public static final Linkify.TransformFilter TRANSFORM_FILTER = new PhoneTransformFilter();
}

/*
 * Detects a Samsung manufacturer and triggers short vibrations, backed by static substring-search
 * helpers. isSamsungDevice lowercases Build.MANUFACTURER and calls contains$default, which goes
 * through indexOf$default and indexOf to String.indexOf for a case-sensitive String, or to
 * indexOfCharSequence otherwise. indexOfCharSequence scans a range of candidate start offsets and
 * tests each one, with regionMatchesIgnoreCase for two Strings or with regionMatchesImpl and
 * charEquals for other sequences. The $default variants decode a bit mask that replaces selected
 * arguments with defaults. The vibrate methods do not use the search helpers.
 */
package app.biometric;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.choice.NullChecks;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;

public class DeviceUtils {
    /**
     * Shared instance, needed only for the instance method vibrate2.
     */
    public static final DeviceUtils INSTANCE = new DeviceUtils();

    public static final boolean isSamsungDevice() {
        String manufacturer = Build.MANUFACTURER;
        NullChecks.checkNotNullWithMessage(manufacturer, "getManufacturer()");
        if (manufacturer != null) {
            // Lowercasing first lets a case-sensitive search match any casing: "Samsung" becomes
            // "samsung" and is found at index 0.
            String lowerCase = manufacturer.toLowerCase();
            NullChecks.checkNotNullWithMessage(lowerCase, "(this as java.lang.String).toLowerCase()");
            // Mask 2 makes contains$default pass ignoreCase as false whatever the third argument
            // says.
            if (contains$default(lowerCase, "samsung", false, 2, null)) {
               return true;
            }
        }

        return false;
    }
    /**
     * Without ignoreCase only identical chars match. Otherwise they match when their upper-case or
     * lower-case forms agree, e.g. 'a' and 'A' both upper-case to 'A', giving true.
     */
    public static final boolean charEquals(char $this$equals, char b, boolean ignoreCase) {
        boolean result = true;
        if ($this$equals == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        if (Character.toUpperCase($this$equals) != Character.toUpperCase(b) && Character.toLowerCase($this$equals) != Character.toLowerCase(b)) {
            result = false;
        }
        return result;
    }
    /**
     * Both branches end in String.regionMatches, and the case-insensitive overload is used only
     * when ignoreCase is true. A negative offset, or a region running past either string, yields
     * false rather than an exception.
     */
    public static final boolean regionMatchesIgnoreCase(String $this$regionMatches, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        NullChecks.checkNotNullParam($this$regionMatches, "$this$regionMatches");
        NullChecks.checkNotNullParam(other, "other");
        if (!ignoreCase) {
            return $this$regionMatches.regionMatches(thisOffset, other, otherOffset, length);
        }
        return $this$regionMatches.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }
    /**
     * Gives -1 for an empty sequence, so a backward search of it starts at -1, sees an empty range
     * and returns -1.
     */
    public static final int lastIndex(CharSequence $this$lastIndex) {
        NullChecks.checkNotNullParam($this$lastIndex, "$this$lastIndex");
        return $this$lastIndex.length() - 1;
    }
    /**
     * Bit 16 of the mask forces last to false, i.e. a forward search. Other bits are ignored.
     */
    public static int indexOfCharSequence$default(CharSequence charSequence, CharSequence other, int startIndex, int endIndex, boolean ignoreCase, boolean last, int mask, Object unused) {
        return indexOfCharSequence(charSequence, other, startIndex, endIndex, ignoreCase, (mask & 16) != 0 ? false : last);
    }
    /**
     * Only a case-sensitive search on an actual String takes the String.indexOf shortcut; every
     * other combination goes through the generic scan up to the full length.
     */
    public static final int indexOf(CharSequence $this$indexOf, String string, int startIndex, boolean ignoreCase) {
        NullChecks.checkNotNullParam($this$indexOf, "$this$indexOf");
        NullChecks.checkNotNullParam(string, "string");
        if (ignoreCase || !($this$indexOf instanceof String)) {
            return indexOfCharSequence$default($this$indexOf, string, startIndex, $this$indexOf.length(), ignoreCase, false, 16, (Object) null);
        }
        return ((String) $this$indexOf).indexOf(string, startIndex);
    }
    /**
     * Bit 2 resets startIndex to 0 and bit 4 resets ignoreCase to false. With mask 2, as contains
     * passes, the search starts at 0 but keeps the caller's ignoreCase.
     */
    public static int indexOf$default(CharSequence charSequence, String str, int startIndex, boolean ignoreCase, int mask, Object unused) {
        if ((mask & 2) != 0) {
            startIndex = 0;
        }
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return indexOf(charSequence, str, startIndex, ignoreCase);
    }

    /**
     * A forward search uses the closed range max(startIndex,0)..min(endIndex,length). Because the
     * end is inclusive, offset length is also tried, which only an empty pattern can match. A
     * backward search steps from min(startIndex,lastIndex) down to max(endIndex,0). Example:
     * searching "bc" in "abc" forward over 0..3 compares "ab" at offset 0, fails, then matches at
     * offset 1 and returns 1.
     */
    public static final int indexOfCharSequence(CharSequence $this$indexOfCharSequence, CharSequence other, int startIndex, int endIndex, boolean ignoreCase, boolean last) {
        IntProgression intRange;


        if (!last) {
           intRange = new IntRange(IntRanges.coerceAtLeast(startIndex, 0), IntRanges.coerceAtMost(endIndex, $this$indexOfCharSequence.length()));
       } else {
           intRange = IntRanges.downTo(IntRanges.coerceAtMost(startIndex, lastIndex($this$indexOfCharSequence)), IntRanges.coerceAtLeast(endIndex, 0));
       }
        if (($this$indexOfCharSequence instanceof String) && (other instanceof String)) {
           int from = intRange.getFirst();
           int to = intRange.getLast();
           int step = intRange.getStep();
            // Rejects an empty progression without comparing anything: startIndex 5 on "abc" gives
            // 5..3, and since from > to the result is -1.
            if (step >= 0) {
                if (from > to) {
                   return -1;
                }
            } else if (from < to) {
               return -1;
            }
            // The pattern is the first argument at offset 0 and the receiver is matched at the
            // candidate index. The loop stops at the first match or after testing the last offset,
            // to.
            int index = from;
            while (!regionMatchesIgnoreCase((String) other, 0, (String) $this$indexOfCharSequence, index, other.length(), ignoreCase)) {
                if (index == to) {
                   return -1;
                }
                index += step;
            }
           return index;
        }
        // The same scan for non-String sequences, using regionMatchesImpl, which does its own
        // bounds check.
        int from = intRange.getFirst();
        int to = intRange.getLast();
        int step = intRange.getStep();
		if (step >= 0) {
			if (from > to) {
				return -1;
			}
		} else if (from < to) {
			return -1;
		}
        int index = from;
        while (!regionMatchesImpl(other, 0, $this$indexOfCharSequence, index, other.length(), ignoreCase)) {
            if (index == to) {
               return -1;
            }
            index += step;
        }
       return index;
    }
    /**
     * A String pattern goes through indexOf$default starting at 0. Any other CharSequence is
     * searched forwards over the receiver's full length. Any index of 0 or more counts as found.
     */
    public static final boolean contains(CharSequence $this$contains, CharSequence other, boolean ignoreCase) {
		NullChecks.checkNotNullParam($this$contains, "$this$contains");
		NullChecks.checkNotNullParam(other, "other");
		if (other instanceof String) {
			if (indexOf$default($this$contains, (String) other, 0, ignoreCase, 2, null) >= 0) {
				return true;
			}
		} else if (indexOfCharSequence$default($this$contains, other, 0, $this$contains.length(), ignoreCase, false, 16, null) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Mask bit 2 forces ignoreCase to false.
	 */
	public static boolean contains$default(CharSequence charSequence, CharSequence other, boolean ignoreCase, int mask, Object unused) {
		return contains(charSequence, other, (mask & 2) != 0 ? false : ignoreCase);
	}

	public static final boolean regionMatchesImpl(CharSequence $this$regionMatchesImpl, int thisOffset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
		NullChecks.checkNotNullParam($this$regionMatchesImpl, "$this$regionMatchesImpl");
		NullChecks.checkNotNullParam(other, "other");
		// A negative offset or a region past the end of either sequence is a mismatch, not an
		// exception. For example, thisOffset 2 with length 3 in a 4-char sequence gives 2 > 4-3,
		// so false.
		if (otherOffset < 0 || thisOffset < 0 || thisOffset > $this$regionMatchesImpl.length() - length || otherOffset > other
				.length() - length) {
			return false;
		}
		// Compares char by char and stops at the first pair that charEquals rejects.
		for (int i = 0; i < length; i++) {
			if (!charEquals($this$regionMatchesImpl.charAt(thisOffset + i), other.charAt(otherOffset + i), ignoreCase)) {
				return false;
			}
		}
		return true;
	}

    /**
     * Uses the application singleton's context and the vibrate(long) overload, with no API-level
     * check. A null service lookup means no vibration.
     */
    public final void vibrate2(long milliseconds) {
        Object systemService = MvpMDApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (systemService != null) {
            ((Vibrator) systemService).vibrate(milliseconds);
        }
    }

    /**
     * @param milliseconds 振动时长
     */
    public static void vibrateCompat(Context context, long milliseconds) {
        // A null context, API below 26 (VibrationEffect needs it) or a service that is not a
        // Vibrator gives no vibration. Any exception is discarded, so it never reaches the caller.
        if (context != null) {
            try {
                Object systemService = context.getSystemService(Context.VIBRATOR_SERVICE);
                if (systemService instanceof Vibrator && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((Vibrator) systemService).vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } catch (Exception e) {
            }
        }
    }
}

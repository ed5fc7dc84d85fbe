/*
 * Declares no members, so an instance holds no state and converts nothing.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

public class EmptyConverter {
}

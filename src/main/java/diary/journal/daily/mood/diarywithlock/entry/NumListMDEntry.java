package diary.journal.daily.mood.diarywithlock.entry;

/**
 * One numbered/bulleted list style of the editor, named by its bullet set ("md_Dots",
 * "md_digital", "md_star", ...). The name is what list spans store and compare.
 */
public class NumListMDEntry {
    private final String name;

    public NumListMDEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

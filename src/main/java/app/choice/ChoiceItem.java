/*
 * Mutable record of a row label and its checked flag; SingleChoiceAdapter keeps the flags in step
 * with its radio buttons.
 */
package app.choice;

public class ChoiceItem {

    public String label;
    public boolean checked;

    public ChoiceItem(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

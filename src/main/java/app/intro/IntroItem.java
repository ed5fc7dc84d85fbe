package app.intro;

/**
 * One intro page: title, description and picture.
 */
public class IntroItem {
    private final String title;
    private final String description;
    private final int imageRes;

    public IntroItem(String title, String description, int imageRes) {
        this.title = title;
        this.description = description;
        this.imageRes = imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageRes() {
        return imageRes;
    }
}

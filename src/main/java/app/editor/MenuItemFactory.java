package app.editor;

import app.menu.MenuItem2;

/**
 * Each call returns a new MenuItem2.
 */
public class MenuItemFactory extends ItemFactory<MenuItem2> {
    @Override
    public MenuItem2 createItem() {
        return new MenuItem2();
    }
}

package colors;

/**
 * A span or item that carries one colour.
 */
public interface ColorProvider {
    int getColorInt();
}

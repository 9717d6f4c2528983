package mideno.instasave.models;

/**
 * A saved post of the main screen's own list.
 */
public class SavedItem {
}

package solnotra.ui;

/**
 * A theme held by BalfLafManager. Theme change listeners read it back through getTheme().
 */
public class UITheme {
}

/*
 * Holds one shared appearance state, reached through getInstance: a dark-mode flag, the current
 * UITheme and five dark-palette colours. Components register listeners to hear about dark-mode
 * toggles and theme changes. Registering calls the new listener once with the current state, so it
 * starts in sync without waiting for a change. The colour setters only store values and notify no
 * listener. getBalfLafFont supplies the UI font and does not depend on the instance.
 */
package solnotra.ui;

import solnotra.HelperFunctions;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

public class BalfLafManager extends UIManager.LookAndFeelInfo {


    /**
     * The constructor is private, so getInstance is the only way to get the object. It passes a
     * name and a class-name string to LookAndFeelInfo.
     */
    private BalfLafManager() {
        super("BalfLafManager", "balflaf");
    }

    boolean darkMode = false;

    /**
     * These are the dark palette defaults, used until the setters below replace them.
     */
    private Color darkColorForeground = new Color(214, 216, 220);
    private Color darkColorBackground = new Color(43, 45, 48);
    private Color darkColorComponentBackground = new Color(60, 60, 60);
    private Color darkColorInputBackground = new Color(62, 62, 66);
    private Color darkColorMenuHoverBackground = new Color(120, 120, 120);

    static String version = "1.1";
    static BalfLafManager instance;

    private UITheme theme = null;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BalfLafManager getInstance() {
        if (instance == null) {
            instance = new BalfLafManager();
        }
        return instance;
    }


    private final List<DarkModeListener> darkModeListeners = new ArrayList<>();
    private final List<ThemeChangeListener> themeChangeListeners = new ArrayList<>();


    public interface DarkModeListener {
        void onDarkModeChanged(boolean enabled);
    }
    public interface ThemeChangeListener {
        void onThemeChanged();
    }

    public void addDarkModeListener(DarkModeListener listener) {
        darkModeListeners.add(listener);
        listener.onDarkModeChanged(darkMode);
    }

    public void removeDarkModeListener(DarkModeListener listener) {
        darkModeListeners.remove(listener);
    }


    /**
     * Stores the flag and then notifies every listener in the order they were registered, even
     * when the value has not changed.
     */
    public void toggleDarkMode(boolean enabled) {
        darkMode = enabled;
        for(DarkModeListener l: darkModeListeners){
            l.onDarkModeChanged(enabled);
        }
    }

    public void addThemeChangeListener(ThemeChangeListener listener) {
        themeChangeListeners.add(listener);
        listener.onThemeChanged();
    }

    public void removeThemeChangeListener(ThemeChangeListener listener) {
        themeChangeListeners.remove(listener);
    }


    /**
     * getTheme returns null until this is first called. Listeners receive no argument and must
     * call getTheme to read the new theme.
     */
    public void setTheme(UITheme theme) {
        this.theme = theme;
        for(ThemeChangeListener l: themeChangeListeners){
            l.onThemeChanged();
        }
    }

    public UITheme getTheme() {
        return theme;
    }

    public void setDarkColorForeground(Color color) {
        darkColorForeground =  color;
    }

    public void setDarkColorBackground(Color color) {
        darkColorBackground =  color;
    }

    public void setDarkColorInputBackground(Color color) {
        darkColorInputBackground =  color;
    }

    public void setDarkColorComponentBackground(Color color) {
        darkColorComponentBackground =  color;
    }

    public void setDarkColorMenuHoverBackground(Color color) {
        darkColorMenuHoverBackground =  color;
    }


    public Color getDarkColorForeground(){
        return darkColorForeground;
    }

    public Color getDarkColorBackground(){
        return darkColorBackground;
    }

    public Color getDarkColorInputBackground(){
        return darkColorInputBackground;
    }

    public Color getDarkColorComponentBackground(){
        return darkColorComponentBackground;
    }

    public Color getDarkColorMenuHoverBackground(){
        return darkColorMenuHoverBackground;
    }

    public boolean isDarkModeEnabled(){
        return darkMode;
    }


    /**
     * Loads the bundled InstrumentSans font at 14 points. If that throws, it falls back to the
     * system user font, and if that also throws, to a plain 14-point font named by
     * getBestAvailableFont.
     */
    public static Font getBalfLafFont(){
        boolean defaultFont = true;
        try{
            if(defaultFont) {
                return HelperFunctions.loadFontFromJar("/files/InstrumentSans.ttf", 14f);
            }else{
                return new Font(HelperFunctions.getBestAvailableFont(true), Font.PLAIN, 14);
            }
        }catch (Exception ex1){
            try{
                return HelperFunctions.getSystemUserFont(14);
            }catch (Exception ex){
                return new Font(HelperFunctions.getBestAvailableFont(true), Font.PLAIN, 14);
            }
        }
    }

    public static String getBalfLafVersion(){
        return version;
    }


}

/*
 * Holds one app's display name, package name, APK path and icon as a plain bean, filled either by
 * the four-argument constructor or by the setters.
 */
package telritra.apkedittor.model;

import android.graphics.drawable.Drawable;

public class AppItem {
    private String nameApp;
    private Drawable icon;
    private String namePakage;
    private String pathapk;
    public AppItem() {
    }

    public String getNameApp() {
        return nameApp;
    }

    public void setNameApp(String nameApp) {
        this.nameApp = nameApp;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getNamePakage() {
        return namePakage;
    }

    public void setNamePakage(String namePakage) {
        this.namePakage = namePakage;
    }

    public String getPathapk() {
        return pathapk;
    }

    public void setPathapk(String pathapk) {
        this.pathapk = pathapk;
    }

    /**
     * Takes the icon last, after the three strings, so the argument order differs from the field
     * order.
     */
    public AppItem(String nameApp, String namePakage, String pathapk, Drawable icon) {
        this.nameApp = nameApp;
        this.icon = icon;
        this.namePakage = namePakage;
        this.pathapk = pathapk;
    }
}

package app.model;

/**
 * The promo banner from the settings JSON.
 */
public class PromoInfo {

    public String icon, title, desc, storeLink, color;
}

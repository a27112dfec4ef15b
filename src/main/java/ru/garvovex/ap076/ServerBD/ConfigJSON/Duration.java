package ru.garvovex.ap076.ServerBD.ConfigJSON;

/**
 * Prices are kept as strings and shown as sent; any missing key stays null.
 */
public class Duration {
    private String title = null;                // то, что отображается в списке чуть выше самой цены
    private String fullscreen_price = null;      // основная цена
    private String fullscreen_oldprice = null;   // старая цена
    private String fullscreen_discount = null;   // процент скидки; если есть, значит и скидка есть
    private String inapp = null;                 // inapp код покупки



    public String getTitle() {
        return title;
    }
    public String getFullscreen_price() {
        return fullscreen_price;
    }
    public String getFullscreen_oldprice() {
        return fullscreen_oldprice;
    }
    public String getFullscreen_discount() {
        return fullscreen_discount;
    }
    public String getInapp() {
        return inapp;
    }

    /**
     * Presence alone marks a discount, so even an empty string counts as one.
     */
    public boolean hasDiscount() {
        return this.fullscreen_discount != null;
    }
}

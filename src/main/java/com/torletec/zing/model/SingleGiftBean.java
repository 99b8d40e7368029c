/*
 * Plain holder for one gift choice: id, image, coins, category id and status. It can be built
 * empty and filled with setters, or filled at once through the five-argument constructor. All five
 * constructor arguments are strings, so a swapped pair still compiles and silently stores values
 * in the wrong fields.
 */
package com.torletec.zing.model;

public class SingleGiftBean {
    private String giftId;
    private String giftImage;
    private String coins;

    public String getGiftCategoryId() {
        return giftCategoryId;
    }

    public void setGiftCategoryId(String giftCategoryId) {
        this.giftCategoryId = giftCategoryId;
    }

    /**
     * Declared between the accessors but private like the rest, so it is reachable only through
     * the getter and setter above.
     */
    private String giftCategoryId;

    public String getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(String giftStatus) {
        this.giftStatus = giftStatus;
    }

    private String giftStatus;


    public SingleGiftBean() {
        super();
    }

    //constructor
    public SingleGiftBean(String giftId, String giftImage, String coins, String giftCategoryId, String giftStatus) {
        super();

        this.giftId = giftId;
        this.giftImage = giftImage;
        this.coins = coins;
        this.giftCategoryId = giftCategoryId;
        this.giftStatus = giftStatus;
    }


    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }
}

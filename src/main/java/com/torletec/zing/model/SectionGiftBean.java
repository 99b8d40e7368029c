package com.torletec.zing.model;

import java.util.ArrayList;

/**
 * One section of the gift store: its header title and the gifts in it.
 */
public class SectionGiftBean {
    /**
     * The section keeps the list it is given, not a copy, so changes made through the getter show
     * in the section.
     */
    String headerTitle;
    ArrayList<SingleGiftBean> allItemsInSection;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public ArrayList<SingleGiftBean> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<SingleGiftBean> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }
}

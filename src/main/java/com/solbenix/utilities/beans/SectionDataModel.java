/*
 * Models one titled section: a header title, an icon name and the SyberCardItem entries listed
 * under it. The two-argument constructor sets only the title and the list.
 */
package com.solbenix.utilities.beans;

import java.util.ArrayList;

/**
 * used for all sections lists
 */
public class SectionDataModel
{

    public String headerTitle;

    public String iconName;


    public ArrayList<SyberCardItem> getAllItemsInSection() {
        return allItemsInSection;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    /**
     * The product icon accessors read and write iconName; there is no field named productIcon.
     */
    public String getProductIcon() {
        return iconName;
    }

    public void setAllItemsInSection(ArrayList<SyberCardItem> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setProductIcon(String productIcon) {
        this.iconName = productIcon;
    }

    public ArrayList<SyberCardItem> allItemsInSection;

    public SectionDataModel() {

    }

    /**
     * Stores the given list itself, not a copy, and leaves iconName null until setProductIcon is
     * called.
     */
    public SectionDataModel(String headerTitle, ArrayList<SyberCardItem> allItemsInSection)
    {
        this.headerTitle = headerTitle;
        this.allItemsInSection = allItemsInSection;

    }


}

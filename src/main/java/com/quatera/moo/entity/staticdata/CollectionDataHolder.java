/*
 * Serves collection rows through a shared INSTANCE and answers the highest star_number recorded
 * for a tab.
 */
package com.quatera.moo.entity.staticdata;

public class CollectionDataHolder extends AbstractHolder<CollectionData> {

    public static final CollectionDataHolder INSTANCE = new CollectionDataHolder();

    public CollectionDataHolder() {
        super("collection", CollectionData.class);
    }

    /**
     * Scans every row once starting from 0, so a tab with no rows, or only rows at star_number 0
     * or below, returns 0.
     */
    public int findMaxStarByTabId(int tabId) {
        int maxStar = 0;
        for(CollectionData data: INSTANCE.findAll()) {
            if(data.tab_id == tabId && data.star_number > maxStar) {
                maxStar = data.star_number;
            }
        }
        return maxStar;
    }
}

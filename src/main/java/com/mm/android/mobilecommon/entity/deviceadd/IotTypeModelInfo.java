/*
 * A catalogue page of IoT products, each with its id, name and icon; the list starts empty and
 * there are no setters.
 */
package com.mm.android.mobilecommon.entity.deviceadd;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the IoT product catalogue.
 */
public class IotTypeModelInfo {
    /**
     * Starts empty, not null, so a page with no products can be looped over at once.
     */
    private List<IotTypeMode> products = new ArrayList<>();

    public List<IotTypeMode> getProducts() {
        return products;
    }

    public static class IotTypeMode {
        private String productId;
        private String name;
        private String icon;

        public String getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}

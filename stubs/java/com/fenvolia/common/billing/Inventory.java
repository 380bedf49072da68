// Stand-in for the Play in-app billing helper's inventory (Play billing is not on Maven Central).
package com.fenvolia.common.billing;

import java.util.Set;

public class Inventory {
    private final Set<String> purchasedSkus;

    Inventory(Set<String> purchasedSkus) {
        this.purchasedSkus = purchasedSkus;
    }

    public boolean hasPurchase(String sku) {
        return purchasedSkus.contains(sku);
    }
}

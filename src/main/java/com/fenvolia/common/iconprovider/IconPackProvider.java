/*
 * Contract for anything that can hand out a ProvidedIconPack.
 */
package com.fenvolia.common.iconprovider;

public interface IconPackProvider {
    ProvidedIconPack getIconPack();
}

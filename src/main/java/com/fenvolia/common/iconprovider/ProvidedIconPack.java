package com.fenvolia.common.iconprovider;

/**
 * An icon pack that an IconPackProvider hands out, whatever its source.
 */
public interface ProvidedIconPack {
}

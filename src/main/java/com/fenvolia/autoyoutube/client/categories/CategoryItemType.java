package com.fenvolia.autoyoutube.client.categories;

/**
 * Empty type, used in CategoryListResponse as a class token.
 */
public final class CategoryItemType {}

package com.fenvolia.autoyoutube.client.categories;

/**
 * Declares no fields and no equals, so list lookups match by identity.
 */
public final class VideoCategory {}

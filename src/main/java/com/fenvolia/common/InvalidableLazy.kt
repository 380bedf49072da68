/*
 * Caches the initializer's result until isValid is set to false. Because isValid starts false, the
 * first read always runs the initializer.
 */
package com.fenvolia.common

/**
 * A lazily computed value that can be marked invalid (isValid = false): the next read of value
 * computes it again.
 */
class InvalidableLazy<T>(private val initializer: () -> T) {
    var isValid = false
    private var cached: T? = null

    val value: T
        get() {
            if (!isValid) {
                cached = initializer()
                isValid = true
            }
            // The cast allows for a nullable T; a null result is cached like any other value.
            @Suppress("UNCHECKED_CAST")
            return cached as T
        }
}

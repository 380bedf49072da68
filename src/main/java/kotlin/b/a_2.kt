@file:JvmName("a_2")

package kotlin.b

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Returns a Java [Class] instance corresponding to the given [KClass] instance,
 * with primitive types mapped to their wrapper classes.
 */
public fun <T : Any> KClass<T>.a(): Class<T> {
    @Suppress("UNCHECKED_CAST")
    val javaClass = (this as ClassBasedDeclarationContainer).jClass as Class<T>
    // Primitive classes are swapped for their boxed wrapper by name, so int gives Integer; any
    // other primitive name, such as void, is returned unchanged.
    return if (!javaClass.isPrimitive) javaClass
    else
        when (javaClass.name) {
            "boolean" -> Boolean::class.javaObjectType as Class<T>
            "char" -> Char::class.javaObjectType as Class<T>
            "byte" -> Byte::class.javaObjectType as Class<T>
            "short" -> Short::class.javaObjectType as Class<T>
            "int" -> Int::class.javaObjectType as Class<T>
            "float" -> Float::class.javaObjectType as Class<T>
            "long" -> Long::class.javaObjectType as Class<T>
            "double" -> Double::class.javaObjectType as Class<T>
            else -> javaClass
        }
}

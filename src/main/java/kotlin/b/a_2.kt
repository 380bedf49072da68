@file:JvmName("a_2")

package kotlin.b

import kotlin.b.b.d
import kotlin.reflect.KClass

/**
 * Returns a Java [Class] instance corresponding to the given [KClass] instance,
 * with primitive types mapped to their wrapper classes.
 */
public fun <T : Any> KClass<T>.a(): Class<T> {
    @Suppress("UNCHECKED_CAST")
    val javaClass = (this as d).a() as Class<T>
    // Primitive classes are swapped for their boxed wrapper by name, so int gives Integer; any
    // other primitive name, such as void, is returned unchanged.
    return if (!javaClass.isPrimitive) javaClass
    else
        when (javaClass.name) {
            "boolean" -> java.lang.Boolean::class.java as Class<T>
            "char" -> java.lang.Character::class.java as Class<T>
            "byte" -> java.lang.Byte::class.java as Class<T>
            "short" -> java.lang.Short::class.java as Class<T>
            "int" -> java.lang.Integer::class.java as Class<T>
            "float" -> java.lang.Float::class.java as Class<T>
            "long" -> java.lang.Long::class.java as Class<T>
            "double" -> java.lang.Double::class.java as Class<T>
            else -> javaClass
        }
}

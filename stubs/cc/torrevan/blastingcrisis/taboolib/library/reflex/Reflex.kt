// Replacement for TabooLib's Reflex: fields and methods by name, superclasses included.
package cc.torrevan.blastingcrisis.taboolib.library.reflex

import sun.misc.Unsafe

class Reflex {
    companion object {
        private val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe

        private fun <T> find(obj: Any, member: (Class<*>) -> T?) = generateSequence<Class<*>>(obj.javaClass) { it.superclass }
            .firstNotNullOfOrNull(member) ?: throw NoSuchFieldException("No member like that in ${obj.javaClass}")

        private fun field(obj: Any, name: String) =
            find(obj) { type -> type.declaredFields.firstOrNull { it.name == name } }.apply { isAccessible = true }

        @Suppress("UNCHECKED_CAST")
        fun <T> Any.getProperty(name: String) = field(this, name).get(this) as T?

        fun Any.setProperty(name: String, value: Any?) = field(this, name).set(this, value)

        @JvmName("getPropertyOf")
        fun <T> getProperty(obj: Any, name: String) = obj.getProperty<T>(name)

        @JvmName("setPropertyOf")
        fun setProperty(obj: Any, name: String, value: Any?) = obj.setProperty(name, value)

        /**
         * This picks the first method with this name and argument count, whatever the argument
         * types. TabooLib's Reflex matches the types too.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> invokeMethod(obj: Any, name: String, vararg args: Any?) =
            find(obj) { type -> type.declaredMethods.firstOrNull { it.name == name && it.parameterCount == args.size } }
                .apply { isAccessible = true }.invoke(obj, *args) as T?

        fun Class<*>.unsafeInstance(): Any = unsafe.allocateInstance(this)
    }
}

package cc.torrevan.blastingcrisis.misc

import java.util.LinkedList

/**
 * A LinkedList that can also insert next to an element already in it.
 */
class EnhancedLinkedList<E> : LinkedList<E>() {

    fun addBefore(base: E, element: E) {
        add(indexOfBase(base), element)
    }

    fun addAfter(base: E, element: E) {
        add(indexOfBase(base) + 1, element)
    }

    // Throws IllegalArgumentException when base is not in the list.
    private fun indexOfBase(base: E) = indexOf(base).also { require(it >= 0) { "$base is not in the list." } }
}

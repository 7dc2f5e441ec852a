// Stand-in for Bukkit's ItemStack.
package org.bukkit.inventory

import org.bukkit.Material

class ItemStack(val type: Material) {
    override fun toString() = "ItemStack{$type x 1}"
}

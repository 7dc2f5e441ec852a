/*
 * Sends lines to the server console; debug adds a colour-coded prefix and greys the text.
 */
package cc.torrevan.blastingcrisis.misc

import cc.torrevan.blastingcrisis.taboolib.common.platform.function.console

fun debug(message: String) {
    console().sendMessage("§1DEBUG| §7${message}")
}

fun info(message: String) {
    console().sendMessage(message)
}

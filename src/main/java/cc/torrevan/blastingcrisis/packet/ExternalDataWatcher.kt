/*
 * Fetches a watcher entry by index through the reflected method j, throwing IllegalStateException
 * when no entry exists.
 */
package cc.torrevan.blastingcrisis.packet

import cc.torrevan.blastingcrisis.taboolib.library.reflex.Reflex

import net.minecraft.server.v1_8_R3.DataWatcher

fun DataWatcher.getWatchableObject(id: Int) = Reflex.invokeMethod<DataWatcher.WatchableObject?>(this, "j", id) ?: error("Object not exists.")

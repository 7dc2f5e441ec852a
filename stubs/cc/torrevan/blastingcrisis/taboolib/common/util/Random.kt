// Replacement for TabooLib's random helper.
package cc.torrevan.blastingcrisis.taboolib.common.util

import java.util.concurrent.ThreadLocalRandom

/** A whole number from `from` to `to`, both included. */
fun random(from: Int, to: Int) = ThreadLocalRandom.current().nextInt(from, to + 1)

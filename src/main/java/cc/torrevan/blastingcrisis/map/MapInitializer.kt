/*
 * Declares a singleton object with no members, so it holds no state.
 */
package cc.torrevan.blastingcrisis.map

object MapInitializer

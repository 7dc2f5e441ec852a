/*
 * Holds the single current game; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package cc.torrevan.blastingcrisis.misc

import cc.torrevan.blastingcrisis.game.Game

object GameManager{
    lateinit var currentGame: Game
}

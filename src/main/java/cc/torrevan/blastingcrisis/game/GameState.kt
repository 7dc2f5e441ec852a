/*
 * Lists the game's phases in order; only START counts as started.
 */
package cc.torrevan.blastingcrisis.game

enum class GameState {
    WAITING, COUNTING_DOWN, START, FINISH;

    fun isStarted(): Boolean {
        return this == START
    }
}

/*
 * Decides whether a player may place or break a block by consulting named rules in a priority
 * order. Each rule is stored under a unique name in a map, while its name sits in a linked list
 * that fixes the order. matchRule walks that list, and the first rule answering ALLOW or DENY
 * decides; if none does, the action is refused. loadDefaultRule installs the built-in TNT, mine
 * and wall rules.
 */
package cc.torrevan.blastingcrisis.game

import cc.torrevan.blastingcrisis.misc.EnhancedLinkedList
import cc.torrevan.blastingcrisis.misc.debug
import cc.torrevan.blastingcrisis.taboolib.library.xseries.XMaterial

import org.bukkit.Location
import org.bukkit.entity.Player

class GamePlaceBreakRule(val game: Game) {

    /**
     * whether use this area(supplier) as a valid area
     * @return
     *  DEFAULT when this area won't influence calculate result
     *  ALLOW when this area should be used as valid area(even if area is denied) and player could destroy block
     *  DENY player couldn't destroy block
     */
    private val rules = HashMap<String, (GamePlaceBreakEvent) -> MatchResult>()
    /**
     * Evaluation order of rule names; each name here was first stored in rules by recordRule,
     * which is why matchRule can use a non-null lookup.
     */
    private val rulesPriority = EnhancedLinkedList<String>()

    /**
     * Returns true only on the first ALLOW; a DENY, or a list where every rule returns DEFAULT,
     * yields false, so an empty rule set refuses every action.
     */
    fun matchRule(player: Player, actionType: ActionType, location: Location, type: XMaterial): Boolean {
        rulesPriority.forEach { name ->
            when (rules[name]!!.invoke(GamePlaceBreakEvent(player, actionType, location, type))) {
                MatchResult.DEFAULT -> {}
                MatchResult.ALLOW -> {
                    debug("Hit rule $name")
                    return true
                }
                MatchResult.DENY -> {
                    debug("Hit rule $name")
                    return false
                }
            }
        }
        return false
    }

    enum class ActionType {
        PLACE, BREAK
    }

    enum class MatchResult {
        DEFAULT, ALLOW, DENY
    }

    data class GamePlaceBreakEvent(val player: Player, val actionType: ActionType, val loc: Location, val type: XMaterial)

    private fun recordRule(name: String, rule: (GamePlaceBreakEvent) -> MatchResult) {
        /**
         * Throws IllegalArgumentException on a duplicate name before any add method touches the
         * priority list, so a name appears at most once in the order.
         */
        require(!rules.containsKey(name)) { "Rule $name already exists." }
        debug("rule $name added")
        rules[name] = rule
    }

    fun addRuleLast(name: String, rule: (GamePlaceBreakEvent) -> MatchResult) {
        recordRule(name, rule)
        rulesPriority.addLast(name)
    }

    fun addRuleFirst(name: String, rule: (GamePlaceBreakEvent) -> MatchResult) {
        recordRule(name, rule)
        rulesPriority.addFirst(name)
    }

    fun addRuleBefore(base: String, name: String, rule: (GamePlaceBreakEvent) -> MatchResult) {
        recordRule(name, rule)
        rulesPriority.addBefore(base, name)
    }

    fun addRuleAfter(base: String, name: String, rule: (GamePlaceBreakEvent) -> MatchResult) {
        recordRule(name, rule)
        rulesPriority.addAfter(base, name)
    }

    /**
     * Call order matters: the two addRuleLast calls queue mine then wall, and addRuleFirst then
     * puts TNT ahead, so evaluation runs TNT, mine, wall.
     */
    fun loadDefaultRule() {
        addRuleLast("allow_mine") { (_, _, loc) ->
            val areas = game.map.teams.flatMap { it.sides + it.mine }
            // reduce needs at least one area; each team contributes its mine, so this holds
            // whenever the map has a team.
            val result = areas.map { it.containsBlock(loc) }.reduce { acc, b -> acc || b }
            if (result) MatchResult.ALLOW else MatchResult.DEFAULT
        }

        addRuleLast("allow_wall_conditional") { (player, actionType, loc) ->
            val team = player.team ?: return@addRuleLast MatchResult.DENY

            val result = game.teams.map {
                val result = it.teamInfo.wall.containsBlock(loc)
                debug("area ${it.teamInfo.wall} contains $loc is $result")
                result
            }.reduce { acc, b -> acc || b }

            when {
                // Example: breaking inside an enemy wall gives true xor false, so ALLOW; breaking
                // your own wall gives true xor true, so DENY; placing is allowed only in your own
                // wall.
                !result -> MatchResult.DEFAULT
                (actionType == ActionType.BREAK) xor (team.teamInfo.wall.containsBlock(loc)) -> MatchResult.ALLOW
                else -> MatchResult.DENY
            }
        }

        addRuleFirst("allow_tnt_conditional") { (player, actionType, loc, type) ->
            when {
                // Non-TNT blocks return DEFAULT and fall through to the mine and wall rules.
                type != XMaterial.TNT -> MatchResult.DEFAULT
                else -> {
                    val team = player.team ?: return@addRuleFirst MatchResult.DENY
                    // check if tnt is in any team's home
                    val isHome = game.teams.map {
                        val result = it.teamInfo.home.containsBlock(loc)
                        debug("area ${it.teamInfo.home} contains $loc is $result")
                        result
                    }.reduce { acc, b -> acc || b }

                    when {
                        // Placing TNT in an enemy home is false xor false... rather PLACE is true,
                        // so true xor false gives ALLOW, while placing it at home is DENY;
                        // breaking TNT is allowed only inside your own home.
                        !isHome -> MatchResult.DENY
                        (actionType == ActionType.PLACE) xor (team.teamInfo.home.containsBlock(loc)) -> MatchResult.ALLOW
                        else -> MatchResult.DENY
                    }
                }
            }
        }
    }
}

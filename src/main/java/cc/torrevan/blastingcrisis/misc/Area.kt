package cc.torrevan.blastingcrisis.misc

import cc.torrevan.blastingcrisis.taboolib.common.util.random
import kotlin.math.max
import kotlin.math.min
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.configuration.serialization.ConfigurationSerializable
import org.bukkit.configuration.serialization.SerializableAs
import org.bukkit.util.Vector

/**
 * A Cube-like, axis aligned, area surrounded by two points.
 *
 * The bounds are always inclusive.
 */
@SerializableAs("Area")
class Area(loc1: Location, loc2: Location) : ConfigurationSerializable {

  /**
   * Get the top location of the selected range.
   * @return Location
   */
  val locTop: Location

  /**
   * Get the minimum location of the selected range.
   * @return Location
   */
  val locMin: Location

  init {
    // Both corners must share a world, so the world checks in contains and containsBlock can use
    // one corner.
    if (loc1.world != loc2.world) {
      throw IllegalArgumentException("Locations must be of the same world.")
    }
    // Sorting each axis means locMin is never above locTop, whichever order the corners were
    // passed in.
    locTop =
        Location(loc1.world, max(loc1.x, loc2.x), max(loc1.y, loc2.y), max(loc1.z, loc2.z))
    locMin =
        Location(loc1.world, min(loc1.x, loc2.x), min(loc1.y, loc2.y), min(loc1.z, loc2.z))
  }

  /**
   * Reads what serialize writes. The key order does not matter because init sorts the corners
   * again.
   */
  constructor(map: Map<String, Any>) : this(map["locTop"] as Location, map["locMin"] as Location)

  /**
   * Whether a location is in this region.
   *
   * @param location Check location.
   * @return `true` if contains, `false` otherwise.
   */
  fun contains(location: Location): Boolean {
    if (location.world != locTop.world) {
      return false
    }
    // Each upper bound is widened by one, so any point inside the top block counts, e.g. x = 10.7
    // when locTop.x is 10.
    return locMin.x <= location.x && location.x <= locTop.x + 1
        && locMin.y <= location.y && location.y <= locTop.y + 1
        && locMin.z <= location.z && location.z <= locTop.z + 1
  }

  /**
   * Whether a location is in this region.
   *
   * @param location Check location.
   * @return `true` if contains, `false` otherwise.
   */
  fun containsBlock(location: Location): Boolean {
    if (location.world != locTop.world) {
      return false
    }
    return locMin.x <= location.x && location.x <= locTop.x
        && locMin.y <= location.y && location.y <= locTop.y
        && locMin.z <= location.z && location.z <= locTop.z
  }

  fun forBlocksInArea(): List<Location> {
    val blocks = mutableListOf<Location>()
    // The ranges are inclusive and never empty because min never exceeds top. This yields at least
    // one block.
    for (x in locMin.blockX.rangeTo(locTop.blockX)) {
      for (y in locMin.blockY.rangeTo(locTop.blockY)) {
        for (z in locMin.blockZ.rangeTo(locTop.blockZ)) {
          blocks.add(Location(locTop.world, x.toDouble(), y.toDouble(), z.toDouble()))
        }
      }
    }
    return blocks
  }

  fun forBlocksWithoutAir(): List<Location> {
    return forBlocksInArea().filter { it.block.type != Material.AIR }
  }

  fun getAirPercentage(): Double {
    val list = forBlocksInArea()
    // Returns a fraction from 0 to 1, not a percentage. The list is never empty, so there is no
    // division by zero.
    return list.filter{it.block.type == Material.AIR}.size.toDouble() / list.size
  }

  fun randomLocationRestrict(): Location {
    while (true) {
      val x = random(locMin.blockX, locTop.blockX)
      val z = random(locMin.blockZ, locTop.blockZ)
      // Scans the column from the bottom and returns the lowest block whose own cell and the cell
      // above are air. Never returns if no column in the area has such a pair.
      for (y in locMin.blockY..locTop.blockY) {
        val loc = Vector(x.toDouble(), y.toDouble(), z.toDouble()).toLocation(locMin.world)
        // The cell above may lie one block over locTop.
        val above = loc.clone().add(0.0,1.0,0.0)
        if (loc.block.type == Material.AIR && above.block.type == Material.AIR) {
          return loc
        }
      }
    }
  }

  fun randomLocationAny(): Location {
    // Never returns while the area contains no air block.
    while (true) {
      val x = random(locMin.blockX, locTop.blockX)
      val y = random(locMin.blockY, locTop.blockY)
      val z = random(locMin.blockZ, locTop.blockZ)
      val loc = Vector(x.toDouble(), y.toDouble(), z.toDouble()).toLocation(locMin.world)
      if (loc.block.type == Material.AIR) {
        return loc
      }
    }
  }

  /**
   * Get the product of the distances between the two corner blocks along each axis.
   *
   * @return The volume.
   */
  fun volume(): Int {
    // Counts gaps between corners, not blocks. Corners (0,0,0) and (2,3,4) give 24, not 60, and a
    // one-block-thick area gives 0.
    return (locTop.blockX - locMin.blockX) * (locTop.blockY - locMin.blockY) * (locTop.blockZ - locMin.blockZ)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as Area

    // Areas built from swapped corners compare equal, since both are sorted in init.
    if (locTop != other.locTop) return false
    if (locMin != other.locMin) return false

    return true
  }

  override fun hashCode(): Int {
    var result = locTop.hashCode()
    result = 31 * result + locMin.hashCode()
    return result
  }

  override fun serialize(): Map<String, Any> {
    return mutableMapOf<String, Any>(Pair("locTop", locTop), Pair("locMin", locMin))
  }

  override fun toString(): String {
    return "Area(locTop=$locTop, locMin=$locMin)"
  }

}

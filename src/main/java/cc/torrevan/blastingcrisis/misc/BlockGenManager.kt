package cc.torrevan.blastingcrisis.misc

import cc.torrevan.blastingcrisis.game.GameOreGenerator
import cc.torrevan.blastingcrisis.taboolib.common.platform.function.dataFolder
import cc.torrevan.blastingcrisis.taboolib.module.configuration.Configuration

object BlockGenManager {

  private val generators = hashMapOf<String, GameOreGenerator>()

  /**
   * Runs once, on first access to this object.
   */
  init {
    load()
  }

  private fun load() {
    // BlastingCrisis.onEnable releases ore-generators/default.yml before the first Game gets
    // here, so the folder exists. A file that fails to load is logged and skipped. Files sharing
    // a name without extension replace each other.
    dataFolder.resolve("ore-generators").listFiles()!!.forEach { file ->
      try {
        generators[file.nameWithoutExtension] = GameOreGenerator(Configuration.loadFromFile(file))
      } catch (e: Exception) {
        info("§c| §7加载矿石生成器 §c" + file.nameWithoutExtension + " §7时出现错误，已跳过.")
      }
    }
  }

  fun getGenerator(name: String): GameOreGenerator? {
    return generators[name]
  }

}

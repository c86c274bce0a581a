package config

import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R

enum class BuildFlavor(val id: Int) {
    MAIN(1);

    companion object {
        /**
         * The flavour whose id is flavor_id in config.xml.
         */
        fun current(): BuildFlavor {
            val id = App.instance.resources.getInteger(R.integer.flavor_id)
            return values().first { it.id == id }
        }
    }
}

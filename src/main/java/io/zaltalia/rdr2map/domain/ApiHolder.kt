package io.zaltalia.rdr2map.domain

import io.zaltalia.rdr2map.backend.api.ZaltaLiaApi

/**
 * Holds one ZaltaLiaApi instance so it can be passed around.
 */
class ApiHolder(val api: ZaltaLiaApi) {

}

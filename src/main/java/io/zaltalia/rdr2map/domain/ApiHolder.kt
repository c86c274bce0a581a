package io.zaltalia.rdr2map.domain

import io.zaltalia.rdr2map.backend.api.BackendApi

/**
 * Holds one BackendApi instance so it can be passed around.
 */
class ApiHolder(val api: BackendApi) {

}

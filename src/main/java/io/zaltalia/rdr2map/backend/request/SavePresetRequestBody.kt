/*
 * Request body naming a preset and the category ids it holds.
 */
package io.zaltalia.rdr2map.backend.request

data class SavePresetRequestBody(val name: String, val categories: List<Int>)

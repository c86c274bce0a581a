/*
 * Builds the splash-screen load as one Observable. It zips game data from the API, the user stream
 * and, for gameId 1 only, tag filters. It then trims the maps by enabled flag and premium access,
 * and loads game assets before it emits the pair of game data and optional filters. An HTTP 418
 * from the game-data call turns into RecaptchaRequiredError, which carries the response. If no
 * maps are left after filtering, the stream fails with NoMapsFoundException.
 */
package io.zaltalia.rdr2map.domain

import config.AppConfig
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.TagFilters
import io.zaltalia.rdr2map.repository.NazarRepository
import io.zaltalia.rdr2map.ui.NoMapsFoundException
import io.zaltalia.rdr2map.utils.EmptyOptional
import io.zaltalia.rdr2map.utils.Optional
import io.zaltalia.rdr2map.utils.toOptional
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import retrofit2.HttpException
import retrofit2.Response

class LoadSplashDataUseCase {

   /**
    * Wraps the HTTP 418 response so subscribers can tell a captcha demand from other HTTP failures
    * by its type.
    */
   class RecaptchaRequiredError(response: Response<*>) : HttpException(response)

   companion object {
      fun loadSplashData(captchaToken: String? = null): Observable<Pair<GameData, Optional<TagFilters>>> {
         val userManager = UserManager.instance
         val gameData = ApiClient.apiService.getGameData(AppConfig.instance.gameId, false, captchaToken)
               .onErrorResumeNext { throwable: Throwable ->
                  // HTTP 418 means the server asks for a recaptcha
                  if (throwable is HttpException && throwable.code() == 418) {
                     Observable.error(RecaptchaRequiredError(throwable.response()!!))
                  } else {
                     Observable.error(throwable)
                  }
               }
         // startWith(Unit) gives the zip a first user item at once, so the first combined item
         // does not wait for a later emission from the user stream.
         val user = userManager.getUserStream().startWith(Unit)
         // Only gameId 1 loads tag filters; other games emit EmptyOptional so the combined stream still
         // gets a value.
         val filters: Observable<Optional<TagFilters>> = if (AppConfig.instance.gameId == 1) {
            NazarRepository.instance.getTagFilters().map { it.toOptional() }
         } else {
            Observable.just(EmptyOptional)
         }
         // zip pairs items by index, so with the single-item filter source that other games use,
         // at most one combined item is emitted.
         val request = Observables.zip(Observables.zip(gameData, user), filters)

         return request
               .map { (gameAndUser, tagFilters) ->
                  val (game, _) = gameAndUser
                  // Pro status is read from currentUser, not from the zipped user item. With no
                  // current user, premium content counts as locked.
                  val isPro = userManager.currentUser?.isPro ?: false
                  val filteredGame = filterGameData(game, isPro)
                  if (filteredGame.maps.isEmpty()) {
                     throw NoMapsFoundException.instance
                  }
                  Pair(filteredGame, tagFilters)
               }
               .flatMap { gameAndFilters ->
                  LoadGameAssetsUseCase().loadAssets(gameAndFilters.first).andThen(Observable.just(gameAndFilters))
               }
      }

      private fun filterGameData(data: GameData, isPro: Boolean): GameData {
         // Keeps only maps whose enabled is exactly true, so a null flag counts as disabled.
         return data.copy(
               maps = data.maps.filter { map -> map.enabled == true }.map { map ->
                  map.copy(
                        groups = map.groups.map { categoryGroup ->
                           categoryGroup.copy(
                                 categories = categoryGroup.categories.map { category ->
                                    if (category.premium && !isPro) {
                                       // A premium category stays listed for non-pro users, but
                                       // its locations are emptied.
                                       category.copy(locations = emptyList())
                                    } else {
                                       category
                                    }
                                 }
                           )
                        }
                  )
               }
         )
      }
   }
}

package io.zaltalia.rdr2map.domain

import config.AppConfig
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.TagFilters
import io.zaltalia.rdr2map.repository.NazarRepository
import io.zaltalia.rdr2map.ui.NoMapsFoundException
import io.zaltalia.rdr2map.utils.None
import io.zaltalia.rdr2map.utils.Optional
import io.zaltalia.rdr2map.utils.toOptional
import io.reactivex.Observable
import io.reactivex.rxkotlin.p_2
import retrofit2.HttpException
import retrofit2.Response

class LoadSplashDataUseCase {

   class RecaptchaRequiredError(response: Response<*>) : HttpException(response)

   companion object {
      /**
       * captchaToken defaults to null and is passed straight to getGameData, so a caller can retry
       * with a solved token.
       */
      fun loadSplashData(captchaToken: String? = null): Observable<Pair<GameData, Optional<TagFilters>>> {
         val userManager = UserManager.getInstance()
         val gameData = ApiClient.getApiService().getGameData(AppConfig.getEnvironment().gameId, AppConfig.getEnvironment().slug, captchaToken)
               .onErrorResumeNext { throwable: Throwable ->
                  // HTTP 418 means the server asks for a recaptcha
                  if (throwable is HttpException && throwable.code() == 418) {
                     // Converting 418 into its own subtype lets callers tell a captcha demand
                     // apart from other HTTP failures.
                     Observable.error(RecaptchaRequiredError(throwable.response()!!))
                  } else {
                     Observable.error(throwable)
                  }
               }
         val user = userManager.getUserStream().X0(Unit)
         // Only gameId 1 loads tag filters; other games emit None so the combined stream still
         // gets a value.
         val filters: Observable<Optional<TagFilters>> = if (AppConfig.getEnvironment().gameId == 1) {
            NazarRepository.getInstance().getTagFilters().map { it.toOptional() }
         } else {
            Observable.just(None)
         }
         val request = p_2.a(p_2.a(gameData, user), filters)

         return request
               .map { (gameAndUser, tagFilters) ->
                  val (game, _) = gameAndUser
                  // Pro status is read from the current user when the result is mapped, not from
                  // the user stream's value.
                  val isPro = userManager.getCurrentUser()?.isPro ?: false
                  val filteredGame = filterGameData(game, isPro)
                  if (game.maps.isEmpty()) {
                     throw NoMapsFoundException
                  }
                  Pair(filteredGame, tagFilters)
               }
               .flatMap { game ->
                  LoadGameAssetsUseCase().loadAssets(game.first).m(Observable.just(game))
               }
      }

      private fun filterGameData(data: GameData, isPro: Boolean): GameData {
         // Keeps only maps whose isEnabled is exactly true, so a null flag counts as disabled.
         return data.copy(
               maps = data.maps.filter { map -> map.isEnabled == true }.map { map ->
                  map.copy(
                        categoryGroups = map.categoryGroups.map { categoryGroup ->
                           categoryGroup.copy(
                                 categories = categoryGroup.categories.map { category ->
                                    if (category.isProOnly && !isPro) {
                                       // Pro-only categories stay listed for non-pro users but
                                       // carry no markers.
                                       category.copy(markers = emptyList())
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

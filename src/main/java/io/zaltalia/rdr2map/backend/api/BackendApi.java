package io.zaltalia.rdr2map.backend.api;

import io.reactivex.Completable;
import io.reactivex.Observable;

import config.AppConfig;

import io.zaltalia.rdr2map.backend.request.SavePresetRequestBody;
import io.zaltalia.rdr2map.backend.request.VerifyPurchaseRequestBody;
import io.zaltalia.rdr2map.model.GameData;
import io.zaltalia.rdr2map.model.Note;
import io.zaltalia.rdr2map.model.Preset;
import io.zaltalia.rdr2map.model.SearchResult;
import io.zaltalia.rdr2map.model.TagFilters;
import io.zaltalia.rdr2map.model.User;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Placeholder names in the paths, such as {id} or {gameId}, match the string given on one
 * parameter of the same method.
 */
public interface BackendApi {
	static final Companion COMPANION = Companion.instance;

	@POST("/api/v1/login")
	@FormUrlEncoded
	@NotNull
	Observable<User> login(
			@Field("email") @NotNull String email,
			@Field("password") @NotNull String password
	);

	@POST("/api/v1/register")
	@FormUrlEncoded
	@NotNull
	Observable<User> register(
			@Field("username") @NotNull String username,
			@Field("email") @NotNull String email,
			@Field("password") @NotNull String password,
			@Field("password_confirmation") @NotNull String passwordConfirmation,
			@Field("recaptcha") @NotNull String recaptcha,
			@Field("referring_game_id") int referringGameId,
			@Field("platform") @NotNull String platform
	);

	@GET("/api/v1/games/{gameId}/full?expand=false")
	@NotNull
	Observable<GameData> getGameData(
			@Path("gameId") int gameId,
			@Query("mapbox") boolean mapbox,
			@Header("X-Recaptcha-Token") @Nullable String recaptchaToken
	);

	@GET("/api/v1/nazar-cycles")
	@NotNull
	Observable<TagFilters> fetchTagFilters();

	@POST("/api/v1/user/categories")
	@FormUrlEncoded
	@NotNull
	Completable addCategory(
			@Field("category") int category
	);

	@DELETE("/api/v1/user/categories/{id}")
	@NotNull
	Completable deleteCategory(
			@Path("id") int category
	);

	@GET("/api/v1/user/full")
	@NotNull
	Observable<User> fetchFullUser();

	@POST("/api/v1/verify-purchase/google-play")
	@NotNull
	Completable verifyGooglePlayPurchase(
			@Body @NotNull VerifyPurchaseRequestBody verifyPurchaseRequestBody
	);

	@POST("/api/v1/user/presets")
	@NotNull
	Observable<Preset> savePreset(
			@Body @NotNull SavePresetRequestBody savePresetRequestBody
	);

	@DELETE("/api/v1/user/presets/{id}")
	@NotNull
	Completable deletePreset(
			@Path("id") int id
	);

	/**
	 * Only the id is sent with this call. The method takes no other argument.
	 */
	@PUT("/api/v1/user/locations/{id}")
	@NotNull
	Completable updateUserLocation(
			@Path("id") int id
	);

	@DELETE("/api/v1/user/locations/{id}")
	@NotNull
	Completable deleteUserLocation(
			@Path("id") int id
	);

	@POST("/api/v1/account/reset")
	@FormUrlEncoded
	@NotNull
	Completable resetAccount(
			@Field("game_id") int gameId,
			@Field("category_ids") @Nullable String categoryIdsArray,
			@Field("tag_ids") @Nullable String tagIdsArray
	);

	@POST("/api/v1/user/categories/{id}/reset")
	@NotNull
	Completable resetCategory(
			@Path("id") int category
	);

	@GET("/api/v1/search")
	@NotNull
	Observable<SearchResult> search(
			@Query("query") @NotNull String query,
			@Query("map_id") int mapId
	);

	@POST("/api/v1/user/notes")
	@FormUrlEncoded
	@NotNull
	Observable<Note> createNote(
			@Field("title") @NotNull String title,
			@Field("description") @NotNull String description,
			@Field("color") @Nullable String color,
			@Field("latitude") double latitude,
			@Field("longitude") double longitude,
			@Field("map_id") int mapId
	);

	/**
	 * noteId is a String here and in deleteNote, while presets and locations take int ids.
	 */
	@PUT("/api/v1/user/notes/{id}")
	@FormUrlEncoded
	@NotNull
	Observable<Note> updateNote(
			@Path("id") @NotNull String noteId,
			@Field("title") @NotNull String title,
			@Field("description") @NotNull String description,
			@Field("color") @Nullable String color,
			@Field("latitude") double latitude,
			@Field("longitude") double longitude,
			@Field("map_id") int mapId
	);

	@DELETE("/api/v1/user/notes/{id}")
	@NotNull
	Completable deleteNote(
			@Path("id") @NotNull String noteId
	);

	/**
	 * Default-argument bridges. Bit n of mask, counting from zero after apiService, marks argument
	 * n as taking its default.
	 */
	static final class ApiDefaultsKt {
		public static Observable getGameData(
				BackendApi apiService,
				int gameId,
				boolean mapbox,
				String recaptchaToken,
				int mask,
				Object superCall
		) {
			// superCall must be null. Any other value throws before the interface method is
			// called.
			if (superCall != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getGameData");
			}
			// Bit 2 (value 4) is the third argument, recaptchaToken, whose default is null. gameId and
			// mapbox are always passed as given.
			if ((mask & 4) != 0) {
				recaptchaToken = null;
			}
			return apiService.getGameData(gameId, mapbox, recaptchaToken);
		}

		public static Observable register(
				BackendApi apiService,
				String username,
				String email,
				String password,
				String passwordConfirmation,
				String recaptcha,
				int referringGameId,
				String platform,
				int mask,
				Object superCall
		) {
			if (superCall != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: register");
			}
			// Bit 0x40 (64) is the seventh argument, platform, which defaults to "android_app". No
			// other argument is ever defaulted here.
			if ((mask & 0x40) != 0) {
				platform = "android_app";
			}
			return apiService.register(username, email, password, passwordConfirmation, recaptcha, referringGameId, platform);
		}
	}

	static final class Companion {
		/**
		 * This is read once, when Companion is first initialised. Later changes to AppConfig are
		 * not seen.
		 */
		@NotNull
		public static final String baseUrl = AppConfig.Companion.getInstance().getBaseUrl();
		static final Companion instance = new Companion();

		@NotNull
		public final String getBaseUrl() {
			return baseUrl;
		}
	}
}

package io.zaltalia.rdr2map.backend.api;

import K5.I_2;
import K5.a_2;

import config.AppConfig;

import io.zaltalia.rdr2map.backend.request.SavePresetRequestBody;
import io.zaltalia.rdr2map.backend.request.VerifyPurchaseRequestBody;
import io.zaltalia.rdr2map.model.GameData;
import io.zaltalia.rdr2map.model.Note;
import io.zaltalia.rdr2map.model.Preset;
import io.zaltalia.rdr2map.model.SearchResult;
import io.zaltalia.rdr2map.model.TagFilters;
import io.zaltalia.rdr2map.model.User;

import o7.k_2;
import o7.l_2;

import w7.f_2;
import w7.i_2;
import w7.o_2;
import w7.p_2;
import w7.s_2;
import w7.t_2;

/**
 * Placeholder names in the paths, such as {id} or {gameId}, match the string given on one
 * parameter of the same method.
 */
public interface BackendApi {
	static final Companion COMPANION = Companion.instance;

	@o_2("/api/v1/login")
	@w7.e_2
	@k_2
	I_2<User> login(
			@w7.c_2("email") @k_2 String email,
			@w7.c_2("password") @k_2 String password
	);

	@o_2("/api/v1/register")
	@w7.e_2
	@k_2
	I_2<User> register(
			@w7.c_2("username") @k_2 String username,
			@w7.c_2("email") @k_2 String email,
			@w7.c_2("password") @k_2 String password,
			@w7.c_2("password_confirmation") @k_2 String passwordConfirmation,
			@w7.c_2("recaptcha") @k_2 String recaptcha,
			@w7.c_2("referring_game_id") int referringGameId,
			@w7.c_2("platform") @k_2 String platform
	);

	@f_2("/api/v1/games/{gameId}/full?expand=false")
	@k_2
	I_2<GameData> getGameData(
			@s_2("gameId") int gameId,
			@t_2("mapbox") boolean mapbox,
			@i_2("X-Recaptcha-Token") @l_2 String recaptchaToken
	);

	@f_2("/api/v1/nazar-cycles")
	@k_2
	I_2<TagFilters> fetchTagFilters();

	@o_2("/api/v1/user/categories")
	@w7.e_2
	@k_2
	a_2 addCategory(
			@w7.c_2("category") int category
	);

	@w7.b_2("/api/v1/user/categories/{id}")
	@k_2
	a_2 deleteCategory(
			@s_2("id") int category
	);

	@f_2("/api/v1/user/full")
	@k_2
	I_2<User> fetchFullUser();

	@o_2("/api/v1/verify-purchase/google-play")
	@k_2
	a_2 verifyGooglePlayPurchase(
			@w7.a_2 @k_2 VerifyPurchaseRequestBody verifyPurchaseRequestBody
	);

	@o_2("/api/v1/user/presets")
	@k_2
	I_2<Preset> savePreset(
			@w7.a_2 @k_2 SavePresetRequestBody savePresetRequestBody
	);

	@w7.b_2("/api/v1/user/presets/{id}")
	@k_2
	a_2 deletePreset(
			@s_2("id") int id
	);

	/**
	 * Only the id is sent with this call. The method takes no other argument.
	 */
	@p_2("/api/v1/user/locations/{id}")
	@k_2
	a_2 updateUserLocation(
			@s_2("id") int id
	);

	@w7.b_2("/api/v1/user/locations/{id}")
	@k_2
	a_2 deleteUserLocation(
			@s_2("id") int id
	);

	@o_2("/api/v1/account/reset")
	@w7.e_2
	@k_2
	a_2 resetAccount(
			@w7.c_2("game_id") int gameId,
			@w7.c_2("category_ids") @l_2 String categoryIdsArray,
			@w7.c_2("tag_ids") @l_2 String tagIdsArray
	);

	@o_2("/api/v1/user/categories/{id}/reset")
	@k_2
	a_2 resetCategory(
			@s_2("id") int category
	);

	@f_2("/api/v1/search")
	@k_2
	I_2<SearchResult> search(
			@t_2("query") @k_2 String query,
			@t_2("map_id") int mapId
	);

	@o_2("/api/v1/user/notes")
	@w7.e_2
	@k_2
	I_2<Note> createNote(
			@w7.c_2("title") @k_2 String title,
			@w7.c_2("description") @k_2 String description,
			@w7.c_2("color") @l_2 String color,
			@w7.c_2("latitude") double latitude,
			@w7.c_2("longitude") double longitude,
			@w7.c_2("map_id") int mapId
	);

	/**
	 * noteId is a String here and in deleteNote, while presets and locations take int ids.
	 */
	@p_2("/api/v1/user/notes/{id}")
	@w7.e_2
	@k_2
	I_2<Note> updateNote(
			@s_2("id") @k_2 String noteId,
			@w7.c_2("title") @k_2 String title,
			@w7.c_2("description") @k_2 String description,
			@w7.c_2("color") @l_2 String color,
			@w7.c_2("latitude") double latitude,
			@w7.c_2("longitude") double longitude,
			@w7.c_2("map_id") int mapId
	);

	@w7.b_2("/api/v1/user/notes/{id}")
	@k_2
	a_2 deleteNote(
			@s_2("id") @k_2 String noteId
	);

	/**
	 * Default-argument bridges. Bit n of mask, counting from zero after apiService, marks argument
	 * n as taking its default.
	 */
	static final class ApiDefaultsKt {
		public static I_2 getGameData(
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
			// Bit 4 is the third argument, recaptchaToken, whose default is null. gameId and
			// mapbox are always passed as given.
			if ((mask & 4) != 0) {
				recaptchaToken = null;
			}
			return apiService.getGameData(gameId, mapbox, recaptchaToken);
		}

		public static I_2 register(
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
		@k_2
		public static final String baseUrl = AppConfig.Companion.getInstance().getBaseUrl();
		static final Companion instance = new Companion();

		@k_2
		public final String getBaseUrl() {
			return baseUrl;
		}
	}
}

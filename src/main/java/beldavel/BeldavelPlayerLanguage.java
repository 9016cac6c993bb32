/*
 * Keeps each player's language code in a concurrent map keyed by player id, normalized to lower
 * case with underscores ("ru-RU" becomes "ru_ru"). resolve prefers that entry, then the JVM
 * default locale converted the same way (en-US gives en_us), then "en_us"; isRussian tests for a
 * "ru" prefix.
 */
package beldavel;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public final class BeldavelPlayerLanguage {
	private static final Map<UUID, String> LANGUAGE_BY_PLAYER = new ConcurrentHashMap<>();

	private BeldavelPlayerLanguage() {
	}

	public static void set(class_3222 player, String language) {
		if (player == null) {
			return;
		}
		set(player.method_5667(), language);
	}

	public static void set(UUID playerId, String language) {
		if (playerId == null) {
			return;
		}
		// Null or blank input stores "en_us", so that player never falls back to the JVM locale.
		LANGUAGE_BY_PLAYER.put(playerId, sanitize(language));
	}

	public static void clear(class_3222 player) {
		if (player == null) {
			return;
		}
		LANGUAGE_BY_PLAYER.remove(player.method_5667());
	}

	public static String resolve(class_3222 player) {
		if (player == null) {
			return "en_us";
		}
		String fromCache = LANGUAGE_BY_PLAYER.get(player.method_5667());
		if (fromCache != null && !fromCache.isBlank()) {
			return fromCache;
		}
		String fallback = Locale.getDefault().toLanguageTag().replace('-', '_').toLowerCase(Locale.ROOT);
		return fallback.isBlank() ? "en_us" : fallback;
	}

	public static boolean isRussian(class_3222 player) {
		return resolve(player).toLowerCase(Locale.ROOT).startsWith("ru");
	}

	private static String sanitize(String language) {
		if (language == null || language.isBlank()) {
			return "en_us";
		}
		return language.toLowerCase(Locale.ROOT).replace('-', '_');
	}
}

/*
 * Holds translation keys for the boss's chat replies: a general pool, a multiplayer pool, and a
 * map from lowercase English and Russian keyword phrases to reply pools. The values are keys, not
 * the message text itself.
 */
package beldavel;

import java.util.HashMap;
import java.util.Map;

public final class BeldavelChatResponses {
	/**
	 * Ten keys numbered 1 to 10, kept in a public array whose elements can be reassigned.
	 */
	public static final String[] RESPONSES = {
		"beldavel.chat.random.1",
		"beldavel.chat.random.2",
		"beldavel.chat.random.3",
		"beldavel.chat.random.4",
		"beldavel.chat.random.5",
		"beldavel.chat.random.6",
		"beldavel.chat.random.7",
		"beldavel.chat.random.8",
		"beldavel.chat.random.9",
		"beldavel.chat.random.10",
	};

	public static final String[] MULTIPLAYER_RESPONSES = {
		"beldavel.chat.multiplayer.1",
		"beldavel.chat.multiplayer.2",
		"beldavel.chat.multiplayer.3",
		"beldavel.chat.multiplayer.4",
	};

	/**
	 * A plain HashMap filled once by the static block. Its iteration order is unspecified, so code
	 * that scans the keywords cannot count on the order in which they were put.
	 */
	public static final Map<String, String[]> KEYWORD_RESPONSES = new HashMap<>();

	static {
		// English and Russian synonyms share the same reply set. For example, hello, hi and привет
		// each map to the three hello keys, and every put builds its own array.
		KEYWORD_RESPONSES.put("hello", new String[] { "beldavel.chat.hello.1", "beldavel.chat.hello.2", "beldavel.chat.hello.3" });
		KEYWORD_RESPONSES.put("hi", new String[] { "beldavel.chat.hello.1", "beldavel.chat.hello.2", "beldavel.chat.hello.3" });
		KEYWORD_RESPONSES.put("привет", new String[] { "beldavel.chat.hello.1", "beldavel.chat.hello.2", "beldavel.chat.hello.3" });
		// Some keys are phrases with spaces, such as who are you and кто ты.
		KEYWORD_RESPONSES.put("who are you", new String[] { "beldavel.chat.who.1", "beldavel.chat.who.2" });
		KEYWORD_RESPONSES.put("кто ты", new String[] { "beldavel.chat.who.1", "beldavel.chat.who.2" });
		KEYWORD_RESPONSES.put("why", new String[] { "beldavel.chat.why.1", "beldavel.chat.why.2" });
		KEYWORD_RESPONSES.put("зачем", new String[] { "beldavel.chat.why.1", "beldavel.chat.why.2" });
		KEYWORD_RESPONSES.put("leave", new String[] { "beldavel.chat.leave.1", "beldavel.chat.leave.2", "beldavel.chat.leave.3" });
		KEYWORD_RESPONSES.put("уйди", new String[] { "beldavel.chat.leave.1", "beldavel.chat.leave.2", "beldavel.chat.leave.3" });
		KEYWORD_RESPONSES.put("help", new String[] { "beldavel.chat.help.1" });
		KEYWORD_RESPONSES.put("помоги", new String[] { "beldavel.chat.help.1" });
		KEYWORD_RESPONSES.put("house", new String[] { "beldavel.chat.house.1", "beldavel.chat.house.2" });
		KEYWORD_RESPONSES.put("дом", new String[] { "beldavel.chat.house.1", "beldavel.chat.house.2" });
		KEYWORD_RESPONSES.put("simba", new String[] { "beldavel.chat.simba.1", "beldavel.chat.simba.2", "beldavel.chat.simba.3" });
		KEYWORD_RESPONSES.put("симба", new String[] { "beldavel.chat.simba.1", "beldavel.chat.simba.2", "beldavel.chat.simba.3" });
		KEYWORD_RESPONSES.put("cat", new String[] { "beldavel.chat.cat.1", "beldavel.chat.cat.2" });
		KEYWORD_RESPONSES.put("кот", new String[] { "beldavel.chat.cat.1", "beldavel.chat.cat.2" });
	}

	/**
	 * No instances are created; the class only exposes static data.
	 */
	private BeldavelChatResponses() {
	}
}

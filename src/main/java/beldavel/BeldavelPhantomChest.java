package beldavel;

import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class BeldavelPhantomChest {
	private static final Random RANDOM = new Random();

	/**
	 * Tries to place a chest near the player.
	 * Returns the position where the chest was placed, or null if failed.
	 */
	public static class_2338 tryPlace(class_3222 player, class_3218 world) {
		// The casts truncate toward zero, so -0.5 becomes 0 rather than -1.
		int px = (int) player.method_23317();
		int py = (int) player.method_23318();
		int pz = (int) player.method_23321();

		// Try several random positions near the player
		for (int attempt = 0; attempt < 15; attempt++) {
			// Offsets range from -15 to 14.
			int x = px + RANDOM.nextInt(30) - 15;
			int z = pz + RANDOM.nextInt(30) - 15;

			// Search downward, starting a few blocks below the player, for a surface
			for (int y = py - 5; y > py - 30; y--) {
				class_2338 pos = new class_2338(x, y, z);
				class_2338 above = pos.method_10084();

				// We want: a non-air block below, air above it, and no view of the sky
				if (!world.method_8320(pos).method_26215() &&
					world.method_8320(above).method_26215() &&
					!world.method_8311(above)) {

					class_2338 chestPos = above;
					// Whatever block is at chestPos is replaced without further checks.
					world.method_8652(chestPos, class_2246.field_10034.method_9564(), 3);
					return chestPos;
				}
			}
		}

		return null;
	}
}

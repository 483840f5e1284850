/*
 * The right soft key on the sound question mutes, and the start still reaches the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundQuestionTest extends Phone {
	@Test
	public void rightSoftKeyMutesAndTheStartGoesOn() {
		toMenu(RS);
		assertEquals(0, SoundPlayerUtil.volume);
	}
}

/*
 * Builds single Event objects from command lines and runs them step by step, reading the results
 * back from Script.scriptVar. Conditions are checked through Event.conditionIsTrue directly. No
 * emulator is needed, and initScriptVar clears the variables before each test. Within one test,
 * variables carry over from one run to the next.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The scene scripts' rules, through Event as Script.loadScript builds it. */
public class ScriptTest {
	@Before
	public void clear() {
		Script.initScriptVar();
	}

	/** An event of the given command lines, run step by step as the loading screen runs an initEvent. */
	static int run(String... commands) {
		// Three header lines come first, then each command gets a numbered prefix; run("complete
		// 2") builds "event", "id 40", "type initEvent", "1. complete 2".
		String[] lines = new String[commands.length + 3];
		lines[0] = "event";
		lines[1] = "id 40";
		lines[2] = "type initEvent";
		for (int i = 0; i < commands.length; i++)
			lines[i + 3] = (i + 1) + ". " + commands[i];
		Event event = new Event(lines);
		// runInitEvent returns true when the event has ended; steps counts the calls, so an event
		// that ends on its first call returns 1, and the 200th call fails the test.
		int steps = 1;
		while (!event.runInitEvent())
			assertTrue("the event ends", ++steps < 200);
		return steps;
	}

	static int var(int i) {
		return Script.scriptVar[i];
	}

	@Test
	public void ifRunsItsBranchAndElseTheOther() {
		run("set event[60],5", "if event[60]>3", "set event[61],1", "else", "set event[61],2", "endIf");
		assertEquals(1, var(61));
		run("set event[60],2", "if event[60]>3", "set event[61],1", "else", "set event[61],2", "endIf",
				"if event[60]=2", "if event[60]>5", "set event[62],9", "else", "set event[62],8", "endIf", "endIf");
		assertEquals(2, var(61));
		assertEquals("a nested if keeps its own else", 8, var(62));
	}

	@Test
	public void loopRepeatsWhileItsConditionHolds() {
		run("set event[60],0", "loop event[60]<4", "set event[60],event[60]+1", "set event[62],event[62]+event[60]", "endLoop",
				"set event[63],7");
		assertEquals(4, var(60));
		assertEquals(1 + 2 + 3 + 4, var(62));
		assertEquals(7, var(63));
	}

	@Test
	public void syncRunsItsCommandsTogether() {
		int sync = run("sync", "set event[63],1", "set event[64],2", "endSync", "set event[65],event[63]+event[64]");
		int steps = run("set event[63],1", "set event[64],2", "set event[65],event[63]+event[64]");
		assertEquals(3, var(65));
		// The commands inside sync take a single step together, so the sync version finishes one
		// step sooner than the three plain sets.
		assertEquals(steps - 1, sync);
	}

	@Test
	public void conditionsCompareAndCombineFromTheRight() {
		Script.scriptVar[60] = 4;
		assertTrue(Event.conditionIsTrue("event[60]>3&event[60]<5"));
		assertFalse(Event.conditionIsTrue("event[60]~4"));
		assertTrue(Event.conditionIsTrue("!(event[60]=3)"));
		assertTrue("read as 1=1@(1=2&1=2)", Event.conditionIsTrue("1=1@1=2&1=2"));
		// Grouping the left pair first makes the whole false, which shows that the default
		// grouping is from the right.
		assertFalse(Event.conditionIsTrue("(1=1@1=2)&1=2"));
		assertTrue(Event.conditionIsTrue("!false"));
	}

	@Test
	public void arithmeticGroupsFromTheRightAndCaretIsMinus() {
		run("set event[66],10-2-3", "set event[67],2*3+4", "set event[68],(10-2)-3", "set event[69],^5",
				"set event[70],17%5", "set event[71],event[66]/2");
		// 10-2-3 groups as 10-(2-3) = 11 and 2*3+4 as 2*(3+4) = 14; the brackets give 5, ^5 gives
		// -5, 17%5 gives 2, and 11/2 truncates to 5.
		assertEquals(11, var(66));
		assertEquals(14, var(67));
		assertEquals(5, var(68));
		assertEquals(-5, var(69));
		assertEquals(2, var(70));
		assertEquals(5, var(71));
	}

	@Test
	public void completeRecordsTheEventUnderItsId() {
		run("set event[60],1", "complete 2");
		// complete 2 stores 2 in scriptVar at the event's id, 40.
		assertEquals(2, var(40));
	}
}

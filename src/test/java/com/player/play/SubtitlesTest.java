/*
 * Checks that Subtitles turns SRT bytes, in several text encodings or read from a file path, into
 * timed cues, and that GetSubTxt returns a cue's text, led by a newline, only while the given
 * millisecond time falls inside that cue. Otherwise it returns an empty string. The tests also
 * require lookups to move forward with playback: an earlier time gives nothing until reset() is
 * called.
 */
package com.player.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class SubtitlesTest {
	static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\n你好，世界\n\n2\n00:00:03,000 --> 00:00:04,500\n第二行\n字幕\n\n";

	@Test
	public void parsesEachEncodingAndLooksUpTimesAsPlaybackPasses() throws Exception {
		for (String enc : new String[] { "GBK", "UTF-8", "UTF-16LE" }) {
			byte[] b = SRT.getBytes(enc);
			// Only the UTF-16LE bytes start with a byte order mark. The GBK and UTF-8 bytes carry
			// none, so Subtitles has to tell those two encodings apart without one.
			if (enc.equals("UTF-16LE"))
				b = ("\uFEFF" + SRT).getBytes(enc);
			Subtitles s = new Subtitles(b);
			assertTrue(enc, s.isLoadOK());
			assertEquals(enc, "", s.GetSubTxt(500));
			assertEquals(enc, "\n你好，世界", s.GetSubTxt(1500));
			assertEquals(enc, "", s.GetSubTxt(2500));
			assertEquals(enc, "\n第二行\n字幕", s.GetSubTxt(4000));
			// After 4000 ms has been reached, going back to 1500 yields an empty string. reset()
			// makes the first cue findable again, and 1999 is still inside its 1000 to 2000 ms
			// span.
			assertEquals(enc, "", s.GetSubTxt(1500));
			s.reset();
			assertEquals(enc, "\n你好，世界", s.GetSubTxt(1999));
		}
	}

	@Test
	public void aLateTickDropsOnlyTheCueThatEnded() throws Exception {
		Subtitles s = new Subtitles("1\n00:00:01,000 --> 00:00:02,000\none\n\n2\n00:00:03,000 --> 00:00:04,000\ntwo\n\n3\n00:00:05,000 --> 00:00:06,000\nthree\n".getBytes("UTF-8"));
		assertEquals("\none", s.GetSubTxt(1500));
		// The jump from 1500 to 3500 passes the end of cue one (2000 ms) and lands inside cue two.
		// The check at 3600 fails if that jump also skipped cue two.
		s.GetSubTxt(3500);
		assertEquals("\ntwo", s.GetSubTxt(3600));
	}

	@Test
	public void readsAFileWithDotMillisecondsAndRefusesText() throws Exception {
		File f = File.createTempFile("sub", ".srt");
		// The file has a byte order mark, CRLF line ends and a dot before the milliseconds.
		// 00:01:02.250 is 62250 ms and the cue ends at 63000, so 62500 falls inside it.
		Files.write(f.toPath(), "\uFEFF1\r\n00:01:02.250 --> 00:01:03.000\r\nline\r\n".getBytes("UTF-8"));
		Subtitles s = new Subtitles(f.getPath());
		assertEquals("\nline", s.GetSubTxt(62500));
		// Text with no cue in it and a path to a missing file both leave isLoadOK false.
		assertFalse(new Subtitles("no subtitles here".getBytes("UTF-8")).isLoadOK());
		assertFalse(new Subtitles(new File(f.getPath() + ".missing").getPath()).isLoadOK());
	}
}

/*
 * Parses SRT-style subtitle bytes into two parallel lists: timing lines and their cue text, both
 * decoded with a detected charset. During parsing, each pair is also copied into backup lists.
 * GetSubTxt then answers the text for a playback time in milliseconds, looking only at the first
 * remaining cue and removing cues from times and texts as they pass. reset rebuilds both lists
 * from the backups, which is the only way to see cues again after seeking backwards. Index i in
 * times always pairs with index i in texts.
 */
package com.player.play;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Subtitles {

	/**
	 * Each entry keeps the raw timing line, such as "00:00:01,000 --> 00:00:02,500", and is parsed
	 * again on every GetSubTxt call.
	 */
	private ArrayList<String> times;

	private ArrayList<String> texts;
	private ArrayList<String> timesbak = new ArrayList<String>();// 保留初始数据，供reset使用
	private ArrayList<String> textsbak = new ArrayList<String>();

	private static final String SEPARATOR = "Y&654&Y"; // 分割时间轴与字幕文本

	int timesize;
	int textsize;

	public Subtitles(String srt) {

		byte[] bytes = readFile(srt);
		String code = getEncoding(bytes);

		parse(bytes, code);
	}

	public Subtitles(byte[] b) {

		String code = Subtitles.getEncoding(b);

		parse(b, code);
	}

	public boolean isLoadOK() {
		try {
			// A failed parse leaves these lists null, and the NullPointerException that follows is
			// caught, so the method reports false.
			if (times.size() > 0 && texts.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			return false;

		}
		return false;

	}

	// 从备份数据恢复时间轴与字幕
	public void reset() {

		times = new ArrayList<String>();
		texts = new ArrayList<String>();
		if (timesbak == null || timesbak.size() <= 0) {
			return;
		}

		// Copies only as many entries as the shorter backup list holds, so times and texts stay
		// aligned.
		int size = Math.min(timesbak.size(), textsbak.size());// 防止数组长度不一致
		for (int i = 0; i < size; ++i) {
			times.add(timesbak.get(i));
			texts.add(textsbak.get(i));
		}

	}

	private boolean parse(byte[] bs, String code) {

		if (null == bs) {
			return false;
		}
		times = new ArrayList<String>();
		texts = new ArrayList<String>();

		Pattern numPtn = Pattern.compile("\\d+");

		// The three patterns accept a comma, any character, or a colon before the milliseconds;
		// getMtime reads fixed positions, so all three forms decode the same way.
		Pattern timePtn = Pattern
				.compile("\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d *--> *\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d");
		Pattern timePtn2 = Pattern
				.compile("\\d\\d:\\d\\d:\\d\\d.\\d\\d\\d *--> *\\d\\d:\\d\\d:\\d\\d.\\d\\d\\d");
		Pattern timePtn3 = Pattern
				.compile("\\d\\d:\\d\\d:\\d\\d:\\d\\d\\d *--> *\\d\\d:\\d\\d:\\d\\d:\\d\\d\\d");

		// After trim only an empty line matches this pattern, so blank lines are dropped.
		Pattern nullPtn = Pattern.compile("\r|\f|\n| *");

		BufferedReader bReader;
		try {
			bReader = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(bs), code));
		} catch (Exception ex) {
			return false;

		}
		try {
			StringBuilder allText = new StringBuilder();
			for (String line = null; (line = bReader.readLine()) != null;) {
				line = line.trim();

				Matcher timeMr = timePtn.matcher(line);

				Matcher timeMr2 = timePtn2.matcher(line);
				Matcher timeMr3 = timePtn3.matcher(line);

				Matcher numMr = numPtn.matcher(line);
				Matcher nullMr = nullPtn.matcher(line);

				if (timeMr.matches() || timeMr2.matches()
						|| timeMr3.matches()) {

					// Marks each timing line with SEPARATOR on both sides, so splitting later
					// alternates timing and text.
					allText.append(SEPARATOR + line + SEPARATOR);
				} else if (!(nullMr.matches() || numMr.matches() || timeMr
						.matches())) {

					// Text lines keep a leading newline, so a cue reads "\nHello". Lines made only
					// of digits are dropped as cue numbers, even when they are real text.
					allText.append("\n" + line);
				}
			}

			String temp = allText.toString();
			// Drops everything before the first timing line so that index 0 after the split is a
			// time. For "1, 00:00:01,000 --> 00:00:02,500, Hello" the split gives ["00:00:01,000
			// --> 00:00:02,500", "\nHello"].
			if (temp.startsWith(SEPARATOR)) {
				temp = temp.substring(SEPARATOR.length(), temp.length());
			} else if (temp.contains(SEPARATOR)) {
				int pos = temp.indexOf(SEPARATOR);
				temp = temp.substring(pos + SEPARATOR.length(), temp.length());
			}
			String[] tts = temp.split(SEPARATOR);

			for (int i = 0; i < tts.length; ++i) {
				// Even indices are times and odd ones texts; two adjacent timing lines produce an
				// empty text between them, which keeps the pairing.
				if (i % 2 == 0) {
					times.add(tts[i]);
					timesbak.add(tts[i]);
				} else {
					texts.add(tts[i]);
					textsbak.add(tts[i]);
				}
			}

			return true;
		} catch (Exception ex) {
			times = null;
			texts = null;
			return false;
		}
	}

	public String GetSubTxt(long ctime) {

		String text = "";
		if (null == times || null == texts) {
			return text;
		}

		timesize = times.size();
		textsize = texts.size();

		if (timesize == 0 || textsize == 0 || timesize > textsize) {
			return text;
		}

		// The final break means only index 0 is examined each call, so the method relies on passed
		// cues being removed from the front.
		for (int i = 0; i < timesize; ++i) {
			String[] tms = times.get(i).split("-->");
			if (2 != tms.length) {
				break;
			}

			long start = this.getMtime(tms[0]);
			long end = this.getMtime(tms[1]);

			// 播放时间不在当前字幕区间内,文字便不显示
			if (start > ctime || ctime > end) {
				text = "";

				// 移除已过期的字幕 (those whose end has passed; a cue already showing stays)
				for (int j = 0; j < times.size(); ++j) {
					String[] tms2 = times.get(i).split("-->");
					long _end = this.getMtime(tms2[1]);

					if (ctime <= _end) {
						break;
					}
					times.remove(i);
					texts.remove(i);
				}

			} else {

				// 播放时间在区间中间时,返回文字
				text = texts.get(i);

				// The cue is consumed within 100 ms of its end, so the next call already looks at
				// the following cue.
				if (ctime >= end - 100) {
					times.remove(i);
					texts.remove(i);
				}
			}
			break;
		}

		return text;
	}

	private long getMtime(String time) {

		long mtime = 0;
		if (null == time) {
			return mtime;
		}

		time = time.trim();
		// Fixed offsets read HH, MM, SS and mmm while ignoring the separators; "00:01:02,345"
		// gives 62345. A non-numeric field makes the result 0.
		String hour = time.substring(0, 2);
		String min = time.substring(3, 5);
		String sec = time.substring(6, 8);
		String mms = time.substring(9, 12);
		try {
			mtime = (Integer.valueOf(hour) * 3600 * 1000)
					+ (Integer.valueOf(min) * 60 * 1000)
					+ (Integer.valueOf(sec) * 1000) + Integer.valueOf(mms);
		} catch (Exception e) {
			return mtime;
		}

		return mtime;
	}

	/**
	 * 探测字节数据的编码
	 * 
	 * @param bytes
	 * @return 编码名称
	 */
	private static String getEncoding(byte[] bytes) {

		// Inputs shorter than four bytes skip detection and use GB2312.
		if (bytes.length < 4) {
			return "GB2312";
		}
		
		// A UTF-16 byte-order mark is recognised only when the byte after it is nonzero.
		if (bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF
				&& bytes[3] != ((byte) 0x00)) {
			return "UTF-16BE";
		} else if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE
				&& bytes[2] != ((byte) 0x00)) {
			return "UTF-16LE";
		}

		 if (bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB
				 && bytes[2] == (byte) 0xBF) {
			 return "UTF-8";
		 }

		ByteArrayInputStream pathis = new ByteArrayInputStream(bytes);
		String encode = "GB2312";
		CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
		detector.add(JChardetFacade.getInstance());
		detector.add(ASCIIDetector.getInstance());
		detector.add(UnicodeDetector.getInstance());
		try {
			encode = detector.detectCodepage(pathis, bytes.length).name();

		} catch (Exception ex) {
		}
		String[] enc = { "UTF-8", "GB2312", "GBK", "UNICODE",
				"WINDOWS-1252" , "BIG5"};
		// A detected name outside this list, for example ISO-8859-1, falls back to GB2312.
		for (int i = 0; i < enc.length; ++i) {
			if (enc[i].equalsIgnoreCase(encode)) {

				return encode;
			}
		}

		encode = "GB2312";

		return encode;
	}

	/**
	 * 读取文件内容到byte[]中
	 * 
	 * @param sFileName
	 *            :文件名
	 * @return byte[]
	 */
	private byte[] readFile(String sFileName) {
		byte[] buffer = null;
		try {
			// 根据文件路径获取file对象
			File srcFile = new File(sFileName);
			// The whole file is read with a single read into a buffer sized to the file length. On
			// any exception the buffer may be null or only partly filled.
			buffer = new byte[(int) srcFile.length()];
			FileInputStream srcFileStream = new FileInputStream(sFileName);
			srcFileStream.read(buffer);

			srcFileStream.close();
		} catch (Exception ex) {
		}
		return buffer;

	}

}

/*
 * Produces three cleaned forms of markup text: plain text with tags removed and a few entities
 * decoded, speech markup wrapped in a speak element, and plain text where each link becomes its
 * href target. It also wraps text in a minimal UTF-8 HTML page. The methods share no state, and
 * each works only on its argument. The speech and link methods first turn "<eos>" markers into
 * sentence breaks.
 */
package pl.talmerix.am.mobile.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tags are stripped before entities are decoded. &bdquo; and &rdquo; become a double quote, and
 * &ndash; becomes a space.
 */
public class TextTools {
	public static String clearTags(String text) {

		// The lazy pattern removes each tag on its own, so "<b>Hi</b> there" becomes "Hi there". A
		// null text throws NullPointerException.
		return text.replaceAll("\\<.*?>", "").replaceAll("&nbsp;", " ").replaceAll("&oacute;", "ó").replaceAll("&bdquo;", "\"")
				.replaceAll("&rdquo;", "\"").replaceAll("&ndash;", " ").replaceAll("&deg;", "°");
	}

	public static String prepareTextForTTS(String text) {
		// ".<eos>" is replaced first, so "End.<eos>" becomes "End. " rather than "End.. ".
		text = text.replace(".<eos>", ". ").replace("<eos>", ". ");
		String result = "";
		int pos = 0;
		Pattern p = Pattern.compile("\\<.*?>");
		Matcher m = p.matcher(text);
		// Text between tags is copied unchanged, and each tag is mapped by the first branch that
		// matches.
		while (m.find()) {
			int s = m.start();
			int e = m.end();
			String found = text.substring(s, e);
			result += text.substring(pos, s);
			if (found.contains("<ul")) {
				found = "<s>";
			} else if (found.contains("say-as") || found.contains("voice") || found.contains("phoneme") || found.contains("prosody")) {
				// nie zmieniamy tags
			} else if (found.startsWith("<p")) {
				found = "<p><s>";
			} else if (found.contains("</ul>")) {
				found = "</s>";
			} else if (found.contains("</p>")) {
				// "</p>" becomes "</s></p>", which closes the sentence that "<p><s>" opened.
				found = "</s>" + found;
			} else if (found.contains("substitution")) {
				found = found.replace("substitution", "sub");
			} else if (found.contains("<sentence/>")) {
				found = found.replace("<sentence/>", "</s><s>");
			} else if (found.contains("</sentence>")) {
				found = found.replace("</sentence>", "</s><s>");
			} else if (found.contains("<li")) {
				// List items become a space, and any tag not matched above is dropped.
				found = " ";
			} else {
				found = "";
			}
			result += found;
			pos = e;
		}
		// The text after the last tag is added here.
		result += text.substring(pos);
		String finalVal = "<speak>" + result + "</speak>";
		// Unlike clearTags, the quote entities become spaces here. Empty sentences "<s></s>" and
		// "<s> </s>" collapse to a space.
		return finalVal.replaceAll("&nbsp;", " ").replaceAll("&oacute;", "ó").replaceAll("&bdquo;", " ").replaceAll("&rdquo;", " ")
				.replaceAll("&ndash;", " ").replaceAll("&deg;", "°").replaceAll("<s></s>", " ").replaceAll("<s> </s>", " ");
	}

	public static String parseHtmlMarkups(String src, boolean replaceLt) {
		String text = src.replace(".<eos>", ". ").replaceAll("<eos>", ".");
		String result = "";
		// Removes whole "&amp;...;" sequences, not just the ampersand.
		text = text.replaceAll("\\&amp;.*?;", "");
		// Links stay for the loop below; every other tag goes.
		text = text.replaceAll("\\<(?!a\\s|/a>).*?>", "");
		// Escaped tags such as "&lt;b&gt;" are removed entirely.
		text = text.replaceAll("\\&lt;.*?&gt;", "");
		text = text.replace("\r", "\n");
		// Two passes handle up to four newlines in a row: "\n\n\n\n" becomes "\n\n" and then "\n".
		text = text.replace("\n\n", "\n");// dwukrotne
		text = text.replace("\n\n", "\n");// potrajnie w razie co
		int pos = 0;
		int index = 0;
		String href = null;
		// Each anchor is replaced by its href padded with spaces, and the link text is dropped.
		// For example, "see <a href=\"x\">here</a>." becomes "see  x .".
		while ((index = text.indexOf("<a", pos)) >= 0) {

			href = null;
			result += text.substring(pos, index);
			int index2 = text.indexOf("href=", index);
			if (index2 > 0) {
				int index3 = text.indexOf("\"", index2);
				int index4 = text.indexOf("\"", index3 + 1);
				// Both quotes must be found after "href=". Otherwise no href is emitted for this
				// anchor.
				if (index4 > index3 && index4 > index2) {
					href = text.substring(index3 + 1, index4).trim();
				}
			}
			if (href != null) {
				result += " " + href + " ";
			}
			int index5 = text.indexOf("</a>", index);
			if (index5 >= 0) {
				pos = index5 + 4;
			} else {
				break;
			}
		}
		result += text.substring(pos);

		return result;
	}

	/**
	 * The meta tag declares UTF-8 so that characters such as "ó" render correctly.
	 */
	public static String wrapWithHtml(String text) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head>" + "<body>" + text + "</body></html>";
	}
}

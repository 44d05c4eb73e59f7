/*
 * Turns text with optional inline HTML tags into an "<html>" string whose visible lines are at
 * most maxLineLength characters, inserting "<br>" where needed. splitIntoWords cuts the input into
 * words, single spaces and tags. wrap then appends these, counting only non-tag characters and
 * resetting the count at each "<br>", and calls breakWord to spread an oversized word over several
 * lines with hyphens.
 */
package dalmenex.utilities;

import java.util.ArrayList;

public class HtmlStringWrapper {

	/**
	 * If every token is a tag, including when the input is empty, the result is the empty string;
	 * a leading "<html>" in the input is dropped so the tag is not doubled. With justified set, a
	 * word that does not fit is split to fill the current line; otherwise it moves whole to a new
	 * line unless it is at least maxLineLength long.
	 */
	public static String wrap(String inputString, int maxLineLength, boolean justified) {
		String wrappedString = "<html>";
		ArrayList<String> listOfWords = splitIntoWords(inputString);

		boolean justTags = true;
		for (String word : listOfWords) {
			if (!word.startsWith("<")) {
				justTags = false;
				break;
			}
		}

		if (justTags) {
			return "";
		}

		int visibleLineLength = 0;

		if (listOfWords.get(0).equalsIgnoreCase("<html>")) {
			listOfWords.remove(0);
		}

		for (String word : listOfWords) {
			if (word.startsWith("<")) {
				wrappedString += word;
				visibleLineLength = word.equals("<br>") ? 0 : visibleLineLength;
			} else {
				if (word.length() + visibleLineLength <= maxLineLength) {
					wrappedString += word;
					visibleLineLength += word.length();
				} else {
					if (word.length() >= maxLineLength || justified) {
						// A single space that does not fit ends the line instead of being carried
						// over.
						if (word.equals(" ")) {
							wrappedString += "<br>";
							visibleLineLength = 0;
							continue;
						}
						ArrayList<String> brokenWordResult = breakWord(word, visibleLineLength,
							maxLineLength);
						for (String brokenWord : brokenWordResult) {
							if (brokenWordResult.indexOf(brokenWord) != brokenWordResult.size() - 1) {
								wrappedString += brokenWord;
								wrappedString += "<br>";
							} else {
								wrappedString += brokenWord;
								visibleLineLength = brokenWord.length();
							}
						}
					} else {
						wrappedString += "<br>";
						wrappedString += word;
						visibleLineLength = word.length();
					}
				}
			}
			// A line filled exactly is closed at once, so the next word starts a fresh line.
			if (visibleLineLength == maxLineLength) {
				wrappedString += "<br>";
				visibleLineLength = 0;
			}
		}

		return wrappedString;
	}

	/**
	 * Produces tokens such as "a", " ", "<b>", "bold", "</b>" for "a <b>bold</b>"; each space is
	 * its own token, and a "<" only starts a tag when the first ">" in the remaining text comes
	 * after it.
	 */
	private static ArrayList<String> splitIntoWords(String inputString) {
		ArrayList<String> listOfWords = new ArrayList<String>();
		while (!inputString.isEmpty()) {
			int firstSpacePos = inputString.indexOf(" ");
			if (firstSpacePos == 0) {
				listOfWords.add(" ");
				inputString = inputString.substring(1);
			} else {

				int firstBracketPos = inputString.indexOf("<");
				int secondBracketPos = inputString.indexOf(">");

				if (firstBracketPos == 0 && secondBracketPos > firstBracketPos) {
					String word = inputString.substring(firstBracketPos, secondBracketPos + 1);
					listOfWords.add(word);
					if (word.equals(inputString)) {
						inputString = "";
					} else {
						inputString = inputString.substring(secondBracketPos + 1);
					}
				} else {
					if (firstSpacePos == -1) {
						// a "<" with no ">" after it is plain text
						if (firstBracketPos <= 0) {
							listOfWords.add(inputString);
							inputString = "";
						} else {
							String word = inputString.substring(0, firstBracketPos);
							listOfWords.add(word);
							inputString = inputString.substring(firstBracketPos);
						}
					} else {
						if (firstBracketPos == -1 || firstBracketPos > firstSpacePos
								|| secondBracketPos < firstBracketPos) {

							String word = inputString.substring(0, firstSpacePos);
							listOfWords.add(word);
							if (word.equals(inputString)) {
								inputString = "";
							} else {
								inputString = inputString.substring(firstSpacePos);
							}
						} else {
							if (firstBracketPos < firstSpacePos && secondBracketPos > firstBracketPos) {
								String word = inputString.substring(0, firstBracketPos);
								listOfWords.add(word);
								if (word.equals(inputString)) {
									inputString = "";
								} else {
									inputString = inputString.substring(firstBracketPos);
								}
							}
						}
					}
				}
			}

		}
		return listOfWords;
	}

	/**
	 * Cuts the word so the first piece fills the rest of the current line and later pieces fill
	 * whole lines, adding "-" when the cut falls before a letter or digit. For example, "abcdefgh"
	 * with 3 of 5 characters used gives "ab-", "cdefg-", "h"; the hyphen makes such a piece one
	 * character longer than the space it was sized for.
	 */
	private static ArrayList<String> breakWord(String wordToBreak, int currentLineLength,
		int maxLineLength) {
		ArrayList<String> answer = new ArrayList<String>();

		if (wordToBreak.length() + currentLineLength <= maxLineLength) {
			answer.add(wordToBreak);
			return answer;
		} else {
			int endPoint = maxLineLength - currentLineLength;
			String wordPart = wordToBreak.substring(0, endPoint);
			String nextPart = wordToBreak.substring(endPoint);

			char c = nextPart.charAt(0);
			if (Character.isLetterOrDigit(c)) {
				wordPart = wordPart + "-";
			}else {
				 endPoint = maxLineLength - currentLineLength;
				 wordPart = wordToBreak.substring(0, endPoint);
				 nextPart = wordToBreak.substring(endPoint);
			}

			answer.add(wordPart);

			answer.addAll(breakWord(wordToBreak.substring(endPoint), 0, maxLineLength));

		}

		return answer;
	}
}

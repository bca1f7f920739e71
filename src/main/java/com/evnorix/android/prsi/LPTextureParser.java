/*
 * Loads a plist from the assets and builds a map from name to rect. It keeps only keys followed by
 * a string of the form {{x,y},{w,h}}. rectForImage returns null for any name the file did not
 * supply.
 */
package com.evnorix.android.prsi;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2d.types.CGRect;

/**
 * Reads the plist of the texture atlas: each image name as a key, its rect as {{x,y},{w,h}}.
 */
public class LPTextureParser {

	/**
	 * Numbers may hold only a minus sign, digits and dots, and no spaces are allowed inside the
	 * braces. Entries in any other form are skipped without an error.
	 */
	private static final Pattern ENTRY = Pattern.compile(
			"<key>([^<]+)</key>\\s*<string>\\{\\{([-\\d.]+),([-\\d.]+)\\},\\{([-\\d.]+),([-\\d.]+)\\}\\}</string>");

	private Map<String, CGRect> rects = new HashMap<String, CGRect>();

	public static LPTextureParser parse(String assetName) {
		LPTextureParser parser = new LPTextureParser();
		try {
			InputStream in = MainActivity.activity.getAssets().open(assetName);
			// The "\A" delimiter makes next() return the whole stream as one token. An empty file
			// throws NoSuchElementException instead.
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			Matcher m = ENTRY.matcher(text);
			while (m.find()) {
				// If a name appears twice, the later entry replaces the earlier one.
				parser.rects.put(m.group(1), CGRect.make(Float.parseFloat(m.group(2)), Float.parseFloat(m.group(3)),
						Float.parseFloat(m.group(4)), Float.parseFloat(m.group(5))));
			}
		} catch (IOException e) {
			// The failure is rethrown unchecked, so callers need no try block.
			throw new IllegalStateException("cannot read " + assetName, e);
		}
		return parser;
	}

	public CGRect rectForImage(String name) {
		return rects.get(name);
	}
}

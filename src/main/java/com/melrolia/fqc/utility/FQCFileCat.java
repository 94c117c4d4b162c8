/*
 * Reads text files line by line. One method returns the first line lowercased, and the other
 * returns every line in order. Both catch all exceptions and return an empty result instead of
 * throwing.
 */
package com.melrolia.fqc.utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class FQCFileCat {

	public static String getFileInfo(String path) {

		String readBuf = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(path), 256);
			try {
				readBuf = br.readLine();
			} finally {

				br.close();
			}

			// For an empty file readLine gives null, so this throws and the catch returns "".
			return readBuf.toLowerCase();
		} catch (Exception e) {

			return "";
		}

	}

	public static ArrayList<String> getSIMinfo(String path) {

		ArrayList<String> str = new ArrayList<String>();
		try {
			FQCLog.Logv("getSIMinfogetSIMinfo path=" + path);
			BufferedReader br = new BufferedReader(new FileReader(path), 256);
			try {
				while (true) {
					String tempString = br.readLine();
					if (tempString == null) {
						break;
					}
					FQCLog.Logv("getSIMinfogetSIMinfo temp=" + tempString);
					str.add(tempString);
				}
			} finally {
				br.close();
			}
			return str;
		} catch (Exception e) {

			// If reading fails partway, the lines already read are still returned.
			return str;
		}

	}
}

package com.privera.android.horque;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of strings written as a JSON array, such as ["a","b"].
 */
public class ListParser {
  public static List<String> parseListString(String value) throws JSONException {
    JSONArray array = new JSONArray(value);
    List<String> list = new ArrayList<String>(array.length());
    for (int i = 0; i < array.length(); ++i) {
      list.add(array.getString(i));
    }
    return list;
  }
}

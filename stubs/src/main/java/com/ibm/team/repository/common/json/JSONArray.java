/*
 * Stand-in for the repository library's JSON array: hands on to json-simple.
 */
package com.ibm.team.repository.common.json;

/** A JSON array; toString gives its JSON text. */
@SuppressWarnings("serial")
public class JSONArray extends org.json.simple.JSONArray {
}

/*
 * Stand-in for the repository library's JSON object: hands on to json-simple.
 */
package com.ibm.team.repository.common.json;

/** A JSON object; toString gives its JSON text. */
@SuppressWarnings("serial")
public class JSONObject extends org.json.simple.JSONObject {
}

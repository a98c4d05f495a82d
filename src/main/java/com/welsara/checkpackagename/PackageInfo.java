/*
 * Holds one package-list entry. parse stops at the first missing key and leaves that field and
 * later ones at their defaults.
 */
package com.welsara.checkpackagename;

import org.json.JSONObject;

public class PackageInfo {
	public long id = -1;
	public String name = "";
	public String packageName = "";
	
	public void parse(JSONObject jso) {
		try {
			id = jso.getLong("id");
			name = jso.getString("name");
			packageName = jso.getString("package");
		} catch (Exception e) {
			
		}
	}
}

/*
 * Holds a single access token string, which defaults to empty and can be read and replaced through
 * a getter and setter.
 */
package com.draroria.ts.datastocks.provisioning.agent.model;

public class JwtAuthenticationToken {

	private String _token;
	
	public JwtAuthenticationToken() {
		this("");
	}
	
	public JwtAuthenticationToken(String accessToken) {
		this._token = accessToken;
	}
	
	public String getToken() {
		return this._token;
	}
	
	public void setToken(String value) {
		this._token = value;
	}
}

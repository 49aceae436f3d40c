package com.renn.rennsdk.http;

/**
 * Stand-in for the Renren SDK's HttpRequest (not on Maven Central): only its nested Base64, which
 * hands on to the JDK's encoder (standard alphabet, padded, no line breaks).
 */
public class HttpRequest {

	public static class Base64 {

		public static String encodeBytes(byte[] source) {
			return java.util.Base64.getEncoder().encodeToString(source);
		}
	}
}

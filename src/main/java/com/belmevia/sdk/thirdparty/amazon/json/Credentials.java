package com.belmevia.sdk.thirdparty.amazon.json;

/**
 * Temporary storage credentials that the server hands out in the AWSToken info, as JSON:
 * {"accessKey": .., "secretkey": .., "securityToken": .., "expirationDate": seconds}.
 */
public class Credentials {
	private String accessKey;
	private String secretkey;
	private String securityToken;
	private Long expirationDate;

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public Long getExpirationDate() {
		return expirationDate;
	}
}

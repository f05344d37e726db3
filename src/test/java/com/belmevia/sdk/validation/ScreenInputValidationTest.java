package com.belmevia.sdk.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The register and change-password screens check their fields with these validators, set up as
 * the controllers set them up: passwords of at least 6 characters after trimming, a retyped
 * password equal to the first one, an e-mail address with "@" and a dot.
 */
public class ScreenInputValidationTest {
	@Test
	public void passwordNeedsSixCharactersAfterTrimming() {
		MinLengthValidator v = new MinLengthValidator("too short", 6, true);
		assertFalse(v.validate("  12345  ").isValid());
		assertEquals("too short", v.getResult().getMessage());
		assertTrue(v.validate("123456").isValid());
	}

	@Test
	public void retypedPasswordMustMatchAndNotBeEmpty() {
		MatchValidator v = new MatchValidator("mismatch");
		assertTrue(v.validate("secret1", "secret1").isValid());
		assertFalse(v.validate("secret1", "secret2").isValid());
		assertFalse(v.validate("", "").isValid());
	}

	@Test
	public void emailNeedsAtAndDomain() {
		EmailValidator v = new EmailValidator("bad mail");
		assertTrue(v.validate("ann@example.org").isValid());
		assertFalse(v.validate("ann.example.org").isValid());
		assertFalse(v.validate("ann@example").isValid());
	}

	@Test(expected = IllegalArgumentException.class)
	public void wrongArgumentsAreRejected() {
		new MatchValidator("mismatch").validate("only one");
	}
}

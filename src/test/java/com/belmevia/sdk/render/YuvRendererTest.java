package com.belmevia.sdk.render;

import org.junit.Test;

/**
 * The renderer draws nothing until initialize() has built its program.
 */
public class YuvRendererTest {
	@Test
	public void drawBeforeInitializeReturnsWithoutDrawing() {
		new YuvRenderer().draw(null, null, null);
	}
}
